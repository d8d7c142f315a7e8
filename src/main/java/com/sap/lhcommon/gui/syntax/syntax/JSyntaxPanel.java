package com.sap.lhcommon.gui.syntax.syntax;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * A plain text editor with syntax colouring, for the content types text/xml, text/html and text/jsp
 * (comments, tags and quoted values) and text/java (comments, strings and keywords); text/plain and any
 * other type is not coloured. The editor itself is a JTextPane ({@link #getEditor()}); the panel adds
 * scrolling, optional line numbers and optional word wrap. Setting another content type on the editor
 * keeps the source view, since the panel registers its own editor kit for each of these types.
 * <p>
 * Key bindings put into the panel's input map ({@link #getInputMap()}) apply in the editor.
 */
public class JSyntaxPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static final String[] CONTENT_TYPES = { "text/plain", "text/xml", "text/html", "text/jsp", "text/java" };

    private final Pane editor = new Pane();
    private final JScrollPane scroll = new JScrollPane(editor);
    private final LineNumbers lineNumbers = new LineNumbers();
    private boolean showLineNumbers;

    /**
     * @param mode the content type of the text, e.g. "text/xml"
     */
    public JSyntaxPanel(String mode)
    {
        super(new BorderLayout());
        for (int i = 0; i < CONTENT_TYPES.length; i++)
        {
            editor.setEditorKitForContentType(CONTENT_TYPES[i], new SyntaxKit(CONTENT_TYPES[i]));
        }
        editor.setContentType(mode == null ? "text/plain" : mode);
        if (!(editor.getEditorKit() instanceof SyntaxKit))
        {
            editor.setEditorKit(new SyntaxKit(mode));
        }
        // The panel's input map is put in front of the editor's key bindings, so that bindings put into
        // it apply in the editor.
        InputMap panelMap = getInputMap();
        InputMap editorMap = editor.getInputMap();
        panelMap.setParent(editorMap.getParent());
        editorMap.setParent(panelMap);
        add(scroll, BorderLayout.CENTER);
    }

    /**
     * @return the text pane that holds the text
     */
    public JTextPane getEditor()
    {
        return editor;
    }

    public boolean isWordWrapping()
    {
        return editor.wordWrap;
    }

    public void setWordWrap(boolean wrap)
    {
        editor.wordWrap = wrap;
        editor.revalidate();
        editor.repaint();
    }

    public boolean isShowingLineNumbers()
    {
        return showLineNumbers;
    }

    public void setShowLineNumbers(boolean show)
    {
        showLineNumbers = show;
        scroll.setRowHeaderView(show ? lineNumbers : null);
    }

    /**
     * Sets tab stops every given number of characters on the whole text.
     */
    public void setTabCount(int count)
    {
        FontMetrics fm = editor.getFontMetrics(editor.getFont());
        int width = fm.charWidth('m') * count;
        TabStop[] stops = new TabStop[60];
        for (int i = 0; i < stops.length; i++)
        {
            stops[i] = new TabStop((i + 1) * width);
        }
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setTabSet(attributes, new TabSet(stops));
        StyledDocument doc = editor.getStyledDocument();
        doc.setParagraphAttributes(0, doc.getLength(), attributes, false);
    }

    /**
     * The text pane: it fills the width of the view only while word wrap is on.
     */
    private static class Pane extends JTextPane
    {
        private static final long serialVersionUID = 1L;

        boolean wordWrap;

        public boolean getScrollableTracksViewportWidth()
        {
            return wordWrap || getParent() == null || getUI().getPreferredSize(this).width <= getParent().getSize().width;
        }
    }

    /**
     * The line numbers shown beside the text.
     */
    private class LineNumbers extends JComponent
    {
        private static final long serialVersionUID = 1L;

        LineNumbers()
        {
            setForeground(Color.GRAY);
            editor.addPropertyChangeListener("document", new java.beans.PropertyChangeListener()
            {
                public void propertyChange(java.beans.PropertyChangeEvent evt)
                {
                    listenTo(editor.getDocument());
                }
            });
            listenTo(editor.getDocument());
        }

        private void listenTo(Document doc)
        {
            doc.addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    changed();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    changed();
                }

                public void changedUpdate(DocumentEvent e)
                {
                }
            });
        }

        private void changed()
        {
            revalidate();
            repaint();
        }

        public Dimension getPreferredSize()
        {
            int lines = editor.getDocument().getDefaultRootElement().getElementCount();
            FontMetrics fm = getFontMetrics(editor.getFont());
            return new Dimension(fm.stringWidth(String.valueOf(lines)) + 10, editor.getPreferredSize().height);
        }

        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            g.setFont(editor.getFont());
            FontMetrics fm = g.getFontMetrics();
            Rectangle clip = g.getClipBounds();
            Element root = editor.getDocument().getDefaultRootElement();
            int first = root.getElementIndex(editor.viewToModel(new java.awt.Point(0, clip.y)));
            int last = root.getElementIndex(editor.viewToModel(new java.awt.Point(0, clip.y + clip.height)));
            for (int i = first; i <= last; i++)
            {
                try
                {
                    Rectangle r = editor.modelToView(root.getElement(i).getStartOffset());
                    if (r != null)
                    {
                        String number = String.valueOf(i + 1);
                        g.drawString(number, getWidth() - fm.stringWidth(number) - 5, r.y + fm.getAscent());
                    }
                }
                catch (BadLocationException e)
                {
                    return;
                }
            }
        }
    }

    /**
     * The editor kit of one content type: its documents colour themselves.
     */
    private static class SyntaxKit extends StyledEditorKit
    {
        private static final long serialVersionUID = 1L;

        private final String contentType;

        SyntaxKit(String contentType)
        {
            this.contentType = contentType;
        }

        public String getContentType()
        {
            return contentType;
        }

        public Document createDefaultDocument()
        {
            return new SyntaxDocument(Rule.forType(contentType));
        }
    }

    /**
     * A styled document that colours its text by rules after each change.
     */
    private static class SyntaxDocument extends DefaultStyledDocument
    {
        private static final long serialVersionUID = 1L;

        private final List<Rule> rules;
        private boolean pending;

        SyntaxDocument(List<Rule> rules)
        {
            this.rules = rules;
        }

        protected void fireInsertUpdate(DocumentEvent e)
        {
            super.fireInsertUpdate(e);
            scheduleColouring();
        }

        protected void fireRemoveUpdate(DocumentEvent e)
        {
            super.fireRemoveUpdate(e);
            scheduleColouring();
        }

        private void scheduleColouring()
        {
            if (rules.isEmpty() || pending)
            {
                return;
            }
            pending = true;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    pending = false;
                    colour();
                }
            });
        }

        /**
         * Colours the whole text: plain first, then each rule in order, so later rules win.
         */
        private void colour()
        {
            String text;
            try
            {
                text = getText(0, getLength());
            }
            catch (BadLocationException e)
            {
                return;
            }
            setCharacterAttributes(0, text.length(), new SimpleAttributeSet(), true);
            for (Rule rule : rules)
            {
                Matcher m = rule.pattern.matcher(text);
                while (m.find())
                {
                    setCharacterAttributes(m.start(), m.end() - m.start(), rule.style, false);
                }
            }
        }
    }

    /**
     * A pattern and the style of the text it matches.
     */
    private static class Rule
    {
        private static final String JAVA_KEYWORDS = "abstract|assert|boolean|break|byte|case|catch|char|class|const|"
            + "continue|default|do|double|else|enum|extends|final|finally|float|for|goto|if|implements|import|"
            + "instanceof|int|interface|long|native|new|package|private|protected|public|return|short|static|"
            + "strictfp|super|switch|synchronized|this|throw|throws|transient|try|void|volatile|while|true|false|null";

        final Pattern pattern;
        final SimpleAttributeSet style = new SimpleAttributeSet();

        Rule(String regex, Color colour, boolean bold)
        {
            pattern = Pattern.compile(regex, Pattern.DOTALL);
            StyleConstants.setForeground(style, colour);
            StyleConstants.setBold(style, bold);
        }

        static List<Rule> forType(String contentType)
        {
            List<Rule> rules = new ArrayList<Rule>();
            if ("text/xml".equals(contentType) || "text/html".equals(contentType) || "text/jsp".equals(contentType))
            {
                rules.add(new Rule("</?[\\w:.\\-!?]+|/?\\??>", new Color(0, 0, 160), false));
                rules.add(new Rule("\"[^\"<>]*\"|'[^'<>]*'", new Color(128, 0, 128), false));
                rules.add(new Rule("<%.*?%>", new Color(160, 80, 0), false));
                rules.add(new Rule("<!--.*?-->", new Color(0, 128, 0), false));
            }
            else if ("text/java".equals(contentType))
            {
                rules.add(new Rule("\\b(" + JAVA_KEYWORDS + ")\\b", new Color(0, 0, 160), true));
                rules.add(new Rule("\"(\\\\.|[^\"\\\\\\n])*\"|'(\\\\.|[^'\\\\\\n])*'", new Color(128, 0, 128), false));
                rules.add(new Rule("//[^\\n]*|/\\*.*?\\*/", new Color(0, 128, 0), false));
            }
            return rules;
        }
    }
}
