/*
 * Opens a window that translates RoboMind scripts between the languages offered by the resource
 * manager, with a tab for each job: one script in a text area, every script in a folder, the HTML
 * documentation, or rendering scripts to JPEG images. The two language boxes at the top feed all
 * four tabs. Script translation looks up keywords in misc/RLD_default_<language>.properties files,
 * swaps whole words from the source set for the target set, and then puts the original text after
 * each '#' back in. readString and saveString choose the character set from the file extension,
 * and the folder and image tabs read and write files through them.
 */
package robo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import robo.gui.ScriptPanel;
import robo.util.DocTranslator;
import robo.util.ListStrings;

public class Translator extends JFrame implements ActionListener {

    /**
     * inText and outText belong to the Single Script tab: Translate reads inText and writes
     * outText, Open fills inText, and Save and both tab/space conversions work on outText.
     */
    private JTextArea inText, outText;
    private JButton translateButton;
    /**
     * Both boxes hold Locale objects. Every handler casts the selected item to Locale and uses its
     * language code, which also forms the properties file name read by translate.
     */
    private JComboBox inLang, outLang;
    private JButton openScript, saveScript;
    private JButton tabs2spaces, spaces2tabs;
    /**
     * A single chooser serves both Open and Save, so each dialog starts in the folder the previous
     * one ended in.
     */
    private JFileChooser fileChooser;

    public Translator() throws HeadlessException {
        setTitle("ROBO Script Translator");
        setSize(800, 600);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        Container container = getContentPane();
            // panel met tekst vertalingen
        container.setLayout(new BorderLayout(10, 10));
            // language selection
        JPanel fromToPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Both boxes get the same locale list, so any pair can be chosen, the same language on
        // both sides included.
        inLang = new JComboBox(Controller.getInstance().getResourceManager().getSupportedRLDLocales());
        fromToPanel.add(new JLabel("from "));
        fromToPanel.add(inLang);
        outLang = new JComboBox(Controller.getInstance().getResourceManager().getSupportedRLDLocales());
        fromToPanel.add(new JLabel("   to "));
        fromToPanel.add(outLang);
        container.add(fromToPanel, BorderLayout.NORTH);

        // Create the tabs.
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        JPanel tabPanel1 = createTranslateTextTab();
        JPanel tabPanel2 = createTranslateDirTab();
        JPanel tabPanel3 = createTranslateDocTab();
        JPanel tabPanel4 = createScriptImagesTab();
        tabbedPane.addTab("Single Script", tabPanel1);
        tabbedPane.addTab("Entire script folder", tabPanel2);
        tabbedPane.addTab("HTML Documentation", tabPanel3);
        tabbedPane.addTab("Export script images", tabPanel4);
        container.add(tabbedPane);

        fileChooser = new JFileChooser();
        // The window is shown only after every tab and the file chooser exist, because the button
        // handlers use them.
        setVisible(true);
    }

