/*
 * Assembles the font selection screen text: a heading, one numbered line per configured font from
 * GuiUtils.getFontList, then the closing instructions, each line newline-ended by addLine.
 */
package ixsalin;

import java.util.List;

/**
 * Builds the text of the font selection screen, one newline-ended line per addLine call.
 */
public class FontChooserFile {

	StringBuffer text = new StringBuffer();

    
    public FontChooserFile() {

        addLine("Font Selection");
        addLine("");
        addLine("Please press the number of a font to select it.");
        addLine("");
        // Only the digits 0 to 9 can pick a font, so the list stops at ten.
        List fonts = GuiUtils.getFontList();
        // Numbers start at 0 to match the digit keys. With the five default fonts the lines run
        // from [0] to [4]; a list of twelve shows only [0] to [9].
        for (int i = 0; i < fonts.size() && i < 10; i++) {
            addLine(" [" + i + "] - " + fonts.get(i));
        }
        addLine("");
        addLine("");
        addLine("When you have finished, press Escape to return to the settings screen.");

        // -----------------------------
        addLine("");
        addLine("Your changes will be automatically saved when you quit.");
        
    } // constructor


    private void addLine(String line) {
        text.append(line);
        text.append("\n");
    }


    public String getText() {
        return text.toString();
    }

} // class
