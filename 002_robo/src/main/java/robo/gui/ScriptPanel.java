package robo.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import robo.Controller;
import robo.ResourceManager;
import robo.gui.HighLightTextPane.PatternStyle;
import robo.script.CommandInfo;
import robo.script.Value;
import robo.script.VisualVM;

/**
 * The script editor: a HighLightTextPane in a scroll pane. As the main editor it has a line
 * number gutter with breakpoints, undo through the controller's undo manager, search, and the
 * running program's procedures and variables below the text. Otherwise it is a plain log view.
 */
public class ScriptPanel extends JPanel {

    private static final long serialVersionUID = -5206837616617166454L;

    /** Characters that may continue a word, as the compiler reads keywords. */
    private static final String WORD_CHAR = "[\\p{L}\\p{M}0-9_]";

    private HighLightTextPane textArea;
    private JScrollPane scrollPane;
    private LineNumberPanel lineNumberPanel;
    private JLabel stateLabel;
    private ResourceManager rm;
    private Color textColor;
    private boolean modified;

    private Action copyAction, cutAction, pasteAction, undoAction, redoAction, selectAllAction;

    /** The last search, repeated by findNext(). */
    private Pattern searchPattern;

    /** Highlight tags and tooltips of the marked lines. */
    private ArrayList<Object> highlights = new ArrayList<Object>();
    private HashMap<Integer, String> lineMessages = new HashMap<Integer, String>();
    private Object executedLineTag;

    /** The running program's procedures and variables, as shown below the text. */
    private String framesText = "", heapText = "";

    /**
     * @param editor true for the main script editor, false for a plain log view
     */
    public ScriptPanel(boolean editor) {
        super(new BorderLayout());
        Controller controller = Controller.getInstance();
        rm = controller.getResourceManager();

        textArea = new HighLightTextPane();
        scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);
        if (editor) {
            lineNumberPanel = new LineNumberPanel();
            scrollPane.setRowHeaderView(lineNumberPanel);
            stateLabel = new JLabel(" ");
            add(stateLabel, BorderLayout.SOUTH);
        }

        // Both preferences are hex RGB strings, as RunPanel reads them.
        setBackgroundColor(new Color(Integer.parseInt(rm.getPreference("ScriptBackgroundColor"), 16)));
        setTextColor(new Color(Integer.parseInt(rm.getPreference("ScriptTextColor"), 16)));

        createActions(controller.getUndoManager(), editor);

