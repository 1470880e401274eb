/*
 * Runs the start-up sequence as a state machine in the static mode: a blank white screen (2,
 * chosen when the client logo flag is "true"), a centred splash image (1), a sound on/off prompt
 * (4) and a background with blinking text (3). Modes 2 and 1 advance by themselves once elapsed
 * reaches elapsedLimit milliseconds, which paintScreen checks while drawing; modes 4 and 3 advance
 * on keys in onKeyEvent. Each change calls onLeave(false) then onEnter(false), dropping the
 * previous images and loading the new mode's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * Intro screen that steps through the splash screens, an on/off prompt and
 * the title screen.
 */
public class GameCanvas2 extends GameScreen {

    int idleFrames = 30;
    GameCore core;
    GameCanvas engine;
    /**
     * Milliseconds spent in the current timed mode; cleared on each change.
     */
    int elapsed;
    int elapsedLimit = 3600;
    /**
     * Static, so a value left by an earlier instance survives when the logo flag is null and the
     * constructor leaves it alone.
     */
    public static byte mode;
    Image bgImage;
    Image titleImage;
    Image menuImage;
    Image helpImage;
    public static int blinkTimer = 0;
    public static int blinkPeriod = 20;

    public GameCanvas2()
    {
        engine = GameCanvas.instance;
        state.repeatTick = true;
        state.delay = 70L;
        elapsed = 0;
        core = (GameCore)getSharedData();
        if(GameMIDlet.clientLogoEnable != null)
            if(GameMIDlet.clientLogoEnable.equals("true"))
                mode = 2;
            else
                mode = 1;
    }

    protected void onKeyEvent(int keyCode)
    {
        switch(mode)
        {
        case 3:
            switch(keyCode)
            {
            // Leaves the intro: mode 10 has no key or paint case here, so this screen stops
            // reacting; the soft key state is dropped.
            case 21:
                switchScreen(1, true);
                mode = 10;
                GameCore.activeScreen = 1;
                engine.stopSounds();
                GameCanvas.softKeyPressed = null;
                break;
            }
            break;
        case 4:
            switch(keyCode)
            {
            // Sound on: moves to mode 3 and plays sound 0; key 29 below does the same with sound
            // off and nothing played.
            case 27:
                GameCore.soundTextId = 10;
                GameCanvas.soundEnabled = true;
                elapsed = 0;
                mode = 3;
                onLeave(false);
                onEnter(false);
                engine.playSound((byte)0);
                break;

            case 29:
                GameCanvas.soundEnabled = false;
                GameCore.soundTextId = 11;
                elapsed = 0;
                mode = 3;
                onLeave(false);
                onEnter(false);
                break;
            }
            break;
        default:
            break;
        }
    }

    public void onLeave(boolean suspending)
    {
        // Suspending keeps the images so a resume can paint at once; a real leave drops the
        // references, including the shared pause image.
        if(!suspending)
        {
            if(bgImage != null)
                bgImage = null;
            if(titleImage != null)
                titleImage = null;
            if(menuImage != null)
                menuImage = null;
            if(helpImage != null)
                helpImage = null;
            if(GameCanvas.pauseImage != null)
                GameCanvas.pauseImage = null;
        }
    }

    public void onEnter(boolean resuming)
    {
        // Reset on every entry, resumes included, so time spent away is not counted as one large
        // delta.
        GameCore.frameTimer.reset();
        if(!resuming)
        {
            if(mode == 1)
            {
                if(bgImage == null && GameMIDlet.isApac != null)
                    if(GameMIDlet.isApac.equals("true"))
                        bgImage = ResourceLoader.getImage(5120);
                    else
                        bgImage = ResourceLoader.getImage(55296);
                ResourceLoader.reset();
            } else
            if(mode == 2)
            {
                ResourceLoader.reset();
            } else
            if(mode == 4)
            {
                if(titleImage == null)
                    titleImage = ResourceLoader.getImage(30720);
                if(menuImage == null)
                    menuImage = ResourceLoader.getImage(30723);
                if(helpImage == null)
                    helpImage = ResourceLoader.getImage(30726);
                ResourceLoader.reset();
            } else
            if(mode == 3)
            {
                if(bgImage == null)
                    bgImage = ResourceLoader.getImage(6144);
                ResourceLoader.reset();
            }
        }
    }

    public void destroy()
    {
    }

    public void paintScreen(Graphics g)
    {
        // Turns a pending resume request into the engine's paused state.
        if(engine.resumeRequested)
        {
            engine.resumeRequested = false;
            engine.paused = true;
        }
        switch(mode)
        {
        case 2:
            GameCore.frameTimer.update();
            // Deltas above one second, such as after a stall, add nothing, so one long frame
            // cannot skip a splash.
            if(GameCore.frameTimer.delta() > 1000)
                elapsed += 0;
            else
                elapsed += GameCore.frameTimer.delta();
            if(elapsed >= elapsedLimit)
            {
                elapsed = 0;
                mode = 1;
                onLeave(false);
                onEnter(false);
                return;
            }
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            break;

        case 1:
            GameCore.frameTimer.update();
            if(GameCore.frameTimer.delta() > 1000)
                elapsed += 0;
            else
                elapsed += GameCore.frameTimer.delta();
            if(elapsed >= elapsedLimit)
            {
                elapsed = 0;
                // The prompt's soft keys read both entries of this array in GameCore.drawSoftKeys,
                // so it must exist before mode 4 paints.
                if(GameCanvas.softKeyPressed == null)
                    GameCanvas.softKeyPressed = new boolean[2];
                mode = 4;
                onLeave(false);
                onEnter(false);
                return;
            }
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.drawImage(bgImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
            break;

        case 3:
            engine.font.setGlyphs(engine.textGlyphs);
            g.setColor(0);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.drawImage(bgImage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
            // Counts up to 20 and wraps to 0; the text shows while the count is 10 to 20, that is
            // 11 of every 21 frames.
            if(blinkTimer < blinkPeriod)
                blinkTimer++;
            else
                blinkTimer = 0;
            // Anchor 36 is BOTTOM|LEFT; x centres the text and its bottom sits a sixteenth of the
            // screen height above the lower edge.
            if(blinkTimer >= blinkPeriod >> 1)
                engine.font.drawText(g, engine.strings.getText(56), (GameCore.screenWidth - engine.font.stringWidth(engine.strings.getText(56))) >> 1, GameCore.screenHeight - (GameCore.screenHeight >> 4), 36);
            break;

        case 4:
            g.setColor(0);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            engine.font.setGlyphs(engine.textGlyphs);
            // Anchor 17 is TOP|HCENTER, and y starts the line half a text height above the middle,
            // centring it vertically.
            engine.font.drawText(g, engine.strings.getText(9), GameCore.screenWidth >> 1, (GameCore.screenHeight - GameCore.textFontHeight) >> 1, 17);
            core.drawSoftKeys(2, 3, g, false);
            engine.zoneWidth = 50;
            engine.zoneHeight = 50;
            break;
        }
    }


}
