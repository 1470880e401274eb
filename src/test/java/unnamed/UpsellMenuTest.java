/*
 * Checks an upsell build's menus in one ordered run on a single game started with upsell
 * properties, each test beginning where the last left it; the menu helpers come from GameHarness
 * and MenuTest. The last test buys a second car, then starts a quick race and checks that the
 * selected car is still 0.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.MenuTest.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The menus of an upsell build (six main items, Help on menu 2, More games), then a quick race; one run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpsellMenuTest {

    /**
     * Volatile so that the polling in until sees the text the listener stores.
     */
    static volatile String request;

    @BeforeClass
    public static void start() throws Exception {
        toMainMenu("Upsell-Enabled=true", "Wap-Type=2");
    }

    @Test
    public void t1EveryMainItemIsPainted() throws Exception {
        assertEquals(6, screen().menu.slots[0].count);
        for (int i = 0; i < 2; i++) {
            key(2);
            // Resetting to -1 makes the check depend on a paint during these three frames, not on
            // an earlier one.
            GameCore.shownMenu = -1;
            frames(3);
            assertEquals("main menu item " + item() + " painted", 0, GameCore.shownMenu);
        }
    }

    @Test
    public void t2HelpIsMenu2() throws Exception {
        open(3);
        assertEquals(2, menu());
        key(29);
        assertEquals(0, menu());
    }

    @Test
    public void t3MoreGamesOpensTheUpsellUrl() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                request = text;
            }
        });
        open(4);
        assertEquals(26, menu());
        key(27);
        // The listener keeps every message text, so the wait polls until one of them ends in
        // /moregames.
        until("the URL request", () -> request != null && request.endsWith("/moregames"));
        assertEquals(0, menu());
    }

    @Test
    public void t4QuickRaceKeepsThePickedCar() throws Exception {
        // Enough cash for the purchase, which raises carsOwned to 2.
        GameCore.cash = 10000;
        open(0);
        key(21);
        key(21);
        open(2);
        key(5);
        key(21);
        key(27);
        assertEquals(2, GameCore.carsOwned);
        key(29);
        key(29);
        open(1);
        assertEquals(13, menu());
        key(2);
        key(21);
        until("the race", () -> GameScreen.screenStack.getCurrentIndex() == 2);
        assertEquals(0, GameCore.selectedCar);
    }
}
