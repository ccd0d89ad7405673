/*
 * Shows an always-on-top dialog that collects a search text and three options and passes them to
 * the script panel's find and findNext methods. The last search text and option states are kept in
 * static fields, so each new frame opens with the previous search. actionPerformed copies the
 * checkboxes into those statics before acting on any button. Find, Enter in the search field and
 * Find Next all go to the script panel, while Close and Escape dispose the frame. The constructor
 * builds the layout, shows the frame and focuses the search field itself, so creating an instance
 * is enough to open it.
 */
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
import javax.swing.Box;
import javax.swing.BoxLayout;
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
 * Find frame
 */
public class FindFrame extends JFrame implements ActionListener, KeyListener
{
    private JButton find, findNext, close;
    private JTextField searchField;
    /**
     * Shared by all instances and updated on each find, so a reopened frame starts with the last
     * searched text.
     */
    private static String searchString = "";
    private JCheckBox useRegex;
    private JCheckBox caseSensitive;
    private JCheckBox wholeWordsOnly;
    /**
     * These three statics are the values doFind passes on; they only change when a button is
     * pressed, not when a checkbox is clicked.
     */
    private static boolean useRegexValue = false;
    private static boolean caseSensitiveValue = false;
    private static boolean wholeWordsOnlyValue = false;

    public FindFrame()
    {
        // Init resource manager
        ResourceManager rm = Controller.getInstance().getResourceManager();

        // Some UI stuff
        setTitle(rm.getLabel("find.FindTitle"));
        setIconImage(rm.getImageIcon("find").getImage());
        setResizable(false);
        setAlwaysOnTop(true);

        // Content pane
        Container contentPane = getContentPane();
        // Layout with GridBag to apply the padding
        GridBagLayout cpGbl = new GridBagLayout();
        contentPane.setLayout(cpGbl);

        // Create the container panel
        // ------------------------------------------------------------------------
        JPanel container = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        // One constraints object is reused for every cell, so each step sets the fields it needs;
        // weightx 0.5 and horizontal fill carry over to all later cells.
        GridBagConstraints c  = new GridBagConstraints();
        container.setLayout(gridbag);
        c.fill = GridBagConstraints.HORIZONTAL;

        // Add "Text to find" label
        // --------------------------------------------------------------------
        JLabel ttf = new JLabel(rm.getLabel("find.TextToFind"), SwingConstants.RIGHT);
        c.weightx = 0.5;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0,0,0,10);
        gridbag.setConstraints(ttf, c);
        container.add(ttf);

        // Add search field
        // --------------------------------------------------------------------
        searchField = new JTextField(searchString, 20);
        searchField.addKeyListener(this);
        // The field spans columns 1 and 2, so with the label in column 0 the row is three columns
        // wide, matching the options and button rows below.
        c.gridwidth = 2;
        c.insets = new Insets(0,0,0,0);
        c.gridx = 1;
        c.gridy = 0;
        gridbag.setConstraints(searchField, c);
        container.add(searchField);

        // Add option list panel
        // --------------------------------------------------------------------
        JPanel panel = new JPanel(new GridLayout(3, 1));
        useRegex         = new JCheckBox(rm.getLabel("find.FindUseRegex"), useRegexValue);
        caseSensitive    = new JCheckBox(rm.getLabel("find.FindCaseSensitive"), caseSensitiveValue);
        wholeWordsOnly   = new JCheckBox(rm.getLabel("find.FindWholeWordsOnly"), wholeWordsOnlyValue);
        panel.add(wholeWordsOnly);
        panel.add(caseSensitive);
        panel.add(useRegex);
        panel.setBorder(BorderFactory.createTitledBorder(rm.getLabel("find.FindOptions")));
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 3;
        // Vertical insets of 20 put space above and below the options panel to separate it from
        // the search row and the buttons.
        c.insets = new Insets(20,0,20,0);
        gridbag.setConstraints(panel, c);
        container.add(panel);

        // Add buttons
        // --------------------------------------------------------------------
        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        find               = new JButton(rm.getLabel("find.FindButton"));
        findNext           = new JButton(rm.getLabel("find.FindNextButton"));
        close              = new JButton(rm.getLabel("common.Close"));

        buttonPanel.add(close);
        // The glue keeps Close at one end and pushes Find and Find Next to the other end of the
        // row.
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(find);
        buttonPanel.add(findNext);
        c.gridx = 0;
        // Rows 2 and 3 hold no components, so GridBagLayout gives them no height and the buttons
        // sit right under the options panel.
        c.gridy = 4;
        c.gridwidth = 3;
        c.insets = new Insets(0,0,0,0);
        gridbag.setConstraints(buttonPanel, c);
        container.add(buttonPanel);


        // Add container to pane
        // --------------------------------------------------------------------
        c.gridx = 0;
        c.gridy = 0;
        // Reuses the same constraints on the content pane's own layout; only the insets are new,
        // giving the 10-pixel padding around the whole panel.
        c.insets = new Insets(10,10,10,10);
        cpGbl.setConstraints(container, c);
        contentPane.add(container);


        // Event handlers
        // --------------------------------------------------------------------
        find.addActionListener(this);
        findNext.addActionListener(this);
        close.addActionListener(this);

        // Close/escape handler
        UsabilityUtil.makeEscapable(this);

        // Show the frame
        // --------------------------------------------------------------------
        this.pack();
        // Orientation is applied after pack and before the frame is shown, so a right-to-left
        // locale mirrors the layout as first displayed.
        this.applyComponentOrientation(Controller.getInstance().getComponentOrientation());
        Controller.center(this);
        this.setVisible(true);

        // Focus goes to the search field after the frame is visible, so typing and Enter start a
        // search at once.
        searchField.requestFocus();
    }

    public void actionPerformed(ActionEvent e) {
        // Save search
        useRegexValue     = useRegex.isSelected();
        caseSensitiveValue = caseSensitive.isSelected();
        wholeWordsOnlyValue = wholeWordsOnly.isSelected();

        if (e.getSource() == find) {
            doFind();
        }
        if (e.getSource() == findNext) {
            // Find Next continues the script panel's current search and does not read the search
            // field, so new text needs Find or Enter first.
            Controller.getInstance().getScriptPanel().findNext();
        }
        if (e.getSource() == close) {
            dispose();
        }
    }

    private void doFind() {
        // The text is stored in the static field before searching, so it is prefilled the next
        // time the frame opens.
        searchString = searchField.getText();
        if (searchString != null)
        {
            Controller.getInstance().getScriptPanel().find( searchString,
                useRegexValue, caseSensitiveValue, wholeWordsOnlyValue);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // Handle enter/escape
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            doFind();
        } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }

    public void keyTyped(KeyEvent e) {
    }
}
