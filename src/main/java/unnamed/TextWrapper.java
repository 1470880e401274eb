/*
 * Splits text at newlines, then breaks each piece at spaces into lines that fit a width measured
 * with the given BitmapFont, keeping the lines and the widest line's width for layout. wrapText
 * must run before draw or getLineHeight, because it sets the font they use, and each call discards
 * the previous lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Wraps a text into lines that fit a width, and draws them with a BitmapFont. */
public class TextWrapper {
    private final Vector lines = new Vector();
    private BitmapFont font;
    private int textWidth;

    public TextWrapper(BaseCanvas canvas) {
    }

    public void reset() {
        lines.removeAllElements();
        textWidth = 0;
    }

    public void wrapText(BitmapFont font, String text, int maxWidth) {
        reset();
        this.font = font;
        int start = 0;
        // Using <= keeps the piece after a final newline, so "a\n" gives "a" and an empty line,
        // and an empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            wrapLine(text.substring(start, end), maxWidth);
            start = end + 1;
        }
    }

    private void wrapLine(String line, int maxWidth) {
        while (true) {
            int cut = line.length();
            // Moves the cut back to earlier spaces until the prefix fits; if no space is left
            // before it, the cut stays put, so one long word can exceed maxWidth.
            while (font.stringWidth(line.substring(0, cut)) > maxWidth) {
                int space = line.lastIndexOf(' ', cut - 1);
                if (space <= 0) {
                    break;
                }
                cut = space;
            }
            addLine(line.substring(0, cut));
            if (cut >= line.length()) {
                return;
            }
            // Skips the space at the cut, so the next line starts with the following word.
            line = line.substring(cut + 1);
        }
    }

    private void addLine(String line) {
        lines.addElement(line);
        textWidth = Math.max(textWidth, font.stringWidth(line));
    }

    public int getLineCount() {
        return lines.size();
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getLineHeight() {
        return font.getHeight();
    }

    // with HCENTER, x is the left margin of the block and each line is centred between it and the same right margin
    public void draw(Graphics g, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x = GameCore.screenWidth >> 1;
        }
        // Each line gets the same x and anchor and sits one font height below the previous line.
        for (int i = 0; i < lines.size(); i++) {
            font.drawText(g, (String) lines.elementAt(i), x, y, anchor);
            y += font.getHeight();
        }
    }
}
