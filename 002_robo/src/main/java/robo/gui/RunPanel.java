/*
 * Shows the run controls and the scrolling log of messages that a running script produces. The
 * constructor builds a toolbar from the controller's execute, step, pause, stop and to-start
 * actions, plus a speed slider whose value becomes the virtual machine's time dilatation. Below
 * the toolbar is a panel where each message becomes an HTML label on its own GridBag row. Every
 * shown message is also kept in a history list, so colour changes can rebuild all labels from it
 * and cut or copy can export it. The shared constraints object's gridy value tracks the next free
 * row.
 */
package robo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.substance.api.SubstanceConstants.Side;
import org.pushingpixels.substance.api.shaper.StandardButtonShaper;

import robo.Controller;
import robo.ResourceManager;
import robo.script.ParseException;
import robo.script.RunMessage;
import robo.util.ColorUtil;
import robo.util.ListStrings;
import robo.util.UsabilityUtil;

/**
 * Listens to its own slider for speed changes and to the messages panel for popup clicks.
 */
public class RunPanel extends JPanel implements ChangeListener, MouseListener {
    /**
     * Fetched during field initialisation, so the Controller instance and its resource manager
     * must exist before a panel is built.
     */
    private ResourceManager rm = Controller.getInstance().getResourceManager();
    private GridBagLayout gridbag;
    private GridBagConstraints constraints;
    private JPanel messagesPanel;
    private JScrollPane scrollPane;
    private JSlider slider;

    /**
     * Colour of the speaker prefix in normal messages, the channel-wise average of text and
     * background colours; it is set only by setColorTheme.
     */
    private Color messageTypeColor;
    /**
     * History of shown messages in display order; repaintMessages replays it, and copy and cut
     * export it.
     */
    private LinkedList<RunMessage> messages;
    private JPopupMenu popupMenu;
    private CutAction cutAction;
    private CopyAction copyAction;

