/*
 * Starts the editor: main joins the command-line arguments into one file name, runs the
 * constructor and then exits the JVM whether it returned or threw. The constructor loads settings,
 * may show a donation notice, picks a screen device and, when full-screen mode is supported or
 * forced, shows a DRFrame full screen with a BackupThread saving it, then blocks until the frame
 * stops running. The static device and window fields are shared with tempSwitchOutOfFullScreen and
 * switchBackToFullScreen, which need a device chosen first and must be called in that order.
 */
package ixsalin;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Main entry to the program.
 */
public class IxsaLin {

    private static GraphicsDevice screenDevice;
    private static Window tempFullScreenWindow;


    public static void main(String [] args) {
        String initialFile = null;
        if (args.length > 0) {
            initialFile = args[0];
            // Arguments are joined with single spaces, so an unquoted path split by the shell into
            // my and notes.txt becomes "my notes.txt".
            for (int i=1; i < args.length; i++) {
                initialFile += " ";
                initialFile += args[i];
            }
            System.out.println("Starting IxsaLin with '" + initialFile + "' ...");
        }
        else {
            System.out.println("Starting IxsaLin...");
        }
        try {
            new IxsaLin(initialFile);
        }
        catch (Throwable t) {
            System.out.println("Unexpected error caught: " + t);
            System.out.println("Stacktrace: " + StringUtils.convertToString(t));
        }
        System.out.println("Thank you for using IxsaLin.  Have a nice " + DayBean.getTimeOfDayAsString() + "!");
        // Exiting explicitly ends the program even if window threads remain, and it runs the
        // shutdown hook that saves the settings.
        System.exit(0);
    }


    public IxsaLin(String initialFile) {
        Settings.init();

        // Set the look and feel of the windows
        if (!Settings.getAsBoolean(Settings.SUPPRESS_NATIVE_LOOK_AND_FEEL, false)) {
            GuiUtils.setNativeLookAndFeel();
        }
        else {
            System.out.println("Not setting native look & feel.");
        }

        // Ask for donations
        try {
            // A non-numeric count throws here, and the empty catch below then skips the notice.
            int numberOfExecutions = Integer.parseInt(Settings.get(Settings.NUMBER_OF_EXECUTIONS, "0"));

            boolean suppressDonationMessage = Settings.getAsBoolean(Settings.SUPPRESS_DONATION_MESSAGE, false);
            if (!suppressDonationMessage) {

                // Ask for donations every 50 executions
                if (numberOfExecutions % 50 == 5) {

                    // The notice appears when the run count modulo 50 is 5, so on counts 5, 55,
                    // 105 and so on.
                    JOptionPane.showMessageDialog(null,
                            "IxsaLin is donation-ware.  If you find IxsaLin useful," +
                            " please consider donating via the website:" +
                            "\n www.author-home.example/ixsalin.",
                            "Donation",
                            JOptionPane.INFORMATION_MESSAGE
                    );
                }
            }
        }
        catch (Exception e) {}

        DRFrame frame = null;
        BackupThread backupThread = null;

        // Get graphics device
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String deviceString = Settings.get(Settings.SCREEN_DEVICE);
        if (deviceString == null) {
            screenDevice = graphicsEnvironment.getDefaultScreenDevice();
        } else {
            try {
                // The setting is a zero-based screen index; a non-numeric or out-of-range value
                // lands in the catch and the default screen is used.
                int index =	Integer.parseInt(deviceString);
                screenDevice = graphicsEnvironment.getScreenDevices()[index];
            } catch (Exception e) {
                System.err.println("Failed to switch to device [" + deviceString + "] - using default.");
                screenDevice = graphicsEnvironment.getDefaultScreenDevice();
            }
        } // end if-else

        boolean forceFullScreen = Settings.getAsBoolean(Settings.FORCE_FULL_SCREEN, false);
        // Without full-screen support the editor runs only if FORCE_FULL_SCREEN is true; otherwise
        // the constructor returns at once and main exits.
        if (!screenDevice.isFullScreenSupported() && !forceFullScreen) {
            System.out.println("Full-screen mode not supported."
                        + "  Please consider upgrading your version of Java,"
                        + " or using IxsaLin on a device that"
                        + " supports full-screen mode.");
        }
        else {
            // Full-screen mode is supported or forced
            try {
                if (initialFile != null) {
                    Settings.set(Settings.LAST_OPEN_FILE, null);
                }
                frame = new DRFrame();
                backupThread = new BackupThread(frame);
                if (initialFile != null) {
                    File file = new java.io.File(initialFile);
                    boolean created = false;
                    // A missing file is first created empty and flagged as new for loadFile; if
                    // creation fails, the IOException goes to the catch below.
                    if (!file.exists()) {
                        file.createNewFile(); // create new file
                        created = true;
                    }
                    frame.loadFile(file, created);
                }
                screenDevice.setFullScreenWindow(frame);
                // The mode is read after the frame goes full screen, so margins and font size
                // follow the mode in force at that point.
                DisplayMode displayMode = screenDevice.getDisplayMode();
                int screenWidth = displayMode.getWidth();
                int screenHeight = displayMode.getHeight();

                frame.adjustMarginsAndFontSizeForDisplaySize(screenWidth, screenHeight);

                frame.setVisible(true);

                frame.initFocus();
                moveMouseAway();

            } // end try
            catch (Exception e) {
                System.err.println("Exception: " + e);
                e.printStackTrace(System.err);
                // After a startup failure, full-screen mode is left so the desktop can be used
                // again. Without a frame that has shown, there is nothing to wait for.
                screenDevice.setFullScreenWindow(null);
                if (frame == null || !frame.isVisible()) return;
            } // end catch
            System.out.println("IxsaLin started running at " + new Date());
            // Only the frame reporting that it has stopped running ends this loop, so the
            // constructor and main stay blocked here until then.
            while (frame.isRunning()) {
                // Poll the frame once a second until it stops running
                try {
                    Thread.currentThread().sleep(1000L);
                }
                catch (InterruptedException ex) {
                }
            }

            // After halt the backup thread still writes one more backup when its current wait
            // ends, and only then stops.
            backupThread.halt();
            screenDevice.setFullScreenWindow(null);
        }
    }


    // Temporarily leaves full-screen mode, remembering the full-screen window
    public static void tempSwitchOutOfFullScreen() {
        // The window is remembered in the static field for switchBackToFullScreen, so this call
        // must come first.
        tempFullScreenWindow = screenDevice.getFullScreenWindow();
        tempFullScreenWindow.setVisible(false);
        screenDevice.setFullScreenWindow(null);
    }


    public static void switchBackToFullScreen() {
        tempFullScreenWindow.setVisible(true);
        screenDevice.setFullScreenWindow(tempFullScreenWindow);
    }

    public static void moveMouseCentre() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	    try {
            // On a 1920x1080 screen this moves the pointer to 960,540; if no Robot can be created,
            // the pointer is left where it is.
            new Robot().mouseMove(size.width / 2, size.height / 2);
	    } catch (AWTException ex) {}
    }

    public static void moveMouseAway() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
	    try {
            // x equals the screen width, the right edge, and y is 100 pixels below the middle,
            // e.g. 1920,640 on a 1920x1080 screen.
            new Robot().mouseMove(size.width, size.height / 2 + 100);
	    } catch (AWTException ex) {}
    }


} // class
