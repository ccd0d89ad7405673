package robo.util;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the system browser.
 */
public class BrowserLaunch {

    /**
     * Opens the url with the desktop's browser, or else with xdg-open. An empty
     * url is ignored; failures are printed, never thrown.
     */
    public static void openURL(String url) {
        if (url == null || url.trim().isEmpty())
            return;
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url.trim()));
            } else {
                new ProcessBuilder("xdg-open", url.trim()).start();
            }
        } catch (Exception e) {
            System.err.println("Unable to open " + url + ": " + e);
        }
    }
}
