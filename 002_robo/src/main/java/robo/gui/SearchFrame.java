/*
 * Always-on-top find window that hands the search text and its three option flags to the script
 * panel, which does the actual searching. The constructor lays out the input row, the options and
 * the buttons, then centres and shows the frame itself and focuses the text field, so constructing
 * it is enough to open it. The last searched text lives in a static field and prefills every new
 * window.
 */
package robo.gui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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

import robo.Controller;
import robo.ResourceManager;

public class SearchFrame extends JFrame implements ActionListener, KeyListener {
    private JButton find;
    private JButton findNext;
    private JButton close;
    private JTextField textField;
    /**
     * Static, so the text survives closing the window and preloads the next one; only doFind
     * updates it.
     */
    private static String searchString = "";
    JCheckBox useRegex;
    JCheckBox caseSensitive;
    JCheckBox wholeWordsOnly;

    public SearchFrame() {
        super();
        ResourceManager rm = Controller.getInstance().getResourceManager();
        setTitle(rm.getLabel("find.FindTitle"));
        setSize(350, 200);
        setResizable(false);
        setAlwaysOnTop(true);
        setIconImage(rm.getImageIcon("find").getImage());

        Container container = getContentPane();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

        // Prefilled with the previous search and 20 columns wide.
        textField = new JTextField(searchString, 20);
        textField.addKeyListener(this);
       
        useRegex = new JCheckBox(rm.getLabel("find.FindUseRegex"), false);
        caseSensitive = new JCheckBox(rm.getLabel("find.FindCaseSensitive"), false);
        wholeWordsOnly = new JCheckBox(rm.getLabel("find.FindWholeWordsOnly"), false);

        JPanel input = new JPanel(new FlowLayout());
        input.add(new JLabel(rm.getLabel("find.TextToFind")));
        input.add(textField);
        container.add(input);
        
        JPanel panel = new JPanel(new GridLayout(3, 1));
        panel.add(wholeWordsOnly);
        panel.add(caseSensitive);
        panel.add(useRegex);
        panel.setBorder(BorderFactory.createTitledBorder(rm.getLabel("find.FindOptions")));
        container.add(panel);
        
        container.add(Box.createVerticalGlue());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        find = new JButton(rm.getLabel("find.FindButton"));
        findNext = new JButton(rm.getLabel("find.FindNextButton"));
        close = new JButton(rm.getLabel("common.Close"));

        buttonPanel.add(close);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(find);
        buttonPanel.add(findNext);
        container.add(buttonPanel);

        find.addActionListener(this);
        findNext.addActionListener(this);
        close.addActionListener(this);

        // The frame is shown before focus is requested, because a component can take focus only
        // once it is displayable.
        Controller.center(this);
        setVisible(true);

        textField.requestFocus();
    }

    public void actionPerformed(ActionEvent e) {
        // Find Next relies on the script panel's stored search state, so it ignores the current
        // field text and the option boxes.
        if (e.getSource() == find) doFind();
        if (e.getSource() == findNext) 
            Controller.getInstance().getScriptPanel().findNext();
        if (e.getSource() == close) dispose();
    }
    
    /**
     * Stores the text in the static field before searching, and an empty string is still passed on
     * to the script panel.
     */
    private void doFind() {
        searchString = textField.getText();
        if (searchString != null)
            Controller.getInstance().getScriptPanel().find(
                searchString, useRegex.isSelected(), caseSensitive.isSelected(),
                wholeWordsOnly.isSelected());
    }
    
    public void keyPressed(KeyEvent e) { }
    
    public void keyReleased(KeyEvent e) { 
        // Enter runs the same search as the Find button.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) doFind();
    }

    public void keyTyped(KeyEvent e) { }
}
