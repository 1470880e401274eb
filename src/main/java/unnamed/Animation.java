/*
 * Splits raw bytes into an indexed list of strings, one per line break, so getText(i) returns line
 * i.
 */
package unnamed;

import java.util.Vector;

/** The string table: one entry a line, '~' a newline, ended by a line starting with '$'. */
public class Animation {
    private final Vector texts = new Vector();

    public Animation(byte[] data) {
        StringBuffer line = new StringBuffer();
        // A '$' ends the table only at the start of a line, and a last line with no line break
        // after it is not stored.
        for (int i = 0; i < data.length && !(line.length() == 0 && data[i] == '$'); i++) {
            char c = (char) (data[i] & 0xff);
            if (c == '\r' || c == '\n') {
                if (c == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                    i++;
                }
                texts.addElement(line.toString());
                line.setLength(0);
            } else {
                line.append(c == '~' ? '\n' : c);
            }
        }
    }

    public String getText(int index) {
        return (String) texts.elementAt(index);
    }
}
