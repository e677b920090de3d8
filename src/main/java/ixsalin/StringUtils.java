/*
 * Static text helpers: convertToString captures a throwable's printed stack trace in memory, and
 * countWords counts runs of non-white-space characters in a single pass.
 */
package ixsalin;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text helpers: stack traces as text and word counts.
 */
public class StringUtils {


    private StringUtils() { }


    /**
     * The whole stack trace, as printStackTrace would print it.
     */
    public static String convertToString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }


    /**
     * A word is a run of characters that are not white space, e.g. "one  two\tthree\n" gives 3.
     * Empty or blank text gives 0.
     */
    public static int countWords(String text) {
        int words = 0;
        boolean inWord = false;
        // inWord records whether the previous character belonged to a word, so each word is
        // counted at its first character only; " ab c" counts at 'a' and 'c', giving 2. Null text
        // throws at text.length().
        for (int i = 0; i < text.length(); i++) {
            if (Character.isWhitespace(text.charAt(i))) {
                inWord = false;
            } else if (!inWord) {
                inWord = true;
                words++;
            }
        }
        return words;
    }


}// END CLASS
