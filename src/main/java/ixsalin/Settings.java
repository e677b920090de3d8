/*
 * Keeps the program's settings in one static Properties table that is read from a properties file
 * at start-up and written back by a shutdown hook when the JVM exits. init must be called first:
 * it picks the file location, loads the file and registers the hook. Readers that pass a default
 * also store that default, so a setting never seen before is written to the file on exit with its
 * default value. Each save also raises the stored execution count by one.
 */
package ixsalin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Settings {

    // Property keys
    public static final String LAST_OPEN_DIRECTORY = "last.open.directory";
    public static final String LAST_OPEN_FILE = "last.open.file";
    public static final String NUMBER_OF_EXECUTIONS = "count.executions"; // integer
    public static final String SUPPRESS_DONATION_MESSAGE = "suppress.donation.message"; // boolean (true/false)
    public static final String COLOUR_FOREGROUND = "colours.foreground";
    public static final String COLOUR_BACKGROUND = "colours.background";
    public static final String COLOUR_CARET = "colours.caret";
    public static final String COLOUR_SELECTION_TEXT = "colours.selection.text";
    public static final String COLOUR_SELECTION_BACKGROUND = "colours.selection.background";
    public static final String SUPPRESS_NATIVE_LOOK_AND_FEEL = "suppress.native.look.and.feel";
    public static final String FORCE_FULL_SCREEN = "force.full.screen";
    public static final String CARET_TYPE = "caret.type";
    public static final String FONT_SIZE = "font.size";
    public static final String FONT_CHOICES = "font.choices";
    public static final String FONT_SELECTED = "font.selected";
    public static final String ANTIALIASING = "antialiasing";
    public static final String COLOUR_CHOOSER_MODE = "colour.chooser.mode"; // modes: dialog, text
    public static final String SCREEN_DEVICE = "screen.device";
                    // INTEGER - screen number, starting at 0.
                    // If not set or invalid, use system default screen
    public static final String MARGIN_LEFT = "margin.left";
    public static final String MARGIN_RIGHT = "margin.right";
    public static final String MARGIN_TOP = "margin.top";
    public static final String MARGIN_BOTTOM = "margin.bottom";
    public static final String BACKUPS_ENABLED = "backups.enabled";

    // Default values
    public static final String DEFAULT_COLOUR_FOREGROUND = "[0,204,0]";
    public static final String DEFAULT_COLOUR_BACKGROUND = "[0,0,0]";
    public static final String DEFAULT_COLOUR_CARET = "[51,102,0]";
    public static final String DEFAULT_COLOUR_SELECTION_TEXT = "[153,255,153]";
    public static final String DEFAULT_COLOUR_SELECTION_BACKGROUND = "[34,68,0]";

    // Other constants
    public static final String CARET_TYPE_NORMAL = "normal";
    public static final String CARET_TYPE_THICK = "thick";

    public static final String COLOUR_CHOOSER_MODE_DIALOG = "dialog";
    public static final String COLOUR_CHOOSER_MODE_TEXT = "text";

    public static final String COMMAND_REMINDER_DISPLAY = "command.reminder.display";
    public static final String COMMAND_REMINDER_TEXT = "command.reminder.text";
                // What text to display in the command reminder line
    
    
    // Fields
    private static Properties properties = new Properties();
    /**
     * The default path is relative to the working directory; init replaces the directory when
     * IXSALIN_CONF is set.
     */
    private static String filename = "conf/ixsalin.properties";


    private Settings() {
    }


    public static void init() {
        // Check to see if IXSALIN_CONF is set.
        String confLocation = System.getenv("IXSALIN_CONF");
        if (confLocation != null) {
            // For example, IXSALIN_CONF=cfg gives cfg/ixsalin.properties.
            filename = confLocation + "/ixsalin.properties";
        }
        load();
        // The hook runs on a normal JVM exit, including the System.exit in main; a process that is
        // killed outright skips it, and changes since start-up are not written.
        Runtime.getRuntime().addShutdownHook(new SaveSettingsShutdownHook());
    }


    /**
     * Returns the stored value when the key exists; otherwise records defaultValue, unless it is
     * null, and returns it. For example get(FONT_SELECTED, "Monospaced") on an empty table returns
     * "Monospaced" and adds it, so the next save writes it.
     */
    public static String get(String propertyKey, String defaultValue) {
        if (properties.containsKey(propertyKey)) {
            return properties.getProperty(propertyKey);
        } else {
            if (defaultValue != null) {
                properties.put(propertyKey, defaultValue);
            }
            return defaultValue;
        }
    }


    /**
     * Records nothing and returns null for a missing key, which the screen device lookup treats as
     * unset.
     */
    public static String get(String propertyKey) {
        return properties.getProperty(propertyKey);
    }


    /**
     * Any stored value other than "true" in some letter case reads as false, so "yes" gives false;
     * a missing key is stored as "true" or "false" to match the default.
     */
    public static boolean getAsBoolean(String key, boolean defaultValue) {
        if (properties.containsKey(key)) {
            String value = properties.getProperty(key);
            return Boolean.valueOf(value).booleanValue();
        } else {
            properties.put(key, "" + defaultValue);
            return defaultValue;
        }
    }


    /**
     * A null value deletes the key, because Properties does not accept null values; the key is
     * then absent from the next save.
     */
    public static void set(String propertyKey, String propertyValue) {
        if (propertyValue == null) {
            properties.remove(propertyKey);
        } else {
            properties.setProperty(propertyKey, propertyValue);
        }
    }


    /**
     * Any failure, such as a missing file on the first run, is swallowed and leaves the table as
     * it was, so start-up carries on with defaults.
     */
    public static void load() {
        try {
            InputStream stream = new FileInputStream(filename);
            if (stream != null) {
                try {
                    properties.load(stream);
                } finally {
                    stream.close();
                }
            }
            else {
                // Probably doesn't exist, will be created on quit
                System.out.println("Could not load " + filename + " - no problem, it will be created.");
            }
        } catch (Exception e) {
            // Probably doesn't exist, will be created on quit
        }
    }


    public static void save() {
        // The count is raised before writing, so it grows by one per saved run: a table holding
        // count.executions=4 is written with 5.
        incrementNumericalSetting(NUMBER_OF_EXECUTIONS);
        try {
            // mkdir creates only the last directory level; when more levels are missing, opening
            // the stream fails and the IOException is reported below.
            new File(filename).getParentFile().mkdir();
            FileOutputStream stream = new FileOutputStream(filename);
            try {
                properties.store(stream, null);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            System.err.println("Error saving settings to " + filename + ": " + e);
        }
    }


    private static class SaveSettingsShutdownHook extends Thread {

        public void run() {
            save();
        }

    } // class SaveSettingsShutdownHook


    /**
     * Reads the value as an int, adding "0" when it is missing, stores the value plus one and
     * returns it, so "7" becomes "8" and 8 is returned. A non-numeric value is left unchanged and
     * 0 is returned.
     */
    public static int incrementNumericalSetting(String propertyName) {
        int result = 0;
        try {
            int numExec = Integer.parseInt(get(propertyName, "0"));
            numExec++;
            set(propertyName, "" + numExec);
            result = numExec;
        } catch (NumberFormatException e) {
        }
        return result;
    }


}// END CLASS
