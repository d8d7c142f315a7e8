package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.Sequence;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * Tree model of what a transaction offers to links: named contexts (Globals, Transaction, Local,
 * shared memory) with their properties, and the actions with theirs. XML properties show their
 * document below them. Property nodes are ContextItems, so the path of a node gives its link
 * reference Object.Property{XPath}.
 * <p>
 * The direction set by refreshTreeModel decides which properties of an action are shown: 1 (a
 * source tree) shows the outputs, which can be read, 0 (a target tree) the inputs, which can be
 * written. A property limit type keeps only properties of that type, e.g. XML.
 */
public class TransactionTreeModel extends LinkTreeModel {

    private Transaction transaction = null;
    private int direction = 1;

    public TransactionTreeModel() {
        super(new DefaultMutableTreeNode("Links"));
    }

    public TransactionTreeModel(DefaultMutableTreeNode root) {
        super(root);
    }

    /**
     * Clears the tree for a source tree of the transaction.
     */
    public void refreshTreeModel(Object obj) {
        refreshTreeModel(obj, 1);
    }

    /**
     * Clears the tree; the transaction is kept to read action properties, the direction picks
     * the properties shown for actions (1 outputs, 0 inputs).
     */
    public void refreshTreeModel(Object obj, int direction) {
        if (obj instanceof Transaction) {
            this.transaction = (Transaction) obj;
        }
        this.direction = direction;
        clearTreeModel();
    }

    public void addTopNode(Object obj) {
        addTopNode(obj, true);
    }

    /**
     * Adds the object below the root; without child nodes it is a single leaf.
     */
    public void addTopNode(Object obj, boolean hasChildNodes) {
        if (obj == null) {
            return;
        }
        try {
            if (hasChildNodes) {
                setNodeFromObject(obj, (DefaultMutableTreeNode) root);
            } else {
                ((DefaultMutableTreeNode) root).add(new DefaultMutableTreeNode(obj));
            }
        } catch (Exception e) {
            ConsoleLogger.error(e);
        }
    }

