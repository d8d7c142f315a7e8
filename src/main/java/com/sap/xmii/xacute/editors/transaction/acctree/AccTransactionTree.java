package com.sap.xmii.xacute.editors.transaction.acctree;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;
import com.sap.xmii.xacute.editors.transaction.ITransactionChanged;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The keyboard-friendly view of a transaction, shown instead of the graphical layout in
 * accessibility mode: a tree of the sequences with their actions and child sequences. Its
 * selection is the selection of the object model, so the menus act on it; Enter or a
 * double-click configures the selected action or edits the selected sequence.
 */
public class AccTransactionTree extends JTree implements ITransactionChanged, ISelectedObjectListener
{
    private Transaction transaction;
    private GUIObjectModel model;
    private DefaultTreeModel treeModel;

    /** Set while the tree itself changes the selection, so the change is not taken back. */
    private boolean updating = false;

    public AccTransactionTree(Transaction transaction, GUIObjectModel model)
    {
        this.transaction = transaction;
        this.model = model;
        treeModel = new DefaultTreeModel(new DefaultMutableTreeNode(transaction.getName()));
        setModel(treeModel);
        setRootVisible(false);
        setShowsRootHandles(true);
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        getAccessibleContext().setAccessibleName("Transaction Steps");
        WorkbenchTransferHandler.assignActions(this);

        addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                if (updating)
                {
                    return;
                }
                Step step = getSelectedStep();
                updating = true;
                try
                {
                    AccTransactionTree.this.model.DeselectAllObjects();
                    if (step != null)
                    {
                        AccTransactionTree.this.model.SelectObject(step);
                    }
                }
                finally
                {
                    updating = false;
                }
            }
        });
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && getPathForLocation(e.getX(), e.getY()) != null)
                {
                    editSelectedStep();
                }
            }
        });
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "editStep");
        getActionMap().put("editStep", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                editSelectedStep();
            }
        });

        model.addChangeListener(this);
        model.addSelectionObjectListener(this);
        rebuild();
    }

    public GUIObjectModel getGUIObjectModel()
    {
        return model;
    }

    /**
     * Expands every node of the tree.
     */
    public void expandAll()
    {
        for (int row = 0; row < getRowCount(); row++)
        {
            expandRow(row);
        }
    }

    /**
     * Rebuilds the tree from the transaction, expanded, keeping the selection of the model.
     */
    private void rebuild()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
        updating = true;
        try
        {
            root.removeAllChildren();
            Sequence rootSequence = transaction.getRoot();
            if (rootSequence != null)
            {
                root.add(createNode(rootSequence));
            }
            treeModel.reload();
            expandAll();
        }
        finally
        {
            updating = false;
        }
        showModelSelection();
    }

    private static DefaultMutableTreeNode createNode(Step step)
    {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(step);
        if (step instanceof Sequence)
        {
            Sequence sequence = (Sequence) step;
            if (TransactionUtilities.IsActionSequence(sequence) || TransactionUtilities.IsSpecialSequence(sequence))
            {
                ActionSequence actions = (ActionSequence) sequence;
                for (int i = 0; i < actions.getActions().size(); i++)
                {
                    node.add(new DefaultMutableTreeNode(actions.getActions().getAction(i)));
                }
            }
            for (int i = 0; i < sequence.getSteps().size(); i++)
            {
                node.add(createNode(sequence.getSteps().getStep(i)));
            }
        }
        return node;
    }

    private Step getSelectedStep()
    {
        TreePath path = getSelectionPath();
        if (path == null)
        {
            return null;
        }
        Object userObject = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return (userObject instanceof Step) ? (Step) userObject : null;
    }

    /**
     * Selects the node of the first selected object of the model.
     */
    private void showModelSelection()
    {
        Step selected = model.isHasSelections() ? model.getSelectedObjects().getStep(0) : null;
        updating = true;
        try
        {
            if (selected == null)
            {
                clearSelection();
                return;
            }
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel.getRoot();
            for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() == selected)
                {
                    TreePath path = new TreePath(node.getPath());
                    setSelectionPath(path);
                    scrollPathToVisible(path);
                    return;
                }
            }
        }
        finally
        {
            updating = false;
        }
    }

    /**
     * Configures the selected action, or shows the properties of the selected sequence.
     */
    private void editSelectedStep()
    {
        Step step = getSelectedStep();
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
                model.EditAction((Action) step);
            }
        }
        else if (step instanceof Sequence)
        {
            model.EditSequence((Sequence) step);
        }
    }

    public void TransactionSizeChanged(Rectangle r)
    {
    }

    public void TransactionContentChanged()
    {
        rebuild();
    }

    public void TransactionSelectionChanged()
    {
        showModelSelection();
    }

    public void fireSelectedObjectChanged(Transaction trx, Step elem)
    {
        if (!updating)
        {
            showModelSelection();
        }
    }
}
