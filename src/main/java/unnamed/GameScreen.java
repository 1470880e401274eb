package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for game screens.
 * Holds the screen flags and forwards player state changes to the shared screen stack.
 */
public class GameScreen {
    protected ScreenFlags state;   ///< Current functional state of this screen.

    /**
     * Static, so every screen reports to the same stack.
     */
    static ScreenStack screenStack;                                 ///< Shared stack notified of player state changes.
    public static Object sharedData;                          ///< Optional shared data passed between screens.

    int slotIndex = 0;
    int previousIndex = -1;

    boolean visible = true;
    int heldKeys = 0;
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

    protected void onLeave(boolean suspending) {}
    protected void onEnter(boolean resuming) {}
    protected void paintScreen(Graphics g) {}
    protected void paintOverlay(Graphics g) {}

    /**
     * Asks the shared stack to switch to the given screen, if one is set,
     * and stores the screen index in GameCore.
     *
     * @param screenIndex The index of the screen to switch to.
     * @param reset       Flag passed on to the shared stack.
     */

    public void switchScreen(int screenIndex, boolean reset) {
        // Without a stack the switch request is dropped, but GameCore.activeScreen below is still
        // updated.
        if (screenStack != null) {
            screenStack.setPending(screenIndex, reset);
        }
        // The index is narrowed to a byte, so only values from -128 to 127 are stored unchanged.
        GameCore.activeScreen = (byte) screenIndex;
    }
    protected Object getSharedData() {
        return sharedData;
    }

}
