/*
 * Replaces each non-overlapping match in a StringBuffer, rebuilding it from a copy so inserted
 * text is never rescanned; "aaa" with "aa" to "b" gives "ba".
 */
package unnamed;

/** String helpers CLDC lacks. */
public class TextUtil {
    public static void replace(StringBuffer buffer, String from, String to) {
        String text = buffer.toString();
        buffer.setLength(0);
        int start = 0;
        int found;
        while ((found = text.indexOf(from, start)) >= 0) {
            buffer.append(text.substring(start, found)).append(to);
            start = found + from.length();
        }
        buffer.append(text.substring(start));
    }
}
