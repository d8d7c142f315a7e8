package com.sap.xmii.xacute.actions.sap.databuffer;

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

/**
 * <p>
 * Abstract - This action allows to change a message status from a data buffer.
 * </p>
 */
public class UpdateDataBufferMessage extends ActionReflectionBase {

    /**
     * ID of the message.
     */
    private String messageId           = "";

    /**
     * status of the message.
     */
    private int messageStatus = -1;

    /**
     * Kept separately from messageStatus; nothing here keeps the two consistent, so they may
     * disagree.
     */
    private String messageStatusText            = "";


    /**
     * @return get the messageId
     */
    public String getMessageId() {
        // Starts empty, so an unconfigured action carries an empty ID.
        return messageId;
    }

    /**
     * @param id the messageId to set
     */
    public void setMessageId(String id) {
        messageId = id;
    }

    /**
     * @return the getStatus
     */
    public int getMessageStatus() {
        // -1 means no target status has been set yet.
        return messageStatus;
    }

    /**
     * @return the status text
     */
    public String getMessageStatusText() {
        return messageStatusText;
    }

    /**
     * @param status the goal status of the message.
     */
    public void setMessageStatus(int status) {
        // The value is stored unchecked, so any int, including -1, is accepted.
        messageStatus = status;
    }

    /**
     * @param statusText the goal status of the message as text.
     */
    public void setMessageStatusText (String statusText) {
        messageStatusText = statusText;
    }

    /**
     * showConfigurationDialog()
     *
     * @param parentWindow - parent window
     * @param t - transaction to work with
     * @param s - step to work with
     *
     * @return int  - dialog value
     */
    public int ShowConfigurationDialog(Window parentWindow, Transaction t, Step s)
    {
        // A null template map means the category cannot be resolved, so a warning is shown and -1
        // is returned.
        Map actionMap = ActionDialogDefinition.getInstance().getTemplateTypes();
        if ( actionMap == null ) {
            WorkbenchOptionPane.showWarningDialog( parentWindow, Workbench.getLocalizer().getError("LOAD_CUSTOM_ACTION_MAP") );
            return -1;
        }

        // The key "UpdateDataBufferMessage" must match the template map entry; if it is missing, a
        // null category is passed to the dialog.
        PredefinedActionDialog dialog = new PredefinedActionDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_UPDATE_MESSAGE"), this, (ActionCategory)actionMap.get("UpdateDataBufferMessage") );
        dialog.show();

        // Returns 1 regardless of how the dialog was closed.
        return 1;
    }


}
