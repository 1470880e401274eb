/*
 * Runs the in-race screen. Each frame, paintScreen either drives the loading dial or switches on
 * the shared GameCore.inputMode to draw the race, HUD and touch buttons, menus, name entry, the
 * connect screen or text panels, and then advances the race only in mode 4. Key presses and
 * releases are routed by the same mode: mode 4 sets control flags on the Race object, menu modes 2
 * and 18 go through the MenuScreen pages built by showMenuPage, and other modes start reloads,
 * score submission or a switch to screen 1. Much of the state is static and shared with GameCore,
 * MenuScreen and GameScreen3, so inputMode, menuPage and the loading fields must change together.
 * onEnter(false) must run before any key or paint handling, because it creates menu and
 * resultScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen2 extends GameScreen {
	GameCanvas game;
	/**
	 * Static, so every instance shares it. A fresh onEnter builds a new one and onLeave drops it
	 * unless suspending.
	 */
	public static MenuScreen menu;
	/**
	 * Holds the page that was shown before the latest showMenuPage call. Pages 1 and 3 pass it to
	 * setSlotData.
	 */
	int lastState;
	GameCore core;
	public static int touchedButton;
	/**
	 * Index of the page currently built by showMenuPage. Both handleMenuKey and the mode 18
	 * drawing branch choose their behaviour from it.
	 */
	public static int menuPage;
	public static int subState;
	/**
	 * Makes the records save at loading step 10 happen once per load. The mode 15 restart clears
	 * it again.
	 */
	public boolean recordsSaved;
	public boolean tcpTriggered;

	ConnectScreen resultScreen;

	/**
	 * Left and right gauges are loaded from the same resource id. Both are drawn through a clip in
	 * drawHud that shows only part of each image.
	 */
	Image nitroGaugeLeft;
	Image speedDial;
	Image nitroGaugeRight;
	/**
	 * Result of computeArcPoint: index 0 is x and index 1 is y of the needle tip.
	 */
	short[] arcPoint;
	/**
	 * Created once with this screen and kept across onLeave, unlike menu and resultScreen.
	 */
	Race racer = new Race(this);
	Image pauseButton;
	Image nitroButton;
	Image brakeButton;

	/**
	 * Pixel height of gauge fill shown in drawHud. It is only recomputed while boostTime is
	 * positive, so it keeps its last value when boost runs out.
	 */
	float fillOffset = 0f;
	/**
	 * Touch slot rectangles, indexed 0 to 5, rebuilt from the screen size by initSlots on every
	 * drawn frame.
	 */
	public static int[] slotX = new int[6];
	public static int[] slotY = new int[6];

	public static int[] touchWidth = new int[6];
	public static int[] touchHeight = new int[6];
	public static int offsetSmall = 10;
	public static int offsetLarge = 50;
	public static void setTouchedButton(int newState) {
		touchedButton = newState;
	}
	/**
	 * Clears both accumulators whose sum decides in mode 19 whether a name entry is started.
	 */
	public void resetTimers() {

		GameCore.totalElapsedMs = 0L;
		GameCore.earnedRespect = 0L;
	}
	/**
	 * Clears only earnedRespect and leaves totalElapsedMs as it is.
	 */
	public void resetElapsedTimer() {

		GameCore.earnedRespect = 0L;
	}

	/**
	 * The mode picks a resource group; any mode not listed does nothing. For mode 4 the step is
	 * the current loading step, so the race stage is loaded piece by piece, one step per frame.
	 * The dial and gauges arrive at step 3 and the buttons at step 5. drawGameFrame needs those
	 * images, so it can only run after loading has passed step 5.
	 */
	public void loadResources( int step, int mode) {
		switch (mode) {
		case 2:
			menu.loadCore();

			break;
		case 4:
			racer.loadStage(step);
			switch (step) {
			case 3:

				speedDial = ResourceLoader.getImage(29698);
				nitroGaugeLeft = ResourceLoader.getImage(29699);
				nitroGaugeRight = ResourceLoader.getImage(29699);
			break;

			case 5:
				// The null check loads the three buttons once. They load again only after
				// releaseResources(4) has cleared them.
				if (pauseButton == null) {

					pauseButton = ResourceLoader.getImage(46083);
					nitroButton = ResourceLoader.getImage(46081);
					brakeButton = ResourceLoader.getImage(46080);

				}

				break;

			}
			break;
		case 18:
			menu.loadStage(18);

			break;
		case 20:
			menu.loadStage(20);

			break;
		}
		
		
	}

	/**
	 * Takes the GameCore from the inherited shared data and sets repeatTick on the inherited
	 * state. It starts in input mode 4 and keeps the canvas singleton for sound, arc and text
	 * panel calls.
	 */
	public  GameScreen2() {
		System.out.println("entered in in game constructor ");
		core = (GameCore) getSharedData();
		state.repeatTick = true;
		GameCore.inputMode = 4;
		game = GameCanvas.instance;

	}

	/**
	 * Mirrors loadResources mode by mode. Mode 4 drops the image references, and clearing
	 * pauseButton also re-enables the step 5 load.
	 */
	public void releaseResources(int mode) {

		switch (mode) {
		case 2:
			menu.unloadCore();

			break;

		case 4:
			racer.releaseImages();
			if (speedDial != null) {
				speedDial = null;
			}
			if (nitroGaugeLeft != null) {
				nitroGaugeLeft = null;
			}
			if (nitroGaugeRight != null) {
				nitroGaugeRight = null;
			}
			if (pauseButton != null) {
				pauseButton = null;
				nitroButton = null;
				brakeButton = null;
			}

			break;
		case 18:
			menu.unloadStage(18);

			break;
		case 20:
			menu.unloadStage(20);

			break;
		}

	}

	int percent;

	/**
	 * While raceLoading is set, drawLoading runs first and increments loadingStep, so
	 * loadResources receives the new value. Trace: step 0 draws 0% and loads step 1; step 19 loads
	 * step 20. At step 20 the dial shows 100%, loading ends and the step resets to 0, so
	 * loadResources(0, 4) is the final call. The records save fires on the frame whose incremented
	 * step is 10.
	 */
	public void paintScreen(Graphics g) {
		if (!GameCore.raceLoading) {
			GameCore.frameTimer.update();	
			drawByState(g);
			updateByState();

		} else {
			drawLoading(g);		
			loadResources(GameCore.loadingStep, 4);
			if (GameCore.loadingStep == 10 && !recordsSaved) {
				GameCore.highScoreScreen.resetTimer();
				GameCore.highScoreScreen.saveRecords();
				recordsSaved = true;
			}

		}

	}
	/**
	 * Loads the dial itself if step 3 has not run yet, so the first frames of loading can still
	 * draw it.
	 */
	public void drawLoading(Graphics g) {
		    g.setColor(0);
		    g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

		    // Load base arc if needed
		    if (speedDial == null) {
		        speedDial = ResourceLoader.getImage(29698);
		    }

		    // Calculate percentage
		    percent = (GameCore.loadingStep  * 100) / 20;
		    // loadingStep can exceed 20 only if set elsewhere. The clamp keeps the needle angle
		    // within 360 degrees.
		    if (percent >= 100) {
		        percent = 100;
		    }

		    g.setColor(0xffffff);

		    int imgX = (GameCore.screenWidth - speedDial.getWidth()) / 2;
		    int imgY = (GameCore.screenHeight - speedDial.getHeight()) / 2;
		    // Anchor 20 is TOP|LEFT, so imgX and imgY are the corner that centres the dial on
		    // screen.
		    g.drawImage(speedDial, imgX, imgY, 20);

		    // Angle is percent times 3.6 degrees; for example step 10 gives 50% and 180 degrees.
		    // The radius is half the dial width, so the needle tip lies on the dial edge around
		    // the screen centre.
		    arcPoint = game.computeArcPoint((short) (percent * 3.6f), GameCore.screenWidth / 2,
		            GameCore.screenHeight / 2, speedDial.getWidth() / 2);

		    g.setColor(255, 0, 0);
		    BaseCanvas.drawLine(g, arcPoint[0], arcPoint[1], GameCore.screenWidth / 2, GameCore.screenHeight / 2);

		    // Progress increment
		    if (percent < 100) {
		        GameCore.loadingStep ++;
		    } else {
		        // Loading is finished: the race input mode starts and raceLoading is cleared, so
		        // the next paint takes the normal draw and update path.
		        GameCore.inputMode = 4; // Change state here
		        GameCore.raceLoading = false;
		        GameCore.loadingStep  = 0;

		        if (GameCanvas.soundEnabled) {
					core.canvas.stopSounds();

					core.canvas.playSound((byte) 5);
				}
		    }

		}
	/**
	 * A fresh entry builds a new connect screen and menu and shows page 0 with its selection
	 * reset. It also resets subState and loadingStep and stops sounds. Resuming while racing (mode
	 * 4) switches to the page 0 menu in mode 2 and reloads the menu core. In any other mode,
	 * resuming leaves the screen as it was.
	 */
	public void onEnter(boolean resuming) {
		
		if (!resuming) {
			resultScreen=new ConnectScreen(core);
			racer.resume();
			
			menu= new MenuScreen(core);
			menu.init( 16, 5);
			showMenuPage(0, true);

			subState = 0;
			GameCore.loadingStep = 0;

			game.stopSounds();

		} else {

			if (GameCore.inputMode == 4) {
				showMenuPage( 0, true);
				GameCore.inputMode = 2;
				menu.loadCore();

			}
		
		}
		
		
		// The soft key array is allocated lazily with 50 entries, and only when no array exists
		// yet.
		if (GameCanvas.softKeyPressed == null) {

			GameCanvas.softKeyPressed = new boolean[50];
		}


		
	}
	/**
	 * Drops menu and resultScreen only on a real leave. A suspend keeps them for onEnter(true).
	 */
	public void onLeave(boolean suspending) {
		
		
		
		if (!suspending) {
		if (menu != null) {
			
			menu=null;
			
		}if (resultScreen != null) {
			
			resultScreen=null;
			
		}
		
			
		}
	}

	/**
	 * Rebuilds the menu data for a page. Page 4 uses menu mode 0 and every other page uses mode 2,
	 * and a selection reset applies only to the requested page's slot. It must run after onEnter
	 * has created menu.
	 */
	public void showMenuPage(  int page, boolean resetSelection) {
		GameCanvas.selectedIndex=-1;
		GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
		// A page of -1 is turned into page 0 with its selection reset.
		if (page == -1  ) {
			 
		    lastState = 0; 
		    page = 0;  
		    menuPage = 0;  
		    resetSelection = true;
			 
			
		    	 		  
		}
		// Must run before menuPage is overwritten, so that lastState holds the page being left.
		lastState = menuPage;

		menuPage = page;

		menu.setVisibleCount( 16);

		if (page == 4) {


			menu.setMode(0);

		} else {

			menu.setMode(2);

		}
		if (resetSelection) {


			menu.slots[page].reset();

		}
		menu.fitView(5);
		switch (page) {
		case 0:
			int itemTextIds[];
			itemTextIds = new int[5];
			// Item 2 is the current sound text id, which handleMenuSelect toggles between 10 and
			// 11. The label therefore changes the next time page 0 is built.
			itemTextIds[0] = 23;	

			itemTextIds[1] = 16;
			itemTextIds[2] = GameCore.soundTextId;
			itemTextIds[3] = 68;
			itemTextIds[4] = 24;
			
			// Parallel to itemTextIds and passed to setSlotData. Values 0 to 3 are page numbers
			// this method builds, and -1 sits beside item 23, which handleMenuSelect handles
			// itself.
			int[] targets = new int[5];
			targets[0] = -1;
			targets[1] = 1;
			targets[2] = 0;
			targets[3] = 2;
			targets[4] = 3;
			

			int itemCount = itemTextIds.length;
			menu.setSlotData( page,  itemTextIds,  targets, -1, -1, itemCount, -1, -1, -1, -1);
			menu.setItems( page, itemTextIds, itemCount);
			break;

		case 1:
			// The text is wrapped to the screen width minus four paddings. In the height formula,
			// * binds before <<, so the height is twice line height times line count plus two
			// paddings. For example, line height 10, 3 lines and padding 5 give 70, and panelY
			// centres that panel.
			GameCanvas.textWrapper.wrapText(GameCanvas.font, GameCanvas.strings.getText(47),
					GameCore.screenWidth - (MenuScreen.panelPadding << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() << 1)
					+ (MenuScreen.panelPadding << 1);
			MenuScreen.panelY = (GameCore.screenHeight - MenuScreen.panelHeight) >> 1;

			menu.setSlotData(page, null, null, -1, -1, 0, -1, lastState , 2, 3);
			break;
		case 2:

			// Counts how many rows of 1.25 font heights fit in the screen minus 30 pixels. For
			// example, height 320 and font 16 give 290 / 20 = 14.
			int itemSpacing = (GameCore.screenHeight - 30) / (GameCore.textFontHeight + (GameCore.textFontHeight >> 2));

			String text = GameCanvas.strings.getText(54);
			
			game.textPanel.setText(text, itemSpacing, false);
			menu.setSlotData(page, null, null, 68, -1, 0, -1, 0, -1, 1);
			break;
		
		
			case 3:
			GameCanvas.textWrapper.wrapText(GameCanvas.font, GameCanvas.strings.getText(48),
					GameCore.screenWidth - (MenuScreen.panelPadding << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() << 1)
					+ (MenuScreen.panelPadding << 1);
			MenuScreen.panelY = (GameCore.screenHeight - MenuScreen.panelHeight) >> 1;

			menu.setSlotData(page, null, null, -1, -1, 0, -1, lastState , 2, 3);
				break;
			// Item 23 is offered only for a qualifying finish: place 1 or 2 in a normal race, or
			// place 1 in a boss race. handleMenuSelect uses item 23 on page 4 to record progress,
			// so other finishes get only items 16 and 24.
			case 4:             // race result menu
				
				 if(!GameCore.bossRace)  {
					 if(racer.carSprite.finishPlace < 3) {


					 itemTextIds = new int[3];

					 itemTextIds[0] = 23;	

					 itemTextIds[1] = 16;


					 itemTextIds[2] = 24;

					 targets = new int[3];


					 targets[0] = -1;
					 targets[1] = 1;
					 targets[2] = 3;

					 itemCount = itemTextIds.length;
					 menu.setSlotData( page,  itemTextIds,  targets, -1, -1, itemCount, -1, -1, -1, -1);
					 menu.setItems( page, itemTextIds, itemCount);
				 }else {
					 itemTextIds = new int[2];
				
					 itemTextIds[0] = 16;


					 itemTextIds[1] = 24;

					 targets = new int[2];

					 targets[0] = 1;
					 targets[1] = 3;

					 itemCount = itemTextIds.length;
					 menu.setSlotData( page,  itemTextIds,  targets, -1, -1, itemCount, -1, -1, -1, -1);
					 menu.setItems( page, itemTextIds, itemCount);
	 

				 }

				 }else {
					 
					 if(racer.carSprite.finishPlace == 1) {
					 itemTextIds = new int[3];
					 itemTextIds[0] = 23;	
					 itemTextIds[1] = 16;
					 itemTextIds[2] = 24;
					 targets = new int[3];
					 targets[0] = -1;
					 targets[1] = 1;
					 targets[2] = 3;
					 itemCount = itemTextIds.length;
					 menu.setSlotData( page,  itemTextIds,  targets, -1, -1, itemCount, -1, -1, -1, -1);
					 menu.setItems( page, itemTextIds, itemCount);
						
					 }else {
						 itemTextIds = new int[2];	

						 itemTextIds[0] = 16;


						 itemTextIds[1] = 24;

						 targets = new int[2];

						 targets[0] = 1;
						 targets[1] = 3;

						 itemCount = itemTextIds.length;
						 menu.setSlotData( page,  itemTextIds,  targets, -1, -1, itemCount, -1, -1, -1, -1);
						 menu.setItems( page, itemTextIds, itemCount);
		 

				 }
				 }
				 
				  		 
				break;

		default:
			break;

		}

	}

	/**
	 * Keys are ignored while loading. Modes 2 and 18 use the menu handler and every other mode
	 * uses handleKeyPress.
	 */
	public void onKeyEvent(int keyCode) {
		
		if(GameCore.raceLoading)return;
		switch (GameCore.inputMode) {
		case 2:
		case 18:

			handleMenuKey(keyCode);
			break;

		default:

			handleKeyPress(keyCode);
			break;
		}

	}

	/**
	 * Undoes the flags that handleKeyPress sets in mode 4. Each pair of codes (1/18, 2/20, 5/22,
	 * 6/24) maps to one action, and releasing a steering key also zeroes lean.
	 */
	public void releaseKey(int keyCode) {
		System.out.println(new StringBuffer("entered in nitro release").append(keyCode).toString());
		switch (  GameCore.inputMode) {
		case 4:

			switch (keyCode) {

			case 1:
			case 18:
				racer.throttleOn = false;

				break;
			case 2:
			case 20:
				racer.driftLeft = false;
				racer.lean = 0;

				break;
			case 5:
			case 22:
				racer.driftRight = false;
				racer.lean = 0;
				break;
			case 6:
			case 24:
			
				racer.raceFinished = false;
				break;
			

				// Releasing key 21 sets introEnding only when tipIndex is below 3 and the race is
				// not stopped. Sparks are turned off in every case.
				case 21:
					if( Race.tipIndex < 3 && !Race.raceStopped)
						 racer.introEnding = true;

				 if(racer.sparksOn)
				 racer.sparksOn = false;

				 break;

				 
				
			default:
				break;

			}
			break;

		default:
			break;

		}

	}

	/**
	 * Mode 7 sends keys to the name entry, and key 29 there leaves to screen 1. In every other
	 * mode, a first switch applies race controls in mode 4. A second switch then handles
	 * scrolling, confirm keys 8/21/27 and back key 29 according to the current mode.
	 */
	public void handleKeyPress(int keyCode) {

		if (GameCore.inputMode == 7) {
			switch (keyCode) {

			case 29:
				GameScreen3.currentMenu = 0;
				GameCore.shownMenuItem = 0;
				releaseResources(4);
				switchScreen(1, true);


				break;

			default:

				// keypad keys become their characters for text entry
				if (keyCode == 16) {

					keyCode = '0';

				}
				if (keyCode == 17) {
					keyCode = '1';

				}
				if (keyCode == 18) {
					keyCode = '2';

				}
				if (keyCode == 19) {
					keyCode = '3';

				}
				if (keyCode == 20) {
					keyCode = '4';

				}
				if (keyCode == 21) {
					keyCode = '5';

				}
				if (keyCode == 22)  {
					keyCode = '6';

				}
				if (keyCode == 23) {
					keyCode = '7';

				}
				if (keyCode == 24) {
					keyCode = '8';

				}
				if (keyCode == 25) {
					keyCode = '9';

				}
				if (keyCode == 3) {
					keyCode = '#';
					GameCore.highScoreScreen.forceDelete = true;

				}
	

				GameCore.highScoreScreen. handleKey(keyCode);
				break;
			}

		} else {

			switch ( GameCore.inputMode) {
			case 4:

				switch (keyCode) {

				case 1:
				case 18:
					racer.throttleOn = true;
					// Shifting up requires racer mode 1, a race that is not over, ready set, not
					// paused and intro not ending. Key 6/24 uses the same guard for shifting down.
					if(racer.mode == 1 && !racer.raceOver && racer.ready&& !racer.paused && !racer.introEnding)racer.carSprite.shiftUp();
					break;
				case 2:
				case 20:
					racer.driftLeft = true;
					break;
				case 5:
				case 22:
					racer.driftRight = true;
					break;
				case 6:
				case 24:
					if(!Race.raceStopped && !racer.paused)
						racer.raceFinished = true;
					if(racer.mode == 1 && !racer.raceOver && racer.ready&& !racer.paused && !racer.introEnding)racer.carSprite.shiftDown();
					break;
				
				case 8:
					racer.ready = true;	
					break;
					
	
					case 21:
					 // Sparks start only while boostTime is positive and the race is neither
					 // stopped nor paused. The same key resumes a stopped race while tipIndex is
					 // between 0 and 3.
					 if(racer.boostTime > 0 && !racer.sparksOn && !Race.raceStopped && !racer.paused)racer.sparksOn = true;
						 if(Race.tipIndex >= 0 && Race.tipIndex <= 3 && Race.raceStopped) Race.raceStopped = false;
				break;
				 

				default:
					break;

				}
				break;

			default:
				break;
			}

			switch (keyCode) {
			case 1:
			case 18:
				if (GameCore.inputMode == 3) {
					game.textPanel.scroll(true);
				}
				break;
			case 6:
			case 24:
				if (GameCore.inputMode == 3) {
					game.textPanel.scroll(false);
				}
				break;
			case 8:
			case 21:
			case 27:
				// In mode 4, only key 27 acts here, opening the page 0 menu in mode 2. Keys 8 and
				// 21 already acted in the first switch.
				switch (GameCore.inputMode) {

				case 3:
					GameCore.inputMode = 4;
					GameCore.leftKey = -1;
					tcpTriggered = false;
					break;

				case 4:
					if (keyCode == 27) {
						showMenuPage(0, true);
						GameCore.inputMode = 2;
						loadResources(0, GameCore.inputMode);
						game.stopSounds();
					}
					break;

				case 9:
					// Skipped once statusMessage equals "YES". The score is submitted only when
					// fetchMidn leaves a non-empty midn, and the board is fetched either way.
					if (!ScoreClient.statusMessage.equals("YES")) {
						core.scoreClient.fetchMidn();
						if (ScoreClient.midn != null && ScoreClient.midn.length() > 0) {
							core.scoreClient.submitScore(GameCore.highScoreScreen.text, GameCore.highScoreScreen.score + "");
						}
						core.scoreClient.fetchScoreBoard();

					}
					break;
				case 11:
					// Only key 27 reaches this branch, since 8 and 21 return. It moves to mode 12
					// and starts the connect screen.
					if (keyCode != 8 && keyCode != 21) {
						GameCore.inputMode = 12;
						ConnectScreen.screen = 12;

						resultScreen.start();

						break;
					}
					return;

				case 15:
					if (keyCode == 21 || keyCode == 8) {

						return;

					}
					// Restarts the race: drops race images, clears both timers and the save flag,
					// and sets raceLoading with step 0. The next paintScreen calls then reload
					// everything step by step.
					releaseResources(4);
					GameCore.raceActive = false;

					
					resetTimers();
					recordsSaved = false;
					GameCore.raceLoading = true;
					GameCore.loadingStep = 0;
					break;
				case 16:
					
					 GameCore.nameBlocked = false;
				
					 GameCore.inputMode = 7;

					break;
				case 17:
					if (keyCode == 21 || keyCode == 8) {

						return;

					}
					break;
				case 19:
					// A name entry starts only when the summed score is positive; otherwise the
					// mode stays 19. handleMenuSelect depends on this: it sets mode 19, calls this
					// method with 27 and switches screens only if the mode is still 19.
					if (GameCore.earnedRespect + GameCore.totalElapsedMs > 0L) {
						GameCore.highScoreScreen.startEntry(GameCore.totalElapsedMs + GameCore.earnedRespect);
						GameCore.inputMode = 7;

					}
					break;
				case 20:
					GameScreen3.currentMenu = 0;
					GameCore.shownMenuItem = 0;
					switchScreen(1, true);
					releaseResources(4);
					break;
				default:
					break;

				}
				break;

			// Back key: modes 9 and 12 cancel the connection state before leaving to screen 1.
			// Mode 15 switches without releasing race images. Mode 19 only clears earnedRespect
			// and stays.
			case 29:
				switch (GameCore.inputMode) {
				case 9:
					GameCore.connectingTicks = 0;
					resultScreen.done = false;
					resultScreen.thread=null;
					GameCore.connectCancelled=true;
					GameScreen3.currentMenu = 0;
					GameCore.shownMenuItem = 0;
					releaseResources(4);
					switchScreen(1, true);

					break;
					
				case 11:
					GameScreen3.currentMenu = 0;
					GameCore.shownMenuItem = 0;
					releaseResources(4);
					switchScreen(1, true);

					break;
					
				case 12:
					GameCore.connectingTicks = 0;
					resultScreen.done = false;
					resultScreen.thread=null;
					GameCore.connectCancelled=true;
					GameScreen3.currentMenu = 0;
					GameCore.shownMenuItem = 0;
					releaseResources(4);
					switchScreen(1, true);

					break;
					
				case 15:

					switchScreen(1, true);

					break;
					
				case 17:
					
					GameScreen3.currentMenu = 0;
					GameCore.shownMenuItem = 0;
					resetElapsedTimer();
					releaseResources(4);
					switchScreen(1, true);

					break;
					
				case 19:
					
					resetElapsedTimer();
					break;
										
				default:
					break;

				}
				break;

			default:
				break;

			}

		}

	}

	/**
	 * Up and down keys move the selection on every page except 4, and on page 2 they scroll the
	 * text panel instead. Left and right keys move the selection only on page 4. Keys 21 and 27
	 * confirm and 29 goes back; any other key does nothing.
	 */
	public void handleMenuKey(int keyCode) {
		switch (keyCode) {
			case 1:
			case 18:{

				if(menuPage == 2) {
					game.textPanel.scroll(true);

					break;
				}
				if(menuPage != 4)menu.stepBack(menuPage);
				break;


			}
			case 2:
			case 20:{


				if(menuPage == 4)menu.stepBack(4);
				break;

			}
			case 5:
			case 22:{

				if(menuPage == 4)menu.stepForward(4);
				break;


			}
			case 6:
			case 24:{

				if(menuPage == 2) {
					game.textPanel.scroll(false);

					break;
				}
				if(menuPage != 4)menu.stepForward(menuPage);
				break;

			}
			case 21:
			case 27: {
				handleMenuSelect(keyCode);

				break;

			}

			case 29: {

				goBack();
				break;

			}

		}
	}
	/**
	 * Shows the back page without resetting its selection, and only when the menu has one for the
	 * current page.
	 */
	void goBack() {

		if (menu.hasBackMenu(menuPage)) {
			showMenuPage(menu.getBackMenu(menuPage), false);
		}
	}
	/**
	 * Acts on the chosen item of the current page. If no branch marks it handled and the page has
	 * a next menu, that page is shown, with the selection reset only when it differs from the
	 * current page.
	 */
	public void handleMenuSelect(int keyCode) {
		boolean handled = false;

		// A selectedIndex other than -1 is relative to the visible window. For example, index 1
		// with first visible item 3 selects item 4.
		if (GameCanvas.selectedIndex != -1)
			menu.slots[menuPage].selected = (byte) (GameCanvas.selectedIndex + menu.visibleIndices[0]);
		switch (menuPage) {
		

		case 0:



			if (menu.items[menu.slots[menuPage].selected].textId != -1  && menu.items[menu.slots[menuPage].selected].textId != -2) {
				switch (menu.items[menu.slots[menuPage].selected].textId) {


				case 10:

					// Ids 10 and 11 swap each other, so each confirm toggles sound. Turning sound
					// on also plays sound 3 as feedback.
					GameCore.soundTextId = 11;
					GameCanvas.soundEnabled = false;

					game.stopSounds();
					
					break;
					
				case 11:

					GameCore.soundTextId = 10;
					
					GameCanvas.soundEnabled =  true;

					game.stopSounds();
					
				

					game.playSound((byte) 3);
					
					break;	

					// Resumes the race. Setting handled keeps the code below from opening another
					// page.
					case 23:
						handled = true;
						GameCore.frameTimer.reset();
						menu.unloadCore();
						GameCore.inputMode = 4;
						GameCore.leftKey = -1;
						if (GameCanvas.soundEnabled) {
						core.canvas.stopSounds();

						core.canvas.playSound((byte) 5);
					}
						break;
				
					default:
						break;

				}
			}

			break;
		case 1:


			// Keys 8 and 21 are ignored here, so only 27 restarts the race from the menu.
			if (keyCode == 8 || keyCode == 21) {

				return;

			}
			GameCore.frameTimer.reset();
			menu.unloadCore();
			GameCore.inputMode = 4;	
			racer.startTime  = System.currentTimeMillis();
			racer.init();
			racer.raceOver=true;

			handled = true;
			break;

		case 3:

			if (keyCode == 8 || keyCode == 21) {

				return;

			}
			GameScreen3.currentMenu = 0;
			GameCore.shownMenuItem = 0;
			// Mode 19 plus handleKeyPress(27) starts a name entry if the score is positive.
			// Otherwise the mode stays 19 and the screen switches to 1. Race and menu resources
			// are released either way.
			GameCore.inputMode = 19;
			handleKeyPress(27);
			if (GameCore.inputMode == 19) switchScreen(1, true);
			releaseResources(4);
			releaseResources(2);
			break;

		case 4:

			if (menu.items[menu.slots[menuPage].selected].textId != -1 && menu.items[menu.slots[menuPage].selected].textId != -2) {
				switch (menu.items[menu.slots[menuPage].selected].textId) {
				

				
			
					case 23:
						releaseResources(18);
						// currentMenu for GameScreen3 depends on gameMode and bossRace. A boss win
						// in the last league with its win count met instead loads stage 20, enters
						// mode 20 and leaves the switch before progress is changed or saved.
						if(GameCore.gameMode == 0)GameScreen3.currentMenu = 0;
						else
							if(GameCore.gameMode == 1){
							if(!GameCore.bossRace)GameScreen3.currentMenu = 16;
							else{


						if (GameCore.currentLeague == GameCore.leagueCount - 1 && GameCore.racesWon[GameCore.currentLeague] == menu.winsNeeded[GameCore.currentLeague] ) {
							  menu.loadStage(20);
								GameCore.inputMode = 20;
							  		break;

						  }

							GameScreen3.currentMenu = 24;
							}
							
						}

                        GameCore.shownMenuItem = 0;
                        GameCore.inputMode = 19;
                        handleKeyPress(27);
                        if (GameCore.inputMode == 19) switchScreen(1, true);
                        releaseResources(4);
                        
                        if(GameCore.gameMode==1){
						if(!GameCore.bossRace){
						// racesWon rises only when it equals currentRace minus 1; for example,
						// winning race 3 with 2 wins gives 3, while replaying race 2 changes
						// nothing. It is then capped at lastRace.
						if ( GameCore.racesWon[GameCore.currentLeague] == GameCore.currentRace -1)GameCore.racesWon[GameCore.currentLeague] ++;
						    System.out.println(GameCore.currentRace + "   won race challenge boss " +  GameCore.racesWon[GameCore.currentLeague]);
							if(GameCore.racesWon[GameCore.currentLeague]  > GameCore.lastRace)	GameCore.racesWon[GameCore.currentLeague]  = GameCore.lastRace;

						} else {
							// A boss win moves to the next league unless this is the last one. It
							// then restarts at race 0 with zero wins in the league now current.
							if(GameCore.currentLeague < GameCore.leagueCount - 1) {
								GameCore.currentLeague++;

						}
							GameCore.currentRace = 0;
							GameCore.racesWon[GameCore.currentLeague] = 0;
						}

                       }
                        GameCore.highScoreScreen.saveRecords();

						break;

				
					default:
						break;

				}
			}
		
			// Clears boost after any confirm on the result page, whichever item was chosen.
			racer.boostTime = 0;
			break;

		default:
			break;

		}

		if (!handled) {

			if (menu.hasNextMenu(menuPage)) {

				int targetState = menu.getNextMenu(menuPage);

				boolean resetSelection;
				resetSelection = (targetState != menuPage);

				showMenuPage(targetState, resetSelection);
			}
		}

	}

	public void onKeyReleased(int keyCode) {
		switch (GameCore.inputMode) {

		case 4:

			releaseKey(keyCode);
			break;

		default:
			break;

		}

	}

	/**
	 * Text 6 is centred 10 pixels above mid-screen with anchor 17 (TOP|HCENTER). The clip is reset
	 * so a clip left by an earlier drawing cannot cut the soft keys.
	 */
	void drawPauseMenu(Graphics g) {
		int r = 10;
		g.setColor(0);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		 GameCanvas.font.drawText(g, GameCanvas.strings.getText(6), GameCore.screenWidth>>1, (GameCore.screenHeight >> 1) - r, 17);


		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		core.drawSoftKeys( 2, 3, g, false);

	}

	public void drawWarning(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

		int y = 8;

		String title = GameCanvas.strings.getText(18);

		GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);

		GameCanvas.font.drawText(g, title, GameCore.screenWidth >> 1, y , 17);
		// The panel starts 15 pixels below the title's line height plus the title's y of 8.
		game.textPanel.paint(g,  15 + GameCore.menuFontHeight + y,  true);


		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

		core.drawSoftKeys(60 , -1, g, false);

	}

	/**
	 * Draws the screen for the current input mode. Race modes draw the full game frame, menu mode
	 * 2 paints the menu over it, and mode 7 updates the name entry before drawing it each frame.
	 * Unlisted modes draw nothing.
	 */
	void drawByState(Graphics g) {
		switch (GameCore.inputMode) {

		case 1:

			drawGameFrame(g);
			break;

		case 2:
			if (menuPage != 1) {
			}
			drawGameFrame(g);
			menu.paintMenu( g,menuPage);
			break;

		case 3:

			drawWarning(g);
			break;

		case 4:

			drawGameFrame(g);
			break;

		case 7:

			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			GameCore.highScoreScreen.update();
			GameCore.highScoreScreen.drawEntry(g);
			break;

		case 9:

			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);


			GameCore.highScoreScreen. drawResult(g, GameCore.inputMode);




			break;
			
		case 11:

			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);


			drawPauseMenu(g);
			break;
			
		case 12:

			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			resultScreen.paint(g);
			break;

		case 15:

			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			drawCenteredText(g, GameCanvas.strings.getText(12));


			break;

		case 16: {
			
			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);


			 GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

			GameCanvas.textWrapper.wrapText(GameCanvas.font, GameCanvas.strings.getText(65), GameCore.screenWidth);
			// The box is two text tops high and centred vertically. The wrapped text is centred
			// horizontally from its measured width.
			int boxHeight= (GameCanvas.font.stringTop("A") <<1);
			int boxY= ( GameCore.screenHeight>>1)- (boxHeight>>1);
			core.drawFrame(g, 0, boxY, GameCore.screenWidth,boxHeight, 3815996);
			GameCanvas.textWrapper.draw(g,(GameCore.screenWidth - GameCanvas.textWrapper.getTextWidth())>>1, boxY  + (GameCanvas.font.charTop('R')>>1), 17);

			core.drawSoftKeys(67, -1, g, false);
			
			
			break;
		}

		case 17:

			drawGameFrame(g);
			drawCenteredText(g, GameCanvas.strings.getText(61));
			break;

		case 18:

			drawGameFrame(g);

			drawOverlay(g);
			
			// Result table: the left column holds labels 129 to 132 and the right column holds
			// time, place out of racers, cash and respect. Row n sits at half height minus one
			// eleventh of the height plus n row heights; for example, height 320 gives 131 plus n
			// rows. Each panel starts 2 pixels above its text.
			if (menuPage == -1 || menuPage == 4 )
			{
				menu.paintRow(g, menuPage);
				
				// The label column is placed left of centre by the width of label 132 in upper
				// case plus the column gap, less 10 pixels.
				menu.drawPanel(g, (GameCore.screenWidth>>1)  -  GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap + 10,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + GameConstants.resultRowHeight - 2, GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toLowerCase()) +8,GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
				
				GameCanvas.font.drawText(g, GameCanvas.strings.getText(129), (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap+ 10 + 4 , (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + GameConstants.resultRowHeight, 20);

				
				menu.drawPanel(g, (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap+ 10,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 2*GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toLowerCase()) +8,GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
				
				GameCanvas.font.drawText(g, GameCanvas.strings.getText(130), (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap+ 10 + 4, (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 2*GameConstants.resultRowHeight, 20);

				
				menu.drawPanel(g, (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap + 10,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 3*GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toLowerCase()) +8,GameCanvas. font.stringTop("A")  +4,  205863, 55525, true);
				
				GameCanvas.font.drawText(g, GameCanvas.strings.getText(131), (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap+ 10 + 4 , (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 3*GameConstants.resultRowHeight, 20);

				menu.drawPanel(g, (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap + 10,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 4*GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toLowerCase()) +8,GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
				
				GameCanvas.font.drawText(g, GameCanvas.strings.getText(132), (GameCore.screenWidth>>1)  -   GameCanvas.font.stringWidth(GameCanvas.strings.getText(132).toUpperCase())- GameConstants.resultColumnGap + 10 + 4, (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 4*GameConstants.resultRowHeight, 20);

				menu.drawPanel(g, (GameCore.screenWidth>>1) + GameConstants.resultColumnGap,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth("00:00:00") +2,
						GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
                GameCanvas.font.drawText(g, new StringBuffer("").append(racer.totalMin).append(":").append(racer.totalSec).append(":").append(racer.totalHund).toString(),  (GameCore.screenWidth>>1) + GameConstants.resultColumnGap  +4, (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + GameConstants.resultRowHeight, 20);

				menu.drawPanel(g, (GameCore.screenWidth>>1) + GameConstants.resultColumnGap,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 2*GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth("00:00:00") +2,
						GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
                GameCanvas.font.drawText(g, new StringBuffer("").append(racer.carSprite.finishPlace).append("/").append(racer.horseCount +1).toString(),  (GameCore.screenWidth>>1) + GameConstants.resultColumnGap  +4, (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 2*GameConstants.resultRowHeight, 20);
		
				menu.drawPanel(g, (GameCore.screenWidth>>1) + GameConstants.resultColumnGap,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 3*GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth("00:00:00") +2,
						GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
                GameCanvas.font.drawText(g, new StringBuffer(" ").append(GameCore.cash).toString(),  (GameCore.screenWidth>>1) + GameConstants.resultColumnGap  +4, (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 3*GameConstants.resultRowHeight, 20);
				
				menu.drawPanel(g, (GameCore.screenWidth>>1) + GameConstants.resultColumnGap,   (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 4*GameConstants.resultRowHeight - 2 , GameCanvas.font.stringWidth("00:00:00") +2,
						GameCanvas.font.stringTop("A")  +4,  205863, 55525, true);
                GameCanvas.font.drawText(g, new StringBuffer(" ").append(GameCore.respect).toString(),  (GameCore.screenWidth>>1) + GameConstants.resultColumnGap  +4, (GameCore.screenHeight>>1) - GameCore.screenHeight / 11 + 4*GameConstants.resultRowHeight, 20);
				
				// The win rule matches the one that decides whether showMenuPage offers item 23 on
				// page 4.
				if(GameCore.bossRace){
					 if(racer.carSprite.finishPlace == 1){
				g.drawImage(menu.headerImage,  (GameCore.screenWidth >>1) , (menu.headerImage.getHeight()>>1), 3);
						GameCanvas.font.drawText(g, "You Won",  (GameCore.screenWidth /2 ), (menu.headerImage.getHeight()>>1), 20);

					 }
					 else
						 GameCanvas.font.drawText(g, "You Lose", (GameCore.screenWidth - GameCanvas.font.stringWidth("You Lose"))/2, (menu.headerImage.getHeight()>>1), 20);

						 
					
				}
				
				
				else{
					 if(racer.carSprite.finishPlace < 3){
						 g.drawImage(menu.headerImage,  (GameCore.screenWidth >>1) , (menu.headerImage.getHeight()>>1), 3);
						 GameCanvas.font.drawText(g, "You Won",  (GameCore.screenWidth /2 ), (menu.headerImage.getHeight()>>1), 20);

					 }
					 else
						 GameCanvas.font.drawText(g, "You Lose", (GameCore.screenWidth - GameCanvas.font.stringWidth("You Lose"))/2, (menu.headerImage.getHeight()>>1), 20);
						 
					
				}
			
			}
			else
			menu.paintMenu( g,menuPage);
			
			
			break;

		case 20:
			drawOverlay(g);
			// Fills the whole screen with the race panel, centres the header image and places the
			// extra image 10 pixels in from the right edge.
			racer.drawPanel(g, 0, 0, GameCore.screenWidth, GameCore.screenHeight, 205863, 55525);
			g.drawImage(menu.headerImage, (GameCore.screenWidth - menu.headerImage.getWidth()) / 2,
					(GameCore.screenHeight - menu.headerImage.getHeight()) / 2, 20);
			g.drawImage(menu.extraImage, GameCore.screenWidth - menu.extraImage.getWidth() - 10,
					(GameCore.screenHeight - menu.extraImage.getHeight()) / 2, 20);
			core.drawSoftKeys(42, -1, g, false);
			break;

		default:
			break;
		}
	}

/**
 * Wraps text to the screen width minus two paddings and sizes the panel with the same formula as
 * pages 1 and 3. The text starts a quarter of the spare height below panelY. For example, line top
 * 10, 2 lines and padding 5 give panel 50, text 20 and offset 30 / 4 = 7.
 */
public void drawCenteredText( Graphics g, String txt) {
GameCanvas.textWrapper.wrapText(GameCanvas.font, txt, GameCore.screenWidth -  (MenuScreen.panelPadding <<1));
GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

	MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() << 1) + ( MenuScreen.panelPadding << 1);

	MenuScreen.panelY = (GameCore.screenHeight - MenuScreen.panelHeight) >> 1;

	core.drawFrame(g, 0,  MenuScreen.panelY - MenuScreen.panelPadding, GameCore.screenWidth, MenuScreen.panelHeight, 0);

	GameCanvas.textWrapper.draw(g, MenuScreen.panelPadding,
			MenuScreen.panelY + ((MenuScreen.panelHeight - (GameCanvas.font.stringTop("A")  * GameCanvas.textWrapper.getLineCount())) >> 2),
			17);

	core.drawSoftKeys(2,  3, g, false);

}
	public void drawOverlay(Graphics g) {

	}

	/**
	 * Runs after drawing, and only in mode 4, so menus, pauses and text screens freeze the race.
	 */
	void updateByState() {
		switch (GameCore.inputMode) {


		case 4:
			racer.run();
			break;

		default:
			break;
		}

	}

	void drawHud(Graphics g) {
		GameCanvas.font.setGlyphs(GameCanvas.hudGlyphs);
	
		
		// The gauge fill is scaled by boost time over 25 times the number of path marks times
		// laps. For example, gauge height 40, boostTime 100, 10 marks and 2 laps give 4000 / 25 /
		// 20 = 8 pixels.
		if(racer != null && racer.pathMarks != null   && racer.boostTime > 0)	fillOffset = nitroGaugeLeft.getHeight() * racer.boostTime / 25 / (racer.pathMarks.length * GameCore.lapCount);
		
		
		
		
		int s = 0;
		int clipx,  clipy, clipw, cliph;

		s= 0;
		clipx = 55 +  s;
		clipy = s;
		clipw = nitroGaugeLeft.getWidth();
		cliph =  nitroGaugeLeft.getHeight();

		// The dial is drawn at x 55 and y 0. The gauges are positioned from its size and the inset
		// constants.
		g.drawImage(speedDial, clipx, clipy, 20);

		clipy = (speedDial.getHeight() - GameConstants.nitroGaugeInsetY);
		clipx += GameConstants.nitroGaugeInsetX;
		clipw = nitroGaugeLeft.getWidth();
		cliph = nitroGaugeLeft.getHeight();
		// Anchor 36 is BOTTOM|LEFT, so the gauge image ends at the clip's start plus fillOffset.
		// Only its bottom fillOffset pixels fall inside the clip, making the gauge fill from the
		// bottom.
		g.setClip(clipx, clipy - (int)(fillOffset), clipw, cliph);
		g.drawImage(nitroGaugeLeft,  clipx, speedDial.getHeight() - GameConstants.nitroGaugeInsetY, 36);


		// The right gauge is placed so its right edge sits insetX inside the dial's right edge. It
		// uses the same raised clip for its fill height.
		clipx = (55 + speedDial.getWidth() - GameConstants.nitroGaugeInsetX - nitroGaugeRight.getWidth() );
		clipy = (speedDial.getHeight() - GameConstants.nitroGaugeInsetY );
		clipw = nitroGaugeRight.getWidth();
		cliph = nitroGaugeRight.getHeight();
		g.setClip(clipx, clipy - (int)(fillOffset), clipw, cliph);
		GameCore.viewport.drawImageRegion( g, nitroGaugeRight, clipx,   clipy, 0,0, clipw, cliph, 2, 1);

		g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);


		// Works out to 55 plus half the difference between dial width and text width, which
		// centres the speed on the dial. For example, dial 100 and text 20 give 95. The y term
		// centres the font height within the dial height in the same way.
		s = (55 + speedDial.getWidth() - (speedDial.getWidth() + 	( GameCanvas.font.stringWidth(new StringBuffer().append(racer.speed).toString()) ) ) / 2);
		clipy = speedDial.getHeight() - (speedDial.getHeight() + GameCanvas.font.getHeight()) / 2;
		 GameCanvas.font.drawText(g, new StringBuffer().append(racer.speed).toString(),s, clipy,20);

}

	void drawGameFrame(Graphics g) {

	

		// Draw order puts the HUD over the race and the touch buttons over both.
		g.setColor(0);
		g.fillRect( 0, 0, GameCore.screenWidth, GameCore.screenHeight);


		drawRacers(g);
			drawHud(g);
			
			
		
		drawTouchButtons(g);

	}
	


	/**
	 * Slot 0 has zero size. The others are placed from the current screen size, which is why
	 * drawTouchButtons recomputes them on each frame.
	 */
	public static void initSlots() {

		slotX[2] = 0;
		slotY[2] = GameCore.screenHeight / 2 + 30;
		
		slotX[1] = 0;
		slotY[1] = GameCore.screenHeight / 2 ;
		
		slotX[0] = 0;
		slotY[0] =0;
		
		
		slotX[3] = GameCore.screenWidth / 2 ;
		slotY[3] = GameCore.screenHeight / 2 +  30;
		
		slotX[4] = GameCore.screenWidth - 30;
		slotY[4] = GameCore.screenHeight / 2 ;
		
		slotX[5] = GameCore.screenWidth - 45;
		slotY[5] =0;
		

	
	    touchWidth[2] = GameCore.screenWidth / 2 ;
		touchHeight[2] = GameCore.screenHeight / 2 ;
		
		touchWidth[1] = 32;
		touchHeight[1] =30;
		
		touchWidth[0] = 0  ;
		touchHeight[0] =0;
		
		
		touchWidth[3] = GameCore.screenWidth / 2 ;
		touchHeight[3] = GameCore.screenHeight / 2 ;
		
		touchWidth[4] = 30;
		touchHeight[4] =30;
		
		touchWidth[5] = 45;
		touchHeight[5] =45;
		

	}

	public void drawRacers(Graphics g) {
		racer.paintGame(g);

	}

	/**
	 * The three button images are placed from the screen size and their own widths rather than
	 * from the slot arrays. They need loading step 5 to have run.
	 */
	public void drawTouchButtons(Graphics g) {
	
		initSlots();
	
		g.drawImage( pauseButton, GameCore.screenWidth - pauseButton.getWidth(), 0,
	            20);
		g.drawImage( nitroButton, GameCore.screenWidth - nitroButton.getWidth(), GameCore.screenHeight / 2,
	            20);
		g.drawImage( brakeButton, 0, GameCore.screenHeight / 2,
	            20);
	}
	
}
