/*
 * An about window that builds its content, lets Escape close it, centers itself and shows at once.
 * setContent fills the frame with a header image, three tabs rendered from HTML (About with
 * version and license details, Thanks, and System with paths, option flags and runtime properties)
 * and an OK button that disposes the frame. The About tab's license link asks for a key and then
 * calls setContent again. Because setContent clears the content pane first, it can rebuild the
 * whole window so the new license details show.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import org.pushingpixels.substance.api.SubstanceConstants;

import robo.ApplicationInfo;
import robo.Controller;
import robo.License;
import robo.ResourceManager;
import robo.util.ListStrings;
import robo.util.UsabilityUtil;

public class InfoFrame extends JFrame implements ActionListener {

	/**
	 * Kept as a field so actionPerformed can tell it apart by identity.
	 */
	private JButton okButton;
	
	public InfoFrame() {
		// setContent fixes the 400x540 size, so it runs before the frame is centered and shown.
		setContent();
		UsabilityUtil.makeEscapable(this);
		Controller.center(this);
		setVisible(true);
	}
	
	private void setContent() {
		// Final so that the link handler's anonymous Runnable can use it.
		final ResourceManager rm = Controller.getInstance().getResourceManager();
		setTitle(rm.getLabel("info.InfoTitle"));
		setIconImage(rm.getApplicationImage("ico32"));
		setSize(400, 540);
		setResizable(false);
		
		Container content = getContentPane();
        final Container container = content;
        // Clearing first lets setContent run again from the license link without stacking a second
        // set of components.
        container.removeAll();
		
		content.setLayout(new BorderLayout());

        final ImageIcon imageIcon = rm.getImageIcon("RoboInfo");

        JLabel head = new JLabel(imageIcon);
		content.add(head, BorderLayout.NORTH);

        // Default license text from the resource manager; it is replaced below when a valid
        // license exists.
        String licTxt = "<li>" + rm.getLicenseInfo() + "</li>";
        // Maps a link's href to the action it runs; createTab registers each entry on the HTML
        // panel.
        final HashMap<String, Runnable> hyperlinkListeners = new HashMap<String, Runnable>();
        hyperlinkListeners.put("enterLicKey", new Runnable() {
            @Override
            public void run() {
                // With no license, an empty string is passed as the current encoded key.
                final License license = rm.getLicense();
                Controller.getInstance().askLicenseKey(InfoFrame.this, license == null ? "" : license.getEncoded(), false, false);
                System.out.println("renew");
                // Rebuilds the whole window with the license now stored, then revalidates so the
                // new components are laid out.
                setContent();
                container.revalidate();
            }
        });

        final License lic = rm.getLicense();
        // Only a license that is present and valid gets the four detail items; otherwise the
        // default text stays.
        if (lic != null && lic.isValid())
            licTxt = "<li>Licensed to: <b>" + lic.getDisplayOwner() + "</b> </li>" +
                    "<li>Type: " + lic.getType() + "</li>" +
                    "<li>Expiration date: " + lic.getExpirationDateString() + "</li>" +
                    "<li>Quantity: " + lic.getQuantity() + "</li>";

        // SwingConstants.BOTTOM puts the tab strip below the pages.
        final JTabbedPane tabs = new JTabbedPane(SwingConstants.BOTTOM);
        // The "enterLicKey" href here must equal the key in hyperlinkListeners, or the link does
        // nothing.
        tabs.add("About", createTab("<table border=\"0\" cellpadding=\"10\">" +
                " <tr><td>" +
                "    <h3>RoboMind</h3>" +
                "    <ul>" +
                "        <li>" + ApplicationInfo.VERSION_LONG + "</li>" +
                "        <li>Example Labs</li>" +
                "        <li>" + ApplicationInfo.COPYRIGHT + "</li>" +
                "        <li>http://www.product.example</li>" +
                "    </ul>" +
                "    <h3>License</h3" +
                "    <ul>" + licTxt +
                "         <li><a href=\"enterLicKey\">Enter license key</a></li>" +
                "    </ul>" +
                "</td></tr></table></body></html>", hyperlinkListeners));

        // This tab has no links, so the one-argument createTab registers no handlers.
        tabs.add("Thanks", createTab("<table border=\"0\" cellpadding=\"10\">" +
                " <tr><td>" +
                "    <h3>Thanks to</h3" +
                "    <ul>" +
                "        <li>The RoboMind translators: " +
                "        <table border=\"0\" cellpadding=\"3\">" +
                "        <tr><td><i>Arabic<i></td><td></td>    <td>Nadia Sample</td></tr>" +
                "        <tr><td><i>Bengali<i></td><td></td>    <td>Ravi Example</td></tr>" +
                "        <tr><td><i>Bulgarian<i></td><td></td>    <td>Ivan Testov</td></tr>" +
                "        <tr><td><i>Catalan<i></td><td></td>     <td>Jordi Exemple</td></tr>" +
                "        <tr><td><i>Chinese<i></td><td></td>     <td>Li Yangben</td></tr>" +
                "        <tr><td><i>Czech<i></td><td></td>     <td>Jan Vzor</td></tr>" +
                "        <tr><td><i>French<i></td><td></td>     <td>Paul Modele,<br>Marc Essai,<br>Luc Specimen</td></tr>" +
                "        <tr><td><i>German<i></td><td></td>     <td>Hans Muster,<br>Karl Beispiel</td></tr>" +
                "        <tr><td><i>Greek<i></td><td></td>     <td>Nikos Paradeigma</td></tr>" +
                "        <tr><td><i>Hebrew<i></td><td></td>     <td>Avi Dugma</td></tr>" +
                "        <tr><td><i>Hungarian<i></td><td></td>     <td>Pista Minta</td></tr>" +
                "        <tr><td><i>Indonesian<i></td><td></td>     <td>Budi Contoh</td></tr>" +
                "        <tr><td><i>Italian<i></td><td></td>     <td>Mario Esempio</td></tr>" +
                "        <tr><td><i>Japanese<i></td><td></td>     <td>Taro Yamada</td></tr>" +
                "        <tr><td><i>Korean<i></td><td></td>     <td>Min Yesi</td></tr>" +
                "        <tr><td><i>Polish<i></td><td></td>     <td>Piotr Przyklad</td></tr>" +
                "        <tr><td><i>Portuguese<i></td><td></td>     <td>Joao Exemplo</td></tr>" +
                "        <tr><td><i>Russian<i></td><td></td>     <td>Sergei Primerov</td></tr>" +
                "        <tr><td><i>Slovak<i></td><td></td>     <td>Peter Vzorka,<br>Eva Ukazka</td></tr>" +
                "        <tr><td><i>Slovenian<i></td><td></td>     <td>Marko Primer</td></tr>" +
                "        <tr><td><i>Spanish<i></td><td></td>     <td>Juan Ejemplo,<br>Ana Muestra</td></tr>" +
                "        <tr><td><i>Swedish<i></td><td></td>     <td>Sven Exempel</td></tr>" +
                "        <tr><td><i>Thai<i></td><td></td>     <td>Somchai  Tuayang</td></tr>" +
                "        <tr><td><i>Turkish<i></td><td></td>     <td>Ali Ornek,<br>Mehmet Deneme</td></tr>" +
                "        <tr><td><i>Ukrainian<i></td><td></td>     <td>Taras Zrazok</td></tr>" +
                "        </table>" +

                "            <li>Tom Mapper, for the online RoboMind Map Editor. " +
                "            <li>Alan Smith, Bob Jones for the NQC compiler. " +
                "            <li>Carl Weston for the Substance look and feel. " +
                "            <li>Tango Desktop team for most of the icons." +
                "            <li>Dirk Maas and Eric Wong for the Mac OS startup script. " +
                "            <li>Fred Baker for the MSI Installer. " +
                "            <li>Gary Lane for some of the textures. " +
                "            <li>Henry Moss for the Inno Setup compiler. " +
                "            <li>Igor Nowak for Launch4j. " +
                "                    </ul>" +
                "</td></tr></table></body></html>"));

        // Values are read each time setContent runs. The working directory is shown as the
        // installation directory, and each Controller option adds a word followed by a space:
        // right-to-left when the GUI is not left-to-right, plus demo, web and local.
        tabs.add("System", createTab("<table border=\"0\" cellpadding=\"10\">" +
                " <tr><td>" +
                "    <h3>System</h3>" +
                "    <ul>" +
                "        <li><i>Installation dir</i> :<br>" + System.getProperty("user.dir") + File.separator + "</li>" +
                "        <li><i>RoboMind user dir</i> :<br>" + rm.getRoboMindUserDir() + "</li>" +
                "        <li><i>Available tools</i> :<br>" + ListStrings.toString(new ListStrings.Transformer<File>() {
                    @Override
                    public String transform(File file) {
                        // Each tool directory is listed by its name only, not its full path.
                        return file.getName();
                    }
                }, ResourceManager.getToolDirs(), "", "", ", ") + "</li>" +
                "        <li><i>Options</i> : "
                + ( Controller.getInstance().isGuiLeftToRight() ? "" : "right-to-left ")
                + ( Controller.getInstance().demo ? "demo " : "")
                + ( Controller.getInstance().web ? "web " : "")
                + ( Controller.getInstance().local ? "local " : "") + "</li>" +
                "        <li><i>Runtime</i> : " + System.getProperty("java.runtime.name") + "</li>" +
                "        <li><i>Version</i> : " + System.getProperty("java.runtime.version") + "</li>" +
                "        <li><i>Vendor</i> : " + System.getProperty("java.vm.vendor") + "</li>" +
                "        <li><i>OS</i> : " + System.getProperty("os.name") + "</li>" +
                "        </ul>" +
                "</td></tr></table></body></html>"));

        // Drops the tab border; the client property asks the Substance look and feel for its
        // single-placement content border.
        tabs.setBorder(null);
        tabs.putClientProperty("substancelaf.tabbedPaneContentBorderKind",
                SubstanceConstants.TabContentPaneBorderKind.SINGLE_PLACEMENT);

        container.add(tabs, BorderLayout.CENTER);

		okButton = new JButton(rm.getLabel("common.OK"));
		// White background and no focus ring on the only button.
		okButton.setBackground(Color.white);
		okButton.addActionListener(this);
        okButton.setFocusPainted(false);
		
		// Right-aligned, with 10-pixel horizontal and vertical gaps.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		
		buttonPanel.add(okButton);
		
		container.add(buttonPanel, BorderLayout.SOUTH);
	}

    private JComponent createTab(String content) {
        return createTab(content, null);
    }

    private JComponent createTab(String content, Map<String, Runnable> hyperlinkListeners) {

        // A null map skips registration; otherwise each href is bound to its Runnable on the
        // panel.
        final HtmlPanel htmlPanel = new HtmlPanel(content);
        if (hyperlinkListeners != null)
            for (String url : hyperlinkListeners.keySet()) htmlPanel.addHyperlinkListener(url, hyperlinkListeners.get(url));
        final JScrollPane scrollPane = new JScrollPane(htmlPanel);

        scrollPane.setBorder(null);
        // One scroll step moves 10 pixels instead of the default unit increment.
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        return scrollPane;
    }

    public void actionPerformed(ActionEvent e) {
		// Only the OK button closes the frame here; Escape is handled by makeEscapable.
		if (e.getSource() == okButton) {
			dispose();
		}		
	}
}
