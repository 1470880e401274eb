package unnamed;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator, as the README's start command does, and plays it with game keys and touch. */
public final class GameHarness {
    private GameHarness() {
    }

    /** Starts main.GameMIDlet headless on the 240x320 device with the JAD's properties ("Key=Value" overrides them); Headless keeps the record stores in memory. */
    public static void start(String... overrides) throws Exception {
        // The overrides go into a temporary copy, so the project's JAD is left unchanged.
        File jad = File.createTempFile("car-racing", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new FileReader("car-racing.jad"))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Every JAD line needs a ':'. A blank line makes substring throw.
                String key = line.substring(0, line.indexOf(':'));
                for (String o : overrides) {
                    // An override matches only its exact key followed by '='. If the same key
                    // appears twice, the last override wins.
                    if (o.startsWith(key + "=")) {
                        line = key + ": " + o.substring(key.length() + 1);
                    }
                }
                text.append(line).append('\n');
            }
        }
        try (FileWriter out = new FileWriter(jad)) {
            out.write(text.toString());
        }
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--usesystemclassloader",
            "--propertiesjad", jad.getPath(), "main.GameMIDlet"});
        until("the game loads", () -> GameScreen.screenStack != null && GameScreen.screenStack.getCurrentIndex() == 0);
    }

    /** Starts the game and plays through the intro, sound off, to the main menu. */
    public static void toMainMenu(String... overrides) throws Exception {
        start(overrides);
        until("the sound prompt", () -> GameCanvas2.mode == 4);
        // Game key 29 is the right soft key, which answers the sound prompt.
        key(29);
        until("the title screen", () -> GameCanvas2.mode == 3);
        // Game key 21 is the digit 5.
        key(21);
        until("the main menu", () -> GameScreen.screenStack.getCurrentIndex() == 1 && GameScreen3.currentMenu == 0);
        frames(3);
    }

    /** MIDP key code for each game key (DESIGN.md). */
    static int keyCode(int gameKey) {
        // This reverses BaseCanvas.toGameKey, where digits map to 16 to 25.
        if (gameKey >= 16 && gameKey <= 25) {
            return '0' + gameKey - 16;
        }
        switch (gameKey) {
            // The arrow and fire codes map back to Canvas UP, DOWN, LEFT, RIGHT and FIRE through
            // getGameAction.
            case 1: return -1;
            case 6: return -2;
            case 2: return -3;
            case 5: return -4;
            case 8: return -5;
            case 3: return '#';
            case 4: return -8;
            case 27: return -6;
            case 29: return -7;
        }
        throw new IllegalArgumentException("game key " + gameKey);
    }

    public static void press(int gameKey) {
        GameCanvas.instance.keyPressed(keyCode(gameKey));
    }

    public static void release(int gameKey) {
        GameCanvas.instance.keyReleased(keyCode(gameKey));
    }

    /** Presses and releases a game key, then lets a few frames pass. */
    public static void key(int gameKey) {
        press(gameKey);
        // Frames pass between press and release so that the loop sees the key held.
        frames(2);
        release(gameKey);
        frames(3);
    }

    public static void tap(int x, int y) {
        GameCanvas.instance.pointerPressed(x, y);
        frames(2);
        GameCanvas.instance.pointerReleased(x, y);
        frames(3);
    }

    public static void drag(int x1, int y1, int x2, int y2) {
        GameCanvas.instance.pointerPressed(x1, y1);
        frames(2);
        GameCanvas.instance.pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
        frames(2);
        GameCanvas.instance.pointerDragged(x2, y2);
        frames(2);
        GameCanvas.instance.pointerReleased(x2, y2);
        frames(3);
    }

    /** Waits about n frames of the game loop. */
    public static void frames(int n) {
        try {
            // Assumes about 90 ms per frame.
            Thread.sleep(90L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until cond holds, at most 20 seconds. */
    public static void until(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        // The condition is polled once a frame. fail throws, which ends the wait.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            frames(1);
        }
    }
}
