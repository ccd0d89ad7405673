package robo.gui;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import robo.util.BrowserLaunch;

/**
 * A read-only HTML text. A click on a link runs the action registered for its
 * href with {@link #addHyperlinkListener(String, Runnable)}; other links open
 * in the system browser.
 */
public class HtmlPanel extends JEditorPane {

    private final Map<String, Runnable> linkActions = new HashMap<String, Runnable>();

    public HtmlPanel(String html) {
        init();
        setContent(html);
    }

    /**
     * Loads the page at the url; the "page" property fires once it is loaded.
     */
    public HtmlPanel(URL url) throws IOException {
        init();
        setPage(url);
    }

    private void init() {
        setContentType("text/html");
        setEditable(false);
        setOpaque(false);
        // Lets the HTML take the component's font instead of the default serif one.
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    linkActivated(e.getDescription());
            }
        });
    }

    /**
     * Shows the given HTML; text without an html tag is wrapped in one. Null
     * shows nothing.
     */
    public void setContent(String html) {
        if (html == null)
            html = "";
        if (!html.trim().toLowerCase().startsWith("<html"))
            html = "<html><body>" + html + "</body></html>";
        setText(html);
        setCaretPosition(0);
    }

    /**
     * Runs action instead of opening the browser when the link with this href is clicked.
     */
    public void addHyperlinkListener(String href, Runnable action) {
        linkActions.put(href, action);
    }

    void linkActivated(String href) {
        Runnable action = linkActions.get(href);
        if (action != null)
            action.run();
        else
            BrowserLaunch.openURL(href);
    }
}
