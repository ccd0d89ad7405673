/*
 * Shows the plugin log in its own window: the constructor reads pluginLog.txt from the application
 * directory line by line into a read-only text area below a fixed heading, places it in a scroll
 * pane above a close button, then packs, centers and shows the frame. actionPerformed disposes the
 * frame when that button fires.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import robo.Controller;
import robo.ResourceManager;

/**
 * this class is used for showing plugin log information in a separate window
 * 
 */
public class PluginLogFrame extends JFrame implements ActionListener {

	private JTextArea logArea;
	private JButton disposeButton;
        /**
         * Field initializers run before the constructor body, so rm is ready for the title and
         * icon lookups.
         */
        private ResourceManager rm = Controller.getInstance().getResourceManager();

	public PluginLogFrame() {
		this.setTitle(rm.getLabel("action.LogInfo"));
		this.setIconImage(rm.getImageIcon("ico32").getImage());
		this.applyComponentOrientation(Controller.getInstance().getComponentOrientation());

		// create panel showing log
		JPanel logPanel = new JPanel();
		this.logArea = new JTextArea(30, 40);
		this.logArea.setLineWrap(false);
		this.logArea.setEditable(false);
		this.logArea.append("All plugins loaded are listed below.\n");
                this.logArea.append("\n");
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(ResourceManager.APP_DIR + "pluginLog.txt"));
			String line = "";
			while ((line = reader.readLine()) != null) {
				// readLine drops line terminators, so each line gets its newline back here.
				this.logArea.append(line + "\n");
			}
		} catch (Exception e) {
			// On a read failure the area keeps the lines appended before it.
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JScrollPane outputPane = new JScrollPane(this.logArea);
		logPanel.add(outputPane);

		// create option panel
		JPanel buttonPanel = new JPanel();

		// create close button
		this.disposeButton = new JButton(rm.getLabel("common.Close"));
		// The frame is its own listener, so actionPerformed checks the event source.
		this.disposeButton.addActionListener(this);

		// add buttons to the option panel
		buttonPanel.add(this.disposeButton);

		// set contents of the frame
		Container container = this.getContentPane();
		container.setLayout(new BorderLayout());
		container.add(outputPane, BorderLayout.CENTER);
		container.add(buttonPanel, BorderLayout.SOUTH);

		// pack, center and make visible
		this.pack();
		// Centering comes after pack so it uses the final frame size.
		Controller.center(this);
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.disposeButton)
			this.dispose();
	}

}
