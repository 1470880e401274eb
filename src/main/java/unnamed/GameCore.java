/*
 * Holds the game's shared state in static fields and draws common screen furniture. init must run
 * after screenWidth and screenHeight are set, since it sizes the viewport from them; it loads the
 * string table and soft-key images on every call, creates the high-score screen, arrow image and
 * viewport only while they are null, and rebuilds the score client and menu layer each time.
 * drawSoftKeys records the key codes it is given, paints them, and adds a pressed highlight from
 * GameCanvas.softKeyPressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCore {
	public static boolean cheatOn = false;
	public static byte menuFontHeight;
	public static byte textFontHeight;
	public static byte shownMenuItem;
	public static int frameCount = 0;
	public static byte activeScreen;
	public static byte inputMode;
	public static byte recordCategory = 0;
	public static byte lastState;
	public static int selectedCar;
	public static int trackNumber;
	public static int overallRace;
	public static int currentRace;
	public static int sceneryTheme;
	public static short lapCount;
	public static int carsOwned = 1;
	public static int highlightedItem = 0;
	public static byte gameMode = 0;
	
	public static int leagueCount = 5;
		
	public static int currentLeague = 0;

	public static int lastRace = 0;
	
	public static int[] racesWon = new int[5];

	public static int respect = 0;
	
	public static boolean tutorialSeen;

	public static int cash = 0;
	
	public static boolean bossRace = false;
	public static short screenWidth;
	public static short screenHeight;
	public static short loadingStep = 0;
	public static int soundTextId;
	public static int connectingTicks;

	public static boolean connectCancelled;

	public static long totalElapsedMs;
	public static long earnedRespect;
	public static boolean careerStarted;
	public static boolean raceLoading;

	public static String playerName = "";

	public static Image arrowImage;

	public static XorShiftRandom rng = new XorShiftRandom();
	public static FrameTimer frameTimer;
	public static HighScoreScreen highScoreScreen;
	public static boolean inGame;
	public static boolean raceActive;

	public ScoreClient scoreClient;

	public static Image buttonImage;
	public static Image selectImage;
	public static Image disabledImage;
	public static Image selectImageAlt;
	public static Image leftArrow;
	public static Image leftKeyPressedImage;
	public static String[] blockedNames;
	public static boolean nameBlocked = false;
	public static int leftKey;
	public static int rightKey;
	public static int shownMenu;

	public static ImageDrawer viewport;  

	public MenuLayer menuLayer;
	public GameCanvas canvas = GameCanvas.instance;

	public void init() {

		careerStarted = false;

		lastState = 0;

		frameTimer = new FrameTimer();
		GameCanvas.strings = ResourceLoader.openStringTable(1025);
		if(highScoreScreen ==null)
		{
			highScoreScreen = new HighScoreScreen(canvas, this);
		}
		scoreClient = new ScoreClient(this);
		if(arrowImage == null)
		{
			arrowImage = ResourceLoader.getImage(8192);
		}

		buttonImage = ResourceLoader.getImage(30728);	
		selectImage = ResourceLoader.getImage(30727);	
		leftArrow = ResourceLoader.getImage(30722);
		leftKeyPressedImage = ResourceLoader.getImage(30721);	
		disabledImage = ResourceLoader.getImage(30725);	
		selectImageAlt = ResourceLoader.getImage(30724);
			
		menuLayer = new MenuLayer();
		if(viewport == null)
		{
			viewport = new ImageDrawer(screenWidth, screenHeight);
		}
		ResourceLoader.reset();
		
	}

	/**
	 * Draws three nested filled rectangles, each inset 2 pixels per side from the last: for x 0
	 * and width 100 the bands start at 0, 2 and 4 and are 100, 96 and 92 wide.
	 */
	public void drawFrame(Graphics g, int x, int y, int width, int height, int mode) {

		int border = 2;
		g.setColor(10066329);
		g.fillRect(x, y, width, height);
		g.setColor(16185078);
		g.fillRect(x + border, y + border, width - border * 2, height - border * 2);
		g.setColor(3815996);
		g.fillRect(x + border * 2, y + border * 2, width - border * 4, height - border * 4);
	}

	public void drawSoftKeys(int left, int right, Graphics g, boolean flag) {
		g.setClip(0, 0, screenWidth, screenHeight);
		
		leftKey = left;
		rightKey = right;
		int margin = 5;
		// The right key sits 5 pixels from the right edge and both keys 1 pixel above the bottom;
		// anchor 20 is TOP|LEFT.
		int rightX = screenWidth - buttonImage.getWidth() - margin;
		int keyY = screenHeight - buttonImage.getHeight() - 1;
		// Left codes 0 and 2 draw the arrow, 1 the button, 4 the disabled image; 3 and unknown
		// codes draw nothing.
		switch (GameCore.leftKey) {
			case 0:
			case 2:
				g.drawImage(leftArrow, margin, keyY, 20);
				break;
			case 1:
				g.drawImage(buttonImage, margin, keyY, 20);
				break;
			case 3:
			default:
				break;
			case 4:
				g.drawImage(disabledImage, margin, keyY, 20);
				break;
		}
		// Right codes 1 and 3 draw the button and disabled image; others draw nothing.
		switch (GameCore.rightKey) {
			case 1:
				g.drawImage(buttonImage, rightX, keyY, 20);
				break;
			case 2:
			default:
				break;
			case 3:
				g.drawImage(disabledImage, rightX, keyY, 20);
				break;
		}

		
		
		
		// The highlight is skipped only on screen 1 with menu 0; elsewhere softKeyPressed must be
		// non-null. Left wins when both keys are pressed.
		if (activeScreen != 1||GameScreen3.currentMenu!=0)   
		{
		
				if (GameCanvas.softKeyPressed[0])
				{

					System.out.println("is not coming");
			
					// Centres the larger pressed image over the button: a 40-wide image over a
					// 30-wide button starts 5 pixels further left.
					g.drawImage(leftKeyPressedImage, margin - (leftKeyPressedImage.getWidth() - buttonImage.getWidth() >> 1), keyY - (leftKeyPressedImage.getHeight() - buttonImage.getHeight() >> 1), 20);
				} 
			
				else if(GameCanvas.softKeyPressed[1])
				{
					switch (GameCore.rightKey) {
						case 1:
							g.drawImage(selectImage, rightX - (selectImage.getWidth() - buttonImage.getWidth() >> 1), keyY - (selectImage.getHeight() - buttonImage.getHeight() >> 1), 20);
							break;
						case 3:
							g.drawImage(selectImageAlt, rightX - (selectImage.getWidth() - buttonImage.getWidth() >> 1), keyY - (selectImage.getHeight() - buttonImage.getHeight() >> 1), 20);
							break;
					}
				}
		}
		

	}

	/**
	 * Edges are exclusive: a box at x 0 with width 10 and one at x 10 only touch, so this returns
	 * false.
	 */
	public static boolean intersects(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		if (x1 + width1 <= x2 || x1 >= x2 + width2 || y1 + height1 <= y2 || y1 >= y2 + height2){
			return false;
		}
		return true;

	}
}
