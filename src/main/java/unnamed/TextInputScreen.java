package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Drives a T9Input for name entry: editText is the working text, and confirmedText is set when
 * editing ends.
 */
public class TextInputScreen
{
    public BaseCanvas display;                 ///< Reference to the active canvas for drawing and state.

    public static final String[] CASE_MODES =
            {"abc", "Abc", "ABC"};  ///< Available text casing modes for T9 input.

    public T9Input keyInput;                     ///< T9Input instance handling key-based text entry.

    private boolean editing;                     ///< True if text entry is active.
    private String confirmedText;                ///< Text that has been confirmed by the user.
    private String editText;                     ///< Current in-progress text being edited.

    public boolean needsRedraw;                 ///< Indicates whether screen elements need repainting.
    public boolean forceDelete = false;         ///< Forces removal of the last character of the current input.
    public boolean forceCancel = false;         ///< Forces the current input to end.



    public int lastKey;                          ///< Last key processed during input.




    /**
     * Constructs a TextInputScreen bound to a given canvas.
     *
     * @param canvas The canvas managing the text input screen.
     */
    public TextInputScreen(BaseCanvas canvas)
    {
        display = canvas;
        keyInput = new T9Input();
    }

    /**
     * Starts editing a text field.
     *
     * @param initialText The initial text to edit.
     */
    public void beginEdit(String initialText)
    {
        editing = true;
        confirmedText = initialText;
        editText = initialText;
        keyInput.setEnabled(true);
    }

    /**
     * Ends editing mode.
     *
     * @param keepEnabled Whether to keep T9 input enabled.
     */
    public void endEdit(boolean keepEnabled)
    {
        editing = false;
        keyInput.setEnabled(keepEnabled);
        needsRedraw = true;
    }

    /**
     * Checks whether editing is currently active.
     *
     * @return True if editing is active, false otherwise.
     */
    public boolean isEditing()
    {
        return editing;
    }

    /**
     * Returns the confirmed text after editing ends.
     *
     * @return Confirmed text string.
     */
    public String getConfirmedText()
    {
        return confirmedText;
    }

    /**
     * Returns the text currently being edited.
     *
     * @return Editable text string.
     */
    public String getEditText()
    {
        return editText;
    }

    /**
     * Handles a key press during input.
     * Returns key, processes T9 input, and may end editing.
     *
     * @param key Key code.
     * @return The key code.
     */
    public int handleKey(int key)
    {
        // Once the text holds textThreshold characters, editing ends by itself when the T9 timeout
        // has run out or keyChanged is set. While not editing, holding key 4 or setting
        // forceDelete reopens editing on the current text.
        if (editing)
        {
            key = keyInput.processKey(key);
            if (editText.length() >= HighScoreScreen.textThreshold)
            {
                if (keyInput.timeoutTicks <= 0)
                    endEdit(false);
                else if (keyInput.keyChanged)
                {
                    keyInput.keyChanged = false;
                    endEdit(false);
                }
            }
        }
        else if (display.isKeyHeld(4) || forceDelete)
            beginEdit(editText);
        // Kept for updateEdit, which acts on keys 4, 8 and 27.
        lastKey = key;
        // Keys 8 and 27, or forceCancel, check the name against the blocked list, read from
        // resource 1024 on first use. The match ignores case and covers the whole name. A blocked
        // name is cleared and input mode 16 is set. In both cases editing restarts, and updateEdit
        // then ends it because lastKey or forceCancel still holds.
        if (key == 8 || key == 27 || forceCancel)
        {
            if (GameCore.blockedNames == null)
            {
                // The array has blockedNameCount entries, so the resource must hold no more lines
                // than that.
                GameCore.blockedNames = new String[GameConstants.blockedNameCount];
                loadStrings(1024, GameCore.blockedNames);
            }
            GameCore.nameBlocked = false;
            for (int i = 0; i < GameCore.blockedNames.length; i++)
            {
                if (editText.equalsIgnoreCase(GameCore.blockedNames[i]))
                {
                    GameCore.nameBlocked = true;
                    break;
                }
            }
            if (GameCore.nameBlocked)
            {
                editText = "";
                beginEdit(editText);
                GameCore.inputMode = 16;
            }
            else
                beginEdit(editText);
        }
        return key;
    }

    /**
     * Loads string entries from a resource into an array.
     * Handles '~' as newline markers and terminates on '$'.
     *
     * @param resourceId Resource ID containing strings.
     * @param target Destination array to store strings.
     */
    public void loadStrings(int resourceId, String[] target)
    {
        int index = 0;
        byte[] data = ResourceLoader.getBytes(resourceId);
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        char c = (char) stream.read();
        while (c != '$')
        {
            target[index] = "";
            while (c != '\n' && c != '\r')
            {
                if (c == '~')
                    target[index] += '\n';
                else
                    target[index] += c;
                c = (char) stream.read();
            }
            // Skips the second half of a CRLF pair, so the pair counts as one break.
            c = (char) stream.read();
            if (c == '\n' || c == '\r')
                c = (char) stream.read();
            index++;
        }
        data = null;
    }

    /**
     * Updates the text editing state.
     * Processes key input, handles commit/cancel, and updates T9Input.
     *
     * @return True if the text was modified or updated.
     */
    public boolean updateEdit()
    {
        // Returns true whenever editing was active on entry, even if the text did not change.
        boolean updated = false;
        if (editing)
        {
            keyInput.tick(display.getKeyTicks());
            char committed = keyInput.getCommittedChar();
            // Cancel keys end editing and keep the working text as the confirmed text.
            if (lastKey == 8 || lastKey == 27 || forceCancel)
            {
                forceCancel = false;
                confirmedText = editText;
                editing = false;
                keyInput.setEnabled(false);
            }
            else if (committed == '\b' || committed == '\u007F' || lastKey == 4 || forceDelete)
            {
                // Reached on backspace, DEL, key 4 or forceDelete. Removes one character, or on
                // empty text ends editing with an empty result.
                forceDelete = false;
                if (editText.length() > 0)
                    editText = editText.substring(0, editText.length() - 1);
                else
                {
                    confirmedText = editText;
                    editing = false;
                    keyInput.setEnabled(false);
                }
            }
            else if (committed != ' ' && committed > ' ')
            {
                // Only characters above space get here. When T9 reports a replace, the last
                // character is swapped instead of added; e.g. "ab" with committed 'c' becomes
                // "ac".
                if (keyInput.isCommittedReplace() && editText.length() > 0)
                    editText = editText.substring(0, editText.length() - 1);
                editText += committed;
            }
            updated = true;
        }
        return updated;
    }
}
