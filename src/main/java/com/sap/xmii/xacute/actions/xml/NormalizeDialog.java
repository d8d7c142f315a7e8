/*
 * Edits and re-runs a Normalize action by picking from a tree of XML-typed properties. The
 * constructors lock the OK button and the selection field when the transaction is read-only.
 * setAction fills the property tree from the globals, the transaction context, its locals and the
 * action's own tree, then prefills the field with the action's source. When the window is closed,
 * the field text is written back as the source and the document is normalized again.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class NormalizeDialog extends XmlObjectDialog
{
    public NormalizeDialog(Frame parentFrame, Object actionObject, Transaction transaction, Step selectedAction, String message)
    {
        super(parentFrame, actionObject, transaction, selectedAction, message);
        // Read-only transactions still open the dialog for viewing, but neither the OK button nor
        // the selection field can change anything.
        if (transaction.getReadonly())
        {
            super.getOkPanel().getOKButton().setEnabled(false);
            super.getSelectedPropertyField().setEnabled(false);
            super.getSelectedPropertyField().setEditable(false);
        }
    }

    public NormalizeDialog(Dialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction, String message)
    {
        super(parentFrame, actionObject, transaction, selectedAction, message);
        if (transaction.getReadonly())
        {
            super.getOkPanel().getOKButton().setEnabled(false);
            super.getSelectedPropertyField().setEnabled(false);
            super.getSelectedPropertyField().setEditable(false);
        }
    }

    public void prepareDialog()
    {
        this.setSize(600, 600);
        this.setResizable(true);
        this.setTitle(Workbench.getLocalizer().getLabel("XTIT_XML_OBJECT_SELECT"));
        // The listener commits the field text when the window is closed and re-runs the normalize
        // with a null log, so nothing is reported to a transaction log.
        this.addWindowListener ( new WindowAdapter()
        {
            public void windowClosed(WindowEvent e)
            {
                ((Normalize)getActionObject()).setSource(getSelectedPropertyField().getText());    //Persist changes.
                ((Normalize)getActionObject()).NormalizeDocument( getTransaction(), null);         //Force Update
            }
        });
    }



    /**
     * Binds the dialog to an action and builds the XML object tree for it.
     *
     * @param obj commonly an obj of class Action
     */
    public void setAction(Object obj)
    {
        setActionObject(obj);
        // Setup runs in this order: property type limit, three top nodes, the action tree, then
        // reload, so the tree is rebuilt once all nodes are in place.
        getXmlObjectTree().getLinkModel().setPropertyLimitType(XMLDataType.class);               // only return XMLDataType as viewable entries
        getXmlObjectTree().getLinkModel().addTopNode(Globals.getInstance());
        getXmlObjectTree().getLinkModel().addTopNode(getTransaction().getContext());
        getXmlObjectTree().getLinkModel().addTopNode(getTransaction().getLocal());
        getXmlObjectTree().getLinkModel().createTreeForAction(getTransaction(), getStep(), true);
        getXmlObjectTree().getLinkModel().reload();
        // The cast assumes the action object is a Normalize; any other object throws
        // ClassCastException here.
        getSelectedPropertyField().setText(((Normalize)getActionObject()).getSource());
    }
}
