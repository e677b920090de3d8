/*
 * Replaces Swing's one-pixel caret with a bar THICKNESS pixels wide. damage stores the caret's
 * area in the inherited x, y, width and height fields and requests a repaint of it. paint draws
 * the bar at the current dot. When the text has moved under the caret, paint first repaints the
 * old area and then stores the new one, so no stale bar is left behind.
 */
package ixsalin;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * A caret a few pixels wide, drawn in the text area's caret colour, for people who lose sight
 * of the normal one-pixel caret.
 */
public class ThickCaret extends DefaultCaret {

    private static final int THICKNESS = 3;


    /**
     * The caret's bounds cover the whole thick caret, so every repaint, blinking or moving,
     * clears all of it.
     */
    protected synchronized void damage(Rectangle r) {
        // A null rectangle leaves the stored bounds unchanged.
        if (r == null) return;
        x = r.x;
        y = r.y;
        width = THICKNESS;
        height = r.height;
        repaint();
    }


    public void paint(Graphics g) {
        if (!isVisible()) return;
        JTextComponent component = getComponent();
        try {
            Rectangle r = component.modelToView(getDot());
            // When modelToView gives no rectangle, nothing is drawn this time.
            if (r == null) return;
            // The text moved under the caret (e.g. a new font size): clear the old place first.
            if (r.x != x || r.y != y || r.height != height) {
                // This repaint still uses the old bounds, so it clears the old bar before damage
                // moves the bounds to r.
                repaint();
                damage(r);
            }
            g.setColor(component.getCaretColor());
            // When the dot is outside the document, modelToView throws, and the empty catch below
            // leaves the caret undrawn for that paint.
            g.fillRect(r.x, r.y, THICKNESS, r.height);
        } catch (BadLocationException e) {
        }
    }


}// END CLASS
