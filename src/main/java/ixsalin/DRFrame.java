/*
 * Runs a full-screen, undecorated plain-text editor window: a text area framed by four margin
 * panels, with a one-line message field beneath it for status text, Y/N prompts and the Find
 * entry. A single keyPressed listener on the text area drives everything through currentKeyMode, a
 * small state machine. Normal mode maps keys to file, search, help and settings commands, while
 * the help, settings and chooser modes put their own text in the text area and the saved buffer
 * fields hold the document until it is restored. Colours, fonts, margins, caret type, backups and
 * file locations are read from Settings and written back as they change. Answers to prompts and
 * chooser keys are swallowed through consumeChars so they do not type into the text, and quitting
 * only clears the flag that callers read through isRunning.
 */
package ixsalin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import org.jdesktop.layout.GroupLayout;

/**
 * Key handling, file reading and writing and settings changes all run inside listener callbacks;
 * the timer threads started by displayMessage hand their one field update back through
 * SwingUtilities.invokeLater.
 */
public class DRFrame extends JFrame {
    
    /**
     * Values for currentKeyMode, each selecting one branch of the text area's keyPressed handler.
     * The help, settings and three chooser modes show text from HelpFile, SettingsFile or a
     * chooser class in place of the document, which waits in temporaryContentsBuffer until
     * switchBackToWorkingBuffer.
     */
    private final static int KEY_MODE_NORMAL = 0;
    private final static int KEY_MODE_QUIT_CHECK = 1;
    private final static int KEY_MODE_OVERWRITE_CHECK = 2;
    private final static int KEY_MODE_HELP_SCREEN = 3;
    private final static int KEY_MODE_SETTINGS_SCREEN = 4;
    private final static int KEY_MODE_CLEAR_CHECK = 5;
    private final static int KEY_MODE_TEXT_COLOUR_CHOOSER = 6;
    private final static int KEY_MODE_FONT_CHOOSER = 7;
    private final static int KEY_MODE_MARGIN_CHOOSER = 8;
    
    /**
     * Starts in normal editing; each prompt or screen switch sets it, and the Y/N prompts fall
     * back to KEY_MODE_NORMAL on the next key whatever it is.
     */
    private int currentKeyMode = KEY_MODE_NORMAL;
    
    /**
     * Number of upcoming key events the text area drops whole, decremented once per event in the
     * processKeyEvent override from createTextArea; consumeChars adds to it.
     */
    private int textAreaCharsToConsume = 0;
    
    /**
     * Set by any unrecognised key in normal mode and by Ctrl-Backspace, cleared by a successful
     * load, a proper save or a new file. It only adds the "changes have not been saved" note to
     * the quit and new-file prompts, and only when the text is non-empty.
     */
    private boolean changeMadeButNotSaved = false;
    /**
     * File that F2 writes to and beside which backups go; null for a new, never-saved document, in
     * which case F2 goes through Save As.
     */
    private File currentWorkingFile;
    
    /**
     * Snapshot of the document text, caret offset and scroll position taken on entering the help
     * screen, or the settings screen from normal or help mode; switchBackToWorkingBuffer puts it
     * back and clears it.
     */
    private StringBuffer temporaryContentsBuffer;
    private int temporaryCaretPosition;
    private Point temporaryViewPosition;
    
    /**
     * Cleared by quit after a Y at the quit prompt; volatile so that a thread other than the
     * key-handling one reading isRunning sees the change.
     */
    private volatile boolean running = true;
    
    /**
     * While true, displayMessage returns without touching the field, so timed status messages
     * cannot overwrite the quit prompt or the Find entry; direct messageField.setText calls ignore
     * it.
     */
    private boolean showingNonTemporaryMessage = false;
    
    /**
     * Fed every document edit by the listener added in initTextArea.
     */
    private final UndoManager undo = new UndoManager();
    
    /**
     * Settings key and default value of the colour being adjusted in KEY_MODE_TEXT_COLOUR_CHOOSER;
     * changeColour(String, String, String) sets both before that mode's keys use them.
     */
    private String colourPropertyBeingEdited;
    private String colourPropertyBeingEditedDefaultValue;
    
    // * dialog
    // * text
    private final String DEFAULT_COLOUR_CHOOSER_MODE = Settings.COLOUR_CHOOSER_MODE_TEXT;
    
    /**
     * Read by MyTextArea.paintComponent on every paint; setAntialiasing repaints so a change shows
     * at once.
     */
    private boolean antialiasing = false;
    
    /**
     * Text of the last Find, reused by Find Next and prefilled after "Find: " when the Find prompt
     * opens; starts empty.
     */
    private String lastSearchString = "";
    
    /**
     * The order matters: initComponents creates every component that the listener setup and init
     * calls touch. initTextArea may load the last file and show its own message, which replaces
     * the welcome text; the welcome message's timer then sees different text and leaves the field
     * alone.
     */
    public DRFrame() {

        setUndecorated(true);
        
        initComponents();
        setKeyListeners();
        
        setTitle("IxsaLin");
        
        // An os.name containing "mac" in any case selects the Command-key wording; find and
        // switchBackToWorkingBuffer repeat the same test.
        boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
        if (onMacOS) {
            displayMessage("Welcome to IxsaLin.  Press Command-? or Ctrl-H for help.", 5);
        } else {
            displayMessage("Welcome to IxsaLin.  Press F5 or Ctrl-H for help.", 5);
        }
        
        
        
        initColours();
        initTextArea();
        initCaret();
        initAntialiasing();
        initFontFace();
        initFontSizes();
        initCommandReminder();
        setFrameIcon();
    }

    /**
     * The reminder label is hidden unless its display setting is true; its text comes from
     * Settings when present, else the built-in F-key list. The settings screen's R key re-runs
     * this after toggling the setting.
     */
    private void initCommandReminder() {
        commandReminder.setVisible(Settings.getAsBoolean(Settings.COMMAND_REMINDER_DISPLAY, false));
        
        String defaultText = "F1 Open   F2 Save   F3 Save As   F4 New File   F5 Help   F6 Settings   F7 Find";
        String text = Settings.get(Settings.COMMAND_REMINDER_TEXT, defaultText);
        commandReminder.setText(text);
    }

    /**
     * Loads /icon.png from the classpath root; when it is not found the frame keeps its default
     * icon and a note goes to stderr. JOptionPane's shared root frame gets the same icon, since
     * dialogs opened with a null parent, such as the Ctrl-K one, use that frame.
     */
    private void setFrameIcon() {
        URL url = this.getClass().getResource("/icon.png");
        if (url == null) {
            System.err.println("Failed to load icon by url");
            return;
        }
        ImageIcon image = new ImageIcon(url);
        if (image == null) {
            System.err.println("Failed to load icon");
            return;
        }
        this.setIconImage(image.getImage());
        JOptionPane.getRootFrame().setIconImage(image.getImage());
    }

    private void initAntialiasing() {
        boolean antialiasingSetting = Settings.getAsBoolean(Settings.ANTIALIASING, false);
        setAntialiasing(antialiasingSetting);
    }

    /**
     * Only stores the flag and repaints; writing it to Settings is left to the caller, as the
     * settings screen's A key does.
     */
    private void setAntialiasing(boolean enable) {
        antialiasing = enable;
        repaint();
    }

    /**
     * A missing setting gives "18"; a stored value that fails to parse, such as "big", also ends
     * at 18, with a note on stderr.
     */
    private void initFontSizes() {
        String fontSizeString = Settings.get(Settings.FONT_SIZE, "18");
        int fontSize = 18;
        try {
            fontSize = Integer.parseInt(fontSizeString);
        } catch (Exception e) {
            System.err.println("Invalid setting for font.size.  Defaulting to 18.");
            fontSize = 18;
        }
        applyFontSize(fontSize);
    }
        
    /**
     * Keeps each component's face and style and swaps only the size; the reminder label takes the
     * text area's face at two points smaller, so 18 gives a 16-point reminder. Nothing is written
     * to Settings here.
     */
    private void applyFontSize(int fontSize) {
        messageField.setFont(new Font(messageField.getFont().getName(), messageField.getFont().getStyle(), fontSize));
        textArea.setFont(new Font(textArea.getFont().getName(), textArea.getFont().getStyle(), fontSize));
        commandReminder.setFont(new Font(textArea.getFont().getName(), textArea.getFont().getStyle(), fontSize - 2));
    }
    
