package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ad stand-in hands over, the game loads, and the intro leads to the main menu. */
public class StartTest {
    @Test
    public void introLeadsToMainMenuWithItsItems() throws Exception {
        GameHarness.toMainMenu();
        assertTrue(main.VservManager.startMainApp);
        assertEquals(1, GameScreen.screenStack.getCurrentIndex());
        assertEquals(0, GameScreen3.currentMenu);
        assertEquals("the sound prompt's 'no' leaves the sound off", false, GameCanvas.soundEnabled);
    }
}
