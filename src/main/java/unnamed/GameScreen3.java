/*
 * Runs the game's front-end menus as a state machine keyed by the static currentMenu. setMenu
 * fills the menu slot for one screen with item text ids, target menus and panel layout, and
 * records the screen being left in previousMenu. onKeyEvent sends keys to list stepping, value
 * cycling, text scrolling, activateItem or goBack, and those two call setMenu again or start a
 * race by writing GameCore fields and switching to screen 2. onEnter must run before any key or
 * paint call, because it builds menu and raceScreen; onLeave drops both unless the screen is only
 * suspending.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public class GameScreen3 extends GameScreen {

	/**
	 * Static, so the shown menu outlives this object; paintScreen copies it into
	 * GameCore.shownMenu after each frame.
	 */
	public static int currentMenu;
	/**
	 * Menu shown before the last setMenu call; the car-mode choice, the message in menu 24 and
	 * goBack all branch on it.
	 */
	int previousMenu;

	/**
	 * Built in onEnter and set to null by onLeave when not suspending, so it is null between those
	 * calls.
	 */
	MenuScreen menu;
	/**
	 * Price per car, indexed by GameCore.selectedCar; the five entries match the 0..4 range the
	 * key handler keeps selectedCar in, and car 0 costs nothing.
	 */
	public static int[] upgradeCosts;

	ConnectScreen raceScreen;

	// key sequence that turns the cheat on
	int[] secretCodeA = { 17, 25, 19, 20 };
	/**
	 * Rolling window of the last keys pressed, compared with secretCodeA; set to null after a
	 * match and reallocated as zeros on the next key.
	 */
	int[] secretInputA = new int[secretCodeA.length];

	// key sequence that turns the cheat off
	int[] secretCodeB = { 20, 19, 25, 17 };
	int[] secretInputB = new int[secretCodeB.length];

	/**
	 * Shared object from getSharedData, passed to the menu and connect screens built in onEnter.
	 */
	GameCore game;
	GameCanvas assets;
	Random random ;

	static {
		// Buy text (menu 20) and the purchase in activateItem read the same entry, so the shown
		// price is the price charged.
		upgradeCosts = new int[] { 0, 6000, 16000, 42000, 95000 };
	}

	/**
	 * Only fields that need no menu are set here; menu and raceScreen come later in onEnter.
	 */
	public GameScreen3() {
		this.random = new Random();
		game = (GameCore) getSharedData();

		state.delay = 70;
		state.repeatTick = true;

		assets = GameCanvas.instance;

		// onEnter copies this into the selected row of the restored menu, so a new instance starts
		// on the first row.
		GameCore.shownMenuItem = 0;

	}

	/**
	 * Switches to menuId and rebuilds its slot data; -1 means a full reset to menu 0 with both
	 * current and previous set to 0 and the slot reset. resetSlot clears the slot's saved state;
	 * activateItem passes true only when the next menu differs from the current one.
	 */
	void setMenu(int menuId, boolean resetSlot) {

		if (menuId == -1) {

			currentMenu = previousMenu = 0;
			menuId = 0;

			resetSlot = true;
		}

		// Must come before currentMenu is overwritten so previousMenu holds the menu being left.
		previousMenu = currentMenu;

		currentMenu = menuId;

		// Visible count and mode are reset on every call; a case below can override them, as the
		// upsell main menu does.
		menu.setVisibleCount(16);

		menu.setMode(2);

		if (resetSlot) {
			menu.slots[menuId].reset();
		}

		// Keeps the connect screen's copy of the shown menu in step with currentMenu.
		ConnectScreen.shownMenu = menuId;
		
		switch (menuId) {

		case 0:

			// The upsell layout has one more entry, item 21, whose target is menu 26.
			if (GameMIDlet.upsellActive) {
				int mainItems[] = { 13, 14, 104, 18, 21, 22 };

				int mainTargets[] = { 12, 13, 10, 2, 26, 4 };
				for (int item = 0; item < mainTargets.length; item++) {
					if (item == 1) {
						if (GameMIDlet.leaderBoardEnable.equals("true")) {

							if (GameMIDlet.leaderBoardUrl != null
									&& GameMIDlet.leaderBoardUrl.equals("") == false) {
								mainTargets[item] = 13;
							}
						}
					}
				}
				int mainItemCount = mainItems.length;
				// Shows exactly the six entries instead of the default 16 set above.
				menu.visibleCount = mainItems.length;
				menu.fitView(mainItemCount);
				menu.setSlotData(menuId, mainItems, mainTargets,
						-1, -1, mainItemCount, -1, -1, -1, -1);
				menu.setItems(menuId, mainItems, mainItemCount);

				assets.playSound((byte) 0);
				break;
			} else {
				int mainItems[] = { 13, 14, 104, 18, 22 };

				int mainTargets[] = { 12, 13, 10, 11, 4 };
				if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null) {
					GameMIDlet.leaderBoardUrl.equals("");
				}

				int mainItemCount = mainItems.length;
				menu.fitView(mainItemCount);
				menu.setSlotData(menuId, mainItems, mainTargets,
						-1, -1, mainItemCount, -1, -1, -1, -1);
				menu.setItems(menuId, mainItems, mainItemCount);
				assets.playSound((byte) 0);
				break;
			}

		case 2:

			assets.stopSounds();

			// Lines that fit on the panel: screen height less 30, over a line pitch of font height
			// plus a quarter. Example: height 320, font 16 gives (320 - 30) / (16 + 4) = 14 lines
			// after integer division.
			int introLines = (GameCore.screenHeight - 30)
					/ (GameCore.textFontHeight + (GameCore.textFontHeight >> 2));
			String text = GameCanvas.strings.getText(54);
			assets.textPanel.setText(text, introLines, false);

			menu.setSlotData(menuId, null, null, 18,
					-1, 0, -1, 0, -1,
					1);

			break;

		case 3:
			assets.stopSounds();
			menu.setSlotData(menuId, null, null, 19,
					-1, 0, -1, 0, -1,
					1);

			break;

		case 4:
			assets.stopSounds();

			String message;

			message = GameCanvas.strings.getText(26);

			// Wrap width leaves four paddings of margin; the wrapped line count then sizes the
			// dialog panel.
			GameCanvas.textWrapper.wrapText(GameCanvas.font, message,
					GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

			// Panel height is twice stringTop("A") per wrapped line plus two paddings, centred
			// vertically. Example: stringTop 7, 3 lines, padding 5 gives 42 + 10 = 52, and panelY
			// = (320 - 52) >> 1 = 134.
			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper
					.getLineCount()) << 1;

			MenuScreen.panelHeight += (MenuScreen.panelPadding) << 1;

			MenuScreen.panelY = ((GameCore.screenHeight - MenuScreen.panelHeight) >> 1);

			menu.setSlotData(menuId, null, null, -1,
					-1, 0, -1, 0,
					2, 3);

			break;

		case 7:
			assets.stopSounds();
			menu.setSlotData(menuId, null, null, 52,
					-1, 0, -1, 8, -1,
					1);
			// Starts the connect screen; paintScreen draws it for menu 7 until its done flag is
			// set.
			raceScreen.start();
			break;

		case 9:

			message = GameCanvas.strings.getText(113);
			GameCanvas.textWrapper.wrapText(GameCanvas.font, message,
					GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper
					.getLineCount()) << 1;

			MenuScreen.panelHeight += (MenuScreen.panelPadding) << 1;

			MenuScreen.panelY = ((GameCore.screenHeight - MenuScreen.panelHeight) >> 1);

			menu.setSlotData(menuId, null, null, -1, -1, 0, 14,
					12, 2,
					3);

			break;

		case 10:
			int settingsItems[] = { 105 };
			int settingsTargets[] = { -1 };

			int settingsCount = settingsItems.length;
			menu.fitView(settingsCount);
			menu.setSlotData(menuId, settingsItems, settingsTargets,
					-1, -1, settingsCount, -1, 0, -1,
					1);
			menu.setItems(menuId, settingsItems, settingsCount);
			break;

		case 11:

			int helpLines = (GameCore.screenHeight - 30)
					/ (GameCore.textFontHeight + (GameCore.textFontHeight >> 2));
			String helpText = GameCanvas.strings.getText(54);
			assets.textPanel.setText(helpText, helpLines, false);

			int helpItems[] = { 68, 19, };
			int helpTargets[] = { -1, -1 };

			int helpCount = helpItems.length;
			menu.fitView(helpCount);
			menu.setSlotData(menuId, helpItems, helpTargets,
					-1, -1, helpCount, -1, 0, -1,
					1);
			menu.setItems(menuId, helpItems, helpCount);
			break;

		case 12:

			// The entry with text id 25 only appears once a career has started; activateItem
			// handles it by loading records and opening menu 15.
			if(GameCore.careerStarted)
				{
					
					int startItems[] = { 74, 25 };
			
					int startTargets[] = { -1, 15 };
			
					int loadCount = startItems.length;
					GameCore.gameMode = 1;
					menu.fitView(loadCount);
					menu.setSlotData(menuId, startItems,
							startTargets, -1, -1, loadCount, -1, 0, -1,
							1);
					menu.setItems(menuId, startItems, loadCount);
				}
			else
				{
					
					int startItems[] = { 74 };
			
					int startTargets[] = { -1 };
			
					int loadCount = startItems.length;
					GameCore.gameMode = 1;
					menu.fitView(loadCount);
					menu.setSlotData(menuId, startItems,
							startTargets, -1, -1, loadCount, -1, 0, -1,
							1);
					menu.setItems(menuId, startItems, loadCount);
				}
			
			
			break;

		case 13:

			int carItems[] = { 99, 100, 101, 102, 103 };

			int carTargets[] = { -1, -1, -1, -1, -1 };

			int configCount = carItems.length;

			menu.fitView(configCount);
			// Entering the car list from the main menu selects mode 0; reached from elsewhere it
			// keeps the mode set earlier, for example 1 from menu 12.
			if (previousMenu == 0) {

				GameCore.gameMode = 0;
			}

			menu.setSlotData(menuId, carItems,
					carTargets, -1, -1, configCount, -1, 0, -1,
					1);
			menu.setItems(menuId, carItems, configCount);
			break;

		case 14:

			int saveLines = (GameCore.screenHeight - 30)
					/ (GameCore.textFontHeight + (GameCore.textFontHeight >> 2));
			String saveText = GameCanvas.strings.getText(124);
			assets.textPanel.setText(saveText, saveLines, false);

			menu.setSlotData(menuId, null, null, -1, -1, 0, 15, -1, 0, -1);
			break;

		case 15:
			// The first career entry's text id follows the league, 75 for league 0 up to 79 for
			// league 4.
			int levelIndex = 75 + GameCore.currentLeague;

			int careerItems[] = { levelIndex, 80, 81, 82

			};

			int careerTargets[] = { 16, 17, 21, 18,

			};

			int optionCount = careerItems.length;
			menu.fitView(optionCount);
			menu.setSlotData(menuId, careerItems,
					careerTargets, -1, -1, optionCount, -1, 0, -1,
					1);
			menu.setItems(menuId, careerItems, optionCount);

			break;

		case 16:

			int racerLevels[] = { 83, 84, 85, 86, 87, 88, 89, 90, 91, 92,
					93, 94, 95, 96, 97, 98 };

			// Only races up to lastRace are listed; lastRace 3 gives 4 entries. The table holds 16
			// ids, so lastRace must stay at most 15.
			int levelCount = (GameCore.lastRace) + 1;

			menu.fitView(levelCount);
			menu.setSlotData(menuId, racerLevels, null, -1, -1, levelCount, -1, 15,
					-1, 1);
			menu.setItems(menuId, racerLevels, levelCount);

			break;

		case 17:

			int garageItems[] = { 114, 99, 100, 101, 102, 103 };

			int garageTargets[] = { 21, -1, -1, -1, -1, -1 };
			// One shop entry (target menu 21) plus one entry per owned car: carsOwned 2 shows
			// items 114, 99 and 100.
			int garageCount = GameCore.carsOwned + 1;

			menu.fitView(garageCount);
			menu.setSlotData(menuId, garageItems, garageTargets, -1, -1,
					garageCount, -1, 15, -1, 1);
			menu.setItems(menuId, garageItems, garageCount);
			break;

		case 18:

			int leagueItems[] = { 75, 76, 77, 78, 79 };
			
			int leagueTargets[] = { -1, -1, -1, -1, -1};

			// Lists only unlocked leagues, at most the five ids in the array.
			int leagueCount = GameCore.leagueCount;

			menu.fitView(leagueCount);
			menu.setSlotData(menuId, leagueItems, leagueTargets,
					-1, -1, leagueCount, -1, 15, -1,
					1);
			menu.setItems(menuId, leagueItems, leagueCount);
			break;

		case 20:

			String buyText = GameCanvas.strings.getText(112);
			// Example: selectedCar 2 appends "$16000?" to string 112.
			buyText += "$" + upgradeCosts[GameCore.selectedCar];
			buyText += "?";

			GameCanvas.textWrapper.wrapText(GameCanvas.font, buyText,
					GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper
					.getLineCount()) << 1;

			MenuScreen.panelHeight += (MenuScreen.panelPadding) << 1;

			MenuScreen.panelY = ((GameCore.screenHeight - MenuScreen.panelHeight) >> 1);

			menu.setSlotData(menuId, null, null, -1, -1, 0, -1,
					21, 2, 3);

			break;

		case 21:
			// All five rows share one text id; which car is shown comes from GameCore.selectedCar,
			// moved by the step keys, not from the slot's selection.
			int shopItems[] = { 125, 125, 125, 125, 125 };

			int shopTargets[] = { -1, -1, -1, -1, -1 };
			int shopCount = shopItems.length;
			menu.fitView(shopCount);

			menu.setSlotData(menuId, shopItems, shopTargets, -1, -1,
					shopCount, -1, 15, -1, 1);
			menu.setItems(menuId, shopItems, shopCount);
			break;

		case 22:
			menu.setSlotData(menuId, null, null, -1, -1, 0,
					22, -1,
					2, -1);
			break;

		case 23:
			String noCashText = GameCanvas.strings.getText(121);
			GameCanvas.textWrapper.wrapText(GameCanvas.font, noCashText,
					GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper
					.getLineCount()) << 1;

			MenuScreen.panelHeight += (MenuScreen.panelPadding) << 1;

			MenuScreen.panelY = ((GameCore.screenHeight - MenuScreen.panelHeight) >> 1);

			menu.setSlotData(menuId, null, null, -1, -1, 0, -1,
					21, -1, 1);
			break;

		case 24:
			System.out.println(currentMenu + "previious menu "+ previousMenu);
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
			String leagueText;
			// Coming from the race list (menu 16) shows string 123, otherwise string 128;
			// activateItem in menu 24 branches on the same test.
			if (previousMenu == 16) {
				leagueText = GameCanvas.strings.getText(123);
				GameCanvas.textWrapper.wrapText(GameCanvas.font, leagueText,
						GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			} else {
				leagueText = GameCanvas.strings.getText(128);
				GameCanvas.textWrapper.wrapText(GameCanvas.font, leagueText,
						GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			}

			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper
					.getLineCount()) << 1;

			MenuScreen.panelHeight += (MenuScreen.panelPadding) << 1;

			MenuScreen.panelY = ((GameCore.screenHeight - MenuScreen.panelHeight) >> 1);

			menu.setSlotData(menuId, null, null, -1, -1, 0, -1,
					16, -1, 1);
			break;

		case 26:
			String moreGamesText = GameCanvas.strings.getText(45);
			assets.stopSounds();
			GameCanvas.textWrapper.wrapText(GameCanvas.font, moreGamesText,
					GameCore.screenWidth - ((MenuScreen.panelPadding) << 2));
			GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

			MenuScreen.panelHeight = (GameCanvas.font.stringTop("A") * GameCanvas.textWrapper
					.getLineCount()) << 1;

			MenuScreen.panelHeight += (MenuScreen.panelPadding) << 1;

			MenuScreen.panelY = ((GameCore.screenHeight - MenuScreen.panelHeight) >> 1);
			
			menu.setSlotData(menuId, null, null, 21,
					-1, 0, 0, 0,
					2, 3);
			break;

		}

	}

	/**
	 * When suspending, menu and raceScreen are kept so a resume can reuse them; otherwise the next
	 * onEnter builds new ones.
	 */
	public void onLeave(boolean suspending) {
		System.out.println("In suspend");

		if (!suspending) {

			menu = null;
			raceScreen = null;
		}

	}

	/**
	 * A resume rebuilds nothing. A fresh entry creates missing screens, loads menu assets and
	 * glyphs, then builds the current menu's slot before restoring its selected row from
	 * GameCore.shownMenuItem.
	 */
	public void onEnter(boolean resuming) {

		if (!resuming) {

			if (assets.introScreen != null) {
				assets.introScreen = null;
				System.out.println("Logo null");
			}
			if (menu == null) {
				menu = new MenuScreen(game);
			}
			if (raceScreen == null) {
				raceScreen = new ConnectScreen(game);
			}

			menu.loadAll();

			GameCanvas.textGlyphs = ResourceLoader.loadFrames(3072);

			menu.init(16, 28);

			setMenu(currentMenu, false);

			menu.slots[currentMenu].selected = GameCore.shownMenuItem;

			// Two soft-key flags are created once and kept across later entries.
			if (GameCanvas.softKeyPressed == null) {
				GameCanvas.softKeyPressed = new boolean[2];

			}

		}

	}

	/**
	 * Clears the whole screen to colour 0 first, since each menu draws over the previous frame.
	 */
	public void paintScreen(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

		switch (currentMenu) {

		case 0:

		case 5:
			menu.paintScreen(g, currentMenu);
			break;

		case 6:
			GameCore.highScoreScreen.drawResult(g, currentMenu);
			break;

		// The connect screen is drawn while it runs; once done, the result screen is drawn in its
		// place.
		case 7:
			if (raceScreen.done == false)
				 {
				raceScreen.paint(g);
			} else {

				GameCore.highScoreScreen.drawResult(g, currentMenu);
			}
			break;

		default:
			menu.paintScreen(g, currentMenu);
			break;

		}

		GameCore.shownMenu = currentMenu;

	}

	/**
	 * Each call first rewrites secretCodeA, so the sequence actually matched is 17, 25, 25, 17,
	 * not the field's initial values. The key is shifted into the window's last slot; a match
	 * needs the last four keys in that exact order.
	 */
	public void enterCodeA(int nKey) {

		secretCodeA[0] = 17;
		secretCodeA[1] = 25;
		secretCodeA[2] = 25;
		secretCodeA[3] = 17;

		if (secretInputA == null) {
			secretInputA = new int[secretCodeA.length];
		}
		for (int i = 0; i < secretCodeA.length - 1; i++) {
			secretInputA[i] = secretInputA[i + 1];
		}
		secretInputA[secretCodeA.length - 1] = nKey;
		boolean bMatching = true;
		for (int i = 0; i < secretCodeA.length; i++) {
			if (secretCodeA[i] != secretInputA[i]) {
				bMatching = false;
			}
		}
		if (bMatching) {
			GameCore.cheatOn = true;
			// Zeroing frameCounter makes onKeyEvent ignore keys until it is back at 20.
			menu.frameCounter = 0;
			secretInputA = null;
		}
	}

	/**
	 * Same window scheme as enterCodeA with the sequence 25, 17, 17, 25; a match clears both
	 * windows so neither code can be half-entered afterwards.
	 */
	public void enterCodeB(int nKey) {

		secretCodeB[0] = 25;
		secretCodeB[1] = 17;
		secretCodeB[2] = 17;
		secretCodeB[3] = 25;

		if (secretInputB == null) {
			secretInputB = new int[secretCodeB.length];

		}
		for (int i = 0; i < secretCodeB.length - 1; i++) {
			secretInputB[i] = secretInputB[i + 1];
		}
		secretInputB[secretCodeB.length - 1] = nKey;
		boolean bMatching = true;
		for (int i = 0; i < secretCodeB.length; i++) {
			if (secretCodeB[i] != secretInputB[i]) {
				bMatching = false;

			}
		}
		if (bMatching) {
			GameCore.cheatOn = false;
			menu.frameCounter = 0;
			secretInputB = null;
			secretInputA = null;

		}
	}

	/**
	 * Both cheat windows see every key in menu 2, and the key is still handled normally
	 * afterwards. Keys 2/20 and 5/22 step back or forward, or cycle a value with wraparound; 6/24
	 * and 1/18 scroll the text panels; 21 and 27 activate; 29 goes back.
	 */
	protected void onKeyEvent(int nKey) {

		// ignore input until the menu is ready
		if ((menu.frameCounter < 20)) {
			return;
		}

		if (currentMenu == 2) {
			enterCodeA(nKey);
			enterCodeB(nKey);

		}

		switch (nKey) {

		case 2:
		case 20:

			switch (currentMenu) {
			case 0:
			case 11:
				menu.stepBack(currentMenu);
				
				menu.paintInfo(currentMenu);
				break;

			case 12:
			case 15:

				menu.stepBack(currentMenu);
				break;

			case 17:
				menu.stepBack(currentMenu);
				break;

			case 16: {

				// Race number wraps from 0 to lastRace, matching the count of rows listed in menu
				// 16.
				GameCore.currentRace -= 1;
				if (GameCore.currentRace < 0) {

					GameCore.currentRace = GameCore.lastRace;
				}
				break;
			}
			case 13:
			case 21: {

				// Car index wraps over the five prices in upgradeCosts: 0 steps back to 4.
				GameCore.selectedCar -= 1;
				if (GameCore.selectedCar < 0) {
					GameCore.selectedCar = 5 - 1;
				}
				break;

			}

			case 18:
				if (menu.shownLeague > 0)
					menu.shownLeague -= 1;
				else
					// up on the first item wraps to the last
					menu.shownLeague = GameCore.leagueCount - 1;
				break;

			}
			break;

		case 5:
		case 22:

			switch (currentMenu) {
			case 0:
			case 11:
				menu.stepForward(currentMenu);
				menu.paintInfo(currentMenu);
				break;

			case 12:
			case 15:

				menu.stepForward(currentMenu);
				break;

			case 16: {

				GameCore.currentRace += 1;
				// Past lastRace the race number wraps to 0.
				if (GameCore.currentRace > GameCore.lastRace) {

					GameCore.currentRace = 0;
				}
				break;
			}

			case 17:
				menu.stepForward(currentMenu);
				break;

			case 21:
			case 13: {
				GameCore.selectedCar += 1;
				// Past 4 the car index wraps to 0.
				if (GameCore.selectedCar > 5 - 1) {
					GameCore.selectedCar = 0;
				}
				break;
			}

			case 18:
				if (menu.shownLeague < GameCore.leagueCount - 1)
					menu.shownLeague += 1;
				else
					// down on lowest item loops to highest;
					menu.shownLeague = 0;
				break;

			}
			break;

		case 6:
		case 24:
			switch (currentMenu) {
			case 2:
			case 3:
			case 11:
			case 14:
				assets.textPanel.scroll(false);
				break;
			// The settings list has one entry, so both scroll keys just step back in it.
			case 10:
				menu.stepBack(currentMenu);
				break;
			}
			break;

		case 1:
		case 18:
			switch (currentMenu) {
			case 2:
			case 3:
			case 11:
			case 14:
				assets.textPanel.scroll(true);
				break;
			case 10:
				menu.stepBack(currentMenu);
				break;
			}
			break;

		case 21:
			// The confirm dialogs 4, 9 and 26 ignore key 21 and act only on key 27.
			if (currentMenu != 9 && currentMenu != 4 && currentMenu != 26) {
				activateItem();

			}
			break;

		case 27:
			activateItem();
			break;

		case 29:
			goBack();
			break;

		}

	}
	
	/**
	 * isGo sets the boss-race flag. overallRace counts all races of earlier leagues plus the
	 * current race: league lengths 4 and 5, league 2, race 1 gives 10. Tracks above 6 get one lap,
	 * others two. Menu assets are unloaded before switching to screen 2.
	 */
	public void startRace(boolean isGo)
	{
		
		GameCore.bossRace=isGo;
		
		GameCore.trackNumber = menu.raceTable[GameCore.currentLeague][GameCore.currentRace];
		
		// nextInt(4) yields 0..3, so the theme is one of four values.
		GameCore.sceneryTheme = Math.abs(random.nextInt(4));
		GameCore.careerStarted=true;
		int sum=0;
		for(int level=0;level<GameCore.currentLeague;level++)
		{
			sum=sum+menu.raceTable[level].length;
		}
		
		GameCore.overallRace=sum+GameCore.currentRace;
		System.out.println(GameCore.currentLeague+"mira start race"+GameCore.careerStarted);
		
		if (GameCore.trackNumber > 6)
			GameCore.lapCount = 1;
		else {
			GameCore.lapCount = 2;
		}
		
		GameCore.activeScreen = 2;
		GameCore.inputMode = 10;
		
		GameCore.raceLoading=true;
		menu.unloadAll();
		
		assets.stopSounds();
		switchScreen(2, true);
	}



	// ======================================================================================================

	void goBack() {

		boolean hasBackMenu = false;

		// After a qualifying result the main menu is shown first and the flag cleared; the checks
		// below then see menu 0.
		if (HighScoreScreen.qualified) {

			setMenu(0, false);
			HighScoreScreen.qualified = false;

		}

		// On the main menu, back opens menu 4, whose activation saves records and destroys the
		// canvas.
		if (menu.slots[currentMenu].targetId != -1 && currentMenu == 0) {

			setMenu(4, false);
			return;
		}

		hasBackMenu = menu.hasBackMenu(currentMenu);
		
		if(hasBackMenu)
		{
			int iNextMenu = -1;

			// Any back step cancels a pending connection: ticks reset, the race screen marked not
			// done and its thread reference dropped.
			GameCore.connectingTicks = 0;

			raceScreen.done = false;
			raceScreen.thread = null;
			GameCore.connectCancelled = true;

			iNextMenu = menu.getBackMenu(currentMenu);

			// Back from the car shop returns to the garage when the shop was opened from it,
			// instead of the menu's own back target.
			if (previousMenu == 17
					&& currentMenu == 21) {
				iNextMenu = previousMenu;
				System.out.println(iNextMenu + "iPreviousMenu" + previousMenu);
			} else if (previousMenu == 15)
			{
				System.out.println(iNextMenu + "iPreviousMenuNew"
						+ previousMenu);
			}

			if ((currentMenu == 21
					|| currentMenu == 17 || currentMenu == 13)
					&& (GameCore.selectedCar >= GameCore.carsOwned)) {
				GameCore.selectedCar = GameCore.carsOwned - 1;

				System.out.println(GameCore.carsOwned + "StateCommonData.iCarType if "
						+ GameCore.selectedCar);
			}

			setMenu(iNextMenu, false);

		}

	}

	// override to implement menu-item activations
	void activateItem() {
		// Set when a case has already navigated; otherwise the menu's next-menu target is followed
		// at the end.
		boolean bGoto = false;

		switch (currentMenu) {

		case 0:

			// Ids -1 and -2 are never acted on here.
			if (menu.items[menu.slots[currentMenu].selected].textId == -1
					|| menu.items[menu.slots[currentMenu].selected].textId == -2) {
				break;
			}

			switch (menu.items[menu.slots[currentMenu].selected].textId) {

			case 10:

				// Text id 10 turns sound off and 11 on, and soundTextId is switched to the other
				// id so the entry shows the opposite action.
				GameCore.soundTextId = 11;
				GameCanvas.soundEnabled = false;
				assets.stopSounds();
				break;
			case 11:

				GameCore.soundTextId = 10;
				GameCanvas.soundEnabled = true;
				assets.stopSounds();

				assets.playSound((byte) 3);
				break;

			case 20:
				HighScoreScreen.qualified = false;

				break;
			}

			break;

		case 4:
			GameCore.highScoreScreen.saveRecords();
			GameCanvas.destroy();
			break;

		// Wipes the career: saved records cleared, progress reset to league 0 race 0, lastRace set
		// to league 0's last race, track images reloaded, and the empty state saved.
		case 9:
			menu.unloadTrackImages();
			
			GameCore.highScoreScreen.clearRecords();
			GameCore.careerStarted=false;
			GameCore.currentRace=0;
			GameCore.currentLeague=0;
			GameCore.lastRace = menu.raceTable[GameCore.currentLeague].length - 1;
			menu.loadTrackImages();

			System.out.println(" erase data ");
			GameCore.highScoreScreen.saveRecords();
			break;

		case 10:

			if (menu.items[menu.slots[currentMenu].selected].textId == -1
					|| menu.items[menu.slots[currentMenu].selected].textId == -2) {
				break;
			}

			switch (menu.items[menu.slots[currentMenu].selected].textId) {

			case 105:

				if (GameCanvas.soundEnabled) {
					GameCore.soundTextId = 11;
					GameCanvas.soundEnabled = false;
					assets.stopSounds();

				} else {
					GameCore.soundTextId = 10;
					GameCanvas.soundEnabled = true;
					assets.stopSounds();
					assets.playSound((byte) 3);

				}

				break;
			}

			break;
		case 11:

			if ((menu.items[menu.slots[currentMenu].selected].textId == -1 || menu.items[menu.slots[currentMenu].selected].textId == -2)) {
				break;
			}

			switch (menu.items[menu.slots[currentMenu].selected].textId) {

			default:
				break;
			}
			break;

		case 12:
			
			if (menu.items[menu.slots[currentMenu].selected].textId == -1
					|| menu.items[menu.slots[currentMenu].selected].textId == -2) {
				break;
			}

			switch (menu.items[menu.slots[currentMenu].selected].textId) {

			// Continue: loads saved records and opens the career menu.
			case 25:
				 GameCore.highScoreScreen.loadRecords();
				 setMenu(15,false);
				 bGoto = true;

				break;
			
			// With a career running, menu 9 asks before erasing it; otherwise menu 14 is shown.
			case 74:
				if (GameCore.careerStarted) {
					setMenu(9, false);
					bGoto = true;
					break;
				}
				setMenu(14, false);
				bGoto = true;
				break;
			}
			break;

		case 13:

			// quick race on a random track
			if (GameCore.carsOwned > GameCore.selectedCar) {
				// selectedCar is restored after loadRecords so the car picked here is used
				// whatever the loaded records hold.
				int car = GameCore.selectedCar;
				GameCore.highScoreScreen.loadRecords();
				GameCore.selectedCar = car;
				int randomLevel = 0;
				// League is random in 0..currentLeague; only league 0 is possible until the player
				// moves on.
				if (GameCore.currentLeague != 0) {
					randomLevel = Math.abs(random.nextInt(GameCore.currentLeague + 1));
				}
				int randomRace;
				if (randomLevel == GameCore.currentLeague) {
					randomRace = Math.abs(random.nextInt(menu.raceTable[randomLevel].length));
					// In the current league the race is capped at currentRace: roll 3 with
					// currentRace 2 gives 2.
					if (randomRace >= GameCore.currentRace) {
						randomRace = GameCore.currentRace;
					}
				} else {
					randomRace = Math.abs(random.nextInt(menu.raceTable[randomLevel].length));
				}
				// Race index 0 is never picked for a quick race; it becomes 1.
				if (randomRace == 0) {
					randomRace = 1;
				}
				GameCore.trackNumber = menu.raceTable[randomLevel][randomRace];
				GameCore.sceneryTheme = Math.abs(random.nextInt(4));
				if (GameCore.trackNumber > 6)
					GameCore.lapCount = 1;
				else {
					GameCore.lapCount = 2;
				}
				GameCore.activeScreen = 2;
				GameCore.inputMode = 10;
				GameCore.raceLoading = true;
				menu.unloadAll();
				assets.stopSounds();
				switchScreen(2, true);
			}
			break;

		case 16:

			// Race 0 opens menu 22 only when both the respect and win thresholds of the league are
			// met; otherwise message menu 24 is shown. bGoto stays false here, so the next-menu
			// step below runs against the newly set menu.
			if (GameCore.currentRace == 0) {

				if (GameCore.respect >= menu.respectNeeded[GameCore.currentLeague]) {
					if (GameCore.racesWon[GameCore.currentLeague] >= menu.winsNeeded[GameCore.currentLeague]) {

						setMenu(22, false);
					
						break;
					}

				}

				setMenu(24, false);
				break;
			}

			if (GameCore.currentRace > 0) {

				// Race n is open when n - 1 is at most the wins in this league: racesWon 1 allows
				// races 1 and 2.
				if (GameCore.currentRace - 1 <= GameCore.racesWon[GameCore.currentLeague]) {

					startRace(false);

				}

			}

			break;

		case 17:

			if (menu.items[menu.slots[currentMenu].selected].textId == -1
					|| menu.items[menu.slots[currentMenu].selected].textId == -2)
					{
				break;
			}

			switch (menu.items[menu.slots[currentMenu].selected].textId) {

			case 99:
			case 100:
			case 101:
			case 102:
			case 103:

				// Row 0 is the shop entry, so row 1 maps to car 0.
				GameCore.selectedCar = menu.slots[currentMenu].selected - 1;
				setMenu(16, false);
				bGoto = true;
				break;
			}

			break;
		case 20:
			// Reached only through menu 21, which allows selectedCar equal to carsOwned, so cars
			// are bought in order and carsOwned grows by one; the change is saved right away.
			GameCore.cash -= upgradeCosts[GameCore.selectedCar];
			GameCore.carsOwned++;

			setMenu(17, false);
			GameCore.highScoreScreen.saveRecords();
			bGoto = true;
			break;

		case 21:

			// Enough cash and the next unowned car selected opens the confirm menu 20; too little
			// cash on an unowned car opens menu 23. Enough cash on another car sets no bGoto, so
			// the next-menu step runs.
			if (GameCore.cash >= upgradeCosts[GameCore.selectedCar]) {
				if (GameCore.selectedCar == GameCore.carsOwned) {
					setMenu(20, false);

					bGoto = true;
				}

			} else {
				if (GameCore.selectedCar >= GameCore.carsOwned) {
					setMenu(23, false);

				}

				bGoto = true;

			}

			break;

		case 22:

			startRace(true);
			break;

		case 23:

			switch (GameCore.selectedCar) {
			case 0:
				System.out.println("game ");
				break;

			}
			break;

		case 24:

			// From the race list nothing happens here; from elsewhere the career menu opens.
			if (previousMenu != 16) {

				setMenu(15, false);
				bGoto = true;

			}

			break;

		case 26:

			// The task runs on its own thread, so activation returns at once.
			new Thread(new PlatformLinkTask(this)).start();
			break;

		default:
			break;
		}

		if (!bGoto) {
			if (menu.hasNextMenu(currentMenu)) {
				System.out.println("is next menu");
				int iNextMenu = menu.getNextMenu(currentMenu);
				boolean bNewMenu = false;
				if (iNextMenu != currentMenu)
					bNewMenu = true;
				setMenu(iNextMenu, bNewMenu);
			}
		}

	}

	/**
	 * Any key release clears both menu flags.
	 */
	public void onKeyReleased(int keyCode) {
		
		menu.flagA=0;
		menu.flagB=0;
		
	}
}