    /**
     * Adds delta to the stored size with a floor of 8, then saves and applies it; a stored "8"
     * with delta -1 gives 7, raised back to 8. An unparseable stored value makes the call do
     * nothing.
     */
    private void changeFontSize(int delta) {
        
        String fontSizeString = Settings.get(Settings.FONT_SIZE, "18");
        try {
            int fontSize = Integer.parseInt(fontSizeString);
            fontSize += delta;
            if (fontSize < 8) fontSize = 8;
            Settings.set(Settings.FONT_SIZE, "" + fontSize);
            applyFontSize(fontSize);
        } catch (Exception e) {

        }
    }
    
    /**
     * Applies the saved face, "Monospaced" when none is stored. It runs before initFontSizes, and
     * applyFontSize keeps the current face name, so the chosen face survives the size step.
     */
    private void initFontFace() {
        String fontFaceString = Settings.get(Settings.FONT_SELECTED, "Monospaced");
        applyFontFace(fontFaceString);
    }
    
    /**
     * Replaces the face of the message field and text area while keeping their style and size,
     * then saves the face name; the reminder label keeps its face until the next applyFontSize.
     */
    private void applyFontFace(String fontFace) {
        messageField.setFont(new Font(fontFace, messageField.getFont().getStyle(), messageField.getFont().getSize()));
        textArea.setFont(new Font(fontFace, textArea.getFont().getStyle(), textArea.getFont().getSize()));
        Settings.set(Settings.FONT_SELECTED, fontFace);
    }
    
