/*
 * Builds the fixed text of the margin adjustment screen once, in the constructor, with one
 * newline-terminated line per addLine call, and returns it through getText. The text only lists
 * the key letters for raising and lowering each margin; no key handling happens here.
 */
package ixsalin;

public class MarginChooserFile {

	/**
	 * Only the constructor writes here, so getText returns the same text on every call.
	 */
	StringBuffer text = new StringBuffer();

    
    public MarginChooserFile() {

        addLine("Margin Adjustment");
        addLine("");
        addLine("Please adjust the margins using the keys below.  If your changes do not take effect immediately, please quit and re-start IxsaLin.");
        addLine("");
        addLine("   A         increase top");
        addLine("   Z         decrease top");
        addLine("");
        addLine("   S         increase right");
        addLine("   X         decrease right");
        addLine("");
        addLine("   D         increase bottom");
        addLine("   C         decrease bottom");
        addLine("");
        addLine("   F         increase left");
        addLine("   V         decrease left");
        addLine("");
        addLine("   R         reset all to defaults");
        addLine("");
        addLine("");
        addLine("When you have finished, press Escape to return to what you were doing.");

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