    /**
     * Replaces the top node of the context with the same name by a new one for the given
     * context, in the same place; a context not shown yet is added.
     */
    public void replaceTopNode(Object obj) {
        if (!(obj instanceof Context)) {
            return;
        }
        String name = ((Context) obj).getName();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) root;
        int index = -1;
        for (int i = 0, n = rootNode.getChildCount(); i < n && index < 0; i++) {
            Object userObject = ((DefaultMutableTreeNode) rootNode.getChildAt(i)).getUserObject();
            if (userObject instanceof Context && name != null && name.equals(((Context) userObject).getName())) {
                index = i;
            }
        }
        DefaultMutableTreeNode holder = new DefaultMutableTreeNode();
        setNodeFromObject(obj, holder);
        if (index > -1) {
            rootNode.remove(index);
        } else {
            index = rootNode.getChildCount();
        }
        while (holder.getChildCount() > 0) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) holder.getChildAt(holder.getChildCount() - 1);
            rootNode.insert(child, index);
        }
        nodeStructureChanged(rootNode);
    }

    /**
     * Adds a node for the object below the parent: a context with its items (an unnamed context
     * adds its items straight to the parent), an action with its properties, a property (with
     * its XML document), a variable with its sub-values, or a leaf for anything else.
     */
    public void setNodeFromObject(Object obj, DefaultMutableTreeNode parentNode) {
        if (obj == null) {
            return;
        }
        if (obj instanceof Context) {
            Context context = (Context) obj;
            DefaultMutableTreeNode node = parentNode;
            if (context.getName() != null) {
                node = new DefaultMutableTreeNode(context);
                parentNode.add(node);
            }
            for (int i = 0, n = context.size(); i < n; i++) {
                setNodeFromObject(context.getContextItem(i), node);
            }
        } else if (obj instanceof ContextItem) {
            ContextItem item = (ContextItem) obj;
            if (item.getValue() instanceof IMappable && !(item.getValue() instanceof Context)) {
                addActionNode(item, parentNode);
            } else if (isAllowed(item)) {
                parentNode.add(createPropertyNode(item));
            }
        } else if (obj instanceof ITransactionVariable) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
            List<NamedVariantData> subValues = ((ITransactionVariable) obj).getSubValues();
            if (subValues != null) {
                for (int i = 0; i < subValues.size(); i++) {
                    node.add(new DefaultMutableTreeNode(subValues.get(i)));
                }
            }
            parentNode.add(node);
        } else {
            parentNode.add(new DefaultMutableTreeNode(obj));
        }
    }

    /**
     * Adds the actions whose results exist when the step runs: those run before it in the
     * transaction, and the step itself when includeSelectedAction is set. Without a step all
     * actions are added.
     */
    public void createTreeForAction(Transaction trans, Step selectedStep, boolean includeSelectedAction) {
        if (trans == null) {
            return;
        }
        this.transaction = trans;
        List<Action> actions = new ArrayList<Action>();
        collectActions(trans.getRoot(), selectedStep, includeSelectedAction, actions);
        for (int i = 0; i < actions.size(); i++) {
            ContextItem item = trans.getActions().getContextItem(actions.get(i).getName());
            if (item != null) {
                setNodeFromObject(item, (DefaultMutableTreeNode) root);
            }
        }
    }

    /**
     * Collects the actions of the sequence in the order they run (the actions of a sequence
     * before its child steps) until the step is reached; true once it was reached.
     */
    private static boolean collectActions(Sequence sequence, Step step, boolean includeStep, List<Action> actions) {
        if (sequence == null) {
            return false;
        }
        if (TransactionUtilities.IsActionSequence(sequence) || TransactionUtilities.IsSpecialSequence(sequence)) {
            ActionSequence actionSequence = (ActionSequence) sequence;
            for (int i = 0, n = actionSequence.getActions().size(); i < n; i++) {
                Action action = actionSequence.getActions().getAction(i);
                if (action == step) {
                    if (includeStep) {
                        actions.add(action);
                    }
                    return true;
                }
                actions.add(action);
            }
        }
        for (int i = 0, n = sequence.getSteps().size(); i < n; i++) {
            Step child = sequence.getSteps().getStep(i);
            if (child == step) {
                return true;
            }
            if (child instanceof Sequence && collectActions((Sequence) child, step, includeStep, actions)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An action node with a node for each output (source) or input (target) of the action.
     */
    private void addActionNode(ContextItem actionItem, DefaultMutableTreeNode parentNode) {
        DefaultMutableTreeNode actionNode = new DefaultMutableTreeNode(actionItem);
        IMappable target = (IMappable) actionItem.getValue();
        try {
            String[] names = (direction == 0) ? target.Inputs(transaction) : target.Outputs(transaction);
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    ContextItem property = new ContextItem(names[i], target.Get(transaction, names[i]));
                    if (isAllowed(property)) {
                        actionNode.add(createPropertyNode(property));
                    }
                }
            }
        } catch (Exception e) {
            ConsoleLogger.error("Could not list the properties of " + actionItem.getName(), e);
        }
        parentNode.add(actionNode);
    }

    private boolean isAllowed(ContextItem item) {
        Class limit = getPropertyLimitType();
        if (limit == null) {
            return true;
        }
        if (limit == XMLDataType.class) {
            return item.isXml();
        }
        return item.getType() != null && limit.isAssignableFrom(item.getType());
    }

    /**
     * A node for the property; an XML property has its document below it.
     */
    private static DefaultMutableTreeNode createPropertyNode(ContextItem item) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        if (item.isXml()) {
            try {
                Object value = item.getValue();
                XMLDataType xml = (value instanceof VariantData) ? ((VariantData) value).xmlValue() : (XMLDataType) value;
                Document doc = (xml == null) ? null : xml.getDocument();
                if (doc != null) {
                    BrowserUtilities.addXmlNode(node, doc.getDocumentElement());
                }
            } catch (Exception e) {
                ConsoleLogger.debug("No document for " + item.getName() + ": " + e.toString());
            }
        }
        return node;
    }
}
