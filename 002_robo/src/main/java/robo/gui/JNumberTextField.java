/*
 * Rejects any insertion after which the whole text would no longer match a number pattern.
 */
package robo.gui;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that accepts only numbers.
 */
public class JNumberTextField extends JTextField {

    private static final int DECIMAL = 3;

    /**
     * @param format 2 for whole numbers, 3 for decimal numbers
     */
    public JNumberTextField(int columns, final int format) {
        super(columns);
        // Any format other than 3 gets the whole-number pattern. Both patterns accept empty text
        // or a lone minus, and the decimal one also accepts a trailing point or comma, so numbers
        // can be typed one character at a time.
        final String pattern = format == DECIMAL ? "-?\\d*([.,]\\d*)?" : "-?\\d*";
        setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str == null)
                    return;
                String current = getText(0, getLength());
                // Builds the text as it would read after insertion. For example, "12" with "a" at
                // offset 1 gives "1a2", which fails and is dropped.
                String result = current.substring(0, offs) + str + current.substring(offs);
                if (result.matches(pattern))
                    super.insertString(offs, str, a);
            }
        });
    }
}
