/*
 * Runs the game's menu screens: it keeps a pool of MenuItem rows shared by every screen and one
 * Slot record per screen, chooses which rows are on screen, draws each screen by its slot index
 * and writes touch areas into static GameCanvas arrays. init allocates the pool and slots.
 * setSlotData loads a screen's text ids and navigation targets, setItems places the rows for the
 * current mode, and stepForward/stepBack move the selection and scroll the window of visible rows.
 * getNextMenu/getBackMenu report the follow-up screen. paintScreen recomputes the shared
 * centerX/centerY each frame before the helpers that read them (paintSlot, drawRowImages,
 * drawStatBars, drawChallenge). Images are loaded in groups by loadCore, loadStage and loadAll and
 * dropped by the matching unload methods.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * viewRect, visibleIndices, itemPoints, items and slots exist only after init has run, so fitView,
 * setItems, setSlotData and the paint methods all need init first.
 */
public class MenuScreen
{
  GameCanvas canvas;
  GameCore game;
  /**
   * Number of rows in the on-screen window; init sets it to 16 and sizes visibleIndices,
   * itemPoints and the GameCanvas button arrays to that, and setVisibleCount rejects anything
   * above 16.
   */
  public int visibleCount;
  /**
   * One pool of itemCount rows reused by every slot; setSlotData resets and overwrites it, so it
   * holds only the content of the screen set up most recently.
   */
  public MenuItem[] items;
  /**
   * Maps on-screen row i to an index into items; -1 marks an empty row, and the paint loops stop
   * at the first -1.
   */
  public int[] visibleIndices;
  /**
   * Screen position of each on-screen row, written by setItems and read by the paint methods;
   * clearVisible moves every point to (-1, -1).
   */
  public Point[] itemPoints;
  /**
   * Per-screen state indexed by slot number: selected item, first visible item, item count, title,
   * soft keys and next/back targets.
   */
  public Slot[] slots;
  /**
   * Layout mode used by setItems and the step methods: 0 lays rows out left to right, 2 stacks
   * them in a centred column, 1 does no layout and disables stepping; setMode accepts only 0 to 2.
   */
  public int mode;
  public int itemCount;
  public int slotCount;
  /**
   * Number of rows placed by the last setItems call; the paint loops draw at most this many, and
   * stepForward reads visibleIndices[activeCount - 1], so it must be at least 1 when stepping.
   */
  public int activeCount;
  /**
   * These three statics position the wrapped-text panel drawn for the text screens; panelPadding
   * is set to 4 in the constructor and is also the text's left margin.
   */
  public static int panelY;
  public static int panelHeight;
  public static int panelPadding;
  /**
   * Divisor shift for row spacing: spacing = lineHeight >> layoutShift, so with a 16-pixel line a
   * screen taller than 220 pixels gets 8 pixels of spacing and a shorter one gets 4.
   */
  public int layoutShift;
  public Rect viewRect;
  /**
   * paintSlot draws the selected item's label and icons only while both of these bytes are zero.
   */
  public byte flagA;
  public byte flagB;
  /**
   * Set together by prepareSlot when a slot has more than 16 entries; they drive the scroll arrows
   * in paintSlot and the arrow touch zones in setItems.
   */
  boolean hasMoreRight;
  boolean hasMoreLeft;
  /**
   * When true, stepping past the last item returns to the first and stepping before the first
   * jumps to the last.
   */
  public boolean wrapEnabled;
  public Image[] mainMenuIcons;
  public Image[] leagueIcons;
  public Image[] careerIcons;
  public Image[] newGameIcons;
  public Image plate;
  public Image plateShadow;
  public Image oneLapImage;
  public Image twoLapImage;
  public int spareValue;
  public Image[] carImages;
  public Image extraImage;
  public Image headerImage;
  public Image backdrop;
  public Image cursorImage;
  public Image lockImage;
  public ImageHolder sideArrow;
  public Image[] buttonImages;
  public Rect cursorRect;
  /**
   * Filled lengths of the three stat bars in drawStatBars; paintSlot rewrites all three from a
   * per-car table on slots 13, 17 and 21, so they carry the last car shown.
   */
  public static int speedBarWidth = 80;
  public static  int accelBarWidth = 50;
  public static  int handlingBarWidth = 30;
  /**
   * League index shown on slot 18; it indexes leagueIcons, winsNeeded, respectNeeded and
   * GameCore.racesWon, so it must stay in 0..4.
   */
  public int shownLeague = 0;
  /**
   * Centre of the middle carousel plate, recomputed by paintScreen while plate is loaded and read
   * by every carousel helper during the same frame.
   */
  public static int centerX;
  public static int centerY;
  /**
   * Respect target for each of the five leagues, printed as a plain number on slot 18.
   */
  public int[] respectNeeded = { 880, 4305, 10400, 22970, 36230 };
  /**
   * One row per league listing its track numbers; the row length is the race count (5, 7, 9, 13
   * and 16). loadTrackImages picks each track's image from the number, and drawChallenge picks
   * oneLapImage for numbers above 6 and twoLapImage otherwise.
   */
  public int[][] raceTable = { { 6, 7, 8, 16, 25 }, { 13, 14, 21, 4, 9, 
    24, 5 }, { 20, 12, 18, 1, 25, 21, 15, 26, 8 }, { 2, 5, 
    23, 9, 22, 7, 14, 26, 4, 21, 24, 18, 1 }, { 11, 19, 9, 
    18, 12, 17, 15, 5, 8, 3, 25, 23, 10, 22, 16, 7 } };
  /**
   * Win target for each league, printed on slot 18 as "won/needed", for example "2/3" in league 0
   * after two wins.
   */
  public int[] winsNeeded = { 3, 5, 6, 9, 11 };
  public Image[] trackImages;
  /**
   * paintScreen raises frameCounter by one per frame and clamps it at frameLimit; the cheat
   * message on slot 2 shows only while it is below 20, so it starts hidden and stays up for the
   * frames after something lowers it.
   */
  public final int frameLimit = 20;
  public int frameCounter = 20;
  /**
   * Screen-sized pixel buffer reused by drawPanel for translucent fills; it is allocated on first
   * use and refilled only when the requested fill colour changes.
   */
  public int[] dimBuffer;

  int pendingState = 0;

  public MenuScreen(GameCore caller)
  {
    this.canvas = GameCanvas.instance;
    this.game = caller;
    this.items = null;
    this.slots = null;
    this.visibleIndices = null;
    this.itemPoints = null;
    this.mode = 0;
    this.visibleCount = 16;
    this.wrapEnabled = true;

    // Taller screens get the smaller shift and so wider gaps between rows.
    if (GameCore.screenHeight > 220) this.layoutShift = 1;
    else
      this.layoutShift = 2;

    // At construction items, slots and visibleIndices are still null, so this call only zeroes
    // activeCount.
    reset();

    // Index of the last race in the current league, for example 4 in league 0, which has five
    // tracks; drawChallenge wraps race indices around this value, so currentLeague must already
    // lie in 0..4.
    GameCore.lastRace = (this.raceTable[GameCore.currentLeague].length - 1);

    panelPadding = 4;

    this.cursorRect = new Rect();

    GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
    // Only the x and y of cursorRect are read, by paintSlot as the text x for slots 16 and 18; the
    // zero size is never used.
    cursorRect.set(GameCore.screenWidth >> 1, (GameCore.screenHeight >> 1) - 
      (GameCanvas.font.getHeight()), 0, 0);
  }

  /**
   * Drops the row, point, item and slot arrays so init can reallocate them; each loop bound comes
   * from visibleCount, itemCount or slotCount, which must not exceed the current array lengths.
   */
  public void destroy()
  {
    int i;
    if (this.visibleIndices != null) this.visibleIndices = 
        null;

    if (this.itemPoints != null)
    {
      for (i = this.visibleCount - 1; i >= 0; i--) {
        this.itemPoints[i] = null;
      }
      this.itemPoints = null;
    }

    if (this.items != null)
    {
      for (i = this.itemCount - 1; i >= 0; i--) {
        if (this.items[i] != null) this.items[i] = null;
      }
      this.items = null;
    }

    if (this.slots != null)
    {
      for (i = this.slotCount - 1; i >= 0; i--) {
        if (this.slots[i] != null) this.slots[i] = null;
      }
      this.slots = null;
    }
  }

  /**
   * Empties the visible window and calls reset on every item and slot but keeps the arrays; init
   * calls it after allocating, and the constructor calls it while everything is still null.
   */
  public void reset()
  {
    if (this.visibleIndices != null) {
      clearVisible();
    }
    this.activeCount = 0;

    if (this.items != null)
    {
      for (int i = this.itemCount - 1; i >= 0; i--) {
        this.items[i].reset();
      }
    }

    if (this.slots != null)
    {
      for (int i = this.slotCount - 1; i >= 0; i--)
        this.slots[i].reset();
    }
  }

  /**
   * Needs itemPoints to be allocated whenever visibleIndices is, which init guarantees, because it
   * resets both arrays in the same loop.
   */
  void clearVisible()
  {
    for (int i = this.visibleCount - 1; i >= 0; i--)
    {
      this.visibleIndices[i] = -1;
      this.itemPoints[i].set(-1, -1);
    }
    this.activeCount = 0; }

  /**
   * Computes the first visible item for a slot, sets the overflow arrows and fills the window with
   * consecutive indices; setItems calls it before any layout.
   */
  void prepareSlot(int index) {
    this.hasMoreRight = false;
    this.hasMoreLeft = false;

    GameCanvas.leftActionEnabled = false;
    GameCanvas.rightActionEnabled = false;
    // A zero start is taken as unset and replaced so the selection sits on the 16th row: selected
    // 20 gives firstVisible 5 and rows 5..20, while selected 3 gives -12, which is clamped to 0.
    if (this.slots[index].firstVisible == 0) {
      this.slots[index].firstVisible = (this.slots[index].selected - 15); 		}
    if (this.slots[index].firstVisible < 0)
      this.slots[index].firstVisible = 0;
    // Only slots with more than 16 entries can scroll, so only they turn on both arrows and both
    // side actions.
    if (this.slots[index].count > 16)
    {
      this.hasMoreRight = true;
      this.hasMoreLeft = true;
      GameCanvas.leftActionEnabled = true;
      GameCanvas.rightActionEnabled = true;
    }

    // The window is filled from firstVisible upwards without checking the slot's count; for
    // example firstVisible 5 gives rows 5, 6, 7 and so on.
    for (int i = 0; (i < this.visibleCount) && (i < this.itemCount); i++)
      this.visibleIndices[i] = (i + this.slots[index].firstVisible);
  }

  /**
   * Sizes and vertically centres viewRect for up to visibleCount rows: one spare line, one line
   * per row and a gap between rows, capped to the screen minus a margin and kept even.
   */
  public void fitView(int itemCount)
  {
    this.viewRect.reset();

    if (itemCount > this.visibleCount) {
      itemCount = this.visibleCount;
    }
    // An odd font height is rounded up, so 15 becomes 16; with layoutShift 1 the gap is 8.
    int h = GameCore.menuFontHeight;
    if (h % 2 != 0) h++;
    int spacing = h >> this.layoutShift;

    // The margin is the font height rounded down to even and doubled: 15 becomes 14, then 28.
    int pad = GameCore.menuFontHeight;
    if (pad % 2 != 0) pad--;
    pad *= 2;
    if (pad % 2 != 0) pad--;
    this.viewRect.x = 0;
    this.viewRect.width = GameCore.screenWidth;
    // Four rows at h 16 and gap 8 give 16 + 64 + 24 = 104; on a 320-pixel screen the cap of 292 is
    // not reached and y becomes (320 - 104) >> 1 = 108.
    this.viewRect.height = (h + itemCount * h + (itemCount - 1) * spacing);
    if (this.viewRect.height > GameCore.screenHeight - pad)
      this.viewRect.height = (GameCore.screenHeight - pad);
    if (this.viewRect.height % 2 != 0) this.viewRect.height -= 1;

    this.viewRect.y = ((GameCore.screenHeight - this.viewRect.height) >> 1);
  }

