/*
 * Static helpers used by the frame: switching Swing to the platform look and feel, iconifying a
 * window, and reading the font choices from Settings.
 */
package ixsalin;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Window and font helpers.
 */
public class GuiUtils {


    private GuiUtils() { }


    /**
     * A failure is reported on one line and the default look and feel stays.
     */
    public static void setNativeLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Could not set native look & feel: " + e);
        }
    }


    public static void minimize(JFrame frame) {
        frame.setState(Frame.ICONIFIED);
    }


    /**
     * The font names of the comma-separated font.choices setting. The default, Java's logical
     * fonts, is stored so that it is written to the properties file where it can be edited.
     */
    public static List getFontList() {
        String fonts = Settings.get(Settings.FONT_CHOICES, "Monospaced,Serif,SansSerif,Dialog,DialogInput");
        // trim drops outer spaces, and the regex splits on commas together with any spaces around
        // them, so " Serif, Dialog " gives [Serif, Dialog]. Arrays.asList returns a fixed-size
        // list.
        return Arrays.asList(fonts.trim().split("\\s*,\\s*"));
    }


}// END CLASS
