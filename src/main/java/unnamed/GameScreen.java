package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for game screens.
 * Holds the screen flags and forwards player state changes to the shared screen stack.
 */
public class GameScreen {
    protected ScreenFlags state;   ///< Current functional state of this screen.

    static ScreenStack audio;                                 ///< Shared stack notified of player state changes.
    public static Object sharedData;                          ///< Optional shared data passed between screens.

    int counter = 0;
    int selectedIndex = -1;

    boolean visible = true;
    int depth = 0;
    /**
     * Creates the screen with default flags.
     */
    public GameScreen() {
        this.state = new ScreenFlags();
    }
    public void destroy() {}
    protected void onKeyEvent(int key) {}

    protected void onKeyReleased(int key) {}

    protected void onShow() {}

    protected void onFocus(boolean hasFocus) {}
    protected void onPause(boolean isPausing) {}
    protected void paintScreen(Graphics g) {}
    protected void paintOverlay(Graphics g) {}

    /**
     * Passes the player state to the shared stack, if one is set,
     * and stores it in GameCore.
     *
     * @param playerState The new player state.
     * @param flag        Flag passed on to the shared stack.
     */

    public void setPlayerState(int playerState, boolean flag) {
        if (audio != null) {
            audio.setPending(playerState, flag);
        }
        GameCore.cutsceneState = (byte) playerState;
    }
    protected Object getSharedData() {
        return sharedData;
    }

}
