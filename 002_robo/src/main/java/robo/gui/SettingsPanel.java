/*
 * Shows a two-tab settings window: one tab for languages, default directories and update checking,
 * the other for skin, script colors, ribbon and syntax highlighting. Each tab reads its starting
 * values from the resource manager's preferences. On OK, each tab writes its own map of preference
 * keys through savePreferences, general first. The window then closes, asks about a restart and
 * pushes the chosen script colors into the script and run panels. The color tab keeps the current
 * text and background colors in two fields shared by the theme box, the color selectors and the OK
 * handler.
 */
package robo.gui;

import com.jidesoft.swing.SearchableUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import robo.Controller;
import robo.ResourceManager;
import robo.RoboMind;
import robo.util.UsabilityUtil;

/**
 * This class contains general settings. Some require a restart
 */
public class SettingsPanel extends JFrame implements ActionListener {

	/**
	 * Field initializers run in order, so controller is set before rm reads its resource manager
	 * from it.
	 */
	private Controller controller = Controller.getInstance();
	private ResourceManager rm = controller.getResourceManager();

	private JTabbedPane tabbedPane;
	private GeneralTab generalTab;
	private ColorTab colorTab;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Creates a settings panel in a frame, with components and adds listeners to that components.
	 */
	public SettingsPanel() {
		// The orientation is applied after initGui so it reaches every child component built
		// there, not just the frame.
		initGui();
		UsabilityUtil.makeEscapable(this);
		applyComponentOrientation(controller.getComponentOrientation());
		setVisible(true);
		// Queued on the event thread so the window is raised after the pending show events have
		// been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				toFront();
			}
		});
	}

	/**
	 * Initializes the GUI
	 */
	private void initGui() {
		setTitle(rm.getLabel("settings.SettingsTitle"));
		setSize(500, 450);
		setIconImage(rm.getApplicationImage("ico32"));
		Controller.center(this);
		tabbedPane = new JTabbedPane();

		/* Add tabs */
		// General
		generalTab = new GeneralTab();
		tabbedPane.addTab(rm.getLabel("settings.GeneralTab"), rm.getImageIcon("32.settings"), generalTab,
				rm.getLabel("settings.GeneralTabDesc"));

		// View/Colors
		colorTab = new ColorTab();
		tabbedPane.addTab(rm.getLabel("settings.ViewTab"), rm.getImageIcon("32.colors"), colorTab,
				rm.getLabel("settings.ColorsTabDesc"));
		// Opens on the general tab each time the window is created.
		tabbedPane.setSelectedIndex(0);

		// Buttons: ok/cancel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(rm.getLabel("common.OK"));
		cancelButton = new JButton(rm.getLabel("common.Cancel"));
		// Cancel is added before OK, so with right-aligned flow OK ends up at the far right in a
		// left-to-right layout.
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);

		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		container.add(tabbedPane, BorderLayout.CENTER);
		container.add(buttonPanel, BorderLayout.SOUTH);

		// Adds actionlisteners.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == cancelButton) {
			// Cancel discards all edits; nothing is written to preferences.
			dispose();
		} else if (source == okButton) {
			try {
				// General settings are stored first. If that save throws, colors are not stored,
				// no restart prompt appears, the open panels keep their old colors and the frame
				// stays open under the error.
				generalTab.save();
				colorTab.save();
				// The settings window is closed before the prompt, which is parented to the main
				// frame instead.
				dispose();

				// With OK_CANCEL_OPTION, OK returns 0, the same value as YES_OPTION, so the check
				// below matches OK; Cancel or closing the dialog gives a different value.
				int option = JOptionPane.showConfirmDialog(controller.getFrame(),
						rm.getLabel("settings.SettingsRequireRestart"), rm.getLabel("settings.SettingsTitle"),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
						rm.getImageIcon("informationDialog"));

				// The new colors are applied to the open panels whatever the restart answer is;
				// the remaining saved values are only written to preferences here.
				controller.getScriptPanel().setTextColor(colorTab.codeTextColor);
				controller.getScriptPanel().setBackgroundColor(colorTab.codeBackgroundColor);
				controller.getRunPanel().setColorTheme(colorTab.codeBackgroundColor, colorTab.codeTextColor);
				if (option == JOptionPane.YES_OPTION) {
					RoboMind.restartApplication();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				JOptionPane.showMessageDialog(this, e1.getLocalizedMessage(), rm.getLabel("common.Error"),
						JOptionPane.ERROR_MESSAGE, rm.getImageIcon("errorDialog"));
			}
		}
	}

	/**
	 * This class displays settings concerning the RoboLanguageDefinition-file and the Locale.
	 */
	private class GeneralTab extends JPanel implements ActionListener {

		/**
		 * One chooser is shared by all three directory selectors, so each opens in the last place
		 * any of them used.
		 */
		private JFileChooser fileChooser = new JFileChooser();

		private LanguageComboBox languageBox;
		private LanguageComboBox RLDBox;
		private JCheckBox useRLDDetection;
		private JCheckBox checkForUpdates;
		private FileSelector scriptFileSelector;
		private FileSelector mapFileSelector;
		private FileSelector snapshotFileSelector;
		private File[] supportedRLDs;

		/**
		 * Saves all settings
		 * 
		 * @throws IOException
		 */
		public void save() throws IOException {
			// store all preferences
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Language", languageBox.getSelectedLanguage());
			properties.put("RoboLanguageDefinition", RLDBox.getSelectedLanguage());
			properties.put("DefaultScriptDir", scriptFileSelector.getFileName());
			properties.put("DefaultMapDir", mapFileSelector.getFileName());
			properties.put("DefaultSnapshotDir", snapshotFileSelector.getFileName());
			properties.put("UseRLDDetection", Boolean.toString(useRLDDetection.isSelected()));
			properties.put("CheckForUpdates", Boolean.toString(checkForUpdates.isSelected()));

			SettingsPanel.this.rm.savePreferences(properties);
		}

		/**
		 * Builds the language, directory and update settings.
		 */
		public GeneralTab() {
			fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			/* Create the panel to hold the settings. */
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			setLayout(gridbag);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridwidth = 1;

			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 20, 5, 5);
			// Three rows: GUI language, script definition language and the detection checkbox.
			JPanel langPanel = new JPanel(new GridLayout(3, 1, 10, 10));
			langPanel.setBorder(BorderFactory.createTitledBorder(SettingsPanel.this.rm.getLabel("settings.Language")));
			/**
			 * Language
			 */
			JPanel guiLangPanel = new JPanel(new BorderLayout(5, 0));
			JLabel label = new JLabel(SettingsPanel.this.rm.getLabel("settings.GuiLanguage"));
			// The fixed 100-pixel label width lines the two combo boxes up with each other.
			label.setPreferredSize(new Dimension(100, 10));

			languageBox = new LanguageComboBox(rm.getSupportedLocales(), rm.getCurrentLocale());
			// In right-to-left layouts the label moves to the east side so it still precedes the
			// combo box in reading order.
			if (controller.isGuiLeftToRight()) {
				guiLangPanel.add(label, BorderLayout.WEST);
			} else {
				guiLangPanel.add(label, BorderLayout.EAST);
			}
			guiLangPanel.add(languageBox, BorderLayout.CENTER);

			langPanel.add(guiLangPanel);
			/**
			 * RLD
			 */

			JPanel rldLangPanel = new JPanel(new BorderLayout(5, 0));
			JLabel rldlabel = new JLabel(SettingsPanel.this.rm.getLabel("settings.ScriptDefinition"));
			rldlabel.setPreferredSize(new Dimension(100, 10));

			RLDBox = new LanguageComboBox(SettingsPanel.this.rm.getSupportedRLDLocales(),
					SettingsPanel.this.rm.getRLDLocale());
			if (controller.isGuiLeftToRight()) {
				rldLangPanel.add(rldlabel, BorderLayout.WEST);
			} else {
				rldLangPanel.add(rldlabel, BorderLayout.EAST);
			}
			rldLangPanel.add(RLDBox, BorderLayout.CENTER);

			langPanel.add(rldLangPanel);

			JPanel guessPanel = new JPanel(new BorderLayout(5, 0));
			// A blank label of the same width indents the checkbox so it lines up under the combo
			// boxes.
			label = new JLabel(" ");
			label.setPreferredSize(new Dimension(100, 10));
			guessPanel.add(label, BorderLayout.WEST);

			useRLDDetection = new JCheckBox(rm.getLabel("settings.UseRLDDetection"));
			useRLDDetection.setSelected(rm.getBooleanPreference("UseRLDDetection"));
			guessPanel.add(useRLDDetection, BorderLayout.CENTER);

			langPanel.add(guessPanel);

			// The constraints object is reused for every panel, so each field that matters is set
			// again before it is applied.
			c.gridwidth = 1;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 10, 5, 10);
			gridbag.setConstraints(langPanel, c);
			add(langPanel);

			/**
			 * Directories
			 */
			JPanel directoriesPanel = new JPanel(new GridLayout(3, 1, 10, 10));
			directoriesPanel.setBorder(BorderFactory.createTitledBorder(rm.getLabel("settings.DefaultDirectories")));

			// Scripts
			label = new JLabel(rm.getLabel("settings.DefaultScriptDirectory"));
			scriptFileSelector = new FileSelector(label, rm.getPreference("DefaultScriptDir"), fileChooser);
			directoriesPanel.add(scriptFileSelector);

			// Maps
			label = new JLabel(rm.getLabel("settings.DefaultMapDirectory"));
			mapFileSelector = new FileSelector(label, rm.getPreference("DefaultMapDir"), fileChooser);
			directoriesPanel.add(mapFileSelector);

			// Snapshots
			label = new JLabel(rm.getLabel("settings.DefaultSnapshotDirectory"));
			snapshotFileSelector = new FileSelector(label, rm.getPreference("DefaultSnapshotDir"), fileChooser);
			directoriesPanel.add(snapshotFileSelector);

			c.weightx = 1.0;
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(5, 10, 5, 10);
			gridbag.setConstraints(directoriesPanel, c);
			add(directoriesPanel);
			
			/* Updates panel. */
			checkForUpdates = new JCheckBox(rm.getLabel("settings.CheckForUpdates"),
					rm.getBooleanPreference("CheckForUpdates"));
			c.weightx = 1.0;
			c.gridx = 0;
			// Row 2 is left empty; GridBagLayout gives an empty row no height, so the checkbox
			// sits directly below the directories.
			c.gridy = 3;
			c.insets = new Insets(5, 10, 5, 10);
			gridbag.setConstraints(checkForUpdates, c);
			add(checkForUpdates);
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * Builds the view settings. codeTextColor and codeBackgroundColor hold the colors that will be
	 * saved and applied, kept in step with the selectors and the theme box.
	 */
	private class ColorTab extends JPanel implements ActionListener, ItemListener {
		private JComboBox skinBox;
		private JComboBox themeBox;

		private ColorSelector bgColorSelector;
		private ColorSelector textColorSelector;

		Color codeTextColor;
		Color codeBackgroundColor;

		private JCheckBox useRibbonCheckBox;
		private JCheckBox useSyntaxCheckBox;

		/**
		 * Builds the view settings: skin, script colors, ribbon and syntax highlighting.
		 */
		public ColorTab() {
			// Read settings from preferences
			codeTextColor = new Color(Integer.parseInt(rm.getPreference("ScriptTextColor"), 16) | 0xff000000, false);
			codeBackgroundColor = new Color(Integer.parseInt(rm.getPreference("ScriptBackgroundColor"), 16)
					| 0xff000000, false);

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(gridbag);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridwidth = 1;
			/* Create the skins panel */
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 10, 5, 10);
			JPanel skinPanel = new JPanel(new GridLayout(1, 2, 10, 10));
			skinPanel.add(new JLabel(rm.getLabel("settings.SelectSkin")));

			File[] skinFolders = rm.getAvailableSkinFolders();
			String[] skinNames = new String[skinFolders.length];
			// Falls back to the first entry when no folder name matches the current skin's folder;
			// selecting index 0 needs at least one skin folder.
			int skinIx = 0;
			for (int ix = 0; ix < skinFolders.length; ix++) {
				File skin = skinFolders[ix];
				if (skinFolders[ix].getName().equals(rm.getSkin().getSkinFolder().getName())) {
					skinIx = ix;
				}
				skinNames[ix] = skin.getName();
			}
			skinBox = new JComboBox(skinNames);
			SearchableUtils.installSearchable(skinBox);
			skinBox.setSelectedIndex(skinIx);
			skinPanel.add(skinBox);
			skinPanel.setBorder(BorderFactory.createTitledBorder(rm.getLabel("settings.SelectSkinPanel")));

			/* Create the colors panel. */
			ColorTheme[] themes = {
				null,
				new ColorTheme("Cool grey", new Color(204, 204, 204), new Color(51, 51, 51)),
				new ColorTheme("Robo Blue", new Color(0xA9DBFF), new Color(0x455D)),
				new ColorTheme("Deep Sea", new Color(168, 191, 255), new Color(0, 43, 53)),
				new ColorTheme("Go Swedish", new Color(255, 255, 51), new Color(0, 51, 153)),
				new ColorTheme("Pure Chocolate", new Color(255, 255, 153), new Color(84, 51, 0)),
				new ColorTheme("Retro Console", new Color(153, 255, 0), new Color(0, 0, 0)),
				new ColorTheme("Sicilian Olive", new Color(222, 240, 144), new Color(60, 73, 0)),
				new ColorTheme("Sweet Cherry", new Color(255, 204, 204), new Color(204, 0, 51))
			};

			themeBox = new JComboBox(themes);
			SearchableUtils.installSearchable(themeBox);
			themeBox.addItemListener(this);

			JPanel colorPanel = new JPanel(new GridLayout(3, 2, 10, 10));
			colorPanel.setBorder(BorderFactory.createTitledBorder(SettingsPanel.this.rm.getLabel("settings.ScriptPanel")));

			colorPanel.add(new JLabel(SettingsPanel.this.rm.getLabel("settings.ColorTheme")));
			colorPanel.add(themeBox);
			
			colorPanel.add(new JLabel(SettingsPanel.this.rm.getLabel("settings.ScriptTextColor")));
			textColorSelector = new ColorSelector(this, codeTextColor);
			colorPanel.add(textColorSelector);

			colorPanel.add(new JLabel(SettingsPanel.this.rm.getLabel("settings.ScriptBackgroundColor")));
			bgColorSelector = new ColorSelector(this, codeBackgroundColor);
			colorPanel.add(bgColorSelector);

			gridbag.setConstraints(skinPanel, c);
			add(skinPanel);

			c.gridx = 0;
			c.gridy = 1;
			gridbag.setConstraints(colorPanel, c);
			add(colorPanel);

			useRibbonCheckBox = new JCheckBox(rm.getLabel("settings.UseRibbon"), rm.getBooleanPreference("UseRibbon"));
			useRibbonCheckBox.setBorder(BorderFactory.createEtchedBorder());
			c.gridx = 0;
			c.gridy = 2;
			gridbag.setConstraints(useRibbonCheckBox, c);
			add(useRibbonCheckBox);

			useSyntaxCheckBox = new JCheckBox(rm.getLabel("settings.UseSyntaxHighLighting"),
					rm.getBooleanPreference("UseSyntaxHighLighting"));
			useSyntaxCheckBox.setBorder(BorderFactory.createEtchedBorder());
			c.gridx = 0;
			c.gridy = 3;
			gridbag.setConstraints(useSyntaxCheckBox, c);
			add(useSyntaxCheckBox);

		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (src == textColorSelector.getChooseButton()) {
				codeTextColor = textColorSelector.getCurrentColor();
				// Picking a color by hand drops the theme box back to index 0, whose item event
				// itemStateChanged ignores, so the hand-picked color is kept.
				if (themeBox.getSelectedIndex() != 0) {
					themeBox.setSelectedIndex(0);
				}
			} else if (src == bgColorSelector.getChooseButton()) {
				codeBackgroundColor = bgColorSelector.getCurrentColor();
				themeBox.setSelectedIndex(0);
			}
		}

		public void save() throws IOException {
			// Store all preferences
			HashMap<String, String> properties = new HashMap<String, String>();
			properties.put("Skin", skinBox.getSelectedItem().toString());
			// When alpha is FF, getRGB is negative and toHexString gives eight digits;
			// substring(2, 8) drops the alpha pair, e.g. 0xFFFF0000 becomes "FF0000", the same
			// form the constructor parses.
			properties.put("ScriptTextColor", Integer.toHexString(codeTextColor.getRGB()).toUpperCase()
					.substring(2, 8));
			properties.put("ScriptBackgroundColor",
					Integer.toHexString(codeBackgroundColor.getRGB()).toUpperCase().substring(2, 8));
			properties.put("UseRibbon", Boolean.toString(useRibbonCheckBox.isSelected()));
			properties.put("UseSyntaxHighLighting", Boolean.toString(useSyntaxCheckBox.isSelected()));

			SettingsPanel.this.rm.savePreferences(properties);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// Only a real theme copies its colors into both the fields and the selectors; index 0
			// keeps whatever colors are current.
			if (e.getSource() == themeBox && themeBox.getSelectedIndex() != 0) {
				ColorTheme ct = (ColorTheme) themeBox.getSelectedItem();
				codeTextColor = ct.fg;
				textColorSelector.setCurrentColor(codeTextColor);
				codeBackgroundColor = ct.bg;
				bgColorSelector.setCurrentColor(codeBackgroundColor);
			}

		}
	}

	/**
	 * Holds a named foreground/background pair for the theme box; toString returns the name so the
	 * combo box displays it.
	 */
	private static class ColorTheme {
		String name;
		Color fg;
		Color bg;

		public ColorTheme(String name, Color fg, Color bg) {
			this.name = name;
			this.fg = fg;
			this.bg = bg;
		}
		
		public String toString() {
			return name;
		}
	}

}
