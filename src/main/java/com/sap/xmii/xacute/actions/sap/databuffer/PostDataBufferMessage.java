/*
 * Holds the settings of an action step that posts a message: a message UId, name, XML payload,
 * sequence name, message number, a last-message flag and a last-error text, each read and written
 * through its own getter and setter. The string fields start as empty strings and the payload as
 * an empty XMLDataType, so a new instance returns no nulls until a setter passes one in. Editing
 * goes through ShowConfigurationDialog, which hands this object to a generic predefined-action
 * dialog picked from the registered action templates.
 */
package com.sap.xmii.xacute.actions.sap.databuffer;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.ActionCategory;
import com.sap.xmii.Illuminator.gui.workbench.definitions.ActionDialogDefinition;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.PredefinedActionDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Window;
import java.util.Map;

public class PostDataBufferMessage extends ActionReflectionBase {

    private static final long serialVersionUID = 1L;
    private String messageUId = "";
    private String messageName = "";
    /**
     * Starts as an empty document rather than null, so getPayLoad on a new instance returns a
     * usable object.
     */
    private XMLDataType payLoad = new XMLDataType();

    public XMLDataType getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(XMLDataType payLoad) {
        this.payLoad = payLoad;
    }

    private String sequenceName = "";
    private String messageNumber = "";
    private boolean lastMessage = false;
    private String lastErrorMessage = "";

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }


    public PostDataBufferMessage() {
        super();

    }

    /**
     * @return Returns the messageUId.
     */
    public String getMessageUId() {
        return messageUId;
    }

    public void setMessageUId(String messageUId) {
        this.messageUId = messageUId;
    }

    /**
     * @return Returns the messageName.
     */
    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public String getSequenceName() {
        return sequenceName;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }

    public boolean isLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(boolean lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int ShowConfigurationDialog(Window parentWindow,
                                       Transaction transaction, Step step) {
        // The template registry is looked up under this class's simple name, and the
        // ActionCategory found there is passed to the dialog; if the key is absent, Map.get yields
        // null and the dialog receives null.
        Map actionMap = ActionDialogDefinition.getInstance().getTemplateTypes();
        // A null map means the templates could not be loaded: warn and return -1 without opening
        // any dialog.
        if (actionMap == null) {
            WorkbenchOptionPane.showWarningDialog(parentWindow, Workbench.getLocalizer().getError("LOAD_CUSTOM_ACTION_MAP"));
            return -1;
        }
        PredefinedActionDialog dialog = new PredefinedActionDialog(
                WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_POST_MESSAGE"), this, (ActionCategory) actionMap.get("PostDataBufferMessage"));
        // 1 is returned once show() has been called, whatever the user then does in the dialog.
        dialog.show();
        return 1;
    }

    public void setMessageNumber(String messageNumber) {
        this.messageNumber = messageNumber;

    }

    public String getMessageNumber() {
        return messageNumber;
    }
}
