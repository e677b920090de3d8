/*
 * Exercises the settings screen reached with F6 and the screens it leads to. Each test builds a
 * frame on empty settings, types "document" and presses F6. It then sends single-character keys
 * and checks Settings values, the text area's font, colours and caret, and the screen text. Escape
 * from a chooser returns to the settings screen, and Escape from the settings screen brings the
 * document back.
 */
package ixsalin;

import static ixsalin.EditorDriver.*;
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The settings screen (F6) and the choosers it leads to.
 */
public class SettingsScreenTest {

    private DRFrame frame;
    private JTextArea text;


    @Before
    public void clear() throws Exception {
        // Only settings are cleared here, because some tests store values before openSettings
        // builds the frame.
        clearSettings();
    }

    @After
    public void closeEditor() {
        // Each test calls openSettings first, so frame is set by the time this runs.
        frame.dispose();
    }

    private void openSettings() throws Exception {
        frame = showFrame();
        text = textArea(frame);
        // The typed text is the document that Escape from the settings screen must bring back.
        type(frame, "document");
        key(frame, KeyEvent.VK_F6);
    }

    private void settingsKey(char ch) throws Exception {
        // On the settings screen these keys choose options instead of typing into the document.
        key(frame, ch);
    }

    private boolean onSettingsScreen() {
        return text.getText().startsWith("IxsaLin's internal settings");
    }

    @Test
    public void settingsScreenShowsAndEscapeReturnsToTheDocument() throws Exception {
        openSettings();
        assertTrue(onSettingsScreen());
        assertEquals("[settings screen]", message(frame));
        key(frame, KeyEvent.VK_ESCAPE);
        assertEquals("document", text.getText());
    }

    @Test
    public void fontChooserListsTheFontsAndADigitPicksOne() throws Exception {
        openSettings();
        // '0' opens the font chooser; with no font.choices set, it lists the five default fonts in
        // order.
        settingsKey('0');
        String[] fonts = {"Monospaced", "Serif", "SansSerif", "Dialog", "DialogInput"};
        for (int i = 0; i < fonts.length; i++) {
            assertTrue(text.getText().contains("[" + i + "] - " + fonts[i]));
        }
        // '1' picks index 1, Serif, stores its name and applies it to the text area at once.
        settingsKey('1');
        assertEquals("Serif", Settings.get("font.selected"));
        assertEquals("Serif", text.getFont().getName());
        key(frame, KeyEvent.VK_ESCAPE);
        assertTrue(onSettingsScreen());
    }

    @Test
    public void fontChooserOffersOnlyTheChosenFonts() throws Exception {
        Settings.set("font.choices", "Serif, Dialog");
        openSettings();
        settingsKey('0');
        // Spaces around the comma are trimmed, and the last font is followed by an empty line.
        assertTrue(text.getText().contains("[0] - Serif\n [1] - Dialog\n\n"));
        // '5' lies past the two choices, and font.selected still reads Monospaced, so no font was
        // chosen.
        settingsKey('5');
        assertEquals("Monospaced", Settings.get("font.selected"));
        settingsKey('1');
        assertEquals("Dialog", text.getFont().getName());
    }

    @Test
    public void colourDialogModeStoresTheChosenColourAndKey7TogglesTheMode() throws Exception {
        openSettings();
        // '7' switches colour.chooser.mode to dialog, so a colour key opens a JColorChooser
        // instead of the key-driven screen.
        settingsKey('7');
        assertEquals("dialog", Settings.get("colour.chooser.mode"));

        // '2' opens the background colour dialog modally, hence keyLater.
        keyLater(frame, KeyEvent.VK_2, 0);
        Dialog dialog = waitForDialog();
        final JColorChooser chooser = (JColorChooser) find(dialog, JColorChooser.class);
        // The OK button is found by the look and feel's own label, so the lookup does not depend
        // on the display language.
        final AbstractButton ok = findButton(dialog, UIManager.getString("ColorChooser.okText"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setColor(new Color(10, 20, 30));
                ok.doClick();
            }
        });
        waitForDialogToClose(dialog);
        // The colour is stored and shown on the screen as [r,g,b].
        assertEquals("[10,20,30]", Settings.get("colours.background"));
        assertEquals(new Color(10, 20, 30), text.getBackground());
        assertTrue(text.getText().contains("background colour           [10,20,30]"));

