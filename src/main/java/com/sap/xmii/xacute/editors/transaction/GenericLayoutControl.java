/*
 * Keeps a map from each step to its box and rebuilds it with computeLayout on every paint,
 * preferred-size query, hit test, key move and selection change. The picture, hit testing,
 * keyboard order and drop targets therefore all come from the same pass over the current
 * transaction. Laying out also writes each position into the transaction's layout items, so
 * painting changes the model as a side effect. Selection lives in the GUIObjectModel: this control
 * changes it on clicks and keys, and it is registered as the model's listener so it can scroll and
 * update the status bar when the selection changes.
 */
package com.sap.xmii.xacute.editors.transaction;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.legacy.NewControlWrapper;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.GUILayoutItem;
import com.sap.xmii.xacute.core.IAction;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * The canvas on which the steps of a transaction are laid out and edited. Each sequence is a box
 * with its actions side by side in it; its child sequences are placed below it, next to each
 * other, and joined to it by lines, so the tree of sequences reads top-down in execution order.
 * The positions are written to the layout items of the transaction.
 * <p>
 * A click selects a step in the object model (ctrl-click adds to the selection), a double-click
 * configures an action or edits a sequence, the arrow keys move the selection and Enter edits
 * it. Actions and files dropped from the workbench trees become actions of the sequence they are
 * dropped on. In debug mode each action shows the state of its last run, its iteration count and
 * whether it has a breakpoint.
 */
public class GenericLayoutControl extends JPanel implements DropTargetListener, ISelectedObjectListener
{
    /** Background of the transaction editor. */
    public static final Color TRXEDITOR_BGCOLOR = new Color(0xF4, 0xF6, 0xF9);

    /**
     * Fills: plain sequences, special (control) sequences, and actions; in debug mode an action
     * that has a state is filled with the state's colour instead.
     */
    private static final Color SEQUENCE_COLOR = new Color(0xDC, 0xE6, 0xF0);
    private static final Color CONTROL_COLOR = new Color(0xF5, 0xE6, 0xC8);
    private static final Color ACTION_COLOR = Color.white;
    /**
     * Outlines: the normal border, the selection (also drawn dashed around the marked sequence),
     * the drop target, and the fill of the breakpoint dot.
     */
    private static final Color BORDER_COLOR = new Color(0x60, 0x70, 0x80);
    private static final Color SELECTED_COLOR = new Color(0x22, 0x66, 0xCC);
    private static final Color DROP_COLOR = new Color(0x22, 0x96, 0x6A);
    private static final Color BREAKPOINT_COLOR = new Color(0xD0, 0x20, 0x20);

    private static final int MARGIN = 20;
    /**
     * Horizontal pitch of one column; the 12 pixels beyond ACTION_WIDTH separate neighbouring
     * columns and are trimmed from the right end of each sequence box.
     */
    private static final int COLUMN_WIDTH = 140;
    private static final int ACTION_WIDTH = 128;
    private static final int ACTION_HEIGHT = 56;
    private static final int HEADER_HEIGHT = 22;
    /**
     * 22 + 56 + 8 = 86 pixels: the title header, one row of actions and 8 pixels of padding.
     */
    private static final int SEQUENCE_HEIGHT = HEADER_HEIGHT + ACTION_HEIGHT + 8;
    /**
     * 86 + 30 = 116 pixels; the extra 30 are the gap in which the connector elbows between rows
     * are drawn.
     */
    private static final int ROW_HEIGHT = SEQUENCE_HEIGHT + 30;
    private static final int ICON_SIZE = 16;

    /**
     * Only the drop handling checks this flag; selection and editing by click or key do not.
     */
    private boolean readonly;
    /**
     * Used only when the model has no transaction of its own.
     */
    private TransactionInfo file = null;
    private ComponentCatalogManager catalog = null;
    private ITransactionChanged changeListener = null;
    private LayoutStatusBar statusBar = null;
    /**
     * Holds the selection and performs the edits; while it is null, clicks, keys and drops do
     * nothing.
     */
    private GUIObjectModel model = null;

    /** The box of each step, in drawing order, from the last layout. */
    private Map<Step, Rectangle> bounds = new LinkedHashMap<Step, Rectangle>();
    /**
     * Size from the previous layout; it is compared on each pass so that revalidate and the
     * listener run only when the size really changes.
     */
    private Dimension layoutSize = new Dimension(0, 0);

