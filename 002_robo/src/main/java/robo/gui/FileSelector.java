/*
 * Lays out an optional label, a path text field with file-name completion hints, and a browse
 * button that opens the supplied JFileChooser, mirroring the order when the GUI runs right to
 * left. The text field holds the value callers read: a path picked in the chooser is written into
 * it, and getFile and getFileName both read it back. The shared ResourceManager is fetched once in
 * the static block, which runs when the class is initialised and so before any constructor needs
 * the open icon.
 */
package robo.gui;

import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import robo.Controller;
import robo.ResourceManager;

/**
 * A file selector component which consists of
 * an optional label, a text field and a browse button
 * that opens a file chooser
 */
public class FileSelector extends JPanel implements ActionListener {
    private JFileChooser fileChooser;
    private JLabel label;
    private JTextField textField;
    private JButton browse;
    private File file;
    /**
     * Set by the static block at class initialisation, so the Controller instance must already
     * exist when this class is first used.
     */
    private static ResourceManager rm;

    public FileSelector(String label, String defaultFile, JFileChooser fileChooser) {
        this(new JLabel(label), defaultFile, fileChooser);
    }

    public FileSelector(JLabel label, String defaultFile, JFileChooser fileChooser) {
        this.label = label;
        // Fixes the label's preferred width at 100 pixels, which gives selectors stacked in one
        // form the same label width.
        this.label.setPreferredSize(new Dimension(100, 10));
        this.fileChooser = fileChooser;
        textField = new JTextField(defaultFile);
        SelectAllUtils.install(textField);
        FileIntelliHints fileIntelliHints = new FileIntelliHints(textField);
        // Completion suggests both files and folders, follows the caret and shows only names
        // rather than full paths.
        fileIntelliHints.setFolderOnly(false);
        fileIntelliHints.setFollowCaret(true);
        fileIntelliHints.setShowFullPath(false);
        browse = new JButton(rm.getImageIcon("open"));
        browse.addActionListener(this);
        setLayout(new BorderLayout(5, 0));
        // In right-to-left mode the label and button swap sides and the field text is aligned to
        // the right.
        if (Controller.getInstance().isGuiLeftToRight()) {
            add(label, BorderLayout.WEST);
            add(textField, BorderLayout.CENTER);
            add(browse, BorderLayout.EAST);
        } else {
            add(label, BorderLayout.EAST);
            textField.setAlignmentX(1);
            add(textField, BorderLayout.CENTER);
            add(browse, BorderLayout.WEST);
        }
    }

     /**
      * Builds the same field and button without a label, so getLabel returns null for selectors
      * made with this constructor.
      */
     public FileSelector(String defaultFile, JFileChooser fileChooser) {
         this.fileChooser = fileChooser;
         textField = new JTextField(defaultFile);
         SelectAllUtils.install(textField);
         FileIntelliHints fileIntelliHints = new FileIntelliHints(textField);
         fileIntelliHints.setFolderOnly(false);
         fileIntelliHints.setFollowCaret(true);
         fileIntelliHints.setShowFullPath(false);
         browse = new JButton(rm.getImageIcon("open"));
         browse.addActionListener(this);
         setLayout(new BorderLayout(5, 0));
         if (Controller.getInstance().isGuiLeftToRight()) {
             add(textField, BorderLayout.CENTER);
             add(browse, BorderLayout.EAST);
         } else {
             textField.setAlignmentX(1);
             add(textField, BorderLayout.CENTER);
             add(browse, BorderLayout.WEST);
         }
     }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browse) {
            // Opens the chooser modally; only an approved choice changes the field, so cancelling
            // leaves the typed path as it was.
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                file = fileChooser.getSelectedFile();
                // The absolute path goes into the text field, which is what getFile and
                // getFileName read later.
                setFileName(file.getAbsolutePath());
            }

        }
    }



    public JButton getBrowse() {
        return browse;
    }

    /**
     * Only replaces the stored reference; the button already added to this panel, with this
     * listener, stays in the layout.
     */
    public void setBrowse(JButton browse) {
        this.browse = browse;
    }

    public File getFile() {
        // Builds a new File from the current text, so typed edits are included; the file field set
        // by browsing or setFile is not read here.
        return new File(textField.getText());
    }

    public String getFileName() {
        return textField.getText();
    }

    public void setFileName(String fileName) {
        textField.setText(fileName);
    }

    public void setFile(File file) {
        this.file = file;
    }

    public JLabel getLabel() {
        return label;
    }

    public void setLabel(JLabel label) {
        this.label = label;
    }

    public JFileChooser getFileChooser() {
        return fileChooser;
    }

    public void setFileChooser(JFileChooser fileChooser) {
        this.fileChooser = fileChooser;
    }

    public JTextField getTextField() {
        return textField;
    }

    /**
     * Only replaces the stored reference; the field already shown and its completion hints stay
     * attached to the old instance.
     */
    public void setTextField(JTextField textField) {
        this.textField = textField;
    }

    static {
        rm = Controller.getInstance().getResourceManager();
    }
}
