package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import leaderboard.LeaderboardServer;

/** Saved career, high scores with name entry, the online leaderboard (one flow, in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {
    /**
     * Letters for digit keys 2 to 9; type() presses a digit one more time than the letter's
     * position in its string, so 'c' is three taps of key 2.
     */
    static final String[] KEYPAD = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
    static HttpServer server;
    static String base;
    static HighScoreScreen table;

    @BeforeClass
    public static void startGame() throws Exception {
        // Port 0 lets the system pick a free port. Stopping the server at once keeps that number
        // known while connections to it fail, which test d needs, and test e restarts the server
        // on the same port.
        server = LeaderboardServer.start(0);
        server.stop(0); // a closed port until the online test starts the stand-in there again
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        GameHarness.toMainMenu("LeaderBoardEnable=true", "LeaderBoardURL=" + base + "/leaderboard",
            "MIDN_URL=" + base + "/midn", "MidnUrl=" + base + "/midn");
        table = GameCore.highScoreScreen;
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Types a name with T9 multi-tap on the digit keys, as the name entry screen reads them. */
    static void type(String name) {
        // Only lowercase letters found in KEYPAD press anything. For "dumb" the keys are 3, 8, 6
        // and 2 with 1, 2, 1 and 2 taps, sent as codes 19, 24, 22 and 18; no two letters in a row
        // share a key, so no wait is added.
        int last = -1;
        for (char c : name.toCharArray()) {
            for (int k = 2; k < 10; k++) {
                int taps = KEYPAD[k].indexOf(c) + 1;
                if (taps > 0) {
                    if (k == last) {
                        GameHarness.frames(12); // the same key again: let the multi-tap time out first
                    }
                    for (int i = 0; i < taps; i++) {
                        GameHarness.key(16 + k);
                    }
                    last = k;
                }
            }
        }
    }

    static String rows() throws Exception {
        // Reads the table's private records by reflection and lists only row 0 as "NAME POINTS;"
        // pieces, skipping empty slots.
        Field records = HighScoreScreen.class.getDeclaredField("records");
        records.setAccessible(true);
        StringBuilder s = new StringBuilder();
        for (RecordEntry e : ((RecordEntry[][]) records.get(table))[0]) {
            if (e != null) {
                s.append(e.name).append(' ').append(e.points).append(';');
            }
        }
        return s.toString();
    }

    @Test
    public void a_careerSavedAndLoadedKeepsItsValues() {
        GameCore.cash = 4321;
        GameCore.respect = 55;
        GameCore.carsOwned = 3;
        GameCore.currentLeague = 2;
        GameCore.racesWon[2] = 4;
        GameCore.careerStarted = true;
        table.saveRecords();
        // Zeroing every field before the load shows that the values come back from storage rather
        // than staying in memory.
        GameCore.cash = GameCore.respect = GameCore.carsOwned = GameCore.currentLeague = GameCore.racesWon[2] = 0;
        GameCore.careerStarted = false;
        table.loadRecords();
        assertEquals("4321 55 3 2 4 true", GameCore.cash + " " + GameCore.respect + " " + GameCore.carsOwned + " "
            + GameCore.currentLeague + " " + GameCore.racesWon[2] + " " + GameCore.careerStarted);
    }

    @Test
    public void b_forbiddenNameIsRefused() throws Exception {
        table.clearRecords();
        table.addRecord("ZED", 900, 0);
        table.addRecord("AMY", 100, 0);
        GameHarness.key(5); // quick race
        GameHarness.key(21);
        GameHarness.key(21);
        GameHarness.until("the race", () -> GameScreen.screenStack.getCurrentIndex() == 2 && GameCore.inputMode == 4);
        // The 300 set here becomes BOB's score in test c.
        GameCore.totalElapsedMs = 300;
        GameCore.inputMode = 19;
        GameHarness.key(27);
        GameHarness.until("name entry", () -> GameCore.inputMode == 7);
        type("dumb");
        GameHarness.key(27);
        GameHarness.until("the name refused", () -> GameCore.inputMode == 16);
        GameHarness.tap(GameCanvas.zoneX[GameCanvas.leftSoftKeyZone] + 5, GameCanvas.zoneY[GameCanvas.leftSoftKeyZone] + 5); // the soft key
        GameHarness.until("name entry again", () -> GameCore.inputMode == 7);
        assertEquals("ZED 900;AMY 100;", rows());
    }

    @Test
    public void c_typedNameLandsInScoreOrderAndSurvivesReload() throws Exception {
        for (int i = 0; i < 2; i++) { // 'b' on the touch keypad, after a soft key was touched
            GameHarness.tap(GameCanvas.zoneX[GameCanvas.zoneSlot7] + 5, GameCanvas.zoneY[GameCanvas.zoneSlot7] + 5);
        }
        // The touch-typed 'b' and then "ob" make the name stored as BOB; with 300 points it lands
        // between ZED 900 and AMY 100.
        type("ob");
        GameHarness.key(27);
        GameHarness.until("the submit prompt", () -> GameCore.inputMode == 11);
        assertEquals("ZED 900;BOB 300;AMY 100;", rows());
        // Clearing memory and then loading shows that the new row was written to storage.
        table.clearRecords();
        table.loadRecords();
        assertEquals("ZED 900;BOB 300;AMY 100;", rows());
    }

    @Test
    public void d_failedConnectionShowsTheError() {
        GameHarness.key(27); // submit online: the connecting screen, then the board
        GameHarness.until("the board", () -> GameCore.inputMode == 9);
        // The server is still stopped, so the request cannot connect.
        assertEquals("Connection Error.", ScoreClient.statusMessage);
    }

    @Test
    public void e_submittedScoreAppearsOnTheBoard() throws Exception {
        server = LeaderboardServer.start(server.getAddress().getPort());
        // Reading one byte makes the request finish before the game retries, so ACE 700 is stored
        // ahead of the game's submit.
        try (InputStream in = new URL(base + "/leaderboard?ac=SubmitScore&name=ACE&score=700").openStream()) {
            in.read();
        }
        GameHarness.key(27); // retry on the board screen
        GameHarness.until("the board", () -> "YES".equals(ScoreClient.statusMessage));
        ScoreClient client = ((GameCore) GameScreen.sharedData).scoreClient;
        assertEquals(2, client.entryCount);
        assertEquals("ACE 700 BOB 300", client.scoreRows[0].name + " " + client.scoreRows[0].points + " "
            + client.scoreRows[1].name + " " + client.scoreRows[1].points);
        client.submitScore("JO E", "650"); // a name with a space ('#') stays one value of the request
        assertEquals("You are among the top 10 Scoreres.", ScoreClient.statusMessage);
        client.fetchScoreBoard();
        assertEquals("ACE 700 JOE 650", client.scoreRows[0].name + " " + client.scoreRows[0].points + " "
            + client.scoreRows[1].name + " " + client.scoreRows[1].points);
    }
}
