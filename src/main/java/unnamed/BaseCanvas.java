/*
 * Runs the game's canvas. The first showNotify starts one loop thread, and until handleAppState(3)
 * sets the exit flag it does the same work about every 10 ms: while the canvas is shown it checks
 * the screen size, repaints synchronously through renderFrame, then steps the sound player. Key
 * callbacks arrive on the UI thread, are mapped to game key numbers, recorded in a held-key
 * bitmask and pushed onto a small ring buffer; processInput drains that buffer on its caller's
 * thread and hands each event to the screen stack. Pointer callbacks go to EventQueue instead. The
 * static buffers and cursors form a big-endian serialiser shared by every caller, beside
 * record-store and clipped drawing helpers.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Base of the game canvas: full screen, the loop thread, key and pointer input,
 * the record store, a byte serialiser and small drawing helpers.
 */
public class BaseCanvas extends Canvas implements Runnable {
    /**
     * Name of the single record store that readRecord and writeRecord open, creating it when it
     * does not exist yet.
     */
    private static final String STORE = "CarRacing";

    protected MIDlet midlet;
    private Thread loop;
    /**
     * Volatile because the UI thread sets these flags while the loop thread reads them.
     */
    private volatile boolean exiting;
    private volatile boolean shown;
    private int orientationState;

    public boolean audioActive;
    public AudioSink soundPlayer;

    // pressed keys are queued as the game number, released ones as its complement
    private final int[] keyQueue = new int[32];
    /**
     * Ring cursors: head is the next event to read, tail the next free slot, and head == tail
     * means empty, so at most 31 of the 32 slots are ever filled.
     */
    private int keyHead;
    private int keyTail;
    /**
     * One bit per game key, set on press and cleared on release; the highest game key is 29, so
     * every key fits an int.
     */
    private int heldKeys;
    private long lastInputTime;
    /**
     * Milliseconds between the last two processInput calls, 0 on the very first call.
     */
    private int keyTicks;

    /**
     * Cursors and buffers of the static serialiser; a caller sets the buffer and resets its cursor
     * before a run of reads or writes, and every instance shares them.
     */
    public static int readPos;
    public static int writePos;
    public static byte[] readBuffer;
    public static byte[] writeBuffer;

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public void showNotify() {
        // The thread is created only on the first show; later shows just set the shown flag again.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
        handleAppState(2);
    }

    public void hideNotify() {
        handleAppState(1);
    }

    // 1: hidden, 2: shown, 3: exit
    public void handleAppState(int code) {
        if (code == 1) {
            shown = false;
        } else if (code == 2) {
            shown = true;
        } else if (code == 3 && !exiting) {
            exiting = true;
            if (soundPlayer != null) {
                soundPlayer.shutdown();
            }
            midlet.notifyDestroyed();
        }
    }

