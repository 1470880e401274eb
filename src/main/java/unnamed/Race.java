/*
 * Runs one race of a pseudo-3D road game: Race holds the track tables, the images, the opponents
 * and all race state, advances the race each tick in run() and draws it in paintGame(). The order
 * of setup matters: resume() creates the Horse opponents and the CarSprite and calls init(), which
 * sets needsInit, and the next run() more than 100 ms after startTime calls newGame(). newGame()
 * chooses the distance and angle tables for trackId, then builds the per-row curve bumps
 * (buildTrack, fillSlope), the minimap points (buildTrackEdges or buildCurveEdges, through
 * projectPoint) and the turn popups (buildTurnMarks). While racing, run() moves progress one row
 * per 50 units of accumulated speed, keeps the lap clock and the player's place, and calls
 * checkGameOver(), which pays prizes once the last lap ends. loadStage() and releaseImages() load
 * and drop the image groups these methods draw.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Race {
    /**
     * Horizontal road strip images, 135 of them after loadStage(7); drawRoadStrips chooses one by
     * how many pixels its y lies below horizonY, so index 0 is the strip drawn right at the
     * horizon.
     */
    Image[] roadStrips;
    /**
     * Indexed by trackId - 6. loadStage(8) fills only the slot for the current track number, and
     * drawMinimap scrolls that one image behind a fixed dot.
     */
    Image[] circuitMaps;
    /**
     * drawPickups reads the entry at |carSprite.driveDirection| to size the car's hit box.
     * loadStage(6) only allocates the three slots.
     */
    Image[] carBodies;
    Image[] smokeImages;
    Image[] hitSparkImages;
    Image[] flameImages;
    /**
     * One image set per selectable car; loadStage(6) fills only the set that matches
     * GameCore.selectedCar (0 to 4), and the other sets keep null slots.
     */
    Image[] carSetA;
    Image[] carSetB;
    Image[] carSetC;
    Image[] carSetD;
    Image[] carSetE;
    Image opponentImage1;
    /**
     * Frame drawn at the top-left corner by drawMinimap; its width and height also set the clip
     * that keeps the scrolled circuit map inside it.
     */
    Image miniMapImage;
    Image opponentImage2;
    Image opponentImage3;
    Image bossImage0;
    Image bossImage1;
    Image bossImage2;
    Image bossImage3;
    Image bossImage4;
    /**
     * Near and far horizon layers for scenery themes 0 to 3. newGame copies the pair for
     * GameCore.sceneryTheme into horizonNear and horizonFar, and only those two are read while
     * drawing.
     */
    Image horizonNear0;
    Image skyImage;
    Image horizonFar0;
    Image horizonNear1;
    Image horizonFar1;
    Image horizonNear2;
    Image horizonFar2;
    Image horizonNear3;
    Image horizonFar3;
    Image horizonNear;
    Image horizonFar;
    /**
     * Post drawn beside the road on even rows; segmentBounds and segmentFlags can hide it on one
     * side over a range of rows.
     */
    Image markerImage;
    Image panelImage;
    /**
     * Five slots drawn one after another during the intro as frameCounter passes 80, 100, 120, 140
     * and 160.
     */
    Image[] panelIcons;
    Image clockIcon;
    Image clockFrame;
    /**
     * Holds the pickup in four sizes side by side; drawPickups clips to one size and shifts the
     * image left and up by pickupOffsetX and pickupOffsetY so the wanted size falls inside the
     * clip. pickupFlash is drawn once in the frame the car collects it.
     */
    Image pickupImage;
    Image pickupFlash;
    /**
     * Quarter-screen image that buildTrackEdges draws the track outline into, one line per path
     * segment.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * Where the pickup stands across the road: 0 one pickup width left of the road centre, 1 on
     * the centre, 2 one width right. drawPickups rerolls it with randomBelow(3) when a collected
     * pickup's row scrolls off the bottom.
     */
    int pickupSide = 1;
    /**
     * Size index 0 to 3 into the four pickup tables; drawTrack sets it per slice, 3 for the
     * farthest slices 8 and 9 down to 0 for slices 0 and 1.
     */
    byte pickupSize = 3;
    /**
     * Tutorial tip to show, -1 for none. The end of each intro moves it on by one until it reaches
     * 4, and drawTip has text only for 0 to 3.
     */
    public static byte tipIndex = (byte) -1;
    /**
     * Shared pause for tutorial tips: while true run() skips driving and clock updates and
     * paintGame draws the tip panel.
     */
    public static boolean raceStopped = false;
    /**
     * True once the pickup at a mark row has been collected. While true no pickup is drawn, and
     * the first mark row whose pickup would sit below the screen bottom clears it again.
     */
    boolean pickupTaken = false;
    /**
     * Boost state: while it holds and boostTime is above zero, run() forces speed to boostSpeed;
     * drawSparks and carSprite.drawFlames also run while it holds and the race is not stopped.
     */
    boolean sparksOn = false;
    /**
     * Ticks of boost left. newGame sets 100, each collected pickup adds 25, and run() takes one
     * away per tick while the boost runs.
     */
    public short boostTime = 0;
    /**
     * Speed forced during a boost, taken from boostSpeeds by carType in newGame.
     */
    public short boostSpeed = 0;
    /**
     * Output of projectPoint; callers read both fields right after each call.
     */
    short projX;
    short projY;
    /**
     * run() waits until more than 100 ms have passed since this value before it calls newGame.
     */
    long startTime = 0L;
    /**
     * Parts of the last lap time, filled by formatLapTime and joined into lapTimeText.
     */
    String lapMinText = "";
    String lapSecText = "";
    String lapHundText = "";
    String lapTimeText = "";
    /**
     * Minimap start point per trackId (26 entries, like trackLengths); the edge builders start
     * projecting the track outline from here.
     */
    short[] mapStartX = { 41, 49, 14, 37, 31, 17, 62, 69, 2, 8, 14, 2, 2, 2, 128, 139, 2, 68, 49, 6, 10, 4, 19, 74, 80, 19 };
    short[] mapStartY = { 38, 13, 28, 23, 26, 49, 2, 110, 2, 114, 29, 113, 116, 2, 7, 2, 38, 2, 103, 41, 134, 29, 2, 2, 5, 2 };
    byte[] brakeA;
    byte[] brakeB;
    byte[] brakeC;
    byte[] brakeD;
    /**
     * Boost speed per car type 0 to 4, used as boostSpeed.
     */
    short[] boostSpeeds;
    byte[] steerA;
    byte[] steerB;
    byte[] steerC;
    byte[] steerD;
    /**
     * Per-trackId fraction that turns path distances into rows or minimap points, applied as value
     * * scaleNum / scaleDen in integer maths; trackId 1 uses 2/3, so distance 16 becomes 10.
     */
    int[] scaleNum;
    int[] scaleDen;
    /**
     * Left edge of each size inside pickupImage: each is the sum of the widths before it in
     * pickupWidths, for example 58 + 36 = 94 for size 2.
     */
    short[] pickupOffsetX;
    short[] pickupOffsetY;
    short[] pickupWidths;
    short[] pickupHeights;
    int[] skyColors;
    /**
     * Per-trackId row multiplier. Stage tracks 0 to 5 multiply scaled path distances by it to get
     * rows, and drawCarMarker divides progress by it to get back to the minimap point index.
     */
    byte[] trackScale;
    /**
     * Minimap scale in percent for circuit tracks, indexed by trackId - 6; the minimap point for a
     * row is row * scale / 100.
     */
    int[] minimapScale;
    /**
     * MIDP Font.getFont(face, style, size) codes: (0, 0, 0) is system plain medium, (0, 1, 0)
     * system bold medium and (0, 1, 8) system bold small.
     */
    Font plainFont;
    Font boldFont;
    Font smallFont;
    short[] hudXs;
    short[] hudYs;
    Random random;
    /**
     * Vertical shift added to every projected road y, so a larger value pushes the whole road and
     * horizon down the screen.
     */
    private int horizonOffset;
    /**
     * Popup code per row, filled by buildTurnMarks: direction times severity (-3 to 3) for a
     * single turn and 4 for a chicane. drawTrack starts the popup when progress lands on a nonzero
     * entry.
     */
    private int[] curveMarks;
    /**
     * Minimap coordinates per minimap point, written by buildTrackEdges or buildCurveEdges and
     * read by drawCarMarker and drawMinimap.
     */
    short[] edgeX;
    short[] edgeY;
    /**
     * Code of the popup image being shown (sign picks the drawing call, magnitude 1 to 4 picks
     * popupImages[magnitude - 1]).
     */
    byte popupValue;
    /**
     * Frames since the popup started; drawTrack draws it while the value is 1 to 7.
     */
    int popupTimer;
    float speedScale;
    /**
     * Screen row indices, counted up from the bottom, of the far and near edge of the slice being
     * drawn; both index rowScale, so they must stay between 1 and visibleRows - 1.
     */
    short prevRow;
    short curRow;
    /**
     * Running sums of rowCurve and rowHeight over the slices ahead; drawTrack accumulates them a
     * second time into rowSumSlope and rowSumCurve.
     */
    short sumSlope;
    short sumCurve;
    /**
     * Road centre x at the far and near edge of the current slice.
     */
    short topX;
    short bottomX;
    byte trackZone;
    byte palette;
    /**
     * Set once progress reaches trackLength - 100; the lap only counts at trackLength - 1 while
     * this is set.
     */
    boolean lapEndPending;
    short zoomOffset;
    String statusMessage;
    boolean raceComplete;
    /**
     * Shows the "Lap time" banner; set at lap end and cleared when progress reaches row 12.
     */
    boolean showLapTime;
    /**
     * Race mode. Mode 2 runs with no opponents: no setup, no ranking, no markers and no place box;
     * in mode 0 newGame derives trackId from prizeMul.
     */
    byte mode;
    /**
     * Even index of the current pair in segmentBounds; drawTrack advances it by 2 once progress
     * passes the end of the pair.
     */
    byte checkIndex;
    /**
     * Grows or shrinks by 20 per tick while steering right or left.
     */
    byte lean;
    boolean paused;
    /**
     * False while newGame rebuilds the race; paintGame and run do nothing until it is true again.
     */
    boolean ready;
    /**
     * intro is true while the start panel slides in; when it ends run() sets introEnding, which
     * counts introCounter up to 200 before the tip logic runs.
     */
    boolean intro;
    boolean introEnding;
    /**
     * Set by init; the next run() past the startTime delay calls newGame and clears it. paintGame
     * draws nothing while it is set.
     */
    boolean needsInit;
    boolean restartFlag;
    boolean hadRestart;
    boolean flagF;
    boolean needReset;
    private int pickupX;
    /**
     * Corners of the road quad for the current slice: 0 far-left, 1 far-right, 2 near-right, 3
     * near-left; entries 0 and 1 share one y, and so do 2 and 3.
     */
    private int[] quadX;
    private int[] quadY;
    private float[] scratchA;
    private float[] scratchB;
    private float[] scratchC;
    private float[] scratchD;
    private float[] scratchE;
    /**
     * Screen y of the far edge of the farthest slice, set at slice 9; drawRoadStrips and
     * drawSparks measure from it.
     */
    private int horizonY;
    /**
     * Scratch corners reused by every road decoration in drawTrack (centre dashes, kerbs,
     * checkered rows).
     */
    private int[] polyX;
    private int[] polyY;
    /**
     * Screen centre x and negated screen width; these defaults suit a 176-pixel screen until init
     * replaces them with the real values.
     */
    short centerX;
    short negWidth;
    /**
     * Screen rows per slice, nearest slice first; run() resets it to speedTable[1] each tick and
     * then picks speedTable[distanceAcc] while the car moves.
     */
    byte[] rowSteps;
    /**
     * Number of screen rows the road spans; it sets the length of rowScale.
     */
    short visibleRows;
    // Trigonometric tables scaled by 1000, indexed in 10 degree steps
    private static final long[] sinTable = { 0L, 173L, 342L, 500L, 643L, 766L, 866L, 940L, 985L, 1000L };
    private static final long[] cosTable = { 1000L, 985L, 940L, 866L, 766L, 643L, 500L, 342L, 173L, 0L };
    // Same tables in 5 degree steps
    public static final long[] sinTableFine = { 0L, 87L, 173L, 258L, 342L, 422L, 500L, 573L, 643L, 707L, 766L, 819L, 866L, 906L, 940L, 966L, 985L, 996L, 1000L };
    public static final long[] cosTableFine = { 1000L, 996L, 985L, 966L, 940L, 906L, 866L, 819L, 766L, 707L, 643L, 573L, 500L, 422L, 342L, 258L, 173L, 87L, 0L };
    /**
     * Progress rows on trackId 5 at which drawTrack clears hazardShown and moves checkpointIdx on,
     * stopping at the last entry.
     */
    private short[] checkpoints;
    byte[] stepSizes;
    /**
     * Roadside object size per kind (rows) and size index (columns); loadStage(7) overwrites the
     * first three kinds with the real image sizes so the drawing offsets match the images.
     */
    short[][] roadsideWidths;
    short[][] roadsideHeights;
    /**
     * Grass colour as 0xRRGGBB in an int, chosen by palette for each slice in drawTrack.
     */
    private int grassColor;
    /**
     * Roadside object kind 0 to 2 for each row, or -1 for none, filled at random by buildTrack.
     */
    private short[] leftRoadside;
    private short[] rightRoadside;
    int laneOffset;
    /**
     * Top y of the far horizon layer, which sits right on the farthest road edge.
     */
    int horizonFarY;
    /**
     * Pairs of rows [start, end]. Inside the current pair, flag 0 hides the left markers and flag
     * 1 hides the right markers; outside it both sides are drawn.
     */
    private short[] segmentBounds;
    private short[] segmentFlags;
    byte penalty;
    /**
     * Laps completed; it indexes the lap time arrays and tops out at GameCore.lapCount.
     */
    short lapIndex;
    boolean raceOver;
    short stepCount;
    final byte startGap;
    private final byte maxRank;
    /**
     * updateRpm divides rpm by 300 / speedDivisor in integer maths; with 75 that gives rpmBar =
     * rpm / 4.
     */
    short speedDivisor;
    short speedBarX;
    short speedBarY;
    /**
     * Engine revs for the HUD, clamped to 0..maxHud by updateRpm, and the bar length derived from
     * them.
     */
    short rpm;
    short rpmBar;
    /**
     * Cleared each time progress reaches the next checkpoint on trackId 5.
     */
    boolean hazardShown;
    boolean showCountdown;
    boolean pendingResume;
    /**
     * Index of the next checkpoint to reach on trackId 5.
     */
    short checkpointIdx;
    byte sectorIdx;
    byte flagTimer;
    final byte lastCurve;
    /**
     * Track multiplier for prizes, taken from GameCore.trackNumber with a floor of 1; it also
     * picks trackId in mode 0.
     */
    byte prizeMul;
    byte prevPrizeMul;
    /**
     * Track being raced: 0 to 5 use the stage tables, 6 to 25 the circuit tables at trackId - 6.
     */
    byte trackId;
    byte startTrack;
    byte startMode;
    int timerA;
    int prizeSum;
    int timerC;
    short prizeTotal;
    /**
     * Rows per lap, taken from trackLengths by trackId; progress wraps back to 0 at trackLength -
     * 1.
     */
    short trackLength;
    /**
     * Time of each finished lap, sized to GameCore.lapCount by init.
     */
    short[] lapMinutes;
    short[] lapSeconds;
    short[] lapHundredths;
    /**
     * Scroll offsets of the two horizon layers; steering moves them and run() wraps them by the
     * layer width so their size stays below one width.
     */
    short horizonFarX;
    short screenW;
    short horizonNearX;
    short bound;
    /**
     * Running time of the current lap; curLapTenth moves by 2 per tick, so five ticks make one
     * second.
     */
    short curLapMin;
    short curLapSec;
    short curLapTenth;
    /**
     * Race time as total hundredths, set by setRaceTime.
     */
    int raceTimeValue;
    /**
     * Race total summed from the lap times when the last lap ends.
     */
    short totalMin;
    short totalSec;
    short totalHund;
    short playerScore;
    /**
     * Number of opponents: 1 in a boss race, otherwise 3 (set in resume).
     */
    byte horseCount;
    Horse[] horses;
    /**
     * Championship score of each opponent, compared with playerScore in computeRanks.
     */
    short[] horseScores;
    /**
     * Tick counter: steps by 8 during the intro (which ends past 200) and by 1 while racing, where
     * it wraps at 1000.
     */
    short frameCounter;
    short introCounter;
    /**
     * On-screen race clock; clockHund is only clockTenth * 10 plus a random 0 to 8, so its last
     * digit is not a real measurement.
     */
    short clockMin;
    short clockSec;
    short clockTenth;
    short clockHund;
    /**
     * Next finishing place to hand out; the player takes it on the last lap.
     */
    byte placeCounter;
    /**
     * Player's place, recomputed each tick as 1 plus the opponents counted as ahead.
     */
    byte playerPlace;
    /**
     * Row of the track under the car, from 0 up to trackLength - 1.
     */
    short progress;
    short countdown;
    short speed;
    short minSpeed;
    /**
     * Speed accumulated since the last row step. Each 50 units move one row, so it stays in 0..49,
     * the row count of speedTable, which it also indexes.
     */
    short distanceAcc;
    short timeLimit;
    /**
     * Width factor per screen row, rowScale[i] = visibleRows - i, so the farthest row (204) gets 1
     * and the bottom row 205; road half-width is three times this factor.
     */
    short[] rowScale;
    /**
     * Sideways offset of the road; each curve row and each steering correction adds to it, and
     * drawing shifts each row's centre by rowScale * curveOffset / 20, so near rows move more than
     * far ones.
     */
    short curveOffset;
    CarSprite carSprite;
    /**
     * With maxHud they scale speed to revs in updateRpm.
     */
    short maxSpeedValue;
    byte engineLevel, tireLevel;
    short cruiseSpeed, topSpeed;
    short maxHud;
    /**
     * Doubly accumulated curve and height offsets for 11 slice edges ahead, rebuilt at the start
     * of each drawTrack; index k is the edge between slices k - 1 and k.
     */
    short[] rowSumSlope;
    short[] rowSumCurve;
    Image[][] roadsideImages;
    Image[] trackIcons;
    Image[] popupImages;
    /**
     * Curve bump and height per row; buildStageCurves or buildCircuitCurves fills rowCurve, and
     * buildTrack allocates rowHeight.
     */
    short[] rowCurve;
    short[] rowHeight;
    /**
     * Rows drawn with narrow edges and a sharper curve response; -1 turns the range off, and only
     * trackId 5 uses 115 to 350.
     */
    short bridgeStart;
    short bridgeEnd;
    /**
     * Set by run() when startHold is zero; it enables rev updates and holding speed at minSpeed.
     */
    boolean throttleOn;
    /**
     * Set when the last lap ends; run() then brakes the car by 3 per tick until it stops.
     */
    boolean raceFinished;
    /**
     * Steering inputs read by run() each tick.
     */
    boolean driftLeft;
    boolean driftRight;
    GameScreen2 screen;
    boolean rowChanged;
    boolean leaderAhead;
    short lapHund;
    byte[] speedStops;
    /**
     * 50 rows indexed by distanceAcc, one entry per slice. As distanceAcc grows, the nearest slice
     * loses one screen row and farther slices gain rows, so the road slides toward the viewer
     * between row steps.
     */
    byte[][] speedTable;
    /**
     * Circuit tracks at trackId - 6: ascending distance breakpoints, and the turn angle in degrees
     * paired by index.
     */
    private short[][] trackPathsA;
    private short[][] trackAnglesA;
    /**
     * Rows per lap for every trackId 0 to 25.
     */
    short[] trackLengths;
    /**
     * Tables chosen for the current track by newGame; the curve, minimap and popup builders all
     * read them.
     */
    public short[] pathDistance;
    public short[] pathAngle;
    public short[] pathMarks;
    /**
     * Stage 0 tables: distance breakpoints, turn angle per segment, flags, and the rows where
     * pickups appear.
     */
    private short[] stage0Dist;
    private short[] stage0Angle;
    private byte[] stage0Flags;
    private short[] stage0Marks;
    private short[] stage1Dist;
    private short[] stage1Angle;
    private byte[] stage1Flags;
    private short[] stage1Marks;
    private short[] stage2Dist;
    private short[] stage2Angle;
    private byte[] stage2Flags;
    private short[] stage2Marks;
    private short[] stage3Dist;
    private short[] stage3Angle;
    private byte[] stage3Flags;
    private short[] stage3Marks;
    private short[] stage4Dist;
    private short[] stage4Angle;
    private byte[] stage4Flags;
    private short[] stage4Marks;
    private short[] stage5Dist;
    private short[] stage5Angle;
    /**
     * Variant of the stage 5 tables with later breakpoints; newGame builds the minimap from
     * stage5Dist and then swaps these in for the rows.
     */
    private short[] stage5AltDist;
    private short[] stage5AltAngle;
    private short[] stage5Marks;
    private byte[] stage5Flags;
    /**
     * Steering lean from -7 to 7; each steering tick moves it one step and the step back toward 0
     * happens when steering stops.
     */
    short leanLeft;
    short driftCounterA;
    short driftCounterB;
    /**
     * Ticks spent braking after the finish, reset when the car stops.
     */
    short brakeTicks;
    /**
     * Zero lets run() shift gears itself from carSprite.gearSpeeds.
     */
    byte autoGear;
    /**
     * While zero, run() turns throttleOn on each tick.
     */
    byte startHold;
    /**
     * Copy of rowSumCurve[4], the vertical offset four slices ahead.
     */
    short rowCurveValue;
    int limitA;
    int limitB;
    byte saveSlotA;
    byte saveSlotB;
    byte[] carCooldown;
    short[] carPosThreshold;
    byte[] carStates;
    byte[] carRanges;
    byte[] carMaxes;
    byte[] carMinSteps;
    byte[] carSteps;
    short[] carPowerA;
    short[] carPowerB;
    byte[] carKinds;
    byte carType;
    short tuneA;
    short tuneB;
    short tuneC;
    short tuneD;
    short tuneE;
    short tuneF;
    short tuneG;
    short tuneH;
    short[] tuneArrayA;
    short[] tuneArrayB;
    String[] labels;
    int placePoints;
    int scoreB;
    int scoreC;
    int loadStep;
    boolean flagH;
    float weightA;
    float weightB;
    /**
     * Shared state for the spark lines: ten noise index pairs, 2048 packed noise values and the
     * step used as a distance from the horizon.
     */
    private static int noiseCount;
    private static int[][] noisePairs;
    static short[] noiseValues;
    private static int noiseStep;
    private static Random noiseRandom;

    static {
        // Ten spark lines, each with a noise index and a length bonus.
        noiseCount = 10;
        noisePairs = new int[noiseCount][2];
        noiseStep = 1;
    }

    /**
     * Fills the per-track and per-car lookup tables; the per-race arrays, images and opponents are
     * made later by resume, init, newGame and loadStage.
     */
    public Race(final GameScreen2 screen) {
        this.brakeA = new byte[] { 23, 19, 15, 12, 8, 4, 0 };
        this.brakeB = new byte[] { 0, 5, 11, 19, 28, 39, 52 };
        this.brakeC = new byte[] { 27, 35, 41, 49, 57, 63, 73 };
        this.brakeD = new byte[] { 5, 6, 7, 8, 9, 13, 15 };
        this.boostSpeeds = new short[] { 40, 42, 44, 47, 50 };
        this.steerA = new byte[] { 25, 22, 17, 13, 8, 3, 0 };
        this.steerB = new byte[] { 0, 7, 14, 23, 33, 43, 54 };
        this.steerC = new byte[] { 62, 69, 79, 87, 97, 106, 113 };
        this.steerD = new byte[] { 7, 7, 9, 10, 10, 11, 13 };
        // Both tables are indexed by trackId, so entry k turns distances into rows as d *
        // scaleNum[k] / scaleDen[k].
        this.scaleNum = new int[] { 1, 2, 3, 3, 3, 1, 83, 144, 21, 41, 231, 240, 100, 225, 109, 214, 227, 116, 95, 52, 106, 445, 217, 238, 222, 212 };
        this.scaleDen = new int[] { 1, 3, 4, 4, 4, 4, 100, 100, 10, 100, 100, 100, 90, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
        this.pickupOffsetX = new short[] { 0, 58, 94, 115 };
        this.pickupOffsetY = new short[] { 0, 20, 35, 45 };
        this.pickupWidths = new short[] { 58, 36, 21, 11 };
        this.pickupHeights = new short[] { 55, 35, 20, 10 };
        this.skyColors = new int[] { 16711165, 15856364, 14803925, 13554107, 12172958, 10791553, 9475941, 8423503, 7371065, 6582057, 6582057 };
        // Row multiplier for stage tracks 0 to 5 and the minimap divisor in drawCarMarker.
        this.trackScale = new byte[] { 3, 4, 4, 4, 4, 4, 6, 11, 12, 3, 9, 9, 6, 9, 8, 8, 9, 6, 7, 3, 8, 8, 13, 9, 8, 8 };
        this.minimapScale = new int[] { 40, 30, 30, 60, 30, 25, 40, 25, 35, 25, 30, 40, 25, 70, 25, 30, 20, 30, 30, 25 };
        this.plainFont = Font.getFont(0, 0, 0);
        this.boldFont = Font.getFont(0, 1, 0);
        this.smallFont = Font.getFont(0, 1, 8);
        this.hudXs = new short[] { 147, 147, 157, 157, 167, 167 };
        this.hudYs = new short[] { 185, 202, 185, 202, 185, 202 };
        this.random = new Random();
        this.horizonOffset = 120;
        this.speedScale = 0.0F;
        this.trackZone = 1;
        this.palette = 0;
        this.lapEndPending = false;
        this.zoomOffset = -40;
        this.statusMessage = "START START START";
        this.raceComplete = false;
        this.showLapTime = false;
        this.mode = 3;
        this.checkIndex = 0;
        this.lean = 0;
        this.paused = false;
        this.ready = false;
        this.intro = false;
        this.introEnding = false;
        this.needsInit = false;
        this.restartFlag = false;
        this.hadRestart = false;
        this.flagF = false;
        this.needReset = false;
        this.pickupX = 0;
        this.horizonY = 0;
        // Defaults for a 176-pixel screen until init copies the real width.
        this.centerX = 88;
        this.negWidth = -176;
        this.visibleRows = 205;
        // Progress rows on trackId 5 that reset hazardShown; they rise, as drawTrack's
        // step-by-step advance needs.
        this.checkpoints = new short[] { 23, 40, 115, 162, 188, 196, 226, 240, 299, 332, 361, 400, 508, 576, 584 };
        this.stepSizes = new byte[] { 0, 6, 15, 28, 44, 64 };
        // Placeholder sizes per roadside kind; loadStage(7) replaces the first three kinds with
        // the real image sizes.
        this.roadsideWidths = new short[][] { { 51, 40, 30, 20, 10, 10 }, { 43, 35, 28, 20, 12, 12 }, { 57, 46, 35, 24, 13, 13 }, { 57, 46, 35, 24, 13, 13 }, { 39, 32, 24, 16, 8, 8 }, { 40, 32, 24, 16, 8, 8 }, { 35, 28, 21, 14, 7, 7 } };
        this.roadsideHeights = new short[][] { { 78, 65, 50, 35, 20, 20 }, { 62, 50, 38, 26, 14, 14 }, { 74, 60, 45, 30, 15, 15 }, { 55, 44, 33, 22, 11, 11 }, { 61, 48, 36, 24, 12, 12 }, { 68, 54, 40, 26, 12, 12 }, { 29, 23, 17, 11, 5, 5 } };
        this.grassColor = -12040120;
        this.laneOffset = 73;
        this.horizonFarY = 0;
        // Three [start, end] row pairs; the flags below pick the side whose markers are hidden in
        // each pair.
        this.segmentBounds = new short[] { 185, 195, 200, 350, 366, 390 };
        this.segmentFlags = new short[] { 0, 0, 1, 1, 0, 0 };
        this.penalty = 0;
        this.lapIndex = 0;
        this.raceOver = false;
        this.stepCount = 0;
        this.startGap = 0;
        this.maxRank = 2;
        this.speedDivisor = 75;
        this.speedBarX = 89;
        this.speedBarY = 21;
        this.rpm = 0;
        this.rpmBar = 0;
        this.hazardShown = false;
        this.showCountdown = false;
        this.checkpointIdx = 0;
        this.sectorIdx = 0;
        this.flagTimer = 0;
        this.lastCurve = 26;
        this.prizeMul = 1;
        this.prevPrizeMul = 1;
        this.trackId = 0;
        this.startTrack = 0;
        this.startMode = 0;
        this.timerA = 0;
        this.prizeSum = 0;
        this.timerC = 0;
        this.prizeTotal = 0;
        this.trackLength = 600;
        this.horizonFarX = 0;
        this.screenW = 176;
        this.horizonNearX = 0;
        this.bound = 88;
        this.totalMin = 0;
        this.totalSec = 0;
        this.totalHund = 0;
        this.playerScore = 0;
        this.horseCount = 3;
        this.frameCounter = 0;
        this.introCounter = 0;
        this.clockMin = 0;
        this.clockSec = 0;
        this.clockTenth = 0;
        this.clockHund = 0;
        this.placeCounter = 1;
        this.playerPlace = 4;
        this.speed = 0;
        this.minSpeed = 0;
        this.distanceAcc = 0;
        this.timeLimit = 60;
        this.curveOffset = 0;
        this.maxSpeedValue = 50;
        this.maxHud = 0;
        this.roadsideImages = new Image[3][2];
        this.trackIcons = new Image[6];
        this.popupImages = new Image[4];
        this.bridgeStart = 115;
        this.bridgeEnd = 350;
        this.rowChanged = true;
        this.leaderAhead = true;
        this.lapHund = 0;
        this.speedStops = new byte[] { 0, 1, 2, 4 };
        // Row r is used when distanceAcc equals r, and column k gives how many screen rows slice k
        // spans. Row 0 also works as a depth table: drawTrack sums its columns to find the slice
        // an opponent stands on.
        this.speedTable = new byte[][] {
                { 50, 40, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 49, 40, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 48, 41, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 47, 41, 31, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 46, 41, 31, 26, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 45, 41, 31, 26, 21, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 44, 41, 31, 26, 21, 16, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 43, 41, 31, 26, 21, 16, 11, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 42, 41, 31, 26, 21, 16, 11, 6, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 41, 41, 31, 26, 21, 16, 11, 6, 5, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 40, 41, 31, 26, 21, 16, 11, 6, 5, 4, 2, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 39, 41, 31, 26, 21, 16, 11, 6, 5, 4, 3, 1, 1, 1, 1, 1, 1, 1, 1 },
                { 38, 41, 31, 26, 21, 16, 11, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 37, 42, 31, 26, 21, 16, 11, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 36, 42, 32, 26, 21, 16, 11, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 35, 42, 32, 27, 21, 16, 11, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 34, 42, 32, 27, 22, 16, 11, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 33, 42, 32, 27, 22, 17, 11, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 32, 42, 32, 27, 22, 17, 12, 6, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 31, 42, 32, 27, 22, 17, 12, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 30, 43, 32, 27, 22, 17, 12, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 29, 43, 33, 27, 22, 17, 12, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 28, 43, 33, 28, 22, 17, 12, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 27, 43, 33, 28, 23, 17, 12, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 26, 43, 33, 28, 23, 18, 12, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 25, 43, 33, 28, 23, 18, 13, 7, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 24, 43, 33, 28, 23, 18, 13, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 23, 44, 33, 28, 23, 18, 13, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 22, 44, 34, 28, 23, 18, 13, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 21, 44, 34, 29, 23, 18, 13, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 20, 44, 34, 29, 24, 18, 13, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 19, 44, 34, 29, 24, 19, 13, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 18, 44, 34, 29, 24, 19, 14, 8, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 17, 44, 34, 29, 24, 19, 14, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 16, 45, 34, 29, 24, 19, 14, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 15, 45, 35, 29, 24, 19, 14, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 14, 45, 35, 30, 24, 19, 14, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 13, 45, 35, 30, 25, 19, 14, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 12, 45, 35, 30, 25, 20, 14, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 11, 45, 35, 30, 25, 20, 15, 9, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 10, 45, 35, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 9, 46, 35, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 8, 46, 36, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 7, 47, 36, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 6, 47, 37, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 5, 48, 37, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 4, 48, 38, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 3, 49, 38, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 2, 49, 39, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 },
                { 1, 50, 39, 30, 25, 20, 15, 10, 5, 4, 3, 2, 1, 1, 1, 1, 1, 1, 1 } };
        // Distance breakpoints for the 20 circuit tracks; each list starts at 0 and rises.
        short[][] circuitPaths = new short[20][];
        circuitPaths[0] = new short[] { 0, 57, 81, 102, 114, 153, 165, 179, 205, 217, 228, 250, 279, 310, 334, 353, 380, 393, 412, 420, 428, 477, 507, 541, 556, 575, 691 };
        circuitPaths[1] = new short[] { 0, 29, 67, 97, 126, 196, 230, 245, 261, 327, 376, 394, 421, 452 };
        circuitPaths[2] = new short[] { 0, 19, 45, 60, 83, 123, 157, 170, 187, 199, 230, 247, 286, 320, 352, 376, 408 };
        circuitPaths[3] = new short[] { 0, 63, 117, 177, 229, 290, 365, 427, 451, 529, 540, 578, 622, 644, 694, 797, 819, 873, 900, 957, 1001, 1007, 1106 };
        circuitPaths[4] = new short[] { 0, 30, 42, 50, 64, 88, 92, 97, 115, 131, 137, 151, 166, 173, 185, 194, 202, 214, 238, 247, 254, 262, 280, 297, 312, 329, 339, 348, 354, 371 };
        circuitPaths[5] = new short[] { 0, 11, 16, 22, 26, 42, 51, 59, 70, 83, 138, 161, 171, 183, 196, 205, 214, 223, 230, 243, 254, 262, 271, 276, 283, 291, 309, 327, 357 };
        circuitPaths[6] = new short[] { 0, 16, 33, 43, 62, 85, 106, 131, 163, 180, 212, 236, 271, 288, 307, 353, 369, 381, 391, 416, 426, 439, 469, 479, 491, 511, 524, 558, 571, 592, 619, 627, 637 };
        circuitPaths[7] = new short[] { 0, 14, 23, 36, 53, 65, 101, 115, 127, 139, 145, 154, 159, 174, 183, 205, 231, 280, 295, 303, 335 };
        circuitPaths[8] = new short[] { 0, 22, 31, 55, 84, 126, 149, 180, 189, 202, 213, 231, 298, 313, 342, 375, 396, 441, 458, 502, 514, 537, 556, 594, 607, 649, 694, 712, 726, 769, 785, 803, 833 };
        circuitPaths[9] = new short[] { 0, 20, 27, 33, 39, 47, 68, 77, 86, 96, 106, 123, 132, 142, 171, 184, 208, 247, 309, 324, 359 };
        circuitPaths[10] = new short[] { 0, 15, 25, 47, 60, 73, 89, 106, 125, 139, 150, 163, 175, 202, 219, 243, 252, 260, 269, 282, 295, 311, 324 };
        circuitPaths[11] = new short[] { 0, 50, 63, 99, 113, 131, 148, 188, 209, 223, 245, 263, 274, 301, 320, 336, 354, 365, 374, 386, 402, 439 };
        circuitPaths[12] = new short[] { 0, 82, 135, 152, 166, 208, 223, 261, 282, 307, 349, 393, 417, 460, 480, 504, 540, 556, 570, 610, 629, 670, 695, 745 };
        circuitPaths[13] = new short[] { 0, 12, 64, 88, 109, 140, 194, 212, 243, 307, 326, 347, 402, 455, 508, 557, 573, 589, 611, 677 };
        circuitPaths[14] = new short[] { 0, 18, 44, 67, 82, 93, 104, 138, 154, 184, 203, 240, 278, 296, 329, 369, 415, 428, 456, 519, 534, 553, 569, 591, 600, 642, 669, 694 };
        circuitPaths[15] = new short[] { 0, 12, 22, 29, 36, 53, 62, 77, 94, 102, 109, 132, 140 };
        circuitPaths[16] = new short[] { 0, 17, 30, 39, 71, 101, 109, 117, 137, 156, 173, 189, 242, 257, 271, 287, 314, 325, 335, 344, 356, 365, 385, 402, 416, 437 };
        circuitPaths[17] = new short[] { 0, 47, 61, 85, 107, 130, 149, 167, 188, 200, 209, 226 };
        circuitPaths[18] = new short[] { 0, 9, 38, 58, 69, 102, 111, 120, 140, 170, 210, 227, 245, 275 };
        circuitPaths[19] = new short[] { 0, 33, 59, 94, 126, 149, 166, 175, 192, 202, 214, 227, 240, 255, 290 };
        this.trackPathsA = circuitPaths;
        // Turn angles in degrees for the circuit tracks, paired by index with the breakpoints;
        // negative turns left.
        short[][] circuitAngles = new short[20][];
        circuitAngles[0] = new short[] { -170, -46, 73, 53, -73, 78, 29, -2, -12, 32, -22, 19, -62, 32, -47, -60, -25, 23, -14, 74, -49, 31, -39, -73, 67, -13 };
        circuitAngles[1] = new short[] { -78, 48, 38, -71, -18, 53, -46, 137, -16, 35, -76, -54, 17 };
        circuitAngles[2] = new short[] { 133, 63, 32, -61, -37, 47, -58, 44, -42, 26, -54, -92, 6, 63, -72, 24 };
        circuitAngles[3] = new short[] { 15, 76, -79, -92, 94, 84, -83, -93, 89, -111, 83, -108, -82, 100, 74, 87, 92, -89, -90, 86, -92, 93 };
        circuitAngles[4] = new short[] { -44, 110, 69, -84, 61, -67, 23, -102, 135, -50, 64, -25, 45, -69, 51, -50, -58, 98, 37, -54, 76, -24, -109, 99, -14, -65, -111, 58, -40 };
        circuitAngles[5] = new short[] { 41, 71, -22, 45, -131, 54, 18, -24, 11, -54, -34, 36, -20, 41, -86, 95, 0, -75, 73, 136, -9, 1, -40, 53, -140, 12, -30, 38 };
        circuitAngles[6] = new short[] { 63, -18, -56, -25, 67, -39, -1, 41, 58, -56, -36, 45, -26, 37, 49, -53, -41, -15, 43, 119, 47, -21, -13, 81, -37, -20, -77, -3, 39, -35, -13, 65 };
        circuitAngles[7] = new short[] { 102, 29, -28, 4, 38, -45, 84, -46, -68, 71, -33, 50, -88, 116, -45, 41, 27, -29, -50, 54, 3 };
        circuitAngles[8] = new short[] { -129, -45, 36, -50, 51, -68, 50, 52, -50, -49, -25, 124, -66, 67, -13, 80, -84, 88, 39, 62, -115, 61, -19, 16, -55, 36, -78, 33, -69, 65, 28, -29 };
        circuitAngles[9] = new short[] { -123, -49, 82, -39, 79, -63, 44, 69, -73, -90, 80, -34, 44, -52, -42, 77, 46, -37, -29, 33, 126 };
        circuitAngles[10] = new short[] { 0, 0, 39, -30, 144, -36, 39, -34, -86, -26, 119, 46, -51, -96, 24, 25, -17, 107, -29, -75, -25, 43, -38 };
        circuitAngles[11] = new short[] { -172, -56, 94, -34, 65, -32, 20, -60, -83, 62, 22, 62, 90, -59, 96, -6, -58, 43, -64, 27, -58 };
        circuitAngles[12] = new short[] { -22, 79, 20, -94, -49, 55, -74, 50, 21, -31, 10, -50, 45, -70, 27, 125, -31, 19, -31, 7, -49, 9, -22 };
        circuitAngles[13] = new short[] { 99, 90, 88, -132, 26, 16, -81, -3, -97, 26, -21, 88, -94, -84, 86, -54, -65, 35, 87 };
        circuitAngles[14] = new short[] { -47, 19, -28, 138, -82, 85, -68, -39, 20, 49, -39, -36, 75, -22, -19, 48, -41, 51, -55, 49, -22, 24, -26, -34, 59, -49, -15 };
        circuitAngles[15] = new short[] { -9, -2, 135, -18, 41, 20, -93, 6, 114, -120, 3, 110, -78 };
        circuitAngles[16] = new short[] { 170, 23, -34, 30, 37, -32, 26, -43, 19, -37, -6, 36, 28, -97, 100, 44, -106, 59, -86, 84, -48, -114, 140, -82, -4, -35 };
        circuitAngles[17] = new short[] { -119, -31, -32, 60, 22, -112, -9, 70, 96, -35, 13, 47 };
        circuitAngles[18] = new short[] { -58, -38, -43, -19, 18, 29, -42, -42, 38, 22, -24, -12, 18 };
        circuitAngles[19] = new short[] { -141, -52, 42, -9, -60, 23, -41, 33, -20, -40, 53, -7, 59, -20 };
        this.trackAnglesA = circuitAngles;
        // Rows per lap for all 26 tracks, indexed by trackId.
        this.trackLengths = new short[] { 564, 730, 642, 546, 621, 600, 573, 650, 856, 453, 857, 856, 707, 753, 907, 768, 735, 509, 707, 352, 735, 623, 948, 537, 610, 614 };
        // Stage tables for tracks 0 to 5: distances rise from 0, and the angles, flags and pickup
        // rows follow by index.
        this.stage0Dist = new short[] { 0, 25, 39, 58, 70, 85, 93, 101, 111, 121, 140, 174, 182, 184, 188 };
        this.stage0Angle = new short[] { -120, 150, -30, -30, -150, 60, -120, 90, 30, -90, -90, -60, -60, -60 };
        this.stage0Flags = new byte[] { 1, 1, 0, 0, 1, 1, 0, 1, 1, 1 };
        this.stage0Marks = new short[] { 62, 144, 181, 248, 295, 326, 368, 453, 491, 524 };
        this.stage1Dist = new short[] { 0, 16, 31, 67, 80, 100, 110, 128, 144, 169, 182, 194, 204, 212, 230, 242, 259, 274 };
        this.stage1Angle = new short[] { -90, -60, 90, -60, -60, -30, -90, 30, 90, -120, 60, -60, -90, 60, 60, -90, -90 };
        this.stage1Flags = new byte[] { 1, 1, 0, 1, 1, 1, 1, 1, 0 };
        this.stage1Marks = new short[] { 109, 139, 258, 305, 379, 399, 476, 557, 648 };
        this.stage2Dist = new short[] { 0, 13, 22, 33, 40, 67, 81, 96, 109, 123, 133, 146, 156, 181, 206, 214 };
        this.stage2Angle = new short[] { 90, -30, 60, -30, -60, -120, -60, 120, -30, -30, -30, -90, -60, 150, -150 };
        this.stage2Flags = new byte[] { 1, 1, 1, 1, 0, 0, 1, 1, 1, 1 };
        this.stage2Marks = new short[] { 107, 155, 185, 234, 293, 368, 421, 505, 558, 601 };
        this.stage3Dist = new short[] { 0, 14, 20, 29, 47, 54, 59, 65, 69, 77, 90, 115, 130, 140, 150, 160, 170, 182 };
        this.stage3Angle = new short[] { 100, 50, 60, 60, 60, -120, -60, 30, 120, -30, 60, 60, 60, 60, 30, -120, 60 };
        this.stage3Flags = new byte[] { 1, 1, 0, 1, 1, 1, 1, 0, 1 };
        this.stage3Marks = new short[] { 61, 139, 147, 234, 264, 337, 375, 429, 457 };
        this.stage4Dist = new short[] { 0, 13, 31, 40, 61, 80, 90, 100, 110, 126, 145, 151, 166, 185, 194, 207 };
        this.stage4Angle = new short[] { 60, 90, -90, -90, -60, 120, -120, -30, 60, -120, -120, 120, -120, 120, -120 };
        this.stage4Flags = new byte[] { 1, 0, 1, 0, 0, 0, 0, 1, 0, 1 };
        this.stage4Marks = new short[] { 68, 158, 198, 254, 319, 363, 434, 485, 520, 578 };
        // Stage 5 primary breakpoints; buildTrackEdges uses them for the minimap before newGame
        // swaps in the alternate set.
        this.stage5Dist = new short[] { 0, 23, 115, 162, 188, 196, 226, 262, 287, 299, 307, 316, 324, 332, 344, 361, 390, 468, 488, 504, 540, 568 };
        this.stage5Angle = new short[] { 90, -90, 110, -140, 30, 45, -90, -65, 30, -60, 90, -40, 45, -45, 45, -115, -20, 20, -80, 60, -90 };
        // Same as stage5Dist up to 390, then shifted later, and ends at 600 instead of 568.
        this.stage5AltDist = new short[] { 0, 23, 115, 162, 188, 196, 226, 262, 287, 299, 307, 316, 324, 332, 344, 361, 390, 488, 508, 524, 576, 600 };
        this.stage5AltAngle = new short[] { 90, -90, 110, -140, 30, 45, -90, -65, 30, -60, 90, -40, 45, -45, 45, -115, -20, 20, -80, 60, -90 };
        this.stage5Marks = new short[] { 50, 128, 204, 260, 289, 290, 333, 334, 376, 406, 420, 510 };
        this.stage5Flags = new byte[] { 1, 1, 1, 1, 0, 1, 1, 0, 0, 0, 1, 0 };
        this.limitA = 10000;
        this.limitB = 10000;
        this.carCooldown = new byte[] { 2, 1, 1, 1, 1 };
        this.carPosThreshold = new short[] { 0, 8000, 8000, 8000, 8000 };
        this.carStates = new byte[5];
        this.carRanges = new byte[] { 22, 24, 24, 24, 24 };
        this.carMaxes = new byte[] { 25, 25, 25, 25, 25 };
        this.carMinSteps = new byte[] { 0, 2, 2, 2, 2 };
        this.carSteps = new byte[] { 4, 4, 4, 4, 4 };
        this.carPowerA = new short[] { 2000, 3000, 3000, 3000, 3000 };
        this.carPowerB = new short[] { 600, 1000, 1000, 1000, 1000 };
        this.carKinds = new byte[] { 2, 2, 2, 2, 2 };
        this.carType = 0;
        this.tuneA = 25;
        this.tuneB = 49;
        this.tuneC = 110;
        this.tuneD = 9;
        this.tuneE = 9;
        this.tuneF = 9;
        this.tuneG = 84;
        this.tuneH = 84;
        this.tuneArrayA = new short[] { 76, 76, 84 };
        this.tuneArrayB = new short[] { 61, 94, 162 };
        this.labels = new String[] { "Speed", "Traction", "1970-1979", "1979-2005" };
        this.placePoints = 0;
        this.scoreB = 0;
        this.scoreC = 0;
        this.loadStep = 0;
        this.flagH = false;
        this.weightA = 0.0f;
        this.weightB = 0.0f;
        // The owning screen, used for the pause button size, the menu switch at race end and
        // sounds.
        this.screen = screen;
    }

    /**
     * Prepares one race: sizes the lap time arrays to GameCore.lapCount, copies the screen
     * geometry and builds rowScale, then marks the race for newGame, which run() performs once the
     * startTime delay has passed.
     */
    public void init() {
        System.out.println(new StringBuffer("entered in init ").append(GameCore.lapCount).toString());
        this.lapMinutes = new short[GameCore.lapCount];
        this.lapSeconds = new short[GameCore.lapCount];
        this.lapHundredths = new short[GameCore.lapCount];
        this.screenW = (short)GameCore.screenWidth;
        this.centerX = (short)(GameCore.screenWidth >> 1);
        this.negWidth = (short)(-GameCore.screenWidth);
        this.rowScale = new short[this.visibleRows];
        // With 205 rows, rowScale[0] is 205 at the bottom of the road and rowScale[204] is 1 at
        // the horizon.
        for (short i = 0; i < this.visibleRows; ++i) {
            this.rowScale[i] = (short)(this.visibleRows - i);
        }
        this.needsInit = true;
        this.ready = true;
    }

    /**
     * Gives each opponent a distinct horse index from 1 to 3 and a distinct type from 3 to 5. In a
     * boss race only horses[0] is set up; otherwise horses[1] takes one of the two remaining
     * values at random and horses[2] takes the last one.
     */
    public void setupOpponents() {
        // randomBelow(horseCount) gives 0 to horseCount - 1, so the lead index is 1 to horseCount;
        // the type comes out 3 to 5.
        final short leadIndex = (short)(this.randomBelow((short)this.horseCount) + 1);
        final short leadType = (short)(this.randomBelow((short)3) + 3);
        if (GameCore.bossRace) {
            this.horses[0].setup((byte)leadType, (short)180, (byte)7, (byte)0, (byte)leadIndex);
        } else {
            this.horses[0].setup((byte)leadType, (short)160, (byte)7, (byte)2, (byte)leadIndex);
            // A 0 or 1 from randomBelow picks which of the two other indexes horses[1] gets by
            // rotating from horses[0]'s index: with 0, 1 goes to 2, 2 to 3 and 3 to 1; with 1, 1
            // goes to 3, 2 to 1 and 3 to 2.
            short otherIndex = this.randomBelow((short)(this.horseCount - 1));
            if (otherIndex == 0) {
                if (this.horses[0].horseIndex == 1) {
                    otherIndex = 2;
                }
                else if (this.horses[0].horseIndex == 2) {
                    otherIndex = 3;
                }
                else if (this.horses[0].horseIndex == 3) {
                    otherIndex = 1;
                }
            }
            else if (this.horses[0].horseIndex == 1) {
                otherIndex = 3;
            }
            else if (this.horses[0].horseIndex == 2) {
                otherIndex = 1;
            }
            else if (this.horses[0].horseIndex == 3) {
                otherIndex = 2;
            }
            // Same rotation over types 3, 4 and 5, so horses[1]'s type differs from horses[0]'s.
            short otherType = this.randomBelow((short)2);
            if (otherType == 0) {
                if (this.horses[0].horseType == 3) {
                    otherType = 4;
                }
                else if (this.horses[0].horseType == 4) {
                    otherType = 5;
                }
                else if (this.horses[0].horseType == 5) {
                    otherType = 3;
                }
            }
            else if (this.horses[0].horseType == 3) {
                otherType = 5;
            }
            else if (this.horses[0].horseType == 4) {
                otherType = 3;
            }
            else if (this.horses[0].horseType == 5) {
                otherType = 4;
            }
            this.horses[1].setup((byte)otherType, (short)170, (byte)6, (byte)1, (byte)otherIndex);
            // The third opponent takes whatever index and type are still free
            if (this.horses[0].horseIndex != 1 && this.horses[1].horseIndex != 1) {
                otherIndex = 1;
            }
            if (this.horses[0].horseIndex != 2 && this.horses[1].horseIndex != 2) {
                otherIndex = 2;
            }
            if (this.horses[0].horseIndex != 3 && this.horses[1].horseIndex != 3) {
                otherIndex = 3;
            }
            if (this.horses[0].horseType != 3 && this.horses[1].horseType != 3) {
                otherType = 3;
            }
            if (this.horses[0].horseType != 4 && this.horses[1].horseType != 4) {
                otherType = 4;
            }
            if (this.horses[0].horseType != 5 && this.horses[1].horseType != 5) {
                otherType = 5;
            }
            this.horses[2].setup((byte)otherType, (short)180, (byte)5, (byte)0, (byte)otherIndex);
        }
    }

    /**
     * Resets all per-race state and builds the track for trackId; every step is logged through
     * loadStep, so an exception prints how far the setup got. The order is fixed: the path tables
     * must be chosen before buildTrack, the edge builders and buildTurnMarks read them.
     */
    public void newGame() {
        try {
            this.playerPlace = (byte)(this.horseCount + 1);
            this.horizonOffset = 120;
            this.palette = 0;
            this.loadStep = 1;
            this.lapEndPending = false;
            this.driftLeft = false;
            this.driftRight = false;
            this.throttleOn = false;
            this.raceFinished = false;
            this.zoomOffset = -40;
            this.statusMessage = "START START START";
            this.raceComplete = false;
            this.showLapTime = false;
            this.mode = this.startMode;
            this.loadStep = 2;
            this.checkIndex = 0;
            // Requests garbage collection before the scratch arrays are allocated; ready stays
            // false so paint and tick skip the race while it is rebuilt.
            System.gc();
            this.ready = false;
            this.quadX = new int[4];
            this.quadY = new int[4];
            this.scratchA = new float[3];
            this.scratchB = new float[3];
            this.scratchC = new float[3];
            this.scratchD = new float[3];
            this.scratchE = new float[3];
            this.polyX = new int[6];
            this.polyY = new int[6];
            this.carType = (byte)GameCore.selectedCar;
            this.loadStep = 3;
            this.carSprite.setCarType(this.carType);
            this.carSprite.init();
            this.autoGear = 0;
            this.startHold = 0;
            this.loadStep = 4;
            this.lapIndex = 0;
            this.raceOver = false;
            raceStopped = false;
            tipIndex = -1;
            this.frameCounter = 0;
            this.progress = 0;
            this.stepCount = 0;
            this.curveOffset = 0;
            this.speed = 0;
            this.clockMin = 0;
            this.clockSec = 0;
            this.clockHund = 0;
            this.totalMin = 0;
            this.totalSec = 0;
            this.totalHund = 0;
            // carType comes from GameCore.selectedCar and must be 0 to 4, the length of
            // boostSpeeds.
            this.boostSpeed = this.boostSpeeds[this.carType];
            // Mode 2 races alone, so opponents are only set up in other modes.
            if (this.mode != 2) {
                this.setupOpponents();
            }
            this.loadStep = 5;
            this.clockTenth = 0;
            this.leanLeft = 0;
            this.driftCounterA = 0;
            this.driftCounterB = 0;
            this.brakeTicks = 0;
            this.speedDivisor = 75;
            this.speedBarX = 89;
            this.speedBarY = 21;
            this.rpm = 0;
            this.rpmBar = 0;
            this.hazardShown = false;
            this.checkpointIdx = 0;
            this.intro = true;
            this.introEnding = false;
            this.raceFinished = false;
            this.loadStep = 6;
            // Clears the current lap clock and sets the next finishing place back to 1.
            this.resetLapClock();
            this.carSprite.resetState();
            this.loadStep = 7;
            this.ready = true;
            if (this.pendingResume || this.mode == 0) {
                this.pendingResume = false;
                this.loadStep = 8;
                this.loadStep = 9;
            }
            // Track number 3 gives prizeMul 3 and, in mode 0, trackId 2; values of 0 or below
            // become 1.
            this.prizeMul = (byte)GameCore.trackNumber;
            if (this.prizeMul <= 0) {
                this.prizeMul = 1;
            }
            if (this.mode == 0) {
                // needReset clears the championship and drops prizeMul back to 1, so the race
                // falls back to trackId 0.
                if (this.needReset) {
                    this.resetStandings();
                    this.prizeMul = 1;
                }
                this.hadRestart = false;
                this.needReset = false;
                this.trackId = (byte)(this.prizeMul - 1);
            }
            else {
                this.trackId = this.startTrack;
            }
            this.loadStep = 10;
            // Only the horizon pair of the current theme is copied; drawTrack reads horizonNear
            // and horizonFar, so the theme's images must have been loaded by loadStage(3).
            if (GameCore.sceneryTheme == 0) {
                this.horizonNear = this.horizonNear0;
                this.horizonFar = this.horizonFar0;
            }
            else if (GameCore.sceneryTheme == 1) {
                this.horizonNear = this.horizonNear1;
                this.horizonFar = this.horizonFar1;
            }
            else if (GameCore.sceneryTheme == 2) {
                this.horizonNear = this.horizonNear2;
                this.horizonFar = this.horizonFar2;
            }
            else if (GameCore.sceneryTheme == 3) {
                this.horizonNear = this.horizonNear3;
                this.horizonFar = this.horizonFar3;
            }
            if (this.trackId == 0) {
                this.pathDistance = this.stage0Dist;
                this.pathAngle = this.stage0Angle;
                this.pathMarks = this.stage0Marks;
            }
            else if (this.trackId == 1) {
                this.pathDistance = this.stage1Dist;
                this.pathAngle = this.stage1Angle;
                this.pathMarks = this.stage1Marks;
            }
            else if (this.trackId == 2) {
                this.pathDistance = this.stage2Dist;
                this.pathAngle = this.stage2Angle;
                this.pathMarks = this.stage2Marks;
            }
            else if (this.trackId == 3) {
                this.pathDistance = this.stage3Dist;
                this.pathAngle = this.stage3Angle;
                this.pathMarks = this.stage3Marks;
            }
            else if (this.trackId == 4) {
                this.pathDistance = this.stage4Dist;
                this.pathAngle = this.stage4Angle;
                this.pathMarks = this.stage4Marks;
            }
            else if (this.trackId == 5) {
                this.pathDistance = this.stage5Dist;
                this.pathAngle = this.stage5Angle;
                this.buildTrackEdges();
                this.pathDistance = this.stage5AltDist;
                this.pathAngle = this.stage5AltAngle;
                this.pathMarks = this.stage5Marks;
            }
            else {
                // Circuit tracks take their tables from index trackId - 6 and reuse stage 4's
                // pickup rows.
                this.pathDistance = this.trackPathsA[this.trackId - 6];
                this.pathAngle = this.trackAnglesA[this.trackId - 6];
                this.pathMarks = this.stage4Marks;
            }
            this.trackLength = this.trackLengths[this.trackId];
            this.loadStep = 11;
            this.buildTrack();
            // Circuits get a minimap scaled by minimapScale; stages other than 5 get a fixed
            // 300-point outline.
            if (this.trackId > 5) {
                this.buildCurveEdges();
            }
            else if (this.trackId != 5) {
                this.buildTrackEdges();
            }
            this.buildTurnMarks();
            this.boostTime = 100;
            this.pickupTaken = false;
            this.sparksOn = false;
            this.loadStep = 12;
            // Only trackId 5 has a bridge; -1 keeps the range check false for every row on other
            // tracks.
            if (this.trackId == 5) {
                this.bridgeStart = 115;
                this.bridgeEnd = 350;
            }
            else {
                this.bridgeStart = -1;
                this.bridgeEnd = -1;
            }
            this.throttleOn = false;
            this.loadStep = 13;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer(String.valueOf(this.loadStep)).append("error in new game ").append(ex).toString());
        }
        this.prevPrizeMul = this.prizeMul;
    }

    /**
     * Resets the current lap's clock and finishing order between races.
     */
    public void resetLapClock() {
        this.placeCounter = 1;
        this.curLapMin = 0;
        this.curLapSec = 0;
        this.curLapTenth = 0;
        this.prizeTotal = 0;
    }

    /**
     * Per-tick update with three phases: waiting to build the race, the intro countdown, and
     * racing. Racing moves the car along rows, applies boost, steering, braking and skids, counts
     * laps and finishing order, ranks the player against the opponents and updates the clock.
     */
    public final void run() {
        // Reset each tick; the moving branch below replaces it with the row for the current
        // distanceAcc.
        this.rowSteps = this.speedTable[1];
        if (this.needsInit) {
            if (System.currentTimeMillis() - this.startTime > 100L) {
                this.newGame();
                this.needsInit = false;
            }
        }
        else if (this.ready && !this.intro && !this.raceOver) {
            // After the intro, introCounter climbs by 4 per tick; past 200 (51 ticks) the game may
            // stop for a tutorial tip.
            if (this.introEnding) {
                this.introCounter += 4;
                if (this.introCounter > 200) {
                    this.introEnding = false;
                    this.introCounter = 0;
                    // The tip pause applies to the first league's race 1 in game mode 1, and to
                    // game mode 0 until the tutorial has been seen.
                    if ((GameCore.currentLeague == 0 && GameCore.currentRace == 1 && GameCore.gameMode == 1) || (GameCore.gameMode == 0 && !GameCore.tutorialSeen)) {
                        raceStopped = true;
                    }
                    // The tutorial counts as seen once tip 3 has been reached.
                    if (!GameCore.tutorialSeen && tipIndex == 3) {
                        GameCore.tutorialSeen = true;
                    }
                    if (tipIndex < 4) {
                        ++tipIndex;
                    }
                }
            }
            if (!raceStopped) {
                System.currentTimeMillis();
                if (this.startHold == 0) {
                    this.throttleOn = true;
                }
                // Revs and the car's lift toward y 130 only update on frames that are multiples of
                // carSprite.drawLayer, and not after the finish.
                if (this.throttleOn && this.frameCounter % this.carSprite.drawLayer == 0 && !this.raceFinished && !this.raceComplete) {
                    this.rowChanged = true;
                    this.carSprite.updateRevs();
                    if (this.carSprite.carY > 130) {
                        this.carSprite.carY -= 2;
                    }
                    if (this.speed == 2) {
                        this.speed = 4;
                    }
                }
                this.carSprite.updateSlopeState();
                // While boosting, speed is forced to boostSpeed and one tick of boost is used up;
                // once it runs out, sparksOn is cleared.
                if (this.boostTime > 0 && this.sparksOn) {
                    --this.boostTime;
                    this.speed = this.boostSpeed;
                }
                else {
                    this.sparksOn = false;
                }
                // Speed is kept within 0 to 50, the top row of speedTable, so distanceAcc below
                // stays within 0 to 49.
                if (this.speed >= 50) {
                    this.speed = 50;
                }
                else if (this.speed < 0) {
                    this.speed = 0;
                }
                if (this.speed < this.minSpeed && this.raceFinished) {
                    this.speed = 0;
                }
                // With the throttle on, speed does not drop below minSpeed; after the finish,
                // speeds under minSpeed become 0 instead.
                if (this.speed < this.minSpeed && this.throttleOn) {
                    this.speed = this.minSpeed;
                }
                this.distanceAcc += this.speed;
                System.currentTimeMillis();
                // The lap end must be armed 100 rows before the end, which stops a single pass
                // over the last row from counting twice.
                if (this.progress == this.trackLength - 100) {
                    this.lapEndPending = true;
                }
                // Every 50 units of speed move the car one row; at speed 25 that is one row every
                // second tick.
                if (this.distanceAcc >= 50 && this.speed != 0) {
                    this.distanceAcc -= 50;
                    this.leaderAhead = false;
                    this.rowChanged = true;
                    // Curves push the road 5 units per curve step, 6 on bridge rows; the check
                    // looks two rows ahead of progress.
                    if (this.progress + 2 >= this.bridgeStart && this.progress + 2 <= this.bridgeEnd) {
                        this.curveOffset += this.rowCurve[this.progress] * 6;
                    }
                    else {
                        this.curveOffset += this.rowCurve[this.progress] * 5;
                    }
                    ++this.progress;
                    if (this.progress == 12) {
                        this.showLapTime = false;
                    }
                    // Lap end: stores the lap time, wraps progress to 0 and counts the lap. After
                    // the last lap it totals the race time, gives the player the next finishing
                    // place and finishes every opponent still racing.
                    if (this.progress == this.trackLength - 1 && this.lapEndPending) {
                        this.lapEndPending = false;
                        this.progress = 0;
                        this.showLapTime = true;
                        this.lapMinutes[this.lapIndex] = this.curLapMin;
                        this.lapSeconds[this.lapIndex] = this.curLapSec;
                        this.lapHundredths[this.lapIndex] = this.lapHund;
                        this.curLapMin = 0;
                        this.curLapSec = 0;
                        this.curLapTenth = 0;
                        if (this.lapIndex < 1) {
                            this.statusMessage = "ROADSTAR ROADSTAR ROADSTAR ROADSTAR ROADSTAR";
                        }
                        else {
                            this.statusMessage = "ROADSTAR ROADSTAR ROADSTAR ROADSTAR ROADSTAR";
                        }
                        if (this.lapIndex < GameCore.lapCount) {
                            ++this.lapIndex;
                        }
                        if (this.lapIndex == GameCore.lapCount) {
                            if (!this.raceComplete) {
                                // Two laps, for example 0:59.80 and 1:02.40: sums of 1 min, 61 s
                                // and 120 hundredths carry to 1 min, 62 s and 20 hundredths, then
                                // to 2:02.20.
                                if (GameCore.lapCount == 2) {
                                    this.totalMin = (short)(this.lapMinutes[0] + this.lapMinutes[1]);
                                    this.totalSec = (short)(this.lapSeconds[0] + this.lapSeconds[1]);
                                    this.totalHund = (short)(this.lapHundredths[0] + this.lapHundredths[1]);
                                    this.totalSec += this.totalHund / 100;
                                    this.totalHund %= 100;
                                    this.totalMin += this.totalSec / 60;
                                    this.totalSec %= 60;
                                }
                                else if (GameCore.lapCount == 1) {
                                    this.totalMin = this.lapMinutes[0];
                                    this.totalSec = this.lapSeconds[0];
                                    this.totalHund = this.lapHundredths[0];
                                }
                                this.carSprite.finishPlace = this.placeCounter;
                                ++this.placeCounter;
                                // Each opponent still racing is finished, so the results are
                                // complete once the player ends.
                                if (this.mode != 2) {
                                    for (short h = 0; h < this.horseCount; ++h) {
                                        if (!this.horses[h].raceDone) {
                                            this.horses[h].finishRace();
                                        }
                                    }
                                }
                            }
                            this.raceComplete = true;
                            this.raceFinished = true;
                        }
                        this.checkGameOver();
                        this.checkIndex = 0;
                        this.progress = 0;
                        this.stepCount = 0;
                        this.checkpointIdx = 0;
                    }
                }
                else if (this.speed > 0) {
                    this.rowChanged = false;
                }
                else if (this.speed == 0) {
                    this.rowChanged = true;
                }
                // Runs every tick; the raceOver guard inside means prizes and the menu switch
                // happen once.
                this.checkGameOver();
                if (this.speed != 0) {
                    // distanceAcc stays within 0 to 49 here, matching the 50 rows of speedTable.
                    this.rowSteps = this.speedTable[this.distanceAcc];
                }
                System.currentTimeMillis();
                System.currentTimeMillis();
                if (!this.raceComplete) {
                    this.playerPlace = 1;
                }
                // An opponent 0 to 12 rows ahead counts as ahead only if its trackPos is above 150
                // or it has more results than the player has laps; further away it counts if it is
                // a lap up, or on the same lap and more than 3 rows ahead.
                if (this.mode != 2) {
                    for (short h = 0; h < this.horseCount; ++h) {
                        if (!this.raceComplete) {
                            if (this.horses[h].distance >= this.progress && this.horses[h].distance <= this.progress + 12) {
                                final short trackPos = this.horses[h].trackPos;
                                if (trackPos > 150 || this.horses[h].resultCount > this.lapIndex) {
                                    ++this.playerPlace;
                                }
                            }
                            else if (this.horses[h].resultCount > this.lapIndex || (this.horses[h].resultCount == this.lapIndex && this.horses[h].distance - 3 > this.progress)) {
                                ++this.playerPlace;
                            }
                        }
                        this.horses[h].update();
                    }
                }
                // Steering left without a side skid: lean and leanLeft move left (to at least -7),
                // and the horizon layers scroll right, the near one 6 and the far one 2 pixels per
                // tick.
                if (this.driftLeft && !this.carSprite.skidLeft) {
                    ++this.driftCounterA;
                    if (this.speed > 0 && this.leanLeft > -7) {
                        --this.leanLeft;
                    }
                    this.driftCounterA = 0;
                    this.lean -= 20;
                    if (this.speed > 0 && this.leanLeft < 0 && this.carSprite.driveDirection < 0 && this.carSprite.driveDirection >= -1) {
                        // With driveDirection -1 the road shifts back by 2 * speed * sin(10°) /
                        // 3000; at speed 50 that is 2 * 50 * 173 / 3000 = 5.
                        this.curveOffset = (short)(this.curveOffset + 2L * (this.speed * Race.sinTable[Math.abs(this.carSprite.driveDirection)]) / 3000L);
                    }
                    if (this.speed > 0) {
                        this.horizonNearX += 6;
                        this.horizonFarX += 2;
                    }
                    // Wrapping keeps the sign and removes one layer width: with a 176-pixel layer,
                    // 180 becomes 4 and -180 becomes -4.
                    if (Math.abs(this.horizonNearX) >= this.horizonNear.getWidth()) {
                        if (this.horizonNearX < 0) {
                            this.horizonNearX = (short)(-(Math.abs(this.horizonNearX) - this.horizonNear.getWidth()));
                        }
                        else {
                            this.horizonNearX = (short)(Math.abs(this.horizonNearX) - this.horizonNear.getWidth());
                        }
                    }
                    if (Math.abs(this.horizonFarX) >= this.horizonFar.getWidth()) {
                        if (this.horizonFarX < 0) {
                            this.horizonFarX = (short)(-(Math.abs(this.horizonFarX) - this.horizonFar.getWidth()));
                        }
                        else {
                            this.horizonFarX = (short)(Math.abs(this.horizonFarX) - this.horizonFar.getWidth());
                        }
                    }
                }
                else if (this.speed > 0 && this.leanLeft < 0) {
                    this.driftCounterA = 0;
                    ++this.leanLeft;
                    if (this.carSprite.driveDirection < 0 && this.carSprite.driveDirection >= -1) {
                        this.curveOffset = (short)(this.curveOffset + 2L * (this.speed * Race.sinTable[Math.abs(this.carSprite.driveDirection)]) / 3000L);
                    }
                }
                // A side skid against an opponent halves the speed of the one named by
                // carSprite.sideHitIndex.
                if (this.mode != 2 && this.driftLeft && this.carSprite.skidLeft) {
                    this.horses[this.carSprite.sideHitIndex].speed /= 2;
                }
                if (this.mode != 2 && this.driftRight && this.carSprite.skidRight) {
                    this.horses[this.carSprite.sideHitIndex].speed /= 2;
                }
                // Steering right mirrors the left case, but both horizon layers scroll 6 pixels
                // per tick.
                if (this.driftRight && !this.carSprite.skidRight) {
                    this.lean += 20;
                    ++this.driftCounterB;
                    this.driftCounterB = 0;
                    if (this.speed > 0 && this.leanLeft < 7) {
                        ++this.leanLeft;
                    }
                    if (this.leanLeft > 0 && this.carSprite.driveDirection > 0 && this.carSprite.driveDirection <= 1) {
                        this.curveOffset = (short)(this.curveOffset - 2L * (this.speed * Race.sinTable[Math.abs(this.carSprite.driveDirection)]) / 3000L);
                    }
                    if (this.speed > 0) {
                        this.horizonNearX -= 6;
                        this.horizonFarX -= 6;
                    }
                    if (Math.abs(this.horizonNearX) >= this.horizonNear.getWidth()) {
                        if (this.horizonNearX < 0) {
                            this.horizonNearX = (short)(-(Math.abs(this.horizonNearX) - this.horizonNear.getWidth()));
                        }
                        else {
                            this.horizonNearX = (short)(Math.abs(this.horizonNearX) - this.horizonNear.getWidth());
                        }
                    }
                    if (Math.abs(this.horizonFarX) >= this.horizonFar.getWidth()) {
                        if (this.horizonFarX < 0) {
                            this.horizonFarX = (short)(-(Math.abs(this.horizonFarX) - this.horizonFar.getWidth()));
                        }
                        else {
                            this.horizonFarX = (short)(Math.abs(this.horizonFarX) - this.horizonFar.getWidth());
                        }
                    }
                }
                else if (this.speed > 0 && this.leanLeft > 0) {
                    this.driftCounterB = 0;
                    --this.leanLeft;
                    if (this.leanLeft < 0) {
                        this.leanLeft = 0;
                    }
                    if (this.carSprite.driveDirection > 0 && this.carSprite.driveDirection <= 1) {
                        this.curveOffset = (short)(this.curveOffset - 2L * (this.speed * Race.sinTable[Math.abs(this.carSprite.driveDirection)]) / 3000L);
                    }
                }
                // After the finish the car slows by 3 per tick and sinks 2 pixels; a leftover
                // speed of 2 is snapped to 0.
                if (this.raceFinished && this.speed > 0) {
                    ++this.brakeTicks;
                    this.speed -= 3;
                    this.carSprite.carY += 2;
                    if (this.speed < 0) {
                        this.speed = 0;
                        this.brakeTicks = 0;
                    }
                    if (this.speed == 2) {
                        this.speed = 0;
                    }
                }
                else if (!this.raceFinished) {
                    this.brakeTicks = 0;
                }
                // While the car sprite reports "skid", speed drops by 2 per tick; once it reaches
                // 0 the status is cleared.
                if (this.carSprite.statusText.equals("skid")) {
                    this.speed -= 2;
                    if (this.speed < 0) {
                        this.speed = 0;
                        this.brakeTicks = 0;
                        this.carSprite.statusText = "";
                    }
                }
                // Vertical offset four slices ahead, from the sums drawTrack built last frame.
                this.rowCurveValue = this.rowSumCurve[6 - 2];
                // Automatic gearbox: shift up once speed reaches the current gear's threshold,
                // down once it falls below the previous gear's threshold.
                if (this.autoGear == 0) {
                    if (this.speed >= this.carSprite.gearSpeeds[this.carSprite.gearIndex]) {
                        this.carSprite.shiftUp();
                    }
                    else if (this.carSprite.gearIndex > 0 && this.speed < this.carSprite.gearSpeeds[this.carSprite.gearIndex - 1]) {
                        this.carSprite.shiftDown();
                    }
                }
                this.carSprite.update();
                this.carSprite.checkTrackLimits();
                if (this.mode != 2) {
                    this.carSprite.checkObstacles();
                }
            }
            // Each tick adds 2 tenths, so one displayed second takes five ticks whatever the real
            // frame rate.
            if (!raceStopped) {
                this.clockTenth += 2;
                if (this.clockTenth > 9) {
                    this.clockTenth = 0;
                    ++this.clockSec;
                }
                if (this.clockSec > 59) {
                    this.clockSec = 0;
                    ++this.clockMin;
                }
                final short jitter = this.randomBelow((short)9);
                // The hundredths digit is clockTenth * 10 plus a random 0 to 8, so the display
                // flickers like a fine timer.
                this.clockHund = (short)(this.clockTenth * 10 + jitter);
                if (this.clockHund >= 100) {
                    this.clockHund = 0;
                }
                this.curLapTenth += 2;
                // lapHund is worked out before curLapTenth wraps, so at a tenth value of 10 it
                // comes out 100 or more and is reset to 0.
                this.lapHund = (short)(this.curLapTenth * 10 + jitter);
                if (this.lapHund >= 100) {
                    this.lapHund = 0;
                }
                if (this.curLapTenth > 9) {
                    this.curLapTenth = 0;
                    ++this.curLapSec;
                }
                if (this.curLapSec > 59) {
                    this.curLapSec = 0;
                    ++this.curLapMin;
                }
            }
            this.updateRpm();
            ++this.frameCounter;
            if (this.frameCounter >= 1000) {
                this.frameCounter = 0;
            }
        }
        else if (this.ready && this.intro) {
            // The intro lasts until frameCounter passes 200 at 8 per tick, then hands over to
            // introEnding.
            this.frameCounter += 8;
            if (this.frameCounter > 200) {
                this.intro = false;
                this.introEnding = true;
                this.frameCounter = 0;
            }
        }
    }

    /**
     * Draws the road back to front in ten slices: sky, horizon layers and ground first, then per
     * slice the road strips, grass, centre dashes, pickups, roadside objects, markers, kerbs,
     * gantry, start line and opponents, then sparks and the turn popup. It also feeds per-frame
     * values back to other code: carY, the car's road edges at slice 6 and the opponents' screen
     * positions.
     */
    private final void drawTrack(final Graphics graphics) {
        this.rowSumSlope = new short[11];
        this.rowSumCurve = new short[11];
        this.rowSumSlope[0] = this.rowCurve[this.progress];
        this.rowSumCurve[0] = this.rowHeight[this.progress];
        this.sumSlope = 0;
        this.sumCurve = 0;
        // Builds two levels of sums over the curve values ahead, wrapping to the lap start past
        // trackLength - 1. With a constant curve c the edges come out 2c, 4c, 7c, 11c, so the road
        // bends more the farther it is.
        for (short slice = 0; slice < 11; ++slice) {
            if (this.progress + slice < this.trackLength - 1) {
                this.sumSlope += this.rowCurve[slice + this.progress];
                this.sumCurve += this.rowHeight[slice + this.progress];
            }
            else {
                this.sumSlope += this.rowCurve[slice];
                this.sumCurve += this.rowHeight[slice];
            }
            if (slice == 0) {
                this.rowSumSlope[slice] += this.sumSlope;
                this.rowSumCurve[slice] += this.sumCurve;
            }
            else {
                this.rowSumSlope[slice] = (short)(this.rowSumSlope[slice - 1] + this.sumSlope);
                this.rowSumCurve[slice] = (short)(this.rowSumCurve[slice - 1] + this.sumCurve);
            }
        }
        // A nonzero curveMarks entry at the current row restarts the popup with that code.
        ++this.popupTimer;
        if (this.curveMarks[this.progress] != 0) {
            this.popupValue = (byte)this.curveMarks[this.progress];
            this.popupTimer = 1;
        }
        if (this.palette == 0) {
            graphics.setColor(255, 255, 255);
        }
        else {
            graphics.setColor(229, 223, 235);
        }
        graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        this.topX = 0;
        this.bottomX = 0;
        this.prevRow = (short)(this.visibleRows - 1);
        this.curRow = (short)(this.visibleRows - 1);
        // On trackId 5, reaching the next checkpoint row clears hazardShown and moves the index
        // on.
        if (this.trackId == 5 && this.progress == this.checkpoints[this.checkpointIdx]) {
            this.hazardShown = false;
            if (this.checkpointIdx < this.checkpoints.length - 1) {
                ++this.checkpointIdx;
            }
        }
        // Road is drawn from the farthest slice to the nearest one
        for (short slice = 9; slice >= 0; --slice) {
            // Absolute track row of this slice; past the lap end it wraps to the slice number
            // itself.
            short row;
            if (this.progress + slice < this.trackLength - 1) {
                row = (short)(slice + this.progress);
            }
            else {
                row = slice;
            }
            // The slice spans rowSteps[slice] screen rows, from prevRow (far edge) down to curRow
            // (near edge).
            this.curRow -= this.rowSteps[slice];
            this.topX = (short)(this.centerX + this.rowScale[this.prevRow] * this.curveOffset / 20 + this.rowSumSlope[slice + 1]);
            this.bottomX = (short)(this.centerX + this.rowScale[this.curRow] * this.curveOffset / 20 + this.rowSumSlope[slice]);
            // Road half-width is 3 * rowScale, read one row in from each edge. The first polyX
            // values are overwritten before they are used.
            this.quadX[0] = (short)(this.topX - (short)(this.rowScale[this.prevRow - 1] * 3));
            this.quadX[1] = (short)(this.topX + (short)(this.rowScale[this.prevRow - 1] * 3));
            this.polyX[0] = (short)(this.topX - (short)(this.rowScale[this.prevRow - 1] / 10));
            this.polyX[1] = (short)(this.topX + (short)(this.rowScale[this.prevRow - 1] / 10));
            this.quadX[3] = (short)(this.bottomX - (short)(this.rowScale[this.curRow - 1] * 3));
            this.quadX[2] = (short)(this.bottomX + (short)(this.rowScale[this.curRow - 1] * 3));
            // Far edge y: horizonOffset + screenHeight - prevRow * 5 / 4 plus the height offset;
            // with offset 120, a 220-pixel screen and prevRow 204 this is 340 - 255 = 85. Slice
            // 0's near edge is pushed to the screen bottom plus the offset.
            this.quadY[0] = (short)(this.horizonOffset + GameCore.screenHeight - this.prevRow * 5 / 4 + this.rowSumCurve[slice + 1]);
            if (slice == 0) {
                this.quadY[2] = (short)(this.horizonOffset + GameCore.screenHeight);
            }
            else {
                this.quadY[2] = (short)(this.horizonOffset + GameCore.screenHeight - this.curRow * 5 / 4 + this.rowSumCurve[slice]);
            }
            this.quadY[1] = this.quadY[0];
            this.quadY[3] = this.quadY[2];
            // The farthest slice also draws the background. It is tiled three times per layer so a
            // scroll offset of up to one width either way leaves no gap; anchor 20 is TOP | LEFT.
            if (slice == 9) {
                this.horizonFarY = this.quadY[0] - this.horizonFar.getHeight();
                this.horizonY = (short)(this.horizonOffset + GameCore.screenHeight - this.prevRow * 5 / 4 + this.rowSumCurve[10]);
                if (this.palette == 0) {
                    graphics.drawImage(this.skyImage, 0, 0, 20);
                }
                else {
                    graphics.drawImage(this.skyImage, 0, 0, 20);
                }
                graphics.setColor(60, 67, 2);
                graphics.fillRect(0, this.quadY[0], GameCore.screenWidth, GameCore.screenHeight);
                if (this.horizonFarX > 0) {
                    graphics.drawImage(this.horizonFar, this.horizonFarX + this.horizonFar.getWidth(), this.horizonFarY, 20);
                    graphics.drawImage(this.horizonFar, this.horizonFarX - this.horizonFar.getWidth(), this.horizonFarY, 20);
                    graphics.drawImage(this.horizonFar, this.horizonFarX, this.horizonFarY, 20);
                }
                else {
                    graphics.drawImage(this.horizonFar, this.horizonFarX, this.horizonFarY, 20);
                    graphics.drawImage(this.horizonFar, this.horizonFarX + this.horizonFar.getWidth(), this.horizonFarY, 20);
                    graphics.drawImage(this.horizonFar, this.horizonFarX + 2 * this.horizonFar.getWidth(), this.horizonFarY, 20);
                }
                if (this.horizonNearX <= 0) {
                    graphics.drawImage(this.horizonNear, this.horizonNearX, this.quadY[0] - this.horizonNear.getHeight(), 20);
                    graphics.drawImage(this.horizonNear, this.horizonNearX + this.horizonNear.getWidth(), this.quadY[0] - this.horizonNear.getHeight(), 20);
                    graphics.drawImage(this.horizonNear, this.horizonNearX + this.horizonNear.getWidth() * 2, this.quadY[0] - this.horizonNear.getHeight(), 20);
                }
                else {
                    graphics.drawImage(this.horizonNear, this.horizonNearX - this.horizonNear.getWidth(), this.quadY[0] - this.horizonNear.getHeight(), 20);
                    graphics.drawImage(this.horizonNear, this.horizonNearX, this.quadY[0] - this.horizonNear.getHeight(), 20);
                    graphics.drawImage(this.horizonNear, this.horizonNearX + this.horizonNear.getWidth(), this.quadY[0] - this.horizonNear.getHeight(), 20);
                }
            }
            // Traces the far-left to near-left edge and stamps the road strip for each y, which
            // paints the road surface of this slice.
            this.drawRoadStrips(this.quadX[0], this.quadY[0], this.quadX[3], this.quadY[3], this.horizonY, graphics);
            final short absoluteRow = (short)(this.progress + slice);
            // The road surface details are drawn only when the near edge lies at or below the far
            // edge, so a slice hidden by a hill draws none of them.
            if (this.quadY[2] >= this.quadY[0]) {
                // Moves on to the next segmentBounds pair once progress passes the end of the
                // current one, stopping at the last pair.
                if (this.progress > this.segmentBounds[this.checkIndex + 1] && this.checkIndex != this.segmentBounds.length - 2) {
                    this.checkIndex += 2;
                }
                if (this.palette == 0) {
                    graphics.setColor(100, 110, 40);
                    this.grassColor = -10195416;
                }
                else {
                    graphics.setColor(90, 100, 10);
                    this.grassColor = -10853366;
                }
                int rightX;
                int rightY;
                // Grass right of the road: a triangle fills the slanted gap between the far and
                // near right corners, then a rectangle fills to the screen edge.
                if (this.quadX[2] > this.quadX[1]) {
                    rightX = this.quadX[2];
                    rightY = this.quadY[1];
                }
                else {
                    rightX = this.quadX[1];
                    rightY = this.quadY[2];
                }
                graphics.setColor(this.grassColor);
                graphics.fillTriangle(this.quadX[1], this.quadY[1], rightX, rightY, this.quadX[2], this.quadY[2]);
                graphics.fillRect(rightX, this.quadY[1], GameCore.screenWidth - this.quadX[2], this.quadY[2] - this.quadY[1]);
                int leftX;
                int leftY;
                if (this.quadX[3] < this.quadX[0]) {
                    leftX = this.quadX[3];
                    leftY = this.quadY[0];
                }
                else {
                    leftX = this.quadX[0];
                    leftY = this.quadY[3];
                }
                if (this.quadX[3] < this.quadX[0]) {
                    final int farX = this.quadX[0];
                }
                else {
                    final int farX = this.quadX[3];
                }
                graphics.setColor(this.grassColor);
                graphics.fillTriangle(this.quadX[0], this.quadY[0], leftX, leftY, this.quadX[3], this.quadY[3]);
                graphics.fillRect(0, this.quadY[0], leftX + 1, this.quadY[3] - this.quadY[0]);
                // Checkered start and finish rows
                if (row == 0 || row == this.trackLength - 2) {
                    for (short square = 0; square < 12; ++square) {
                        this.polyX[0] = this.quadX[0] + this.rowScale[this.prevRow - 1] * square / 4;
                        this.polyX[1] = this.quadX[1] - this.rowScale[this.prevRow - 1] * square / 4;
                        this.polyX[2] = this.quadX[2] - this.rowScale[this.curRow - 1] * square / 4;
                        this.polyX[3] = this.quadX[3] + this.rowScale[this.curRow - 1] * square / 4;
                        if (square % 2 == 0) {
                            graphics.setColor(-1);
                            graphics.fillTriangle(this.polyX[0], this.quadY[0], this.polyX[1], this.quadY[1], this.polyX[3], this.quadY[3]);
                            graphics.fillTriangle(this.polyX[1], this.quadY[1], this.polyX[2], this.quadY[2], this.polyX[3], this.quadY[3]);
                        }
                        else {
                            graphics.setColor(-16777216);
                            graphics.fillTriangle(this.polyX[0], this.quadY[0], this.polyX[1], this.quadY[1], this.polyX[3], this.quadY[3]);
                            graphics.fillTriangle(this.polyX[1], this.quadY[1], this.polyX[2], this.quadY[2], this.polyX[3], this.quadY[3]);
                        }
                    }
                }
                // Pickup size by slice distance: 8 to 9 use 3, 5 to 7 use 2, 2 to 4 use 1, and 0
                // to 1 use 0.
                if (slice <= 9 && slice >= 8) {
                    this.pickupSize = 3;
                }
                else if (slice <= 7 && slice >= 5) {
                    this.pickupSize = 2;
                }
                else if (slice <= 6 && slice >= 2) {
                    this.pickupSize = 1;
                }
                else if (slice < 2) {
                    this.pickupSize = 0;
                }
                if (this.pickupSide == 0) {
                    this.pickupX = this.topX - this.pickupWidths[this.pickupSize];
                }
                else if (this.pickupSide == 1) {
                    this.pickupX = this.topX;
                }
                else {
                    this.pickupX = this.topX + this.pickupWidths[this.pickupSize];
                }
                this.drawPickups(graphics, row, this.pickupX, this.quadY[0], this.pickupSize);
                // Centre-line dash on every other absolute row, slightly right of centre (from
                // -scale/25 to +scale/8).
                if (absoluteRow % 2 == 0) {
                    this.polyX[0] = this.topX - this.rowScale[this.prevRow - 1] / 25;
                    this.polyX[1] = this.topX + this.rowScale[this.prevRow - 1] / 8;
                    this.polyX[2] = this.bottomX + this.rowScale[this.curRow - 1] / 8;
                    this.polyX[3] = this.bottomX - this.rowScale[this.curRow - 1] / 25;
                    this.polyY[0] = this.quadY[0];
                    this.polyY[1] = this.quadY[0];
                    this.polyY[2] = this.quadY[2];
                    this.polyY[3] = this.quadY[2];
                    graphics.setColor(-2702297);
                    graphics.fillTriangle(this.polyX[0], this.polyY[0], this.polyX[1], this.polyY[1], this.polyX[3], this.polyY[3]);
                    graphics.fillTriangle(this.polyX[1], this.polyY[1], this.polyX[2], this.polyY[2], this.polyX[3], this.polyY[3]);
                }
            }
            // Slices 8 and 9 use roadside size index 1, the nearer slices index 0.
            int imageSize = 1;
            if (slice == 9) {
                imageSize = 1;
            }
            else if (slice <= 8 && slice > 7) {
                imageSize = 1;
            }
            else if (slice <= 7 && slice > 4) {
                imageSize = 0;
            }
            else if (slice <= 4) {
                imageSize = 0;
            }
            // Roadside objects stand on even rows just outside each road edge; the left side goes
            // through viewport.drawImageRegion with transform 2, the right side through a plain
            // drawImage.
            if (row % 2 == 0) {
                if (this.leftRoadside[row] != -1) {
                    GameCore.viewport.drawImageRegion(graphics, this.roadsideImages[this.leftRoadside[row]][imageSize], this.quadX[0] - this.roadsideWidths[this.leftRoadside[row]][imageSize] - this.rowScale[this.curRow - 1] * 3, this.quadY[0] - this.roadsideImages[this.leftRoadside[row]][imageSize].getHeight() + 3, 0, 0, this.roadsideImages[this.leftRoadside[row]][imageSize].getWidth(), this.roadsideImages[this.leftRoadside[row]][imageSize].getHeight(), 2, 0);
                }
                if (this.rightRoadside[row] != -1) {
                    graphics.drawImage(this.roadsideImages[Math.abs(this.rightRoadside[row])][imageSize], this.quadX[1] + this.rowScale[this.curRow - 1] * 3, this.quadY[0] - this.roadsideImages[this.rightRoadside[row]][imageSize].getHeight() + 3, 20);
                }
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            }
            // Markers sit beyond the roadside objects on even rows from slice 2 outward, and only
            // where the row has a roadside object; the segmentBounds pair and its flag can hide
            // one side.
            if (row % 2 == 0 && slice > 1) {
                if ((row < this.segmentBounds[this.checkIndex] || row > this.segmentBounds[this.checkIndex + 1] || this.segmentFlags[this.checkIndex] != 0) && this.leftRoadside[row] != -1) {
                    GameCore.viewport.drawImageRegion(graphics, this.markerImage, this.quadX[0] - this.roadsideWidths[this.leftRoadside[row]][imageSize] - this.markerImage.getWidth() - this.rowScale[this.curRow - 1] * 3, this.quadY[0] - this.markerImage.getHeight() + slice * 4 - 7, 0, 0, this.markerImage.getWidth(), this.markerImage.getHeight(), 2, 0);
                }
                if ((row < this.segmentBounds[this.checkIndex] || row > this.segmentBounds[this.checkIndex + 1] || this.segmentFlags[this.checkIndex] != 1) && this.rightRoadside[row] != -1) {
                    graphics.drawImage(this.markerImage, this.quadX[1] + this.roadsideWidths[this.rightRoadside[row]][imageSize] + this.rowScale[this.curRow - 1] * 3, this.quadY[0] - this.markerImage.getHeight() + slice * 4 - 7, 20);
                }
            }
            if (this.quadY[2] >= this.quadY[0]) {
                // Bridge rows use a narrow edge of rowScale / 4 instead of 3 * rowScale.
                if (row >= this.bridgeStart && row <= this.bridgeEnd) {
                    this.polyX[0] = this.quadX[3] - this.rowScale[this.curRow - 1] / 4;
                    this.polyX[1] = this.quadX[3] - this.rowScale[this.curRow - 1] / 4;
                    this.polyX[2] = this.quadX[0] - this.rowScale[this.prevRow - 1] / 4;
                    this.polyX[3] = this.quadX[0] - this.rowScale[this.prevRow - 1] / 4;
                }
                else {
                    this.polyX[0] = this.quadX[3] - this.rowScale[this.curRow - 1] * 3;
                    this.polyX[1] = this.quadX[3] - this.rowScale[this.curRow - 1] * 3;
                    this.polyX[2] = this.quadX[0] - this.rowScale[this.prevRow - 1] * 3;
                    this.polyX[3] = this.quadX[0] - this.rowScale[this.prevRow - 1] * 3;
                }
                // Slice 6 hands the car sprite its left road limit, 20 pixels in from this edge,
                // before polyX is reused for the kerb.
                if (6 == slice) {
                    this.carSprite.leftEdgeX = (short)(this.polyX[0] + 20);
                }
                this.polyY[0] = this.quadY[3];
                this.polyY[1] = this.quadY[3] - (short)(this.rowScale[this.curRow - 1] / 3);
                this.polyY[2] = this.quadY[0] - (short)(this.rowScale[this.prevRow - 1] / 3);
                this.polyY[3] = this.quadY[0];
                // Red and white kerbs along curves
                if (row >= 5 && row < this.trackLength - 5 && (this.rowCurve[row] != 0 || this.rowCurve[row + 1] != 0 || this.rowCurve[row + 2] != 0 || this.rowCurve[row + 3] != 0 || this.rowCurve[row - 1] != 0 || this.rowCurve[row - 2] != 0 || this.rowCurve[row - 3] != 0)) {
                    this.polyX[0] = this.quadX[3];
                    this.polyY[0] = this.quadY[3];
                    this.polyX[1] = this.quadX[3] + this.rowScale[this.curRow - 1] / 4;
                    this.polyY[1] = this.quadY[3];
                    this.polyX[2] = this.quadX[0] + this.rowScale[this.prevRow - 1] / 4;
                    this.polyY[2] = this.quadY[0];
                    this.polyX[3] = this.quadX[0];
                    this.polyY[3] = this.quadY[0];
                    if (absoluteRow % 2 == 0) {
                        graphics.setColor(-65536);
                        graphics.fillTriangle(this.polyX[0], this.polyY[0], this.polyX[1], this.polyY[1], this.polyX[3], this.polyY[3]);
                        graphics.fillTriangle(this.polyX[1], this.polyY[1], this.polyX[2], this.polyY[2], this.polyX[3], this.polyY[3]);
                    }
                    else {
                        graphics.setColor(-1);
                        graphics.fillTriangle(this.polyX[0], this.polyY[0], this.polyX[1], this.polyY[1], this.polyX[3], this.polyY[3]);
                        graphics.fillTriangle(this.polyX[1], this.polyY[1], this.polyX[2], this.polyY[2], this.polyX[3], this.polyY[3]);
                    }
                }
                if (row >= this.bridgeStart && row <= this.bridgeEnd) {
                    this.polyX[0] = this.quadX[2] + this.rowScale[this.curRow - 1] / 4;
                    this.polyX[1] = this.quadX[2] + this.rowScale[this.curRow - 1] / 4;
                    this.polyX[2] = this.quadX[1] + this.rowScale[this.prevRow - 1] / 4;
                    this.polyX[3] = this.quadX[1] + this.rowScale[this.prevRow - 1] / 4;
                }
                else {
                    this.polyX[0] = this.quadX[2] + this.rowScale[this.curRow - 1] * 3;
                    this.polyX[1] = this.quadX[2] + this.rowScale[this.curRow - 1] * 3;
                    this.polyX[2] = this.quadX[1] + this.rowScale[this.prevRow - 1] * 3;
                    this.polyX[3] = this.quadX[1] + this.rowScale[this.prevRow - 1] * 3;
                }
                // Right road limit for the car sprite, 20 pixels in from this edge, taken before
                // polyX is overwritten.
                if (6 == slice) {
                    this.carSprite.rightEdgeX = (short)(this.polyX[1] - 20);
                }
                this.polyY[0] = this.quadY[2];
                this.polyY[1] = this.quadY[2] - (short)(this.rowScale[this.curRow - 1] / 3);
                this.polyY[2] = this.quadY[1] - (short)(this.rowScale[this.prevRow - 1] / 3);
                this.polyY[3] = this.quadY[1];
                if (row >= 5 && row < this.trackLength - 5 && (this.rowCurve[row] != 0 || this.rowCurve[row + 1] != 0 || this.rowCurve[row + 2] != 0 || this.rowCurve[row + 3] != 0 || this.rowCurve[row - 1] != 0 || this.rowCurve[row - 2] != 0 || this.rowCurve[row - 3] != 0)) {
                    this.polyX[0] = this.quadX[2];
                    this.polyY[0] = this.quadY[2];
                    this.polyX[1] = this.quadX[2] - this.rowScale[this.curRow - 1] / 4;
                    this.polyY[1] = this.quadY[2];
                    this.polyX[2] = this.quadX[1] - this.rowScale[this.prevRow - 1] / 4;
                    this.polyY[2] = this.quadY[1];
                    this.polyX[3] = this.quadX[1];
                    this.polyY[3] = this.quadY[1];
                    if (absoluteRow % 2 == 0) {
                        graphics.setColor(-65536);
                        graphics.fillTriangle(this.polyX[0], this.polyY[0], this.polyX[1], this.polyY[1], this.polyX[3], this.polyY[3]);
                        graphics.fillTriangle(this.polyX[1], this.polyY[1], this.polyX[2], this.polyY[2], this.polyX[3], this.polyY[3]);
                    }
                    else {
                        graphics.setColor(-1);
                        graphics.fillTriangle(this.polyX[0], this.polyY[0], this.polyX[1], this.polyY[1], this.polyX[3], this.polyY[3]);
                        graphics.fillTriangle(this.polyX[1], this.polyY[1], this.polyX[2], this.polyY[2], this.polyX[3], this.polyY[3]);
                    }
                }
            }
            // Overhead gantry
            if (row == 25 || row == this.trackLength - 60) {
                // This getFont result is not kept. The gantry is two posts, a full-width grey
                // banner and a black stripe, then lower post parts down to the near edge.
                Font.getFont(0, 1, 0);
                final short postX = (short)(this.quadX[0] - this.rowScale[this.prevRow] * 3 - this.rowScale[this.prevRow] / 3);
                final short postY = (short)(this.quadY[0] - this.rowScale[this.prevRow] * 3);
                graphics.setColor(160, 160, 160);
                graphics.fillRect(postX, postY, this.rowScale[this.prevRow] / 3, this.rowScale[this.prevRow] * 3);
                graphics.fillRect((short)(this.quadX[1] + this.rowScale[this.prevRow] * 3), postY, this.rowScale[this.prevRow] / 3, this.rowScale[this.prevRow] * 3);
                final int bannerX = 0;
                final short bannerY = (short)(this.quadY[0] - this.rowScale[this.prevRow] * 3);
                graphics.setColor(160, 160, 160);
                graphics.fillRect(bannerX, bannerY, GameCore.screenWidth, this.rowScale[this.prevRow]);
                if ((byte)(7 - (slice - 2)) > 6) {
                    final int clamped = 6;
                }
                graphics.setColor(0, 0, 0);
                final short stripeY = (short)(this.quadY[0] - this.rowScale[this.prevRow] * 2);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, stripeY, GameCore.screenWidth, this.rowScale[this.prevRow] / 3);
                final short lowPostX = (short)(this.quadX[3] - this.rowScale[this.curRow] * 3 - this.rowScale[this.curRow] / 3);
                final short lowPostY = (short)(this.quadY[0] - this.rowScale[this.prevRow] * 2);
                graphics.setColor(160, 160, 160);
                graphics.fillRect(lowPostX, lowPostY, this.rowScale[this.curRow] / 3, this.quadY[3] - lowPostY);
                graphics.fillRect((short)(this.quadX[2] + this.rowScale[this.curRow] * 3), lowPostY, this.rowScale[this.curRow] / 3, this.quadY[3] - lowPostY);
            }
            // Thirty rows before the lap end the start text is replaced once.
            if (row == this.trackLength - 30 && this.statusMessage.equals("START START START")) {
                this.statusMessage = "ROADSTAR ROADSTAR ROADSTAR ROADSTAR ROADSTAR";
            }
            // Start line
            if ((row == 15 && this.lapIndex == 0) || row == this.trackLength - 25) {
                Font font;
                if (slice >= 2) {
                    font = Font.getFont(0, 1, 0);
                }
                else {
                    font = Font.getFont(0, 1, 16);
                }
                final short lineRow = this.prevRow;
                if ((byte)(7 - (slice - 2)) > 6) {
                    final int clamped = 6;
                }
                graphics.setFont(font);
                final short lineX = (short)(this.quadX[0] - this.rowScale[this.prevRow]);
                final short lineY = (short)(this.quadY[0] - this.rowScale[lineRow] * 2);
                graphics.setColor(255, 0, 0);
                graphics.fillRect(lineX, lineY, this.quadX[1] + this.rowScale[this.prevRow] - lineX, this.rowScale[lineRow] / 2);
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            }
            // The car is pinned to screen row 150 (150 * 5 / 4 = 187 pixels above the bottom plus
            // the offset) and follows the height six slices ahead.
            this.carSprite.carY = (short)(this.horizonOffset + GameCore.screenHeight - 150 * 5 / 4 + this.rowSumCurve[6]);
            // At slice 9 each opponent from 1 row behind to 17 rows ahead gets a slice index: the
            // first step where the running sum of speedTable[0] (50, 90, 120, ...) reaches its
            // trackPos, so trackPos 100 lands on step 2.
            if (slice == 9 && this.mode != 2) {
                for (short h = 0; h < this.horseCount; ++h) {
                    this.horses[h].spread = -1;
                }
                for (short h = 0; h < this.horseCount; ++h) {
                    short depth = 0;
                    if (this.horses[h].distance >= this.progress - 1 && this.horses[h].distance <= this.progress + 17 && this.horses[h].trackPos <= 204) {
                        for (short step = 0; step < 18; ++step) {
                            depth += this.speedTable[0][step];
                            if (this.horses[h].trackPos <= depth) {
                                this.horses[h].spread = step;
                                break;
                            }
                        }
                        if (this.horses[h].spread != -1 && this.horses[h].trackPos >= 0) {
                            this.horses[h].updateStanding();
                            // Lane 0 centres the opponent on the road; lanes 1 and 2 shift it by 2
                            // * rowScale to the left or right.
                            if (this.horses[h].lane == 0) {
                                this.horses[h].screenX = (short)(this.centerX + this.rowScale[this.horses[h].trackPos] * this.curveOffset / 20 + this.rowSumSlope[this.horses[h].spread] - this.horses[h].width / 2);
                                this.horses[h].screenY = (short)(this.horizonOffset - 12 + GameCore.screenHeight - this.horses[h].trackPos * 5 / 4 + this.rowSumCurve[this.horses[h].spread]);
                                this.horses[h].x = this.horses[h].screenX;
                            }
                            else if (this.horses[h].lane == 1) {
                                this.horses[h].screenX = (short)(this.centerX + this.rowScale[this.horses[h].trackPos] * this.curveOffset / 20 + this.rowSumSlope[this.horses[h].spread] - this.rowScale[this.horses[h].trackPos] * 2 - this.horses[h].width + 5);
                                this.horses[h].screenY = (short)(this.horizonOffset - 12 + GameCore.screenHeight - this.horses[h].trackPos * 5 / 4 + this.rowSumCurve[this.horses[h].spread]);
                                this.horses[h].x = this.horses[h].screenX;
                            }
                            else if (this.horses[h].lane == 2) {
                                this.horses[h].screenX = (short)(this.centerX + this.rowScale[this.horses[h].trackPos] * this.curveOffset / 20 + this.rowSumSlope[this.horses[h].spread] + this.rowScale[this.horses[h].trackPos] * 2 - this.horses[h].width + 5);
                                this.horses[h].screenY = (short)(this.horizonOffset - 12 + GameCore.screenHeight - this.horses[h].trackPos * 5 / 4 + this.rowSumCurve[this.horses[h].spread]);
                                this.horses[h].x = this.horses[h].screenX;
                            }
                            this.horses[h].updateStanding();
                        }
                        else {
                            this.horses[h].screenX = 0;
                            this.horses[h].screenY = 0;
                        }
                    }
                    else {
                        this.horses[h].screenX = 0;
                        this.horses[h].screenY = 0;
                    }
                }
            }
            // Opponents 0 to 16 rows ahead are painted in each slice pass, once for every slice.
            if (this.mode != 2) {
                for (short h = 0; h < this.horseCount; ++h) {
                    if (this.horses[h].distance >= this.progress && this.horses[h].distance <= this.progress + 16) {
                        if (slice <= 5) {
                            this.horses[h].paint(graphics);
                        }
                        else {
                            this.horses[h].paint(graphics);
                        }
                    }
                }
            }
            this.prevRow = this.curRow;
        }
        // Sparks and the turn popup go on top of the whole road; any exception while drawing the
        // popup is ignored.
        if (this.sparksOn && !raceStopped) {
            this.drawSparks(graphics);
        }
        try {
            if (this.popupTimer > 0 && this.popupTimer < 8) {
                // Anchor 17 is HCENTER | TOP. Negative codes use drawImage and positive codes
                // drawImageRegion with transform 2, from the same four popup images.
                if (this.popupValue < 0) {
                    graphics.drawImage(this.popupImages[Math.abs(this.popupValue) - 1], GameCore.screenWidth / 2, 50, 17);
                }
                else if (this.popupValue > 0) {
                    GameCore.viewport.drawImageRegion(graphics, this.popupImages[Math.abs(this.popupValue) - 1], GameCore.screenWidth / 2, 50, 0, 0, this.popupImages[Math.abs(this.popupValue) - 1].getWidth(), this.popupImages[Math.abs(this.popupValue) - 1].getHeight(), 2, 0);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws or collects the pickup for a road row: only rows listed in pathMarks carry one, and
     * one pickup is live at a time. If the car's hit box (its body width less 10 pixels each side)
     * overlaps the pickup, it flashes, is marked taken and adds 25 ticks of boost; a taken pickup
     * re-arms at a new random side once its row scrolls below the screen.
     */
    private void drawPickups(final Graphics graphics, final short row, final int x, final int y, final byte size) {
        if (this.pathMarks != null) {
            for (int i = 0; i < this.pathMarks.length; ++i) {
                if (!this.pickupTaken) {
                    if (row == this.pathMarks[i]) {
                        // The pickup's box is centred on x and sits one and a half heights above
                        // y.
                        if (!GameCore.intersects(this.carSprite.bodyX + 10, this.carSprite.bodyY, this.carBodies[Math.abs(this.carSprite.driveDirection)].getWidth() - 20, this.carBodies[Math.abs(this.carSprite.driveDirection)].getHeight(), x - this.pickupWidths[size] / 2, y - this.pickupHeights[size] - this.pickupHeights[size] / 2, this.pickupWidths[size], this.pickupHeights[size])) {
                            // The clip shows one size from the sheet of four.
                            graphics.setClip(x - this.pickupWidths[size] / 2, y - this.pickupHeights[size], this.pickupWidths[size], this.pickupHeights[size]);
                            graphics.drawImage(this.pickupImage, x - this.pickupOffsetX[size] - this.pickupWidths[size] / 2, y - this.pickupOffsetY[size] - this.pickupHeights[size], 20);
                            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                        }
                        else {
                            graphics.drawImage(this.pickupFlash, x - this.pickupFlash.getWidth() / 2, y - this.pickupHeights[size] - this.pickupHeights[size], 20);
                            this.pickupTaken = true;
                            this.boostTime += 25;
                        }
                    }
                }
                else if (row == this.pathMarks[i] && y - this.pickupHeights[size] > GameCore.screenHeight) {
                    this.pickupSide = this.randomBelow((short)3);
                    this.pickupTaken = false;
                }
            }
            return;
        }
    }

    /**
     * Fills curveMarks with turn popups placed 9 rows ahead of each interior breakpoint, clamped
     * to row 0. Rows are d * scaleNum / scaleDen, times trackScale on stage tracks (trackId 1: 16
     * → 10 → 40). Three breakpoints within 9 rows of each other become one chicane code 4;
     * otherwise |angle| up to 90 gives 1, up to 120 gives 2 and beyond gives 3, signed by the
     * angle.
     */
    public void buildTurnMarks() {
        short markRow = 0;
        // Sized trackLengths + 20 so marks slightly past the lap still fit.
        this.curveMarks = new int[this.trackLengths[this.trackId] + 20];
        short index = 1;
        while (index < this.pathDistance.length - 1) {
            // The chicane test needs two more breakpoints, so it only runs while at least two lie
            // ahead; the last two interior points take the plain path further down.
            if (index < this.pathDistance.length - 3) {
                short nextRow;
                short thirdRow;
                if (this.trackId > 5) {
                    markRow = (short)(this.pathDistance[index] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]);
                    nextRow = (short)(this.pathDistance[index + 1] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]);
                    thirdRow = (short)(this.pathDistance[index + 2] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]);
                }
                else {
                    markRow = (short)(this.pathDistance[index] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.trackScale[this.trackId]);
                    nextRow = (short)(this.pathDistance[index + 1] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.trackScale[this.trackId]);
                    thirdRow = (short)(this.pathDistance[index + 2] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.trackScale[this.trackId]);
                }
                // Three turns close together are marked as a chicane
                if (nextRow - markRow <= 9 && thirdRow - nextRow <= 9) {
                    if (markRow - 9 >= 0) {
                        this.curveMarks[markRow - 9] = 4;
                    }
                    else {
                        this.curveMarks[0] = 4;
                    }
                    index += 3;
                    continue;
                }
                int direction;
                if (this.pathAngle[index] < 0) {
                    direction = -1;
                }
                else {
                    direction = 1;
                }
                if (Math.abs(this.pathAngle[index]) <= 90) {
                    if (markRow - 9 >= 0) {
                        this.curveMarks[markRow - 9] = direction * 1;
                    }
                    else {
                        this.curveMarks[0] = direction * 1;
                    }
                    ++index;
                    continue;
                }
                if (Math.abs(this.pathAngle[index]) > 90 && Math.abs(this.pathAngle[index]) <= 120) {
                    if (markRow - 9 >= 0) {
                        this.curveMarks[markRow - 9] = direction * 2;
                    }
                    else {
                        this.curveMarks[0] = direction * 2;
                    }
                    ++index;
                    continue;
                }
                if (Math.abs(this.pathAngle[index]) > 120) {
                    if (markRow - 9 >= 0) {
                        this.curveMarks[markRow - 9] = direction * 3;
                    }
                    else {
                        this.curveMarks[0] = direction * 3;
                    }
                    ++index;
                }
                continue;
            }
            // Same row conversion as above in one expression: trackScale applies only to stage
            // tracks.
            markRow = (short)(this.pathDistance[index] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * (this.trackId > 5 ? 1 : this.trackScale[this.trackId]));
            int direction;
            if (this.pathAngle[index] < 0) {
                direction = -1;
            }
            else {
                direction = 1;
            }
            if (Math.abs(this.pathAngle[index]) <= 90) {
                if (markRow - 9 >= 0) {
                    this.curveMarks[markRow - 9] = direction * 1;
                }
                else {
                    this.curveMarks[0] = direction * 1;
                }
                ++index;
                continue;
            }
            if (Math.abs(this.pathAngle[index]) > 90 && Math.abs(this.pathAngle[index]) <= 120) {
                if (markRow - 9 >= 0) {
                    this.curveMarks[markRow - 9] = direction * 2;
                }
                else {
                    this.curveMarks[0] = direction * 2;
                }
                ++index;
                continue;
            }
            if (Math.abs(this.pathAngle[index]) > 120) {
                if (markRow - 9 >= 0) {
                    this.curveMarks[markRow - 9] = direction * 3;
                }
                else {
                    this.curveMarks[0] = direction * 3;
                }
                ++index;
            }
        }
    }

    /**
     * Draws one full frame: road and scenery, track icon, car, position markers or minimap, boost
     * flames, then the place, lap and clock boxes, the lap time banner, countdown, intro panel,
     * race-over text and any tutorial tip.
     */
    public void paintGame(final Graphics graphics) {
        if (!this.needsInit && this.ready && !this.needsInit) {
            graphics.setColor(105, 142, 248);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.drawTrack(graphics);
            // Stage tracks show their icon and per-car dots on a built outline; circuits show the
            // scrolling minimap.
            if (this.trackId <= 5) {
                graphics.drawImage(this.trackIcons[this.trackId], 8, 9, 20);
            }
            graphics.setColor(255, 0, 0);
            this.carSprite.draw(graphics);
            if (this.trackId <= 5) {
                if (this.mode != 2) {
                    this.drawCarMarker(graphics, this.horses[0].distance, this.horses[0].horseIndex);
                    if (!GameCore.bossRace) {
                        this.drawCarMarker(graphics, this.horses[1].distance, this.horses[1].horseIndex);
                        this.drawCarMarker(graphics, this.horses[2].distance, this.horses[2].horseIndex);
                    }
                }
                this.drawCarMarker(graphics, this.progress, (short)0);
            }
            else {
                this.drawMinimap(graphics, this.progress, (short)0);
            }
            if (this.sparksOn && !raceStopped) {
                this.carSprite.drawFlames(graphics);
            }
            if (this.mode != 2) {
                // The place box is sized from "8/8" and placed left of the pause button.
                final int boxX = GameCore.screenWidth - GameCanvas.font.stringWidth("8/8") - 6 - this.screen.pauseButton.getWidth() - 1;
                final int boxY = 4 + GameCanvas.font.getHeight() + 4;
                final int boxWidth = GameCanvas.font.stringWidth("8/8") + 5;
                final int boxHeight = GameCanvas.font.getHeight() + 1;
                GameCanvas.font.setGlyphs(GameCanvas.hudGlyphs);
                this.drawPanel(graphics, boxX, boxY, boxWidth, boxHeight, 1384216, 1353158);
                GameCanvas.font.drawText(graphics, new StringBuffer().append(this.playerPlace).append("/").append(this.horseCount + 1).toString(), boxX + 3, boxY + 2, 20);
            }
            if (GameCore.lapCount > 1) {
                GameCanvas.font.setGlyphs(GameCanvas.hudGlyphs);
                this.drawPanel(graphics, GameCore.screenWidth - GameCanvas.font.stringWidth(new StringBuffer("LAP - ").append(this.lapIndex + 1).append("/").append(GameCore.lapCount).toString()) - 6 - this.screen.pauseButton.getWidth() - 1, 3 * GameCanvas.font.getHeight(), GameCanvas.font.stringWidth("LAP - 8/8") + 5, GameCanvas.font.getHeight() + 1, 1384216, 1353158);
                // After the last lap lapIndex equals lapCount, so the text shows lapCount/lapCount
                // instead of going one past.
                if (this.lapIndex == GameCore.lapCount) {
                    GameCanvas.font.drawText(graphics, new StringBuffer("LAP - ").append(GameCore.lapCount).append("/").append(GameCore.lapCount).toString(), GameCore.screenWidth - GameCanvas.font.stringWidth(new StringBuffer("LAP - ").append(this.lapIndex + 1).append("/").append(GameCore.lapCount).toString()) - 6 - this.screen.pauseButton.getWidth() + 2, 3 * GameCanvas.font.getHeight() + 2, 20);
                }
                else {
                    GameCanvas.font.drawText(graphics, new StringBuffer("LAP - ").append(this.lapIndex + 1).append("/").append(GameCore.lapCount).toString(), GameCore.screenWidth - GameCanvas.font.stringWidth(new StringBuffer("LAP - ").append(this.lapIndex + 1).append("/").append(GameCore.lapCount).toString()) - 6 - this.screen.pauseButton.getWidth() + 2, 3 * GameCanvas.font.getHeight() + 2, 20);
                }
            }
            GameCanvas.font.setGlyphs(GameCanvas.hudGlyphs);
            // The clock box is sized from the text "88 : 88 : 88" plus the clock icon and placed
            // left of the pause button.
            final int clockX = GameCore.screenWidth - GameCanvas.font.stringWidth("88 : 88 : 88") - 5 - this.clockFrame.getWidth() - 1 - this.screen.pauseButton.getWidth() - 1;
            final int clockY = 2;
            this.drawPanel(graphics, clockX, clockY, GameCanvas.font.stringWidth("88 : 88 : 88") + 5 + this.clockIcon.getWidth(), GameCanvas.font.getHeight() + 1, 1384216, 1353158);
            GameCanvas.font.drawText(graphics, new StringBuffer(" ").append(this.clockMin).append(" : ").append(this.clockSec).append(" : ").append(this.clockHund).toString(), clockX + 5 + this.clockFrame.getWidth() + 1, clockY + 2, 20);
            graphics.drawImage(this.clockIcon, clockX + 3, clockY + 2, 20);
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            // showLapTime is only true after a lap end has counted, so lapIndex - 1 indexes the
            // lap just finished.
            if (this.showLapTime && !this.raceComplete) {
                this.formatLapTime(this.lapMinutes[this.lapIndex - 1], this.lapSeconds[this.lapIndex - 1], this.lapHundredths[this.lapIndex - 1]);
                this.boldFont = Font.getFont(0, 1, 0);
                graphics.setFont(this.boldFont);
                final short textX = (short)((GameCore.screenWidth - this.boldFont.stringWidth(new StringBuffer("Lap time: ").append(this.lapTimeText).toString())) / 2);
                graphics.setColor(0, 0, 0);
                graphics.fillRoundRect(textX - 3, 41, this.boldFont.stringWidth(new StringBuffer("Lap time: ").append(this.lapTimeText).toString()) + 4, this.boldFont.getHeight() + 4, 5, 5);
                graphics.setColor(255, 210, 100);
                graphics.drawString(new StringBuffer("Lap time: ").append(this.lapTimeText).toString(), textX, 44, 20);
            }
            if (this.showCountdown) {
                graphics.drawString(new StringBuffer(String.valueOf(this.countdown)).toString(), 36, 34, 20);
            }
            // The panel slides down with frameCounter until y 80, then the five icons appear in
            // turn every 20 counts and all disappear at 180.
            if (this.intro) {
                final short panelX = (short)((GameCore.screenWidth - this.panelImage.getWidth()) / 2);
                short panelY;
                if (this.frameCounter >= 0 && this.frameCounter < 80) {
                    panelY = this.frameCounter;
                }
                else {
                    panelY = 80;
                }
                graphics.drawImage(this.panelImage, panelX, panelY, 20);
                if (this.frameCounter > 80 && this.frameCounter < 180) {
                    graphics.drawImage(this.panelIcons[0], panelX + GameConstants.panelIconInset, panelY + 10, 20);
                }
                if (this.frameCounter > 100 && this.frameCounter < 180) {
                    graphics.drawImage(this.panelIcons[1], panelX + GameConstants.panelIconInset + (GameConstants.panelIconGap + this.panelIcons[0].getWidth()), panelY + 10, 20);
                }
                if (this.frameCounter > 120 && this.frameCounter < 180) {
                    graphics.drawImage(this.panelIcons[2], panelX + GameConstants.panelIconInset + 2 * (GameConstants.panelIconGap + this.panelIcons[0].getWidth()), panelY + 10, 20);
                }
                if (this.frameCounter > 140 && this.frameCounter < 180) {
                    graphics.drawImage(this.panelIcons[3], panelX + GameConstants.panelIconInset + 3 * (GameConstants.panelIconGap + this.panelIcons[0].getWidth()), panelY + 10, 20);
                }
                if (this.frameCounter > 160 && this.frameCounter < 180) {
                    graphics.drawImage(this.panelIcons[4], panelX + GameConstants.panelIconInset + 4 * (GameConstants.panelIconGap + this.panelIcons[0].getWidth()), panelY + 10, 20);
                }
            }
            if (this.mode == 2 && this.raceOver) {
                this.boldFont = Font.getFont(0, 1, 0);
                graphics.setColor(255, 0, 0);
                graphics.setFont(this.boldFont);
                graphics.drawString("Race Over", (GameCore.screenWidth - this.boldFont.stringWidth("Race Over")) / 2, (GameCore.screenHeight - 12) / 2, 20);
            }
            if (raceStopped && GameCore.inputMode != 2) {
                this.drawTip(graphics);
            }
        }
    }

    /**
     * Fills a box with the first colour and outlines it with the second.
     */
    public void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height, final int color, final int color2) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(color2);
        BaseCanvas.drawRect(graphics, x, y, width, height);
    }

    /**
     * Fills the per-row roadside objects on both sides at random, allocates rowHeight and builds
     * rowCurve with the stage or circuit method; arrays get 10 spare rows beyond trackLength. Any
     * exception is only printed.
     */
    public void buildTrack() {
        try {
            this.leftRoadside = new short[this.trackLength + 10];
            for (short row = 0; row < this.trackLength + 10; ++row) {
                short sign = 0;
                // Two cases out of three pick a kind 0 to 2 and the third leaves the row empty
                // (-1), so about a third of the rows carry no object.
                switch (this.randomBelow((short)3)) {
                    case 0:
                        sign = this.randomBelow((short)3);
                        break;
                    case 1:
                        sign = this.randomBelow((short)3);
                        break;
                    case 2:
                        sign = -1;
                        break;
                    default:
                        break;
                }
                this.leftRoadside[row] = sign;
            }
            this.rightRoadside = new short[this.trackLength + 10];
            for (short row = 0; row < this.trackLength + 10; ++row) {
                short sign = 0;
                switch (this.randomBelow((short)3)) {
                    case 0:
                        sign = this.randomBelow((short)3);
                        break;
                    case 1:
                        sign = this.randomBelow((short)3);
                        break;
                    case 2:
                        sign = -1;
                        break;
                    default:
                        break;
                }
                this.rightRoadside[row] = sign;
            }
            System.out.println("entered in randomize");
            this.rowHeight = new short[this.trackLength + 10];
            if (this.trackId > 5) {
                this.buildCircuitCurves();
            }
            else {
                this.buildStageCurves();
            }
            System.out.println("After in randomize");
            return;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("error in randomize track").append(ex).toString());
        }
    }

    /**
     * Clears championship scores and opponent ranks and returns prizeMul to 1.
     */
    public void resetStandings() {
        this.playerScore = 0;
        this.prizeSum = 0;
        this.carSprite.steerLevel = 0;
        this.prizeMul = 1;
        this.prevPrizeMul = 1;
        for (short h = 0; h < this.horseCount; ++h) {
            this.horseScores[h] = 0;
            this.horses[h].rank = 0;
        }
    }

    /**
     * Revs = speed * (maxHud / maxSpeedValue) + (slopeLevel - 2) * 6, in integer maths, then 2
     * more; odd frames after the finish take 5 off. For example, maxHud 300 and maxSpeedValue 50
     * give a factor of 6, so speed 40 on slope level 2 gives 242, and the bar becomes 242 / 4 =
     * 60.
     */
    public void updateRpm() {
        this.rpm = (short)(this.speed * (this.maxHud / this.maxSpeedValue) + (this.carSprite.slopeLevel - 2) * 6);
        // Both branches add 2: on odd frames frameCounter % 2 * 2 equals 2.
        if (this.throttleOn && this.frameCounter % 2 != 0 && this.rpm != this.maxHud) {
            this.rpm += this.frameCounter % 2 * 2;
        }
        else {
            this.rpm += 2;
        }
        if (this.raceFinished && this.frameCounter % 2 != 0) {
            this.rpm -= this.frameCounter % 2 * 5;
        }
        if (this.rpm < 2) {
            this.rpm = 0;
        }
        if (this.rpm > this.maxHud) {
            this.rpm = this.maxHud;
        }
        this.rpmBar = (short)(this.rpm / (300 / this.speedDivisor));
    }

    /**
     * Ranks everyone by championship score: carSprite.steerLevel gets 1 plus the number of
     * opponents scoring more than the player, and each opponent gets 1 plus the number of others,
     * player included, scoring more. Equal scores share a rank.
     */
    public void computeRanks() {
        this.carSprite.steerLevel = 1;
        for (short h = 0; h < this.horseCount; ++h) {
            if (this.playerScore < this.horseScores[h]) {
                ++this.carSprite.steerLevel;
            }
        }
        for (short h = 0; h < this.horseCount; ++h) {
            this.horses[h].rank = 1;
            if (this.horseScores[h] < this.playerScore) {
                ++this.horses[h].rank;
            }
            for (short other = 0; other < this.horseCount; ++other) {
                if (this.horses[other].horseIndex != this.horses[h].horseIndex && this.horseScores[h] < this.horseScores[other]) {
                    ++this.horses[h].rank;
                }
            }
        }
    }

    /**
     * Ends the race once lapIndex reaches the lap count: pays prizes, works out ranks, adds the
     * respect gained, saves records in game mode 1, opens the results menu and plays a sound.
     * raceOver makes all of this happen once; exceptions are only printed.
     */
    public void checkGameOver() {
        try {
            if (this.lapIndex >= GameCore.lapCount && !this.raceOver) {
                this.raceOver = true;
                this.raceFinished = true;
                this.sparksOn = false;
                this.carSprite.awardPrize();
                this.computeRanks();
                // Respect is read before and after awardPrizes so only this race's gain goes into
                // earnedRespect.
                final int respectBefore = GameCore.respect;
                this.awardPrizes();
                GameCore.earnedRespect += GameCore.respect - respectBefore;
                System.out.println("in chkgame over");
                if (GameCore.gameMode == 1) {
                    GameCore.highScoreScreen.saveRecords();
                }
                this.screen.showMenuPage(4, true);
                GameScreen2.menu.loadStage(18);
                GameCore.inputMode = 18;
                this.screen.game.playSound((byte)4);
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer("error in chkgameover ").append(ex).toString());
        }
    }

    /**
     * Pays out by game mode. Mode 1 normal races give places 1 to 3 respect of 100 *
     * sqrt(prizeMul) / place (prizeMul 4, place 2: 100), and cash of place * 12 * (10 / place²) *
     * prizeMul with integer division (120, 48 and 36 times prizeMul for places 1 to 3, 0 from
     * 4th). Boss races pay only the winner, by league. Mode 0 pays the same cash formula scaled by
     * prizeMul / 1.5.
     */
    public void awardPrizes() {
        if (GameCore.gameMode == 1) {
            if (!GameCore.bossRace) {
                if (this.carSprite.finishPlace < 4) {
                    final int respect = (int)(this.prizeMul * 100 / (this.carSprite.finishPlace * Math.sqrt(this.prizeMul)));
                    System.out.println(new StringBuffer(String.valueOf(this.carSprite.finishPlace)).append("   respect points  ").append(respect).append("        ").append(this.prizeMul).toString());
                    GameCore.respect += respect;
                }
                final int cash = this.carSprite.finishPlace * 12 * (10 / (this.carSprite.finishPlace * this.carSprite.finishPlace)) * this.prizeMul;
                System.out.println(new StringBuffer(String.valueOf(this.carSprite.finishPlace)).append("   cash  ").append(cash).append("        ").append(this.prizeMul).toString());
                GameCore.cash += cash;
            }
            else if (this.carSprite.finishPlace == 1) {
                switch (GameCore.currentLeague) {
                    case 0: {
                        GameCore.respect += 300;
                        GameCore.cash += 100;
                        break;
                    }
                    case 1: {
                        GameCore.respect += 800;
                        GameCore.cash += 100;
                        break;
                    }
                    case 2: {
                        GameCore.respect += 1200;
                        GameCore.cash += 100;
                        break;
                    }
                    case 3: {
                        GameCore.respect += 2000;
                        GameCore.cash += 100;
                        break;
                    }
                    case 4: {
                        GameCore.respect += 2200;
                        GameCore.cash += 100;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        else if (GameCore.gameMode == 0) {
            final int cash = (int)(this.carSprite.finishPlace * 12 * (10 / (this.carSprite.finishPlace * this.carSprite.finishPlace)) * (this.prizeMul / 1.5f));
            System.out.println(new StringBuffer(String.valueOf(this.carSprite.finishPlace)).append("   cash  ").append(cash).append("        ").append(this.prizeMul).toString());
            GameCore.cash += cash;
        }
    }

    /**
     * Draws one car's dot on a stage outline: progress / trackScale gives back the index used when
     * the outline was built (trackId 1: row 200 → point 50). A black 4x4 disc is drawn first, then
     * red for the player plus a white start tick at point 1, green for index 1 and blue for index
     * 2.
     */
    public void drawCarMarker(final Graphics graphics, final short position, final short carIndex) {
        final short point = (short)(position / this.trackScale[this.trackId]);
        graphics.setColor(0, 0, 0);
        graphics.fillArc(this.edgeX[point] - 1, this.edgeY[point] - 1, 4, 4, 0, 360);
        if (carIndex == 0) {
            graphics.setColor(255, 0, 0);
            graphics.fillArc(this.edgeX[point], this.edgeY[point], 2, 2, 0, 360);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(this.edgeX[1], this.edgeY[1] - 2, 2, 4);
        }
        else if (carIndex == 1) {
            graphics.setColor(0, 255, 0);
            graphics.fillArc(this.edgeX[point], this.edgeY[point], 2, 2, 0, 360);
        }
        else if (carIndex == 2) {
            graphics.setColor(0, 0, 255);
            graphics.fillArc(this.edgeX[point], this.edgeY[point], 2, 2, 0, 360);
        }
    }

    /**
     * Scrolls the current circuit map so the car's point lands under a fixed red dot at (23, 28),
     * clipped to the minimap frame. Point = row * minimapScale / 100, the same scale
     * buildCurveEdges used.
     */
    public void drawMinimap(final Graphics graphics, final int position, final short carIndex) {
        final int point = position * this.minimapScale[this.trackId - 6] / 100;
        graphics.drawImage(this.miniMapImage, 0, 0, 20);
        graphics.setClip(0, 0, this.miniMapImage.getWidth(), this.miniMapImage.getHeight());
        // On track 20 an unfilled point (0, 0) takes the coordinates of the nearest earlier point
        // that has any.
        if (this.edgeX[point] == 0 && this.edgeY[point] == 0 && this.trackId == 20) {
            int previous = point;
            while (this.edgeX[point] == 0 && this.edgeY[point] == 0) {
                --previous;
                this.edgeX[point] = this.edgeX[previous];
                this.edgeY[point] = this.edgeY[previous];
            }
        }
        graphics.drawImage(this.circuitMaps[this.trackId - 6], 22 - this.edgeX[point], 27 - this.edgeY[point], 20);
        graphics.setColor(0, 0, 0);
        graphics.fillArc(20, 25, 6, 6, 0, 360);
        graphics.setColor(255, 0, 0);
        graphics.fillArc(21, 26, 4, 4, 0, 360);
        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    /**
     * Builds minimap points for circuit tracks: heading adds each segment's turn angle and wraps
     * into -180..180 (170 + 30 = 200 becomes -160). Every distance in a segment is projected from
     * the segment start along that heading and stored at its scaled index, and the segment end
     * becomes the next start.
     */
    public void buildCurveEdges() {
        int heading = 0;
        short startX = this.mapStartX[this.trackId];
        short startY = this.mapStartY[this.trackId];
        // Array length is the last breakpoint scaled to minimap points plus 20 spare.
        final int size = this.trackPathsA[this.trackId - 6][this.trackPathsA[this.trackId - 6].length - 1] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100 + 20;
        this.edgeX = new short[size];
        this.edgeY = new short[size];
        for (int segment = 0; segment < this.pathDistance.length - 1; ++segment) {
            final int segmentLength = (this.pathDistance[segment + 1] - this.pathDistance[segment]) * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100;
            heading += this.pathAngle[segment];
            if (heading < -180) {
                heading = 180 - (Math.abs(heading) - 180);
            }
            if (heading > 180) {
                heading = heading - 180 - 180;
            }
            final short from = this.pathDistance[segment];
            final short to = this.pathDistance[segment + 1];
            for (int point = from; point <= to; ++point) {
                // Distance from the segment start in minimap points, capped at the segment length;
                // several distances can land on one index, and the last one written wins.
                int offset = point * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100 - from * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100;
                if (offset >= to * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100 - from * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100) {
                    offset = to * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100 - from * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100;
                }
                this.projectPoint(startX, startY, offset, heading);
                this.edgeX[point * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100] = this.projX;
                this.edgeY[point * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.minimapScale[this.trackId - 6] / 100] = this.projY;
            }
            this.projectPoint(startX, startY, segmentLength, heading);
            startX = this.projX;
            startY = this.projY;
        }
    }

    /**
     * Builds the fixed 300-point outline for stage tracks in the same way as buildCurveEdges but
     * without minimapScale, and draws each segment into the offscreen image. Track 5 uses distance
     * / 4 as its index, with the alternate breakpoints from segment 15 on.
     */
    public void buildTrackEdges() {
        short heading = 0;
        this.offscreenImage = Image.createImage(GameCore.screenWidth / 4, GameCore.screenHeight / 4);
        this.offscreenGraphics = this.offscreenImage.getGraphics();
        short startX = this.mapStartX[this.trackId];
        short startY = this.mapStartY[this.trackId];
        short pointCount = -1;
        this.edgeX = new short[300];
        this.edgeY = new short[300];
        for (short segment = 0; segment < this.pathDistance.length - 1; ++segment) {
            final short segmentLength = (short)((this.pathDistance[segment + 1] - this.pathDistance[segment]) * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]);
            heading += this.pathAngle[segment];
            if (heading < -180) {
                heading = (short)(180 - (Math.abs(heading) - 180));
            }
            if (heading > 180) {
                heading = (short)(heading - 180 - 180);
            }
            ++pointCount;
            if (this.trackId != 5) {
                final short from = this.pathDistance[segment];
                final short to = this.pathDistance[segment + 1];
                for (short point = from; point <= to; ++point) {
                    ++pointCount;
                    short offset = (short)(point * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] - from * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]);
                    if (offset >= this.pathDistance[segment + 1] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] - this.pathDistance[segment] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]) {
                        offset = (short)(this.pathDistance[segment + 1] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] - this.pathDistance[segment] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]);
                    }
                    this.projectPoint(startX, startY, offset, heading);
                    this.edgeX[point * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]] = this.projX;
                    this.edgeY[point * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]] = this.projY;
                }
            }
            else {
                short from = this.pathDistance[segment];
                short to = this.pathDistance[segment + 1];
                if (segment >= 15) {
                    from = this.stage5AltDist[segment];
                    to = this.stage5AltDist[segment + 1];
                }
                for (short point = from; point <= to; ++point) {
                    ++pointCount;
                    short offset = (short)(point / 4 - from / 4);
                    if (offset >= this.pathDistance[segment + 1] / 4 - this.pathDistance[segment] / 4) {
                        offset = (short)(this.pathDistance[segment + 1] / 4 - this.pathDistance[segment] / 4);
                    }
                    this.projectPoint(startX, startY, offset, heading);
                    this.edgeX[point / 4] = this.projX;
                    this.edgeY[point / 4] = this.projY;
                }
            }
            this.projectPoint(startX, startY, segmentLength, heading);
            BaseCanvas.drawLine(this.offscreenGraphics, startX, startY, this.projX, this.projY);
            startX = this.projX;
            startY = this.projY;
        }
    }

    /**
     * Stamps one curve bump per interior breakpoint on stage tracks, at row d * scaleNum /
     * scaleDen * trackScale.
     */
    public void buildStageCurves() {
        this.rowCurve = new short[this.trackLength + 10];
        for (short index = 1; index < this.pathDistance.length - 1; ++index) {
            this.fillSlope((short)(this.pathDistance[index] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId] * this.trackScale[this.trackId]), this.pathAngle[index]);
        }
    }

    /**
     * Same for circuits, without trackScale, and with 20 spare rows for the five-row bumps.
     */
    public void buildCircuitCurves() {
        this.rowCurve = new short[this.trackLength + 20];
        for (short index = 1; index < this.pathDistance.length - 1; ++index) {
            this.fillSlope((short)(this.pathDistance[index] * this.scaleNum[this.trackId] / this.scaleDen[this.trackId]), this.pathAngle[index]);
        }
    }

    /**
     * Pads seconds and hundredths to two digits: 1, 5, 7 gives "1:05:07".
     */
    public void formatLapTime(final short minutes, final short seconds, final short hundredths) {
        this.lapMinText = new StringBuffer().append(minutes).toString();
        if (seconds > 9) {
            this.lapSecText = new StringBuffer().append(seconds).toString();
        }
        else {
            this.lapSecText = new StringBuffer("0").append(seconds).toString();
        }
        if (hundredths > 9) {
            this.lapHundText = new StringBuffer().append(hundredths).toString();
        }
        else {
            this.lapHundText = new StringBuffer("0").append(hundredths).toString();
        }
        this.lapTimeText = new StringBuffer(String.valueOf(this.lapMinText)).append(":").append(this.lapSecText).append(":").append(this.lapHundText).toString();
    }

    /**
     * Writes a five-row bump shaped 1, 2, 3, 2, 1 times a strength of 1 to 4 chosen by |angle|
     * bands of 30, 60, 90 and 180 degrees; angle -75 gives -3, -6, -9, -6, -3. It overwrites the
     * rows rather than adding to them, and angles beyond 180 write nothing.
     */
    public void fillSlope(final short row, final short angle) {
        int direction;
        if (angle < 0) {
            direction = -1;
        }
        else {
            direction = 1;
        }
        if (Math.abs(angle) <= 30) {
            this.rowCurve[row] = (short)(direction * 1);
            this.rowCurve[row + 1] = (short)(direction * 2);
            this.rowCurve[row + 2] = (short)(direction * 3);
            this.rowCurve[row + 3] = (short)(direction * 2);
            this.rowCurve[row + 4] = (short)(direction * 1);
        }
        else if (Math.abs(angle) > 30 && Math.abs(angle) <= 60) {
            this.rowCurve[row] = (short)(direction * 2);
            this.rowCurve[row + 1] = (short)(direction * 4);
            this.rowCurve[row + 2] = (short)(direction * 6);
            this.rowCurve[row + 3] = (short)(direction * 4);
            this.rowCurve[row + 4] = (short)(direction * 2);
        }
        else if (Math.abs(angle) > 60 && Math.abs(angle) <= 90) {
            this.rowCurve[row] = (short)(direction * 3);
            this.rowCurve[row + 1] = (short)(direction * 6);
            this.rowCurve[row + 2] = (short)(direction * 9);
            this.rowCurve[row + 3] = (short)(direction * 6);
            this.rowCurve[row + 4] = (short)(direction * 3);
        }
        else if (Math.abs(angle) > 90 && Math.abs(angle) <= 180) {
            this.rowCurve[row] = (short)(direction * 4);
            this.rowCurve[row + 1] = (short)(direction * 8);
            this.rowCurve[row + 2] = (short)(direction * 12);
            this.rowCurve[row + 3] = (short)(direction * 8);
            this.rowCurve[row + 4] = (short)(direction * 4);
        }
    }

    // Moves from (x, y) by length in the given heading (0 = up, 90 = right) and stores the result in projX/projY
    public void projectPoint(final int x, final int y, final int length, final int angle) {
        if (angle > 0 && angle < 90) {
            final short dy = (short)(length * Race.cosTable[angle / 10] / 1000L);
            this.projX = (short)(x + (short)(length * Race.sinTable[angle / 10] / 1000L));
            this.projY = (short)(y - dy);
        }
        else if (angle == 0) {
            this.projX = (short)x;
            this.projY = (short)(y - length);
        }
        else if (angle == 90) {
            this.projX = (short)(x + length);
            this.projY = (short)y;
        }
        else if (angle > 90 && angle < 180) {
            final short mirrored = (short)(90 - (angle - 90));
            final short dy = (short)(length * Race.cosTable[mirrored / 10] / 1000L);
            this.projX = (short)(x + (short)(length * Race.sinTable[mirrored / 10] / 1000L));
            this.projY = (short)(y + dy);
        }
        else if (angle < 0 && angle > -90) {
            final short mirrored = (short)(-angle);
            final short dy = (short)(length * Race.cosTable[mirrored / 10] / 1000L);
            this.projX = (short)(x - (short)(length * Race.sinTable[mirrored / 10] / 1000L));
            this.projY = (short)(y - dy);
        }
        else if (angle == -90) {
            this.projX = (short)(x - length);
            this.projY = (short)y;
        }
        else if (angle < -90) {
            final short mirrored = (short)(90 - (Math.abs(angle) - 90));
            final short dy = (short)(length * Race.cosTable[mirrored / 10] / 1000L);
            this.projX = (short)(x - (short)(length * Race.sinTable[mirrored / 10] / 1000L));
            this.projY = (short)(y + dy);
        }
        else if (Math.abs(angle) == 180) {
            this.projX = (short)x;
            this.projY = (short)(y + length);
        }
    }

    /**
     * abs of nextInt() % limit gives 0 to limit - 1 for a positive limit.
     */
    public short randomBelow(final short limit) {
        return (short)Math.abs((short)(this.random.nextInt() % limit));
    }

    /**
     * Loads one group of images by stage number (3 horizons and sky, 4 clock, 6 car sets, smoke,
     * flames and the minimap frame, 7 road strips, panels, popups and roadside objects, 8 circuit
     * map, opponents and pickup); other numbers do nothing.
     */
    public void loadStage(final int stage) {
        switch (stage) {
            case 3: {
                if (GameCore.sceneryTheme == 0) {
                    this.horizonNear0 = ResourceLoader.getImage(12290);
                    this.horizonFar0 = ResourceLoader.getImage(12289);
                }
                else if (GameCore.sceneryTheme == 1) {
                    this.horizonNear1 = ResourceLoader.getImage(13313);
                    this.horizonFar1 = ResourceLoader.getImage(13312);
                }
                else if (GameCore.sceneryTheme == 2) {
                    this.horizonFar2 = ResourceLoader.getImage(34816);
                    this.horizonNear2 = ResourceLoader.getImage(34817);
                }
                else if (GameCore.sceneryTheme == 3) {
                    this.horizonFar3 = ResourceLoader.getImage(35840);
                    this.horizonNear3 = ResourceLoader.getImage(35841);
                }
                this.skyImage = ResourceLoader.getImage(14336);
                break;
            }
            case 4: {
                this.clockIcon = ResourceLoader.getImage(29696);
                this.clockFrame = ResourceLoader.getImage(29697);
                break;
            }
            case 6: {
                this.carBodies = new Image[3];
                this.carSetA = new Image[3];
                this.carSetB = new Image[3];
                this.carSetC = new Image[3];
                this.carSetD = new Image[3];
                this.carSetE = new Image[3];
                for (short index = 0; index < this.carSetA.length; ++index) {
                    if (GameCore.selectedCar == 0) {
                        this.carSetA[index] = ResourceLoader.getImage(18432 + index);
                    }
                    else if (GameCore.selectedCar == 1) {
                        this.carSetB[index] = ResourceLoader.getImage(19456 + index);
                    }
                    else if (GameCore.selectedCar == 2) {
                        this.carSetC[index] = ResourceLoader.getImage(20480 + index);
                    }
                    else if (GameCore.selectedCar == 3) {
                        this.carSetD[index] = ResourceLoader.getImage(21504 + index);
                    }
                    else if (GameCore.selectedCar == 4) {
                        this.carSetE[index] = ResourceLoader.getImage(22528 + index);
                    }
                }
                this.smokeImages = new Image[6];
                for (short index = 0; index < this.smokeImages.length; ++index) {
                    this.smokeImages[index] = ResourceLoader.getImage(33792 + index);
                }
                this.flameImages = new Image[3];
                for (short index = 0; index < this.flameImages.length; ++index) {
                    this.flameImages[index] = ResourceLoader.getImage(36864 + index);
                }
                this.miniMapImage = ResourceLoader.getImage(12288);
                break;
            }
            case 7: {
                this.roadStrips = new Image[135];
                for (int i = 0; i < 135; ++i) {
                    this.roadStrips[i] = ResourceLoader.getImage(31744 + i);
                }
                this.hitSparkImages = new Image[3];
                this.panelIcons = new Image[5];
                this.panelImage = ResourceLoader.getImage(38913);
                for (int i = 0; i < this.panelIcons.length; ++i) {
                    this.panelIcons[i] = ResourceLoader.getImage(38912);
                }
                // Only the icon for the current track number is loaded, while all four popups are.
                for (short index = 0; index < 6; ++index) {
                    if (GameCore.trackNumber - 1 == index) {
                        this.trackIcons[index] = ResourceLoader.getImage(37888 + index);
                    }
                    if (index < 4) {
                        this.popupImages[index] = ResourceLoader.getImage(16384 + index);
                    }
                }
                for (short index = 1; index < 4; ++index) {
                    this.hitSparkImages[index - 1] = ResourceLoader.getImage(39936 + (index - 1));
                }
                this.markerImage = ResourceLoader.getImage(37894);
                final int sizes = 2;
                for (short kind = 0; kind < 3; ++kind) {
                    for (short size = 0; size < sizes; ++size) {
                        // Themes 1 and 2 share one roadside set; each kind takes two images, so
                        // kind k size s sits at base + 2k + s.
                        switch (GameCore.sceneryTheme) {
                            case 0:
                                this.roadsideImages[kind][size] = ResourceLoader.getImage(45056 + (sizes * kind + size));
                                break;
                            case 1:
                            case 2:
                                this.roadsideImages[kind][size] = ResourceLoader.getImage(45058 + (sizes * kind + size));
                                break;
                            case 3:
                                this.roadsideImages[kind][size] = ResourceLoader.getImage(45062 + (sizes * kind + size));
                                break;
                            default:
                                break;
                        }
                        // The real image sizes replace the placeholders so roadside offsets match
                        // the images.
                        this.roadsideWidths[kind][size] = (short)this.roadsideImages[kind][size].getWidth();
                        this.roadsideHeights[kind][size] = (short)this.roadsideImages[kind][size].getHeight();
                    }
                }
                break;
            }
            case 8: {
                this.circuitMaps = new Image[20];
                for (int i = 0; i < 20; ++i) {
                    if (GameCore.trackNumber - 7 == i) {
                        this.circuitMaps[i] = ResourceLoader.getImage(11264 + i);
                    }
                }
                // Normal races take three opponent images at random; boss races load the current
                // league's boss.
                if (!GameCore.bossRace) {
                    this.opponentImage1 = this.pickRandomImage();
                    this.opponentImage2 = this.pickRandomImage();
                    this.opponentImage3 = this.pickRandomImage();
                }
                else {
                    switch (GameCore.currentLeague) {
                        case 0: {
                            this.bossImage0 = ResourceLoader.getImage(40960);
                            break;
                        }
                        case 1: {
                            this.bossImage1 = ResourceLoader.getImage(40961);
                            break;
                        }
                        case 2: {
                            this.bossImage2 = ResourceLoader.getImage(40962);
                            break;
                        }
                        case 3: {
                            this.bossImage3 = ResourceLoader.getImage(40963);
                            break;
                        }
                        case 4: {
                            this.bossImage4 = ResourceLoader.getImage(40964);
                            break;
                        }
                        default:
                            break;
                    }
                }
                this.pickupImage = ResourceLoader.getImage(23552);
                this.pickupFlash = ResourceLoader.getImage(23553);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Drops the image references loaded by loadStage so they can be collected; the boss image is
     * cleared only for the current league.
     */
    public void releaseImages() {
        if (this.roadStrips != null) {
            for (int i = 0; i < 135; ++i) {
                this.roadStrips[i] = null;
            }
        }
        if (this.carSetA != null) {
            for (short index = 0; index < this.carSetA.length; ++index) {
                this.carSetA[index] = null;
                this.carSetB[index] = null;
                this.carSetC[index] = null;
                this.carSetD[index] = null;
                this.carSetE[index] = null;
                this.carBodies[index] = null;
            }
        }
        for (short index = 0; index < this.smokeImages.length; ++index) {
            this.smokeImages[index] = null;
        }
        for (short index = 0; index < this.flameImages.length; ++index) {
            this.flameImages[index] = null;
        }
        if (this.miniMapImage != null) {
            this.miniMapImage = null;
        }
        for (int i = 0; i < 135; ++i) {
            this.roadStrips[i] = null;
        }
        if (this.pickupImage != null) {
            this.pickupImage = null;
        }
        if (this.pickupFlash != null) {
            this.pickupFlash = null;
        }
        if (this.clockIcon != null) {
            this.clockIcon = null;
        }
        if (this.clockFrame != null) {
            this.clockFrame = null;
        }
        if (this.panelImage != null) {
            this.panelImage = null;
        }
        if (this.panelIcons != null) {
            this.panelIcons = null;
        }
        if (this.skyImage != null) {
            this.skyImage = null;
        }
        if (this.horizonNear != null) {
            this.horizonNear = null;
        }
        if (this.horizonFar != null) {
            this.horizonFar = null;
        }
        for (short index = 0; index < 6; ++index) {
            this.trackIcons[index] = null;
            if (index < 4) {
                this.popupImages[index] = null;
            }
        }
        if (this.horizonNear0 != null) {
            this.horizonNear0 = null;
        }
        if (this.horizonFar2 != null) {
            this.horizonFar2 = null;
        }
        if (this.horizonNear2 != null) {
            this.horizonNear2 = null;
        }
        if (this.horizonFar3 != null) {
            this.horizonFar3 = null;
        }
        if (this.horizonNear3 != null) {
            this.horizonNear3 = null;
        }
        for (short index = 1; index < 4; ++index) {
            this.hitSparkImages[index - 1] = null;
        }
        if (this.horizonFar0 != null) {
            this.horizonFar0 = null;
        }
        if (this.horizonFar1 != null) {
            this.horizonFar1 = null;
        }
        if (this.horizonNear1 != null) {
            this.horizonNear1 = null;
        }
        if (this.markerImage != null) {
            this.markerImage = null;
        }
        for (short kind = 0; kind < 3; ++kind) {
            for (short size = 0; size < 2; ++size) {
                this.roadsideImages[kind][size] = null;
            }
        }
        for (int i = 0; i < 20; ++i) {
            this.circuitMaps[i] = null;
        }
        if (this.opponentImage1 != null) {
            this.opponentImage1 = null;
        }
        if (this.opponentImage2 != null) {
            this.opponentImage2 = null;
        }
        if (this.opponentImage3 != null) {
            this.opponentImage3 = null;
        }
        switch (GameCore.currentLeague) {
            case 0: {
                if (this.bossImage0 != null) {
                    this.bossImage0 = null;
                }
                break;
            }
            case 1: {
                if (this.bossImage1 != null) {
                    this.bossImage1 = null;
                }
                break;
            }
            case 2: {
                if (this.bossImage2 != null) {
                    this.bossImage2 = null;
                }
                break;
            }
            case 3: {
                if (this.bossImage3 != null) {
                    this.bossImage3 = null;
                }
                break;
            }
            case 4: {
                if (this.bossImage4 != null) {
                    this.bossImage4 = null;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Total hundredths: 1:02.50 gives 6000 + 200 + 50 = 6250.
     */
    public void setRaceTime(final int minutes, final int seconds, final int hundredths) {
        this.raceTimeValue = minutes * 60 * 100 + seconds * 100 + hundredths;
    }

    /**
     * Creates the opponents and the car sprite before init, because newGame's setupOpponents and
     * the drawing code index horses and carSprite; a boss race has one opponent, other races
     * three.
     */
    public void resume() {
        if (GameCore.bossRace) {
            this.horseCount = 1;
        }
        else {
            this.horseCount = 3;
        }
        this.horses = new Horse[this.horseCount];
        this.horseScores = new short[this.horseCount];
        for (int i = 0; i < this.horseCount; ++i) {
            this.horses[i] = new Horse(this);
        }
        this.carSprite = new CarSprite(this);
        this.init();
        this.pendingResume = true;
    }

    /**
     * Walks from the far corner toward the near corner one pixel at a time, 10 steps past the end,
     * drawing the strip for each y from topY down to the screen bottom.
     */
    public void drawRoadStrips(final float fromX, final float fromY, final float toX, final float toY, final int topY, final Graphics graphics) {
        final float[] angleAndLength = this.angleAndLength(fromX, fromY, toX, toY);
        for (int i = 0; i <= angleAndLength[1] + 10.0f; ++i) {
            final double x = fromX + i * Math.cos(angleAndLength[0]);
            final double y = fromY + i * Math.sin(angleAndLength[0]);
            if ((int)y < GameCore.screenHeight && y >= topY && y - topY < this.roadStrips.length) {
                graphics.drawImage(this.roadStrips[(int)(y - topY)], (int)x, (int)y, 20);
            }
        }
    }

    /**
     * Returns {angle in radians, length} of the vector between the two points.
     */
    private float[] angleAndLength(final float fromX, final float fromY, final float toX, final float toY) {
        final float[] result = new float[2];
        final float dx = toX - fromX;
        final float dy = toY - fromY;
        result[0] = (float)this.toAngle(dx, dy);
        result[1] = (float)Math.sqrt(dx * dx + dy * dy);
        return result;
    }

    private double toAngle(final float dx, final float dy) {
        return this.fastAtan2(dy, dx);
    }

    // Polynomial approximation of atan2(y, x)
    public double fastAtan2(final double y, final double x) {
        final double quarterPi = 0.7853981633974483;
        final double threeQuarterPi = 3.0 * quarterPi;
        final double absY = Math.abs(y) + 1.000000013351432E-10;
        double ratio;
        double base;
        if (x >= 0.0) {
            ratio = (x - absY) / (x + absY);
            base = quarterPi;
        }
        else {
            ratio = (x + absY) / (absY - x);
            base = threeQuarterPi;
        }
        final double angle = base + (0.1963f * ratio * ratio - 0.9817f) * ratio;
        return (y < 0.0) ? (-angle) : angle;
    }

    /**
     * Refills the noise and picks a new noise index (0 to 2047) and length bonus (0 to 49) for
     * each spark line.
     */
    private static void initNoise() {
        fillNoise(Race.noiseCount, 0, 0);
        for (int i = 0; i < Race.noiseCount; ++i) {
            Race.noisePairs[i][0] = randomRange(0, Race.noiseValues.length);
            Race.noisePairs[i][1] = randomRange(0, 50);
        }
    }

    /**
     * Seeds lazily on first use and returns min to max - 1 from |nextInt()| mod the range; with
     * equal bounds it returns max.
     */
    static int randomRange(final int min, final int max) {
        if (Race.noiseRandom == null) {
            Race.noiseRandom = new Random(System.currentTimeMillis());
        }
        if (max != min) {
            int value;
            if ((value = Race.noiseRandom.nextInt()) < 0) {
                value = -value;
            }
            return min + value % (max - min);
        }
        return max;
    }

    /**
     * Packs two random values from -20 to 19, each masked to a byte, into the low and high halves
     * of every entry.
     */
    static void fillNoise(final int repeatCount, final int first, final int second) {
        if (Race.noiseValues == null) {
            Race.noiseValues = new short[2048];
        }
        for (int i = 0; i < Race.noiseValues.length; ++i) {
            Race.noiseValues[i] = (short)((randomRange(-20, 20) & 0xFF) | (randomRange(-20, 20) & 0xFF) << 8);
        }
    }

    /**
     * Draws ten white lines around the screen centre and just below horizonY, with new noise every
     * frame. Precedence makes 512 - index & 0x7FF equal to (512 - index) masked, so index 600
     * reads entry 1960. The inner end lies dx >> 4 pixels out and the outer end dx * scale >> 12,
     * where scale is 3 to 7.
     */
    public void drawSparks(final Graphics graphics) {
        initNoise();
        for (int i = 0; i < Race.noiseCount; ++i) {
            final int dx = Race.noiseValues[512 - Race.noisePairs[i][0] & 0x7FF] << 4;
            final int dy = Race.noiseValues[Race.noisePairs[i][0] & 0x7FF] << 4;
            final int scale = (60 - Race.noiseStep + Race.noisePairs[i][1]) / 15;
            graphics.setColor(255, 255, 255);
            BaseCanvas.drawLine(graphics, GameCore.screenWidth / 2 + (dx << 8 >> 12), this.horizonY + Race.noiseStep + (dy << 8 >> 12), GameCore.screenWidth / 2 + (dx * scale >> 12), this.horizonY + Race.noiseStep + (dy * scale >> 12));
        }
    }

    /**
     * Loads one of five opponent images picked by random.nextInt(5).
     */
    private Image pickRandomImage() {
        Image image = null;
        final int choice = this.random.nextInt(5);
        System.out.println(new StringBuffer("temp ").append(choice).toString());
        switch (choice) {
            case 0: {
                image = ResourceLoader.getImage(63488);
                break;
            }
            case 1: {
                image = ResourceLoader.getImage(63489);
                break;
            }
            case 2: {
                image = ResourceLoader.getImage(63490);
                break;
            }
            case 3: {
                image = ResourceLoader.getImage(63491);
                break;
            }
            case 4: {
                image = ResourceLoader.getImage(63492);
                break;
            }
            default:
                break;
        }
        return image;
    }

    /**
     * Shows the text for tipIndex 0 to 3 in a wrapped panel whose bottom sits at the screen
     * middle. The panel height is twice the stringTop("A") value per line plus twice the padding,
     * and the results go into MenuScreen's shared panel fields.
     */
    private void drawTip(final Graphics graphics) {
        String tip = "";
        switch (tipIndex) {
            case 0: {
                tip = "Tap the bottom left of the screen to Steer Left";
                break;
            }
            case 1: {
                tip = "Tap the bottom right of the screen to Steer Right";
                break;
            }
            case 2: {
                tip = "Tap the Pedal button to brake";
                break;
            }
            case 3: {
                tip = "Tap the Nitro button to active Nitro";
                break;
            }
            default:
                break;
        }
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        GameCanvas.textWrapper.wrapText(GameCanvas.font, tip, GameCore.screenWidth - (MenuScreen.panelPadding << 2));
        MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() << 1) + (MenuScreen.panelPadding << 1);
        MenuScreen.panelY = GameCore.screenHeight / 2 - MenuScreen.panelHeight;
        this.drawPanel(graphics, 2, MenuScreen.panelY - MenuScreen.panelPadding, GameCore.screenWidth - 4, MenuScreen.panelHeight, 1384216, 1353158);
        GameCanvas.textWrapper.draw(graphics, MenuScreen.panelPadding, MenuScreen.panelY + (MenuScreen.panelHeight - GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() >> 2), 17);
    }
}
