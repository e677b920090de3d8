/*
 * Exercises the program started through the IxsaLin constructor on a thread of its own, which
 * shows the editor as the full-screen window. Each test waits for the editor, drives it through
 * EditorDriver, then quits with Escape and y and checks that the thread ends. Settings are cleared
 * first and the settings folder is created, so the settings file can be written. Dialogs such as
 * the donation notice and the file choosers are found by polling the window list.
 */
package ixsalin;

import static ixsalin.EditorDriver.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs of the running program, which holds the screen device.
 */
public class IxsaLinTest {


    @Before
    public void clear() throws Exception {
        clearSettings();
        // The parent is the IXSALIN_CONF folder; creating it lets startWithSettings write the file
        // there.
        confFile().getParentFile().mkdirs();
    }

    @Test
    public void startCreatesTheNamedFileAndQuitsOnEscapeY() throws Exception {
        File file = new File("started.txt");
        file.delete();
        Thread program = start(file.getPath());
        DRFrame frame = waitForEditor();
        // A name that does not exist yet is created at start, before anything is typed.
        assertTrue(file.exists());
        type(frame, "held");
        key(frame, KeyEvent.VK_F2);
        // F2 writes exactly what was typed, with no newline added.
        assertEquals("held", read(file));
        quit(frame, program);

        // a file in a missing folder cannot be created, and with no editor shown the start ends
        program = start("missing/started.txt");
        // join with a limit, then isAlive, checks that the constructor returned within ten seconds
        // without any editor appearing.
        program.join(10000);
        assertFalse(program.isAlive());
    }

    private Thread startWithSettings(String settings) throws Exception {
        // The file is written before start so the program reads these values when it starts.
        // start(null) passes no file name.
        write(confFile(), settings);
        return start(null);
    }

    @Test
    public void donationNoticeShowsAtRunFiveUnlessSuppressed() throws Exception {
        Thread program = startWithSettings("count.executions=5\n");
        Dialog notice = waitForDialog();
        assertEquals("Donation", notice.getTitle());
        close(notice);
        quit(waitForEditor(), program);

        // With suppression set, every window is checked, and any dialog still showing fails the
        // test.
        program = startWithSettings("count.executions=55\nsuppress.donation.message=true\n");
        DRFrame frame = waitForEditor();
        for (Window window : Window.getWindows()) {
            assertFalse(window instanceof Dialog && window.isShowing());
        }
        quit(frame, program);
    }

    /**
     * Approves choice in the JFileChooser of the first showing dialog on the event dispatch
     * thread, then waits until the job that opened the chooser has carried on with that file.
     */
    private JFileChooser chooser(final File choice) throws Exception {
        Dialog dialog = waitForDialog();
        final JFileChooser chooser = (JFileChooser) find(dialog, JFileChooser.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The absolute file is set, so the choice does not depend on the chooser's current
                // folder.
                chooser.setSelectedFile(choice.getAbsoluteFile());
                chooser.approveSelection();
            }
        });
        waitForDialogToClose(dialog);
        return chooser;
    }

    @Test
    public void openLoadsTheChosenFileAndSaveAsWritesTheNewOne() throws Exception {
        File chosen = write(new File("chosen.txt"), "from disk");
        Thread program = start(null);
        DRFrame frame = waitForEditor();

        // F1 opens the chooser modally, so the stroke is posted with keyLater and this thread
        // stays free to answer it.
        keyLater(frame, KeyEvent.VK_F1, 0);
        assertEquals("IxsaLin - Please choose a file to open..", chooser(chosen).getDialogTitle());
        assertEquals("from disk\n", textArea(frame).getText());
        assertTrue(frame.isShowing());

        File copy = new File("copy.txt");
        copy.delete();
        // Ctrl+W saves under a new name; the buffer, which already holds the newline added by
        // loading, is written to copy.txt.
        keyLater(frame, KeyEvent.VK_W, CTRL);
        chooser(copy);
        assertEquals("from disk\n", read(copy));
        assertEquals("File saved 'copy.txt'", message(frame));
        quit(frame, program);
    }

    @Test
    public void saveAsOntoAnExistingFileWritesOnlyAfterY() throws Exception {
        File kept = write(new File("keep.txt"), "precious");
        Thread program = start(null);
        DRFrame frame = waitForEditor();
        type(frame, "draft");

        // After choosing an existing file with F3, nothing is written until the overwrite question
        // is answered; 'n' aborts the save.
        keyLater(frame, KeyEvent.VK_F3, 0);
        chooser(kept);
        assertEquals("precious", read(kept));
        assertEquals("Overwrite 'keep.txt'? Y/N", message(frame));
        key(frame, 'n');
        assertEquals("precious", read(kept));
        assertEquals("Save aborted.", message(frame));

        keyLater(frame, KeyEvent.VK_F3, 0);
        chooser(kept);
        key(frame, 'y');
        assertEquals("draft", read(kept));
        // After the overwrite, 'x' is typed as plain text, so the question no longer takes keys.
        key(frame, 'x');
        assertEquals("draftx", textArea(frame).getText());
        quit(frame, program);
    }

    @Test
    public void ctrlKMinimizesUntilTheNoticeIsAnswered() throws Exception {
        Thread program = start(null);
        DRFrame frame = waitForEditor();
        keyLater(frame, KeyEvent.VK_K, CTRL);
        Dialog notice = waitForDialog();
        assertEquals(Frame.ICONIFIED, frame.getState());
        assertFalse(frame.isShowing());
        close(notice);
        waitForDialogToClose(notice);
        // Closing the notice restores the frame to normal state as the default screen's
        // full-screen window, and typing reaches the text area again.
        assertTrue(frame.isShowing());
        assertEquals(Frame.NORMAL, frame.getState());
        assertSame(frame, GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow());
        type(frame, "back");
        assertEquals("back", textArea(frame).getText());
        quit(frame, program);
    }

}