    public void run() {
        while (!exiting) {
            if (shown) {
                checkScreenSize();
                // serviceRepaints waits until paint has run, so each frame is drawn before the
                // sound step and the sleep.
                repaint();
                serviceRepaints();
                if (soundPlayer != null) {
                    soundPlayer.run();
                }
            }
            try {
                // The sleep runs even while hidden, so the thread idles instead of spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        renderFrame(g);
    }

    public void checkScreenSize() {
    }

    public void initialize() {
    }

    /**
     * Does nothing here, so paint draws nothing unless this is overridden.
     */
    public void renderFrame(Graphics g) {
    }

    public int getCanvasWidth() {
        return getWidth();
    }

    public int getCanvasHeight() {
        return getHeight();
    }

    public void setOrientationState(int state) {
        orientationState = state;
    }

    public void restoreDisplay() {
        // MicroEmulator hides a screen that is set current again, so only replace another one
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() != null && display.getCurrent() != this) {
            display.setCurrent(this);
        }
        setFullScreenMode(true);
    }

    public boolean platformRequest(String url) throws Exception {
        return midlet.platformRequest(url);
    }

    public void syncAudio(boolean write) {
    }

    protected void keyPressed(int keyCode) {
        queueKey(toGameKey(keyCode), true);
    }

    protected void keyReleased(int keyCode) {
        queueKey(toGameKey(keyCode), false);
    }

    protected void pointerPressed(int x, int y) {
        EventQueue.push(1, x, y);
    }

    protected void pointerDragged(int x, int y) {
        EventQueue.push(2, x, y);
    }

    protected void pointerReleased(int x, int y) {
        EventQueue.push(3, x, y);
    }

    // digits 16..25, '#' 3, clear 4, soft keys 27 and 29, arrows and fire as their game actions
    private int toGameKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0 + 16;
        }
        switch (keyCode) {
            case KEY_POUND:
                return 3;
            case -8:
                return 4;
            case -6:
            case -21:
                return 27;
            case -7:
            case -22:
                return 29;
        }
        int action = getGameAction(keyCode);
        // Any other code, including one with no game action (getGameAction gives 0), maps to -1,
        // which queueKey drops.
        return action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE ? action : -1;
    }

    private synchronized void queueKey(int key, boolean pressed) {
        if (key < 0) {
            return;
        }
        if (pressed) {
            // Example: digit 5 is game key 21, so pressing it sets bit 21, and releasing it clears
            // the bit and queues ~21, which is -22.
            heldKeys |= 1 << key;
        } else {
            heldKeys &= ~(1 << key);
        }
        int next = (keyTail + 1) % keyQueue.length;
        // When the ring is full the event is dropped, but heldKeys is already updated, so
        // isKeyHeld still matches the keys held.
        if (next != keyHead) {
            keyQueue[keyTail] = pressed ? key : ~key;
            keyTail = next;
        }
    }

    public void processInput() {
        long now = System.currentTimeMillis();
        keyTicks = lastInputTime == 0 ? 0 : (int) (now - lastInputTime);
        lastInputTime = now;
        while (true) {
            int event;
            // Only the dequeue holds the lock; the screen handlers run outside it, so key
            // callbacks on the UI thread are not held up by them.
            synchronized (this) {
                if (keyHead == keyTail) {
                    return;
                }
                event = keyQueue[keyHead];
                keyHead = (keyHead + 1) % keyQueue.length;
            }
            // With no screen stack yet, events are still dequeued and lost.
            if (GameScreen.screenStack != null) {
                if (event >= 0) {
                    GameScreen.screenStack.keyPressed(event);
                } else {
                    // The complement undoes itself: ~(-22) is 21.
                    GameScreen.screenStack.keyReleased(~event);
                }
            }
        }
    }

    public synchronized void resetInput() {
        // Empties both the key ring and the pointer queue and forgets held keys; a release that
        // arrives afterwards is still queued but clears a bit that is already clear.
        keyHead = keyTail = 0;
        heldKeys = 0;
        EventQueue.clear();
    }

    public boolean isKeyHeld(int key) {
        // key must be 0 to 31; Java masks the shift count, so 32 would test bit 0.
        return (heldKeys & (1 << key)) != 0;
    }

    public int getKeyTicks() {
        return keyTicks;
    }

    public byte[] readRecord(int recordId) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // Record ids start at 1, so an id above the record count is treated as not stored
                // and gives null; any store error also gives null.
                return store.getNumRecords() < recordId ? null : store.getRecord(recordId);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void writeRecord(int recordId, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                // An id past the count is stored with addRecord, which takes the next free id, so
                // ids have to be written first in order 1, 2, … to land where readRecord looks for
                // them.
                if (store.getNumRecords() < recordId) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(recordId, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A failed save is only printed; the caller is not told.
            System.out.println("Unable to save: " + e);
        }
    }

    public static byte readByte() {
        return readBuffer[readPos++];
    }

    public static short readShort() {
        // The high byte keeps its sign and the low byte is masked: bytes 0x01, 0xFF read as 511,
        // bytes 0xFF, 0xFE as -2.
        return (short) ((readByte() << 8) | (readByte() & 0xff));
    }

    public static int readInt() {
        // The same split at the next width: the high short is shifted 16 and the low short masked
        // to 16 bits.
        return (readShort() << 16) | (readShort() & 0xffff);
    }

    public static long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    public static boolean readBoolean() {
        return readByte() != 0;
    }

    public static String readString() {
        // A signed 16-bit length, then one 16-bit unit per char, as writeString writes them; a
        // negative length throws.
        int length = readShort();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) readShort();
        }
        return new String(chars);
    }

    public static void writeByte(byte value) {
        writeBuffer[writePos++] = value;
    }

    public static void writeShort(short value) {
        // Big-endian: high byte first, matching readShort.
        writeByte((byte) (value >> 8));
        writeByte((byte) value);
    }

    public static void writeInt(int value) {
        writeShort((short) (value >> 16));
        writeShort((short) value);
    }

    public static void writeLong(long value) {
        writeInt((int) (value >> 32));
        writeInt((int) value);
    }

    public static void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public static void writeString(String value) {
        // The length is cut to 16 bits, so a string longer than 32767 chars does not read back.
        writeShort((short) value.length());
        for (int i = 0; i < value.length(); i++) {
            writeShort((short) value.charAt(i));
        }
    }

    public static void appendNumber(StringBuffer sb, int n) {
        sb.append(n);
    }

    public static void copyPixels(Image img, int[] rgb, int offset, int scan, int x, int y, int w, int h) {
        img.getRGB(rgb, offset, scan, x, y, w, h);
    }

    // MicroEmulator throws where a phone clips, so the part off the screen is cut first
    public static void drawPixels(Graphics g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        if (x < 0) {
            // Cut the left part: x = -5, w = 20 moves offset 5 pixels on and leaves w = 15 at x 0.
            offset -= x;
            w += x;
            x = 0;
        }
        if (y < 0) {
            // Cut the top part: each row skipped moves offset on by one scan.
            offset -= y * scan;
            h += y;
            y = 0;
        }
        // Right and bottom are cut at GameCore's screen size, not the Graphics clip; nothing is
        // drawn when no width or height is left.
        w = Math.min(w, GameCore.screenWidth - x);
        h = Math.min(h, GameCore.screenHeight - y);
        if (w > 0 && h > 0) {
            g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
        }
    }

    public static void drawRect(Graphics g, int x, int y, int w, int h) {
        g.drawRect(x, y, w, h);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawCaret(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }
}