        Document doc = textArea.getDocument();
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        // Cut and copy are enabled while text is selected.
        textArea.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                boolean selected = e.getDot() != e.getMark();
                copyAction.setEnabled(selected);
                cutAction.setEnabled(selected && textArea.isEditable());
            }
        });
        // The tooltip shows the message of the marked line under the mouse.
        textArea.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                int pos = textArea.viewToModel(e.getPoint());
                textArea.setToolTipText(lineMessages.get(lineOf(pos)));
            }
        });
    }

    /**
     * The editing actions. Only the main editor feeds the undo manager; the accelerators are set
     * by the controller, so none is bound here.
     */
    private void createActions(final UndoManager undoManager, boolean editor) {
        copyAction = new EditAction("action.Copy", "copy") {
            public void actionPerformed(ActionEvent e) {
                textArea.copy();
            }
        };
        cutAction = new EditAction("action.Cut", "cut") {
            public void actionPerformed(ActionEvent e) {
                textArea.cut();
            }
        };
        pasteAction = new EditAction("action.Paste", "paste") {
            public void actionPerformed(ActionEvent e) {
                textArea.paste();
            }
        };
        selectAllAction = new EditAction("action.SelectAll", "selectAll") {
            public void actionPerformed(ActionEvent e) {
                textArea.requestFocusInWindow();
                textArea.selectAll();
            }
        };
        undoAction = new EditAction("action.Undo", "undo") {
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canUndo() && textArea.isEditable()) undoManager.undo();
            }
        };
        redoAction = new EditAction("action.Redo", "redo") {
            public void actionPerformed(ActionEvent e) {
                if (undoManager.canRedo() && textArea.isEditable()) undoManager.redo();
            }
        };
        if (editor) {
            textArea.getDocument().addUndoableEditListener(new UndoableEditListener() {
                public void undoableEditHappened(UndoableEditEvent e) {
                    undoManager.addEdit(e.getEdit());
                }
            });
        }
    }

    /** An action with the label, description and icon of the given keys. */
    private abstract class EditAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        EditAction(String labelKey, String iconKey) {
            super(rm.getLabel(labelKey), rm.getImageIcon(iconKey));
            putValue(Action.SHORT_DESCRIPTION, rm.getLabel(labelKey + "Desc"));
        }
    }

    private void changed() {
        modified = true;
        if (lineNumberPanel != null) {
            lineNumberPanel.revalidate();
            lineNumberPanel.repaint();
        }
    }

    public Action getCopyAction() {
        return copyAction;
    }

    public Action getCutAction() {
        return cutAction;
    }

    public Action getPasteAction() {
        return pasteAction;
    }

    public Action getUndoAction() {
        return undoAction;
    }

    public Action getRedoAction() {
        return redoAction;
    }

    public Action getSelectAllAction() {
        return selectAllAction;
    }

    public String getText() {
        return textArea.getText();
    }

    public void setText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    /** Adds the text and a line break at the end and shows it. */
    public void appendln(String text) {
        Document doc = textArea.getDocument();
        textArea.insert(text + "\n", doc.getLength());
        textArea.setCaretPosition(doc.getLength());
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /** Empties the text, the marks and the program state, and clears the modified flag. */
    public void reset() {
        setText("");
        clearHighlights();
        framesText = heapText = "";
        if (stateLabel != null) stateLabel.setText(" ");
        modified = false;
    }

    /** Makes the text read-only, while a script runs. */
    public void lock() {
        textArea.setEditable(false);
    }

    public void unlock() {
        textArea.setEditable(true);
    }

    public BasicTextPane getTextArea() {
        return textArea;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    public LineNumberPanel getLineNumberPanel() {
        return lineNumberPanel;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color color) {
        textColor = color;
        textArea.setCaretColor(color);
        updateHighLightPatterns(color);
    }

    public void setBackgroundColor(Color color) {
        textArea.setBackground(color);
        if (textColor != null) updateHighLightPatterns(textColor);
    }

    /** Makes the font larger. */
    public void zoomIn() {
        Font font = textArea.getFont();
        textArea.setFont(font.deriveFont(font.getSize2D() + 2));
        if (lineNumberPanel != null) lineNumberPanel.revalidate();
    }

    public void updateHighLightPatterns() {
        updateHighLightPatterns(textColor);
    }

    /**
     * Colors the text in the given color and, when the preference UseSyntaxHighLighting is set,
     * the comments, numbers and the keywords of the current robot language in colors derived
     * from it. Earlier styles claim their characters first.
     */
    public void updateHighLightPatterns(Color color) {
        textArea.setForeground(color);
        ArrayList<PatternStyle> styles = new ArrayList<PatternStyle>();
        if (rm.getBooleanPreference("UseSyntaxHighLighting")) {
            Color bg = textArea.getBackground();
            styles.add(new PatternStyle("#.*", new Color((color.getRed() + bg.getRed()) / 2,
                    (color.getGreen() + bg.getGreen()) / 2, (color.getBlue() + bg.getBlue()) / 2)));
            styles.add(new PatternStyle(wordsPattern(CommandInfo.flowKeywords), tint(color, 0.6f)));
            ArrayList<String> commands = new ArrayList<String>(Arrays.asList(CommandInfo.keywords));
            commands.addAll(Arrays.asList(CommandInfo.atoms));
            styles.add(new PatternStyle(wordsPattern(commands.toArray(new String[0])), tint(color, 0.05f)));
            styles.add(new PatternStyle("(?<!" + WORD_CHAR + ")[0-9]+(?!" + WORD_CHAR + ")", tint(color, 0.33f)));
        }
        textArea.setPatternStyles(styles);
        textArea.repaint();
    }

    /**
     * A case-insensitive pattern for the current language's names of the given keys, as whole
     * words. Longer names come first, so that "repeatWhile" is not taken for "repeat".
     */
    private Pattern wordsPattern(String[] keys) {
        String[] names = new String[keys.length];
        for (int i = 0; i < keys.length; i++) names[i] = rm.getCommandName(keys[i]);
        Arrays.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return b.length() - a.length();
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String name : names) sb.append(sb.length() == 0 ? "" : "|").append(Pattern.quote(name));
        return Pattern.compile("(?<!" + WORD_CHAR + ")(?:" + sb + ")(?!" + WORD_CHAR + ")",
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    /** A saturated color of the given hue, bright as the base color but never dark. */
    private static Color tint(Color base, float hue) {
        float[] hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
        return Color.getHSBColor(hue, 0.7f, Math.max(hsb[2], 0.7f));
    }

    // Marked lines ---------------------------------------------------------------------------

    public void addErrorHighlight(int line, String msg) {
        addLineHighlight(line, msg, new Color(255, 0, 0, 80));
    }

    public void addWarningHighlight(int line, String msg) {
        addLineHighlight(line, msg, new Color(255, 200, 0, 80));
    }

    private void addLineHighlight(int line, String msg, Color color) {
        Object tag = highlightLine(line, color);
        if (tag != null) {
            highlights.add(tag);
            lineMessages.put(line, msg);
        }
    }

    /** Removes the error, warning and executed-line marks. */
    public void clearHighlights() {
        Highlighter highlighter = textArea.getHighlighter();
        for (Object tag : highlights) highlighter.removeHighlight(tag);
        highlights.clear();
        lineMessages.clear();
        if (executedLineTag != null) highlighter.removeHighlight(executedLineTag);
        executedLineTag = null;
        textArea.repaint();
    }

    /** Marks the line of the command that runs now. */
    public void setExecutedLine(int line) {
        if (executedLineTag != null) textArea.getHighlighter().removeHighlight(executedLineTag);
        executedLineTag = highlightLine(line, new Color(0, 130, 255, 80));
    }

    public void scrollToLine(int line) {
        Element root = textArea.getDocument().getDefaultRootElement();
        if (line < 1 || line > root.getElementCount()) return;
        try {
            Rectangle r = textArea.modelToView(root.getElement(line - 1).getStartOffset());
            if (r != null) textArea.scrollRectToVisible(r);
        } catch (BadLocationException e) {
            // the line exists, so its start does too
        }
    }

    /**
     * Paints the whole width of the line (counted from 1) in the color. The highlighter repaints
     * only the text's extent, so the whole pane is repainted.
     *
     * @return the highlight tag, or null when there is no such line
     */
    private Object highlightLine(int line, final Color color) {
        textArea.repaint();
        Element root = textArea.getDocument().getDefaultRootElement();
        if (line < 1 || line > root.getElementCount()) return null;
        Element element = root.getElement(line - 1);
        try {
            return textArea.getHighlighter().addHighlight(element.getStartOffset(),
                    element.getEndOffset() - 1, new Highlighter.HighlightPainter() {
                        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
                            try {
                                Rectangle r = c.modelToView(p0);
                                g.setColor(color);
                                g.fillRect(0, r.y, c.getWidth(), r.height);
                            } catch (BadLocationException e) {
                                // the line was removed
                            }
                        }
                    });
        } catch (BadLocationException e) {
            return null;
        }
    }

    /** The line, counted from 1, that holds the document position. */
    private int lineOf(int pos) {
        return textArea.getDocument().getDefaultRootElement().getElementIndex(pos) + 1;
    }

    // Program state ---------------------------------------------------------------------------

    /** Shows the procedures that are running, outermost first. */
    public void setFrameStack(Stack<VisualVM.Frame> frameStack) {
        StringBuilder sb = new StringBuilder();
        for (VisualVM.Frame frame : frameStack) sb.append(sb.length() == 0 ? "" : " > ").append(frame.toConcreteString());
        framesText = sb.toString();
        showState();
    }

    /** Shows the variables and their values. */
    public void setHeap(HashMap<String, Value<Integer>> heap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Value<Integer>> entry : new TreeMap<String, Value<Integer>>(heap).entrySet())
            sb.append(sb.length() == 0 ? "" : ", ").append(entry.getKey()).append(" = ")
                    .append(entry.getValue().getPrimitive());
        heapText = sb.toString();
        showState();
    }

    private void showState() {
        stateLabel.setText(" " + framesText + "   " + heapText);
    }

    // Search ----------------------------------------------------------------------------------

    /** Opens the find window. */
    public void openSearchBar() {
        new FindFrame();
    }

    /** Selects the first match in the text. */
    public void find(String text, boolean regex, boolean caseSensitive, boolean wholeWords) {
        if (setSearch(text, regex, caseSensitive, wholeWords)) search(0);
    }

    /** Selects the next match of the last search after the caret, going round at the end. */
    public void findNext() {
        if (searchPattern != null) search(textArea.getSelectionEnd());
    }

    public void findNext(String text, boolean regex, boolean caseSensitive, boolean wholeWords) {
        if (setSearch(text, regex, caseSensitive, wholeWords)) findNext();
    }

    /**
     * Replaces the selection when it is a match, then selects the next match. With regex, the
     * replacement may refer to groups as $1.
     */
    public void replace(String text, String replacement, boolean regex, boolean caseSensitive, boolean wholeWords) {
        if (!setSearch(text, regex, caseSensitive, wholeWords)) return;
        String selected = textArea.getSelectedText();
        Matcher m = searchPattern.matcher(selected == null ? "" : selected);
        if (selected != null && m.matches())
            textArea.replaceSelection(m.replaceFirst(regex ? replacement : Matcher.quoteReplacement(replacement)));
        findNext();
    }

    public void replaceAll(String text, String replacement, boolean regex, boolean caseSensitive, boolean wholeWords) {
        if (!setSearch(text, regex, caseSensitive, wholeWords) || !textArea.isEditable()) return;
        String old = documentText();
        String replaced = searchPattern.matcher(old)
                .replaceAll(regex ? replacement : Matcher.quoteReplacement(replacement));
        if (!replaced.equals(old)) setText(replaced);
    }

    /**
     * Compiles the search. An empty text matches nothing; an invalid regular expression beeps and
     * leaves the last search.
     *
     * @return whether the search is valid
     */
    private boolean setSearch(String text, boolean regex, boolean caseSensitive, boolean wholeWords) {
        if (text.isEmpty()) return false;
        String p = regex ? text : Pattern.quote(text);
        if (wholeWords) p = "(?<!" + WORD_CHAR + ")(?:" + p + ")(?!" + WORD_CHAR + ")";
        try {
            searchPattern = Pattern.compile(p, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            return true;
        } catch (PatternSyntaxException e) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
    }

    /** Selects the first match from the position, else from the start; beeps if none. */
    private void search(int from) {
        Matcher m = searchPattern.matcher(documentText());
        if (m.find(from) || (from > 0 && m.find(0))) {
            textArea.select(m.start(), m.end());
            textArea.getCaret().setSelectionVisible(true);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /** The text as the document holds it, so that indices are document positions. */
    private String documentText() {
        Document doc = textArea.getDocument();
        try {
            return doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
     * The gutter beside the text: line numbers, and the breakpoints that a click toggles.
     */
    public class LineNumberPanel extends JComponent {
        private static final long serialVersionUID = 1L;

        private HashSet<Integer> breakpoints = new HashSet<Integer>();

        LineNumberPanel() {
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int line = lineOf(textArea.viewToModel(new Point(0, e.getY())));
                    if (!breakpoints.remove(line)) breakpoints.add(line);
                    repaint();
                }
            });
        }

        public boolean containsBreakpoint(int line) {
            return breakpoints.contains(line);
        }

        @Override
        public Dimension getPreferredSize() {
            int lines = textArea.getDocument().getDefaultRootElement().getElementCount();
            int width = getFontMetrics(textArea.getFont()).stringWidth(String.valueOf(lines)) + 20;
            return new Dimension(width, textArea.getPreferredSize().height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(textArea.getBackground());
            Rectangle clip = g.getClipBounds();
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            g.setFont(textArea.getFont());
            Element root = textArea.getDocument().getDefaultRootElement();
            int ascent = g.getFontMetrics().getAscent();
            for (int i = 0; i < root.getElementCount(); i++) {
                try {
                    Rectangle r = textArea.modelToView(root.getElement(i).getStartOffset());
                    if (r == null || r.y > clip.y + clip.height) break;
                    if (r.y + r.height < clip.y) continue;
                    if (breakpoints.contains(i + 1)) {
                        g.setColor(Color.RED);
                        g.fillOval(3, r.y + (r.height - 8) / 2, 8, 8);
                    }
                    g.setColor(textColor);
                    String number = String.valueOf(i + 1);
                    g.drawString(number, getWidth() - 4 - g.getFontMetrics().stringWidth(number), r.y + ascent);
                } catch (BadLocationException e) {
                    break;
                }
            }
        }
    }
}
