/*
 * Helpers shared by the GUI tests. They reset Settings and its file, show or find a DRFrame, and
 * locate its text area and message field by walking the component tree. They also send synthetic
 * key strokes on the event dispatch thread. key uses invokeAndWait, so the frame has handled a
 * stroke before the caller checks anything. keyLater posts with invokeLater for keys that open
 * modal dialogs, which would otherwise block the caller. waitForDialog, waitForEditor and quit
 * poll with time limits, so a stuck program fails instead of hanging.
 */
package ixsalin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the editor as a user does: key events to its text area, answers to its dialogs.
 */
class EditorDriver {

    /**
     * Marks a stroke that has no character, such as a function or control key; keyStroke then
     * sends no KEY_TYPED event.
     */
    static final char NONE = KeyEvent.CHAR_UNDEFINED;
    static final int CTRL = KeyEvent.CTRL_DOWN_MASK;


    /** Empties the settings, and the settings file under IXSALIN_CONF, before a test. */
    static void clearSettings() throws Exception {
        // Settings keeps its values in a private static Properties field named properties. Because
        // the field is static, get(null) reads it.
        Field field = Settings.class.getDeclaredField("properties");
        field.setAccessible(true);
        ((Properties) field.get(null)).clear();
        // The file is removed as well, so a program started later cannot reload values written by
        // an earlier test. delete on a missing file just returns false.
        confFile().delete();
    }

    static File confFile() {
        // When IXSALIN_CONF is unset, the parent is null and the file resolves against the working
        // directory.
        return new File(System.getenv("IXSALIN_CONF"), "ixsalin.properties");
    }

    /**
     * Replaces the whole file with the UTF-8 bytes of content and returns the same File, so a
     * caller can create and use a file in one expression.
     */
    static File write(File file, String content) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    static DRFrame showFrame() throws Exception {
        // A one-element array carries the frame out of the runnable, because the frame is built
        // and shown on the event dispatch thread and the anonymous class can only capture final
        // locals.
        final DRFrame[] frame = new DRFrame[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame[0] = new DRFrame();
                frame[0].setVisible(true);
            }
        });
        return frame[0];
    }

    /**
     * Depth-first search in getComponents order that returns the first match, or null. That order
     * decides which component wins when there are several, such as the first JTextField taken as
     * the message field.
     */
    static Component find(Container container, Class type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JTextArea textArea(Container frame) {
        return (JTextArea) find(frame, JTextArea.class);
    }

    static JTextField messageField(Container frame) {
        return (JTextField) find(frame, JTextField.class);
    }

    static String message(Container frame) {
        return messageField(frame).getText();
    }

    /** Press, type (when the key has a character) and release, as a keyboard sends them. */
    static Runnable keyStroke(final Component target, final int code, final int modifiers, final char ch) {
        // All three events share one timestamp and go straight to the target through
        // dispatchEvent.
        return new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, now, modifiers, code, ch));
                // As on a real keyboard, only keys with a character get a KEY_TYPED event. AWT
                // requires VK_UNDEFINED as the key code of a KEY_TYPED event.
                if (ch != NONE) {
                    target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_TYPED, now, modifiers, KeyEvent.VK_UNDEFINED, ch));
                }
                target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_RELEASED, now, modifiers, code, ch));
            }
        };
    }

    static void key(Component target, int code, int modifiers, char ch) throws Exception {
        // invokeAndWait returns only after the frame's key handlers have run, so the next
        // assertion sees their effect.
        SwingUtilities.invokeAndWait(keyStroke(target, code, modifiers, ch));
    }

    static void key(Container frame, int code) throws Exception {
        key(textArea(frame), code, 0, NONE);
    }

    static void key(Container frame, char ch) throws Exception {
        // getExtendedKeyCodeForChar gives the code for the character, for example VK_Y for 'y', so
        // handlers that read either the code or the character both see the key.
        key(textArea(frame), KeyEvent.getExtendedKeyCodeForChar(ch), 0, ch);
    }

    static void ctrl(Container frame, int code) throws Exception {
        key(textArea(frame), code, CTRL, NONE);
    }

    /** For a key whose job opens a modal dialog: the stroke is sent without waiting for it. */
    static void keyLater(Container frame, int code, int modifiers) {
        // With invokeAndWait, the calling thread would block until the modal dialog closed, and so
        // it could never answer the dialog.
        SwingUtilities.invokeLater(keyStroke(textArea(frame), code, modifiers, NONE));
    }

    static void typeInto(Component target, String text) throws Exception {
        for (char ch : text.toCharArray()) {
            // A newline goes as an Enter stroke without a character, so the text area's Enter
            // handling inserts the line break.
            if (ch == '\n') {
                key(target, KeyEvent.VK_ENTER, 0, NONE);
            } else {
                key(target, KeyEvent.getExtendedKeyCodeForChar(ch), 0, ch);
            }
        }
    }

    static void type(Container frame, String text) throws Exception {
        typeInto(textArea(frame), text);
    }

    /** Waits for the modal dialog that a job opened. */
    static Dialog waitForDialog() throws Exception {
        // Polls every 100 ms for at most 100 tries, about ten seconds, and returns the first
        // showing Dialog of any owner.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing()) return (Dialog) window;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog was shown");
    }

    /** Waits until a closed dialog has handed back to the job that opened it. */
    static void waitForDialogToClose(Window dialog) throws Exception {
        while (dialog.isShowing()) Thread.sleep(50);
        // This empty task runs only after every event queued before it, including the return from
        // the modal job that opened the dialog, so that job's results are in place when this
        // method returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    static void close(final Window window) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.dispose();
            }
        });
    }

    /** Waits for the running program's editor to show. */
    static DRFrame waitForEditor() throws Exception {
        // Up to 150 tries of 100 ms. A frame counts only while it shows and isRunning is true, so
        // a frame that has already quit is skipped.
        for (int i = 0; i < 150; i++) {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof DRFrame && frame.isShowing() && ((DRFrame) frame).isRunning()) {
                    return (DRFrame) frame;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the editor did not show");
    }

    /** Starts the program as main does, on a thread of its own, since its constructor blocks. */
    static Thread start(final String file) {
        Thread program = new Thread() {
            public void run() {
                // The thread ends when the IxsaLin constructor returns, which quit checks with
                // join.
                new IxsaLin(file);
            }
        };
        program.start();
        return program;
    }

    static void answerQuit(DRFrame frame) throws Exception {
        // Escape asks the quit question and 'y' answers it. Both strokes wait for the event
        // dispatch thread, so the answer always follows the question.
        key(frame, KeyEvent.VK_ESCAPE);
        key(frame, 'y');
    }

    /** Quits through the keys, and checks that the program's constructor returns. */
    static void quit(DRFrame frame, Thread program) throws Exception {
        answerQuit(frame);
        // Waits at most ten seconds. The frame is disposed before the failure is raised, so a
        // frame that did not quit does not stay on screen for later tests.
        program.join(10000);
        frame.dispose();
        if (program.isAlive()) throw new AssertionError("the program did not quit");
    }

}
