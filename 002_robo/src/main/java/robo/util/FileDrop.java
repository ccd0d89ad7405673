package robo.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Lets the user drop files on a component. It takes Java file lists and the
 * text/uri-list form that Linux desktops send, and shows a border while files
 * are dragged over the component.
 */
public class FileDrop {

    /** Told about the files dropped. */
    public interface Listener {
        void filesDropped(File[] files);
    }

    private static final DataFlavor URI_LIST_FLAVOR = createUriListFlavor();

    private final Listener listener;

    /**
     * @param c the component to drop files on
     * @param dragBorder the border shown on c while files are dragged over it
     * @param recursive true to take drops on c's children too
     */
    public FileDrop(final Component c, final Border dragBorder, boolean recursive, Listener listener) {
        this.listener = listener;
        DropTargetAdapter dropListener = new DropTargetAdapter() {
            private Border normalBorder;
            private boolean showingDragBorder;

            @Override
            public void dragEnter(DropTargetDragEvent e) {
                if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
                        && !(URI_LIST_FLAVOR != null && e.isDataFlavorSupported(URI_LIST_FLAVOR))) {
                    e.rejectDrag();
                    return;
                }
                e.acceptDrag(DnDConstants.ACTION_COPY);
                if (c instanceof JComponent && !showingDragBorder) {
                    normalBorder = ((JComponent) c).getBorder();
                    ((JComponent) c).setBorder(dragBorder);
                    showingDragBorder = true;
                }
            }

            @Override
            public void dragExit(DropTargetEvent e) {
                restoreBorder();
            }

            @Override
            public void drop(DropTargetDropEvent e) {
                try {
                    e.acceptDrop(DnDConstants.ACTION_COPY);
                    e.dropComplete(filesDropped(e.getTransferable()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.dropComplete(false);
                } finally {
                    restoreBorder();
                }
            }

            private void restoreBorder() {
                if (showingDragBorder) {
                    ((JComponent) c).setBorder(normalBorder);
                    showingDragBorder = false;
                }
            }
        };
        addDropTarget(c, dropListener, recursive);
    }

    private static void addDropTarget(Component c, DropTargetAdapter dropListener, boolean recursive) {
        new DropTarget(c, DnDConstants.ACTION_COPY, dropListener, true);
        if (recursive && c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                addDropTarget(child, dropListener, true);
    }

    /**
     * Hands the files in the transferable to the listener.
     *
     * @return false when it holds no files
     */
    boolean filesDropped(Transferable t) throws Exception {
        List<File> files = new ArrayList<File>();
        if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            for (Object file : (List<?>) t.getTransferData(DataFlavor.javaFileListFlavor))
                files.add((File) file);
        } else if (URI_LIST_FLAVOR != null && t.isDataFlavorSupported(URI_LIST_FLAVOR)) {
            for (String line : ((String) t.getTransferData(URI_LIST_FLAVOR)).split("\r?\n")) {
                line = line.trim();
                // Lines starting with # are comments in a uri-list.
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                try {
                    files.add(new File(new URI(line)));
                } catch (Exception e) {
                    // not a file URI
                }
            }
        }
        if (files.isEmpty())
            return false;
        listener.filesDropped(files.toArray(new File[0]));
        return true;
    }

    private static DataFlavor createUriListFlavor() {
        try {
            return new DataFlavor("text/uri-list;class=java.lang.String");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
