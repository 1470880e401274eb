/*
 * Plays races through the running MIDlet in name order, each test starting from the state the
 * previous one left. The shared Race is the racer of entry 2 of the screen stack's list, read once
 * by reflection. The tests from a to c build their own Race or GameScreen2 and set fields
 * directly. Those from d to h drive the menus with game keys and touch, wait on the loop with
 * until, and jump to the finish with finishLastLap. Game key 21 is the digit 5, and 27 and 29 are
 * the soft keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The race as the game runs it: from the menus to the result screen, pause, career progress, and its slips. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
    static Race race;

    @BeforeClass
    public static void startGame() throws Exception {
        GameHarness.toMainMenu();
        Field list = ScreenStack.class.getDeclaredField("list");
        list.setAccessible(true);
        race = ((GameScreen2) ((GameScreen[]) list.get(GameScreen.screenStack))[2]).racer;
    }

    /** Lets the race load and its start lights run. */
    static void loadsAndCountsDown() {
        // Three waits in a row: the screen switch, the end of loading with the start lights on,
        // then the lights going off.
        GameHarness.until("the race screen", () -> GameScreen.screenStack.getCurrentIndex() == 2);
        GameHarness.until("the start lights", () -> !GameCore.raceLoading && race.intro);
        GameHarness.until("the start", () -> !race.intro);
    }

    /** Lets the race reach the line: the last lap is about to end. */
    static void finishLastLap() {
        // Puts the car on the last lap, 20 rows before the track's end, with the lap end pending,
        // so the loop's next steps end the race; inputMode 18 is the result screen.
        race.lapIndex = (short) (GameCore.lapCount - 1);
        race.lapEndPending = true;
        race.progress = (short) (race.trackLength - 20);
        GameHarness.until("the result screen", () -> GameCore.inputMode == 18);
    }

    @Test
    public void a_sideBumpPointsAtTheCentreLaneOpponent() {
        GameCore.bossRace = false;
        // A Race with no screen, resumed but never driven, used only for its car box and
        // opponents.
        Race r = new Race(null);
        r.resume();
        // The car spans x 100 to 180 and y 200 to 280, and the centre-lane opponent x 60 to 110
        // and y 220 to 260, so it overlaps the car's left side by 10 pixels; opponents 0 and 1 are
        // set to distance 300.
        r.carSprite.setPosition(100, 200);
        r.carSprite.boundsWidth = 80;
        r.carSprite.boundsHeight = 80;
        r.horses[0].distance = r.horses[1].distance = 300;
        Horse centre = r.horses[2];
        centre.lane = 0;
        centre.setPosition(60, 220);
        centre.boundsWidth = 50;
        centre.boundsHeight = 40;
        r.carSprite.checkObstacles();
        assertTrue(r.carSprite.skidLeft);
        assertEquals(2, r.carSprite.sideHitIndex);
    }

    @Test
    public void b_trackFourHasItsNitroPickUps() {
        GameCore.bossRace = false;
        GameCore.trackNumber = 4;
        Race r = new Race(null);
        r.resume();
        r.newGame();
        assertNotNull(r.pathMarks);
    }

    @Test
    public void ba_lastTurnsAreMarkedAtTheirOwnRows() throws Exception {
        GameCore.bossRace = false;
        GameCore.trackNumber = 4;
        Race r = new Race(null);
        r.resume();
        r.newGame();
        Field marks = Race.class.getDeclaredField("curveMarks");
        marks.setAccessible(true);
        int[] curveMarks = (int[]) marks.get(r);
        // Checks the last two turns, indices length-3 and length-2.
        for (int i = r.pathDistance.length - 3; i < r.pathDistance.length - 1; i++) {
            // Turn distance scaled to a row: multiply by scaleNum, divide (integer) by scaleDen,
            // then multiply by trackScale, in that order.
            int row = r.pathDistance[i] * r.scaleNum[r.trackId] / r.scaleDen[r.trackId] * r.trackScale[r.trackId];
            // The mark nine rows earlier, clamped at row 0, must carry the turn's sign: -1 for a
            // negative angle, 1 otherwise.
            assertEquals("turn " + i, r.pathAngle[i] < 0 ? -1 : 1, Integer.signum(curveMarks[Math.max(row - 9, 0)]));
        }
    }

    @Test
    public void bb_opponentsFollowTheirTypeCatchUpAndFinishBehind() {
        GameCore.trackNumber = 4;
        Race r = new Race(null);
        r.resume();
        r.newGame();
        Horse boss = r.horses[0];
        GameCore.bossRace = true; // a boss race: the type comes from the track table
        GameCore.currentLeague = 0;
        GameCore.currentRace = 0;
        boss.setup((byte) 3, (short) 150, (byte) 7, (byte) 0, (byte) 1);
        GameCore.bossRace = false;
        assertEquals(5, boss.horseType);
        assertEquals(1, boss.staminaRate); // the boss's own stamina, not the type handed in
        r.speed = 100; // far faster than the opponent: the largest catch-up step
        boss.update();
        // At speed 100 the boss's position falls from 150 by 30 plus its bonus in one update.
        assertEquals(150 - 30 - boss.bonus, boss.trackPos);
        boss.distance = (short) (r.trackLength - 10);
        r.totalSec = 20;
        boss.finishRace();
        assertEquals(20 + 13, boss.finishSeconds); // the boss finishes by the distance it still had to go
    }

    @Test
    public void c_leftNitroGaugeShowsItsFill() {
        byte mode = GameCore.inputMode;
        GameScreen2 screen = new GameScreen2();
        // inputMode is put back after the constructor so the running game keeps its mode.
        GameCore.inputMode = mode;
        // By the id rule, 29698 and 29699 are page 29, indices 2 and 3.
        screen.speedDial = ResourceLoader.getImage(29698);
        screen.nitroGaugeLeft = screen.nitroGaugeRight = ResourceLoader.getImage(29699);
        screen.racer.pathMarks = new short[9];
        screen.racer.boostTime = 50;
        GameCore.lapCount = 1;
        Image image = Image.createImage(240, 320);
        screen.drawHud(image.getGraphics());
        assertEquals(8, (int) screen.fillOffset);
        // The column two pixels inside the left gauge has 8 rows in the fill colour, matching
        // fillOffset.
        assertEquals(8, gaugeRows(image, 55 + GameConstants.nitroGaugeInsetX + 2)); // the left gauge shows its fill
    }

    @Test
    public void d_careerRaceLoadsDrivesAndPaysItsPrize() {
        GameHarness.key(21); // Career
        GameHarness.key(21); // New game
        GameHarness.key(21); // the story
        GameHarness.key(21); // the league's races
        GameHarness.key(5);
        GameHarness.key(21); // its first race
        loadsAndCountsDown();
        for (int tip = 0; tip < 4; tip++) { // the first career race teaches the controls
            GameHarness.until("tip " + tip, () -> Race.raceStopped);
            GameHarness.key(21);
        }
        short row = race.progress;
        // Each wait runs against the live loop, so each phase has to appear within until's 20
        // seconds.
        GameHarness.until("the car moving on", () -> race.speed > 0 && race.progress > row + 2);
        // Game keys 2, 5 and 6 are left, right and down.
        GameHarness.press(2);
        GameHarness.until("the car turning left", () -> race.leanLeft < 0 && race.carSprite.driveDirection < 0);
        GameHarness.release(2);
        GameHarness.press(5);
        GameHarness.until("the car turning right", () -> race.leanLeft > 0 && race.carSprite.driveDirection > 0);
        GameHarness.release(5);
        GameHarness.press(6);
        GameHarness.until("the car braking to a stop", () -> race.raceFinished && race.speed == 0);
        GameHarness.release(6);
        GameHarness.press(21);
        // Holding digit 5 burns nitro: sparks come on and boostTime drops below 100.
        GameHarness.until("the nitro burning", () -> race.sparksOn && race.boostTime < 100);
        GameHarness.release(21);
        GameHarness.until("the nitro off", () -> !race.sparksOn);
        int cash = GameCore.cash;
        int respect = GameCore.respect;
        finishLastLap();
        int place = race.carSprite.finishPlace;
        assertTrue(place >= 1 && place <= 4);
        assertEquals(GameCore.lapCount, race.lapIndex);
        assertTrue(race.totalMin * 6000 + race.totalSec * 100 + race.totalHund > 0);
        int mul = race.prizeMul;
        // The prize uses integer division: place 1 pays 120 × mul, place 2 pays 48 × mul, place 3
        // pays 36 × mul, and place 4 nothing, since 10 / 16 is 0.
        assertEquals(cash + place * 12 * (10 / (place * place)) * mul, GameCore.cash);
        // Respect, for example mul 4 at place 1, is 400 / (1 × 2) = 200; fourth place earns none.
        int earned = place < 4 ? (int) (mul * 100 / (place * Math.sqrt(mul))) : 0;
        assertEquals(respect + earned, GameCore.respect);
        assertEquals(earned, GameCore.earnedRespect); // the score name entry takes
    }

    @Test
    public void e_continueUnlocksTheNextRaceAndAsksForAName() {
        // Relies on d having ended in first place.
        assertEquals(1, race.carSprite.finishPlace);
        GameHarness.key(21); // Continue
        assertEquals(1, GameCore.racesWon[0]);
        assertEquals(7, GameCore.inputMode);
        // The name-entry score is the total elapsed milliseconds plus the respect just earned.
        assertEquals(GameCore.totalElapsedMs + GameCore.earnedRespect, GameCore.highScoreScreen.score);
        GameHarness.key(29);
        GameHarness.until("the main menu", () -> GameScreen.screenStack.getCurrentIndex() == 1 && GameScreen3.currentMenu == 0);
    }

    @Test
    public void f_pauseResumesAndRestartsTheRace() throws Exception {
        GameHarness.key(21); // Career
        GameHarness.key(5);
        GameHarness.key(21); // Continue the career
        GameHarness.key(21); // the league's races
        GameCore.respect = 1000; // enough respect and wins for the boss race
        GameCore.racesWon[0] = 3;
        GameHarness.key(2);
        GameHarness.key(21); // the boss
        GameHarness.key(27); // race him
        loadsAndCountsDown();
        GameCanvas.selectedIndex = 3; // a stale touch index: the keypad opens the item shown
        GameHarness.key(27);
        // Soft key 27 pauses (mode 2); digit 5 resumes (mode 4).
        assertEquals(2, GameCore.inputMode);
        GameHarness.key(21); // Resume
        assertEquals(4, GameCore.inputMode);
        GameHarness.until("the car moving on", () -> race.progress > 10);
        GameHarness.key(27);
        // Down then digit 5 picks Restart; soft key 27 confirms it, and the race returns to its
        // start lights at progress 0.
        GameHarness.key(6);
        GameHarness.key(21); // Restart
        GameHarness.key(27); // confirmed
        assertEquals(4, GameCore.inputMode);
        GameHarness.until("the start lights again", () -> race.intro && race.progress == 0);
        GameHarness.until("the start", () -> !race.intro);
        // pauseApp then startApp hides and shows the game, and the race comes back paused.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp(); // hiding the game pauses the race
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        GameHarness.until("the pause menu", () -> GameCore.inputMode == 2);
        GameHarness.key(21); // Resume
        assertEquals(4, GameCore.inputMode);
        // A press held inside touch slot 2 steers left; a tap on slot 5 pauses.
        GameCanvas.instance.pointerPressed(GameScreen2.slotX[2] + 2, GameScreen2.slotY[2] + 2); // touch: steer left
        GameHarness.until("the car turning left by touch", () -> race.leanLeft < 0);
        GameCanvas.instance.pointerReleased(GameScreen2.slotX[2] + 2, GameScreen2.slotY[2] + 2);
        GameHarness.tap(GameScreen2.slotX[5] + 2, GameScreen2.slotY[5] + 2); // the pause button
        assertEquals(2, GameCore.inputMode);
        GameHarness.key(21); // Resume
    }

    @Test
    public void g_twoLapTotalCarriesSecondsAndHundredths() {
        // The boss race started in f runs two laps.
        assertEquals(2, GameCore.lapCount);
        // Lap 1 at 59.90 s plus a second lap of at least 59 s passes a minute, so the total must
        // carry hundredths into seconds and seconds into minutes.
        race.lapSeconds[0] = 59;
        race.lapHundredths[0] = 90;
        race.curLapSec = 59;
        finishLastLap();
        int laps = race.lapMinutes[0] * 6000 + race.lapSeconds[0] * 100 + race.lapHundredths[0]
            + race.lapMinutes[1] * 6000 + race.lapSeconds[1] * 100 + race.lapHundredths[1];
        assertEquals(laps, race.totalMin * 6000 + race.totalSec * 100 + race.totalHund);
        assertTrue(race.totalSec < 60 && race.totalHund < 100);
    }

    @Test
    public void h_lastLeaguesBossStaysInTheLastLeague() {
        // Relies on g having ended in first place.
        assertEquals(1, race.carSprite.finishPlace);
        GameCore.currentLeague = 4;
        // With league 4 at 12 wins, Continue has to keep the league at 4.
        GameCore.racesWon[4] = 12;
        GameHarness.key(21); // Continue
        assertEquals(4, GameCore.currentLeague);
    }

    static int gaugeRows(Image image, int x) {
        // Reads the top 100 pixels of column x with scan 1 and counts the exact colour 0x00a0ff,
        // ignoring alpha.
        int[] column = new int[100];
        image.getRGB(column, 0, 1, x, 0, 1, 100);
        int rows = 0;
        for (int pixel : column) {
            rows += (pixel & 0xffffff) == 0x00a0ff ? 1 : 0;
        }
        return rows;
    }
}
