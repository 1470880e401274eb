/*
 * Drives the menu screen through the running MIDlet. intro() reaches the main menu once, then the
 * tests run in name order, each starting where the previous one left, so the order is part of
 * every test. Helpers read private state by reflection: the menu screen is entry 1 of the screen
 * stack's list, and item() is the selected slot of the menu shown. Game key 5 is right, 2 left, 6
 * down, 21 the digit 5, and 27 and 29 the soft keys.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import main.GameMIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The intro and the menus (GameScreen3), played with game keys and touch as the running game is; one run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static GameScreen3 screen() throws Exception {
        return (GameScreen3) ((GameScreen[]) field(GameScreen.screenStack, ScreenStack.class, "list"))[1];
    }

    static int menu() {
        return GameScreen3.currentMenu;
    }

    /** The highlighted item of the menu shown. */
    static int item() throws Exception {
        return screen().menu.slots[menu()].selected;
    }

    /** Steps right to item i of a carousel and opens it with '5'. */
    static void open(int i) throws Exception {
        // At most 8 steps, so an item the carousel never shows cannot loop forever; the caller's
        // assertion on the menu then fails.
        for (int n = 0; n < 8 && item() != i; n++) {
            key(5);
        }
        key(21);
    }

    @BeforeClass
    public static void intro() throws Exception {
        toMainMenu();
    }

    @Test
    public void t02MainMenuCarouselWraps() throws Exception {
        // From item 0, right gives 1, left twice wraps past 0 to 4, and right from 4 wraps back to
        // 0.
        key(5);
        assertEquals(1, item());
        key(2);
        key(2);
        assertEquals(4, item());
        key(5);
        assertEquals(0, item());
    }

    @Test
    public void t03OptionsToggleSound() throws Exception {
        open(2);
        assertEquals(10, menu());
        key(27);
        assertTrue(GameCanvas.soundEnabled);
        assertEquals(10, GameCore.soundTextId);
        // Digit 5 turns sound off and the label's text id moves from 10 to 11; soft key 29 returns
        // to menu 0.
        key(21);
        assertFalse(GameCanvas.soundEnabled);
        assertEquals(11, GameCore.soundTextId);
        key(29);
        assertEquals(0, menu());
    }

    @Test
    public void t04HelpScrollsAndAboutShowsTheVersion() throws Exception {
        open(3);
        assertEquals(11, menu());
        TextPanel panel = screen().assets.textPanel;
        // Down scrolls the help text, so its offset drops below 0; item 1 then shows the about
        // text, checked in the panel's private layout lines.
        key(6);
        assertTrue(panel.scrollOffset < 0);
        key(5);
        assertEquals(1, item());
        assertTrue(field(field(panel, TextPanel.class, "layout"), TextWrapper.class, "lines").toString()
            .contains(GameMIDlet.appVersion));
        key(29);
        assertEquals(0, menu());
    }

    @Test
    public void t05NewCareerShowsTheStoryThenTheHub() throws Exception {
        open(0);
        assertEquals(12, menu());
        // The career menu starts with a single slot.
        assertEquals(1, screen().menu.slots[12].count);
        key(21);
        assertEquals(14, menu());
        key(21);
        assertEquals(15, menu());
    }

    @Test
    public void t06RaceListLocksAndChampionship() throws Exception {
        open(0);
        // t05 left the game in the hub (15), so item 0 there opens the race list (16).
        assertEquals(16, menu());
        key(21);
        assertEquals(24, menu());
        key(29);
        assertEquals(16, menu());
        // Two steps right and digit 5 leave both the menu and the screen index unchanged: that
        // race does not start.
        key(5);
        key(5);
        key(21);
        assertEquals(16, menu());
        assertEquals(1, GameScreen.screenStack.getCurrentIndex());
        key(29);
        open(3);
        assertEquals(18, menu());
        key(5);
        assertEquals(1, screen().menu.shownLeague);
        key(29);
        assertEquals(15, menu());
    }

    @Test
    public void t07ShopBuysTheCarShownForItsPrice() throws Exception {
        GameCore.cash = 10000;
        open(2);
        assertEquals(21, menu());
        key(5);
        key(21);
        assertEquals(20, menu());
        key(27);
        assertEquals(17, menu());
        // Cash falls by exactly the price of the car shown, and the owned count reaches 2.
        assertEquals(10000 - GameScreen3.upgradeCosts[1], GameCore.cash);
        assertEquals(2, GameCore.carsOwned);
    }

    @Test
    public void t08GaragePicksTheRaceCar() throws Exception {
        open(1);
        assertEquals(16, menu());
        assertEquals(0, GameCore.selectedCar);
        key(29);
        assertEquals(15, menu());
    }

    @Test
    public void t09ShopRefusesWithoutCash() throws Exception {
        open(2);
        // Two steps right show a car the cash left after t07 cannot buy, so digit 5 opens menu 23
        // instead of buying.
        key(5);
        key(5);
        key(21);
        assertEquals(23, menu());
        key(29);
        assertEquals(21, menu());
    }

    @Test
    public void t10ShopSellsOnlyTheNextCar() throws Exception {
        // Even with ample cash the car one step right is not sold: menu, cash and car count stay
        // as they were.
        GameCore.cash = 100000;
        key(5);
        key(21);
        assertEquals(21, menu());
        assertEquals(100000, GameCore.cash);
        assertEquals(2, GameCore.carsOwned);
        key(29);
        key(29);
        assertEquals(0, menu());
    }

    @Test
    public void t11KeypadOpensTheItemShownAfterATouch() throws Exception {
        while (item() != 0) {
            key(5);
        }
        // A tap at the centre of the right pointer zone moves the carousel from 0 to 1; right and
        // digit 5 then open item 2, options (10), so the keys follow the item the touch left
        // shown.
        int zone = GameCanvas.rightPointerZone;
        tap(GameCanvas.zoneX[zone] + GameCanvas.dragWidth / 2, GameCanvas.zoneY[zone] + GameCanvas.dragHeight / 2);
        assertEquals(1, item());
        key(5);
        key(21);
        assertEquals(10, menu());
        key(29);
    }

    @Test
    public void t12TouchSwipesOpensAndGoesBack() throws Exception {
        // A leftward swipe from x 200 to 100 along y 20 lands on item 3; a tap inside button 0
        // opens help (11), and a tap in the right soft-key zone goes back to 0.
        drag(200, 20, 100, 20);
        assertEquals(3, item());
        tap(GameCanvas.buttonXs[0] + 10, GameCanvas.buttonYs[0] + 5);
        assertEquals(11, menu());
        tap(GameCanvas.zoneX[GameCanvas.rightSoftKeyZone] + 5, GameCanvas.zoneY[GameCanvas.rightSoftKeyZone] + 5);
        assertEquals(0, menu());
    }

    @Test
    public void t13LocalHighScoreTableIsPainted() throws Exception {
        // what HighScoreScreen.addRecord does when a name is entered
        HighScoreScreen.qualified = true;
        GameScreen3.currentMenu = 6;
        Image image = Image.createImage(240, 320);
        // Painting onto an off-screen 240x320 image checks the frame directly; every pixel is
        // compared, alpha masked off, to the backdrop colour.
        screen().paintScreen(image.getGraphics());
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        for (int p : rgb) {
            assertNotEquals("menu backdrop instead of the table", 0x141e32, p & 0xffffff);
        }
        key(29);
        assertEquals(0, menu());
    }

    @Test
    public void t99ExitConfirmSavesAndEndsTheGame() throws Exception {
        int cash = GameCore.cash;
        open(4);
        // Item 4 opens the exit prompt; digit 5 leaves it on screen, and soft key 27 confirms.
        assertEquals(4, menu());
        key(21);
        assertEquals(4, menu());
        key(27);
        // The private exiting flag turns true once handleAppState(3) has run.
        until("the MIDlet ends", () -> {
            try {
                return (Boolean) field(GameCanvas.instance, BaseCanvas.class, "exiting");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Cash is zeroed and the records reloaded, so getting the old value back shows that exit
        // saved it.
        GameCore.cash = 0;
        GameCore.highScoreScreen.loadRecords();
        assertEquals(cash, GameCore.cash);
    }
}