    /** The sequence a drag is over, drawn highlighted. */
    private Sequence dropSequence = null;

    public GenericLayoutControl(boolean readonly)
    {
        this.readonly = readonly;
        // The background is painted by super.paintComponent because the panel is opaque.
        setBackground(TRXEDITOR_BGCOLOR);
        setOpaque(true);
        // Focusable so that the key bindings put in the default (focused) input map below can
        // fire.
        setFocusable(true);
        // A non-null tool tip text registers the panel with the ToolTipManager, which then asks
        // getToolTipText(MouseEvent) for a text per position.
        setToolTipText("");
        getAccessibleContext().setAccessibleName("Transaction Layout");
        WorkbenchTransferHandler.assignActions(this);

        MouseAdapter mouse = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Taking focus on a press lets the arrow keys and Enter act on what was just
                // clicked.
                requestFocusInWindow();
                // Popup-trigger presses and presses made before a model is set leave the selection
                // alone.
                if (model == null || e.isPopupTrigger())
                {
                    return;
                }
                Step step = getStepAt(e.getPoint());
                if (step == null)
                {
                    return;
                }
                if (e.isControlDown())
                {
                    if (model.getSelectedObjects().contains(step))
                    {
                        // Ctrl-click toggles: a selected step is removed, then the first remaining
                        // selected step, or null when none is left, is announced.
                        model.DeselectObject(step);
                        model.fireSelectedObjectChanged(model.isHasSelections()
                                ? model.getSelectedObjects().getStep(0) : null);
                    }
                    else
                    {
                        model.SelectObject(step);
                    }
                }
                else if (!model.getSelectedObjects().contains(step) || model.getSelectedObjects().size() > 1)
                {
                    // Reached when the step is not selected yet or is one of several; a plain
                    // click on the sole selected step keeps it, so the first press of a
                    // double-click does not reset anything.
                    model.DeselectAllObjects();
                    model.SelectObject(step);
                }
                repaint();
            }

