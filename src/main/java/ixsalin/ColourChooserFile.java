/*
 * Assembles a fixed help text for adjusting one named colour. The constructor appends every line
 * through addLine, and getText returns the buffer as one string. The colour name appears only in
 * the title and the first instruction; the key list is the same for every colour.
 */
package ixsalin;

/**
 * Builds the text of the colour adjustment screen, one newline-ended line per addLine call.
 */
public class ColourChooserFile {

	/**
	 * Filled once by the constructor and never changed by this class afterwards, so getText
	 * returns the same text on every call.
	 */
	StringBuffer text = new StringBuffer();

    
    public ColourChooserFile(String colourName) {

        addLine("Colour Adjustment - " + colourName);
        addLine("");
        addLine("Please adjust the " + colourName + " colour using the keys below.  The message line shows the new colour as [red,green,blue].");
        addLine("");
        addLine("   A         increase red by 10");
        addLine("   Z         decrease red by 10");
        addLine("");
        addLine("   S         increase green by 10");
        addLine("   X         decrease green by 10");
        addLine("");
        addLine("   D         increase blue by 10");
        addLine("   C         decrease blue by 10");
        addLine("");
        addLine("   F         increase all three by 10 (lighter)");
        addLine("   V         decrease all three by 10 (darker)");
        addLine("");
        addLine("   G         reset to the default colour");
        addLine("");
        addLine("");
        addLine("When you have finished, press Escape to return to the settings screen.");

        // -----------------------------
        addLine("");
        addLine("Your changes will be automatically saved when you quit.");
        
    } // constructor


    /**
     * Blank lines get a newline too, so the finished text always ends with one and each addLine
     * call is exactly one screen line.
     */
    private void addLine(String line) {
        text.append(line);
        text.append("\n");
    }


    public String getText() {
        return text.toString();
    }

} // class
