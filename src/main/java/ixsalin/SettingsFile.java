/*
 * Builds the settings screen text once, in the constructor: runtime and operating system details
 * from system properties, then a key menu with the current font, colour and backup values beside
 * their entries. The values are read through Settings.get and Settings.getAsBoolean with defaults,
 * so building this screen also stores any missing defaults, and they are saved on exit. The text
 * is a snapshot, and a new object is needed to show changed values.
 */
package ixsalin;

/**
 * This class builds the text of the settings screen.  It allows some of the
 * more obscure features to be accessed.
 */
public class SettingsFile {

	/**
	 * Each addLine call adds the line plus a newline; only the constructor writes here.
	 */
	StringBuffer text = new StringBuffer();

    
    public SettingsFile() {

        addLine("IxsaLin's internal settings");

        // -----------------------------
        addLine("");
        // A system property that is not set is added to the text as the word null.
        addLine(" - Java version:       " + System.getProperty("java.runtime.version")
                                    + " (" + System.getProperty("java.vendor") + ")");
        addLine(" - Operating System:   " + System.getProperty("os.name") + " ("
                + System.getProperty("os.version") + ")"
        );
        addLine(" - Temporary Files:    " + System.getProperty("java.io.tmpdir"));

        // -----------------------------
        addLine("");
        addLine("");
        addLine("Press one of the following keys to change a setting, or Escape to return to what you were doing.");
        addLine("");

        // -----------------------------
        addLine(" [0] - Change font                        [" + Settings.get(Settings.FONT_SELECTED, "Monospaced") + "]");

        // -----------------------------
        addLine(" [1] - Change foreground colour           " + Settings.get(Settings.COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_FOREGROUND));
        addLine(" [2] - Change background colour           " + Settings.get(Settings.COLOUR_BACKGROUND, Settings.DEFAULT_COLOUR_BACKGROUND));
        addLine(" [3] - Change caret colour                " + Settings.get(Settings.COLOUR_CARET, Settings.DEFAULT_COLOUR_CARET));
        addLine(" [4] - Change selection text colour       " + Settings.get(Settings.COLOUR_SELECTION_TEXT, Settings.DEFAULT_COLOUR_SELECTION_TEXT));
        addLine(" [5] - Change selection background colour " + Settings.get(Settings.COLOUR_SELECTION_BACKGROUND, Settings.DEFAULT_COLOUR_SELECTION_BACKGROUND));

        // -----------------------------
        addLine(" [6] - Toggle caret thickness");
        addLine(" [7] - Toggle colour choice mode (dialog / text)");

        // -----------------------------
        addLine(" [8] - Decrease font size");
        addLine(" [9] - Increase font size");
        addLine(" [A] - Toggle antialiasing (if possible)");
        // Backups count as enabled when the setting is missing, and the lookup stores that default
        // of true.
        addLine(" [B] - Toggle automatic saving of backups [" + (Settings.getAsBoolean(Settings.BACKUPS_ENABLED, true) ? "enabled" : "disabled") + "]");
        addLine(" [R] - Toggle command reminder line");
        addLine(" [M] - Change margins");

        // -----------------------------
        addLine("");
        addLine(" [D] - Reset colours to defaults");

        // -----------------------------
        addLine("");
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
