/*
 * Multi-tap keypad entry: processKey maps a keypad code to a character held as pending, and tick,
 * called once per frame, moves the pending character and its replace flag into the committed slot
 * that callers read. Pressing the same digit again within timeoutTicks cycles through its letters
 * and flags the character as replacing the previous one.
 */
package unnamed;

public class T9Input {
    /**
     * Letter cycle for each digit, indexed by the digit; letterIndex wraps at the string length.
     */
    private static final String[] keypadLetters =
            {"0", "111", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

    private volatile boolean enabled = false;
    private boolean multiTapActive;
    private int lastKey;
    private int letterIndex;

    private int prevKey;

    /**
     * Multi-tap window: set to 750 on each digit and lowered by tick's argument, so fifteen
     * tick(50) calls close it.
     */
    public int timeoutTicks;


    /**
     * 1 uppercases a to z in processKey; toggleCase flips it between 1 and 0.
     */
    private int caseMode;
    private char pendingChar;
    private boolean pendingReplace;

    private int prevCaseMode;

    private char committedChar;

    private boolean committedReplace;

    /**
     * Set when a digit starts a new cycle; cleared by every tick.
     */
    public boolean keyChanged = false;

    /**
     * Every state change resets all entry state, starting again in uppercase.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        reset();
    }

    public void reset() {
        multiTapActive = false;
        keyChanged = false;
        lastKey = 0;
        letterIndex = 0;
        prevKey = 0;
        caseMode = 1;
        pendingChar = 0;
        pendingReplace = false;
        prevCaseMode = 1;
        committedChar = 0;
        committedReplace = false;
    }

    public char getCommittedChar() {
        return committedChar;
    }

    public boolean isCommittedReplace() {
        return committedReplace;
    }

    /**
     * A committed character is visible for one tick only: the next tick replaces it with whatever
     * is pending, often 0. Copying lastKey into prevKey here means the replace flag in mapKey is
     * only set once a tick has passed since that digit.
     */
    public void tick(int ticks) {
        if (!enabled) return;

        if (timeoutTicks > 0) {
            timeoutTicks -= ticks;
        }

        if (multiTapActive && timeoutTicks <= 0) {
            multiTapActive = false;
        }

        prevCaseMode = caseMode;
        committedChar = pendingChar;
        pendingChar = 0;
        committedReplace = pendingReplace;
        pendingReplace = false;

        keyChanged = false;

        prevKey = lastKey;
    }

    /**
     * Returns 0 when a character was consumed into pending, and the mapped code otherwise. '*'
     * maps to 0 and so yields no character; codes outside 32 to 127 are passed back, except 8 and
     * 10, which are consumed. Pressing 2 twice in the window with caseMode 1 gives 'A', then 'B'
     * marked as a replacement.
     */
    public int processKey(int key) {
        if (key == 0 || !enabled) return key;
        key = mapKey(key);
        if ((key < 32 || key > 127) && key != 8 && key != 10) return key;
        pendingChar = (char) key;
        if (pendingChar >= 'a' && pendingChar <= 'z' && caseMode == 1) {
            pendingChar -= 32;
        }
        if (timeoutTicks <= 0) {
            multiTapActive = false;
        }
        return 0;
    }

    // '*' toggles case, '#' gives a space, digits cycle through their letters
    private int mapKey(int keyCode) {
        if (keyCode == 42) {
            toggleCase();
            keyCode = 0;
            letterIndex = 0;
            timeoutTicks = 0;
        } else if (keyCode == 35) {
            keyCode = ' ';
            letterIndex = 0;
            timeoutTicks = 0;
        } else if (keyCode >= '0' && keyCode <= '9') {
            String letters = keypadLetters[keyCode - '0'];
            // With "abc2", repeated presses give a, b, c, 2 and then a again.
            if (keyCode == lastKey && timeoutTicks > 0) {
                letterIndex++;
                if (letterIndex >= letters.length()) letterIndex = 0;
                if (prevKey == keyCode) {
                    pendingReplace = true;
                }
            } else {
                lastKey = keyCode;
                letterIndex = 0;
                keyChanged = true;
            }
            keyCode = letters.charAt(letterIndex);
            timeoutTicks = 750;
        } else {
            letterIndex = 0;
            timeoutTicks = 0;
        }
        return keyCode;
    }

    private void toggleCase() {
        caseMode++;
        if (caseMode > 1) {
            caseMode = 0;
        }
        multiTapActive = false;
    }
}
