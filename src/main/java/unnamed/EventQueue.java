/*
 * Queues pointer events in a 16-slot ring buffer held in static state shared by all callers. push
 * adds at the tail only while enabled, poll moves the oldest event into the last-event fields the
 * getters read, and clear empties the queue.
 */
package unnamed;

/** Pointer events (1 pressed, 2 dragged, 3 released) queued for the game loop. */
public class EventQueue {
    private static final int SIZE = 16;
    private static final int[] types = new int[SIZE];
    private static final int[] xs = new int[SIZE];
    private static final int[] ys = new int[SIZE];
    private static int head;
    private static int count;
    private static boolean enabled;
    private static boolean negated;
    private static int lastType;
    private static int lastX;
    private static int lastY;

    public static synchronized void push(int type, int x, int y) {
        if (!enabled) {
            return;
        }
        // For example, head 14 and count 3 give tail slot 0 and next free slot 1, wrapping mod 16.
        int last = (head + count - 1) % SIZE;
        // a drag replaces the drag before it, so presses and releases are kept
        if (!(type == 2 && count > 0 && types[last] == 2)) {
            // A full queue drops the new event, though a drag can still overwrite the drag already
            // at the tail.
            if (count == SIZE) {
                return;
            }
            last = (head + count++) % SIZE;
        }
        types[last] = type;
        xs[last] = x;
        ys[last] = y;
    }

    public static synchronized boolean poll() {
        if (count == 0) {
            return false;
        }
        lastType = types[head];
        lastX = xs[head];
        lastY = ys[head];
        head = (head + 1) % SIZE;
        count--;
        return true;
    }

    public static synchronized void clear() {
        count = 0;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void negate(boolean on) {
        negated = on;
    }

    public static byte getLastKind() {
        return (byte) lastType;
    }

    public static int getLastType() {
        return lastType;
    }

    public static int getLastX() {
        return lastX;
    }

    public static int getLastY() {
        return lastY;
    }
}