    private JPanel createScriptImagesTab() {
        // Create the script images tab
        JPanel tabPanel4 = new JPanel(new BorderLayout(10, 10));
            // bar with buttons
        JPanel exportScriptIm = new JPanel(new FlowLayout());
        exportScriptIm.add(new JLabel("Source script dir"));
        final JTextField srcExpField = new JTextField(15);
        exportScriptIm.add(srcExpField);
        exportScriptIm.add(new JLabel("   Destination image dir"));
        final JTextField dstImField = new JTextField(15);
        exportScriptIm.add(dstImField);
        final JButton exportScriptButton = new JButton("Yo!");
        exportScriptIm.add(exportScriptButton);
            // output
        final JTextArea scriptExportOut = new JTextArea();
        tabPanel4.add(exportScriptIm, BorderLayout.NORTH);
        JScrollPane jScrollPaneExp = new JScrollPane( scriptExportOut );
        jScrollPaneExp.setBorder(BorderFactory.createTitledBorder("Status"));
        tabPanel4.add(jScrollPaneExp, BorderLayout.CENTER);

        exportScriptButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The image export uses only the "from" box. The target language plays no part in
                // this tab.
                Locale from = (Locale) inLang.getSelectedItem();
                Controller ctr = Controller.getInstance();
                // The resource manager is switched to the source language before
                // updateHighLightPatterns runs below.
                ctr.getResourceManager().setRLD(from.getLanguage());
                File dstDir = new File(dstImField.getText().trim());
                // The filter keeps any name ending in "robo", which matches ".irobo" as well as
                // ".robo". listFiles returns null when the path is not a readable directory, and
                // the check below handles that case.
                File[] files = new File(srcExpField.getText().trim()).listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith("robo");
                    }});
                if (files == null) {
                    scriptExportOut.append("No script folder: "+srcExpField.getText().trim()+"\n");
                    return;
                }
                // init scriptpanel
                ScriptPanel scriptPanel = ctr.getScriptPanel();
                scriptPanel.updateHighLightPatterns();
                scriptPanel.zoomIn();
                scriptPanel.getScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                scriptPanel.getScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                scriptPanel.setBorder(null);
                // This frame is never shown. pack() gives the panel a real size to draw at, and
                // adding the panel here takes it out of any container that held it before.
                JFrame frame = new JFrame();
                frame.getContentPane().setLayout(new BorderLayout());
                frame.getContentPane().add(scriptPanel);
                frame.pack();
                // load scripts and store images
                for(File src : files) {
                    String txt = readString(src);
                    scriptPanel.setText(txt);
                    // The first paint goes into a throwaway 1x1 image and comes before the repack.
                    // The output image is then sized from the panel after pack(), so each picture
                    // takes the packed size for that script's text.
                    scriptPanel.paint(new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics());
                    frame.pack();
                    BufferedImage img = new BufferedImage(scriptPanel.getWidth(), scriptPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
                    Graphics gx = img.getGraphics();
                    scriptPanel.paint(gx);
                    try {
                        // The image goes into the destination folder with ".jpg" appended to the
                        // script's name, for example a.robo gives a.robo.jpg.
                        File imfile = new File(dstDir, src.getName()+".jpg");
                        ctr.getResourceManager().saveSnapShot(img, imfile);
                        scriptExportOut.append("Saving "+imfile.getPath()+"\n");
                    } catch (IOException e1) {
                        // A failed save is reported in the status area and the loop moves on to
                        // the next script.
                        scriptExportOut.append(e1.getMessage()+"\n");
                    }
                }
                // The panel stays inside this disposed frame once the export ends.
                frame.dispose();
                scriptExportOut.append("[DONE!]\n");
            }
        });
        return tabPanel4;
    }

    private JPanel createTranslateDocTab() {
        // Create the HTML tab
        JPanel tabPanel3 = new JPanel(new BorderLayout(10, 10));
            // bar with button and output field
        JPanel transHtmlBar = new JPanel(new FlowLayout());
        final JButton translateHDir = new JButton("Go!");
        final JTextArea htmlDirOut = new JTextArea();
        tabPanel3.add(transHtmlBar, BorderLayout.NORTH);
        JScrollPane hScrollPane = new JScrollPane( htmlDirOut );
        hScrollPane.setBorder(BorderFactory.createTitledBorder("Status"));
        tabPanel3.add(hScrollPane, BorderLayout.CENTER);

        translateHDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the language codes go to DocTranslator. The display names are for the
                // status line.
                String from = ((Locale)inLang.getSelectedItem()).getLanguage();
                String to = ((Locale)outLang.getSelectedItem()).getLanguage();
                htmlDirOut.setText(((Locale)inLang.getSelectedItem()).getDisplayLanguage() + " -> " + ((Locale)outLang.getSelectedItem()).getDisplayLanguage() + "\n");
                htmlDirOut.append("...see commmand line...\n");
                // DocTranslator gets its languages only through these static fields, and main is
                // called with an empty argument list. Its progress goes to the console, as the
                // status text says, and "[DONE!]" is added once main returns.
                DocTranslator.sourceLang = from;
                DocTranslator.targetLang = to;
                DocTranslator.main(new String[0]);
                htmlDirOut.append("[DONE!]\n");
            }
        });
        transHtmlBar.add(translateHDir);
        return tabPanel3;
    }

    private JPanel createTranslateDirTab() {
        // Create the script dir tab
        JPanel tabPanel2 = new JPanel(new BorderLayout(10, 10));
            // bar with buttons
        JPanel transScriptBar = new JPanel(new FlowLayout());
        transScriptBar.add(new JLabel("Source script dir"));
        final JTextField srcField = new JTextField(15);
        transScriptBar.add(srcField);
        transScriptBar.add(new JLabel("   Destination script dir"));
        final JTextField dstField = new JTextField(15);
        transScriptBar.add(dstField);
        final JButton translateDir = new JButton("Go!");
            // output
        final JTextArea scriptDirOut = new JTextArea();
        tabPanel2.add(transScriptBar, BorderLayout.NORTH);
        JScrollPane jScrollPane = new JScrollPane( scriptDirOut );
        jScrollPane.setBorder(BorderFactory.createTitledBorder("Status"));
        tabPanel2.add(jScrollPane, BorderLayout.CENTER);

        translateDir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The destination folder is not created here. A missing folder makes saveString
                // fail for each file, and the error text appears in the status area.
                File dstDir = new File(dstField.getText().trim());
                scriptDirOut.setText(((Locale)inLang.getSelectedItem()).getDisplayLanguage() + " -> " + ((Locale)outLang.getSelectedItem()).getDisplayLanguage() + "\n");
                // This uses the same "robo" name filter as the image tab, so .irobo scripts are
                // translated too.
                File[] files = new File(srcField.getText().trim()).listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith("robo");
                    }});
                if (files == null) {
                    scriptDirOut.append("No script folder: "+srcField.getText().trim()+"\n");
                    return;
                }
                // The counter is 1-based, for example "[3/10] Translated: a.robo" for the third of
                // ten files.
                int length = files.length;
                for(int i = 0; i < length; i++) {
                    File src = files[i];
                    String translation = null;
                    try {
                        // Each script is read in its extension's charset, translated, and written
                        // under the same file name into the destination folder.
                        translation = translate(readString(src), ((Locale)inLang.getSelectedItem()).getLanguage(), ((Locale)outLang.getSelectedItem()).getLanguage());
                        // The file keeps its name in the destination, so saveString picks the same
                        // character set that readString used to read it.
                        saveString(translation, new File(dstDir, src.getName()));
                        scriptDirOut.append("["+(i+1)+"/"+length+"] Translated: "+src.getName()+"\n");
                    } catch (IOException e1) {
                        scriptDirOut.append(e1.getMessage()+"\n");
                    }
                }
                scriptDirOut.append("[DONE!]\n");
            }
        });
        transScriptBar.add(translateDir);
        return tabPanel2;
    }

    private JPanel createTranslateTextTab() {
        // Create the text tab.
        JPanel tabPanel1 = new JPanel(new BorderLayout());
            // two text areas
        JSplitPane texts = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        texts.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        texts.setDividerLocation(400);
        inText = new JTextArea(1, 40);
        JScrollPane inPane = new JScrollPane( inText );
        inPane.setBorder(BorderFactory.createTitledBorder("Source script"));
        texts.add(inPane, JSplitPane.LEFT);
        outText = new JTextArea(1, 40);
        JScrollPane outPane = new JScrollPane( outText );
        outPane.setBorder(BorderFactory.createTitledBorder("Target script"));
        texts.add(outPane, JSplitPane.RIGHT);
        tabPanel1.add(texts);
            // button to translate
        JPanel convertPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        translateButton = new JButton("Translate");
        translateButton.setBackground(new Color(150, 255, 205));
        // Every button on this tab shares the frame's actionPerformed, which tells them apart by
        // event source.
        translateButton.addActionListener(this);
        convertPanel.add(translateButton);
        tabs2spaces = new JButton("tabs > spaces");
        tabs2spaces.addActionListener(this);
        spaces2tabs = new JButton("spaces > tabs");
        spaces2tabs.addActionListener(this);
        convertPanel.add(new JLabel("     convert"));
        convertPanel.add(tabs2spaces);
        convertPanel.add(spaces2tabs);
            // button to open script
        openScript = new JButton("Open Script");
        openScript.addActionListener(this);
            // button to save script
        saveScript = new JButton("Save Script");
        saveScript.addActionListener(this);
            // add these buttons to panel below the text areas
        JPanel southPanel= new JPanel(new BorderLayout());
        southPanel.add(openScript, BorderLayout.WEST);
        southPanel.add(saveScript, BorderLayout.EAST);
        southPanel.add(convertPanel, BorderLayout.CENTER);
        southPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tabPanel1.add(southPanel, BorderLayout.SOUTH);
        return tabPanel1;
    }

    /**
     * Dispatches the Single Script tab's buttons by comparing the event source with each button
     * field. Translate and the conversions act on the text areas, while Open and Save go through
     * the shared file chooser.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == translateButton) {
            String translation = null;
            try {
                // If a language file is missing, translation stays null and setText(null) clears
                // the target area. The stack trace goes to the console.
                translation = translate(inText.getText(), ((Locale)inLang.getSelectedItem()).getLanguage(), ((Locale)outLang.getSelectedItem()).getLanguage());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            outText.setText(translation);
        }
        else if (source == openScript) {
            int open = fileChooser.showOpenDialog(this);
            if (open != JFileChooser.APPROVE_OPTION) return;
            File file = fileChooser.getSelectedFile();
            BufferedReader reader;
            try {
                // The extension test ignores case. .irobo is read as UTF-16, while .robo goes
                // through FileReader, which uses the platform default charset rather than the
                // UTF-8 used by readString. Any other extension throws, the exception is printed,
                // and inText is left as it was.
                if (file.getName().toLowerCase().endsWith(".irobo"))    reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF16"));
                else if (file.getName().toLowerCase().endsWith(".robo"))    reader = new BufferedReader(new FileReader(file));
                else throw new IOException("Unknown file extension.");
                StringBuffer lines = new StringBuffer();
                while(true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    // Every line gets "\n", so CRLF files load with LF endings and the text always
                    // ends in a newline.
                    lines.append(line).append("\n");
                }
                reader.close();
                inText.setText(lines.toString());
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        else if (source == saveScript) {
            int returnVal = fileChooser.showSaveDialog(Translator.this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                // maak bestandsnaam afhankelijk van extensie robo/irobo
                if (file.getName().toLowerCase().endsWith(".robo")) {
                    String fileName = file.getPath();
                    file = new File(fileName.substring(0, fileName.length() - 5) + ".irobo");
                } else if (!file.getName().toLowerCase().endsWith(".irobo")) file = new File(file.getPath() + ".irobo");
                // sla de vertaling op
                String text = outText.getText();
                try {
                    // saveString has already printed the stack trace, so a failed save shows the
                    // user nothing.
                    saveString(text, file);
                } catch (IOException e1) {
                    // already printed
                }
            }
        }
        else if (source == tabs2spaces) {
            // Each tab becomes four spaces, so "\tx" turns into "    x".
            outText.setText(outText.getText().replaceAll("\t", "    "));
        }
        else if (source == spaces2tabs) {
            // Each run of four spaces becomes one tab from left to right, so six spaces give a tab
            // followed by two spaces.
            outText.setText(outText.getText().replaceAll("    ", "\t"));
        }
    }

    /**
     * Writes .robo files as UTF-8 and all others as UTF-16, as the program reads them. Errors are
     * printed and passed on to the caller.
     */
    public static void saveString(String text, File target) throws IOException {
        BufferedWriter writer;
        try {
            // Java's "UTF16" encoder writes a byte-order mark first, which the matching "UTF16"
            // decoder in readString uses to pick the byte order.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), target.getName().toLowerCase().endsWith(".robo") ? "UTF-8" : "UTF16"));
            writer.write(text);
            writer.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            throw e1;
        }
    }

    /**
     * Reads .robo files as UTF-8 and all others as UTF-16, and ends every line with "\n", so CRLF
     * input comes back as LF with a trailing newline. On a read error it returns whatever was read
     * before the failure.
     */
    public static String readString(File source) {
        BufferedReader reader;
        StringBuffer lines = new StringBuffer();
        try {
            // The charset rule matches saveString, so a file written there reads back the same
            // text here.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(source), source.getName().toLowerCase().endsWith(".robo") ? "UTF-8" : "UTF16"));
            while(true) {
                String line = reader.readLine();
                if (line == null) break;
                lines.append(line).append("\n");
            }
            reader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return lines.toString();
    }

    public static String translate(String in, String from, String to) throws IOException {
        // The path is relative to the working directory, so the program must run from the folder
        // that holds misc/.
        String base = "misc/RLD_default_";
        ResourceBundle lang1, lang2;
        // Try-with-resources closes both readers once the bundles are loaded. If the second file
        // is missing, the first reader is still closed and the FileNotFoundException reaches the
        // caller.
        try (FileReader in1 = new FileReader(base + from + ".properties");
                FileReader in2 = new FileReader(base + to + ".properties")) {
            lang1 = new PropertyResourceBundle(in1);
            lang2 = new PropertyResourceBundle(in2);
        }
        return translate(in, lang1, lang2);
    }

    /**
     * Rewrites every source keyword that also has a key in the target bundle. Each replacement
     * runs on the output of the previous ones, in the bundle's key order. After that, the text
     * from '#' onwards in each line is copied back from the input.
     */
    public static String translate(String in, ResourceBundle from, ResourceBundle to) {
        String out = in;
        for(String key: from.keySet()) {
            // Null or empty keys are skipped, and so are keys the target bundle lacks, whose words
            // stay as written.
            if (key == null || key.length() == 0) continue;
            String w1 = from.getString(key);
            if (!to.containsKey(key)) continue;
            String w2 = to.getString(key);
            // The source word is quoted literally and matched without regard to case, and it must
            // not touch a letter, combining mark or underscore. With a word "up", "Up(2)" and
            // "up2" match, while "upper" and "my_up" do not.
            Pattern p = Pattern.compile("(?i)(?<![\\p{L}\\p{M}_])"+Pattern.quote(w1)+"(?![\\p{L}\\p{M}_])", Pattern.MULTILINE);
            out = p.matcher(out).replaceAll(w2);
        }
        // keep the original comments untranslated
        String[] inLines = in.split("\n");
        String[] outLines = out.split("\n");
        for(int i = 0; i < outLines.length; i++) {
            int inIx = inLines[i].indexOf('#');
            int outIx = outLines[i].indexOf('#');
            if (inIx >= 0 && outIx >= 0) outLines[i] = outLines[i].substring(0, outIx)+inLines[i].substring(inIx);
        }
        // The patched lines are handed to ListStrings.toString with "\n" as the separator
        // argument.
        out = ListStrings.toString(outLines, "", "", "\n");
        return out;
    }

    /**
     * Prints a small replaceAll demo: every "noot" becomes "wim", including the one inside
     * "()noot()", because this pattern has no word-boundary guard.
     */
    public static void test() {
        String in = "aap\nnoot\n mies\n ()noot()";
        System.out.println("in = "+in);
        Matcher m = Pattern.compile("noot", Pattern.MULTILINE).matcher(in);
        in = m.replaceAll("wim");
        System.out.println("in = "+in);
    }

    public static void main(String[] args) {
        // RoboMind.main runs first with "-headless", before the window is built on the event
        // thread. The constructor then reads its locales and script panel from
        // Controller.getInstance().
        RoboMind.main(new String[]{"-headless"});
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The look and feel is set in the same try as the constructor, so if Nimbus
                    // cannot be loaded the exception is printed and no window opens.
                    UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
                    new Translator();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
    }
}