        settingsKey('7');
        assertEquals("text", Settings.get("colour.chooser.mode"));
    }

    /**
     * Depth-first like EditorDriver.find, but matches a button by its exact text; returns null
     * when none matches.
     */
    private AbstractButton findButton(java.awt.Container container, String label) {
        for (Component child : container.getComponents()) {
            if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof java.awt.Container) {
                AbstractButton found = findButton((java.awt.Container) child, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void textColourChooserStepsAndResetsTheColour() throws Exception {
        openSettings();
        // '1' opens the text screen for the foreground colour. There each 'a' adds 10 to red, so
        // the default [0,204,0] becomes [20,204,0] after two presses, and 'g' resets it.
        settingsKey('1');
        assertTrue(text.getText().contains("foreground"));
        settingsKey('a');
        settingsKey('a');
        assertEquals("[20,204,0]", Settings.get("colours.foreground"));
        assertEquals("[20,204,0]", message(frame));
        assertEquals(new Color(20, 204, 0), text.getForeground());
        settingsKey('g');
        assertEquals("[0,204,0]", Settings.get("colours.foreground"));
        key(frame, KeyEvent.VK_ESCAPE);
        assertTrue(onSettingsScreen());
    }

    @Test
    public void key6TogglesTheThickCaretWhichComesBackAtTheNextStart() throws Exception {
        openSettings();
        settingsKey('6');
        // '6' switches between ThickCaret and a plain DefaultCaret and stores the choice, so the
        // class is checked exactly.
        assertTrue(text.getCaret() instanceof ThickCaret);
        assertEquals("thick", Settings.get("caret.type"));
        settingsKey('6');
        assertEquals(DefaultCaret.class, text.getCaret().getClass());
        assertEquals("normal", Settings.get("caret.type"));

        frame.dispose();
        // The new frame reads caret.type when it is built, so the stored value decides its caret.
        Settings.set("caret.type", "thick");
        frame = showFrame();
        assertTrue(textArea(frame).getCaret() instanceof ThickCaret);
    }

    @Test
    public void fontSizeStepsDownAndUpWithAFloorOf8() throws Exception {
        Settings.set("font.size", "9");
        openSettings();
        // From 9, '9' steps up to 10. The three '8' presses then go to 9, then 8, and then stay at
        // 8.
        settingsKey('9');
        assertEquals("Font size: 10", message(frame));
        assertEquals(10, text.getFont().getSize());
        settingsKey('8');
        settingsKey('8');
        settingsKey('8');
        assertEquals("8", Settings.get("font.size"));
        assertEquals(8, text.getFont().getSize());
    }

    @Test
    public void keyATogglesAntialiasing() throws Exception {
        openSettings();
        // On the settings screen 'a' toggles antialiasing; from empty settings the first press
        // turns it on.
        settingsKey('a');
        assertEquals("[antialiasing ON]", message(frame));
        assertEquals("true", Settings.get("antialiasing"));
        settingsKey('a');
        assertEquals("false", Settings.get("antialiasing"));
    }

    @Test
    public void keyBTogglesBackupsOnTheScreen() throws Exception {
        openSettings();
        // With empty settings backups start enabled, and each 'b' flips the word shown on the
        // screen.
        assertTrue(text.getText().contains("backups [enabled]"));
        settingsKey('b');
        assertTrue(text.getText().contains("backups [disabled]"));
        settingsKey('b');
        assertTrue(text.getText().contains("backups [enabled]"));
    }

    @Test
    public void keyRShowsAndHidesTheReminderLine() throws Exception {
        openSettings();
        // The reminder line is the frame's first JLabel; it starts hidden, and 'r' toggles it.
        JLabel reminder = (JLabel) find(frame, JLabel.class);
        assertFalse(reminder.isVisible());
        settingsKey('r');
        assertTrue(reminder.isVisible());
        assertTrue(reminder.getText().startsWith("F1 Open   F2 Save"));
        settingsKey('r');
        assertFalse(reminder.isVisible());
    }

    @Test
    public void marginKeysStoreAndShowTheNewValueWithAFloorOf20() throws Exception {
        Settings.set("margin.left", "220");
        Settings.set("margin.top", "22");
        openSettings();
        // 'm' enters margin adjustment. There 'f' adds 5 to the left margin, 220 to 240 in four
        // presses, and 'z' lowers the top margin from 22 to its floor of 20. 'r' then resets the
        // margins to the width-scaled default, and the settings screen shows again.
        settingsKey('m');
        for (int i = 0; i < 4; i++) settingsKey('f');
        assertEquals("240", Settings.get("margin.left"));
        assertEquals("left = 240", message(frame));
        settingsKey('z');
        assertEquals("20", Settings.get("margin.top"));
        settingsKey('r');
        assertEquals("" + (int) (220 * frame.getWidth() / 1280F), Settings.get("margin.left"));
        assertTrue(onSettingsScreen());
    }

    @Test
    public void keyDResetsTheColours() throws Exception {
        Settings.set("colours.foreground", "[1,2,3]");
        Settings.set("caret.type", "thick");
        openSettings();
        assertEquals(new Color(1, 2, 3), text.getForeground());
        settingsKey('d');
        // 'd' resets the foreground to [0,204,0] and also sets the caret type back to normal, and
        // the screen shows the new colour.
        assertEquals(new Color(0, 204, 0), text.getForeground());
        assertEquals("normal", Settings.get("caret.type"));
        assertTrue(text.getText().contains("foreground colour           [0,204,0]"));
    }

}
