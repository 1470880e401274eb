package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * "Connecting" screen of the online leaderboard: its thread fetches the MIDN,
 * submits the entered score when started from the race screen (state 12),
 * then fetches the board.
 */
public class ConnectScreen implements Runnable
{
    public static int shownMenu;                     ///< Current menu of GameScreen3.
    public static int screen;                     ///< 12 when started for the race screen's submit.

    GameCore core;
    public boolean done;                          ///< True once the board has been fetched.
    public Thread thread;

    public ConnectScreen(GameCore core)
    {
        this.core = core;
    }

    public void start()
    {
        // Starts only while thread is null, and this code never clears it, so each instance starts
        // one thread.
        if (thread == null)
        {
            done = false;
            GameCore.connectCancelled = false;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run()
    {
        // Decided once at start, so a later change of screen or input mode does not affect this
        // run.
        boolean submit = screen == 12 && GameCore.inputMode == 12;
        core.scoreClient.fetchMidn();
        // A score is sent only when a non-empty MIDN was fetched and the user has not cancelled.
        if (submit && !GameCore.connectCancelled && ScoreClient.midn != null && ScoreClient.midn.length() > 0)
            core.scoreClient.submitScore(GameCore.highScoreScreen.text, GameCore.highScoreScreen.score + "");
        // Cancellation is checked before each step. A cancelled run leaves done false.
        if (!GameCore.connectCancelled)
            core.scoreClient.fetchScoreBoard();
        if (!GameCore.connectCancelled)
        {
            done = true;
            if (submit)
                GameCore.inputMode = 9;
        }
    }

    public void paint(Graphics g)
    {
        GameCore.connectingTicks++;
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        // Shows 0 to 3 dots in turn, with each count lasting 5 paints.
        GameCanvas.font.drawText(g, "Connecting" + "...".substring(0, GameCore.connectingTicks / 5 % 4), GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 1 | 16);
        core.drawSoftKeys(-1, 1, g, false);
    }
}
