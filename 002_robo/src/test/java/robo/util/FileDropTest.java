/*
 * Builds a FileDrop on a panel that holds a child label and passes hand-made Transferables to
 * filesDropped, checking what reaches the listener. A Java file list and a text/uri-list string
 * both arrive as a File array in the field dropped. Plain text is refused and leaves dropped null.
 */
package robo.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class FileDropTest {

    /**
     * Set only by the listener built in dropOnPanelWithChild. JUnit makes a new instance for each
     * test, so it starts null in each one, which textWithoutFilesIsNotADrop relies on.
     */
    private File[] dropped;

    private FileDrop dropOnPanelWithChild(JPanel panel) {
        return new FileDrop(panel, BorderFactory.createLoweredBevelBorder(), true, files -> dropped = files);
    }

    @Test
    void fileListsAndLinuxUriListsReachTheListener() throws Exception {
        JPanel panel = new JPanel();
        JLabel child = new JLabel("map");
        panel.add(child);
        FileDrop drop = dropOnPanelWithChild(panel);
        // recursive: the child takes drops too
        assertNotNull(child.getDropTarget());

        final File a = new File("/tmp/a.robo");
        // Offers only javaFileListFlavor, whose data is a List of File; the listener receives it
        // as an array.
        assertTrue(drop.filesDropped(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(a);
            }
        }));
        assertArrayEquals(new File[] { a }, dropped);

        // The uri-list form that Linux desktops send arrives as one String of CRLF-separated
        // lines.
        final DataFlavor uriList = new DataFlavor("text/uri-list;class=java.lang.String");
        assertTrue(drop.filesDropped(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { uriList };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return uriList.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                // The "#" line is a uri-list comment and must be skipped, and %20 is decoded to a
                // space, giving /tmp/my map.map.
                return "# comment\r\nfile:///tmp/my%20map.map\r\n";
            }
        }));
        assertArrayEquals(new File[] { new File("/tmp/my map.map") }, dropped);
    }

    @Test
    void textWithoutFilesIsNotADrop() throws Exception {
        FileDrop drop = dropOnPanelWithChild(new JPanel());
        // StringSelection offers only string flavors, so a path sent as plain text does not count
        // as a file.
        assertFalse(drop.filesDropped(new StringSelection("/tmp/a.robo")));
        assertNull(dropped);
    }
}