            public void mouseClicked(MouseEvent e)
            {
                // The press that preceded a double-click has already selected the step, so
                // editSelectedStep finds it as the selection.
                if (e.getClickCount() == 2 && model != null && getStepAt(e.getPoint()) != null)
                {
                    editSelectedStep();
                }
            }
        };
        addMouseListener(mouse);

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "editStep");
        getActionMap().put("editStep", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                editSelectedStep();
            }
        });
        // Right and Down both move forward and Left and Up move back, through the drawing order of
        // the steps rather than by screen position.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "nextStep");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "nextStep");
        getActionMap().put("nextStep", new MoveSelectionAction(1));
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "previousStep");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "previousStep");
        getActionMap().put("previousStep", new MoveSelectionAction(-1));
    }

    /**
     * The file of the transaction shown; its transaction is the one laid out.
     */
    public void setTransaction(TransactionInfo file)
    {
        this.file = file;
        // Only a repaint is needed, since the next paint lays out the new transaction.
        repaint();
    }

    /**
     * The catalog that names the component of each action.
     */
    public void SetComponentCatalog(ComponentCatalogManager catalog)
    {
        this.catalog = catalog;
    }

    /**
     * Told when the size of the layout or the selection changes.
     */
    public void setChangeListener(ITransactionChanged listener)
    {
        this.changeListener = listener;
    }

    /**
     * Shows the name and description of the selected step.
     */
    public void SetStatusBar(LayoutStatusBar statusBar)
    {
        this.statusBar = statusBar;
    }

    /**
     * Gives the scroll pane around the canvas the canvas background and a scroll step that suits
     * the layout.
     */
    public void setScroller(JScrollPane scroller)
    {
        scroller.getViewport().setBackground(TRXEDITOR_BGCOLOR);
        // Scrolls 16 pixels per arrow click instead of the viewport's default step.
        scroller.getVerticalScrollBar().setUnitIncrement(16);
        scroller.getHorizontalScrollBar().setUnitIncrement(16);
    }

    public void SetObjectModel(GUIObjectModel model)
    {
        if (this.model != null)
        {
            // Detaches from the previous model so that it stops sending selection events here.
            this.model.removeSelectionObjectListener(this);
        }
        this.model = model;
        if (model != null)
        {
            model.addSelectionObjectListener(this);
        }
        // Revalidate makes the scroll pane ask getPreferredSize again, which lays out the new
        // model's transaction.
        revalidate();
        repaint();
    }

    public GUIObjectModel getObjectModel()
    {
        return model;
    }

    private Transaction getTransaction()
    {
        // The model's transaction takes precedence over the file's.
        if (model != null && model.getTransaction() != null)
        {
            return model.getTransaction();
        }
        return (file == null) ? null : file.getTransaction();
    }

    // ---------------------------------------------------------------- layout

    /**
     * Places every step: a sequence takes as many columns as it has actions (at least one), its
     * children are placed below it from its first column on, and it spans the wider of the two.
     */
    private void computeLayout()
    {
        // The map is emptied and refilled on every pass, so a step that was removed from the
        // transaction loses its box.
        bounds.clear();
        Transaction transaction = getTransaction();
        // With no transaction or no root, the size is just the two margins, 40 by 40 pixels.
        Dimension size = new Dimension(2 * MARGIN, 2 * MARGIN);
        if (transaction != null && transaction.getRoot() != null)
        {
            // A one-element array lets the recursion report the deepest row it reached.
            int[] maxDepth = new int[1];
            int columns = layoutSequence(transaction, transaction.getRoot(), 0, 0, maxDepth);
            // Width is the margins plus all columns, height the margins plus one row per level
            // plus the last sequence; a root alone with 3 actions gives 40 + 420 = 460 wide and 40
            // + 0 + 86 = 126 high.
            size = new Dimension(2 * MARGIN + columns * COLUMN_WIDTH, 2 * MARGIN + maxDepth[0] * ROW_HEIGHT
                    + SEQUENCE_HEIGHT);
        }
        if (!size.equals(layoutSize))
        {
            layoutSize = size;
            // Runs only on a change, so calling computeLayout from getPreferredSize does not
            // trigger an endless chain of revalidations.
            revalidate();
            if (changeListener != null)
            {
                changeListener.TransactionSizeChanged(new Rectangle(size));
            }
        }
    }

    /**
     * Lays out the sequence and its subtree from the column on; returns the columns it spans.
     */
    private int layoutSequence(Transaction transaction, Sequence sequence, int column, int depth, int[] maxDepth)
    {
        maxDepth[0] = Math.max(maxDepth[0], depth);
        List<Action> actions = getActions(sequence);
        // A sequence without actions still gets one column so that it has a box to click and drop
        // on.
        int ownColumns = Math.max(1, actions.size());
        // Example: column 2, depth 1, 2 actions gives x = 20 + 280 = 300, y = 20 + 116 = 136,
        // width = 280 - 12 = 268 and height 86.
        Rectangle box = new Rectangle(MARGIN + column * COLUMN_WIDTH, MARGIN + depth * ROW_HEIGHT,
                ownColumns * COLUMN_WIDTH - (COLUMN_WIDTH - ACTION_WIDTH), SEQUENCE_HEIGHT);
        // The sequence is entered before its subtree and its own actions, so the map order has
        // parents first and each box precedes the actions inside it.
        bounds.put(sequence, box);

        int childColumn = column;
        // Child sequences are placed left to right starting under the parent's first column, each
        // one advancing by the columns its whole subtree spans; child steps that are not sequences
        // are skipped here.
        for (int i = 0; i < sequence.getSteps().size(); i++)
        {
            Step child = sequence.getSteps().getStep(i);
            if (child instanceof Sequence)
            {
                childColumn += layoutSequence(transaction, (Sequence) child, childColumn, depth + 1, maxDepth);
            }
        }
        // Columns used by the children together; 0 when the sequence has no child sequences.
        int childColumns = childColumn - column;
        // The layout item receives the sequence's own column count as its width and the children's
        // count as its descendant width.
        setLayoutItem(transaction, sequence, box, ownColumns, childColumns);

        for (int i = 0; i < actions.size(); i++)
        {
            // The i-th action sits 140 pixels after the previous one, inset 4 pixels and 2 below
            // the header, 120 by 56; in the box at x 300, y 136 the second action is at x 444, y
            // 160.
            Rectangle actionBox = new Rectangle(box.x + 4 + i * COLUMN_WIDTH, box.y + HEADER_HEIGHT + 2,
                    ACTION_WIDTH - 8, ACTION_HEIGHT);
            bounds.put(actions.get(i), actionBox);
            setLayoutItem(transaction, actions.get(i), actionBox, 1, 0);
        }
        // Example: a parent with 1 action whose children span 2 and 1 columns returns 3, so its
        // next sibling starts 3 columns further right.
        return Math.max(ownColumns, childColumns);
    }

    /**
     * Writes the place of the step to its layout item; a step without one gets one.
     */
    private static void setLayoutItem(Transaction transaction, Step step, Rectangle box, int width, int descendantWidth)
    {
        // Items are looked up by step name; a step whose name has no item gets a new one added to
        // the transaction's layout.
        GUILayoutItem item = transaction.getLayout().getGUILayoutItem(step.getName());
        if (item == null)
        {
            item = new GUILayoutItem(step);
            transaction.getLayout().add(item);
        }
        // Binding the step again ties an item that was found by name to the current step object.
        item.setStep(step);
        item.setX(box.x);
        item.setY(box.y);
        item.setWidth(width);
        item.setDescendantWidth(descendantWidth);
        // Width and descendant width are counted in columns, while spacing width and height are in
        // pixels.
        item.setSpacingWidth(box.width);
        item.setHeight(box.height);
    }

    private static List<Action> getActions(Sequence sequence)
    {
        List<Action> actions = new ArrayList<Action>();
        // Only action sequences and special sequences contribute actions, and the cast relies on
        // both being ActionSequence; any other sequence yields an empty list and takes one column.
        if (TransactionUtilities.IsActionSequence(sequence) || TransactionUtilities.IsSpecialSequence(sequence))
        {
            ActionSequence actionSequence = (ActionSequence) sequence;
            for (int i = 0; i < actionSequence.getActions().size(); i++)
            {
                actions.add(actionSequence.getActions().getAction(i));
            }
        }
        return actions;
    }

    public Dimension getPreferredSize()
    {
        // Lays out first so that the scroll pane sizes itself to the current transaction; a copy
        // is returned so callers cannot change the stored size.
        computeLayout();
        return new Dimension(layoutSize);
    }

    /**
     * The action under the point, else the sequence under it, else null.
     */
    private Step getStepAt(Point p)
    {
        // Lays out again so that the hit test matches the transaction as it is now.
        computeLayout();
        Step found = null;
        for (Map.Entry<Step, Rectangle> entry : bounds.entrySet())
        {
            if (entry.getValue().contains(p))
            {
                // An action wins over the sequence box that contains it, whichever of the two
                // comes first in the map.
                if (entry.getKey() instanceof Action)
                {
                    return entry.getKey();
                }
                // Sequence boxes sit in separate rows and columns, so at most one of them holds
                // the point.
                found = entry.getKey();
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- painting

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        computeLayout();
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Transaction transaction = getTransaction();
        // Without a transaction only the background is shown.
        if (transaction == null)
        {
            return;
        }
        // Connectors are drawn in a first pass so that the boxes drawn in the second pass cover
        // the line ends.
        g2.setColor(BORDER_COLOR);
        for (Map.Entry<Step, Rectangle> entry : bounds.entrySet())
        {
            Step step = entry.getKey();
            // A connector needs both ends to have a box; a sequence whose parent was not laid out
            // gets none.
            if (step instanceof Sequence && step.getParent() != null && bounds.containsKey(step.getParent()))
            {
                // an elbow from the bottom of the parent down to the top of the child
                Rectangle parent = bounds.get(step.getParent());
                Rectangle child = entry.getValue();
                int px = parent.x + parent.width / 2;
                int cx = child.x + child.width / 2;
                // Example: a parent at y 20 and 86 high ends at 106 and a child starts at 136, so
                // the horizontal bar runs at y 121.
                int midY = (parent.y + parent.height + child.y) / 2;
                g2.drawLine(px, parent.y + parent.height, px, midY);
                g2.drawLine(px, midY, cx, midY);
                g2.drawLine(cx, midY, cx, child.y);
            }
        }
        // Map order draws each sequence box before the actions laid out inside it, so the actions
        // appear on top.
        for (Map.Entry<Step, Rectangle> entry : bounds.entrySet())
        {
            if (entry.getKey() instanceof Sequence)
            {
                paintSequence(g2, (Sequence) entry.getKey(), entry.getValue());
            }
            else
            {
                paintAction(g2, transaction, (Action) entry.getKey(), entry.getValue());
            }
        }
    }

    private void paintSequence(Graphics2D g, Sequence sequence, Rectangle box)
    {
        // Special sequences are control sequences; they get their own fill and a title prefixed
        // with the legacy sequence name.
        boolean control = TransactionUtilities.IsSpecialSequence(sequence);
        g.setColor(control ? CONTROL_COLOR : SEQUENCE_COLOR);
        g.fillRoundRect(box.x, box.y, box.width, box.height, 10, 10);
        Stroke stroke = g.getStroke();
        // Outline precedence: drop target, then selection, then the dashed mark of the model's
        // marked sequence, then the plain border.
        if (sequence == dropSequence)
        {
            g.setColor(DROP_COLOR);
            g.setStroke(new BasicStroke(3));
        }
        else if (isSelected(sequence))
        {
            g.setColor(SELECTED_COLOR);
            g.setStroke(new BasicStroke(3));
        }
        else if (model != null && model.getMarkedSequence() == sequence)
        {
            g.setColor(SELECTED_COLOR);
            g.setStroke(new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 5, 4 }, 0));
        }
        else
        {
            g.setColor(BORDER_COLOR);
        }
        g.drawRoundRect(box.x, box.y, box.width, box.height, 10, 10);
        // The previous stroke is restored so that the thick or dashed outline does not carry over
        // into later drawing.
        g.setStroke(stroke);

        String title = sequence.getName();
        if (control)
        {
            // The cast relies on every special sequence being a NewControlWrapper.
            title = ((NewControlWrapper) sequence).getLegacySequenceName() + ": " + title;
        }
        g.setColor(Color.black);
        g.setFont(getFont().deriveFont(Font.BOLD));
        // Title baseline 15 pixels below the top, clipped with 6 pixels of padding on each side.
        drawText(g, title, box.x + 6, box.y + 15, box.width - 12);
    }

    private void paintAction(Graphics2D g, Transaction transaction, Action action, Rectangle box)
    {
        boolean debug = transaction.isDebugMode();
        // In debug mode the fill shows the state of the action's last run; an action that has not
        // run yet stays white.
        g.setColor(debug && action.getState() != null ? action.getState().getColor() : ACTION_COLOR);
        g.fillRect(box.x, box.y, box.width, box.height);
        Stroke stroke = g.getStroke();
        if (isSelected(action))
        {
            g.setColor(SELECTED_COLOR);
            g.setStroke(new BasicStroke(3));
        }
        else
        {
            g.setColor(BORDER_COLOR);
        }
        g.drawRect(box.x, box.y, box.width, box.height);
        g.setStroke(stroke);

        // The target is resolved by action name; when none is found the action gets no icon and an
        // empty component label.
        Object target = TransactionUtilities.GetActionTarget(transaction, action.getName());
        Image icon = getIcon(target);
        int textX = box.x + 4;
        if (icon != null)
        {
            g.drawImage(icon, box.x + 4, box.y + 4, ICON_SIZE, ICON_SIZE, this);
            // With an icon, the name starts 20 pixels further right and its available width
            // shrinks by the same amount.
            textX += ICON_SIZE + 4;
        }
        g.setColor(Color.black);
        g.setFont(getFont().deriveFont(Font.BOLD));
        drawText(g, action.getName(), textX, box.y + 16, box.x + box.width - textX - 4);
        g.setFont(getFont().deriveFont(Font.PLAIN));
        // Second line at baseline 34: the component label of the target.
        drawText(g, getComponentLabel(target), box.x + 4, box.y + 34, box.width - 8);

        if (debug)
        {
            // The iteration count appears only after at least one run, on a third line at baseline
            // 50.
            if (action.getIteration() > 0)
            {
                drawText(g, "(" + action.getIteration() + ")", box.x + 4, box.y + 50, box.width - 8);
            }
            if (transaction.getBreakpoint(action.getName()) != null)
            {
                g.setColor(BREAKPOINT_COLOR);
                // A 10-pixel dot in the top right corner marks an action that has a breakpoint.
                g.fillOval(box.x + box.width - 14, box.y + 4, 10, 10);
            }
        }
    }

    /**
     * Draws the text, cut with "..." to the width.
     */
    private static void drawText(Graphics2D g, String text, int x, int y, int width)
    {
        // Null text or no room draws nothing.
        if (text == null || width <= 0)
        {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        String shown = text;
        if (fm.stringWidth(shown) > width)
        {
            // Characters are dropped one at a time until the text plus "..." fits; if not even
            // "..." fits, the loop empties the text and only "..." is drawn.
            while (shown.length() > 0 && fm.stringWidth(shown + "...") > width)
            {
                shown = shown.substring(0, shown.length() - 1);
            }
            shown = shown + "...";
        }
        g.drawString(shown, x, y);
    }

    private static Image getIcon(Object target)
    {
        try
        {
            // Legacy wrappers are checked first; anything that is neither kind of action gets no
            // icon.
            if (target instanceof NewActionWrapper)
            {
                return ((NewActionWrapper) target).LoadIcon();
            }
            if (target instanceof IAction)
            {
                return ((IAction) target).LoadIcon();
            }
        }
        catch (Exception e)
        {
            // A failing icon load only costs the icon and is logged at debug level.
            ConsoleLogger.debug("No icon for action: " + e.toString());
        }
        return null;
    }

    /**
     * The label of the action's component in the catalog, else the type of the target.
     */
    private String getComponentLabel(Object target)
    {
        if (target == null)
        {
            // No target yields an empty second line.
            return "";
        }
        if (catalog != null)
        {
            try
            {
                // The catalog label is preferred; a missing component or label, or any failure
                // here, falls through to the type-based label.
                ActionComponent comp = catalog.getComponent(catalog.getComponentNameFromClass(target));
                if (comp != null && comp.getLabel() != null)
                {
                    return comp.getLabel();
                }
            }
            catch (Exception e)
            {
                ConsoleLogger.debug("No component for action: " + e.toString());
            }
        }
        if (target instanceof NewActionWrapper)
        {
            // Legacy wrappers report their own action type.
            return ((NewActionWrapper) target).getActionType();
        }
        String name = target.getClass().getName();
        // Simple class name: a.b.Foo gives Foo, and a name without a dot is kept whole because
        // lastIndexOf returns -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private boolean isSelected(Step step)
    {
        return model != null && model.getSelectedObjects().contains(step);
    }

    public String getToolTipText(MouseEvent e)
    {
        Step step = getStepAt(e.getPoint());
        if (step == null)
        {
            // Null hides the tool tip over empty canvas.
            return null;
        }
        String description = step.getDescription();
        if (description == null || description.length() == 0)
        {
            return step.getName();
        }
        // Same "name: description" form as the status bar text.
        return step.getName() + ": " + description;
    }

    // ---------------------------------------------------------------- editing

    /**
     * Configures the selected action (or shows its properties when it cannot be configured), or
     * edits the selected sequence.
     */
    private void editSelectedStep()
    {
        // Editing needs exactly one selected step; no selection or several do nothing.
        if (model == null || !model.isHasSingleSelection())
        {
            return;
        }
        Step step = model.getSelectedObjects().getStep(0);
        if (step instanceof Action)
        {
            if (model.IsObjectConfigurable(step))
            {
                // only a configuration that reports a change marks the file as modified
                if (model.ConfigureAction((Action) step))
                {
                    model.fireChangeEvent();
                }
            }
            else
            {
                // Actions that cannot be configured open the general action editor instead.
                model.EditAction((Action) step);
            }
        }
        else if (step instanceof Sequence)
        {
            model.EditSequence((Sequence) step);
        }
        repaint();
    }

    /**
     * Moves the selection to the next or previous step in drawing order.
     */
    private class MoveSelectionAction extends AbstractAction
    {
        private int direction;

        MoveSelectionAction(int direction)
        {
            this.direction = direction;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (model == null)
            {
                return;
            }
            computeLayout();
            // Steps in map order, that is a sequence, then its child subtrees, then its own
            // actions; a root with actions A1 and A2 and a child S1 holding B1 gives Root, S1, B1,
            // A1, A2.
            List<Step> steps = new ArrayList<Step>(bounds.keySet());
            if (steps.isEmpty())
            {
                return;
            }
            // Position of the first selected step, or -1 when nothing is selected or that step has
            // no box.
            int index = model.isHasSelections() ? steps.indexOf(model.getSelectedObjects().getStep(0)) : -1;
            // The move is clamped without wrapping: +1 from the last of 5 steps stays at index 4,
            // and without a usable selection the first step is chosen.
            int next = (index < 0) ? 0 : Math.max(0, Math.min(steps.size() - 1, index + direction));
            model.DeselectAllObjects();
            model.SelectObject(steps.get(next));
            repaint();
        }
    }

    /**
     * Keeps the selected step in view and shows it in the status bar.
     */
    public void fireSelectedObjectChanged(Transaction trx, Step elem)
    {
        if (elem != null)
        {
            // Lays out again so a newly added step already has a box to scroll to.
            computeLayout();
            Rectangle box = bounds.get(elem);
            if (box != null)
            {
                // Scrolls the box into view with a 20-pixel margin around it.
                scrollRectToVisible(new Rectangle(box.x - MARGIN, box.y - MARGIN, box.width + 2 * MARGIN,
                        box.height + 2 * MARGIN));
            }
            if (statusBar != null)
            {
                String description = elem.getDescription();
                statusBar.setSingleMessage((description == null || description.length() == 0) ? elem.getName()
                        : elem.getName() + ": " + description);
            }
        }
        // The listener is told even when the selection became empty.
        if (changeListener != null)
        {
            changeListener.TransactionSelectionChanged();
        }
        repaint();
    }

    // ---------------------------------------------------------------- drop

    /**
     * The sequence a drop at the point goes to: the sequence under it, or the sequence of the
     * action under it.
     */
    private Sequence getDropSequence(Point p)
    {
        Step step = getStepAt(p);
        if (step instanceof Action)
        {
            // A drop on an action goes to the sequence that holds it.
            step = step.getParent();
        }
        return (step instanceof Sequence) ? (Sequence) step : null;
    }

    private boolean canDrop(DropTargetDragEvent dtde)
    {
        // Accepts workbench object arrays or plain text, and only when editing is allowed and a
        // model is set.
        return !readonly && model != null
                && (dtde.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)
                        || dtde.isDataFlavorSupported(DataFlavor.stringFlavor));
    }

    public void dragEnter(DropTargetDragEvent dtde)
    {
        dragOver(dtde);
    }

    public void dragOver(DropTargetDragEvent dtde)
    {
        Sequence sequence = canDrop(dtde) ? getDropSequence(dtde.getLocation()) : null;
        // Repaints only when the highlighted target changes, since dragOver fires continually
        // while the mouse moves.
        if (sequence != dropSequence)
        {
            dropSequence = sequence;
            repaint();
        }
        if (sequence == null)
        {
            // Over empty canvas, or with data that cannot be dropped, the drag is refused and
            // nothing is highlighted.
            dtde.rejectDrag();
        }
        else
        {
            dtde.acceptDrag(dtde.getDropAction());
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
        dragOver(dtde);
    }

    public void dragExit(DropTargetEvent dte)
    {
        dropSequence = null;
        repaint();
    }

    /**
     * Each dropped action component, component name or workbench file becomes an action of the
     * sequence it is dropped on.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        // The highlight is cleared first because no dragExit follows a drop.
        dropSequence = null;
        Sequence sequence = (readonly || model == null) ? null : getDropSequence(dtde.getLocation());
        if (sequence == null)
        {
            dtde.rejectDrop();
            repaint();
            return;
        }
        try
        {
            Transferable t = dtde.getTransferable();
            Object[] dropped;
            if (t.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
            {
                // A drop that reports no action is taken as a copy.
                dtde.acceptDrop(dtde.getDropAction() == DnDConstants.ACTION_NONE ? DnDConstants.ACTION_COPY
                        : dtde.getDropAction());
                dropped = (Object[]) t.getTransferData(ObjectTransferable.ArrayFlavor);
            }
            else if (t.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                dtde.acceptDrop(DnDConstants.ACTION_COPY);
                // Plain text is wrapped as a single dropped item.
                dropped = new Object[] { t.getTransferData(DataFlavor.stringFlavor) };
            }
            else
            {
                // The finally block still runs on this path, so the cleared highlight is repainted
                // away.
                dtde.rejectDrop();
                return;
            }
            for (int i = 0; i < dropped.length; i++)
            {
                // Items are added in the order dropped; if one fails, those before it stay added
                // and the drop is reported as failed.
                model.DropActionComponent(sequence, dropped[i]);
            }
            dtde.dropComplete(true);
        }
        catch (Exception e)
        {
            ConsoleLogger.error(e);
            dtde.dropComplete(false);
        }
        finally
        {
            requestFocusInWindow();
            // Revalidate because the new actions can widen the layout.
            revalidate();
            repaint();
        }
    }
}
