/*
 * Builds a window that turns the script panel's text into a file from a chosen export template and
 * then runs the template's post-process commands. Choosing a template in the combo box calls
 * templateSelected, which reads the template and rebuilds the options form and info text from it.
 * The OK button calls export, which reads the template again, merges template variables with the
 * form values, writes the patched result to a file, and hands the substituted commands to
 * CommandUtil.exec. The output area, progress bar and text colour are shared status state: both
 * methods reset them first, and the exec callback or the catch block sets the final DONE or ERROR
 * state. export reads optionsForm, which is only assigned once templateSelected has run.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import robo.Controller;
import robo.ResourceManager;
import robo.script.RoboScriptExport;
import robo.util.CommandUtil;
import robo.util.FileUtil;
import robo.util.UsabilityUtil;
import robo.util.collection.ArraysUtil;

/**
 * Exports RoboScript code using the available export templates
 */
public class ExportFrame extends JFrame implements ActionListener {
    private JPanel page;
    private JTextArea outputArea;
    private JButton exportButton;
    private JComboBox templateBox;
    private JPanel optionsPanel;
    private HtmlPanel infoPanel;
    private JProgressBar progressBar;
    private DetailsPanel detailsPanel;

    /**
     * The output text colour signals the run state: neutral while exporting, then the error or
     * success colour once post-processing or an exception ends the run.
     */
    private Color errorTextColor = new Color(160, 59, 25);
    private Color successTextColor = new Color(58, 121, 60);
    private Color neutralTextColor = new Color(128, 128, 128);
    /**
     * Rebuilt on every template selection, so export always reads the form fields of the template
     * currently shown.
     */
    private SpringForm optionsForm;

