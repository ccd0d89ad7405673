package robo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Drives the shared headless controller as a user does: finds its actions in the menu bar, runs
 * them on the event thread and answers the modal dialogs they open.
 */
final class MenuDriver {

    private MenuDriver() {
    }

    /** The action of the menu-bar item whose action class has this simple name. */
    static Action action(String actionClass) {
        return item(actionClass).getAction();
    }

    /** The menu-bar item whose action class has this simple name. */
    static JMenuItem item(String actionClass) {
        JMenuItem found = find(HeadlessController.get().getFrame().getJMenuBar(), actionClass);
        if (found == null)
            throw new AssertionError("no menu item for " + actionClass);
        return found;
    }

    private static JMenuItem find(MenuElement element, String actionClass) {
        if (element instanceof JMenuItem && !(element instanceof JMenu)) {
            Action a = ((JMenuItem) element).getAction();
            return a != null && a.getClass().getSimpleName().equals(actionClass) ? (JMenuItem) element : null;
        }
        for (MenuElement child : element.getSubElements()) {
            JMenuItem item = find(child, actionClass);
            if (item != null)
                return item;
        }
        return null;
    }

    /** Clicks the menu item on the event thread (a disabled item does nothing, as for a user). */
    static void click(String actionClass) {
        final JMenuItem item = item(actionClass);
        onEdt(new Runnable() {
            public void run() {
                item.doClick(0);
            }
        });
    }

    static void onEdt(final Runnable r) {
        onEdt(new Callable<Object>() {
            public Object call() {
                r.run();
                return null;
            }
        });
    }

    static <T> T onEdt(final Callable<T> c) {
        final AtomicReference<T> result = new AtomicReference<T>();
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        result.set(c.call());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result.get();
    }

    /**
     * Waits in the background for the next modal dialog and hands its content to the answer on
     * the event thread; the returned flag says whether one was answered.
     */
    static AtomicBoolean answerNextDialog(final Consumer<Container> answer) {
        final AtomicBoolean answered = new AtomicBoolean();
        Thread t = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 200; i++) {
                    for (final Window w : Window.getWindows()) {
                        if (w instanceof JDialog && w.isShowing()) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    answer.accept(((JDialog) w).getContentPane());
                                    answered.set(true);
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return answered;
    }

    /** Answers an option pane with this value (an option number, or the chosen entry of a list). */
    static Consumer<Container> option(final Object value) {
        return new Consumer<Container>() {
            public void accept(Container dialog) {
                JOptionPane pane = component(dialog, JOptionPane.class);
                if (!(value instanceof Integer)) {
                    pane.setInputValue(value);
                    pane.setValue(JOptionPane.OK_OPTION);
                } else
                    pane.setValue(value);
            }
        };
    }

    /** Chooses this file in a file chooser, with the filter whose description holds the text. */
    static Consumer<Container> chooseFile(final File file, final String filter) {
        return new Consumer<Container>() {
            public void accept(Container dialog) {
                JFileChooser chooser = component(dialog, JFileChooser.class);
                for (FileFilter f : chooser.getChoosableFileFilters())
                    if (filter != null && f.getDescription().contains(filter))
                        chooser.setFileFilter(f);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        };
    }

    /** Every component of the type inside c, depth first. */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** The button inside c with this text or tooltip. */
    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText()) || text.equals(b.getToolTipText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /** Waits for a showing option pane other than the previous one. */
    static JOptionPane prompt(JOptionPane previous) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    for (JOptionPane pane : all(w, JOptionPane.class))
                        if (pane != previous)
                            return pane;
            Thread.sleep(100);
        }
        throw new AssertionError("no prompt");
    }

    /** The first component of the type inside c, depth first. */
    static <T> T component(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T t = component((Container) child, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
