package com.sap.xmii.xacute.actions.sap.databuffer;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.ActionCategory;
import com.sap.xmii.Illuminator.gui.workbench.definitions.ActionDialogDefinition;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.PredefinedActionDialog;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Window;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * <p>
 * Abstract - This action allows to read a single data buffer message.
 * </p>
 */
public class ReadDataBufferMessage extends ActionReflectionBase implements IGenerateSample {

    @Override
    public boolean supportsDocumentGeneration() {
        return true;
    }

    /**
     * Sent as the MessageID parameter of the load query; the default "0" is sent as is when
     * nothing else has been set.
     */
    private String messageId          = "0";

    /**
     * Sent as the MessageUID parameter; an empty value is still appended as "MessageUID=" with
     * nothing after it.
     */
    private String messageUID         = "";

    /**
     * No setter is shown, so this is the instance created here unless a subclass or reflection
     * replaces it.
     */
    private XMLDataType jcoMessage             = new XMLDataType();
    /*
    *   The content of the remote message record
    */
    private XMLDataType jcoMessageDocumentXML  = new XMLDataType();

    /**
     * showConfigurationDialog()
     *
     * @param parentWindow
     * @param t
     * @param s
     *
     * @return int
     */
    public int ShowConfigurationDialog(Window parentWindow, Transaction t, Step s) {
        // The map is keyed by action name; a null map means no action category can be looked up,
        // so the dialog is never opened.
        Map actionMap = ActionDialogDefinition.getInstance().getTemplateTypes();
        if ( actionMap == null ) {
            WorkbenchOptionPane.showWarningDialog( parentWindow, Workbench.getLocalizer().getError("LOAD_CUSTOM_ACTION_MAP") );
            return -1;
        }

        // The key "ReadDataBufferMessage" must match this class's entry in the template map; a
        // missing entry passes null as the category.
        PredefinedActionDialog dialog = new PredefinedActionDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel("XTIT_READ_MSG"), this, (ActionCategory)actionMap.get("ReadDataBufferMessage") );
        dialog.show();

        // Returns 1 whether the user confirmed or cancelled, because the dialog's result is not
        // read.
        return 1;
    }

    /**
     * @return the String messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param id the String id to set
     */
    public void setMessageId(String id) {
        messageId = id;
    }

    /**
     * @return the JCO message
     */
    public  XMLDataType getJCOMessage() {
        return jcoMessage;
    }

    /**
     * @return the message document as XML
     */
    public  XMLDataType getMessageDocumentXML() {
        return jcoMessageDocumentXML;
    }

    /**
     * setMessageDocumentXML
     * @param documentXML The JCO message document as XML
     */
    public void setMessageDocumentXML( XMLDataType documentXML ) {
        this.jcoMessageDocumentXML = documentXML;
    }

    /**
     * ClearSampleDocument() implements abstract method
     */
    public void ClearSampleDocument(){
        // Replaces the document with a fresh empty instance instead of null, so
        // getMessageDocumentXML never returns null after clearing.
        this.jcoMessageDocumentXML = new XMLDataType();
    }

    /**
     * implements abstract method
     *
     * @param transaction - the current transaction
     * @param runtime     - the log
     * @param silentMode  - if true, nothing is loaded from the server
     *
     * @return success flag
     */
    public boolean GenerateSampleDocument( Transaction transaction, ILog runtime, boolean silentMode ) {
        boolean success = true;
        // In silent mode nothing is requested and the previous document is kept, yet the result is
        // still true.
        if(!silentMode) {
            // Builds a form-style query, for example "Mode=Load&MessageID=0&MessageUID=". The
            // values are appended unencoded, so an ID containing '&' or '=' changes the
            // parameters.
            StringBuffer sbQuery = new StringBuffer();
            sbQuery.append("Mode");
            sbQuery.append('=');
            sbQuery.append("Load");
            sbQuery.append('&');
            sbQuery.append("MessageID");
            sbQuery.append('=');
            sbQuery.append(messageId);
            sbQuery.append('&');
            sbQuery.append("MessageUID");
            sbQuery.append('=');
            sbQuery.append(messageUID);

            String result = "";
            try {
                 result = ClientCatalogUtilities.postServiceConnection( transaction.getServiceConnection(), "JCoDataBufferService", sbQuery.toString() );
                // The reply is trimmed before parsing. If posting or parsing throws, the old
                // document is kept and success is false.
                jcoMessageDocumentXML = new XMLDataType(XMLHandler.createDocument( result.trim()));
                success = true;
            }
            catch( Exception e ) {
                // Errors are shown in a dialog rather than written to the runtime log passed in,
                // so this also pops up during non-interactive calls.
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
                success = false;
            }
        }
        return success;
    }

    /**
     * asks the user and, if confirmed, retrieves the message document from the server
     */
    public void ShowGenerateSampleDocument ( Window parentWindow, Transaction transaction ) {
        final int iResult = CustomOptionPaneBuilder.showOptionDialog(
            WorkbenchFrame.getInstance(),
            Workbench.getLocalizer().getMessage("GENERATE_SAMPLE_XML"),
            "Question",
            JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            (javax.swing.Icon) null,
            new String[] {"Yes", "No"},
            "Yes",
            Workbench.getLocalizer().getLocale(),
            Workbench.getLocalizer());

        if ( iResult == JOptionPane.YES_OPTION ) {
            // The success flag is dropped here, since failures are already reported by
            // GenerateSampleDocument's error dialog.
            GenerateSampleDocument( transaction, ConsoleILog.getInstance(), false  );
        }
    }

    /**
     * @return the messageUID
     */
    public String getMessageUID() {
        return messageUID;
    }

    /**
     * @param messageUID the MessageUID to set
     */
    public void setMessageUID(String messageUID) {
        this.messageUID = messageUID;
    }

}