    public ExportFrame() {
        Controller controller = Controller.getInstance();
        ResourceManager rm = controller.getResourceManager();
        setTitle(rm.getLabel("export.ExportTitle"));
        setIconImage(rm.getApplicationImage("ico32"));

        Container pane = getContentPane();

        pane.setLayout(new BorderLayout(10, 10));
        page = new JPanel();
        page.setLayout(new BoxLayout(page, BoxLayout.PAGE_AXIS));
        int vSpace = 10;

        page.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        pane.add(page, BorderLayout.CENTER);

        exportButton = new JButton(rm.getLabel("common.OK"));
        exportButton.addActionListener(this);

        File[] templates = rm.getExportTemplates();
        templateBox = new JComboBox(templates);
        templateBox.addActionListener(this);

        JPanel topPanel = new JPanel(new BorderLayout(10, 10));
        // BoxLayout stretches children up to their maximum size, so the row's height is capped at
        // the button's preferred height while its width may grow.
        topPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, (int) exportButton.getPreferredSize().getHeight()));
        topPanel.add(new JLabel("Select target"), BorderLayout.WEST);
        topPanel.add(templateBox, BorderLayout.CENTER);
        topPanel.add(exportButton, BorderLayout.EAST);
        page.add(topPanel);
        page.add(Box.createRigidArea(new Dimension(0, vSpace)));

        infoPanel = new HtmlPanel("");
        infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 20, 20));

        page.add(infoPanel);

        optionsPanel = new JPanel(new BorderLayout());
        // Starts at zero height so the empty panel takes no space; templateSelected raises the cap
        // to the form's preferred height once the form exists.
        optionsPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 0));

        page.add(optionsPanel);
        page.add(Box.createRigidArea(new Dimension(0, vSpace)));

        progressBar = new JProgressBar();
        // Stays disabled and without text until an export starts; export switches it to
        // indeterminate mode and the exec callback replaces that with a DONE or ERROR label.
        progressBar.setEnabled(false);
        progressBar.setStringPainted(false);

        page.add(progressBar);
        page.add(Box.createRigidArea(new Dimension(0, vSpace)));


        JPanel outputPanel = new JPanel(new BorderLayout());
        // Now the output area
        outputArea = new JTextArea(15, 40);
        outputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        outputArea.setLineWrap(false);
        outputArea.setEditable(false);
        outputArea.setAutoscrolls(true);
        outputArea.setForeground(neutralTextColor);
        outputArea.setOpaque(true);
        outputArea.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        JScrollPane scrollPane = new JScrollPane(outputArea);
        scrollPane.setAutoscrolls(true);
        scrollPane.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
        scrollPane.setBorder(BorderFactory.createTitledBorder("Output"));

        outputPanel.add(scrollPane, BorderLayout.CENTER);
        JButton copyButton = new JButton(rm.getLabel("action.Copy"));
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Copies whatever the output area currently shows, which is the run log or, after
                // a successful run with the SHOW_GENERATED_SOURCE marker, only the generated
                // source.
                new TextTransfer().setClipboardContents(outputArea.getText());
            }
        });
        JPanel copyBtnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        copyBtnPanel.add(copyButton);
        outputPanel.add(copyBtnPanel, BorderLayout.SOUTH);

        // Wraps the output panel so its visibility can be toggled; export opens it when it swaps
        // the generated source into the output area.
        detailsPanel = new DetailsPanel(this, outputPanel);

        page.add(detailsPanel);

        // With no templates the combo box has no selection, so the form and info text are only
        // built when at least one template exists.
        if (templates.length != 0) {
            templateSelected();
        }

        // Close/escape handler
        UsabilityUtil.makeEscapable(this);

        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // The frame is shown, packed, centred and raised in a later event-queue task, after this
        // constructor and the invokeLater queued by templateSelected have been posted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setVisible(true);
                pack();
                Controller.center(ExportFrame.this);
                toFront();
            }
        });

    }


    /**
     * Clears the output, reads the selected template file and builds an exporter from it to get
     * the user variables for the options form and the INFO meta value for the info panel. The
     * Swing changes are queued with invokeLater; a failed read only appends the exception message
     * to the output area and leaves the previous form in place.
     */
    private void templateSelected() {
        outputArea.setText("");
        progressBar.setStringPainted(false);

        final File file = (File) templateBox.getSelectedItem();
        try {
            ResourceManager resourceManager = Controller.getInstance().getResourceManager();
            String template = resourceManager.readFile(file);

            final RoboScriptExport exporter = new RoboScriptExport(template);
            final String[][] userVars = exporter.getUserVars();

            // The form is removed and re-added, then the panels are revalidated and the frame
            // packed so the window resizes to fit the new form and info text.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    optionsPanel.removeAll();
                    optionsForm = new SpringForm(userVars[0], userVars[2], userVars[1], userVars[3]);
                    optionsPanel.add(optionsForm, BorderLayout.NORTH);
                    optionsPanel.revalidate();
                    infoPanel.setContent(exporter.getMetaValue("INFO"));
                    infoPanel.revalidate();
                    // Once the form exists, the panel's maximum height is set to its preferred
                    // height so BoxLayout does not stretch it and the progress bar and output stay
                    // directly below.
                    optionsPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, (int) optionsPanel.getPreferredSize().getHeight()));
                    page.revalidate();
                    pack();
                }
            });
        } catch (IOException e1) {
            outputArea.append(e1.getMessage() + "\n");
        }
    }

    /**
     * Runs one export: the template is re-read from disk, the script text is patched into it with
     * the merged variables, the result is written to a file, and the template's post-process
     * commands are run with the file's paths substituted. Any exception in these steps ends the
     * run in the catch block with the ERROR state and the exception message shown.
     */
    private void export() {

        try {

            outputArea.setText("");
            outputArea.setForeground(neutralTextColor);
            progressBar.setStringPainted(false);
            File templateFile = (File) templateBox.getSelectedItem();
            progressBar.setEnabled(true);
            progressBar.setIndeterminate(true);
            Controller controller = Controller.getInstance();
            String roboSrc = controller.getScriptPanel().getText();
            ResourceManager resourceManager = controller.getResourceManager();
            String template = resourceManager.readFile(templateFile);

            RoboScriptExport exporter = new RoboScriptExport(template);
            outputArea.append("\n[ORIGINAL ROBOMIND SCRIPT...]\n");
            outputArea.append(roboSrc);
            outputArea.append("\n"); // to make it look better

            outputArea.append("\n[PATCHING...]\n");
            outputArea.append(templateFile.toString() + "\n");
            // Template variables come first and the form data is put over them, so a form value
            // replaces a template variable with the same key.
            final Map<String, String> vars = exporter.getVars();
            // add user values from form
            vars.putAll(optionsForm.getData());

            // patch the script into the template
            final String patchedContent = exporter.export(roboSrc, template, vars);

            // The template's file name supplies the output name, e.g. "blink.c" splits into prefix
            // "blink" and extension "c"; for "a.b.c" only the first part "a" and the last part "c"
            // are used, and a name without a dot gives the whole name as both.
            String[] nameParts = templateFile.getName().split("\\.");
            String prefix = nameParts[0];
            String extension = nameParts[nameParts.length - 1];
            File patchedFile;
            // A TARGET_NAME variable fixes the whole output name, e.g. "out" with extension "c"
            // gives "out.c"; otherwise the prefix and the extension are passed separately to the
            // other writeTmpFile overload.
            if (vars.containsKey("TARGET_NAME")) {
                patchedFile = FileUtil.writeTmpFile(vars.get("TARGET_NAME") + "." + extension, patchedContent);
            } else {
                patchedFile = FileUtil.writeTmpFile(prefix, "." + extension, patchedContent);
            }
            outputArea.append("\n[PATCHING DONE]\n");
            outputArea.append(patchedContent + "\n");
            outputArea.append("[PATCHED_FILE_FULL] : " + patchedFile.getCanonicalPath() + "\n");

            // add meta vars
            vars.put("TEMPLATE_FILE", templateFile.getName());
            // These entries are added only after the patched file has been written, so they are
            // available to the post-process commands but not to the template patching done above.
            vars.put("TEMPLATE_FILE_FULL", templateFile.getCanonicalPath());
            vars.put("TEMPLATE_FILE_DIR", templateFile.getParent());
            vars.put("PATCHED_FILE", patchedFile.getName());
            vars.put("PATCHED_FILE_FULL", patchedFile.getCanonicalPath());
            vars.put("PATCHED_FILE_DIR", patchedFile.getParent());
            vars.put("ROBOMIND_DIR", System.getProperty("user.dir"));
            // now exec all commands in POSTPROCESS
            final String[] cms = exporter.getPostprocessCommands();
            // Each command string is rewritten in place with the variables, including the template
            // and patched file paths and the working directory under ROBOMIND_DIR.
            for (int i = 0; i < cms.length; i++) {
                cms[i] = RoboScriptExport.patchMetaVars(cms[i], vars);
            }

            System.out.println("cms = " + Arrays.toString(cms));

            outputArea.append("\n[POST PROCESSING...]\n");
            // The callback runs after the commands, so the final status is only set there; if exec
            // throws instead, the catch block below sets the ERROR state.
            CommandUtil.exec(outputArea, cms, vars, new Runnable() {
                public void run() {
                    outputArea.append("\n[POST PROCESSING DONE]\n");
                    progressBar.setEnabled(false);

                    progressBar.setIndeterminate(false);
                    progressBar.setStringPainted(true);
                    // Only a positive last exit value counts as failure; zero or a negative value
                    // takes the success branch.
                    if (CommandUtil.getLastExitValue() > 0) {
                        progressBar.setString("ERROR");
                        outputArea.setForeground(errorTextColor);
                    } else {
                        progressBar.setString("DONE");
                        outputArea.setForeground(successTextColor);
                        // When the command list contains the SHOW_GENERATED_SOURCE marker, the
                        // details panel is opened and the log is replaced by the generated source
                        // alone.
                        if (ArraysUtil.contains(cms, "SHOW_GENERATED_SOURCE")) {
                            detailsPanel.setDetailsVisible(true);
                            outputArea.setText(patchedContent);
                        }
                    }
                }
            });


        } catch (Exception e1) {
            // Reached for failures in reading, patching, writing or preparing the commands; the
            // log so far is kept and the message is appended below it.
            outputArea.append("\n[STOPPED WITH ERRORS]\n");
            outputArea.append(e1.getMessage() + "\n");
            outputArea.setForeground(errorTextColor);
            progressBar.setEnabled(false);
            progressBar.setIndeterminate(false);
            progressBar.setStringPainted(true);
            progressBar.setString("ERROR");
            e1.printStackTrace();
        }
    }

    /**
     * Selecting a combo box entry rebuilds the options form for that template, and the OK button
     * starts an export.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == templateBox) {
            templateSelected();
        } else if (e.getSource() == exportButton) {
            export();
        }
    }

}
