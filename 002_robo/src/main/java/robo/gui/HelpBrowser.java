/*
 * Opens a window that loads the help table of contents for the current locale into a read-only
 * HTML pane and follows links inside it, handing links whose text starts with "http" to the
 * external browser.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import robo.Controller;
import robo.ResourceManager;
import robo.util.BrowserLaunch;

/**
 * Help browser
 */
public class HelpBrowser extends JFrame implements HyperlinkListener {
    private JEditorPane helpPane = new JEditorPane();
    private String documentRoot;
    private static final ResourceManager rm = Controller.getInstance().getResourceManager();

    public HelpBrowser() {
        helpPane.setEditable(false);
        // The path is relative to the working directory and built from the locale's language code,
        // e.g. "en" gives misc/help_en/toc.htm.
        documentRoot = "misc/help_" + rm.getCurrentLocale().getLanguage() + "/toc.htm";

        URL url = null;
        try {
            // If building the URL fails, url stays null and setPage below fails as well; both
            // errors are printed and the pane stays empty.
            url = new File(documentRoot).toURL();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            helpPane.setPage(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setTitle(Controller.getInstance().getResourceManager().getLabel("frame.HelpTitle"));
        setSize(700, 500);
        setIconImage(Controller.getInstance().getResourceManager().getApplicationImage("helpico16"));
        Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(new JScrollPane(helpPane), BorderLayout.CENTER);
        helpPane.addHyperlinkListener(this);

        Controller.center(this);
        setVisible(true);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {

        // Only clicks are handled; hover enter and exit events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                // The test uses the link's raw text, so relative links inside the help pages load
                // in this pane while http and https links open outside it.
                if (e.getDescription().startsWith("http")) {
                    BrowserLaunch.openURL(e.getDescription());
                } else {
                    helpPane.setPage(e.getURL());
                }
            } catch (IOException ioe) {

            }
        }
    }
}
