/*
 * Runs the game's canvas: a loader spread across paint calls, the per-frame paint, pause and
 * resume on visibility changes, sound setup, and turning pointer presses, drags and releases into
 * engine key codes. While loading is true, each renderFrame call runs initialize for the current
 * GameCore.loadingStep, draws the loading image with a progress line, and advances the step until
 * the percentage reaches 100. After that, renderFrame paints the ScreenStack and sleeps to pace
 * frames, while checkScreenSize polls EventQueue and routes each event to handlePress,
 * checkVerticalDrag, checkSwipe or handleRelease. Most state is static and shared through static
 * fields of GameCore, GameScreen2, GameScreen3 and GameCanvas2. Drawing and input both run only
 * while the canvas width is exactly 240.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public class GameCanvas extends BaseCanvas {
    private SoundPlayer sounds;
    public static BitmapFont font;
    public ScreenStack engine;
    public GameCore config;
    /**
     * Set at loading step 10; checkScreenSize dispatches pointer events and renderFrame paints the
     * engine only while this is true.
     */
    private boolean running;
    /**
     * renderFrame paints the engine only while this is false; loading step 10 clears it.
     */
    private boolean ready;
    /**
     * Cleared at loading step 4; on hide, handleAppState sets paused only when this is true.
     */
    private boolean resumePending;
    /**
     * While true, renderFrame shows a white screen with string 8 instead of the engine, and the
     * next press clears it and resumes the engine.
     */
    public static boolean paused;
    /**
     * Set when the app is hidden while still loading; loading itself carries on.
     */
    public static boolean resumeRequested;
    public static boolean rightActionEnabled;
    public static boolean leftActionEnabled;
    public static SpriteFrame[] menuGlyphs;
    public static SpriteFrame[] textGlyphs;
    public static SpriteFrame[] hudGlyphs;
    public static Animation strings;
    public static TextWrapper textWrapper;
    /**
     * Loading progress as step * 100 / 20, capped at 100, so 20 paint calls finish loading; step
     * 10 gives 50.
     */
    int loadPercent;
    /**
     * True from construction until loadPercent reaches 100; while true renderFrame runs the loader
     * instead of the engine.
     */
    boolean loading;
    public static GameCanvas instance;
    public static boolean soundEnabled;
    public static boolean useKmph;
    Image loadingImage;
    public TextPanel textPanel;
    /**
     * Set while the width is not 240; rendering then shows the rotate prompt and presses are
     * ignored.
     */
    public static boolean sizeMismatch;
    public static boolean sizeChanged;
    /**
     * Screen end point of the loading progress line, from computeArcPoint.
     */
    short[] arcPoints;
    public GameCanvas2 introScreen;
    /**
     * Flags passed with the intro screen into slot 0, configured at loading step 8 with a delay of
     * 70.
     */
    ScreenFlags timer;
    public static byte mainState;
    public static Image pauseImage;
    /**
     * Last sleep in ms applied by renderFrame to pace frames, 80 minus the measured frame time.
     */
    public static int INTERVAL = 0;
    int frameTime;
    int frameCount = 0;
    long startTime = 0;
    long endTime = 0;
    int scrollSpeed = 5;
    int lastSound;

    private static int pointerX;
    private static int pointerY;
    public static int buttonSize = 70;
    public static int rightButtonWidth = 50;
    public static int buttonHeight = 32;
    public static int[] buttonXs;
    public static int[] buttonYs;
    /**
     * Shared hit box size for every buttonXs/buttonYs test; initZones sets it again once the menu
     * font height is known.
     */
    public static int hitWidth = GameCore.screenWidth;
    public static int hitHeight = GameCore.menuFontHeight;
    /**
     * Top-left corners of touch zones, indexed by the zone slot constants below and sized by
     * zoneCount.
     */
    public static int[] zoneX;
    public static int[] zoneY;
    /**
     * Box size for isDragZoneHit; initZones sets both to 0, so a drag zone then only contains its
     * exact corner point, as containsPoint includes its edges.
     */
    public static int dragWidth;
    public static int dragHeight;
    public static boolean actionTriggered;
    /**
     * Array length for zoneX and zoneY; the slot constants run from 0 to 20.
     */
    public static int zoneCount = 21;
    public static byte leftSoftKeyZone = 0;
    public static byte rightSoftKeyZone = 1;
    public static byte zoneSlot2 = 2;
    public static byte zoneSlot3 = 3;
    public static byte zoneSlot4 = 4;
    public static byte zoneSlot5 = 5;
    public static byte zoneSlot6 = 6;
    public static byte zoneSlot7 = 7;
    public static byte zoneSlot8 = 8;
    public static byte zoneSlot9 = 9;
    public static byte zoneSlot10 = 10;
    public static byte zoneSlot11 = 11;
    public static byte zoneSlot12 = 12;
    public static byte zoneSlot13 = 13;
    public static byte zoneSlot14 = 14;
    public static byte zoneSlot15 = 15;
    public static byte zoneSlot16 = 16;
    public static byte zoneSlot17 = 17;
    public static byte zoneSlot18 = 18;
    public static byte leftPointerZone = 19;
    public static byte rightPointerZone = 20;
    /**
     * Box size for isZoneHitOffset before its margin is added; handleRelease sets both back to 50
     * after a soft-key release.
     */
    public static int zoneWidth = 50;
    public static int zoneHeight = 50;
    public static byte touchZoneSize = 12;
    /**
     * Set by handlePress in input mode 7 to the last zone hit, and cleared by every handleRelease.
     */
    public static byte pressedButton;
    public static boolean buttonPressed;

    /**
     * Press position; checkVerticalDrag moves pointerStartY to each drag point, so vertical steps
     * are measured from the previous drag event.
     */
    public static int pointerStartX;
    public static int pointerStartY;
    public static int pointerDelta;

    byte lastEvent;
    public static int hudHeight = 25;
    /**
     * Index chosen by the last menu button or slot hit, read after the engine receives key 27.
     */
    public static int selectedIndex;
    /**
     * Pressed flags for the soft keys, [0] left and [1] right; every access here is guarded
     * against null.
     */
    public static boolean[] softKeyPressed;

    int fontHeight = 30;
    /**
     * Latest drag position; handleRelease zeroes it, so checkSwipe sees 0 when no drag came after
     * the last release.
     */
    int curPointerX;
    int curPointerY;
    public int extraCounter = 0;


    /**
     * Puts the canvas into loading mode with loadingStep 0, so the first paints run the loader;
     * sound starts off.
     */
    public GameCanvas(MIDlet dlet) {
        super(dlet);
        instance = this;
        loading = true;
        resumeRequested = false;
        GameCore.loadingStep = 0;
        mainState = 1;
        GameCore.soundTextId = 11;
        soundEnabled = false;
    }

    // 1: hidden, 2: shown again, 5: sound back on
    public void handleAppState(int code) {

        if (code != 0) {

            // On hide, playback stops and the player is deactivated before any engine state
            // changes.
            if (code == 1) {
                if (sounds != null) {
                    sounds.stopPlayback(-1);
                    sounds.setActive(false);
                }

                // Outside a game the engine is suspended; inside a game with resumePending the
                // pause screen is armed instead, except when screen index 2 is current.
                if (!loading && !GameCore.inGame) {
                    engine.suspend();
                }
                if (resumePending && !loading && GameCore.inGame) {
                    paused = true;
                    if (engine.getCurrentIndex() == 2) {
                        paused = false;
                    }
                }

                if (loading) {
                    resumeRequested = true;
                }
            } else if (code == 2) {
                // The engine resumes on show only when not paused, not loading and not in input
                // mode 10, so a paused game waits for a press in handlePress.
                restoreDisplay();
                if (!paused && !loading) {
                    if (GameCore.inputMode != 10) {
                        engine.resume();
                    }
                }

            } else if (code == 5 && sounds != null) {
                sounds.setActive(true);
            }
        }

        // Every code, including 0 and unhandled ones, is passed on to the base class.
        super.handleAppState(code);
    }

    /**
     * Polled repeatedly: tracks whether the width is the supported 240, and only then routes at
     * most one queued pointer event per call. On the first call with, say, width 320, orientation
     * state 1 is set once; later mismatching calls skip it because sizeMismatch is already true.
     * Returning to 240 sets state 2 and resets input once.
     */
    public void checkScreenSize() {
        int screenWidth = getWidth();
        if (240 != screenWidth) {
            if (!sizeMismatch) {
                sizeChanged = true;
                setOrientationState(1);
            }
            sizeMismatch = true;
            sizeChanged = true;
        } else {
            if (sizeMismatch) {
                setOrientationState(2);
                resetInput();
            }
            sizeMismatch = false;
            sizeChanged = false;
        }
        // Events are only consumed while running at width 240; input mode 10 discards input
        // instead of dispatching it.
        if (running && 240 == screenWidth) {
            if (GameCore.inputMode != 10) {
                processInput();
                if (EventQueue.poll()) {
                    lastEvent = EventQueue.getLastKind();
                    // 1: pointer pressed, 2: dragged, 3: released
                    switch (EventQueue.getLastType()) {
                        case 1:
                            pointerStartX = EventQueue.getLastX();
                            pointerStartY = EventQueue.getLastY();
                            // The press point is kept so later drag and swipe checks measure from
                            // it.
                            handlePress(pointerStartX, pointerStartY);
                            pointerDelta = 0;
                            break;
                        case 2:
                            curPointerX = EventQueue.getLastX();
                            curPointerY = EventQueue.getLastY();
                            checkVerticalDrag();
                            break;
                        case 3:
                            pointerX = EventQueue.getLastX();
                            pointerY = EventQueue.getLastY();
                            // checkSwipe must run before handleRelease, because handleRelease
                            // zeroes the drag position that checkSwipe compares.
                            checkSwipe();
                            handleRelease(pointerX, pointerY);
                            pointerDelta = 0;
                            break;
                    }

                }

            } else {
                resetInput();
            }
        }
    }


    // Each loading step sets up one part of the game
    public void initialize() {

        // Screen size is refreshed on every call, since zone setup and layout read these values.
        GameCore.screenWidth = (short) getCanvasWidth();
        GameCore.screenHeight = (short) getCanvasHeight();
        // Step 4 creates the GameCore and a ScreenStack with 5 slots, which steps 6 to 10 use.
        if (GameCore.loadingStep == 4) {
            resumePending = false;
            paused = false;
            config = new GameCore();
            engine = new ScreenStack();
            engine.allocate(5, config);
        }

        if (GameCore.loadingStep == 5) {
            textGlyphs = ResourceLoader.loadFrames(3072);
            hudGlyphs = ResourceLoader.loadFrames(17408);
            menuGlyphs = ResourceLoader.loadFrames(2048);
        }

        // Step 6 needs the glyph sets from step 5: it measures each set's height by loading it
        // into the font, leaving the menu set selected, and initZones then reads menuFontHeight.
        if (GameCore.loadingStep == 6) {
            font = new BitmapFont();
            font.setGlyphs(textGlyphs);
            GameCore.textFontHeight = (byte) font.getHeight();
            font.setGlyphs(menuGlyphs);
            GameCore.menuFontHeight = (byte) font.getHeight();
            EventQueue.setEnabled(true);
            EventQueue.negate(false);
            initZones();

        }


        // Step 7 builds the text helpers, runs config.init, then loads the high-score records.
        if (GameCore.loadingStep == 7) {

            textWrapper = new TextWrapper(this);
            config.init();
            textPanel = new TextPanel(this);
            GameCore.highScoreScreen.loadRecords();
        }

        if (GameCore.loadingStep == 8) {
            loadSounds();
            timer = new ScreenFlags();
            timer.repeatTick = true;
            timer.destroyOnLeave = true;
            timer.delay = 70;
        }
        // Step 9 fills slots 0 to 2; only slot 0 gets the timer flags.
        if (GameCore.loadingStep == 9) {
            introScreen = new GameCanvas2();
            engine.setSlot(0, introScreen, timer);
            engine.setSlot(1, new GameScreen3(), null);
            engine.setSlot(2, new GameScreen2(), null);
        }
        // Step 10 selects slot 0 and starts the game loop. Loading runs steps 0 to 19, but steps 0
        // to 3 and 11 to 19 match no branch here.
        if (GameCore.loadingStep == 10) {
            engine.setPendingIndex(0, true);
            GameCore.activeScreen = 0;
            ready = false;
            running = true;
        }
    }

    public void renderFrame(Graphics graphics) {
        // Nothing of the game is drawn unless the width is exactly 240; otherwise the rotate
        // prompt is shown.
        if (!sizeMismatch && 240 == getWidth()) {
            if (!loading) {
                if (paused) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    font.setGlyphs(textGlyphs);
                    // Anchor 17 centres the text horizontally at its top; the y value is
                    // (screenHeight - menuFontHeight) / 2, because >> binds looser than the
                    // subtraction.
                    font.drawText(graphics, strings.getText(8),
                            GameCore.screenWidth >> 1,
                            GameCore.screenHeight - GameCore.menuFontHeight >> 1, 17);
                } else if (running && !ready) {
                    engine.paint(graphics);
                    frameTime = GameCore.frameTimer.getElapsed();
                    // keep frames at least 80 ms apart
                    if (frameTime > 0 && frameTime < 80) {
                        // A frame that took 30 ms sleeps 50 ms; a time of 0 or of 80 or more gives
                        // no sleep.
                        INTERVAL = 80 - frameTime;
                        try {
                            Thread.sleep(INTERVAL);
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                // Loading path: clear to black, run one initialize step, then draw the loading
                // image centred with a top-left anchor of 20.
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, getWidth(), getHeight());
                initialize();
                if (loadingImage == null) {
                    loadingImage = ResourceLoader.getImage(29698);
                }
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.drawImage(loadingImage, (GameCore.screenWidth - loadingImage.getWidth()) / 2, (GameCore.screenHeight - loadingImage.getHeight()) / 2, 20);
                // The step stops counting at 100; loading ends well before that at step 20.
                if (GameCore.loadingStep < 100) {
                    GameCore.loadingStep++;
                }
                loadPercent = (GameCore.loadingStep * 100) / 20;
                if (loadPercent >= 100) {
                    loadPercent = 100;
                }



                graphics.setColor(0xffffff);

                // Progress is a red line from the screen centre to a circle of half the image
                // width, at 3.6 degrees per percent; 50% gives 180 degrees, a line pointing left.
                arcPoints = computeArcPoint((short) (3.60f * loadPercent), GameCore.screenWidth / 2, GameCore.screenHeight / 2, loadingImage.getWidth() / 2);
                graphics.setColor(255, 0, 0);
                BaseCanvas.drawLine(graphics, arcPoints[0], arcPoints[1], GameCore.screenWidth / 2, GameCore.screenHeight / 2);
                // At 100% loading ends and the step goes back to 0; the loading image reference is
                // then dropped.
                if (loadPercent >= 100) {
                    loading = false;
                    GameCore.loadingStep = 0;
                }
                if (!loading && loadingImage != null) {
                    loadingImage = null;
                }
            }
        } else {
            // Rotate prompt: black clear, then two white lines placed around the centre with
            // anchor 17.
            int width = getWidth();
            int height = getHeight();
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(16777215);
            graphics.setColor(255, 255, 255);
            graphics.drawString("Please rotate the screen",
                    width >> 1, (height >> 1) - 10, 17);
            graphics.drawString("to view this application",
                    width >> 1, (height >> 1) + 15, 17);
        }
    }

    /**
     * Returns the point at angle degrees on a circle of the given radius around (cx, cy); screen y
     * grows downward, so rising angles turn clockwise. With angle 90 and radius 40 the result is
     * (cx, cy + 40); the cast truncates toward zero.
     */
    public short[] computeArcPoint(short angle, int cx, int cy, int radius) {
        short result[] = new short[2];
        double radians = Math.toRadians(angle);
        result[0] = (short) (cx + radius * Math.cos(radians));
        result[1] = (short) (cy + radius * Math.sin(radians));
        return result;
    }

    /**
     * Asks the MIDlet instance to destroy the application, passing false.
     */
    public static void destroy() {
        GameMIDlet.getInstance().destroyApp(false);
    }


    /**
     * Creates the player once and loads tracks 0, 3, 4 and 5 only if each is absent, so repeat
     * calls from playSound reload nothing; track 5 passes -1 where the others pass 1.
     */
    public void loadSounds() {
        if (sounds == null) {
            sounds = new SoundPlayer(this, 7);
        }
        if (!sounds.hasTrack(0)) {
            sounds.loadTrack(0, 7170, 1, 1);
        }
        if (!sounds.hasTrack(5)) {
            sounds.loadTrack(5, 7168, -1, 1);
        }
        if (!sounds.hasTrack(3)) {
            sounds.loadTrack(3, 7171, 1, 1);
        }
        if (!sounds.hasTrack(4)) {
            sounds.loadTrack(4, 7169, 1, 1);
        }
        ResourceLoader.reset();
    }

    /**
     * Does nothing with sound off or while track 0 is playing, so a new request never interrupts
     * it; the player is built lazily on first use.
     */
    public void playSound(byte soundCode) {
        if (soundEnabled) {
            if (sounds == null) {
                loadSounds();
            }
            if (!sounds.isPlaying(0)) {
                sounds.setActive(true);
                sounds.queueTrack(0, soundCode);
                lastSound = soundCode;
            }
        }

    }

    /**
     * Same stop as on hide; a call before any sound is loaded does nothing.
     */
    public void stopSounds() {
        if (sounds != null) {
            sounds.stopPlayback(-1);
            sounds.setActive(false);
        }

    }

    /**
     * Run after a press ends the pause: replays sound 0 when the intro is in mode 3 or menu 0 is
     * shown.
     */
    private void checkAutoAction() {
        if (soundEnabled && !paused) {
            if (engine.getCurrentIndex() == 0 && GameCanvas2.mode == 3) {
                playSound((byte) 0);
            }
            if (engine.getCurrentIndex() == 1 && GameScreen3.currentMenu == 0) {
                playSound((byte) 0);
            }
        }
    }

    /**
     * Only the soft-key zones get real corners, at the bottom-left and bottom-right above a
     * 32-pixel strip; other slots stay at 0. On a 240x320 screen the left zone starts at (0, 288)
     * and the right at (190, 288).
     */
    public static void initZones() {
        zoneX = new int[zoneCount];
        zoneY = new int[zoneCount];
        zoneX[zoneSlot2] = 0;
        zoneY[zoneSlot2] = 0;
        zoneX[zoneSlot3] = 0;
        zoneY[zoneSlot3] = 0;
        zoneX[leftSoftKeyZone] = 0;
        zoneY[leftSoftKeyZone] = GameCore.screenHeight - buttonHeight;
        zoneX[rightSoftKeyZone] = GameCore.screenWidth - rightButtonWidth;
        zoneY[rightSoftKeyZone] = GameCore.screenHeight - buttonHeight;
        zoneX[zoneSlot4] = 0;
        zoneY[zoneSlot4] = 0;
        zoneX[zoneSlot5] = 0;
        zoneY[zoneSlot5] = 0;
        hitWidth = GameCore.screenWidth;
        hitHeight = GameCore.menuFontHeight;
        dragWidth = 0;
        dragHeight = 0;
    }

    private boolean isButtonHit(int x, int y, int index) {
        if (containsPoint(x, y, buttonXs[index], buttonYs[index], hitWidth, hitHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Edges are inclusive: a box at x 10 with width 20 accepts x from 10 to 30, 21 pixels.
     */
    public static boolean containsPoint(int x, int y, int rx, int ry, int rw, int rh) {
        if (x < rx || x > rx + rw || y < ry || y > ry + rh) {
            return false;
        }
        return true;
    }

    /**
     * Uses each slot's own position and touch size from GameScreen2.
     */
    private boolean isTrackHit(int x, int y, int index) {
        if (containsPoint(x, y, GameScreen2.slotX[index], GameScreen2.slotY[index], GameScreen2.touchWidth[index], GameScreen2.touchHeight[index])) {
            return true;
        }
        return false;
    }

    private boolean isButtonHitAt(int x, int y, int index) {
        if (containsPoint(x, y, buttonXs[index], buttonYs[index], hitWidth, hitHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Grows the button box by margin on every side; margin 15 starts it 15 pixels earlier and
     * makes it 30 wider and taller.
     */
    private boolean isZoneHit(int x, int y, int margin, int index) {
        if (containsPoint(x, y, buttonXs[index] - margin, buttonYs[index] - margin, hitWidth + (margin * 2), hitHeight + (margin * 2))) {
            return true;
        }
        return false;
    }


    /**
     * Zone box of zoneWidth by zoneHeight grown by margin; with margin 20 and size 50 this is a
     * 90-pixel square starting 20 pixels before the zone corner.
     */
    private boolean isZoneHitOffset(int x, int y, int index, int margin) {
        System.out.println(new StringBuffer().append("xpos").append(x).append("ypos").append(y).toString());
        if (containsPoint(x, y, zoneX[index] - margin, zoneY[index] - margin, (margin * 2) + zoneWidth, (margin * 2) + zoneHeight)) {
            return true;
        }
        return false;
    }

    private boolean isDragZoneHit(int x, int y, int index, int i4) {
        if (containsPoint(x, y, zoneX[index], zoneY[index], dragWidth, dragHeight)) {
            return true;
        }
        return false;
    }

    /**
     * Checks in a fixed order: intro mode 3, soft keys, race buttons, menu page 4, then the mode-7
     * grid, and the first matching case returns. Presses are ignored while loading, paused or
     * after a size change, but a press while paused always ends the pause and resumes the engine.
     */
    public void handlePress(int pointerX, int pointerY) {
        if (!loading && !paused && !sizeChanged) {
            // In intro mode 3 any press sends 21, moves the intro to mode 10 and is consumed.
            if (GameCanvas2.mode == 3) {
                engine.keyPressed(21);
                GameCanvas2.mode = 10;
                return;
            }
            int margin = 20;
            // A soft-key press only sets its flag, and only when that key code is not -1; the
            // engine key is sent on release.
            if (GameCore.leftKey != -1) {
                if (isZoneHitOffset(pointerX, pointerY, leftSoftKeyZone, margin)) {
                    if (softKeyPressed != null) {
                        softKeyPressed[0] = true;
                    }
                    return;
                }
            }
            if (GameCore.rightKey != -1) {
                if (isZoneHitOffset(pointerX, pointerY, rightSoftKeyZone, margin)) {
                    System.out.println("Key is getting pressed");
                    if (softKeyPressed != null) {
                        softKeyPressed[1] = true;
                    }
                    return;
                }
            }
            // During a race, slots 5 and then 0 to 4 are tested and the first hit sends its key
            // and records the touched button; once the race is stopped any press acts as slot 4.
            if (GameCore.activeScreen == 2) {
                if (GameCore.inputMode == 4) {
                    if (!Race.raceStopped) {
                        if (isTrackHit(pointerX, pointerY, 5)) {
                            engine.keyPressed(27);

                            GameScreen2.setTouchedButton(5);
                            actionTriggered = true;
                            return;
                        }
                        if (isTrackHit(pointerX, pointerY, 0)) {
                            engine.keyPressed(1);

                            GameScreen2.setTouchedButton(0);
                            actionTriggered = true;
                            return;
                        }
                        if (isTrackHit(pointerX, pointerY, 1)) {
                            engine.keyPressed(6);

                            GameScreen2.setTouchedButton(1);
                            actionTriggered = true;
                            return;
                        }
                        if (isTrackHit(pointerX, pointerY, 2)) {
                            engine.keyPressed(2);

                            GameScreen2.setTouchedButton(2);
                            actionTriggered = true;
                            return;
                        }
                        if (isTrackHit(pointerX, pointerY, 3)) {
                            engine.keyPressed(5);

                            GameScreen2.setTouchedButton(3);
                            actionTriggered = true;
                            return;
                        }
                        if (isTrackHit(pointerX, pointerY, 4)) {
                            engine.keyPressed(21);

                            GameScreen2.setTouchedButton(4);
                            actionTriggered = true;
                            return;
                        }
                    } else if (Race.raceStopped) {
                        engine.keyPressed(21);

                        GameScreen2.setTouchedButton(4);
                        actionTriggered = true;
                        return;
                    }

                }
                // On menu page 4 a press only selects a button; handleRelease confirms it.
                if (GameCore.inputMode == 18 && GameScreen2.menuPage == 4) {
                    for (int button = 0; button < buttonXs.length; button++) {
                        if (isZoneHit(pointerX, pointerY, 15, button)) {
                            selectedIndex = button;
                            return;
                        }
                    }
                }
            }
            // In input mode 7 every zone is tested without returning, so overlapping zones each
            // send their key and the last hit decides pressedButton.
            if (GameCore.inputMode == 7) {
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot15, 0)) {
                    engine.keyPressed(16);
                    pressedButton = zoneSlot15;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot6, 0)) {
                    engine.keyPressed(17);
                    pressedButton = zoneSlot6;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot7, 0)) {
                    engine.keyPressed(18);
                    pressedButton = zoneSlot7;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot8, 0)) {
                    engine.keyPressed(19);
                    pressedButton = zoneSlot8;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot9, 0)) {
                    engine.keyPressed(20);
                    pressedButton = zoneSlot9;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot10, 0)) {
                    engine.keyPressed(21);
                    pressedButton = zoneSlot10;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot11, 0)) {
                    engine.keyPressed(22);
                    pressedButton = zoneSlot11;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot12, 0)) {
                    engine.keyPressed(23);
                    pressedButton = zoneSlot12;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot13, 0)) {
                    engine.keyPressed(24);
                    pressedButton = zoneSlot13;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot14, 0)) {
                    engine.keyPressed(25);
                    pressedButton = zoneSlot14;
                    buttonPressed = true;
                }
                if (isZoneHitOffset(pointerX, pointerY, zoneSlot16, 0)) {
                    engine.keyPressed(3);
                    pressedButton = zoneSlot16;
                    buttonPressed = true;
                }
            }

        }
        if (paused) {
            paused = false;
            engine.resume();
            checkAutoAction();
        }
    }


    /**
     * Only on screen 1: a horizontal move of more than 35 pixels between press and last drag point
     * sends 5 leftward and 2 rightward. A press at x 100 dragged to 60 gives 40 and sends 5;
     * curPointerX of 0 means no drag and sends nothing.
     */
    public void checkSwipe() {
        if (GameCore.activeScreen == 1) {
            if (curPointerX < pointerStartX && pointerStartX - curPointerX > 35 && curPointerX > 0) {
                engine.keyPressed(5);
            } else if (curPointerX > pointerStartX && curPointerX - pointerStartX > 35 && curPointerX > 0) {

                engine.keyPressed(2);
            }

        }
    }

    /**
     * Any drag clears all soft-key flags. Because && binds tighter than ||, the vertical steps run
     * on screen 1 with menu 11, or whenever menuPage is 2 on any screen.
     */
    public void checkVerticalDrag() {
        if (softKeyPressed != null) {
            for (int i = 0; i < softKeyPressed.length; i++) {
                if (softKeyPressed[i]) {
                    softKeyPressed[i] = false;
                }
            }
        }
        if (GameCore.activeScreen == 1 && GameScreen3.currentMenu == 11 || GameScreen2.menuPage == 2) {
            // Each drag event that moved sends one step, 6 upward or 1 downward, then makes the
            // current point the new start.
            if (curPointerY < pointerStartY) {
                engine.keyPressed(6);
                pointerStartY = curPointerY;
            } else if (curPointerY > pointerStartY) {

                engine.keyPressed(1);
                pointerStartY = curPointerY;
            }

        }
    }


    /**
     * Release clears the action and button flags and the drag position first. A release inside a
     * soft-key zone sends 27 for left or 29 for right, restores the 50-pixel zone size and stops
     * there.
     */
    public void handleRelease(int pointerX, int pointerY) {
        int index = 0;
        actionTriggered = false;
        buttonPressed = false;
        curPointerX = 0;
        curPointerY = 0;
        int margin = 20;
        if (GameCore.leftKey != -1) {
            if (isZoneHitOffset(pointerX, pointerY, leftSoftKeyZone, margin)) {
                engine.keyPressed(27);
                if (softKeyPressed != null) {
                    softKeyPressed[0] = false;
                }
                zoneWidth = 50;
                zoneHeight = 50;
                return;
            }
        }
        if (GameCore.rightKey != -1) {
            if (isZoneHitOffset(pointerX, pointerY, rightSoftKeyZone, margin)) {
                System.out.println("Relesed is getting pressed");
                engine.keyPressed(29);
                if (softKeyPressed != null) {
                    softKeyPressed[1] = false;

                }
                zoneWidth = 50;
                zoneHeight = 50;
                return;
            }
        }
        if (GameCore.activeScreen == 1) {
            int shownMenu = GameCore.shownMenu;
            // Menus outside this list react only when menu 10's button 0 is hit; listed menus
            // confirm the highlighted item through button 0, or send 2 or 5 then index 0 from the
            // pointer zones when the matching flag is set.
            if (shownMenu != 0 && shownMenu != 12 && shownMenu != 15 && shownMenu != 16 && shownMenu != 17 && shownMenu != 13 && shownMenu != 21 && shownMenu != 18) {
                if (shownMenu == 10 && isButtonHit(pointerX, pointerY, 0)) {
                    selectedIndex = 0;
                    engine.keyPressed(27);
                }
            } else if (isButtonHit(pointerX, pointerY, 0)) {
                selectedIndex = GameCore.highlightedItem;
                engine.keyPressed(27);
            } else if (isDragZoneHit(pointerX, pointerY, leftPointerZone, dragWidth)) {
                selectedIndex = GameCore.highlightedItem;
                System.out.println(new StringBuffer("pointerUpdate").append(GameCore.highlightedItem).toString());

                if (leftActionEnabled) {
                    engine.keyPressed(2);
                    engine.keyPressed(index);
                }
            } else if (isDragZoneHit(pointerX, pointerY, rightPointerZone, dragWidth)) {
                selectedIndex = GameCore.highlightedItem;
                System.out.println(new StringBuffer("pointerUpdateRight").append(GameCore.highlightedItem).toString());
                if (rightActionEnabled) {
                    engine.keyPressed(5);
                    engine.keyPressed(index);
                }

            }
        }
        // In input mode 2 on page 0 the first button under the release becomes the selection and
        // is confirmed with 27.
        if (GameCore.inputMode == 2 && GameScreen2.menuPage == 0) {
            for (int button = 0; button < buttonYs.length; button++) {
                if (isButtonHitAt(pointerX, pointerY, button)) {
                    selectedIndex = button;
                    engine.keyPressed(27);
                    return;
                }
            }
        }
        if (GameCore.inputMode == 18 && GameScreen2.menuPage == 4) {
            for (int button = 0; button < buttonXs.length; button++) {
                System.out.println(new StringBuffer().append("is comg ").append(button).toString());
                if (isZoneHit(pointerX, pointerY, 15, button)) {
                    selectedIndex = button;
                    engine.keyPressed(27);
                    return;
                }
            }
        }
        // While a race runs and tipIndex is not 3, any release lets go of 21, 2, 5 and 6 wherever
        // it lands; otherwise the slot under the finger decides the keys, slot 0 releasing only 1,
        // and a release outside every slot releases nothing.
        if (GameCore.activeScreen == 2 && GameCore.inputMode == 4) {
            if (!Race.raceStopped && Race.tipIndex != 3) {
                engine.keyReleased(21);
                engine.keyReleased(2);
                engine.keyReleased(5);
                engine.keyReleased(6);
                return;
            }
            if (isTrackHit(pointerX, pointerY, 0)) {
                engine.keyReleased(1);
                return;
            }
            if (isTrackHit(pointerX, pointerY, 1)) {
                engine.keyReleased(6);
                engine.keyReleased(2);
                engine.keyReleased(5);
                engine.keyReleased(21);
                return;
            }
            if (isTrackHit(pointerX, pointerY, 2)) {
                System.out.println("left released");
                engine.keyReleased(2);
                engine.keyReleased(21);
                engine.keyReleased(5);
                engine.keyReleased(6);
                return;
            }
            if (isTrackHit(pointerX, pointerY, 3)) {
                System.out.println("right released");
                engine.keyReleased(5);
                engine.keyReleased(2);
                engine.keyReleased(21);
                engine.keyReleased(6);
                return;
            }
            if (isTrackHit(pointerX, pointerY, 4)) {
                engine.keyReleased(21);
                engine.keyReleased(2);
                engine.keyReleased(5);
                engine.keyReleased(6);
                return;
            }

        }


    }

}