    public RunPanel() {
        messages = new LinkedList<RunMessage>();

        setLayout(new BorderLayout());

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));

        Controller c = Controller.getInstance();
        
        JButton execute = new JButton(c.getExecuteAction());
        JButton step = new JButton(c.getStepAction());
        JButton pause = new JButton(c.getPauseAction());
        JButton stop = new JButton(c.getStopAction());
        JButton toStart = new JButton(c.getToStartAction());

        toStart.setPreferredSize(new Dimension(48, 20));

        execute.setPreferredSize(new Dimension(80, 30));
        execute.setText("");

        step.setPreferredSize(new Dimension(48, 20));
        step.setText("");
        pause.setPreferredSize(new Dimension(48, 20));
        pause.setText("");
        stop.setPreferredSize(new Dimension(48, 20));
        stop.setText("");
        // The Substance shaping properties are mirrored between the two orientations, matching the
        // reversed order in which the buttons are added further down.
        if (c.isGuiLeftToRight()) {
            execute.putClientProperty("substancelaf.buttonShaper",
                    new StandardButtonShaper());
            execute.putClientProperty("substancelaf.buttonopenSide", Side.RIGHT);

            step.putClientProperty("substancelaf.buttonopenSide", Side.RIGHT);
            step.putClientProperty("substancelaf.buttonside", Side.LEFT);
            
            pause.putClientProperty("substancelaf.buttonopenSide", Side.RIGHT);
            pause.putClientProperty("substancelaf.buttonside", Side.LEFT);
            
            stop.putClientProperty("substancelaf.buttonopenSide", Side.RIGHT);
            stop.putClientProperty("substancelaf.buttonside", Side.LEFT);

            toStart.putClientProperty("substancelaf.buttonside", Side.LEFT);
        }
        else {
            execute.putClientProperty("substancelaf.buttonShaper",
                    new StandardButtonShaper());
            execute.putClientProperty("substancelaf.buttonopenSide", Side.LEFT);

            step.putClientProperty("substancelaf.buttonopenSide", Side.LEFT);
            step.putClientProperty("substancelaf.buttonside", Side.RIGHT);
            
            pause.putClientProperty("substancelaf.buttonopenSide", Side.LEFT);
            pause.putClientProperty("substancelaf.buttonside", Side.RIGHT);
            
            stop.putClientProperty("substancelaf.buttonopenSide", Side.LEFT);
            stop.putClientProperty("substancelaf.buttonside", Side.RIGHT);

            toStart.putClientProperty("substancelaf.buttonside", Side.RIGHT);
        }

        // Speed range is 1 to 1000, starting at 100 in demo mode and 150 otherwise;
        // getTimeDilatation maps the value onto a quadratic curve.
        slider =
                new JSlider(1, 1000, Controller.getInstance().demo ? 100 : 150);
        slider.setSnapToTicks(false);
        slider.setPreferredSize(new Dimension(100, 20));
        slider.setFocusable(false);
        slider.setMajorTickSpacing(100);
        slider.addChangeListener(this);

        UsabilityUtil.makeScrollable(slider, 50, this);

        JPanel sliderPanel = new JPanel(new BorderLayout());
        sliderPanel.add(slider, BorderLayout.CENTER);
        sliderPanel.add(new JLabel("\t" + rm.getLabel("run.Speed")), BorderLayout.WEST);
        sliderPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // In right-to-left layouts the whole row is reversed, so execute ends up at the right edge
        // and the slider panel at the left.
        if (c.isGuiLeftToRight()) {
            controlPanel.add(execute);
            controlPanel.add(step);
            controlPanel.add(pause);
            controlPanel.add(stop);
            controlPanel.add(toStart);
            controlPanel.add(sliderPanel);
        }
        else {
            controlPanel.add(sliderPanel);
            controlPanel.add(toStart);
            controlPanel.add(stop);
            controlPanel.add(pause);
            controlPanel.add(step);
            controlPanel.add(execute);
        }

        add(controlPanel, BorderLayout.NORTH);

        messagesPanel = new JPanel();
        gridbag = new GridBagLayout();
        constraints = new GridBagConstraints();
        messagesPanel.setLayout(gridbag);
        // Labels keep their preferred size and hug the top corner on the reading side; the insets
        // give 3 pixels of vertical and 10 pixels of horizontal spacing around each row.
        constraints.fill = GridBagConstraints.NONE;

        if (c.isGuiLeftToRight()) constraints.anchor = GridBagConstraints.NORTHWEST;
        else   constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.weightx = 0.5;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.insets = new Insets(3, 10, 3, 10);

		// This background is replaced by setColorTheme at the end of the constructor.
		messagesPanel.setBackground(new Color(209, 224, 233));
        messagesPanel.putClientProperty("substancelaf.colorizationFactor", new Double(1.00));
        
        // The inner actions are bound to this panel instance, so they act on its history; a null
        // mnemonic leaves them without a mnemonic key.
        cutAction = this.new CutAction(rm.getLabel("action.Cut"),
                rm.getImageIcon("cut"), rm.getLabel("action.CutDesc"), null);
        
        copyAction = this.new CopyAction(rm.getLabel("action.Copy"),
                rm.getImageIcon("copy"), rm.getLabel("action.CopyDesc"), null);
        
        popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(cutAction));
        popupMenu.add(new JMenuItem(copyAction));

        // The popup opens only over the messages panel, not over the toolbar.
        messagesPanel.addMouseListener(this);
        
        scrollPane = new JScrollPane(messagesPanel);
        // Each wheel or arrow scroll step moves 10 pixels.
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        add(scrollPane, BorderLayout.CENTER);

        setBorder(BorderFactory.createTitledBorder(rm.getLabel("menu.Run")));

        // The preferences hold hex RGB strings, and parseInt with radix 16 throws
        // NumberFormatException on anything else. OR-ing in 0xFF000000 sets full alpha, and the
        // false flag makes Color ignore the alpha bits in any case. This call comes last because
        // it needs messagesPanel and the history list to exist already.
        setColorTheme(
                new Color(Integer.parseInt(
                        rm.getPreference("ScriptBackgroundColor"), 16)
                        | 0xFF000000, false),
                new Color(Integer.parseInt(
                        rm.getPreference("ScriptTextColor"), 16)
                        | 0xFF000000, false));
    }

    /**
     * Invoked when the mouse button has been clicked (pressed
     * and released) on a component.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Invoked when a mouse button has been pressed on a component.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Checked on both press and release because platforms differ in which of the two events
        // reports the popup trigger.
        maybeShowPopup(e);
    }

    /**
     * Invoked when a mouse button has been released on a component.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }

    /**
     * Returns whether the popup was shown; the mouse handlers ignore the result.
     */
    private boolean maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            return true;
        }
        return false;
    }

    /**
     * Invoked when the mouse enters a component.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Invoked when the mouse exits a component.
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    public void setForegroundColor(Color c) {
        messagesPanel.setForeground(c);
    }

    public Color getForegroundColor() {
        return messagesPanel.getForeground();
    }

    public void setBackgroundColor(Color c) {
        messagesPanel.setBackground(c);
    }

    public Color getBackgroundColor() {
        return messagesPanel.getBackground();
    }

    /**
     * Text colours are baked into each label's HTML, so every label is rebuilt from history
     * afterwards. Example: white text on black gives (255 + 0) / 2 = 127 per channel, a mid grey
     * for the speaker prefix.
     */
    public void setColorTheme(Color bg, Color fg) {
        setForegroundColor(fg);
        setBackgroundColor(bg);
        messageTypeColor =
                new Color((fg.getRed() + bg.getRed()) / 2,
                        (fg.getGreen() + bg.getGreen()) / 2,
                        (fg.getBlue() + bg.getBlue()) / 2);
        repaintMessages();
    }

    /**
     * Fires on every slider change, including during a drag, and pushes the new factor to the
     * virtual machine at once.
     */
    public void stateChanged(ChangeEvent e) {
        Controller.getInstance().getVirtualMachine().setTimeDilatation(
                getTimeDilatation());
    }

    /**
     * Example: a value of 150 gives v = 0.15 and 100 × 0.0225 + 0.2 = 2.45; 1000 gives 100.2, and
     * 1 gives about 0.2, so the factor never drops below 0.2.
     */
    public double getTimeDilatation() {
        double v = slider.getValue() / 1000.0;
        return 100 * v * v + 0.2;
    }

    /**
     * Returns a fresh array, so changing its slots does not change the history list.
     */
    public RunMessage[] getMessages() {
        return messages.toArray(new RunMessage[messages.size()]);
    }

    /**
     * Only swaps the history reference; the visible labels change on the next repaintMessages.
     */
    public void setMessages(LinkedList<RunMessage> messages) {
        this.messages = messages;
    }

    public void showError(ParseException ex) {
        showError(ex.getMessage(), ex.getLineNumber(), true);
    }

    public void showError(String msg, int line) {
        showError(msg, line, true);
    }

    /**
     * With addToHist false the label is only drawn, which is how repaintMessages replays without
     * duplicating history. Unlike normal messages, errors get no tooltip and no script highlight.
     */
    public void showError(String msg, int line, boolean addToHist) {
        if (addToHist) messages.add(new RunMessage(msg, true, line));

        String linePrefix = rm.getLabel("robo.error.ErrorOnLine");
        // LITERAL makes each $ match itself, so the placeholder $LINE_NO$ in the localized label
        // is replaced by the decimal line number.
        Pattern p = Pattern.compile("$LINE_NO$", Pattern.LITERAL);
        Matcher m = p.matcher(linePrefix);
        linePrefix = m.replaceAll(line + "");
        msg = "<html><span style=\"color:red\">" + linePrefix +
                "</span> : " + "<span style=\"color:#" +
                ColorUtil.toHexString(getForegroundColor()) + "\">" + msg +
                "</span></html>";

        ImageIcon ii = rm.getImageIcon("compileError");
        JLabel jLabel = new JLabel(msg);
        jLabel.setIcon(ii);
        jLabel.setComponentOrientation(Controller.getInstance().getComponentOrientation());
        UsabilityUtil.makeLinkable(jLabel);

        // setConstraints stores a copy of the constraints, so incrementing gridy afterwards leaves
        // this label's row unchanged.
        gridbag.setConstraints(jLabel, constraints);
        messagesPanel.add(jLabel);
        // The layout is validated now so that the scroll bar's maximum already includes the new
        // label when it is scrolled to the bottom.
        messagesPanel.revalidate();
        scrollPane.validate();

        JScrollBar vert = scrollPane.getVerticalScrollBar();
        vert.setValue(vert.getMaximum());

        // The next label goes on the following row.
        constraints.gridy++;
    }

    public void showMessage(String msg) {
        showMessage(msg, -1, true);
    }

    public void showMessage(String msg, int lineNumber) {
        showMessage(msg, lineNumber, true);
    }

    public void showMessage(String whoTalks, String msg) {
        showMessage(whoTalks, msg, -1, true);
    }

    /**
     * Works like the robot-labelled overload, but the prefix is the given speaker name.
     */
    private void showMessage(String whoTalks, String msg, int lineNumber,
            boolean addToHist) {
        if (addToHist) messages.add(new RunMessage(msg, false, lineNumber));

        String htmlMsg =
                "<html><span style=\"color:#"
                        + ColorUtil.toHexString(messageTypeColor)
                        + "\">" + whoTalks
                        + ": </span><span style=\"color:#"
                        + ColorUtil.toHexString(getForegroundColor())
                        + "\">" + msg + "</span></html>";

        ImageIcon ii = rm.getImageIcon("message");
        JLabel jLabel = new JLabel(htmlMsg);
        jLabel.setIcon(ii);
        jLabel.setComponentOrientation(Controller.getInstance().getComponentOrientation());

        // A positive line number also adds a tooltip and a warning highlight in the script panel;
        // the shorter overloads pass -1, which means no line.
        if (lineNumber > 0) {
            jLabel.setToolTipText("line " + lineNumber);
            Controller.getInstance().getScriptPanel().addWarningHighlight(
                    lineNumber, msg);
        }

        UsabilityUtil.makeLinkable(jLabel);

        gridbag.setConstraints(jLabel, constraints);
        messagesPanel.add(jLabel);
        messagesPanel.revalidate();
        scrollPane.validate();

        JScrollBar vert = scrollPane.getVerticalScrollBar();
        vert.setValue(vert.getMaximum());

        constraints.gridy++;
    }

    /**
     * Both the speaker and the text use the caller's colour string, inserted after # exactly as
     * given. History keeps only the text and line, so a later replay shows the entry with the
     * robot prefix and the theme colours instead.
     */
    public void showMessage(String whoTalks, String msg, int lineNumber,
            boolean addToHist, String hexColor) {
        if (addToHist) messages.add(new RunMessage(msg, false, lineNumber));

        String htmlMsg =
                "<html><span style=\"color:#"
                        + hexColor
                        + "\">" + whoTalks
                        + ": </span><span style=\"color:#"
                        + hexColor + "\">"
                        + msg + "</span></html>";

        ImageIcon ii = rm.getImageIcon("message");
        JLabel jLabel = new JLabel(htmlMsg);
        jLabel.setIcon(ii);
        jLabel.setComponentOrientation(Controller.getInstance().getComponentOrientation());

        if (lineNumber > 0) {
            jLabel.setToolTipText("line " + lineNumber);
            Controller.getInstance().getScriptPanel().addWarningHighlight(
                    lineNumber, msg);
        }

        UsabilityUtil.makeLinkable(jLabel);

        gridbag.setConstraints(jLabel, constraints);
        messagesPanel.add(jLabel);
        messagesPanel.revalidate();
        scrollPane.validate();

        JScrollBar vert = scrollPane.getVerticalScrollBar();
        vert.setValue(vert.getMaximum());

        constraints.gridy++;
    }

    /**
     * Prefixes the message with the localized robot label; repaintMessages replays every non-error
     * entry through this overload.
     */
    public void showMessage(String msg, int lineNumber, boolean addToHist) {
        if (addToHist) messages.add(new RunMessage(msg, false, lineNumber));

        String robot = rm.getLabel("robo.message.RobotMessage");
        String htmlMsg =
                "<html><span style=\"color:#"
                        + ColorUtil.toHexString(messageTypeColor)
                        + "\">" + robot + ": </span><span style=\"color:#"
                        + ColorUtil.toHexString(getForegroundColor())
                        + "\">" + msg + "</span></html>";

        ImageIcon ii = rm.getImageIcon("message");
        JLabel jLabel = new JLabel(htmlMsg);
        jLabel.setIcon(ii);
        jLabel.setComponentOrientation(Controller.getInstance().getComponentOrientation());

        if (lineNumber > 0) {
            jLabel.setToolTipText("line " + lineNumber);
            Controller.getInstance().getScriptPanel().addWarningHighlight(
                    lineNumber, msg);
        }

        UsabilityUtil.makeLinkable(jLabel);

        gridbag.setConstraints(jLabel, constraints);
        messagesPanel.add(jLabel);
        messagesPanel.revalidate();
        scrollPane.validate();

        JScrollBar vert = scrollPane.getVerticalScrollBar();
        vert.setValue(vert.getMaximum());

        constraints.gridy++;
    }

    /**
     * Resetting gridy makes the next message start again at row 0; the repaint erases the removed
     * labels' pixels.
     */
    public void clearMessages() {
        messages.clear();
        constraints.gridy = 0;
        messagesPanel.removeAll();
        messagesPanel.revalidate();
        messagesPanel.repaint();
    }

    /**
     * Entries of type "error" are redrawn as errors and all others as robot messages, always with
     * addToHist false. Replaying adds script warning highlights again for positive line numbers.
     */
    public void repaintMessages() {
        constraints.gridy = 0;
        messagesPanel.removeAll();
        messagesPanel.revalidate();

        for (RunMessage msg : messages) {
            if ("error".equals(msg.getType())) showError(msg.getMessage(),
                    msg.getLine(), false);
            else showMessage(msg.getMessage(), msg.getLine(), false);
        }
    }

    /**
     * Copy runs first so the history reaches the clipboard before clearMessages empties it.
     */
    public void cut() {
        copy();
        clearMessages();
    }

    /**
     * Puts the text that ListStrings builds from the whole history, with "\n" as its last
     * argument, on the clipboard through TextTransfer.
     */
    public void copy() {
        new TextTransfer().setClipboardContents(ListStrings.toString(messages, "", "",
                                                               "\n"));
    }

    /**
     * Popup action that cuts this panel's history; its enabled-state overrides only delegate to
     * the superclass.
     */
    public class CutAction extends AbstractAction {
        public CutAction(String text, ImageIcon icon, String desc,
                Integer mnemonic) {
            super(text, icon);
            putValue(SHORT_DESCRIPTION, desc);
            putValue(MNEMONIC_KEY, mnemonic);
        }

        public void actionPerformed(ActionEvent e) {
            cut();
        }

        @Override
        public boolean isEnabled() {
            return super.isEnabled();
        }

        @Override
        public void setEnabled(boolean newValue) {
            super.setEnabled(newValue);
        }
    }

    /**
     * Popup action that copies this panel's history without clearing it.
     */
    public class CopyAction extends AbstractAction {
        public CopyAction(String text, ImageIcon icon, String desc,
                Integer mnemonic) {
            super(text, icon);
            putValue(SHORT_DESCRIPTION, desc);
            putValue(MNEMONIC_KEY, mnemonic);
        }

        public void actionPerformed(ActionEvent e) {
            copy();
        }

        @Override
        public boolean isEnabled() {
            return super.isEnabled();
        }

        @Override
        public void setEnabled(boolean newValue) {
            super.setEnabled(newValue);
        }
    }
    
}
