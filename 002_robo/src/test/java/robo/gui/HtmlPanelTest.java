/*
 * Checks that an HtmlPanel runs the action registered for a link only on an ACTIVATED hyperlink
 * event, by firing events straight at the panel and counting the runs.
 */
package robo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

class HtmlPanelTest {

    @Test
    void aRegisteredLinkRunsItsActionOnlyWhenActivated() {
        HtmlPanel panel = new HtmlPanel("<a href=\"enterLicKey\">Enter license key</a>");
        final AtomicInteger runs = new AtomicInteger();
        panel.addHyperlinkListener("enterLicKey", runs::incrementAndGet);
        // The URL is null, so the listener can only match this link by the event's description,
        // the same text it was registered under.
        panel.fireHyperlinkUpdate(new HyperlinkEvent(panel, HyperlinkEvent.EventType.ENTERED, null, "enterLicKey"));
        assertEquals(0, runs.get());
        panel.fireHyperlinkUpdate(new HyperlinkEvent(panel, HyperlinkEvent.EventType.ACTIVATED, null, "enterLicKey"));
        assertEquals(1, runs.get());
    }
}
