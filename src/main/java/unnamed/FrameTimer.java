/*
 * Tracks wall-clock milliseconds: update stores the time since the previous update or reset, while
 * getElapsed reads the time since then without moving that mark.
 */
package unnamed;

/** Measures the time between frames in milliseconds. */
public class FrameTimer {
    private long last = System.currentTimeMillis();
    private int delta;

    public void update() {
        long now = System.currentTimeMillis();
        delta = (int) (now - last);
        last = now;
    }

    public void reset() {
        last = System.currentTimeMillis();
        delta = 0;
    }

    public int delta() {
        return delta;
    }

    public int getElapsed() {
        return (int) (System.currentTimeMillis() - last);
    }
}
