package robo.gui;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Text pane of the script editor, with an insert method like that of a text area.
 */
public class BasicTextPane extends JTextPane {

    private static final long serialVersionUID = -3011529164307512866L;

    public BasicTextPane(StyledDocument doc) {
        super(doc);
    }

    /**
     * Inserts the text into the document at the given position, leaving any selection in place.
     */
    public void insert(String text, int pos) {
        try {
            getDocument().insertString(pos, text, null);
        } catch (BadLocationException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