  /**
   * Places the rows of one slot according to mode and records their touch boxes in
   * GameCanvas.buttonXs/buttonYs; count is the number of ids offered and ids may contain -1 gaps.
   */
  public void setItems(int slotIndex, int[] ids, int count)
  {
    // prepareSlot indexes slots before the range check below, so slotIndex must already be a valid
    // slot.
    prepareSlot(slotIndex);

    // With no items, or more than the pool holds, the call returns after prepareSlot and leaves
    // the earlier row positions in place.
    if ((slotIndex < 0) || (slotIndex >= this.slotCount) || (count <= 0) || 
      (count > this.itemCount)) {
      return;
    }
    int lineHeight = GameCore.menuFontHeight;
    if (lineHeight % 2 != 0) lineHeight++;
    int spacing = lineHeight >> this.layoutShift;

    // Only the first count entries of ids are checked; each -1 among them removes one row, so ids
    // {5, -1, 7} with count 3 lay out two rows.
    int idx = -1;
    int minusCount = 0;

    if (ids != null) {
      for (idx = 0; idx < count; idx++) {
        if (ids[idx] == -1) minusCount++;
      }
    }
    count -= minusCount;

    // More rows than the window holds are cut to visibleCount; the rest are reached by scrolling.
    if (count > this.visibleCount) {
      count = this.visibleCount;
    }

    switch (this.mode)
    {
    // Mode 0 places rows left to right at a quarter of the screen height, starting half a line in
    // from the left edge.
    case 0:
      this.activeCount = count;

      int midX = (GameCore.screenWidth >> 1); int currentX = lineHeight >> 1;

      int currentY = (GameCore.screenHeight >> 2);

      // The quarter-height start is 0 only on screens under 4 pixels tall; the font height is then
      // used as the top instead.
      if (currentY <= 0)
      {
        currentY = GameCore.menuFontHeight;
      }
      for (idx = 0; idx < count; idx++)
      {
        this.items[idx].itemX = currentX;
        this.items[idx].itemY = currentY;

        // Slot 0 gets no touch boxes here; every other slot gets a 50 by 50 box per row at a fixed
        // y below the centre, the same in both branches. On a 320-pixel screen that y is 160 - 20
        // + 106 + 27 = 273.
        if (slotIndex != 0)
        {
          if (GameScreen2.menuPage == 4) {
            System.out.println("is state if ");
            GameCanvas.buttonXs[idx] = this.items[idx].itemX;
            GameCanvas.buttonYs[idx] = ((GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + 27);
            GameCanvas.hitHeight = 50;
            GameCanvas.hitWidth = 50;
          } else {
            System.out.println("is state else ");
            GameCanvas.buttonXs[idx] = this.items[idx].itemX;
            GameCanvas.buttonYs[idx] = ((GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + 27);
            GameCanvas.hitHeight = 50;
            GameCanvas.hitWidth = 50;
          }
        }
        this.itemPoints[idx].x = this.items[idx].itemX;
        this.itemPoints[idx].y = this.items[idx].itemY;
        // Each next row is moved right by 4.75 line heights; with a 16-pixel line that is 64 + 8 +
        // 4 = 76, so rows start at x 8, 84, 160 and so on.
        currentX += 4 * lineHeight + ((lineHeight >> 1) + (lineHeight >> 2));
      }

      // With overflow arrows, zone 17 sits four arrow heights above the first row, and zone 18
      // sits below the point held in the last itemPoints entry by one font height, half an arrow,
      // half a font height and one more arrow height.
      if ((this.hasMoreLeft) || (this.hasMoreRight)) {
        GameCanvas.zoneX[GameCanvas.zoneSlot17] = (this.itemPoints[0].x - (GameCore.arrowImage.getWidth() >> 1));
        GameCanvas.zoneY[GameCanvas.zoneSlot17] = (this.itemPoints[0].y - (GameCore.arrowImage.getHeight() << 2));

        GameCanvas.zoneX[GameCanvas.zoneSlot18] = (this.itemPoints[0].x - (GameCore.arrowImage.getWidth() >> 1));
        int a = this.itemPoints[(this.itemPoints.length - 1)].y + GameCore.menuFontHeight + (GameCore.arrowImage.getHeight() >> 1) + (GameCore.menuFontHeight >> 1);

        GameCanvas.zoneY[GameCanvas.zoneSlot18] = (a + GameCore.arrowImage.getHeight());
      }

      break;
    case 1:
      break;
    case 2:
      // Mode 2 stacks rows in a column centred on the screen, each row drawn at the screen's
      // horizontal midpoint.
      this.activeCount = count;

      midX = (GameCore.screenWidth >> 1); currentX = lineHeight >> 1;

      currentY = (GameCore.screenHeight - (count * GameCore.menuFontHeight + ((lineHeight >> 1) + (lineHeight >> 2)) * count) >> 1);
      if (currentY <= 0)
      {
        currentY = GameCore.menuFontHeight;
      }
      for (idx = 0; idx < count; idx++)
      {
        this.items[idx].itemX = midX;
        this.items[idx].itemY = currentY;

        // Outside slot 0 every row's touch box is the plate-shadow box around centerX/centerY, so
        // all rows share one box and plateShadow must already be loaded by loadAll; slot 0 instead
        // gets a left-hand box per row, half the screen wide and two font heights tall.
        if (slotIndex != 0)
        {
          GameCanvas.buttonXs[idx] = (MenuScreen.centerX - (this.plateShadow.getWidth() >> 1));
          GameCanvas.buttonYs[idx] = (MenuScreen.centerY - (this.plateShadow.getHeight() >> 1) - (this.plateShadow.getHeight() >> 3));
        }
        else if (slotIndex == 0)
        {
          GameCanvas.buttonXs[idx] = 0;
          GameCanvas.buttonYs[idx] = (this.items[idx].itemY - (GameCore.textFontHeight >> 1));
          GameCanvas.hitHeight = (GameCore.menuFontHeight << 1);
          GameCanvas.hitWidth = (GameCore.screenWidth >> 1);
        }

        this.itemPoints[idx].x = this.items[idx].itemX;
        this.itemPoints[idx].y = this.items[idx].itemY;

        // Rows are 1.75 line heights apart, 28 pixels for a 16-pixel line.
        currentY += lineHeight + ((lineHeight >> 1) + (lineHeight >> 2));
      }

      if ((this.hasMoreLeft) || (this.hasMoreRight)) {
        GameCanvas.zoneX[GameCanvas.zoneSlot17] = (this.itemPoints[0].x - (GameCore.arrowImage.getWidth() >> 1));
        GameCanvas.zoneY[GameCanvas.zoneSlot17] = (this.itemPoints[0].y - (GameCore.arrowImage.getHeight() << 2));

        GameCanvas.zoneX[GameCanvas.zoneSlot18] = (this.itemPoints[0].x - (GameCore.arrowImage.getWidth() >> 1));
        int a = this.itemPoints[(this.itemPoints.length - 1)].y + GameCore.menuFontHeight + (GameCore.arrowImage.getHeight() >> 1) + (GameCore.menuFontHeight >> 1);

        GameCanvas.zoneY[GameCanvas.zoneSlot18] = (a + GameCore.arrowImage.getHeight());
      }

      break;
    }
  }

  /**
   * Loads one screen's content into the shared item pool and records its title, info id, soft keys
   * and next/back targets; itemCount here is the length of the offered list and shadows the pool
   * size field.
   */
  public void setSlotData(int slotIndex, int[] textIds, int[] values, int titleId, int infoId, int itemCount, int nextMenu, int backMenu, int leftKey, int rightKey)
  {
    if ((slotIndex < 0) || (slotIndex >= this.slotCount)) {
      return;
    }
    // The rows and items still hold the previous screen, so both are cleared before the new ids
    // are copied in.
    clearVisible();

    for (int i = 0; i < this.itemCount; i++) {
      this.items[i].reset();
    }
    byte[] data = null;

    this.slots[slotIndex].titleId = titleId;
    this.slots[slotIndex].targetId = infoId;
    this.slots[slotIndex].leftKey = leftKey;
    this.slots[slotIndex].rightKey = rightKey;

    // A saved selection outside the new list, for example 9 in a list of 4, is reset to 0; the
    // check runs before -1 entries are removed from the count.
    if ((this.slots[slotIndex].selected < 0) || 
      (this.slots[slotIndex].selected >= itemCount)) {
      this.slots[slotIndex].selected = 0;
    }
    if (data != null) data = null;

    int notUsable = 0;

    // Entries of -1 are skipped and the rest are packed from items[0] with the value at the same
    // position: textIds {10, -1, 12} and values {3, 4, 5} give items (10, 3) and (12, 5) and a
    // count of 2.
    if (textIds != null) {
      int j = 0;
      for (int i = 0; i < itemCount; i++)
      {
        if (textIds[i] != -1)
        {
          this.items[j].textId = textIds[i];
          if ((values != null) && (i < values.length)) {
            this.items[j].value = values[i];
          }
          data = null;
          j++;

          // Once the pool is full, j stays on the last item, so any further ids overwrite that
          // item instead of running past the array.
          if (j >= this.items.length) j = this.items.length - 1; 
        }
        else {
          notUsable++;
        }
      }
    } else {
      for (int i = this.itemCount - 1; i >= 0; i--) {
        this.items[i].textId = -2;
      }
    }
    // The count is stored as a byte, so it must stay below 128 to keep its value.
    if (textIds != null)
      this.slots[slotIndex].count = ((byte)(itemCount - notUsable));
    else {
      this.slots[slotIndex].count = 0;
    }
    // nextMenu is also narrowed to a byte, while backMenu keeps its full int value.
    this.slots[slotIndex].nextMenu = ((byte)nextMenu);
    this.slots[slotIndex].backMenu = backMenu;
  }

  /**
   * Moves the selection down one item in modes 0 and 2 and scrolls the window when the selection
   * passes the last laid-out row.
   */
  public void stepForward(int slotIndex)
  {
    if ((this.mode == 0) || (this.mode == 2))
    {
      if (this.slots[slotIndex].selected < this.slots[slotIndex].count - 1)
      {
        this.slots[slotIndex].selected = ((byte)(this.slots[slotIndex].selected + 1));

        // The window is moved so the new selection becomes the last laid-out row: with activeCount
        // 4 and rows 0..3, moving from 3 to 4 gives first 1 and rows 1..4, and rows past the
        // slot's count become -1.
        if (this.slots[slotIndex].selected > this.visibleIndices[(this.activeCount - 1)])
        {
          int first = this.slots[slotIndex].selected - (this.activeCount - 1);
          this.slots[slotIndex].firstVisible = first;
          for (int i = 0; i < this.visibleCount; i++)
            if (first + i < this.slots[slotIndex].count)
              this.visibleIndices[i] = (first + i);
            else {
              this.visibleIndices[i] = -1;
            }
        }
      } else if (this.wrapEnabled)
      {
        // Wrapping resets both the selection and the window to the start; the refill is bounded by
        // visibleCount and the pool size, not by the slot's count.
        this.slots[slotIndex].selected = 0;
        this.slots[slotIndex].firstVisible = 0;
        for (int i = 0; (i < this.visibleCount) && (i < this.itemCount); i++)
          this.visibleIndices[i] = i;
      }
    }
  }

  /**
   * Moves the selection up one item in modes 0 and 2, scrolling so a selection above the first row
   * becomes the new first row.
   */
  public void stepBack(int slotIndex)
  {
    if ((this.mode == 0) || (this.mode == 2))
    {
      if (this.slots[slotIndex].selected > 0)
      {
        this.slots[slotIndex].selected = ((byte)(this.slots[slotIndex].selected - 1));

        // Moving from 5 to 4 while row 0 shows 5 rebuilds the window from 4; rows past the slot's
        // count become -1.
        if (this.slots[slotIndex].selected < this.visibleIndices[0])
        {
          byte first = this.slots[slotIndex].selected;
          this.slots[slotIndex].firstVisible = first;
          for (int i = 0; i < this.visibleCount; i++)
            if (first + i < this.slots[slotIndex].count)
              this.visibleIndices[i] = (first + i);
            else {
              this.visibleIndices[i] = -1;
            }
        }
      } else if ((this.slots[slotIndex].count > 1) && 
        (this.wrapEnabled))
      {
        // Wrapping upwards needs at least two items and jumps to the last one.
        this.slots[slotIndex].selected = ((byte)(this.slots[slotIndex].count - 1));
        // When the last item lies outside the laid-out rows, the window is filled backwards so the
        // last row holds it: a count of 20 with a 16-row window gives rows 4..19.
        if (this.slots[slotIndex].selected > this.activeCount - 1)
        {
          int itemIndex = this.slots[slotIndex].selected;
          this.slots[slotIndex].firstVisible = (this.slots[slotIndex].selected - 15);
          if (this.slots[slotIndex].firstVisible < 0) this.slots[slotIndex].firstVisible = 0;
          for (int i = this.visibleCount - 1; i >= 0; i--)
            this.visibleIndices[i] = itemIndex--;
        }
      }
    }
  }

  /**
   * True when the selected item carries its own target value or the slot has a default next
   * screen.
   */
  public boolean hasNextMenu(int slotIndex)
  {
    boolean result = false;

    if ((this.items[this.slots[slotIndex].selected].value != -1) || (this.slots[slotIndex].nextMenu != -1)) result = true;

    return result;
  }

  public boolean hasBackMenu(int slotIndex)
  {
    boolean result = false;

    if (this.slots[slotIndex].backMenu != -1) result = true;

    return result;
  }

  /**
   * The selected item's own value wins over the slot's nextMenu: value 7 with nextMenu 3 gives 7,
   * value -1 with nextMenu 3 gives 3, and both -1 give -1.
   */
  public int getNextMenu(int slotIndex)
  {
    int result = -1;

    if (this.items[this.slots[slotIndex].selected].value != -1) { result = this.items[this.slots[slotIndex].selected].value;
    }
    else if (this.slots[slotIndex].nextMenu != -1) result = this.slots[slotIndex].nextMenu;

    return result;
  }

  /**
   * Returns the slot's backMenu, or -1 when it has none.
   */
  public int getBackMenu(int slotIndex)
  {
    int result = -1;

    if (this.slots[slotIndex].backMenu != -1) result = this.slots[slotIndex].backMenu;

    return result;
  }

  /**
   * Loads the cursor image and the shared menu glyph frames only when they are missing, so
   * repeated calls reload nothing.
   */
  public void loadCore()
  {
    if (this.cursorImage == null)
    {
      this.cursorImage = ResourceLoader.getImage(24576);
    }
    if (GameCanvas.menuGlyphs == null)
    {
      GameCanvas.menuGlyphs = ResourceLoader.loadFrames(2048);
    }
  }

  /**
   * Releases the cursor and side arrow but keeps GameCanvas.menuGlyphs, which unloadAll clears.
   */
  public void unloadCore() {
    if (this.cursorImage != null) this.cursorImage = 
        null;
    if (this.sideArrow != null) this.sideArrow = null; }

  /**
   * Mirrors loadStage: id 18 drops the button images, id 20 drops extraImage, and any id drops the
   * header image.
   */
  public void unloadStage(int id)
  {
    if (id == 18) {
      for (int i = 0; i < this.buttonImages.length; i++) {
        if (this.buttonImages[i] != null) this.buttonImages[i] = 
            null; 			}
    }
    else if ((id == 20) && 
      (this.extraImage != null)) this.extraImage = 
        null;

    if (this.headerImage != null) this.headerImage = null; }

  /**
   * Loads images for a stage id: 18 loads six button images, 20 loads extraImage, and every id
   * loads the header image when it is missing.
   */
  public void loadStage(int id)
  {
    // The six buttons are consecutive resource ids from 26625; paintRow uses entries 0..2 as the
    // plain buttons and 3..5 as their highlighted forms. A fresh array is made on each call, so
    // all six are reloaded every time.
    if (id == 18) {
      this.buttonImages = new Image[6];
      for (int i = 0; i < this.buttonImages.length; i++)
      {
        if (this.buttonImages[i] == null) {
          this.buttonImages[i] = 
            ResourceLoader.getImage(26625 + i);
        }
      }
    }
    else if ((id == 20) && 
      (this.extraImage == null)) { this.extraImage = 
            ResourceLoader.getImage(46084);
    }

    // The header image is shared by all stages, so it is loaded whatever the id.
    if (this.headerImage == null) this.headerImage = ResourceLoader.getImage(25600);
  }

  /**
   * Loads the backdrop, icon sets, plates, lap and car images, lock, track previews and side arrow
   * used by the carousel screens; unloadAll releases them.
   */
  public void loadAll()
  {
    if (this.backdrop == null) this.backdrop = ResourceLoader.getImage(63493);

    if (GameCanvas.menuGlyphs == null)
    {
      GameCanvas.menuGlyphs = ResourceLoader.loadFrames(2048);
    }
    // Each icon set is a run of consecutive resource ids from a base; the arrays are recreated on
    // every call, so each call reloads these icons.
    this.mainMenuIcons = new Image[6];						
    for (int i = 0; i < this.mainMenuIcons.length; i++)
      if (this.mainMenuIcons[i] == null) {
        this.mainMenuIcons[i] = 
          ResourceLoader.getImage(49152 + i);
      }
    this.careerIcons = new Image[4];
    for (int i = 0; i < this.careerIcons.length; i++)
      if (this.careerIcons[i] == null) {
        this.careerIcons[i] = 
          ResourceLoader.getImage(50176 + i);
      }
    this.newGameIcons = new Image[2];
    for (int i = 0; i < this.newGameIcons.length; i++)
      if (this.newGameIcons[i] == null) {
        this.newGameIcons[i] = 
          ResourceLoader.getImage(51200 + i);
      }
    this.leagueIcons = new Image[5];
    for (int i = 0; i < this.leagueIcons.length; i++)
      if (this.leagueIcons[i] == null) {
        this.leagueIcons[i] = 
          ResourceLoader.getImage(52224 + i);
      }
    if (this.plate == null) this.plate = ResourceLoader.getImage(62464);

    if (this.plateShadow == null) this.plateShadow = ResourceLoader.getImage(62465);

    if (this.oneLapImage == null) this.oneLapImage = ResourceLoader.getImage(57344);

    if (this.twoLapImage == null) this.twoLapImage = ResourceLoader.getImage(57345);

    // Five car images, indexed by GameCore.selectedCar in the paint code.
    this.carImages = new Image[5];

    for (int i = 0; i < this.carImages.length; i++)
      if (this.carImages[i] == null) {
        this.carImages[i] = 
          ResourceLoader.getImage(62466 + i);
      }
    if (this.lockImage == null) this.lockImage = ResourceLoader.getImage(54272);

    // Track previews depend on GameCore.currentLeague at the moment of the call.
    loadTrackImages();

    // The side arrow is created once and kept across calls until unloadCore drops it.
    if (this.sideArrow == null)
    {
      this.sideArrow = new ImageHolder();
      this.sideArrow.load(53248, null);
    }
  }

  /**
   * Loads one preview per race of the current league, in raceTable order, so trackImages[i]
   * matches race i.
   */
  public void loadTrackImages()
  {
    // An out-of-range league loads nothing and leaves trackImages as it was.
    if (GameCore.currentLeague < GameCore.leagueCount)
    {
      this.trackImages = new Image[this.raceTable[GameCore.currentLeague].length];
      for (int i = 0; i < this.trackImages.length; i++)
      {
        if (this.trackImages[i] == null)
        {
          // Track numbers above 6 come from the block at 11264 and the rest from the block at
          // 37888: track 7 is 11264 and track 6 is 37888 + 5.
          if (this.raceTable[GameCore.currentLeague][i] > 6)
          {
            this.trackImages[i] = ResourceLoader.getImage(11264 + (this.raceTable[GameCore.currentLeague][i] - 7));
          }
          else {
            this.trackImages[i] = ResourceLoader.getImage(37888 + (this.raceTable[GameCore.currentLeague][i] - 1));
          }
        }
      }
    }
  }

  /**
   * Releases the previews one by one but keeps the array, so trackImages.length still gives the
   * race count.
   */
  public void unloadTrackImages()
  {
    if (this.trackImages != null) {
      for (int i = 0; i < this.trackImages.length; i++)
        if (this.trackImages[i] != null) this.trackImages[i] = 
            null; 		} }

  /**
   * Walks each icon and car array without a null check, so loadAll must have run first.
   */
  public void unloadAll() {
    if (this.backdrop != null) this.backdrop = 
        null;
    for (int i = 0; i < this.mainMenuIcons.length; i++)
      if (this.mainMenuIcons[i] != null) this.mainMenuIcons[i] = 
          null;
    for (int i = 0; i < this.newGameIcons.length; i++)
      if (this.newGameIcons[i] != null) this.newGameIcons[i] = 
          null;
    for (int i = 0; i < this.careerIcons.length; i++)
      if (this.careerIcons[i] != null) this.careerIcons[i] = 
          null;
    for (int i = 0; i < this.leagueIcons.length; i++)
      if (this.leagueIcons[i] != null) this.leagueIcons[i] = 
          null;
    if (this.plate != null) this.plate = 
        null;
    if (this.plateShadow != null) this.plateShadow = 
        null;
    if (this.oneLapImage != null) this.oneLapImage = 
        null;
    if (this.twoLapImage != null) this.twoLapImage = 
        null;
    for (int i = 0; i < this.carImages.length; i++)
      if (this.carImages[i] != null) this.carImages[i] = 
          null;
    unloadTrackImages();

    if (this.lockImage != null) this.lockImage = 
        null;
    // The glyph frames are shared with loadCore and are dropped here as well.
    GameCanvas.menuGlyphs = null;
  }

  /**
   * Draws text-list screens: slot 2 shows a title and the scrolling text panel, slots 1 and 3 show
   * wrapped text in a dark panel, and every other slot shows a vertical list with the cursor on
   * the selected row.
   */
  public void paintMenu(Graphics g, int slotIndex) {
    // The text panel is painted from viewRect.y, so this fixes its top at 60 pixels on every
    // frame.
    this.viewRect.y = 60;

    if (slotIndex != -1)
    {
      drawPanel(g, 0, 0, GameCore.screenWidth, GameCore.screenHeight, 
        205863, 55525, false);
      g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

      // The title panel is sized from string 68, while the text drawn in it is the slot's own
      // title.
      if (slotIndex == 2)
      {
        if (this.slots[slotIndex].titleId != -1)
        {
          drawPanel(g, (GameCore.screenWidth >> 1) - 
            (GameCanvas.font.stringWidth(GameCanvas.strings.getText(68).
            toUpperCase()) >> 1) - GameConstants.titlePadX, 
            GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
            GameCanvas.font.stringWidth(GameCanvas.strings.getText(68).
            toUpperCase()) + 2 * GameConstants.titlePadX, 
            GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
            205863, 
            55525, false);

          GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);

          GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.slots[slotIndex].titleId).
            toUpperCase(), GameCore.screenWidth >> 1, 
            8, 17);
        }
        this.canvas.textPanel.paint(g, this.viewRect.y, true);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      }
      else if ((slotIndex != 1) && (slotIndex != 3)) {
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

        GameScreen2.subState = this.slots[slotIndex].selected;

        int count = this.activeCount;

        // An empty screen from setSlotData with a null list is detected here and draws no rows.
        if ((this.items[0].textId == -2) && (this.items[0].label == null))
          count = 0;
        // The loop ends at the first empty row or at the first row whose item has textId -1.
        for (int i = 0; (i < count) && (this.visibleIndices[i] != -1) && (this.items[this.visibleIndices[i]].textId != -1); i++)
        {
          int k = this.visibleIndices[i];
          int vflags = 20;
          int index = 0;
          GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
          // Rows whose item has textId -1 or -2 draw nothing; only real text ids are drawn.
          if ((index != 0) || ((this.items[k].textId == -2) && (this.items[k].label != null)) || (this.items[k].textId == -1) || (this.items[k].textId == -2));
          else
          {
            if (this.slots[slotIndex].selected == k)
            {
              // The minus runs before the shift, so the cursor is centred on the text line: the
              // row's y minus half of (cursor height - text line height).
              g.drawImage(this.cursorImage, 0, this.itemPoints[i].y - (this.cursorImage.getHeight() - GameCanvas.font.stringTop("A") >> 1), 20);
            }

            String     text = GameCanvas.strings.getText(this.items[k].textId);

            GameCanvas.font.drawText(g, text.toUpperCase(), 20, 
              this.itemPoints[i].y, vflags);
          }
        }
      }
      else {
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        drawPanel(g, 2, MenuScreen.panelY - panelPadding, GameCore.screenWidth - 4, MenuScreen.panelHeight, 0, 55525, false);
        // The text starts a quarter of the panel's spare height down: a 200-pixel panel holding 5
        // lines of height 12 gives (200 - 60) >> 2 = 35.
        GameCanvas.textWrapper.draw(g, panelPadding, MenuScreen.panelY + (MenuScreen.panelHeight - GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() >> 2), 17);
      }

      // Soft keys come from the slot; the pointer zone size is set to 50 by 50 for them.
      this.game.drawSoftKeys(this.slots[slotIndex].leftKey, this.slots[slotIndex].rightKey, g, true);
      GameCanvas.zoneWidth = 50;
      GameCanvas.zoneHeight = 50;
      g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }
  }

  /**
   * Draws the mode-0 button row: a rounded panel across the middle and one button image per row,
   * chosen by the item's text id and by whether the row is GameCanvas.selectedIndex.
   */
  public void paintRow(Graphics g, int slotIndex) {
    this.viewRect.y = 60;

    if (slotIndex != -1)
    {
      drawPanel(g, 0, 0, GameCore.screenWidth, GameCore.screenHeight, 
        205863, 
        55525, 
        false);

      GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

      // The panel is 10 pixels in from each side and eight text lines tall, starting 1/16 of the
      // screen height above the middle.
      drawPanel(g, 10, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4), 
        GameCore.screenWidth - 20, 
        8 * GameCanvas.font.stringTop("A"), 
        143980, 
        55525, 
        true);

      GameScreen2.subState = this.slots[slotIndex].selected;

      int count = this.activeCount;

      if ((this.items[0].textId == -2) && (this.items[0].label == null))
        count = 0;
      // The same stop rules as paintMenu: the first empty row or an item with textId -1 ends the
      // loop.
      for (int i = 0; (i < count) && (this.visibleIndices[i] != -1) && (this.items[this.visibleIndices[i]].textId != -1); i++)
      {
        int k = this.visibleIndices[i];
        int index = 0;
        if ((index != 0) || ((this.items[k].textId == -2) && (this.items[k].label != null)) || (this.items[k].textId == -1) || (this.items[k].textId == -2));
        else
        {
          System.out.println(k + " out side" + this.slots[slotIndex].selected);

          // The highlighted row is the one matching GameCanvas.selectedIndex, not the slot's own
          // selection, and it is copied to GameCore.highlightedItem.
          if ((GameCanvas.selectedIndex == k) && (GameCanvas.selectedIndex != -1)) {
            GameCore.highlightedItem = k;

            // Text ids 23, 16 and 24 map to button images 3, 4 and 5 when highlighted and 0, 1 and
            // 2 otherwise; rows with other ids draw no button. The y is the same fixed line used
            // for the touch boxes in setItems, moved down by one button height.
            if (this.items[k].textId == 23) {
              g.drawImage(this.buttonImages[3], this.itemPoints[i].x, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + this.buttonImages[0].getHeight(), 20);

            }
            else if (this.items[k].textId == 16) {
              g.drawImage(this.buttonImages[4], this.itemPoints[i].x, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + this.buttonImages[0].getHeight(), 20);

            }
            else if (this.items[k].textId == 24) {
              g.drawImage(this.buttonImages[5], this.itemPoints[i].x, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + this.buttonImages[0].getHeight(), 20);
            }

            System.out.println(k + "in side" + this.slots[slotIndex].selected);
          }
          else if (this.items[k].textId == 23) {
            g.drawImage(this.buttonImages[0], this.itemPoints[i].x, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + this.buttonImages[0].getHeight(), 20);

          }
          else if (this.items[k].textId == 16) {
            g.drawImage(this.buttonImages[1], this.itemPoints[i].x, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + this.buttonImages[0].getHeight(), 20);

          }
          else if (this.items[k].textId == 24) {
            g.drawImage(this.buttonImages[2], this.itemPoints[i].x, (GameCore.screenHeight >> 1) - (GameCore.screenHeight >> 4) + GameCore.screenHeight / 3 + this.buttonImages[0].getHeight(), 20);
          }
        }
      }
    }
  }

  /**
   * Draws the labels of the visible items and the decorations of the selected one for a slot, then
   * the side arrows, scroll arrows and their touch zones; paintScreen calls it after the plates
   * and icons are drawn.
   */
  public void paintSlot(Graphics g, int slotIndex)
  {
    String text;
    // The slot's selection is published to GameCore.shownMenuItem before anything is drawn.
    GameCore.shownMenuItem = this.slots[slotIndex].selected;

    int itemCount = this.activeCount;

    if ((this.items[0].textId == -2) && (this.items[0].label == null))
      itemCount = 0;
    int i = 0; int k = 0;

    for (i = 0; (i < itemCount) && (this.visibleIndices[i] != -1) && (this.items[this.visibleIndices[i]].textId != -1); i++)
    {
      k = this.visibleIndices[i];

      text = GameCanvas.strings.getText(this.items[k].textId);

      String leftText = "";
      String rightText = "";

      // With more than two rows, neighbours wrap around the slot's count: with a count of 5, item
      // 0 has neighbours 4 and 1, and item 4 has neighbours 3 and 0.
      if (itemCount > 2)
      {
        if (k == 0)
        {
          leftText = GameCanvas.strings.getText(this.items[(this.slots[slotIndex].count - 1)].textId);

          rightText = GameCanvas.strings.getText(this.items[1].textId);
        }
        else
        {
          leftText = GameCanvas.strings.getText(this.items[(k - 1)].textId);

          if (k == this.slots[slotIndex].count - 1)
            rightText = GameCanvas.strings.getText(this.items[0].textId);
          else {
            rightText = GameCanvas.strings.getText(this.items[(k + 1)].textId);
          }
        }

      }

      int textWidth = GameCanvas.font.stringWidth(text.toUpperCase());

      GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
      switch (slotIndex)
      {
      // Slot 10 lists option names at a quarter of the screen width; while the loop is on the
      // selected row it also prints the sound and speed-unit settings at three quarters, aligned
      // with rows 0 and 1.
      case 10:

        g.drawImage(this.carImages[GameCore.selectedCar], (GameCore.screenWidth >> 1) + GameConstants.carImageOffsetX, GameCore.screenHeight - this.carImages[0].getHeight() / 2 + GameConstants.carImageOffsetY, 3);

        if (this.slots[slotIndex].selected == k) {
          drawPanel(g, (GameCore.screenWidth >> 2) - 
            (GameCanvas.font.stringWidth(GameCanvas.strings.getText(105).
            toUpperCase()) >> 1) - GameConstants.titlePadX, 
            this.itemPoints[i].y - (GameCore.screenHeight >> 2) - GameConstants.titlePadY, 
            GameCanvas.font.stringWidth(GameCanvas.strings.getText(105).
            toUpperCase()) + 2 * GameConstants.titlePadX, 
            GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
            205863, 
            55525, false);

          GameCanvas.font.drawText(g, text.toUpperCase(), GameCore.screenWidth >> 2, this.itemPoints[i].y - (GameCore.screenHeight >> 2), 17);

          if (!GameCanvas.soundEnabled) GameCanvas.font.drawText(g, "OFF", (GameCore.screenWidth >> 1) + (GameCore.screenWidth >> 2), this.itemPoints[0].y - (GameCore.screenHeight >> 2), 17); else {
            GameCanvas.font.drawText(g, "ON", (GameCore.screenWidth >> 1) + (GameCore.screenWidth >> 2), this.itemPoints[0].y - (GameCore.screenHeight >> 2), 17);
          }

          if (GameCanvas.useKmph)
          {
            GameCanvas.font.drawText(g, "Kmph", (GameCore.screenWidth >> 1) + (GameCore.screenWidth >> 2), this.itemPoints[1].y - (GameCore.screenHeight >> 2), 17);
          }
          else
            GameCanvas.font.drawText(g, "mph", (GameCore.screenWidth >> 1) + (GameCore.screenWidth >> 2), this.itemPoints[1].y - (GameCore.screenHeight >> 2), 17);
        }
        else {
          GameCanvas.font.drawText(g, text.toUpperCase(), GameCore.screenWidth >> 2, this.itemPoints[i].y - (GameCore.screenHeight >> 2), 17);
        }

        break;
      case 14:
      }

      // Everything below is drawn only for the selected item and only when its text id is real.
      if ((this.items[k].textId == -1) || (this.items[k].textId == -2) || 
        (this.slots[slotIndex].selected != k));
      else
      {
        int cursorX;
        GameCore.highlightedItem = k;

        int cursorY = cursorX = 0;

        cursorX = cursorRect.x;
        cursorY = cursorRect.y;

        // Draws only while flagA and flagB are both zero.
        if ((this.flagA == 0) && (this.flagB == 0))
        {
          // Because of the final test, only slots 12, 0 and 15 draw the centred label, the
          // selected car and the two neighbour labels one plate width plus a gap to each side.
          if (((slotIndex == 12) || (slotIndex == 0) || (slotIndex == 16) || (slotIndex == 15)) && (slotIndex != 16))
          {
            GameCanvas.font.drawText(g, text.toUpperCase(), MenuScreen.centerX, MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
              17);

            g.drawImage(this.carImages[GameCore.selectedCar], MenuScreen.centerX + GameConstants.carImageOffsetX, GameCore.screenHeight - (this.carImages[0].getHeight() >> 1) + GameConstants.carImageOffsetY, 3);

            if (itemCount > 2)
            {
              GameCanvas.font.drawText(g, leftText
                .toUpperCase(), 
                MenuScreen.centerX - this.plate.getWidth() - GameConstants.plateGap, 
                MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
                17);

              GameCanvas.font.drawText(g, rightText
                .toUpperCase(), 
                MenuScreen.centerX + this.plate.getWidth() + GameConstants.plateGap, 
                MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
                17);
            }
          }

          // Per-slot decorations for the selected item; slots 10, 14 and 20 add nothing here.
          switch (slotIndex)
          {
          case 10:
          case 14:
          case 20:
            break;
          // Slot 11 draws a title panel sized from string 68 with the item's text inside it; on
          // the first visible row only the right action is offered, on any other only the left.
          case 11:
            drawPanel(g, (GameCore.screenWidth >> 1) - 
              (GameCanvas.font.stringWidth(GameCanvas.strings.getText(68).
              toUpperCase()) >> 1) - GameConstants.titlePadX, 
              GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
              GameCanvas.font.stringWidth(GameCanvas.strings.getText(68).
              toUpperCase()) + 2 * GameConstants.titlePadX, 
              GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
              205863, 
              55525, false);

            GameCanvas.font.drawText(g, text.toUpperCase(), this.itemPoints[i].x, GameCanvas.font.stringTop("A"), 
              17);

            if (i == 0) {
              GameCanvas.leftActionEnabled = false;
              GameCanvas.rightActionEnabled = true; 				}
            else {
              GameCanvas.leftActionEnabled = true;
              GameCanvas.rightActionEnabled = false; 				}
            break;
          case 12:
            g.drawImage(this.newGameIcons[k], GameCore.screenWidth >> 1, 
              MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);

            break;
          // Slots 13, 17 and 21 set the bar widths from the selected car: car 0 gives 30/20/20 and
          // car 4 gives 98/80/80; any other index leaves the previous widths.
          case 17:
          case 13:
          case 21:
            switch (GameCore.selectedCar)
            {
            case 0:
              speedBarWidth = 30;
              accelBarWidth = 20; handlingBarWidth = 20;
              break;
            case 1:
              speedBarWidth = 50;
              accelBarWidth = 35; handlingBarWidth = 30;
              break;
            case 2:
              speedBarWidth = 65;
              accelBarWidth = 50;
              handlingBarWidth = 45;
              break;
            case 3:
              speedBarWidth = 78;
              accelBarWidth = 65;
              handlingBarWidth = 60;
              break;
            case 4:
              speedBarWidth = 98;
              accelBarWidth = 80;
              handlingBarWidth = 80;
            }

            // On slot 17, item 0 shows the selected car and item k shows car k - 1, and the
            // carousel allows carsOwned + 1 positions.
            if (slotIndex == 17) {
              if (k == 0) {
                g.drawImage(this.carImages[GameCore.selectedCar], 
                  (GameCore.screenWidth >> 1) + GameConstants.carImageOffsetX, GameCore.screenHeight - this.carImages[0].getHeight() / 2 + GameConstants.carImageOffsetY, 
                  3);
              }
              else {
                g.drawImage(this.carImages[(k - 1)], 
                  (GameCore.screenWidth >> 1) + GameConstants.carImageOffsetX, GameCore.screenHeight - this.carImages[0].getHeight() / 2 + GameConstants.carImageOffsetY, 
                  3);
              }
              int statsX = MenuScreen.centerX - (this.plate.getWidth() >> 1);
              int statsY = MenuScreen.centerY - (this.plate.getHeight() >> 1) + GameConstants.labelOffset;

              drawRowImagesWide(g, this.careerIcons, statsX, statsY, k, GameCore.carsOwned + 1);
            }
            else {
              g.drawImage(this.carImages[GameCore.selectedCar], 
                (GameCore.screenWidth >> 1) + GameConstants.carImageOffsetX, GameCore.screenHeight - this.carImages[0].getHeight() / 2 + GameConstants.carImageOffsetY, 
                3);
            }
            // The highlighted item becomes the selected car, except on slot 17, where it becomes
            // the item index k.
            GameCore.highlightedItem = GameCore.selectedCar; if (slotIndex == 17) GameCore.highlightedItem = k;
            // A car is locked when its index is not below carsOwned: with 2 cars owned, cars 0 and
            // 1 are open and car 2 shows the lock.
            if (GameCore.carsOwned <= GameCore.selectedCar) {
              g.drawImage(this.lockImage, GameCore.screenWidth >> 1, 
                (GameCore.screenHeight >> 1) + this.carImages[0].getHeight() - 35, 3);
            }

            if (slotIndex == 21)
            {
              GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
              // On slot 21 a car not yet owned also shows items[0]'s text followed by its cost
              // from GameScreen3.upgradeCosts.
              if (GameCore.selectedCar + 1 > GameCore.carsOwned) {
                GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[0].textId) + " " + GameScreen3.upgradeCosts[GameCore.selectedCar], MenuScreen.centerX, MenuScreen.centerY + (this.plate.getHeight() >> 1), 5);
              }

            }

            break;
          case 15:
            GameCore.highlightedItem = GameCore.currentLeague;

            // Item 0 shows the current league's icon; any other item k shows career icon k.
            if (k == 0)
              g.drawImage(this.leagueIcons[GameCore.currentLeague], GameCore.screenWidth >> 1, MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);
            else {
              g.drawImage(this.careerIcons[k], GameCore.screenWidth >> 1, MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);
            }

            GameCore.highlightedItem = k;

            break;
          // Slot 16 ignores k and works from row currentRace of the window, so currentRace must be
          // below visibleCount; its neighbours wrap around the slot's count as above.
          case 16:
            GameCore.highlightedItem = GameCore.currentRace;

            String rowText = GameCanvas.strings.getText(this.items[this.visibleIndices[GameCore.currentRace]].textId);

            GameCanvas.font.drawText(g, rowText.toUpperCase(), cursorX, MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
              17);

            if (itemCount > 2)
            {
              if (this.visibleIndices[GameCore.currentRace] == 0)
              {
                leftText = GameCanvas.strings.getText(this.items[(this.slots[slotIndex].count - 1)].textId);

                rightText = GameCanvas.strings.getText(this.items[1].textId);
              }
              else {
                leftText = GameCanvas.strings.getText(this.items[(this.visibleIndices[GameCore.currentRace] - 1)].textId);

                if (this.visibleIndices[GameCore.currentRace] == this.slots[slotIndex].count - 1)
                  rightText = GameCanvas.strings.getText(this.items[0].textId);
                else {
                  rightText = GameCanvas.strings.getText(this.items[(this.visibleIndices[GameCore.currentRace] + 1)].textId);
                }
              }

            }

            if (itemCount > 2)
            {
              GameCanvas.font.drawText(g, leftText
                .toUpperCase(), 
                MenuScreen.centerX - this.plate.getWidth() - GameConstants.plateGap, 
                MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
                17);

              GameCanvas.font.drawText(g, rightText
                .toUpperCase(), 
                MenuScreen.centerX + this.plate.getWidth() + GameConstants.plateGap, 
                MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
                17);
            }

            break;
          // Slot 18 shows the icon and name of shownLeague rather than the item under the loop.
          case 18:
            g.drawImage(this.leagueIcons[this.shownLeague], GameCore.screenWidth >> 1, 
              MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);

            GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[this.shownLeague].textId), cursorX, 
              MenuScreen.centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
              17);

            // Leagues up to the current one are open; any later one is drawn with the lock over
            // the centre.
            if (this.shownLeague <= GameCore.currentLeague) break;
            g.drawImage(this.lockImage, MenuScreen.centerX, MenuScreen.centerY - (this.lockImage.getHeight() >> 1), 
              3); 					break;
          // Every other slot shows the main-menu icon for item k, so k must stay below six.
          default:
            g.drawImage(this.mainMenuIcons[k], MenuScreen.centerX, 
              MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);
          }
        }
      }

      System.out.println("current_menu" + GameCore.highlightedItem);
    }

    // Side arrows are drawn when their action is enabled, except on slots 10, 3, 2, 4, 14 and 22.
    if ((slotIndex != 10) && (slotIndex != 3) && 
      (slotIndex != 2) && (slotIndex != 4) && 
      (slotIndex != 14) && (slotIndex != 22))
    {
      if (GameCanvas.leftActionEnabled)
      {
        // On slot 11 the arrows flank the title panel sized from string 68; elsewhere they sit
        // near the left and right edges, 5/8 of the screen height down plus a gap.
        if (slotIndex == 11)
        {
          GameCore.viewport.drawStoredRegion(g, this.sideArrow, 
            (GameCore.screenWidth >> 1) - 
            (GameCanvas.font.stringWidth(
            GameCanvas.strings.getText(68).
            toUpperCase()) >> 1) - 
            GameConstants.titlePadX - 2 * this.sideArrow.getWidth(), 
            GameCanvas.font.stringTop("A") + (this.sideArrow.getHeight() >> 2) - GameConstants.titlePadY, 0, 0, this.sideArrow.getWidth(), this.sideArrow.getHeight(), 2, 0);
        }
        else {
          System.out.println("is coming");
          GameCore.viewport.drawStoredRegion(g, this.sideArrow, this.sideArrow.getWidth() >> 2, (GameCore.screenHeight >> 1) + (GameCore.screenHeight >> 3) + GameConstants.spriteGap, 0, 0, this.sideArrow.getWidth(), this.sideArrow.getHeight(), 2, 0);
        }

      }

      if (GameCanvas.rightActionEnabled)
      {
        if (slotIndex == 11)
        {
          GameCore.viewport.drawStoredRegion(g, this.sideArrow, 
            (GameCore.screenWidth >> 1) + 
            (GameCanvas.font.stringWidth(
            GameCanvas.strings.getText(68).
            toUpperCase()) >> 1) + 
            GameConstants.titlePadX + this.sideArrow.getWidth(), 
            GameCanvas.font.stringTop("A") + (this.sideArrow.getHeight() >> 2) - GameConstants.titlePadY, 0, 0, this.sideArrow.getWidth(), this.sideArrow.getHeight(), 0, 0);
        }
        else
        {
          GameCore.viewport.drawStoredRegion(g, this.sideArrow, GameCore.screenWidth - 
            this.sideArrow.getWidth() - 
            (this.sideArrow.getWidth() >> 2), (GameCore.screenHeight >> 1) + (GameCore.screenHeight >> 3) + GameConstants.spriteGap, 0, 0, this.sideArrow.getWidth(), this.sideArrow.getHeight(), 0, 0);
        }

      }

    }

    // The scroll arrows are clipped to their own area before drawing; the right one shows only the
    // half that fits at the screen edge.
    if (this.hasMoreLeft)
    {
      int arrowY = (GameCore.screenHeight >> 1) - (
        (GameCore.arrowImage
        .getHeight() << 1) + (
        GameCore.menuFontHeight >> 1));

      g.setClip(0, arrowY, GameCore.arrowImage.getWidth(), GameCore.arrowImage
        .getHeight());
      g.drawImage(GameCore.arrowImage, 0, arrowY, 17);
    }

    if (this.hasMoreRight)
    {
      int arrowY = (GameCore.screenHeight >> 1) - (
        (GameCore.arrowImage
        .getHeight() << 1) + (
        GameCore.menuFontHeight >> 1));

      g.setClip(GameCore.screenWidth - (GameCore.arrowImage
        .getWidth() >> 1), arrowY, 
        GameCore.arrowImage.getWidth() >> 1, GameCore.arrowImage
        .getHeight());
      g.drawImage(GameCore.arrowImage, GameCore.screenWidth - (GameCore.arrowImage
        .getWidth() >> 
        1), arrowY, 17);
    }

    // When either side action is enabled, the left and right pointer zones are placed at the
    // screen edges and the drag area is made three arrows wide and three arrows tall.
    if ((GameCanvas.rightActionEnabled) || 
      (GameCanvas.leftActionEnabled))
    {
      GameCanvas.zoneX[GameCanvas.leftPointerZone] = 0;
      GameCanvas.zoneY[GameCanvas.leftPointerZone] = (
        (GameCore.screenHeight >> 
        1) + (
        GameCore.screenHeight >> 
        3) - this.sideArrow
        .getHeight() + 
        GameConstants.spriteGap);

      GameCanvas.zoneX[GameCanvas.rightPointerZone] = (
        GameCore.screenWidth - 2 * this.sideArrow
        .getWidth() - (this.sideArrow
        .getWidth() >> 1));

      GameCanvas.zoneY[GameCanvas.rightPointerZone] = (
        (GameCore.screenHeight >> 
        1) + (
        GameCore.screenHeight >> 
        3) - this.sideArrow
        .getHeight() + 
        GameConstants.spriteGap);

      GameCanvas.dragWidth = (3 * this.sideArrow.getWidth());
      GameCanvas.dragHeight = (3 * this.sideArrow.getHeight());
    }
  }

  /**
   * Draws nothing: it loads the text for the selected item into the canvas text panel, string 54
   * for item 0 and a composed credits text for item 1.
   */
  public void paintInfo(int slotIndex)
  {
    int textId = 0;
    int count = this.activeCount;

    for (int i = 0; (i < count) && (this.visibleIndices[i] != -1) && (this.items[this.visibleIndices[i]].textId != -1); i++)
    {
      int k = this.visibleIndices[i];

      if ((this.items[k].textId != -1) && (this.items[k].textId != -2) && (this.slots[slotIndex].selected == k))
      {
        if (k == 0) {
          if (this.canvas.textPanel != null) {
            // The number of lines is the usable height over 1.25 text lines: a 320-pixel screen
            // with 16-pixel text gives 290 / 20 = 14.
            int lines = (GameCore.screenHeight - 30) / (GameCore.textFontHeight + (GameCore.textFontHeight >> 2));
            textId = 54;
            String text = GameCanvas.strings.getText(textId);
            this.canvas.textPanel.setText(text, lines, false);
          }
        }
        else if ((k == 1) && 
          (this.canvas.textPanel != null)) {
          String text = "";
          // The first line is string 31 when GameMIDlet.isApac equals "true" and string 34
          // otherwise; when isApac is null the panel gets an empty text.
          if (GameMIDlet.isApac != null) {
            if (GameMIDlet.isApac.equals("true"))
              text = GameCanvas.strings.getText(31) + "\n" + 
                GameCanvas.strings.getText(32) + 
                GameMIDlet.appVersion + "\n" + 
                GameCanvas.strings.getText(33);
            else {
              text = GameCanvas.strings.getText(34) + "\n" + 
                GameCanvas.strings.getText(32) + 
                GameMIDlet.appVersion + "\n" + 
                GameCanvas.strings.getText(33);
            }
          }
          int lines = (GameCore.screenHeight - 30) / (GameCore.textFontHeight + (GameCore.textFontHeight >> 2));
          this.canvas.textPanel.setText(text, lines, false);
        }
      }
    }
  }
  /**
   * Draws one carousel icon for a race index: the league icon for index 0, otherwise oneLapImage
   * for track numbers above 6 and twoLapImage for the rest.
   */
  public void drawChallenge(Graphics g, int baseX, int x, int index, int itemCount) {
    GameCanvas.leftActionEnabled = true;
    GameCanvas.rightActionEnabled = true;
    System.out.println(index + "challenge boss" + itemCount);
    // Indices wrap around itemCount: with itemCount 4, index -1 becomes 4 and index 5 becomes 0;
    // itemCount must not exceed the last valid index of the league's raceTable row.
    if (index < 0) index = itemCount;
    if (index > itemCount) { index = 0;
    }
    if (index == 0)
    {
      g.drawImage(this.leagueIcons[GameCore.currentLeague], x, MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);
    }
    else if (this.raceTable[GameCore.currentLeague][index] > 6)
      g.drawImage(this.oneLapImage, x, MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);
    else
      g.drawImage(this.twoLapImage, x, MenuScreen.centerY - (this.plate.getHeight() >> 3), 3);
  }

  /**
   * Fills a translucent rectangle from the shared pixel buffer and then outlines it in
   * borderColor, with rounded corners when requested; the rectangle must fit within the screen
   * size the buffer was allocated for.
   */
  public void drawPanel(Graphics g, int x, int y, int width, int height, int fillColor, int borderColor, boolean rounded)
  {
    if (this.dimBuffer == null)
      this.dimBuffer = new int[GameCore.screenWidth * GameCore.screenHeight];
    // The whole buffer is refilled with a fixed base value plus fillColor only when its first
    // pixel shows a different colour, so panels drawn one after another in the same colour skip
    // the refill.
    if (this.dimBuffer[0] != 1996488704 + fillColor) {
      for (int i = 0; i < this.dimBuffer.length; i++) {
        this.dimBuffer[i] = 1996488704;
        this.dimBuffer[i] += fillColor;
      }
    }
    // The buffer is passed with a scan length of width, so only the first width * height entries
    // are read.
    BaseCanvas.drawPixels(g, this.dimBuffer, 0, width, x, y, width, height, true);

    g.setColor(borderColor);

    if (!rounded) BaseCanvas.drawRect(g, x, y, width, height); else
      g.drawRoundRect(x, y, width, height, 10, 
        10);
  }

  /**
   * Draws one whole screen by slot index: backdrop, title, slot-specific body, carousel icons,
   * item labels, soft keys, and finally the touch boxes for the centre plate or option list.
   */
  public void paintScreen(Graphics g, int slotIndex) { String text = "";
    if (this.backdrop != null) {
      g.drawImage(this.backdrop, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 3);
    }
    if (this.plate != null) {
      // centerY is half the screen height minus half a plate plus an offset: a 320-pixel screen
      // and a 60-pixel plate give 160 - 30 = 130 before the offset.
      centerX = (GameCore.screenWidth >> 1) + GameConstants.carouselOffsetX;
      centerY = (GameCore.screenHeight >> 2) + (GameCore.screenHeight >> 2) - (this.plate.getHeight() >> 1) + GameConstants.carouselOffsetY;
    }
    // The text panel's top is fixed at 60 pixels, as in paintMenu.
    this.viewRect.y = 60;

    if (slotIndex != -1 && this.slots[slotIndex].titleId != -1)
    {
      g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

      GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);

      GameCanvas.font.drawText(g, 
        GameCanvas.strings.getText(this.slots[slotIndex].titleId), 
        GameCore.screenWidth >> 1, 
        15, 
        17);
    }

    if (slotIndex != -1)
    {
      // Slots 2, 11 and 3 show the selected car under the scrolling text panel, followed by the
      // item labels.
      if ((slotIndex == 2) || (slotIndex == 11) || (slotIndex == 3))
      {
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        g.drawImage(this.carImages[GameCore.selectedCar], (GameCore.screenWidth >> 1) + GameConstants.carImageOffsetX, (GameCore.screenHeight >> 1) + this.carImages[0].getHeight() + GameConstants.carImageOffsetY, 3);

        this.canvas.textPanel.paint(g, this.viewRect.y, true);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

        // The counter stops at frameLimit, so the slot 2 message shows only after it has been
        // lowered.
        this.frameCounter += 1;

        if (this.frameCounter >= frameLimit) this.frameCounter = frameLimit;

        if (slotIndex == 2)
        {
          // While shown, the message covers the whole screen with a black fill and centres the on
          // or off text on it.
          if (this.frameCounter < frameLimit) {
            text = "";

            if (GameCore.cheatOn) text = "Cheat Activated."; else {
              text = "Cheat Deactivated.";
            }
            g.setColor(0);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            GameCanvas.font.drawText(g, 
              text, 
              GameCore.screenWidth >> 
              1, 
              (GameCore.screenHeight >> 1) - (
              GameCanvas.font.getHeight() >> 1), 
              17);
          }
        }

        paintSlot(g, slotIndex);
      }

      // Text screens 4, 9, 20, 23 and 26 turn off both side actions and draw the wrapped text
      // panel used by paintMenu.
      if ((slotIndex == 4) || (slotIndex == 9) || 
        (slotIndex == 20) || (slotIndex == 23) || 
        (slotIndex == 26))
      {
        GameCanvas.rightActionEnabled = false;
        GameCanvas.leftActionEnabled = false;
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        drawPanel(g, 2, MenuScreen.panelY - panelPadding, GameCore.screenWidth - 4, MenuScreen.panelHeight, 0, 55525, false);
        GameCanvas.textWrapper.draw(g, panelPadding, MenuScreen.panelY + (MenuScreen.panelHeight - GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() >> 2), 17);
      }
      else if (slotIndex == 17) {
        // Slot 17 draws a title panel for string 80 and then the cash and respect line.
        drawPanel(g, (GameCore.screenWidth >> 1) - 
          (GameCanvas.font.stringWidth(GameCanvas.strings.getText(80).
          toUpperCase()) >> 1) - GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(80).
          toUpperCase()) + 2 * GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
          205863, 
          55525, false);
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(80), 
          GameCore.screenWidth >> 1, 
          GameCanvas.font.stringTop("A"), 
          17);

        drawCashAndRespect(g); }
      else if ((slotIndex == 13) || (slotIndex == 21))
      {
        // Slots 13 and 21 draw three plates, each with a set of stat bars; the two side sets get a
        // dark rounded panel over them, and both side actions are enabled.
        g.drawImage(this.plate, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY, 3);

        g.drawImage(this.plate, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY, 3);

        g.drawImage(this.plate, centerX, centerY, 3);

        int statsX = MenuScreen.centerX - (this.plate.getWidth() >> 1);
        int statsY = MenuScreen.centerY - (this.plate.getHeight() >> 1) + GameConstants.labelOffset;

        drawStatBars(g, statsX - this.plate.getWidth() - GameConstants.plateGap, statsY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, statsX - this.plate.getWidth() + GameCanvas.font.stringWidth("A") - GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          statsY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        drawStatBars(g, statsX + this.plate.getWidth() + GameConstants.plateGap, statsY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, statsX + this.plate.getWidth() + GameCanvas.font.stringWidth("A") + GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          statsY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        GameCanvas.leftActionEnabled = true;
        GameCanvas.rightActionEnabled = true;

        drawStatBars(g, statsX, statsY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);
      }
      else if (slotIndex == 14)
      {
        // Slot 14 has no side actions and shows a title for string 117 above the scrolling text
        // panel.
        GameCanvas.rightActionEnabled = false;
        GameCanvas.leftActionEnabled = false;

        drawPanel(g, (GameCore.screenWidth >> 1) - 
          (GameCanvas.font.stringWidth(GameCanvas.strings.getText(117).
          toUpperCase()) >> 1) - GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(117).
          toUpperCase()) + 2 * GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
          205863, 
          55525, false);
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(117), GameCore.screenWidth >> 1, 
          GameCanvas.font.stringTop("A"), 
          17);

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

        this.canvas.textPanel.paint(g, this.viewRect.y, true);

        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      }
      else if (slotIndex == 18) {
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        drawPanel(g, (GameCore.screenWidth >> 1) - 
          (GameCanvas.font.stringWidth(GameCanvas.strings.getText(120).
          toUpperCase()) >> 1) - GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(120).
          toUpperCase()) + 2 * GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
          205863, 55525, false);

        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(120), GameCore.screenWidth >> 1, 
          GameCanvas.font.stringTop("A"), 
          17);

        // The info box is three quarters of the screen wide, starts at 1/8 of the width and at 5/8
        // of the height.
        int width = 
          (GameCore.screenWidth >> 1) + 
          (GameCore.screenWidth >> 
          2);
        drawPanel(g, GameCore.screenWidth >> 3, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3), width, 
          GameConstants.infoBoxHeight, 205863, 
          55525, true);

        // Two label rows, strings 115 and 116, sit inside the box, each on a small panel sized
        // from the width of string 116.
        int spacing = 10;
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

        drawPanel(g, (GameCore.screenWidth >> 3) + spacing - 2, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          GameCanvas.font.stringTop("A") - 2, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(116).
          toUpperCase()) - 2 * spacing + 2, 
          GameCanvas.font.stringTop("A") + 4, 
          205863, 55525, true);

        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(115), 
          (GameCore.screenWidth >> 
          3) + spacing, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          GameCanvas.font.stringTop("A"), 
          20);
        drawPanel(g, (GameCore.screenWidth >> 3) + 
          spacing - 2, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          2 * GameCanvas.font.stringTop("A") + spacing - 2, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(116).
          toUpperCase()) - 2 * spacing + 2, 
          GameCanvas.font.stringTop("A") + 4, 
          205863, 
          55525, true);

        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(116), 
          (GameCore.screenWidth >> 
          3) + spacing, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          2 * GameCanvas.font.stringTop("A") + spacing, 
          20);

        drawPanel(g, (GameCore.screenWidth >> 3) + 
          spacing + 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(116).
          toUpperCase()) - 2, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          GameCanvas.font.stringTop("A") - 2, 
          GameCanvas.font.stringWidth("000000") + 2, 
          GameCanvas.font.stringTop("A") + 4, 
          205863, 
          55525, true);
        // The first value is wins against target for shownLeague, for example "2/3" after two wins
        // in league 0; its panel is as wide as "000000".
        text = 
          new StringBuffer()
          .append(GameCore.racesWon[this.shownLeague])
          .append("/")
          .append(this.winsNeeded[this.shownLeague])
          .toString();

        GameCanvas.font.drawText(g, text, (
          GameCore.screenWidth >> 
          3) + spacing + 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(116).
          toUpperCase()), 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          GameCanvas.font.stringTop("A"), 20);

        drawPanel(g, (GameCore.screenWidth >> 3) + 
          spacing + 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(116).
          toUpperCase()) - 2, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          2 * GameCanvas.font.stringTop("A") + spacing - 2, 
          GameCanvas.font.stringWidth("000000") + 2, 
          GameCanvas.font.stringTop("A") + 4, 
          205863, 
          55525, true);
        // The second value is the respect target of shownLeague, printed as a plain number.
        text = "" + this.respectNeeded[this.shownLeague];
        GameCanvas.font.drawText(g, text, (
          GameCore.screenWidth >> 
          3) + spacing + 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(116).
          toUpperCase()), 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3) + 
          2 * GameCanvas.font.stringTop("A") + spacing, 20);
      }
      else if (slotIndex == 16) {
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        int width = 
          (GameCore.screenWidth >> 1) + 
          (GameCore.screenWidth >> 
          2);
        // Slot 16 shows the current race's track preview, clipped to the info box so larger images
        // don't spill over.
        drawPanel(g, GameCore.screenWidth >> 3, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3), width, 
          GameConstants.infoBoxHeight, 205863, 
          55525, true);
        g.setClip(GameCore.screenWidth >> 3, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 3), 
          width, GameConstants.infoBoxHeight);

        g.drawImage(this.trackImages[GameCore.currentRace], 
          GameCore.screenWidth >> 1, 
          (GameCore.screenHeight >> 1) + 
          (GameCore.screenHeight >> 
          2), 3);
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
      }
      else if (slotIndex == 24)
      {
        // Slot 24 draws the same wrapped text panel as the other text screens with both side
        // actions off.
        GameCanvas.rightActionEnabled = false;
        GameCanvas.leftActionEnabled = false;
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        drawPanel(g, 2, MenuScreen.panelY - panelPadding, GameCore.screenWidth - 4, MenuScreen.panelHeight, 0, 55525, false);
        GameCanvas.textWrapper.draw(g, panelPadding, MenuScreen.panelY + (MenuScreen.panelHeight - GameCanvas.font.stringTop("A") * GameCanvas.textWrapper.getLineCount() >> 2), 17);
      }

      if (slotIndex == 21) {
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        // Slot 21 adds a title panel for string 81 and the cash and respect line after the plates
        // and bars drawn above.
        drawPanel(g, (GameCore.screenWidth >> 1) - 
          (GameCanvas.font.stringWidth(GameCanvas.strings.getText(81).
          toUpperCase()) >> 1) - GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(81).
          toUpperCase()) + 2 * GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
          205863, 55525, false);
        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(81), GameCore.screenWidth >> 1, 
          GameCanvas.font.stringTop("A"), 
          17);
        drawCashAndRespect(g);
      }
      else if (slotIndex == 22) {
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);

        drawPanel(g, (GameCore.screenWidth >> 1) - 
          (GameCanvas.font.stringWidth(GameCanvas.strings.getText(122).
          toUpperCase()) >> 1) - GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") - GameConstants.titlePadY, 
          GameCanvas.font.stringWidth(GameCanvas.strings.getText(122).
          toUpperCase()) + 2 * GameConstants.titlePadX, 
          GameCanvas.font.stringTop("A") + 2 * GameConstants.titlePadY, 
          205863, 
          55525, false);

        GameCanvas.font.drawText(g, 
          GameCanvas.strings.getText(122), GameCore.screenWidth >> 1, 
          GameCanvas.font.stringTop("A"), 
          17);

        // Slot 22 prints "VS" between two plates, with the player's stat bars on the left plate
        // and the right-aligned bars on the right one.
        GameCanvas.font.drawText(g, "VS", 
          GameCore.screenWidth >> 1, 
          MenuScreen.centerY, 
          17);

        int centerX = MenuScreen.centerX;
        int centerY = MenuScreen.centerY - (this.plate.getHeight() >> 2) + GameConstants.labelOffset;

        g.drawImage(this.carImages[GameCore.selectedCar], (GameCore.screenWidth >> 1) + GameConstants.carImageOffsetX, (GameCore.screenHeight >> 1) + this.carImages[0].getHeight() + GameConstants.carImageOffsetY, 3);

        drawPlates(g, centerX, centerY, GameConstants.vsPlateGap, 0, 16777215);

        drawStatBars(g, centerX - this.plate.getWidth() - GameConstants.vsPlateGap, 
          centerY, 
          this.plate.getWidth() / 8, 
          GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawStatBarsWide(g, centerX + this.plate.getWidth() / 12, centerY, GameConstants.vsPlateGap, GameConstants.labelOffset, 143980, 16777215, 16, 8);
        paintSlot(g, slotIndex);
      }

      // Carousel screens: slots 0, 15, 12 and 18 show their icon set around the current choice,
      // and slot 16 shows the previous, current and next races.
      if ((slotIndex == 0) || (slotIndex == 15) || 
        (slotIndex == 16) || (slotIndex == 12) || 
        (slotIndex == 18))
      {
        switch (slotIndex) {
        case 0:
          drawRowImages(g, this.mainMenuIcons, this.slots[slotIndex].selected, 
            this.activeCount);
          break;
        case 15:
          drawRowImages(g, this.careerIcons, this.slots[slotIndex].selected, 
            this.activeCount);
          drawCashAndRespect(g);
          break;
        case 12:
          drawRowImages(g, this.newGameIcons, this.slots[slotIndex].selected, 
            this.activeCount);
          drawCashAndRespect(g);
          break;
        case 16:
          g.drawImage(this.plate, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY, 3);

          g.drawImage(this.plateShadow, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY - (
            this.plateShadow
            .getHeight() >> 
            3), 3);

          g.drawImage(this.plate, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY, 3);

          g.drawImage(this.plateShadow, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY - (
            this.plateShadow
            .getHeight() >> 
            3), 3);

          g.drawImage(this.plate, centerX, centerY, 3);

          g.drawImage(this.plateShadow, centerX, centerY - (
            this.plateShadow
            .getHeight() >> 3), 3);

          // The three race icons use currentRace - 1, currentRace and currentRace + 1, each
          // wrapped by drawChallenge around GameCore.lastRace.
          drawChallenge(g, 
            centerX, 
            GameCore.screenWidth >> 1, GameCore.currentRace, GameCore.lastRace);

          drawChallenge(g, 
            0, 
            centerX - this.plate.getWidth() + (
            this.trackImages[0]
            .getWidth() >> 6) - 
            GameConstants.plateGap, 
            GameCore.currentRace - 1, GameCore.lastRace);

          drawChallenge(g, 
            0, 
            centerX + this.plate.getWidth() + (
            this.trackImages[0]
            .getWidth() >> 6) + 
            GameConstants.plateGap, 
            GameCore.currentRace + 1, GameCore.lastRace);

          // A race is locked when its index minus one exceeds the wins in the league: with 1 win,
          // race 2 is open and race 3 is locked.
          if (GameCore.currentRace - 1 > GameCore.racesWon[GameCore.currentLeague]) {
            g.drawImage(this.lockImage, MenuScreen.centerX, 
              MenuScreen.centerY - (this.lockImage
              .getHeight() >> 1), 3);
          }

          drawCashAndRespect(g);

          break;
        case 18:
          drawRowImages(g, this.leagueIcons, this.shownLeague, GameCore.leagueCount);
          drawCashAndRespect(g);
          break;
        }
      }

      // Runs for every valid slot, so slots 2, 11, 3 and 22 also reach this call after their own.
      paintSlot(g, slotIndex);
      this.game.drawSoftKeys(this.slots[slotIndex].leftKey, this.slots[slotIndex].rightKey, g, true);
      GameCanvas.zoneWidth = 50;
      GameCanvas.zoneHeight = 50;
    }

    // Touch boxes are written after drawing: slot 10 gets one box around the option list, slots 13
    // and 21 a full-height column as wide as a plate, and every other slot the plate-shadow box at
    // the carousel centre.
    if (slotIndex == 10)
    {
      GameCanvas.buttonXs[0] = ((GameCore.screenWidth >> 2) - 
        (GameCanvas.font.stringWidth(GameCanvas.strings.getText(105).
        toUpperCase()) >> 1) - 
        3 * GameConstants.titlePadX);
      GameCanvas.buttonYs[0] = (this.itemPoints[0].y - (
        GameCore.screenHeight >> 2) - 
        3 * GameConstants.titlePadY);
      GameCanvas.hitWidth = (GameCore.screenWidth - (
        GameCore.screenWidth >> 2));
      GameCanvas.hitHeight = (GameCanvas.font.stringTop(GameCanvas.strings.getText(105).
        toUpperCase()) + 6 * GameConstants.titlePadY);
    }
    else if ((slotIndex == 13) || (slotIndex == 21))
    {
      GameCanvas.hitWidth = this.plate.getWidth();
      GameCanvas.hitHeight = GameCore.screenHeight;
      GameCanvas.buttonXs[0] = (MenuScreen.centerX - (this.plate
        .getWidth() >> 1));
      GameCanvas.buttonYs[0] = 0;
    }
    else {
      GameCanvas.buttonXs[0] = (MenuScreen.centerX - (this.plateShadow
        .getWidth() >> 1));
      GameCanvas.buttonYs[0] = (MenuScreen.centerY - (this.plateShadow
        .getHeight() >> 1) - 
        (this.plateShadow
        .getHeight() >> 3));
      GameCanvas.hitWidth = this.plateShadow.getWidth();
      GameCanvas.hitHeight = this.plateShadow.getHeight();
    } }

  /**
   * Draws the top status line: label 126 and the cash value on the left, and label 127 and the
   * respect value on the right, all at half a text line from the top.
   */
  public void drawCashAndRespect(Graphics g)
  {
    GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(126), 
      GameCanvas.font
      .stringWidth(GameCanvas.strings.getText(126)), 
      GameCanvas.font.stringTop("A") >> 1, 
      5);

    GameCanvas.font.drawText(g, " " + GameCore.cash, 2 * GameCanvas.font
      .stringWidth(GameCanvas.strings.getText(126)), GameCanvas.font
      .stringTop("A") >> 
      1, 20);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(127), 
      GameCore.screenWidth - GameCanvas.font
      .stringWidth(GameCanvas.strings.getText(127)), GameCanvas.font
      .stringTop("A") >> 
      1, 9);

    GameCanvas.font.drawText(g, " " + GameCore.respect, 
      GameCore.screenWidth - 2 * GameCanvas.font
      .stringWidth(GameCanvas.strings.getText(127)), 
      GameCanvas.font.stringTop("A") >> 1, 24);
  }

  /**
   * Draws two plates whose centres sit plateWidth / 2 + spacing to either side of centerX.
   */
  public void drawPlates(Graphics g, int centerX, int startY, int spacing, int y1, int color) {
    g.drawImage(this.plate, centerX - (this.plate.getWidth() >> 1) - spacing, startY + (this.plate.getHeight() >> 1) - GameConstants.labelOffset, 3);

    g.drawImage(this.plate, centerX + (this.plate.getWidth() >> 1) + spacing, startY + (this.plate.getHeight() >> 1) - GameConstants.labelOffset, 3);
  }

  /**
   * Draws three labelled bars right-aligned at x + statBarLength + spacing; each bar is a
   * full-length fill clipped so only its right-hand part shows.
   */
  public void drawStatBarsWide(Graphics g, int x, int startY, int spacing, int rowGap, int barColor, int frameColor, int lineSpacing, int y2) {
    GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
    GameCanvas.font.drawText(g, GameCanvas.strings.getText(109), x + GameConstants.statBarLength + spacing, startY, 24);

    g.setColor(frameColor);

    // Each bar has a 6-pixel frame with a 5-pixel fill one pixel inside it; the three rows are
    // spaced by a text line plus rowGap.
    BaseCanvas.drawRect(g, x + spacing - 1, startY + GameCanvas.font.stringTop("A") + 3, GameConstants.statBarLength, 6);

    g.setColor(barColor);

    int speedWidth = 30;

    g.setClip(x + spacing + (GameConstants.statBarLength - speedWidth), startY + GameCanvas.font.stringTop("A") + 4, GameConstants.statBarLength - 1, 5);

    g.fillRect(x + spacing, startY + GameCanvas.font.stringTop("A") + 4, GameConstants.statBarLength - 1, 5);

    g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(110), x + GameConstants.statBarLength + spacing, startY + GameCanvas.font.stringTop("A") + rowGap + 4, 24);

    g.setColor(frameColor);

    BaseCanvas.drawRect(g, x + spacing - 1, startY + 2 * GameCanvas.font.stringTop("A") + rowGap + 7, GameConstants.statBarLength, 6);

    g.setColor(barColor);

    // The clip starts statBarLength - accelBarWidth pixels in, so only the last accelBarWidth
    // pixels of the fill are visible: with a length of 80 and a width of 50, the first 30 pixels
    // are hidden.
    g.setClip(x + spacing + (GameConstants.statBarLength - accelBarWidth), startY + 2 * GameCanvas.font.stringTop("A") + rowGap + 8, GameConstants.statBarLength - 1, 5);

    g.fillRect(x + spacing, startY + 2 * GameCanvas.font.stringTop("A") + rowGap + 8, GameConstants.statBarLength - 1, 5);

    g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(111), x + GameConstants.statBarLength + spacing, startY + 2 * GameCanvas.font.stringTop("A") + 2 * rowGap + 8, 24);

    g.setColor(frameColor);

    BaseCanvas.drawRect(g, x + spacing - 1, startY + 3 * GameCanvas.font.stringTop("A") + 2 * rowGap + 12, GameConstants.statBarLength, 6);

    g.setColor(barColor);

    g.setClip(x + spacing + (GameConstants.statBarLength - handlingBarWidth), startY + 3 * GameCanvas.font.stringTop("A") + 2 * rowGap + 13, GameConstants.statBarLength - 1, 5);

    g.fillRect(x + spacing, startY + 3 * GameCanvas.font.stringTop("A") + 2 * rowGap + 13, GameConstants.statBarLength - 1, 5);

    g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
  }

  /**
   * Draws three labelled bars left-aligned at x + spacing, each a frame of width size filled from
   * the left by the static speed, acceleration and handling widths.
   */
  public void drawStatBars(Graphics g, int x, int startY, int spacing, int rowGap, int barColor, int frameColor, int size) {
    GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(109), x 
      + spacing, startY, 20);

    g.setColor(frameColor);

    BaseCanvas.drawRect(g, x + spacing - 1, startY + GameCanvas.font.stringTop("A") + 3, size, 6);

    g.setColor(barColor);

    // The fill length comes from the static width, not from size, so it depends on the car last
    // set in paintSlot.
    g.fillRect(x + spacing, startY + GameCanvas.font.stringTop("A") + 4, 
      speedBarWidth, 5);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(110), x 
      + spacing, startY + GameCanvas.font.stringTop("A") + rowGap + 4, 20);

    g.setColor(frameColor);

    BaseCanvas.drawRect(g, x + spacing - 1, startY + 2 * GameCanvas.font.stringTop("A") + rowGap + 7, size, 6);

    g.setColor(barColor);

    g.fillRect(x + spacing, startY + 2 * GameCanvas.font.stringTop("A") + rowGap + 8, 
      accelBarWidth, 5);

    GameCanvas.font.drawText(g, GameCanvas.strings.getText(111), x 
      + spacing, startY + 2 * GameCanvas.font.stringTop("A") + 2 * rowGap + 8, 20);

    g.setColor(frameColor);

    BaseCanvas.drawRect(g, x + spacing - 1, startY + 3 * GameCanvas.font.stringTop("A") + 2 * rowGap + 12, size, 6);

    g.setColor(barColor);

    g.fillRect(x + spacing, startY + 3 * GameCanvas.font.stringTop("A") + 2 * rowGap + 13, 
      handlingBarWidth, 5);
  }

  /**
   * Draws the plates of a three-position carousel with the neighbour icons of cur on the side
   * plates; the centre icon itself is drawn by paintSlot. It also sets the side actions and the
   * centre touch box.
   */
  public void drawRowImages(Graphics g, Image[] images, int cur, int max)
  {
    if (max > 2)
    {
      GameCanvas.leftActionEnabled = true;
      GameCanvas.rightActionEnabled = true;
      g.drawImage(this.plate, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY, 3);

      g.drawImage(this.plateShadow, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY - (this.plateShadow
        .getHeight() >> 
        3), 3);

      g.drawImage(this.plate, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY, 3);

      g.drawImage(this.plateShadow, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY - (this.plateShadow
        .getHeight() >> 
        3), 3);

      // Wrap only at the outer limits: a negative cur becomes max and a cur above max becomes 0.
      if (cur < 0)
        cur = max;
      if (cur > max) {
        cur = 0;
      }
      // Neighbours wrap: with max 5, cur 0 shows icon 1 on the right and icon 4 on the left, and
      // cur 4 shows icon 0 on the right and icon 3 on the left.
      if (cur == 0)
      {
        g.drawImage(images[(cur + 1)], centerX + this.plate
          .getWidth() + (images[(cur + 1)]
          .getWidth() >> 6) + 
          GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);

        g.drawImage(images[(max - 1)], centerX - this.plate
          .getWidth() + (images[(max - 1)]
          .getWidth() >> 3) - GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);

      }
      else if (cur == max - 1)
      {
        g.drawImage(images[0], centerX + this.plate
          .getWidth() + (images[0]
          .getWidth() >> 6) + 
          GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);

        g.drawImage(images[(cur - 1)], centerX - this.plate
          .getWidth() + (images[(cur - 1)]
          .getWidth() >> 3) - GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);
      }
      else {
        g.drawImage(images[(cur + 1)], centerX + this.plate
          .getWidth() + (images[(cur + 1)]
          .getWidth() >> 6) + 
          GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);

        g.drawImage(images[(cur - 1)], centerX - this.plate
          .getWidth() + (images[(cur - 1)]
          .getWidth() >> 3) - GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);
      }

    }
    else if (max == 2)
    {
      // With exactly two choices only one side plate is drawn, on the side of the other choice,
      // and only that direction's action is enabled.
      if (cur == 1)
      {
        GameCanvas.leftActionEnabled = true;
        GameCanvas.rightActionEnabled = false;
        g.drawImage(this.plate, centerX - this.plate
          .getWidth() - GameConstants.plateGap, centerY, 3);

        g.drawImage(this.plateShadow, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY - (this.plateShadow
          .getHeight() >> 
          3), 3);

        g.drawImage(images[0], centerX - this.plate.getWidth() + (images[0]
          .getWidth() >> 3) - 
          GameConstants.plateGap, centerY - (this.plate
          .getHeight() >> 3), 3);

      }
      else if (cur == 0)
      {
        GameCanvas.leftActionEnabled = false;
        GameCanvas.rightActionEnabled = true;
        g.drawImage(this.plate, centerX + this.plate
          .getWidth() + 
          GameConstants.plateGap, centerY, 3);

        g.drawImage(this.plateShadow, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY - (this.plateShadow
          .getHeight() >> 
          3), 3);

        g.drawImage(images[1], centerX + this.plate.getWidth() + (images[1]
          .getWidth() >> 6) + 
          GameConstants.plateGap, centerY - (this.plate
          .getHeight() >> 3), 3);
      }

    }

    // The centre plate and its shadow are drawn for every max, and the centre touch box is placed
    // on it.
    g.drawImage(this.plate, centerX, centerY, 3);

    g.drawImage(this.plateShadow, centerX, centerY - (this.plateShadow
      .getHeight() >> 3), 3);

    GameCanvas.buttonXs[0] = (centerX - (this.plateShadow
      .getWidth() >> 1));
    GameCanvas.buttonYs[0] = (centerY - (this.plateShadow
      .getHeight() >> 1) - (this.plateShadow
      .getHeight() >> 3));
  }

  // startX/startY place the stat bars; the plates and images use the shared centre
  public void drawRowImagesWide(Graphics g, Image[] images, int startX, int startY, int cur, int max)
  {
    // Car-selection carousel for slot 17: with more than two positions, cur picks which side
    // plates carry stat bars under a dark panel and which label or icon is shown; with two or
    // fewer, cur 1 shows the left neighbour and cur 0 shows the right.
    if (max > 2)
    {
      GameCanvas.leftActionEnabled = true;
      GameCanvas.rightActionEnabled = true;
      g.drawImage(this.plate, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY, 3);

      g.drawImage(this.plate, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY, 3);

      // The same wrap as drawRowImages: a negative cur becomes max and a cur above max becomes 0.
      if (cur < 0)
        cur = max;
      if (cur > max) {
        cur = 0;
      }
      // At the first position both side plates get stat bars, and icon 1 with item 0's label is
      // centred.
      if (cur == 0)
      {
        drawStatBars(g, startX - this.plate.getWidth() - GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);
        drawPanel(g, startX - this.plate.getWidth() + GameCanvas.font.stringWidth("A") - GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          startY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        drawStatBars(g, startX + this.plate.getWidth() + GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, startX + this.plate.getWidth() + GameCanvas.font.stringWidth("A") + GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          startY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        g.drawImage(this.plate, centerX, centerY, 3);

        g.drawImage(this.plateShadow, centerX, centerY - (this.plateShadow
          .getHeight() >> 3), 3);

        g.drawImage(images[(cur + 1)], GameCore.screenWidth >> 1, 
          centerY - (this.plate.getHeight() >> 3), 3);

        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[cur].textId), centerX, 
          centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
          17);

      }
      else if (cur == max - 1)
      {
        // At the last position only the left plate carries bars; icon 1 goes on the right plate
        // with item 0's label.
        drawStatBars(g, startX - this.plate.getWidth() - GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, startX - this.plate.getWidth() + GameCanvas.font.stringWidth("A") - GameCanvas.font.stringWidth("A") - 2 - GameConstants.plateGap, 
          startY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        g.drawImage(this.plateShadow, centerX + this.plate.getWidth() + GameConstants.plateGap, centerY - (this.plateShadow
          .getHeight() >> 
          3), 3);

        g.drawImage(images[1], centerX + this.plate
          .getWidth() + (images[1]
          .getWidth() >> 6) + 
          GameConstants.plateGap, centerY - (this.plate.getHeight() >> 3), 3);

        g.drawImage(this.plate, centerX, centerY, 3);

        drawStatBars(g, startX, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[0].textId), centerX + this.plate.getWidth() + GameConstants.plateGap, 
          centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
          17);

      }
      else if (cur == 1) {
        // At position 1 only the right plate carries bars; icon 1 goes on the left plate with item
        // 0's label under it.
        drawStatBars(g, startX + this.plate.getWidth() + GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, startX + this.plate.getWidth() + GameCanvas.font.stringWidth("A") + GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          startY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        g.drawImage(this.plateShadow, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY - (this.plateShadow
          .getHeight() >> 
          3), 3);

        g.drawImage(images[1], centerX - this.plate.getWidth() + (images[1]
          .getWidth() >> 3) - 
          GameConstants.plateGap, centerY - (this.plate
          .getHeight() >> 3), 3);

        g.drawImage(this.plate, centerX, centerY, 3);

        drawStatBars(g, startX, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[0].textId), 
          centerX - this.plate.getWidth() - GameConstants.plateGap, 
          centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
          17);
      }
      else {
        // Any other position puts bars on both side plates and the centre plate.
        drawStatBars(g, startX - this.plate.getWidth() - GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, startX - this.plate.getWidth() + GameCanvas.font.stringWidth("A") - GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          startY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        drawStatBars(g, startX + this.plate.getWidth() + GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

        drawPanel(g, startX + this.plate.getWidth() + GameCanvas.font.stringWidth("A") + GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
          startY - GameCanvas.font.stringTop("A"), this.plate
          .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

        g.drawImage(this.plate, centerX, centerY, 3);

        drawStatBars(g, startX, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);
      }
    }
    else if (cur == 1)
    {
      // Two positions with cur 1: only the left neighbour is shown, and only the left action is
      // enabled.
      GameCanvas.leftActionEnabled = true;
      GameCanvas.rightActionEnabled = false;
      g.drawImage(this.plate, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY, 3);

      g.drawImage(this.plateShadow, centerX - this.plate.getWidth() - GameConstants.plateGap, centerY - (this.plateShadow
        .getHeight() >> 
        3), 3);

      g.drawImage(images[1], centerX - this.plate.getWidth() + (images[1]
        .getWidth() >> 3) - 
        GameConstants.plateGap, centerY - (this.plate
        .getHeight() >> 3), 3);

      g.drawImage(this.plate, centerX, centerY, 3);

      drawStatBars(g, startX, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

      GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
      GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[0].textId), 
        centerX - this.plate.getWidth() - GameConstants.plateGap, 
        centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
        17);

    }
    else if (cur == 0)
    {
      // Two positions with cur 0: only the right neighbour's bars are shown, with icon 1 and item
      // 0's label centred, and only the right action is enabled.
      GameCanvas.leftActionEnabled = false;
      GameCanvas.rightActionEnabled = true;
      drawStatBars(g, startX + this.plate.getWidth() + GameConstants.plateGap, startY, GameCanvas.font.stringWidth("A"), GameConstants.labelOffset, 143980, 16777215, GameConstants.statBarLength);

      drawPanel(g, startX + this.plate.getWidth() + GameCanvas.font.stringWidth("A") + GameConstants.plateGap - GameCanvas.font.stringWidth("A") - 2, 
        startY - GameCanvas.font.stringTop("A"), this.plate
        .getWidth() + 2, this.plate.getHeight(), 0, 55525, true);

      g.drawImage(this.plate, centerX, centerY, 3);

      g.drawImage(this.plateShadow, centerX, centerY - (this.plateShadow
        .getHeight() >> 3), 3);

      g.drawImage(images[1], GameCore.screenWidth >> 1, 
        centerY - (this.plate.getHeight() >> 3), 3);

      GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
      GameCanvas.font.drawText(g, GameCanvas.strings.getText(this.items[0].textId), centerX, 
        centerY + (this.plate.getHeight() >> 1) - GameCanvas.font.stringTop("A") - (GameCanvas.font.stringTop("A") >> 1), 
        17);
    }
  }

  /**
   * Changes only the count; the arrays from init keep their 16 entries, so any accepted value fits
   * them.
   */
  public void setVisibleCount(int count)
  {
    if (count <= 16) this.visibleCount = count;

  }

  /**
   * Values outside 0..2 are ignored and the current mode is kept.
   */
  public void setMode(int mode)
  {
    if ((mode < 3) && (mode >= 0)) this.mode = mode;

  }

  /**
   * Allocates the row window, the item pool of itemCount items and groupCount slots, and resizes
   * the GameCanvas button arrays to the window size.
   */
  public void init(int itemCount, int groupCount)
  {
    // A zero item or slot count leaves the existing arrays and state untouched.
    if ((itemCount == 0) || (groupCount == 0))
    {
      return;
    }
    // The old arrays are dropped first, using the old counts, before the new ones are made.
    destroy();

    this.viewRect = new Rect();

    this.visibleCount = 16;

    this.visibleIndices = new int[this.visibleCount];
    this.itemPoints = new Point[this.visibleCount];

    // The shared button coordinate arrays are replaced too, so touch boxes written before this
    // call are lost.
    GameCanvas.buttonXs = new int[this.visibleCount];
    GameCanvas.buttonYs = new int[this.visibleCount];

    for (int i = this.visibleCount - 1; i >= 0; i--) {
      this.itemPoints[i] = new Point();
    }
    this.itemCount = itemCount;
    this.items = new MenuItem[itemCount];

    for (int i = itemCount - 1; i >= 0; i--) {
      this.items[i] = new MenuItem(this);
    }
    this.slotCount = groupCount;
    this.slots = new Slot[groupCount];

    for (int i = groupCount - 1; i >= 0; i--) {
      this.slots[i] = new Slot(this);
    }
    // Every new row starts empty and every new item and slot starts from its reset state.
    reset();
  }
}
