/*
 * Checks that the licence check refuses keys from two sources. The first is a key typed into the
 * askLicenseKey prompt, driven from the test thread while the call runs on the Swing thread. The
 * second is License objects built from a text file, a binary file, a missing file and a folder.
 */
package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check refuses every key, typed into the prompt or read from a licence file.
 */
class LicenseTest {

    @Test
    void aTypedKeyIsRefusedAndThePromptAsksAgain() throws Exception {
        final Controller controller = HeadlessController.get();
        // "pending" marks that askLicenseKey has not returned yet, which keeps it apart from a
        // returned null.
        final AtomicReference<Object> result = new AtomicReference<Object>("pending");
        // The call is queued on the Swing thread so this thread stays free to find and answer the
        // prompts.
        SwingUtilities.invokeLater(() -> result.set(controller.askLicenseKey(null, "", false, false)));

        JOptionPane first = MenuDriver.prompt(null);
        answer(first, "ABCD-1234-EFGH-5678", 0);
        // The refused key comes back prefilled in a new prompt.
        JOptionPane second = MenuDriver.prompt(first);
        SwingUtilities.invokeAndWait(() -> assertEquals("ABCD-1234-EFGH-5678", MenuDriver.all(second, JTextField.class).get(0).getText()));
        answer(second, null, 1);
        // This waits up to 100 × 100 ms = 10 s for the call to return after Cancel.
        for (int i = 0; i < 100 && "pending".equals(result.get()); i++)
            Thread.sleep(100);
        assertNull(result.get());
    }

    @Test
    void licenceFilesAreRefusedWithoutThrowing(@TempDir Path dir) throws Exception {
        // The key is padded with a space and a newline, and the check at the end expects it
        // without them.
        File text = Files.write(dir.resolve("license.txt"), " ABCD-EFGH-IJKL\n".getBytes(StandardCharsets.UTF_8)).toFile();
        File binary = Files.write(dir.resolve("lic.bin"), new byte[] { (byte) 0xFF, 0, (byte) 0xC3 }).toFile();
        File missing = dir.resolve("licNone.txt").toFile();
        // A folder passed as the file must also be refused without an exception.
        for (File f : new File[] { text, binary, missing, dir.toFile() }) {
            License lic = new License(f);
            assertFalse(lic.isValid(), f.getName());
            // The expiry warning puts the owner into its text.
            assertNotNull(lic.getDisplayOwner());
        }
        assertEquals("ABCD-EFGH-IJKL", new License(text).getEncoded());
    }

    /** Types the key (if any) and presses the button with the given index (0 = OK, 1 = Cancel). */
    private static void answer(final JOptionPane pane, final String key, final int button) throws Exception {
        // This runs on the Swing thread and waits, so the click has happened by the time it
        // returns.
        SwingUtilities.invokeAndWait(() -> {
            if (key != null)
                MenuDriver.all(pane, JTextField.class).get(0).setText(key);
            MenuDriver.all(pane, JButton.class).get(button).doClick();
        });
    }
}
