/*
 * Builds the help screen text once, in the constructor, as newline-terminated lines, and hands it
 * out through getText. The key list depends on the platform: when the os.name system property
 * contains "mac" in any letter case, Command-key bindings replace the function-key and Ctrl
 * bindings for quit, help, settings, find and the clipboard commands. The greeting pulls in the
 * time of day from DayBean and the version from Version when the object is built, so later getText
 * calls still show the values from that moment.
 */
package ixsalin;

/**
 * This class builds the text which is displayed as a help screen.
 */
public class HelpFile {

    /**
     * Each addLine call appends the line and then a newline, so the finished text always ends with
     * a newline.
     */
    StringBuffer text = new StringBuffer();

    
    public HelpFile() {

        // The OS name is checked once: for example "Mac OS X" lower-cases to "mac os x", which
        // contains "mac", so every onMacOS branch below takes the Command-key wording.
        boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;

        addLine("To leave this help screen, please press Escape.");
        addLine("-----------------------------------------------");
        addLine("");

        // -----------------------------
        addLine("Good " + DayBean.getTimeOfDayAsString() + " and welcome to"
                + " IxsaLin version " + Version.getVersion() + "."
        );

        // -----------------------------
        addLine("");
        addLine("IxsaLin is a very simple text file editor with none of"
                + " the bells and whistles that might distract you from the"
                + " job in hand."
        );

        // -----------------------------
        addLine("");
        
        if (onMacOS) {
            addLine("In the following key combinations, the Command key is also known as the Apple (or clover) key.");
            addLine("");
        }

        // -----------------------------
        if (onMacOS) {
            addLine("Escape/Command-Q Quit IxsaLin");
        }
        else {
            // The key column is padded to the same width as the lines below, 17 characters, so the
            // descriptions start in one column.
            addLine("Escape           Quit IxsaLin");
        }
        addLine("F1 or Ctrl-O     Open a text file, creates if new");
        addLine("F2 or Ctrl-S     Save the current text file");
        addLine("F3 or Ctrl-W     Save the current text file under a new name");
        addLine("F4 or Ctrl-N     Clear the screen and start a new file");
        if (onMacOS) {
            addLine("Command-?        Return to this help screen");
            addLine("Command-,        Change IxsaLin settings, including colours");
            addLine("Command-F        Find (search)");
        }
        else {
            addLine("F5 or Ctrl-H     Return to this help screen");
            addLine("F6 or Ctrl-J     Change IxsaLin settings, including colours");
            addLine("F7 or Ctrl-F     Find (search)");
        }

        // -----------------------------
        addLine("");
        if (onMacOS) {
            addLine("Command-C        Copy selected text to the clipboard");
            addLine("Command-V        Paste text from the clipboard");
            addLine("Command-A        Select all text");
            addLine("Command-X        Cut selected text to the clipboard");
            addLine("Command-Z        Undo (Command-Y to Redo)");
        }
        else {
            addLine("Ctrl-C           Copy selected text to the clipboard");
            addLine("Ctrl-V           Paste text from the clipboard");
            addLine("Ctrl-A           Select all text");
            addLine("Ctrl-X           Cut selected text to the clipboard");
            addLine("Ctrl-Z           Undo (Ctrl-Y to Redo)");
        }
        
        // -----------------------------
        if (onMacOS) {
            addLine("Command-L        Show line and word count");
        }
        else {
            addLine("Ctrl-L           Show line and word count");
        }

        // -----------------------------
        addLine("");
        addLine("To select text, hold down shift and use the arrow keys,"
                + " or use the mouse."
        );

        // -----------------------------
        addLine("");
        addLine("Thank you for using IxsaLin.  I hope it helps you to be more productive."
                + "  If you have any suggestions,"
                + " or wish to donate, please visit this website:"
        );
        addLine("");
        addLine("                www.writing-tools.example/ixsalin");
        addLine("");
        addLine("(c) 2006, 2007, 2008 Sam Sample.");
    } // constructor


    private void addLine(String line) {
        text.append(line);
        text.append("\n");
    }


    /**
     * A new String is built from the buffer on each call; only the constructor fills the buffer,
     * so every call returns the same text.
     */
    public String getText() {
        return text.toString();
    }

} // class
