package robo.gui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import robo.Controller;
import robo.ResourceManager;
import robo.util.UsabilityUtil;

/**
 * This class implements a frame to search and replace text in the program.
 * 
 */
public class ReplaceFrame extends JFrame implements ActionListener, KeyListener {

  /**
   * Buttons for finding, replacing and closing
   */
  private JButton replace;
  private JButton replaceAll;
  private JButton findNext;
  private JButton close;

  /**
   * Textfield where strings to find and replace are stored
   */
  private JTextField searchField;
  private JTextField replaceField;

  /**
   * these values are necessary to store the last searched for and replace string.
   * If the replace frame is created again, the fields are filled with the stored values.
   */
  private static String searchString = "";
  /**
   * Static fields are shared by every ReplaceFrame, so all instances read and overwrite the same
   * values.
   */
  private static String replaceString = "";

  /**
   * Options to change the search method
   */
  private JCheckBox useRegex;
  private JCheckBox caseSensitive;
  private JCheckBox wholeWordsOnly;

  /**
   * these values are necessary to store the last state of the checkbox. If the replace
   * frame is opened again, that values are used.
   */
  private static boolean useRegexValue = false;
  private static boolean caseSensitiveValue = false;
  private static boolean wholeWordsOnlyValue = false;

  /**
   * Creates a new ReplaceFrame with text fields to search for and replace with. The last
   * strings used are already inserted into the text fields.
   */
  public ReplaceFrame() {
    // get the resource manager
    ResourceManager rm = Controller.getInstance().getResourceManager();

    this.setTitle(rm.getLabel("replace.ReplaceTitle"));
    this.setResizable(false);
    this.setAlwaysOnTop(true);
    this.setIconImage(rm.getImageIcon("replace").getImage());

     // create container for adding elements
    Container contentPane = this.getContentPane();

    // the gridbagLayout for adding elements
    GridBagLayout cpGbl = new GridBagLayout();
    // The content pane holds a single panel at cell 0,0 with 10 px insets, added at the end of the
    // constructor.
    contentPane.setLayout(cpGbl);

    // create a panel in which all components are placed
    JPanel container = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    container.setLayout(gridbag);

    // One constraints object is reused, so every setting carries over to later components until it
    // is changed. This makes the order of the assignments matter, and weightx 0.5 applies to
    // everything below.
    c.fill = GridBagConstraints.HORIZONTAL;

    // the label indicating the text to find
    JLabel ttf = new JLabel(rm.getLabel("find.TextToFind"), SwingConstants.RIGHT);
    c.weightx = 0.5;
    c.gridwidth = 1;
    c.gridx = 0; c.gridy = 0;
    // Leaves a 10 px gap between the right-aligned labels and the text fields.
    c.insets = new Insets(0, 0, 0, 10);
    gridbag.setConstraints(ttf, c);
    container.add(ttf);

    // the label indicating the text to replace with
    JLabel rw = new JLabel(rm.getLabel("replace.ReplaceWith"), SwingConstants.RIGHT);
    c.gridx = 0; c.gridy = 1;
    gridbag.setConstraints(rw, c);
    container.add(rw);

    // the textfield containing the text to find
    searchField = new JTextField(searchString, 20);
    // The text fields span columns 1 and 2, so they end at the button column's right edge.
    c.gridwidth = 2;
    c.insets = new Insets(0, 0, 5, 0);
    c.gridx = 1; c.gridy = 0;
    gridbag.setConstraints(searchField, c);
    container.add(searchField);

    // the textfield containing the text to replace
    replaceField = new JTextField(replaceString, 20);
    c.gridx = 1; c.gridy = 1;
    gridbag.setConstraints(replaceField, c);
    container.add(replaceField);

    // add panel with options
    JPanel panel = new JPanel(new GridLayout(3, 1));
    useRegex = new JCheckBox(rm.getLabel("find.FindUseRegex"), useRegexValue);
    caseSensitive = new JCheckBox(rm.getLabel("find.FindCaseSensitive"), caseSensitiveValue);
    wholeWordsOnly = new JCheckBox(rm.getLabel("find.FindWholeWordsOnly"), wholeWordsOnlyValue);
    // The options are shown top to bottom as whole words, case sensitive, regular expression.
    panel.add(wholeWordsOnly);
    panel.add(caseSensitive);
    panel.add(useRegex);
    panel.setBorder(BorderFactory.createTitledBorder(rm.getLabel("replace.ReplaceOptions")));
    // The options panel spans all three columns on row 2, with 20 px above and below.
    c.gridx = 0; c.gridy = 2;
    c.gridwidth = 3;
    c.insets = new Insets(20, 0, 20, 0);
    gridbag.setConstraints(panel, c);
    container.add(panel);

    // add close button
    close = new JButton(rm.getLabel("common.Close"));
    c.insets = new Insets(0, 0, 0, 0);
    c.gridwidth = 1;
    // Column 2 holds find next on row 3 and replace on row 4. Row 5 holds close, an empty spacer
    // and replace all.
    c.gridx = 0; c.gridy = 5;
    gridbag.setConstraints(close, c);
    container.add(close);

    // add spacer
    JLabel spacer = new JLabel();
    c.gridx = 1; c.gridy = 5;
    gridbag.setConstraints(spacer, c);
    container.add(spacer);

    // add find next button
    findNext = new JButton(rm.getLabel("find.FindNextButton"));
    c.gridx = 2; c.gridy = 3;
    gridbag.setConstraints(findNext, c);
    container.add(findNext);

    // add replace button
    replace = new JButton(rm.getLabel("replace.ReplaceButton"));
    c.gridx = 2; c.gridy = 4;
    gridbag.setConstraints(replace, c);
    container.add(replace);

    // add replace all button
    replaceAll = new JButton(rm.getLabel("replace.ReplaceAllButton"));
    c.gridx = 2; c.gridy = 5;
    gridbag.setConstraints(replaceAll, c);
    container.add(replaceAll);

    // The reused constraints still carry fill HORIZONTAL and weightx 0.5 into the outer layout.
    c.gridx = 0; c.gridy = 0;
    c.insets = new Insets(10, 10, 10, 10);
    cpGbl.setConstraints(container, c);
    contentPane.add(container);

    // add listeners to all components
    replace.addActionListener(this);
    findNext.addActionListener(this);
    replaceAll.addActionListener(this);
    close.addActionListener(this);

    UsabilityUtil.makeEscapable(this);
    // pack and center frame, set component orientation
    this.pack();
    Controller.center(this);
    this.applyComponentOrientation(Controller.getInstance().getComponentOrientation());
    this.setVisible(true);

    // set the focus on the text field
    searchField.requestFocus();
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    // Checkbox states are stored on every action, close included, so the next frame starts with
    // them.
    useRegexValue = useRegex.isSelected();
    caseSensitiveValue = caseSensitive.isSelected();
    wholeWordsOnlyValue = wholeWordsOnly.isSelected();

    // search next
    if (e.getSource() == findNext) {
      // The texts are stored only when a find or replace button is pressed, not on close. Find
      // next saves the replacement text as well, although it does not use it.
      searchString = searchField.getText();
      replaceString = replaceField.getText();
      if (searchString != null && replaceString != null) {
        Controller.getInstance().getScriptPanel().findNext(
            searchString, useRegexValue, caseSensitiveValue, wholeWordsOnlyValue);
      }
    }

    // do the replace
    if (e.getSource() == this.replace) {
      searchString = searchField.getText();
      replaceString = replaceField.getText();
      if (searchString != null && replaceString != null) {
        Controller.getInstance().getScriptPanel().replace(
            searchString, replaceString, useRegexValue, caseSensitiveValue, wholeWordsOnlyValue);
      }
    }

    // do the replace all
    if (e.getSource() == this.replaceAll) {
      searchString = searchField.getText();
      replaceString = replaceField.getText();
      if (searchString != null && replaceString != null) {
        Controller.getInstance().getScriptPanel().replaceAll(
            searchString, replaceString, useRegexValue, caseSensitiveValue, wholeWordsOnlyValue);
      }
    }

    // close window
    if (e.getSource() == this.close) {
      // The static fields keep their values after the frame is disposed.
      this.dispose();
    }
  }

  /* (non-Javadoc)
   * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
   */
  public void keyPressed(KeyEvent e) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
   */
  public void keyReleased(KeyEvent e) {
  }

  /* (non-Javadoc)
   * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
   */
  public void keyTyped(KeyEvent e) {
  }

}
