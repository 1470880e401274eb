/*
 * Runs the high score name entry and the stored high score table, and saves the whole game state
 * alongside it. startEntry opens T9 text editing. Each update call then feeds the edited text
 * through the blink timer and, once editing stops with a usable name, into addRecord. addRecord
 * places the name, sorts the slots and calls saveRecords, then moves on either to online
 * submission (inputMode 11) or to screen 1. drawEntry paints the keypad frame and the typed name,
 * while drawResult paints local or online tables for states 6 to 9. loadRecords and saveRecords
 * read and write the same field order in record 1 through BaseCanvas's shared buffers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class HighScoreScreen extends TextInputScreen
{
    /**
     * Supplies the soft key drawing and the online score client used by drawResult.
     */
    GameCore core;
    /**
     * Static, so the constructor's choice of 5 or 10 slots applies to every instance and to any
     * other class that reads it.
     */
    public static int recordCount = 1;           ///< Number of high score slots.
    int offset = 2;

    /**
     * Only one category exists (first index 0), and each category has recordCount slots kept in
     * descending score order by sortRecords; null marks an empty slot.
     */
    private RecordEntry[][] records;                 ///< Stored high score entries.
    public long score = 0;                        ///< Score associated with the current entry.

    private GameCanvas canvas;                                 ///< Reference to the owning game canvas.
    public String text = "";                      ///< Current high score name text.

    /**
     * Start of the current caret blink cycle; update shows the caret for the first 500 ms and
     * hides it until 1000 ms, then restarts the cycle.
     */
    private long lastBlinkTime;     ///< Time of last text blink state.
    /**
     * Holds the name length while it is above textThreshold and drops back to 0 once the name is
     * cut to textThreshold or less, which is when editing is restarted.
     */
    int lastLength = 0;                           ///< Last processed input length.
    /**
     * TextInputScreen.handleKey also reads this value and ends editing once the edited text
     * reaches this length.
     */
    public static int textThreshold = 5;          ///< Name length at which text entry may end automatically.

    public Image frameImage;                      ///< Background frame for name entry screen.
    public Image cursorImage;                     ///< Highlight drawn over the pressed button.

    /**
     * Created fresh by startEntry and used only to call switchScreen after a record is added.
     */
    GameScreen nextScreen;
   /**
    * Set when the local path in addRecord leaves for screen 1; drawResult then offers soft key 7
    * instead of 1 on the local table.
    */
   public static boolean qualified;

    int pendingCount = 0;

    /**
     * Constructs the high score screen.
     * Determines number of record slots depending on screen height,
     * initializes record arrays, assigns the container canvas and loads saved data.
     *
     * @param canvas The game canvas that owns this screen.
     * @param core The game core used for soft keys and online scores.
     */
    public HighScoreScreen(GameCanvas canvas, GameCore core)
    {
        super(canvas);

        // Taller screens get 10 slots and others 5, so the slot count, and with it how many
        // entries load and save, depends on the device.
        if (GameCore.screenHeight > 250)
            recordCount = 10;
        else
            recordCount = 5;
        this.canvas = canvas;
        // Must be allocated before loadRecords, which fills these slots.
        records = new RecordEntry[1][recordCount];
        this.core = core;
        loadRecords();
    }

    /**
     * Starts the new high score entry process.
     * Initializes blink timer, sets score, opens text input editing,
     * and creates the next game screen.
     *
     * @param newScore Score achieved by the player.
     */
    public void startEntry(long newScore)
    {
        // Restarting the blink cycle with needsRedraw true makes the caret visible right away.
        lastBlinkTime = System.currentTimeMillis();
        needsRedraw = true;
        score = newScore;
        // Starting from an empty string means the entry never shows the previous name.
        beginEdit("");
        nextScreen = new GameScreen();
    }

    /**
     * Updates high score entry logic.
     * Handles text input changes, committing entries,
     * length limit enforcement, and blink animation timing.
     */
    public void update()
    {
        // updateEdit returns true only while editing was active, so this whole block, blink timing
        // included, stops once a record is added.
        if (updateEdit())
        {
            text = getEditText();
            // With textThreshold 5, typing a sixth letter records lastLength 6; deleting back to 5
            // letters hits the next branch and restarts editing with those 5 letters.
            if (text.length() > textThreshold)
            {
                lastLength = text.length();
            }
            else if (lastLength > text.length())
            {
                lastLength = 0;
                beginEdit(text);
            }

            // Editing stops inside updateEdit on a cancel or confirm key, or on a delete with no
            // text left, and the name to use is then in the confirmed text.
            if (!isEditing())
            {
                text = getConfirmedText();
                // An empty name or one that starts with a space is rejected by reopening an empty
                // editor, so a record is never stored under a blank or space-led name.
                if (text.equals("") || " ".equals(new StringBuffer().append(text.charAt(0)).toString()))
                {
                    beginEdit("");
                }
                else
                {
                    // trim only removes trailing whitespace here, because a leading space has
                    // already been rejected.
                    addRecord(text.trim(), score, GameCore.recordCategory);
                }
            }

            // The caret blinks in two phases: after 500 ms needsRedraw is cleared to hide it, and
            // after 1000 ms the timer resets and the caret shows again.
            if (System.currentTimeMillis() - lastBlinkTime > 500L && needsRedraw)
            {
                needsRedraw = false;
            }
            else if (System.currentTimeMillis() - lastBlinkTime > 1000L)
            {
                lastBlinkTime = System.currentTimeMillis();
                needsRedraw = true;
            }
        }
    }

    /**
     * Paints the high score entry screen.
     * Delegates drawing to the entry drawing method.
     *
     * @param g The graphics context used for rendering.
     */
    public void paintScreen(Graphics g)
    {
        drawEntry(g);
    }

    /**
     * Adds a new high score record.
     * Replaces the lowest score if necessary,
     * sorts records in descending order,
     * and saves them.
     *
     * @param name Player name.
     * @param points Player score.
     * @param category Record category index.
     */
    public void addRecord(String name, long points, int category)
    {
        boolean added = false;
        // Slots are scanned from the top. The first empty slot takes the entry, and when every
        // slot is filled only the last slot can be overwritten.
        for (int i = 0; i < records[category].length; i++)
        {
            if (records[category][i] != null)
            {

                // Entries before the last one are skipped while filled. Once the loop reaches the
                // last filled slot, which holds the lowest score after sorting, that slot decides
                // the outcome.
                if (i == records[category].length - 1)
                {
                    // Check if new score is higher than the last, if so replace
                    if (records[category][i].points < points)
                    {
                        records[category][i].name = name;
                        records[category][i].points = points;
                    }
                    // The screen change below runs even when the new score did not beat the last
                    // slot, so a full table still ends the entry.
                    if (category == 0)
                    {
                        // Category 0 goes to online submission (inputMode 11) when the leaderboard
                        // flag is the string "true" and a non-empty URL is configured; otherwise
                        // it goes to the local table menu.
                        if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals(""))
                        {
                            GameCore.inputMode = 11;
                        }
                        else
                        {
                            GameScreen3.currentMenu = 6;
                            GameCore.shownMenuItem = 0;
                            nextScreen.switchScreen(1, true);
                            qualified = true;
                        }
                    }
                    else
                    {
                        GameScreen3.currentMenu = 6;
                        GameCore.shownMenuItem = 0;
                        nextScreen.switchScreen(1, true);
                        qualified = true;
                    }

                    // The loop always ends in one of the two break paths, because it reaches
                    // either an empty slot or the last slot, so added is true whenever the
                    // category has any slots.
                    added = true;
                    break;
                }
            }
            else
            {

                // Fills the first empty slot. The sort that follows moves the entry into its
                // ranked place, for example 300 placed in slot 2 after 500 and 200 moves above
                // 200.
                records[category][i] = new RecordEntry();
                records[category][i].name = name;
                records[category][i].points = points;

                if (category == 0)
                {
                    if (GameMIDlet.leaderBoardEnable.equals("true") && GameMIDlet.leaderBoardUrl != null && !GameMIDlet.leaderBoardUrl.equals(""))
                    {
                        GameCore.inputMode = 11;
                    }
                    else
                    {
                        GameScreen3.currentMenu = 6;
                        GameCore.shownMenuItem = 0;
                        nextScreen.switchScreen(1, true);
                        qualified = true;
                    }
                }
                else
                {
                    GameScreen3.currentMenu = 6;
                    GameCore.shownMenuItem = 0;
                    nextScreen.switchScreen(1, true);
                    qualified = true;
                }
                added = true;
                break;
            }
        }

        // Sorting runs even when no record changed, which keeps the lowest score in the last slot
        // for the next addRecord.
        sortRecords(false, category);
        if (added)
        {
            saveRecords();
        }
    }

    /**
     * Draws the high score result screen based on selected category.
     * Handles title rendering, local or online record display,
     * error messages, and appropriate soft key mappings.
     *
     * @param g Graphics context used for rendering.
     * @param state Current state or menu identifier.
     */
    public void drawResult(Graphics g, int state)
    {
        int centerX = GameCore.screenWidth >> 1;
        int centerY = GameCore.screenHeight >> 1;
        int titleHeight = 0;
        int rowHeight = 0;

        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        titleHeight = GameCanvas.font.getHeight();              // Title height

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        rowHeight = GameCanvas.font.getHeight();               // Header and row height (Name / Score)

        // Column widths come from sample strings: a run of spaces for the gap, a five-letter name
        // and a five-digit score, so longer names or scores can spill past the column.
        int gapWidth = GameCanvas.font.stringWidth("               ");
        int nameWidth = GameCanvas.font.stringWidth("alice");
        int scoreWidth = GameCanvas.font.stringWidth("99999");

        int tableWidth = gapWidth + nameWidth + scoreWidth;

        int titleY = 15;        // space above title

        // Y of the first record row, one row below the "Name / Score" header
        int listY = titleY + titleHeight + (rowHeight << 1);

        // Centres the table, because subtraction binds tighter than the shift. For example, a 240
        // px screen with a 160 px table gives tableX 40.
        int tableX = GameCore.screenWidth - tableWidth >> 1;
        int headlineId = 49;
        String title = null;

        // The title is string 49 for the local views (state 6 with engine index 1, state 8 with
        // index 2) and string 52 for the online views (state 7 with index 1, state 9 with index
        // 2). Any other combination leaves it null.
        if ((state != 6 || canvas.engine.getCurrentIndex() != 1) && (state != 8 || canvas.engine.getCurrentIndex() != 2))
        {
            if ((state == 7 && canvas.engine.getCurrentIndex() == 1) || (state == 9 && canvas.engine.getCurrentIndex() == 2))
            {
                title = GameCanvas.strings.getText(52);
            }
        }
        else
        {
            if (state == 6 && canvas.engine.getCurrentIndex() == 1)
            {
                title = GameCanvas.strings.getText(headlineId);
            }
            else
            {
                title = GameCanvas.strings.getText(headlineId);
            }
        }

        // Draw top title (anchored top)
        GameCanvas.font.setGlyphs(GameCanvas.menuGlyphs);
        GameCanvas.font.drawText(g, title, GameCore.screenWidth >> 1, titleY, 1 | 16);

        // Draw "Name" and "Score" header below the title
        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        String nameLabel = GameCanvas.strings.getText(39);
        int nameLabelWidth = GameCanvas.font.stringWidth(nameLabel);
        String scoreLabel = GameCanvas.strings.getText(46);
        int scoreLabelWidth = GameCanvas.font.stringWidth(scoreLabel);
        // Centres each header label over its column. For example, a 30 px name column and a 20 px
        // label give nameX = tableX + 5.
        int nameX = tableX + (nameWidth - nameLabelWidth >> 1);
        int scoreX = tableX + nameWidth + gapWidth + (scoreWidth - scoreLabelWidth >> 1);
        GameCanvas.font.drawText(g, nameLabel, nameX, titleY + titleHeight + rowHeight, 4 | 16);
        GameCanvas.font.drawText(g, scoreLabel, scoreX, titleY + titleHeight + rowHeight, 4 | 16);

        // Takes the empty-table path when a local state has nothing in slot 0 or an online state
        // has no fetched entries.
        if ((state == 6 || state == 8) && records[GameCore.recordCategory][0] == null || (state == 7 || state == 9) && core.scoreClient.entryCount == 0)
        {
            // A local empty table, or an online fetch whose status is "YES", shows the no-scores
            // text (string 44). Any other online status is shown as a message instead.
            if (ScoreClient.statusMessage.equals("YES") && (state == 7 || state == 9) || state == 6 || state == 8)
            {
                GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
                int messageHeight = GameCanvas.font.getHeight();
                GameCanvas.font.drawText(g, GameCanvas.strings.getText(44), centerX, centerY - messageHeight, 1 | 16);

                // States 8 and 9 put soft key 7 on the left. States 6 and 7 use the right key: 7
                // after a qualifying entry, otherwise 1.
                if (state != 6 && state != 7)
                {
                    core.drawSoftKeys(7, -1, g, false);
                }
                else if (qualified)
                {
                    core.drawSoftKeys(-1, 7, g, false);
                }
                else
                {
                    core.drawSoftKeys(-1, 1, g, false);
                }
            }
            else
            {
                // Only online states 7 and 9 reach this branch. The screen is blanked and the
                // status text is wrapped to the screen width and centred as a block.
                g.setColor(0);
                g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
                GameCanvas.textWrapper.wrapText(GameCanvas.font, ScoreClient.statusMessage, GameCore.screenWidth);
                GameCanvas.textWrapper.draw(g, GameCore.screenWidth - GameCanvas.textWrapper.getTextWidth() >> 1, GameCore.screenHeight - GameCanvas.textWrapper.getLineHeight() * GameCanvas.textWrapper.getLineCount() >> 1, 16 | 1);

                if (state == 6 || state == 7)
                {
                    core.drawSoftKeys(-1, 1, g, false);
                }
                else
                {
                    core.drawSoftKeys(-1, 7, g, false);
                }
            }
        }
        else
        {
            // draw high scores
            int rowY = listY;

            // Local rows are placed by slot index, so an empty slot leaves a blank row instead of
            // closing the gap.
            if (state == 6 && canvas.engine.getCurrentIndex() == 1 || state == 8 && canvas.engine.getCurrentIndex() == 2)
            {
                for (int row = 0; row < records[GameCore.recordCategory].length; row++)
                {
                    if (records[GameCore.recordCategory][row] != null)
                    {
                        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
                        // name
                        GameCanvas.font.drawText(g, records[GameCore.recordCategory][row].name, nameX + (nameLabelWidth >> 1), rowY + rowHeight * row, 1 | 16);

                        // Scores are right-aligned at the table's right edge, while names are
                        // centred on the name column, since nameX plus half the label width is
                        // that column's centre.
                        int scoreDrawX = tableX + tableWidth - GameCanvas.font.stringWidth(records[GameCore.recordCategory][row].points + "");
                        // score
                        GameCanvas.font.drawText(g, records[GameCore.recordCategory][row].points + "", scoreDrawX, rowY + rowHeight * row, 4 | 16);
                    }
                }

                if (state == 8)
                {
                    core.drawSoftKeys(-1, 7, g, false);
                }
                else if (state == 6)
                {
                    if (qualified)
                    {
                        core.drawSoftKeys(-1, 7, g, false);
                    }
                    else
                    {
                        core.drawSoftKeys(-1, 1, g, false);
                    }
                }
            }
            else if (state == 7 && canvas.engine.getCurrentIndex() == 1 || state == 9 && canvas.engine.getCurrentIndex() == 2)
            {
                // Online rows are drawn only when the status is "YES", and only indices below
                // entryCount, so stale rows past the current count are skipped.
                if (ScoreClient.statusMessage.equals("YES"))
                {
                    for (int row = 0; row < core.scoreClient.scoreRows.length; row++)
                    {
                        if (core.scoreClient.scoreRows[row] != null && row < core.scoreClient.entryCount)
                        {
                            GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
                            GameCanvas.font.drawText(g, core.scoreClient.scoreRows[row].name, tableX, rowY + rowHeight * row, 4 | 16);

                            int scoreDrawX = tableX + tableWidth - GameCanvas.font.stringWidth(core.scoreClient.scoreRows[row].points + "");
                            GameCanvas.font.drawText(g, core.scoreClient.scoreRows[row].points + "", scoreDrawX, rowY + rowHeight * row, 4 | 16);
                        }
                    }

                    if (state == 9)
                    {
                        core.drawSoftKeys(-1, 7, g, false);
                    }
                    else if (state == 7)
                    {
                        core.drawSoftKeys(-1, 1, g, false);
                    }
                }
                else
                {
                    // Unlike the empty-table case, the status message here is drawn as one
                    // unwrapped line centred on the screen.
                    g.setColor(0);
                    g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
                    GameCanvas.font.drawText(g, ScoreClient.statusMessage, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 1 | 16);

                    if (state == 9)
                    {
                        core.drawSoftKeys(-1, 7, g, false);
                    }
                    else if (state == 7)
                    {
                        core.drawSoftKeys(-1, 1, g, false);
                    }
                }
            }
        }
    }

    /**
     * Calculates and stores the positions of the on-screen buttons
     * in the button layout arrays.
     *
     * @param startX Starting X coordinate of the button area.
     * @param startY Starting Y coordinate of the button area.
     */
    public void layoutButtons(int startX, int startY)
    {
        int x = startX;
        // Rounds an odd start row down by one pixel, so the grid starts on an even y; a startY of
        // 101 becomes 102.
        int y = startY + (startY % 2);
        byte slot = 0;

        for (int row = 0; row < 3; row++)
        {
            // The third row is shifted right by one eleventh of the frame width plus 7 px. For
            // example, a 220 px frame moves it 27 px.
            if (row == 2)
            {
                x += frameImage.getWidth() / 11 + 7;
            }

            for (int column = 0; column < 4; column++)
            {
                // Writes 12 button origins (3 rows of 4, 55 px apart) into consecutive zone slots
                // starting at zoneSlot6; drawEntry later uses these to place the pressed-button
                // highlight.
                GameCanvas.zoneX[GameCanvas.zoneSlot6 + slot] = x;
                GameCanvas.zoneY[GameCanvas.zoneSlot6 + slot] = y;
                x += 55;
                slot++;
            }

            x = startX;
            y += 55;
        }
    }

    /**
     * Draws the name entry screen used for submitting a high score.
     * Displays headline, score, input text, draws blinking cursor,
     * and renders the on-screen button frame with the pressed button highlight.
     *
     * @param g Graphics context used for rendering.
     */
    public void drawEntry(Graphics g)
    {
        int blockHeight = (GameCore.menuFontHeight << 1)
                + GameCore.textFontHeight
                + GameCore.textFontHeight
                + (GameCore.textFontHeight << 1)
                + MenuScreen.panelPadding * 6;

        int blockTop = GameCore.screenHeight - blockHeight >> 1;

        int top = 15;

        String headline = GameCanvas.strings.getText(40);
        String scoreText = score + "";
        String prompt = GameCanvas.strings.getText(41);
        String name = text;
        String hint = GameCanvas.strings.getText(35);

        // The text lines stack down from y 15. For example, with padding 2 and a 12 px font:
        // headline 17, score 29, prompt 45, name 61, hint 75.
        int headlineY = top + MenuScreen.panelPadding;
        int scoreY = headlineY + GameCore.textFontHeight;
        int promptY = scoreY + GameCore.textFontHeight + ((MenuScreen.panelPadding) << 1);
        int nameY = promptY + GameCore.textFontHeight + ((MenuScreen.panelPadding) << 1);
        int hintY = nameY + GameCore.textFontHeight + (MenuScreen.panelPadding);

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        int nameWidth = GameCanvas.font.stringWidth(name);
        // The name is left-anchored at a centred x so that the caret can be placed at its right
        // end.
        int nameX = GameCore.screenWidth - nameWidth >> 1;

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        GameCanvas.font.drawText(g, headline, GameCore.screenWidth >> 1, headlineY, 1 | 16);

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        GameCanvas.font.drawText(g, scoreText, GameCore.screenWidth >> 1, scoreY, 1 | 16);

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        GameCanvas.font.drawText(g, prompt, GameCore.screenWidth >> 1, promptY, 1 | 16);

        GameCanvas.font.setGlyphs(GameCanvas.textGlyphs);
        GameCanvas.font.drawText(g, name, nameX, nameY, 4 | 16);

        GameCanvas.font.drawText(g, hint, GameCore.screenWidth >> 1, hintY, 1 | 16);

        // needsRedraw is the caret's blink phase set by update; when it is true, a 2 px bar is
        // drawn right after the last character.
        if (needsRedraw)
        {
            int caretColor = 0xffffff;
            g.setColor(caretColor);
            BaseCanvas.drawCaret(g, nameX + GameCanvas.font.stringWidth(text), nameY, 2, GameCore.textFontHeight);
        }

        // The left soft key (5) only appears once at least one character has been typed.
        if (text.length() > 0)
        {
            core.drawSoftKeys(5, 7, g, false);
        }
        else
        {
            core.drawSoftKeys(-1, 7, g, false);
        }

        // Images and button zones are set up on the first paint only, so the grid is laid out once
        // for the screen size at that time.
        if (frameImage == null)
        {
            frameImage = ResourceLoader.getImage(27648);
            cursorImage = ResourceLoader.getImage(27649);
            int gridX = GameCore.screenWidth - frameImage.getWidth() >> 1;
            // hintY cancels out, leaving gridY = screenHeight - menuFontHeight - frameHeight, the
            // frame's top edge just above the soft key row.
            int gridY = hintY + (GameCore.screenHeight - hintY - GameCore.menuFontHeight
                    - frameImage.getHeight());
            int evenGridX = gridX + (gridX % 2);
            layoutButtons(evenGridX, gridY);
        }

        // The frame is anchored by its vertical centre (anchor 6 is VCENTER | LEFT), so its top
        // edge lands on gridY.
        int frameX = GameCore.screenWidth - frameImage.getWidth() >> 1;
        int frameY = hintY + (GameCore.screenHeight - hintY - GameCore.menuFontHeight
                - (frameImage.getHeight() >> 1));

        g.drawImage(frameImage, frameX, frameY, 6);

        if (GameCanvas.buttonPressed)
        {
            // The highlight is centred over a 45 px button at the pressed zone's origin. For
            // example, a 55 px cursor image is drawn 5 px up and to the left.
            g.drawImage(
                    cursorImage,
                    GameCanvas.zoneX[GameCanvas.pressedButton] - (cursorImage.getWidth() - 45 >> 1),
                    GameCanvas.zoneY[GameCanvas.pressedButton]
                            - (cursorImage.getHeight() - 45 >> 1),
                    16 | 4
            );
        }
    }


    /**
     * Sorts the record list for the given category.
     * Uses bubble-sort style ordering based on score values.
     *
     * @param ascending If true sort ascending, otherwise descending.
     * @param category Record category index.
     */
    public void sortRecords(boolean ascending, int category)
    {
        int first;
        int second;
        // Each position is compared with every later one and swapped when out of order. Null slots
        // never move or swap, so the non-null entries end up ordered among the positions they
        // already occupy.
        if (!ascending)
        {
            for (first = 0; first < records[category].length; first++)
            {
                for (second = first + 1; second < records[category].length; second++)
                {
                    if (records[category][first] != null && records[category][second] != null && records[category][first].points < records[category][second].points)
                    {
                        RecordEntry swap = records[category][first];
                        records[category][first] = records[category][second];
                        records[category][second] = swap;
                    }
                }
            }
        }
        else
        {
            for (first = 0; first < records[category].length; first++)
            {
                for (second = first + 1; second < records[category].length; second++)
                {
                    if (records[category][first] != null && records[category][second] != null && records[category][first].points > records[category][second].points)
                    {
                        RecordEntry swap = records[category][first];
                        records[category][first] = records[category][second];
                        records[category][second] = swap;
                    }
                }
            }
        }
    }

    /**
     * Loads saved game state and high score records from RMS.
     * Restores stored values into the internal record arrays.
     * If no data is found, resets the existing record entries.
     */
    public void loadRecords()
    {
        // Reading starts from offset 0 of record 1; the field order below must match saveRecords
        // exactly or every later value is misread.
        BaseCanvas.readPos = 0;
        BaseCanvas.readBuffer = canvas.readRecord(1);
        if (BaseCanvas.readBuffer != null)
        {
            GameCore.lastState = BaseCanvas.readByte();
            GameCore.totalElapsedMs = BaseCanvas.readLong();
            GameCore.earnedRespect = BaseCanvas.readLong();
            GameCore.carsOwned = BaseCanvas.readInt();
            GameCore.selectedCar = BaseCanvas.readInt();
            GameCore.trackNumber = BaseCanvas.readInt();
            GameCore.currentRace = BaseCanvas.readInt();
            GameCore.sceneryTheme = BaseCanvas.readInt();
            GameCore.lapCount = BaseCanvas.readShort();
            GameCore.currentLeague = BaseCanvas.readInt();

            for (int i = 0; i < 5; i++)
                GameCore.racesWon[i] = BaseCanvas.readInt();

            GameCore.respect = BaseCanvas.readInt();
            GameCore.cash = BaseCanvas.readInt();
            GameCore.bossRace = BaseCanvas.readBoolean();
            GameCore.careerStarted = BaseCanvas.readBoolean();
            GameCore.tutorialSeen = BaseCanvas.readBoolean();
            // Reads exactly recordCount name and score pairs. A saved slot with an empty name is
            // skipped, and a slot that already holds an entry is left unchanged.
            for (int category = 0; category < 1; category++)
            {
                for (int slot = 0; slot < records[category].length; slot++)
                {
                    String name = BaseCanvas.readString();
                    long points = BaseCanvas.readLong();
                    if (!name.equals("") && records[category][slot] == null)
                    {
                        records[category][slot] = new RecordEntry();
                        records[category][slot].name = name;
                        records[category][slot].points = points;
                    }
                }
            }
        }
        else
        {
            System.out.println("Unable to load");
            // With no saved record, existing entries are only reset and stay in their slots; on
            // first construction all slots are null, so nothing changes.
            for (int category = 0; category < 1; category++)
            {
                for (int slot = 0; slot < records[GameCore.recordCategory].length; slot++)
                {
                    if (records[category][slot] != null)
                    {
                        records[category][slot].reset();
                    }
                }
            }
        }
    }

    /**
     * Clears all stored high score records.
     * Resets timer information, game variables,
     * and removes all entries in the record arrays.
     */
    public void clearRecords()
    {

        // Changes memory only; nothing is written until saveRecords runs. carsOwned, selectedCar,
        // cash, tutorialSeen and lapCount's width in storage are not affected.
        GameCore.totalElapsedMs = 0;
        GameCore.earnedRespect = 0;
        GameCore.lastState = 0;
        GameCore.trackNumber = 0;
        GameCore.currentRace = 0;
        GameCore.sceneryTheme = 0;
        GameCore.lapCount = 0;
        GameCore.currentLeague = 0;

        for (int i = 0; i < 5; i++)
            GameCore.racesWon[i] = 0;

        GameCore.respect = 0;
        GameCore.bossRace = false;
        GameCore.careerStarted = false;

        // Emptying every slot lets the next addRecord fill from slot 0 again.
        for (int category = 0; category < 1; category++)
        {
            for (int slot = 0; slot < records[category].length; slot++)
            {
                if (records[category][slot] != null)
                {
                    records[category][slot] = null;
                }
            }
        }
    }

    /**
     * Resets the timer start value.
     * Sets the start millis to zero.
     */
    public void resetTimer()
    {
        // Only earnedRespect is cleared, and nothing is saved here.
        GameCore.earnedRespect = 0;
    }

    /**
     * Saves all high score records to RMS.
     * Writes game state, timers, control flags,
     * and all record entries into the storage buffer.
     */
    public void saveRecords()
    {
        System.out.println("save data called");
        BaseCanvas.writePos = 0;
        // A new fixed 512-byte buffer is used on each save. Its contents are written in the same
        // order loadRecords reads them.
        BaseCanvas.writeBuffer = new byte[512];
        BaseCanvas.writeByte(GameCore.lastState);
        BaseCanvas.writeLong(GameCore.totalElapsedMs);
        BaseCanvas.writeLong(GameCore.earnedRespect);
        BaseCanvas.writeInt(GameCore.carsOwned);
        BaseCanvas.writeInt(GameCore.selectedCar);
        BaseCanvas.writeInt(GameCore.trackNumber);
        BaseCanvas.writeInt(GameCore.currentRace);
        BaseCanvas.writeInt(GameCore.sceneryTheme);
        BaseCanvas.writeShort(GameCore.lapCount);
        BaseCanvas.writeInt(GameCore.currentLeague);
        for (int i = 0; i < 5; i++)
        {
            BaseCanvas.writeInt(GameCore.racesWon[i]);
        }

        BaseCanvas.writeInt(GameCore.respect);
        BaseCanvas.writeInt(GameCore.cash);
        BaseCanvas.writeBoolean(GameCore.bossRace);
        BaseCanvas.writeBoolean(GameCore.careerStarted);
        BaseCanvas.writeBoolean(GameCore.tutorialSeen);
        // Every slot is written, empty ones as an empty name with score 0, so the record always
        // holds recordCount pairs and loadRecords skips the empty ones.
        for (int category = 0; category < 1; category++)
        {
            for (int slot = 0; slot < records[category].length; slot++)
            {
                if (records[category][slot] != null)
                {

                    BaseCanvas.writeString(records[category][slot].name);
                    BaseCanvas.writeLong(records[category][slot].points);
                }
                else
                {
                    BaseCanvas.writeString("");
                    BaseCanvas.writeLong(0L);
                }
            }
        }

        // Overwrites record 1, the same record loadRecords reads.
        canvas.writeRecord(1, BaseCanvas.writeBuffer);
    }
}
