package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URI;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

/**
 * Help, website, the social page, map editor and upload each hand their address to the browser.
 * This machine has none, so the launcher reports the address it was given, and that is checked.
 */
class LinksTest {

    private final Controller c = HeadlessController.get();

    /** What the action hands to the browser launcher. */
    private static String handedOver(final Action action) {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            MenuDriver.onEdt(() -> {
                action.actionPerformed(null);
            });
        } finally {
            System.setErr(old);
        }
        String text = err.toString();
        return text.startsWith("Unable to open ") ? text.substring(15, text.indexOf(": ")) : text;
    }

    /** An action that only the ribbon or -alpha shows. */
    private Action field(String name) throws Exception {
        Field f = Controller.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Action) f.get(c);
    }

    @Test
    void helpAndMapEditorOpenTheirPagesInTheProgramFolder() {
        String help = handedOver(MenuDriver.action("HelpAction"));
        assertTrue(help.endsWith("misc/help_en/toc.htm"), help);
        assertTrue(new File(URI.create(help)).isFile(), help);
        String editor = handedOver(MenuDriver.action("MapEditorAction"));
        assertEquals(new File("mapeditor/index.html").getAbsoluteFile(), new File(URI.create(editor)));
        assertTrue(new File(URI.create(editor)).isFile(), editor);
    }

    @Test
    void websiteSocialPageAndUploadHandOnTheirAddresses() throws Exception {
        assertEquals("http://www.product-site.example", handedOver(MenuDriver.action("WWWAction")));
        assertEquals(c.getResourceManager().getFacebookLikeURL(), handedOver(field("facebookLikeAction")));
        // Upload has no page yet: it hands on an empty address, which opens nothing.
        assertEquals("", handedOver(field("uploadAction")));
    }
}
