/*
 * A frame that loads a web page into an HtmlPanel and appears only once the page has arrived. If
 * the URL is malformed or the panel cannot be built, the constructor returns early and the frame
 * is never shown. The "page" property listener packs the frame to the page, centers it, shows it
 * and brings it to the front. main opens a sample page.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import robo.Controller;
import robo.ResourceManager;
import robo.util.UsabilityUtil;

public class NagScreen extends JFrame {

    private HtmlPanel contentPane;


    public static void main(String[] args) throws URISyntaxException, IOException {
        // Needs a Controller instance, since the constructor reads labels and icons from its
        // resource manager.
        new NagScreen("http://product.example/nag/message.php?lang=en");
    }

    public NagScreen(String url) {
        try {
            contentPane = new HtmlPanel(new URI(url).toURL());
        } catch (Exception e) {
            // Any failure leaves the frame empty, untitled and hidden.
            return;
        }
        UsabilityUtil.makeEscapable(this);
        final ResourceManager rm = Controller.getInstance().getResourceManager();
        setTitle(rm.getLabel("start.NagScreenTitle"));
        setIconImage(rm.getApplicationImage("ico32"));

        final Container container = getContentPane();
        container.setLayout(new BorderLayout());

        final JScrollPane scrollPane = new JScrollPane(contentPane);
        container.add(scrollPane, BorderLayout.CENTER);

        // show the frame once the page has been loaded
        contentPane.addPropertyChangeListener("page", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Packing only after the page has loaded sizes the frame to its content; any later
                // page change repeats these steps.
                NagScreen.this.pack();
                Controller.center(NagScreen.this);
                NagScreen.this.setVisible(true);
                NagScreen.this.toFront();
            }
        });

    }


}
