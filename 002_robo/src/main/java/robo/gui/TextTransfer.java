/*
 * Copies a string to the system clipboard by wrapping it in a StringSelection.
 */
package robo.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Puts text on the system clipboard.
 */
public class TextTransfer {

    public void setClipboardContents(String text) {
        StringSelection selection = new StringSelection(text);
        // The selection is also passed as the clipboard owner, which StringSelection can serve as.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