    /**
     * Clears the placeholder text from initComponents, hooks undo recording, reopens the file
     * named by the last-open setting when it still exists, and installs whole-line wheel
     * scrolling.
     */
    private void initTextArea() {
        textArea.setText("");
        
        // Every document change is recorded for undo and redo. A file read in, a new file and the
        // return from the help or settings screens discard the history, so undo keeps to the
        // document shown.
        textArea.getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent evt) {
                undo.addEdit(evt.getEdit());
            }
        });
        
        String lastOpenFile = Settings.get(Settings.LAST_OPEN_FILE, null);

        // A stored path whose file no longer exists is ignored, leaving an empty unnamed document;
        // a read failure also drops currentWorkingFile, so the next F2 goes through Save As.
        if (lastOpenFile != null) {
            File f = new File(lastOpenFile);
            if (f.exists()) {
                currentWorkingFile = f;

                
                if (!updateTextAreaFromFile()) {
                    currentWorkingFile = null;
                } else if (f.canWrite()) {
                    displayMessage("Opened '" + f.getName() + "'", 2);
                } else {
                    displayMessage("File is read-only: '" + f.getName() + "'", 5);
                }
            }
        }

        textArea.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                int value = jScrollPane2.getVerticalScrollBar().getValue();

                // scroll by whole text lines
                FontMetrics fm = textArea.getFontMetrics(textArea.getFont());
                int lineHeight = fm.getHeight();
                // For example, getUnitsToScroll 3 with a 24-pixel font height moves 72 pixels
                // down; negative units scroll up.
                value += e.getUnitsToScroll() * lineHeight;
                // The scroll bar's model keeps the value within its range, so scrolling past
                // either end stops there.
                jScrollPane2.getVerticalScrollBar().setValue(value);
            }
        });
    }
    
    /**
     * Swaps in a ThickCaret that carries over the old caret's blink rate, magic position and
     * offset, hides the old caret, and records the choice in Settings.
     */
    private void setCaretThick() {
        Caret old = textArea.getCaret();
        int blinkRate = old.getBlinkRate();
        Point point = old.getMagicCaretPosition();
        old.setVisible(false);
        int oldPos = textArea.getCaretPosition();
        Caret newCaret = new ThickCaret();
        newCaret.setBlinkRate(blinkRate);
        newCaret.setMagicCaretPosition(point);
        textArea.setCaret(newCaret);
        textArea.setCaretPosition(oldPos);
        Settings.set(Settings.CARET_TYPE, Settings.CARET_TYPE_THICK);
    }
        
    /**
     * Same swap as setCaretThick, with a DefaultCaret and the normal caret type saved; the two
     * methods mirror each other step for step.
     */
    private void setCaretNormal() {
        Caret old = textArea.getCaret();
        int blinkRate = old.getBlinkRate();
        Point point = old.getMagicCaretPosition();
        old.setVisible(false);
        int oldPos = textArea.getCaretPosition();
        Caret newCaret = new DefaultCaret();
        newCaret.setBlinkRate(blinkRate);
        newCaret.setMagicCaretPosition(point);
        textArea.setCaret(newCaret);
        textArea.setCaretPosition(oldPos);
        Settings.set(Settings.CARET_TYPE, Settings.CARET_TYPE_NORMAL);
    }
    
    /**
     * Decides from the installed caret's class, not from Settings, so it flips whichever caret is
     * showing.
     */
    private void toggleCaretType() {
        Caret current = textArea.getCaret();
        if (current instanceof ThickCaret) {
            setCaretNormal();
        } else {
            setCaretThick();
        }
    }
    
    /**
     * Any stored value other than the thick constant, or none, gives the normal caret; either path
     * also writes the choice back to Settings.
     */
    private void initCaret() {
        String caretType = Settings.get(Settings.CARET_TYPE, Settings.CARET_TYPE_NORMAL);
        if (caretType.equals(Settings.CARET_TYPE_THICK)) {
            setCaretThick();
        } else {
            setCaretNormal();
        }
    }
    
    /**
     * Reads the five colour settings, falling back to the Settings defaults, and paints them onto
     * the components; the margin panels get the background as both colours so the frame reads as
     * one field. Each colour change in this class re-runs this method instead of setting
     * components one by one.
     */
    private void initColours() {
        String fg = Settings.get(Settings.COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_FOREGROUND);
        String bg = Settings.get(Settings.COLOUR_BACKGROUND, Settings.DEFAULT_COLOUR_BACKGROUND);
        String c = Settings.get(Settings.COLOUR_CARET, Settings.DEFAULT_COLOUR_CARET);
        String selText = Settings.get(Settings.COLOUR_SELECTION_TEXT, Settings.DEFAULT_COLOUR_SELECTION_TEXT);
        String selBack = Settings.get(Settings.COLOUR_SELECTION_BACKGROUND, Settings.DEFAULT_COLOUR_SELECTION_BACKGROUND);
        
        Color foreground = stringToColor(fg);
        Color background = stringToColor(bg);
        Color caret = stringToColor(c);
        Color selectionText = stringToColor(selText);
        Color selectionBackground = stringToColor(selBack);
        
        textArea.setForeground(foreground);
        messageField.setForeground(foreground);
        commandReminder.setForeground(foreground);

        textArea.setBackground(background);
        messageField.setBackground(background);
        commandReminder.setBackground(background);
        borderPanelLeft.setBackground(background);
        borderPanelLeft.setForeground(background);
        borderPanelRight.setBackground(background);
        borderPanelRight.setForeground(background);
        borderPanelBottom.setBackground(background);
        borderPanelBottom.setForeground(background);
        borderPanelTop.setBackground(background);
        borderPanelTop.setForeground(background);
        
        textArea.setCaretColor(caret);
        messageField.setCaretColor(caret);
        
        textArea.setSelectedTextColor(selectionText);
        textArea.setSelectionColor(selectionBackground);
    }
    
    /**
     * Writes the "[r,g,b]" form that stringToColor reads; Color(0, 204, 0) gives "[0,204,0]".
     * Alpha is not kept.
     */
    private String colorToString(Color c) {
        return "[" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "]";
    }
    
    /**
     * Splits "[r,g,b]" at its two commas: "[10,20,30]" is stripped to "10,20,30", commas at 2 and
     * 5 give "10", "20" and "30". A string without both brackets returns null; non-numeric parts
     * throw NumberFormatException, and values outside 0 to 255 make the Color constructor throw
     * IllegalArgumentException.
     */
    private Color stringToColor(String s) {
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
            int firstComma = s.indexOf(",");
            int secondComma = s.indexOf(",", firstComma + 1);
            String r = s.substring(0, firstComma);
            String g = s.substring(firstComma + 1, secondComma);
            String b = s.substring(secondComma + 1);
            int red = Integer.parseInt(r);
            int green = Integer.parseInt(g);
            int blue = Integer.parseInt(b);
            return new Color(red, green, blue);
        }
        return null;
    }
    
    /**
     * Scales margins and font size from a 1280-pixel-wide reference, but writes only settings that
     * are still unset, so stored values win; the margins are then applied from Settings either
     * way, and screenHeight is only logged. For 1920 wide the ratio 1.5 gives margins left 330,
     * right 420, top and bottom 75, and font 27. At 640 the ratio 0.5 gives 110, 140, 25, 25 and
     * font 9 plus 2, so 11.
     */
    public void adjustMarginsAndFontSizeForDisplaySize(int screenWidth, int screenHeight) {
        System.out.println("IxsaLin: adjusting for " + screenWidth + "x" + screenHeight + " display...");
        
        

        final float ratioFrom1280 = (float)screenWidth / 1280;
        int leftBorder = (int)(220 * ratioFrom1280);
        int rightBorder = (int)(280 * ratioFrom1280);
        int topBorder = (int)(50 * ratioFrom1280);
        int bottomBorder = (int)(50 * ratioFrom1280);
        int fontSize = Math.round(18F * ratioFrom1280);
        if (screenWidth <= 640) fontSize += 2;
        
        if (Settings.get(Settings.MARGIN_LEFT) == null) {
            Settings.set(Settings.MARGIN_LEFT, "" + leftBorder);
        }
        
        if (Settings.get(Settings.MARGIN_RIGHT) == null) {
            Settings.set(Settings.MARGIN_RIGHT, "" + rightBorder);
        }
        
        if (Settings.get(Settings.MARGIN_TOP) == null) {
            Settings.set(Settings.MARGIN_TOP, "" + topBorder);
        }
        
        if (Settings.get(Settings.MARGIN_BOTTOM) == null) {
            Settings.set(Settings.MARGIN_BOTTOM, "" + bottomBorder);
        }

        // A stored font size is left alone; only a size computed here is applied.
        if (Settings.get(Settings.FONT_SIZE) == null) {
            Settings.set(Settings.FONT_SIZE, "" + fontSize);
            applyFontSize(fontSize);
        }

        applyMarginSizes();
    }

    /**
     * All four values are parsed before any panel changes, so one bad or missing value leaves
     * every margin as it was; a missing one ends in the catch as well, because
     * Integer.parseInt(null) throws NumberFormatException. Under BorderLayout the side panels use
     * only their width and the top and bottom panels only their height, so the 100 in each
     * Dimension does not set a margin.
     */
    private void applyMarginSizes() {
        try {
            int leftBorder = Integer.parseInt(Settings.get(Settings.MARGIN_LEFT));
            int rightBorder = Integer.parseInt(Settings.get(Settings.MARGIN_RIGHT));
            int topBorder = Integer.parseInt(Settings.get(Settings.MARGIN_TOP));
            int bottomBorder = Integer.parseInt(Settings.get(Settings.MARGIN_BOTTOM));

            borderPanelLeft.setPreferredSize(new Dimension(leftBorder, 100));
            borderPanelRight.setPreferredSize(new Dimension(rightBorder, 100));
            borderPanelTop.setPreferredSize(new Dimension(100, topBorder));
            borderPanelBottom.setPreferredSize(new Dimension(100, bottomBorder));

            borderPanelLeft.setMinimumSize(new Dimension(leftBorder, 100));
            borderPanelRight.setMinimumSize(new Dimension(rightBorder, 100));
            borderPanelTop.setMinimumSize(new Dimension(100, topBorder));
            borderPanelBottom.setMinimumSize(new Dimension(100, bottomBorder));
        } catch (NumberFormatException e) {
            System.err.println("IxsaLin: error parsing settings file - one of the margin values is not a valid number.");
        }
    }
    
    /**
     * Puts keyboard focus in the text area, where the keyPressed handler that runs every command
     * listens.
     */
    public void initFocus() {
        textArea.requestFocus();
    }
    
    /**
     * Adds to the counter rather than setting it, so two calls before the next events drop two of
     * them.
     */
    private void consumeChars(int num) {
        textAreaCharsToConsume += num;
    }
    
    
    /**
     * While textAreaCharsToConsume is positive, each key event of any kind is dropped before the
     * listeners and key bindings see it. For example, N at the "Start a new file?" prompt: the
     * KEY_PRESSED event reaches the listener, which calls consumeChars(1); the following KEY_TYPED
     * 'n' is then dropped and the counter returns to 0, so no 'n' lands in the document;
     * KEY_RELEASED passes through.
     */
    private JTextArea createTextArea() {
        return new MyTextArea() {
            protected void processKeyEvent(KeyEvent e) {
                if (textAreaCharsToConsume > 0) {
                    textAreaCharsToConsume--;
                } else {
                    super.processKeyEvent(e);
                }
            }
        };
    }

    
    /**
     * Text area that reports a display-row count and applies the frame's antialiasing flag on each
     * paint.
     */
    private class MyTextArea extends JTextArea {
        /**
         * Counts rows as preferred height divided by row height rather than by newlines, so with
         * line wrapping a wrapped paragraph counts once per display row; 540 pixels at 27 per row
         * gives 20. Empty text is reported as 0 directly.
         */
        public int getCountOfLines() {
            if (getText().length() == 0) return 0;
            return (int)(getPreferredSize().getHeight() / getRowHeight());
        }
        
        /**
         * Sets the text antialiasing hint on the Graphics before the normal paint, on or off
         * according to the frame's antialiasing field.
         */
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            if (antialiasing) {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            } else {
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            }
            super.paintComponent(g2);
        }
    } 
    
    /**
     * Gives the anonymous listener classes a reference to this frame, where this would mean the
     * listener itself.
     */
    private DRFrame getFrame() {
        return this;
    }
    
    /**
     * One listener on the text area handles every command and prompt according to currentKeyMode;
     * a second one on the message field runs the Find prompt. Work happens on keyPressed, so a
     * printable key still produces its typed character unless consumeChars swallows it.
     */
    private void setKeyListeners() {
        textArea.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }
            
            public void keyPressed(KeyEvent e) {
                // Meta is the Command key on macOS; most commands accept either Ctrl or Command.
                final boolean appleKey = e.isMetaDown();
                final boolean ctrl = e.isControlDown();
                final boolean key_A = e.getKeyCode() == KeyEvent.VK_A;
                final boolean key_B = e.getKeyCode() == KeyEvent.VK_B;
                final boolean key_C = e.getKeyCode() == KeyEvent.VK_C;
                final boolean key_D = e.getKeyCode() == KeyEvent.VK_D;
                final boolean key_F = e.getKeyCode() == KeyEvent.VK_F;
                final boolean key_H = e.getKeyCode() == KeyEvent.VK_H;
                final boolean key_J = e.getKeyCode() == KeyEvent.VK_J;
                final boolean key_K = e.getKeyCode() == KeyEvent.VK_K;
                final boolean key_L = e.getKeyCode() == KeyEvent.VK_L;
                final boolean key_M = e.getKeyCode() == KeyEvent.VK_M;
                final boolean key_N = e.getKeyCode() == KeyEvent.VK_N;
                final boolean key_O = e.getKeyCode() == KeyEvent.VK_O;
                final boolean key_Q = e.getKeyCode() == KeyEvent.VK_Q;
                final boolean key_R = e.getKeyCode() == KeyEvent.VK_R;
                final boolean key_S = e.getKeyCode() == KeyEvent.VK_S;
                final boolean key_V = e.getKeyCode() == KeyEvent.VK_V;
                final boolean key_W = e.getKeyCode() == KeyEvent.VK_W;
                final boolean key_X = e.getKeyCode() == KeyEvent.VK_X;
                final boolean key_Y = e.getKeyCode() == KeyEvent.VK_Y;
                final boolean key_Z = e.getKeyCode() == KeyEvent.VK_Z;
                final boolean key_0 = e.getKeyCode() == KeyEvent.VK_0;
                final boolean tab = e.getKeyCode() == KeyEvent.VK_TAB;
                final boolean escape = e.getKeyCode() == KeyEvent.VK_ESCAPE;
                final boolean comma = e.getKeyCode() == KeyEvent.VK_COMMA;
                // Matches ? only where it is Shift plus the slash key, as on a US keyboard layout.
                final boolean questionMark = e.getKeyCode() == KeyEvent.VK_SLASH && e.isShiftDown();

                // Conditions are tested top to bottom and the first match wins, so a combination
                // tested earlier shadows a later one on the same key.
                if (currentKeyMode == KEY_MODE_NORMAL) {
                    // The message dialog is modal, so the frame is restored and full screen
                    // re-entered only after the user clicks Ok.
                    if ((appleKey && tab) || (ctrl && key_K)) {
                        IxsaLin.tempSwitchOutOfFullScreen();
                        GuiUtils.minimize(getFrame());
                        JOptionPane.showMessageDialog(null, "IxsaLin is still running.  Click 'Ok' to switch back.");
                        getFrame().setState(JFrame.NORMAL);
                        IxsaLin.switchBackToFullScreen();
                    } else if ((ctrl && key_L) || (appleKey && key_L)) {
                        // The line count here is display rows from getCountOfLines, and the
                        // character count includes newlines.
                        displayMessage("Line count: " + ((MyTextArea)textArea).getCountOfLines() + "    Word count: " + StringUtils.countWords(textArea.getText()) + "    Characters: " + textArea.getText().length(), 5);
                    } else if (escape || (appleKey && key_Q)) {
                        String message = "Quit? Y/N";
                        if (changeMadeButNotSaved && textArea.getText().length() > 0) {
                            message += " (changes have not been saved)";
                        }

                        // Shown with no expiry and then marked non-temporary, so later timed
                        // messages cannot replace the prompt before it is answered.
                        displayMessage(message, 0);
                        showingNonTemporaryMessage = true;
                        currentKeyMode = KEY_MODE_QUIT_CHECK;
                    } else if (e.getKeyCode() == KeyEvent.VK_F1 || (key_O && ctrl)) { // open
                        openFile();
                    } else if (e.getKeyCode() == KeyEvent.VK_F2 || (key_S && ctrl)) { // save
                        // A document never saved has no file yet, so F2 behaves like F3.
                        if (currentWorkingFile == null) {
                            saveFileAs();
                        } else {
                            saveFile(currentWorkingFile, true);
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_F3 || (key_W && ctrl)) { // save as
                        saveFileAs();
                    } else if (e.getKeyCode() == KeyEvent.VK_F4 || (key_N && ctrl)) { // new
                        String message = "Start a new file? Y/N";
                        if (changeMadeButNotSaved && textArea.getText().length() > 0) {
                            message += " (changes have not been saved)";
                        }

                        // Set on the field directly, bypassing displayMessage and its
                        // non-temporary guard; KEY_MODE_CLEAR_CHECK takes the answer from the next
                        // key.
                        messageField.setText(message);
                        currentKeyMode = KEY_MODE_CLEAR_CHECK;
                    } else if (e.getKeyCode() == KeyEvent.VK_F5 || (key_H && ctrl) || (appleKey && questionMark)) { // help
                        switchToHelpScreen();
                    } else if (e.getKeyCode() == KeyEvent.VK_F6 || (key_J && ctrl) || (appleKey && comma)) { // settings
                        switchToSettingsScreen(true);
                    } else if (e.getKeyCode() == KeyEvent.VK_F7 || (key_F && ctrl) || (appleKey && key_F)) { // find
                        // Focus moves to the message field with its caret after the previous
                        // search text, so typing extends that text and Enter searches; marking the
                        // message non-temporary keeps timed messages from overwriting the prompt.
                        messageField.setText("Find: " + lastSearchString);
                        messageField.requestFocus();
                        messageField.setCaretPosition("Find: ".length() + lastSearchString.length());
                        showingNonTemporaryMessage = true;
                    } else if (e.getKeyCode() == KeyEvent.VK_F8 || (key_D  && ctrl) || (appleKey && key_D)) { // find next
                        find(lastSearchString);
                    } else if (e.getKeyCode() == KeyEvent.VK_F9) {
                        // The five values are set to null before
                        // adjustMarginsAndFontSizeForDisplaySize runs, whose null checks decide
                        // which values it recomputes from the frame's current size.
                        Settings.set(Settings.FONT_SIZE, null);
                        Settings.set(Settings.MARGIN_BOTTOM, null);
                        Settings.set(Settings.MARGIN_TOP, null);
                        Settings.set(Settings.MARGIN_LEFT, null);
                        Settings.set(Settings.MARGIN_RIGHT, null);
                        System.out.println("Resetting margins and font size");
                        adjustMarginsAndFontSizeForDisplaySize(getWidth(), getHeight());
                    } else if ((ctrl && key_Z) || (appleKey && key_Z)) {
                        undo();
                    } else if ((ctrl && key_Y) || (appleKey && key_Y)) {
                        redo();
                    } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && ctrl) {
                        deletePreviousWord();
                        // The text area's own Ctrl-Backspace binding would delete a second word.
                        e.consume();
                        // This branch skips the catch-all else below, so it sets the unsaved flag
                        // itself.
                        changeMadeButNotSaved = true;
                    } else {
                        // Every other key in normal mode, arrows and other navigation keys
                        // included, counts as an edit for the unsaved flag.
                        changeMadeButNotSaved = true;
                    }
                } else if (currentKeyMode == KEY_MODE_QUIT_CHECK) {
                    // Any key ends the prompt and clears the non-temporary flag; only Y quits.
                    // consumeChars(1) drops the answer's typed character so it does not enter the
                    // document.
                    showingNonTemporaryMessage = false;
                    if (e.getKeyCode() == KeyEvent.VK_Y) {
                        messageField.setText("Exiting...");
                        consumeChars(1);
                        quit();
                    } else {
                        currentKeyMode = KEY_MODE_NORMAL;
                        messageField.setText("");
                        consumeChars(1);
                    }
                } else if (currentKeyMode == KEY_MODE_OVERWRITE_CHECK) {
                    // saveFileAs has already pointed currentWorkingFile at the chosen file, so Y
                    // writes there; any other key cancels with a short message.
                    if (e.getKeyCode() == KeyEvent.VK_Y) {
                        currentKeyMode = KEY_MODE_NORMAL;
                        saveFile(currentWorkingFile, true);
                        consumeChars(1);
                    } else {
                        currentKeyMode = KEY_MODE_NORMAL;
                        displayMessage("Save aborted.", 2);
                        consumeChars(1);
                    }
                } else if (currentKeyMode == KEY_MODE_CLEAR_CHECK) {
                    // Y replaces the document with an empty one; any key, Y or not, returns to
                    // normal editing and clears the prompt.
                    if (e.getKeyCode() == KeyEvent.VK_Y) {
                        newFile();
                    }
                    currentKeyMode = KEY_MODE_NORMAL;
                    messageField.setText("");
                    consumeChars(1);
                } else if (currentKeyMode == KEY_MODE_HELP_SCREEN) {
                    // Only Escape and the settings keys act in help mode; other keys reach the
                    // help text itself, which is replaced when the document is restored.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        switchBackToWorkingBuffer();
                    }
                    if (e.getKeyCode() == KeyEvent.VK_F6 || (e.getKeyCode() == KeyEvent.VK_J && ctrl)) { // settings
                        // Returns to the document first, so the settings screen snapshots the real
                        // document rather than the help text as its working buffer.
                        switchBackToWorkingBuffer();
                        switchToSettingsScreen(true);
                    }
                } else if (currentKeyMode == KEY_MODE_SETTINGS_SCREEN) {
                    // Each key below is tested on its own, not with else-if; the digit and letter
                    // keys call consumeChars(1) so they do not type into the settings text. Escape
                    // returns to the document.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        switchBackToWorkingBuffer();
                    }
                    if (e.getKeyCode() == KeyEvent.VK_1) { // change foreground colour
                        consumeChars(1);
                        changeColour("foreground", Settings.COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_FOREGROUND);
                    }
                    if (e.getKeyCode() == KeyEvent.VK_2) { // change background colour
                        consumeChars(1);
                        changeColour("background", Settings.COLOUR_BACKGROUND, Settings.DEFAULT_COLOUR_BACKGROUND);
                    }
                    if (e.getKeyCode() == KeyEvent.VK_3) { // change caret colour
                        consumeChars(1);
                        changeColour("caret", Settings.COLOUR_CARET, Settings.DEFAULT_COLOUR_CARET);
                    }
                    if (e.getKeyCode() == KeyEvent.VK_4) { // change selected text colour
                        consumeChars(1);
                        changeColour("selection text", Settings.COLOUR_SELECTION_TEXT, Settings.DEFAULT_COLOUR_SELECTION_TEXT);
                    }
                    if (e.getKeyCode() == KeyEvent.VK_5) { // change selection background colour
                        consumeChars(1);
                        changeColour("selection background", Settings.COLOUR_SELECTION_BACKGROUND, Settings.DEFAULT_COLOUR_SELECTION_BACKGROUND);
                    }
                    if (e.getKeyCode() == KeyEvent.VK_6) { // change caret type
                        consumeChars(1);
                        toggleCaretType();
                        messageField.setText("Caret type: " + Settings.get(Settings.CARET_TYPE));
                    }
                    // Flips between dialog and text modes: a stored dialog value, in any case,
                    // becomes text, and any other value becomes dialog.
                    if (e.getKeyCode() == KeyEvent.VK_7) { // change colour chooser
                        consumeChars(1);
                        String mode = Settings.get(Settings.COLOUR_CHOOSER_MODE, DEFAULT_COLOUR_CHOOSER_MODE);
                        if (Settings.COLOUR_CHOOSER_MODE_DIALOG.equalsIgnoreCase(mode)) {
                            Settings.set(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_TEXT);
                        } else {
                            Settings.set(Settings.COLOUR_CHOOSER_MODE, Settings.COLOUR_CHOOSER_MODE_DIALOG);
                        }
                        messageField.setText("Colour choice mode: " + Settings.get(Settings.COLOUR_CHOOSER_MODE));
                    }
                    // Each press moves the size by one point through changeFontSize, which keeps
                    // it at 8 or more.
                    if (e.getKeyCode() == KeyEvent.VK_8) { // decrease font size
                        consumeChars(1);
                        changeFontSize(-1);
                        displayMessage("Font size: " + Settings.get(Settings.FONT_SIZE), 2);
                    }
                    if (e.getKeyCode() == KeyEvent.VK_9) { // increase font size
                        consumeChars(1);
                        changeFontSize(1);
                        displayMessage("Font size: " + Settings.get(Settings.FONT_SIZE), 2);
                    }
                    // Restores the five colour defaults and the normal caret-type setting,
                    // reapplies the colours and redraws the settings text so it shows the new
                    // values.
                    if (key_D) { // reset default colours
                        Settings.set(Settings.COLOUR_BACKGROUND, Settings.DEFAULT_COLOUR_BACKGROUND);
                        Settings.set(Settings.COLOUR_FOREGROUND, Settings.DEFAULT_COLOUR_FOREGROUND);
                        Settings.set(Settings.COLOUR_CARET, Settings.DEFAULT_COLOUR_CARET);
                        Settings.set(Settings.COLOUR_SELECTION_TEXT, Settings.DEFAULT_COLOUR_SELECTION_TEXT);
                        Settings.set(Settings.COLOUR_SELECTION_BACKGROUND, Settings.DEFAULT_COLOUR_SELECTION_BACKGROUND);
                        Settings.set(Settings.CARET_TYPE, Settings.CARET_TYPE_NORMAL);
                        initColours();
                        textArea.setText(new SettingsFile().getText());
                        consumeChars(1);
                    }
                    // Toggles the stored flag, applies it, and saves it as "true" or "false".
                    if (key_A) { // anti-aliasing
                        boolean antialiasingSetting = Settings.getAsBoolean(Settings.ANTIALIASING, false);
                        antialiasingSetting = !antialiasingSetting;
                        setAntialiasing(antialiasingSetting);
                        Settings.set(Settings.ANTIALIASING, "" + antialiasingSetting);
                        if (antialiasingSetting) {
                            displayMessage("[antialiasing ON]", 2);
                        } else {
                            displayMessage("[antialiasing OFF]", 2);
                        }
                        consumeChars(1);
                    }
                    // An unset backups setting counts as true, so the first press stores "false";
                    // the settings text is redrawn to show the new state.
                    if (key_B) { // auto backups
                        Settings.set(Settings.BACKUPS_ENABLED, Settings.getAsBoolean(Settings.BACKUPS_ENABLED, true) ? "false" : "true");
                        textArea.setText(new SettingsFile().getText());
                        consumeChars(1);
                    }
                    if (key_R) { // reminder
                        boolean currentValue = Settings.getAsBoolean(Settings.COMMAND_REMINDER_DISPLAY, false);
                        Settings.set(Settings.COMMAND_REMINDER_DISPLAY, currentValue ? "false" : "true");
                        initCommandReminder();
                        consumeChars(1);
                    }
                    // Opens the margin chooser in the text area; its keys are handled in
                    // KEY_MODE_MARGIN_CHOOSER, and Escape there goes back to the settings screen.
                    if (key_M) { // margins
                        currentKeyMode = KEY_MODE_MARGIN_CHOOSER;
                        textArea.setText(new MarginChooserFile().getText());
                        messageField.setText("[adjust margins]");
                        consumeChars(1);
                    }
                    // Opens the font chooser; digits then pick a face in KEY_MODE_FONT_CHOOSER.
                    if (key_0) { // font choice
                        currentKeyMode = KEY_MODE_FONT_CHOOSER;
                        textArea.setText(new FontChooserFile().getText());
                        messageField.setText("[choose font]");
                        consumeChars(1);
                    }
                } else if (currentKeyMode == KEY_MODE_TEXT_COLOUR_CHOOSER) {
                    // Key pairs step one channel by 10: A/Z red, S/X green, D/C blue, and F/V step
                    // all three. For example [0,204,0] with F becomes [10,214,10]; each channel
                    // stops at 0 or 255.
                    if (key_A) {
                        consumeChars(1);
                        changeColour(0, 10);
                    }
                    if (key_Z) {
                        consumeChars(1);
                        changeColour(0, -10);
                    }
                    if (key_S) {
                        consumeChars(1);
                        changeColour(1, 10);
                    }
                    if (key_X) {
                        consumeChars(1);
                        changeColour(1, -10);
                    }
                    if (key_D) {
                        consumeChars(1);
                        changeColour(2, 10);
                    }
                    if (key_C) {
                        consumeChars(1);
                        changeColour(2, -10);
                    }
                    if (key_F) {
                        consumeChars(1);
                        changeColour(0, 10);
                        changeColour(1, 10);
                        changeColour(2, 10);
                    }
                    if (key_V) {
                        consumeChars(1);
                        changeColour(0, -10);
                        changeColour(1, -10);
                        changeColour(2, -10);
                    }
                    // Restores the edited colour's default value and shows it in the message
                    // field, drawn in that colour.
                    if (e.getKeyCode() == KeyEvent.VK_G) {
                        consumeChars(1);
                        Settings.set(colourPropertyBeingEdited, colourPropertyBeingEditedDefaultValue);
                        initColours();
                        messageField.setForeground(stringToColor(colourPropertyBeingEditedDefaultValue));
                        messageField.setText(colourPropertyBeingEditedDefaultValue);
                    }
                    // Returns to settings without taking a new snapshot, so the document saved on
                    // first entry is still the one restored later; the message field goes back to
                    // the text colour.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        messageField.setForeground(textArea.getForeground());
                        switchToSettingsScreen(false);
                    }                    
                    
                } else if (currentKeyMode == KEY_MODE_MARGIN_CHOOSER) {
                    // Steps of 5 pixels: A/Z top, S/X right, D/C bottom, F/V left, matching
                    // changeMargin's index order; changeMargin keeps each margin at 20 or more.
                    if (key_A) {
                        consumeChars(1);
                        changeMargin(0, 5);
                    }
                    if (key_Z) {
                        consumeChars(1);
                        changeMargin(0, -5);
                    }
                    if (key_S) {
                        consumeChars(1);
                        changeMargin(1, 5);
                    }
                    if (key_X) {
                        consumeChars(1);
                        changeMargin(1, -5);
                    }
                    if (key_D) {
                        consumeChars(1);
                        changeMargin(2, 5);
                    }
                    if (key_C) {
                        consumeChars(1);
                        changeMargin(2, -5);
                    }
                    if (key_F) {
                        consumeChars(1);
                        changeMargin(3, 5);
                    }
                    if (key_V) {
                        consumeChars(1);
                        changeMargin(3, -5);
                    }
                    
                    // Only the four margin settings are set to null before the frame size is
                    // passed on; the font size setting is left as it is.
                    // switchToSettingsScreen(false) then redraws the settings text.
                    if (key_R) { // reset to default
                        consumeChars(1);
                        Settings.set(Settings.MARGIN_BOTTOM, null);
                        Settings.set(Settings.MARGIN_TOP, null);
                        Settings.set(Settings.MARGIN_LEFT, null);
                        Settings.set(Settings.MARGIN_RIGHT, null);
                        adjustMarginsAndFontSizeForDisplaySize(getWidth(), getHeight());
                        switchToSettingsScreen(false);
                    }

                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        switchToSettingsScreen(false);
                    }                    
                } else if (currentKeyMode == KEY_MODE_FONT_CHOOSER) {
                    // Escape switches back to settings, but the rest of this branch still runs:
                    // Escape maps to no digit, so no font is applied, and consumeChars(1) runs for
                    // every key in this mode.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        switchToSettingsScreen(false);
                    }                    

                    // Digits 0 to 9 pick that position in GuiUtils.getFontList; a digit past the
                    // list's end, such as 7 with five fonts, is ignored. Entries are cast to
                    // String.
                    List fonts = GuiUtils.getFontList();
                    
                    int index = -1;
                    if (e.getKeyCode() == KeyEvent.VK_0) index = 0;
                    if (e.getKeyCode() == KeyEvent.VK_1) index = 1;
                    if (e.getKeyCode() == KeyEvent.VK_2) index = 2;
                    if (e.getKeyCode() == KeyEvent.VK_3) index = 3;
                    if (e.getKeyCode() == KeyEvent.VK_4) index = 4;
                    if (e.getKeyCode() == KeyEvent.VK_5) index = 5;
                    if (e.getKeyCode() == KeyEvent.VK_6) index = 6;
                    if (e.getKeyCode() == KeyEvent.VK_7) index = 7;
                    if (e.getKeyCode() == KeyEvent.VK_8) index = 8;
                    if (e.getKeyCode() == KeyEvent.VK_9) index = 9;
                    
                    if (index > -1 && index < fonts.size()) {
                        String font = (String)fonts.get(index);
                        applyFontFace(font);
                        messageField.setText("[" + font + "]");
                    }
                    consumeChars(1);
                }
            }
            
            public void keyReleased(KeyEvent e) {
            }
        });


        // Receives keys only while the message field has focus, which the Find command gives it.
        messageField.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
                // Backspace is blocked when the field holds exactly six characters, the length of
                // "Find: ", so the prefix cannot be erased; the test is by length only.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && messageField.getText().length() == "Find: ".length()) {
                    e.consume();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    messageField.setText("");
                    textArea.requestFocus();
                    showingNonTemporaryMessage = false;
                }
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Everything after the six-character "Find: " prefix is the search string;
                    // find then returns focus to the text area on a match or a miss.
                    String stringToFind = messageField.getText().substring(6);
                    find(stringToFind);
                }
            }

            public void keyReleased(KeyEvent e) {
            }
        });

    }

    /**
     * Searches forward and case-sensitively from the caret with String.indexOf; a match is
     * selected, which leaves the caret at its end, so the next Find Next starts after it. With
     * "abcabc", the caret at 0 and "abc", it selects 0 to 3, then 3 to 6; the third search fails,
     * shows "Reached end of file" and moves the caret to 0, so the one after starts again at the
     * top. An empty string matches at the caret with an empty selection.
     */
    private void find(String stringToFind) {
        String allText = textArea.getText();

        lastSearchString = stringToFind;

        int i = textArea.getCaretPosition();
        int p = allText.indexOf(stringToFind, i);
        if (p != -1) {
            textArea.setSelectionStart(p);
            textArea.setSelectionEnd(p + stringToFind.length());
            textArea.requestFocus();
            // Clearing the flag before displayMessage lets the result message replace the Find
            // prompt.
            showingNonTemporaryMessage = false;
            boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
            if (onMacOS) {
                displayMessage("Result highlighted.  Press F8/Command-D to Find Next..", 4);
            } else {
                displayMessage("Result highlighted.  Press F8/Ctrl-D to Find Next..", 4);
            }
        } else {
            showingNonTemporaryMessage = false;
            displayMessage("Reached end of file", 3);
            textArea.requestFocus();
            textArea.setCaretPosition(0);
        }
    }

    /**
     * Index 0 to 3 maps to top, right, bottom and left; the stored value moves by delta with a
     * floor of 20, so 22 with -5 gives 17, raised to 20. The margins are then reapplied and the
     * message field shows the property's value.
     */
    private void changeMargin(int index, int delta) {
        String propertyName = "";
        String humanReadableName = "";

        if (index == 0) {
            propertyName = Settings.MARGIN_TOP;
            humanReadableName = "top";
        } else if (index == 1) {
            propertyName = Settings.MARGIN_RIGHT;
            humanReadableName = "right";
        } else if (index == 2) {
            propertyName = Settings.MARGIN_BOTTOM;
            humanReadableName = "bottom";
        } else if (index == 3) {
            propertyName = Settings.MARGIN_LEFT;
            humanReadableName = "left";
        }
        
        String propertyValue = Settings.get(propertyName);
        
        if (propertyValue != null) {
            int v = Integer.parseInt(propertyValue);
            v += delta;
            if (v < 20) v = 20;
            Settings.set(propertyName, "" + v);
        }
        applyMarginSizes();
        messageField.setText(humanReadableName + " = " + Settings.get(propertyName));
    }
    
    /**
     * Steps one channel of the colour being edited through tweakColor, stores it, reapplies all
     * colours, then shows the new "[r,g,b]" value in the message field, drawn in that colour.
     * Expects the edited setting to hold an "[r,g,b]" string.
     */
    private void changeColour(int index, int delta) {
        String propertyValue = Settings.get(this.colourPropertyBeingEdited);
        Color c = stringToColor(propertyValue);
        
        c = tweakColor(c, index, delta);
        
        propertyValue = colorToString(c);
        Settings.set(this.colourPropertyBeingEdited, propertyValue);
        
        initColours();
        messageField.setForeground(c);
        messageField.setText(propertyValue);
    }
    
    /**
     * Dialog mode asks through JColorChooser, starting from the stored or default colour, and
     * saves only on confirm; a cancelled dialog returns null and nothing changes. Text mode
     * switches to KEY_MODE_TEXT_COLOUR_CHOOSER, shows the chooser text and records which setting
     * and default the chooser keys will edit.
     */
    private void changeColour(String dialogColourName, String settingsProperty, String settingsDefault) {
        if (Settings.COLOUR_CHOOSER_MODE_DIALOG.equalsIgnoreCase(Settings.get(Settings.COLOUR_CHOOSER_MODE, DEFAULT_COLOUR_CHOOSER_MODE))) {
            Color newColor = JColorChooser.showDialog(
                    getFrame(),
                    "Choose " + dialogColourName + " colour..",
                    stringToColor(Settings.get(settingsProperty, settingsDefault)));
            if(newColor != null) {
                Settings.set(settingsProperty, colorToString(newColor));
                initColours();
                textArea.setText(new SettingsFile().getText());
            }
        } else {
            currentKeyMode = KEY_MODE_TEXT_COLOUR_CHOOSER;
            textArea.setText(new ColourChooserFile(dialogColourName).getText());
            messageField.setText("[choose colours]");
            colourPropertyBeingEdited = settingsProperty;
            colourPropertyBeingEditedDefaultValue = settingsDefault;
        }
    }
    
    /**
     * Steps back one recorded edit when there is one; a failed undo is ignored.
     */
    private void undo() {
        try {
            if (undo.canUndo()) {
                undo.undo();
            }
        } catch (CannotUndoException e) {
            
        }
    }
    
    /**
     * Reapplies one undone edit when there is one; a failed redo is ignored.
     */
    private void redo() {
        try {
            if (undo.canRedo()) {
                undo.redo();
            }
        } catch (CannotRedoException e) {
            
        }
    }
    
    /**
     * Edits are discarded after setText so the clearing itself cannot be undone back into the old
     * file; the last-open setting that initTextArea reads on start is cleared too.
     */
    private void newFile() {
        textArea.setText("");
        undo.discardAllEdits();
        currentWorkingFile = null;
        changeMadeButNotSaved = false;
        Settings.set(Settings.LAST_OPEN_FILE, null);
    }
    
    /**
     * Snapshots the document text, caret and scroll offset before showing the help text; the
     * message has no expiry and stays until another replaces it.
     */
    private void switchToHelpScreen() {
        currentKeyMode = KEY_MODE_HELP_SCREEN;
        temporaryContentsBuffer = new StringBuffer(textArea.getText());
        temporaryCaretPosition = textArea.getCaretPosition();
        temporaryViewPosition = jScrollPane2.getViewport().getViewPosition();
        textArea.setText(new HelpFile().getText());
        textArea.setCaretPosition(0);
        displayMessage("[help screen]", 0);
    }
    
    /**
     * Restores the snapshot taken by switchToHelpScreen or switchToSettingsScreen(true), in that
     * order text, caret, then scroll offset, and clears it; a snapshot must exist. Undo edits are
     * discarded because the screen swaps were recorded as edits, and undoing them would bring back
     * help or settings text.
     */
    private void switchBackToWorkingBuffer() {
        currentKeyMode = KEY_MODE_NORMAL;
        textArea.setText(temporaryContentsBuffer.toString());
        undo.discardAllEdits();
        temporaryContentsBuffer = null;
        textArea.setCaretPosition(temporaryCaretPosition);
        temporaryCaretPosition = 0;
        jScrollPane2.getViewport().setViewPosition(temporaryViewPosition);
        temporaryViewPosition = null;
        boolean onMacOS = System.getProperty("os.name").toLowerCase().indexOf("mac") != -1;
        if (onMacOS) {
            displayMessage("Press Command-? (or Ctrl-H) for help", 2);
        } else {
            displayMessage("Press F5 (or Ctrl-H) for help", 2);
        }
    }
    
    /**
     * Pass true only when leaving the document; the chooser screens come back with false so the
     * saved document is not replaced by chooser text.
     */
    private void switchToSettingsScreen(boolean saveCurrentAsWorking) {
        currentKeyMode = KEY_MODE_SETTINGS_SCREEN;
        if (saveCurrentAsWorking) {
            temporaryContentsBuffer = new StringBuffer(textArea.getText());
            temporaryCaretPosition = textArea.getCaretPosition();
            temporaryViewPosition = jScrollPane2.getViewport().getViewPosition();
        }
        textArea.setText(new SettingsFile().getText());
        textArea.setCaretPosition(0);
        messageField.setText("[settings screen]");
    }
    
    /**
     * The chooser opens in the last-used directory, "/" when none is stored, with full screen left
     * for the modal dialog and re-entered afterwards; an approved file goes through loadFile.
     */
    private void openFile() throws HeadlessException {
        messageField.setText("Opening file...");
        IxsaLin.moveMouseCentre();
        JFileChooser fc = new JFileChooser(new File(Settings.get(Settings.LAST_OPEN_DIRECTORY, "/")));
        fc.requestFocus();

        IxsaLin.tempSwitchOutOfFullScreen();
        fc.setDialogTitle("IxsaLin - Please choose a file to open..");
        int returnVal = fc.showOpenDialog(getFrame());
        IxsaLin.switchBackToFullScreen();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File selFile = fc.getSelectedFile();
            loadFile(selFile, false);
        } else {
            displayMessage("Open file cancelled.", 2);
        }
        IxsaLin.moveMouseAway();
    }
    
    /**
     * Public entry for opening a file, with a flag that picks the "Created new file" wording. The
     * directory is the path minus the name, so "/docs/notes.txt" stores "/docs/", and it is stored
     * even when the read then fails.
     */
    public void loadFile(File f, boolean showCreatedNewFileMessage) {
        String pathIncludingFile = f.getPath();
        String pathTo = pathIncludingFile.substring(0, pathIncludingFile.length() - f.getName().length());
        Settings.set(Settings.LAST_OPEN_DIRECTORY, pathTo);
        // updateTextAreaFromFile reads currentWorkingFile, so the new file is set first and the
        // old one held for a failed read.
        File previousWorkingFile = currentWorkingFile;
        currentWorkingFile = f;

        if (!updateTextAreaFromFile()) {
            // Saves keep going to the file that was open before.
            currentWorkingFile = previousWorkingFile;
        } else if (showCreatedNewFileMessage) {
            displayMessage("Created new file '" + f.getName() + "'", 2);
        } else {
            if (f.canWrite()) {
                displayMessage("Opened '" + f.getName() + "'", 2);
            } else {
                displayMessage("File is read-only: '" + f.getName() + "'", 5);
            }
        }
    }
    
    /**
     * Silent backup. It is skipped when backups.enabled is false (default true) or the buffer
     * holds fewer than 5 characters. A saved file is backed up as a hidden sibling, e.g.
     * "/docs/notes.txt" to "/docs/.notes.txt.backup". An unsaved buffer goes to a newly created
     * temp file on each call, or to .ixsalin.tmp in the working directory if that fails.
     */
    public void saveBackup() {
        if (!Settings.getAsBoolean(Settings.BACKUPS_ENABLED, true)) return;
        
        if (textArea.getText().length() < 5) return;

        String backupFilename = null;
        if (currentWorkingFile == null) {
            try {
                // createTempFile makes a new, uniquely named file in the system temp directory on
                // each call.
                backupFilename = File.createTempFile(".ixsalin-", ".tmp").getAbsolutePath();
            } catch (IOException e) {
                backupFilename = "./.ixsalin.tmp";
            }
        } else {
            // A file with no parent directory gives a null parent, which new File(null, name)
            // treats as the bare name, so its backup lands in the working directory.
            backupFilename = new File(currentWorkingFile.getParentFile(), "." + currentWorkingFile.getName() + ".backup").getPath();
        }
        
        File file = new File(backupFilename);
        
        saveFile(file, false);
    }
    
    /**
     * Writes the whole text area as UTF-8, replacing the file's contents. Proper saves report
     * progress and errors, record the file as last open and clear the unsaved flag; backups,
     * passing false, do none of these and fail silently.
     */
    private void saveFile(File file, boolean properCopyRatherThanBackup) {
        if (properCopyRatherThanBackup) {
            messageField.setText("Saving file...");
        }
        
        // Writes when the file is missing or writable; an existing file that cannot be written is
        // refused without being opened.
        if ((file.exists() && file.canWrite()) || !file.exists()) {
            BufferedWriter out;
            try {
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
                String text = textArea.getText();
                try {
                    out.write(text);
                } finally {
                    // Closing flushes the buffered text, and it runs even when the write throws.
                    out.close();
                }

                if (properCopyRatherThanBackup) {
                    displayMessage("File saved '" + file.getName() + "'", 2);
                    Settings.set(Settings.LAST_OPEN_FILE, file.getAbsolutePath());
                    changeMadeButNotSaved = false;
                }
            } catch (IOException e) {
                if (properCopyRatherThanBackup) {
                    displayMessage("Error writing file: " + e.getMessage(), 5);
                }
            }
        } else {
            if (properCopyRatherThanBackup) {
                displayMessage("File is read-only: '" + file.getName() + "'", 3);
            }
        }
        
    }

    /**
     * An approved name that already exists is not written yet: the field asks Y/N and
     * KEY_MODE_OVERWRITE_CHECK saves or aborts on the next key. A new name is saved at once.
     */
    private void saveFileAs() throws HeadlessException {
        messageField.setText("Saving file...");
        IxsaLin.moveMouseCentre();
        JFileChooser fc = new JFileChooser(new File(Settings.get(Settings.LAST_OPEN_DIRECTORY, "/")));
        fc.requestFocus();
        fc.setDialogTitle("IxsaLin - Please choose or enter a filename for this file..");
        IxsaLin.tempSwitchOutOfFullScreen();
        int returnVal = fc.showSaveDialog(getFrame());
        IxsaLin.switchBackToFullScreen();
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            currentWorkingFile = fc.getSelectedFile();
            if (currentWorkingFile.exists()) {
                messageField.setText("Overwrite '" + currentWorkingFile.getName() + "'? Y/N");
                currentKeyMode = KEY_MODE_OVERWRITE_CHECK;
            } else {
                saveFile(currentWorkingFile, true);
            }
        } else {
            displayMessage("Save file cancelled.", 2);
        }
        IxsaLin.moveMouseAway();
    }
    
    /**
     * Reads currentWorkingFile as UTF-8 line by line, so every line ends in "\n": CR LF and CR
     * endings become LF, and a missing final newline is added. On a read error the text area,
     * last.open.file and the unsaved flag are left as they were, the error is shown and false is
     * returned.
     */
    private boolean updateTextAreaFromFile() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(currentWorkingFile), "UTF8"));
            String str;
            StringBuffer allText = new StringBuffer();
            try {
                while ((str = in.readLine()) != null) {
                    allText.append(str);
                    allText.append("\n");
                }
            } finally {
                in.close();
            }
            textArea.setText(allText.toString());
            // Discarding after setText keeps the load itself out of undo, so Ctrl-Z cannot bring
            // back the previous document.
            undo.discardAllEdits();
            Settings.set(Settings.LAST_OPEN_FILE, currentWorkingFile.getAbsolutePath());
            changeMadeButNotSaved = false;
            return true;
        } catch (IOException e) {
            displayMessage("Error reading file: " + e.getMessage(), 5);
            return false;
        }
    }
    
    private void deleteOneCharacter() {
        int caretPosition = textArea.getCaretPosition();
        try {
            textArea.getDocument().remove(caretPosition - 1, 1);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Shows the message unless a non-temporary prompt holds the field; an empty message becomes a
     * single space. Seconds of 0 or less leave it until something else replaces it.
     */
    private void displayMessage(String message, final int seconds) {
        if (showingNonTemporaryMessage) return;
        
        if (message.equals("")) message = " ";
        
        messageField.setText(message);
        if (seconds > 0) {
            final String shownMessage = message;
            // The timer thread polls every 200 ms until the expiry time. For example, seconds 5
            // gives an expiry 5000 ms ahead, about 25 polls. It then blanks the field with a space,
            // on the Swing thread, unless a non-temporary message or any other text has taken
            // over meanwhile.
            new Thread() {
                public void run() {
                    long expiryTime = System.currentTimeMillis() + (seconds * 1000);
                    while (System.currentTimeMillis() < expiryTime) {
                        try {
                            Thread.currentThread().sleep(200);
                        } catch (InterruptedException ex) {
                        }
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (showingNonTemporaryMessage || !shownMessage.equals(messageField.getText())) return;
                    
                            messageField.setText(" ");
                        }
                    });
                }
            }.start();
        }
    }
    
    /**
     * Scans left from the caret for the space or newline before the word, counting the character
     * right before the caret, separator or not, as the word's end. "foo bar" with the caret at 7
     * finds the end at 6, the start at the space at 3, and deletes 4 to 7, leaving "foo ". With
     * "foo bar " and the caret at 8 the trailing space marks the end and 4 to 8 goes. "foo" with
     * the caret at 3 loses all three characters.
     */
    private void deletePreviousWord() {
        try {
            int caret = textArea.getCaretPosition();
            boolean startFound = false;
            boolean endFound = false;
            int pos = caret;
            
            while (!startFound && pos > 0) {
                pos = pos - 1;
                String c = textArea.getText(pos, 1);
                
                if (" ".equals(c) || "\n".equals(c) || pos == 0) {
                    if (endFound == false) {
                        endFound = true;
                    } else {
                        startFound = true;
                    }
                } else {
                    if (pos == caret - 1) {
                        endFound = true;
                    }
                }
            }
        
            // A caret just after a first character ends the loop at 0 before a start is found.
            if (startFound || pos == 0) {
                // The scan stopped on the separator, which is kept by starting one past it; at
                // offset 0 the first character is deleted too.
                if (pos > 0) pos++;
                textArea.replaceRange("", pos, caret);
            }
        } catch (BadLocationException e) {
            e.printStackTrace(System.err);
        }
    }
    
    /**
     * Changes nothing else: no save and no window change; callers of isRunning act on the cleared
     * flag.
     */
    private void quit() {
        running = false;
    }
    
    public boolean isRunning() {
        return running;
    }
    
    /**
     * pos 0, 1 and 2 pick red, green and blue; that channel moves by delta and is clamped to 0 to
     * 255, so red 250 plus 10 gives 255. Any other pos returns null.
     */
    private Color tweakColor(Color c, int pos, int delta) {
        int current = 0;
        if (pos == 0) current = c.getRed();
        if (pos == 1) current = c.getGreen();
        if (pos == 2) current = c.getBlue();
        current += delta;
        if (current > 255) current = 255;
        if (current < 0) current = 0;
        
        if (pos == 0) return new Color(current, c.getGreen(), c.getBlue());
        if (pos == 1) return new Color(c.getRed(), current, c.getBlue());
        if (pos == 2) return new Color(c.getRed(), c.getGreen(), current);
        
        return null;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        borderPanelTop = new JPanel();
        borderPanelBottom = new JPanel();
        commandReminder = new JLabel();
        borderPanelLeft = new JPanel();
        borderPanelRight = new JPanel();
        mainPanel = new JPanel();
        messageField = new JTextField();
        jScrollPane2 = new JScrollPane();
        // Built through createTextArea so the key-swallowing MyTextArea subclass is the one
        // installed.
        textArea = createTextArea();

        // Closing the window exits the JVM, separately from the quit key, which only clears
        // running.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setBackground(new java.awt.Color(0, 0, 0));
        setForeground(new java.awt.Color(0, 0, 0));
        setUndecorated(true);
        borderPanelTop.setBackground(new java.awt.Color(0, 0, 0));
        // These fixed sizes are starting values; applyMarginSizes later sets the margin panels'
        // sizes from Settings.
        borderPanelTop.setPreferredSize(new java.awt.Dimension(100, 50));
        GroupLayout borderPanelTopLayout = new GroupLayout(borderPanelTop);
        borderPanelTop.setLayout(borderPanelTopLayout);
        borderPanelTopLayout.setHorizontalGroup(
            borderPanelTopLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 719, Short.MAX_VALUE)
        );
        borderPanelTopLayout.setVerticalGroup(
            borderPanelTopLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 50, Short.MAX_VALUE)
        );
        // The four margin panels surround mainPanel in the frame's BorderLayout; initColours gives
        // them the background colour so they read as blank borders.
        getContentPane().add(borderPanelTop, BorderLayout.NORTH);
        borderPanelBottom.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelBottom.setPreferredSize(new java.awt.Dimension(100, 50));
        // Fonts and colours set here are replaced by initFontFace, initFontSizes, initColours and
        // initCommandReminder from the constructor.
        commandReminder.setFont(new java.awt.Font("Courier New", 0, 14));
        commandReminder.setForeground(new java.awt.Color(0, 204, 0));
        commandReminder.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        commandReminder.setText("Available Commands");
        GroupLayout borderPanelBottomLayout = new GroupLayout(borderPanelBottom);
        borderPanelBottom.setLayout(borderPanelBottomLayout);
        borderPanelBottomLayout.setHorizontalGroup(
            borderPanelBottomLayout.createParallelGroup(GroupLayout.LEADING)
            .add(borderPanelBottomLayout.createSequentialGroup()
                .addContainerGap()
                .add(commandReminder, GroupLayout.DEFAULT_SIZE, 699, Short.MAX_VALUE)
                .addContainerGap())
        );
        borderPanelBottomLayout.setVerticalGroup(
            borderPanelBottomLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, commandReminder, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
        );
        getContentPane().add(borderPanelBottom, BorderLayout.SOUTH);
        borderPanelLeft.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelLeft.setMinimumSize(new java.awt.Dimension(100, 10));
        borderPanelLeft.setPreferredSize(new java.awt.Dimension(220, 100));
        GroupLayout borderPanelLeftLayout = new GroupLayout(borderPanelLeft);
        borderPanelLeft.setLayout(borderPanelLeftLayout);
        borderPanelLeftLayout.setHorizontalGroup(
            borderPanelLeftLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 220, Short.MAX_VALUE)
        );
        borderPanelLeftLayout.setVerticalGroup(
            borderPanelLeftLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 450, Short.MAX_VALUE)
        );
        getContentPane().add(borderPanelLeft, BorderLayout.WEST);
        borderPanelRight.setBackground(new java.awt.Color(0, 0, 0));
        borderPanelRight.setMinimumSize(new java.awt.Dimension(100, 10));
        borderPanelRight.setPreferredSize(new java.awt.Dimension(280, 100));
        GroupLayout borderPanelRightLayout = new GroupLayout(borderPanelRight);
        borderPanelRight.setLayout(borderPanelRightLayout);
        borderPanelRightLayout.setHorizontalGroup(
            borderPanelRightLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 280, Short.MAX_VALUE)
        );
        borderPanelRightLayout.setVerticalGroup(
            borderPanelRightLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 450, Short.MAX_VALUE)
        );
        getContentPane().add(borderPanelRight, BorderLayout.EAST);
        mainPanel.setLayout(new java.awt.BorderLayout());
        mainPanel.setBackground(new java.awt.Color(0, 0, 0));
        mainPanel.setAutoscrolls(true);
        messageField.setBackground(new java.awt.Color(0, 0, 0));
        messageField.setFont(new java.awt.Font("Courier New", 0, 18));
        messageField.setForeground(new java.awt.Color(0, 204, 0));
        messageField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        messageField.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // The message field sits below the text inside mainPanel, so it shares the same margins.
        mainPanel.add(messageField, BorderLayout.SOUTH);
        jScrollPane2.setBackground(new java.awt.Color(0, 0, 0));
        jScrollPane2.setBorder(null);
        // Both scroll bars are hidden; the view still scrolls, and initTextArea's wheel listener
        // sets the hidden vertical bar directly.
        jScrollPane2.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane2.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane2.setPreferredSize(new java.awt.Dimension(700, 500));
        textArea.setBackground(new java.awt.Color(0, 0, 0));
        textArea.setColumns(20);
        textArea.setFont(new java.awt.Font("Courier", 0, 18));
        textArea.setForeground(new java.awt.Color(0, 204, 0));
        // Lines wrap at word boundaries to the area's width, and getCountOfLines counts those
        // wrapped rows.
        textArea.setLineWrap(true);
        textArea.setTabSize(4);
        // Placeholder text, cleared by initTextArea.
        textArea.setText("Welcome to IxsaLin.");
        textArea.setWrapStyleWord(true);
        textArea.setAutoscrolls(false);
        textArea.setCaretColor(new java.awt.Color(51, 102, 0));
        textArea.setSelectedTextColor(new java.awt.Color(153, 255, 153));
        textArea.setSelectionColor(new java.awt.Color(34, 68, 0));
        jScrollPane2.setViewportView(textArea);

        mainPanel.add(jScrollPane2, BorderLayout.CENTER);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }
    
    
    /**
     * Created in initComponents; textArea is always a MyTextArea from createTextArea, which the
     * line-count cast in the key handler depends on.
     */
    private JPanel borderPanelBottom;
    private JPanel borderPanelLeft;
    private JPanel borderPanelRight;
    private JPanel borderPanelTop;
    private JLabel commandReminder;
    private JScrollPane jScrollPane2;
    private JPanel mainPanel;
    private JTextField messageField;
    private JTextArea textArea;
    
}
