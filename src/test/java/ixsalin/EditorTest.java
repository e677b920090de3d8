/*
 * Exercises the editor's keys on a frame shown fresh for each test with empty settings. Each test
 * types or loads text through EditorDriver, then checks the text area, the message field,
 * Settings, or files written to the working directory. Loading calls loadFile on the event
 * dispatch thread, as the frame's own jobs run.
 */
package ixsalin;

import static ixsalin.EditorDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editing jobs of the frame, driven through its keys.
 */
public class EditorTest {

    private DRFrame frame;
    private JTextArea text;


    @Before
    public void showEditor() throws Exception {
        // Settings are cleared before the frame is built, so it starts from defaults rather than
        // from values a previous test stored.
        clearSettings();
        frame = showFrame();
        text = textArea(frame);
    }

    @After
    public void closeEditor() {
        // JUnit runs this after a failing test too, so frames do not pile up across tests.
        frame.dispose();
    }

    private File fileWith(String name, String content) throws Exception {
        File file = new File(name);
        // Deleting first means a read-only copy left by an earlier run cannot make write fail.
        file.delete();
        return write(file, content);
    }

    private void load(final File file) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.loadFile(file, false);
            }
        });
    }

    @Test
    public void quitAsksFirstAndWarnsOfUnsavedChanges() throws Exception {
        key(frame, KeyEvent.VK_ESCAPE);
        assertEquals("Quit? Y/N", message(frame));
        key(frame, 'n');
        assertTrue(frame.isRunning());
        assertEquals("", text.getText());

        // Once text has been typed the same question gains the unsaved warning. 'y' stops the
        // frame but leaves its text in place.
        type(frame, "draft");
        key(frame, KeyEvent.VK_ESCAPE);
        assertEquals("Quit? Y/N (changes have not been saved)", message(frame));
        key(frame, 'y');
        assertFalse(frame.isRunning());
        assertEquals("draft", text.getText());
    }

    @Test
    public void ctrlBackspaceDeletesOneWordAndUndoRedoFollow() throws Exception {
        type(frame, "one two three");
        // Ctrl+Backspace removes the last word back to the preceding space, so "one two three"
        // becomes "one two " with the space kept.
        ctrl(frame, KeyEvent.VK_BACK_SPACE);
        assertEquals("one two ", text.getText());
        ctrl(frame, KeyEvent.VK_Z);
        assertEquals("one two three", text.getText());
        ctrl(frame, KeyEvent.VK_Y);
        assertEquals("one two ", text.getText());

        // a loaded file or a new one starts with nothing to undo
        load(fileWith("loaded.txt", "loaded"));
        ctrl(frame, KeyEvent.VK_Z);
        // A file holding "loaded" shows as "loaded\n" because loading ends the text with a
        // newline.
        assertEquals("loaded\n", text.getText());
        ctrl(frame, KeyEvent.VK_N);
        // 'y' answers the new-file question that Ctrl+N asks.
        key(frame, 'y');
        ctrl(frame, KeyEvent.VK_Z);
        assertEquals("", text.getText());
    }

    @Test
    public void saveWritesTheFileAndRefusesAReadOnlyOne() throws Exception {
        File file = fileWith("saved.txt", "old\n");
        load(file);
        type(frame, "new ");
        key(frame, KeyEvent.VK_F2);
        assertEquals("File saved 'saved.txt'", message(frame));
        // The typed text went in after the loaded "old\n", and the save writes the buffer exactly
        // as shown.
        assertEquals("old\nnew ", read(file));

        // what cannot be read, here a folder, is not opened, and saves still go to the open file
        File folder = new File("folder.txt");
        folder.mkdir();
        load(folder);
        // The message carries the system's own wording of the read error.
        assertEquals("Error reading file: folder.txt (Is a directory)", message(frame));
        key(frame, KeyEvent.VK_F2);
        assertEquals("File saved 'saved.txt'", message(frame));

        File locked = fileWith("locked.txt", "kept\n");
        locked.setReadOnly();
        // root may write any file that is not immutable
        boolean immutable = locked.canWrite()
                && new ProcessBuilder("chattr", "+i", locked.getPath()).start().waitFor() == 0;
        try {
            load(locked);
            type(frame, "lost");
            ctrl(frame, KeyEvent.VK_S);
            // Ctrl+S is refused with a message, and the file keeps its old content.
            assertEquals("File is read-only: 'locked.txt'", message(frame));
            assertEquals("kept\n", read(locked));
        } finally {
            // Only a file made immutable needs undoing. Otherwise the delete in fileWith removes
            // the read-only file on a later run.
            if (immutable) new ProcessBuilder("chattr", "-i", locked.getPath()).start().waitFor();
        }
    }

    @Test
    public void newFileClearsOnlyOnYes() throws Exception {
        type(frame, "keep");
        key(frame, KeyEvent.VK_F4);
        // F4 and Ctrl+N both start a new file: 'n' keeps the text and 'y' clears it.
        assertEquals("Start a new file? Y/N (changes have not been saved)", message(frame));
        key(frame, 'n');
        assertEquals("keep", text.getText());
        ctrl(frame, KeyEvent.VK_N);
        key(frame, 'y');
        assertEquals("", text.getText());
    }

    @Test
    public void helpScreenGreetsAndReturnsOrGoesOnToSettings() throws Exception {
        type(frame, "my text");
        key(frame, KeyEvent.VK_F5);
        // (?s) lets .* cross the help screen's newlines. The part of the day comes from the clock,
        // so all three words are accepted.
        assertTrue(text.getText().matches("(?s).*Good (morning|afternoon|evening) and welcome to IxsaLin version 12\\..*"));
        key(frame, KeyEvent.VK_ESCAPE);
        assertEquals("my text", text.getText());
        // Escape put the document back after the help screen, and Ctrl+Z still leaves "my text",
        // so showing help adds nothing to the undo history.
        ctrl(frame, KeyEvent.VK_Z);
        assertEquals("my text", text.getText());

        ctrl(frame, KeyEvent.VK_H);
        // F6 from the help screen opens settings. Escape from there returns to the document, not
        // to the help screen.
        key(frame, KeyEvent.VK_F6);
        assertTrue(text.getText().startsWith("IxsaLin's internal settings"));
        key(frame, KeyEvent.VK_ESCAPE);
        assertEquals("my text", text.getText());
    }

    @Test
    public void findSelectsEachMatchThenReachesTheEnd() throws Exception {
        type(frame, "cat dog cat");
        ctrl(frame, KeyEvent.VK_HOME);
        key(frame, KeyEvent.VK_F7);
        assertEquals("Find: ", message(frame));
        typeInto(messageField(frame), "cat");
        // The term is typed into the message field and Enter there runs the search; the first
        // "cat" is selected as 0 to 3.
        key(messageField(frame), KeyEvent.VK_ENTER, 0, NONE);
        assertEquals(0, text.getSelectionStart());
        assertEquals(3, text.getSelectionEnd());

        // F8 selects the next "cat" at 8. Ctrl+D then finds no further match, shows a message and
        // moves the caret back to 0.
        key(frame, KeyEvent.VK_F8);
        assertEquals(8, text.getSelectionStart());
        ctrl(frame, KeyEvent.VK_D);
        assertEquals("Reached end of file", message(frame));
        assertEquals(0, text.getCaretPosition());
    }

    @Test
    public void f9ResetsMarginsAndFontSizeToTheDisplay() throws Exception {
        Settings.set("font.size", "40");
        Settings.set("margin.left", "500");
        key(frame, KeyEvent.VK_F9);
        // Expected values scale the base sizes by frame width over 1280. At 1280 pixels the font
        // is 18, the left margin 220 and the bottom margin 50. At 640 the font is round(9) + 2 =
        // 11 and the margins are 110 and 25. (int) truncates, so at 1366 pixels 220 * 1.0671875 =
        // 234.78 gives 234.
        float ratio = frame.getWidth() / 1280F;
        int fontSize = Math.round(18F * ratio) + (frame.getWidth() <= 640 ? 2 : 0);
        assertEquals("" + fontSize, Settings.get("font.size"));
        assertEquals("" + (int) (220 * ratio), Settings.get("margin.left"));
        assertEquals("" + (int) (50 * ratio), Settings.get("margin.bottom"));
        assertEquals(fontSize, text.getFont().getSize());
    }

    @Test
    public void ctrlLCountsWordsAcrossSpacesTabsAndLines() throws Exception {
        ctrl(frame, KeyEvent.VK_L);
        assertTrue(message(frame).contains("Word count: 0 "));
        // Spaces and a newline with no other characters still count 0.
        type(frame, "   \n ");
        ctrl(frame, KeyEvent.VK_L);
        assertTrue(message(frame).contains("Word count: 0 "));

        // Leading spaces, runs of spaces, tabs, a blank line and trailing white space only
        // separate the five words; none of them adds a count.
        load(fileWith("words.txt", "  one   two\tthree\n\nfour\t\t five  \n"));
        ctrl(frame, KeyEvent.VK_L);
        // The message text serves as the assertion message, so a failure shows what was counted.
        assertTrue(message(frame), message(frame).contains("Word count: 5 "));
    }

    @Test
    public void backupOfABareFileNameIsItsHiddenSibling() throws Exception {
        // A bare name has no parent folder, so the backup lands in the working directory. It is
        // deleted first so an old backup cannot pass the check.
        File backup = new File(".notes.txt.backup");
        backup.delete();
        load(fileWith("notes.txt", ""));
        type(frame, "unsaved words");
        // The backup holds the unsaved buffer, not the file's saved content, which is empty.
        frame.saveBackup();
        assertEquals("unsaved words", read(backup));
    }

    @Test
    public void mouseWheelScrollsByWholeLines() throws Exception {
        StringBuilder lines = new StringBuilder();
        // Two hundred lines give the view room to scroll.
        for (int i = 0; i < 200; i++) lines.append("line ").append(i).append('\n');
        load(fileWith("long.txt", lines.toString()));
        ctrl(frame, KeyEvent.VK_HOME);
        final JScrollPane scroll = (JScrollPane) find(frame, JScrollPane.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // One wheel notch (rotation 1) with a scroll amount of 3 in unit mode. The view
                // should move three line heights, for example 3 * 17 = 51 pixels for a 17-pixel
                // line.
                text.dispatchEvent(new MouseWheelEvent(text, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
                        MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 1));
            }
        });
        int lineHeight = text.getFontMetrics(text.getFont()).getHeight();
        assertEquals(3 * lineHeight, scroll.getVerticalScrollBar().getValue());
    }

    @Test
    public void windowHasItsIcon() {
        assertNotNull(frame.getIconImage());
    }

}
