/*
 * Routes workbench menu commands for an open transaction to handlers that edit its property sets,
 * attributes, security, reference documents and action links, or start a server-side debug run.
 * doAction shows the hourglass, casts the file handle to TransactionInfo, picks a handler by its
 * integer code, and turns any handler exception into a failed ResultHandler that is shown as a
 * warning. Most handlers open a dialog and, after show returns, flag the transaction as changed
 * according to the dialog's outcome. The debug handler also needs a map of run settings, keyed by
 * the constants declared here.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.ResultHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.gui.workbench.core.StatusCollector;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.GlobalsManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.TransactionSecurityDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.XmlReferenceMappingDialog;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

public class TransactionActions {
    /**
     * Action codes accepted by doAction; a code outside these values matches no case, so nothing
     * runs and no warning is shown.
     */
    public static final int GLOBAL_PROPERTIES = 1;

    public static final int TRANSACTION_PROPERTIES = 2;

    public static final int LOCAL_PROPERTIES = 3;

    public static final int TRANSACTION_ATTRIBUTES = 4;

    public static final int TRANSACTION_SECURITY = 5;

    public static final int ASSIGN_REFERENCE_DOCS = 6;

    public static final int EDIT_LINKS = 7;

    public static final int RUN_DEBUG = 9;

    /**
     * Keys runDebug reads from the extra map: an Integer under ExecutionMode, a LogLevel under
     * LogLevel and a Context of run parameters under ParameterList.
     */
    public static final String EXEC_MODE_KEY = "ExecutionMode";

    public static final String LOG_LEVEL_KEY = "LogLevel";

    public static final String PARAMETER_LIST_KEY = "ParameterList";

    public static void doAction(IFileInfo fileHandle, int action) {
        doAction(fileHandle, action, null);
    }

    /**
     * The extra map is passed on only for RUN_DEBUG and is ignored by every other action.
     */
    public static void doAction(IFileInfo fileHandle, int action, Map extraMap) {
        long iStart = System.currentTimeMillis();
        ResultHandler result = null;
        GUIUtils.turnOnHourglass(WorkbenchFrame.getInstance());
        ResultHandler threadResult = null;
        try {
            // Each case casts to TransactionInfo, so a handle of another type throws
            // ClassCastException, which the catch below reports like any handler failure.
            switch (action) {
                case GLOBAL_PROPERTIES:
                    threadResult = editGlobalProperties((TransactionInfo) fileHandle);
                    break;
                case TRANSACTION_PROPERTIES:
                    threadResult = editTransactionProperties((TransactionInfo) fileHandle);
                    break;
                case LOCAL_PROPERTIES:
                    threadResult = editLocalProperties((TransactionInfo) fileHandle);
                    break;
                case TRANSACTION_ATTRIBUTES:
                    threadResult = editTransactionAttributes((TransactionInfo) fileHandle);
                    break;
                case TRANSACTION_SECURITY:
                    threadResult = editTransactionSecurity((TransactionInfo) fileHandle);
                    break;
                case ASSIGN_REFERENCE_DOCS:
                    threadResult = assignReferenceDocuments((TransactionInfo) fileHandle);
                    break;
                case EDIT_LINKS:
                    threadResult = editLinks((TransactionInfo) fileHandle);
                    break;
                case RUN_DEBUG:
                    threadResult = runDebug((TransactionInfo) fileHandle, extraMap);
                    break;
            }

        } catch (Exception ex) {
            // A handler that throws never returns, so a fresh failed result is built here with the
            // ERROR_ON_SAVE text and the exception's message.
            if (threadResult == null)
                threadResult = new ResultHandler();
            threadResult.setSuccess(false);
            threadResult.addError(Workbench.getLocalizer().getError("ERROR_ON_SAVE", ex.getLocalizedMessage()));
        }
        String timeString = "  " + (System.currentTimeMillis() - iStart) + " ms.";

        // The result is null only for an unmatched code; the edit handlers here return
        // ResultHandler.Success, so in practice the warning comes from caught exceptions or a
        // failure returned by editGlobalProperties.
        if (threadResult != null && !threadResult.isSuccess()) {
            WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), threadResult.getMessageString());
        }

        GUIUtils.turnOffHourglass(WorkbenchFrame.getInstance());
    }

    /**
     * Throws when extraMap is null or lacks an entry, and doAction shows the resulting error;
     * returns Success both when the debug run starts and when the user declines to save.
     */
    private static ResultHandler runDebug(TransactionInfo fileHandle, Map<String,Object> extraMap) throws Exception {
    	String fullPath = fileHandle.getFullPath();
    	fileHandle.getModel();
    	if(extraMap == null) {
    		throw new LHException("Cannot run debug without parameters");
    	}
    	// Unboxing fails with a NullPointerException if ExecutionMode is missing from the map.
    	int execMode = ((Integer)extraMap.get(EXEC_MODE_KEY)).intValue();
    	LogLevel logLevel = (LogLevel) extraMap.get(LOG_LEVEL_KEY);
    	Context paramList = (Context) extraMap.get(PARAMETER_LIST_KEY);
    	boolean runDebug = false;
    	// Conversion happens before the save prompt, so a missing parameter list fails before the
    	// user is asked anything.
    	Map<String,VariantData> parameters = convertContextToVariantMap(paramList);

    	// The server receives the transaction's current content, so unsaved edits must be saved
    	// first; debug mode is cleared while the user decides, and Cancel leaves it off.
    	if(fileHandle.hasChanges()) {
            fileHandle.setDebugMode(false);
    		int result = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("TRX_MUST_BE_SAVED_BEFORE_DEBUG"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    		//if the user says ok we save the transaction and allow the debug to proceed
    		if(result == JOptionPane.OK_OPTION) {
    			fileHandle.save();
    			runDebug = true;
    		}
    		else {
    			runDebug = false;
    		}
    	}
    	else {
    		runDebug = true;
    	}
    	
    	if(runDebug) {
            fileHandle.setDebugMode(true);
            int timeout = 30000;
            // The transaction is serialized to an XML string and sent with its path, the parameter
            // map and the timeout; the server returns the id of the new debug session.
            String contents = XMLHandler.outputXMLDoc(TransactionUtilities.toXML(fileHandle.getTransaction()));
            long id = TransactionUtilities.CreateDebugTransaction(HostConnection.getServiceConnection(), timeout,
                    contents, fileHandle.getFullPath(), parameters);
            // remember the debug session id in the transaction
            fileHandle.getTransaction().setDebugSession(id);
            // The collector is bound to this file and session id and shown in the central
            // display's bottom panel for this transaction.
            StatusCollector logger = new StatusCollector(fileHandle, id);

            CentralDisplay.getInstance().addBottomPanel(fileHandle,logger);
        }    
        return ResultHandler.Success;
    }
    /**
     * Utility method to convert a context list to a variant map
     */
    public static Map<String,VariantData> convertContextToVariantMap(Context paramList) {
    	// Items are copied in index order keyed by name, so a repeated name keeps the later value:
    	// items A, B, A give two entries, with A taken from the third item. Each value must be a
    	// VariantData or the cast throws, and a null list fails on size().
    	Map<String,VariantData> paramMap = new HashMap<String,VariantData>();
    	int n = paramList.size();
    	for(int i = 0; i < n; i++) {
    		ContextItem item = paramList.getContextItem(i);
    		paramMap.put(item.getName(), (VariantData) item.getValue());
    	}
    	
    	return paramMap;
    }

    private static ResultHandler editLinks(TransactionInfo info) {
        // Link editing works on the actions currently selected in the model; with no selection the
        // user gets a message instead, and the result is still Success.
        if (info.getModel().isHasSelections()) {
            info.getModel().EditSelectedActionLinks(Globals.getInstance());
        } else {
            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage(
                    "ACTION_MUST_BE_SELECTED_FOR_LINK"));

        }
        return ResultHandler.Success;
    }

    private static ResultHandler assignReferenceDocuments(TransactionInfo info) {

        // The dialog is created through AbstractActionHelper for the first step of the current
        // selection, so it expects at least one selected step.
        XmlReferenceMappingDialog dialog = (XmlReferenceMappingDialog) AbstractActionHelper.getInstance(WorkbenchFrame
                .getInstance(), new Object(), XmlReferenceMappingDialog.class, info.getTransaction(), info.getModel()
                .getSelectedObjects().getStep(0));

        dialog.setLocationRelativeTo(WorkbenchFrame.getInstance());
        dialog.show();
        // The transaction is marked changed only when the dialog reports an assignment; closing it
        // without one leaves the change flag alone.
        if (dialog.hasMadeAssignment())
            info.setHasChanges(true);

        return ResultHandler.Success;
    }

    private static ResultHandler editTransactionSecurity(TransactionInfo info) {

        TransactionSecurityDialog dialog = new TransactionSecurityDialog(WorkbenchFrame.getInstance(), info);

        dialog.setLocationRelativeTo(WorkbenchFrame.getInstance());
        dialog.show();
        // Pressing OK marks the transaction changed even if no security setting was altered.
        if (dialog.wasOKPressed())
            info.setHasChanges(true);
        return ResultHandler.Success;
    }

    private static ResultHandler editTransactionAttributes(TransactionInfo info) {

        // The dialog edits the transaction's attribute set directly and opens read-only when the
        // transaction is read-only.
        PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), info.getTransaction()
                .getTransactionAttributes(), Workbench.getLocalizer().getLabel("XTIT_TRANSACTION_ATTRIBUTES"), true,
                true, info.getTransaction().getReadonly(), false);
        dialog.setLocationRelativeTo(WorkbenchFrame.getInstance());
        dialog.setHelpFileName("wb_xmii_appl_help_trx_attributes");
        dialog.show();
        // The transaction is marked changed only when OK was pressed and the dialog reports
        // changes; cancelling or confirming without edits leaves the flag alone.
        if (dialog.wasOKPressed()) {
            if (dialog.wereChangesMade()) {
                info.setHasChanges(true);
            }
        }

        return ResultHandler.Success;
    }

    private static ResultHandler editLocalProperties(TransactionInfo info) {

        // Same flow as the attribute editor, applied to the local property set, with the last
        // constructor flag set to true where the other editors pass false.
        PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), info.getTransaction()
                .getLocal(), Workbench.getLocalizer().getLabel("XMIT_PRIVATE_PROPS"), true, true, info.getTransaction()
                .getReadonly(), true);
        dialog.setLocationRelativeTo(WorkbenchFrame.getInstance());
        dialog.show();
        if (dialog.wasOKPressed()) {
            if (dialog.wereChangesMade()) {
                info.setHasChanges(true);
            }
        }

        return ResultHandler.Success;
    }

    private static ResultHandler editTransactionProperties(TransactionInfo info) {

        // Same flow, applied to the transaction's public context properties.
        PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), info.getTransaction()
                .getContext(), Workbench.getLocalizer().getLabel("XMIT_PUBLIC_PROPS"), true, true, info.getTransaction()
                .getReadonly(), false);
        dialog.setLocationRelativeTo(WorkbenchFrame.getInstance());
        dialog.show();
        if (dialog.wasOKPressed()) {
            if (dialog.wereChangesMade()) {
                info.setHasChanges(true);
            }
        }

        return ResultHandler.Success;
    }

    /**
     * Global properties live on the server rather than in the transaction, so the edited object is
     * fetched through GlobalsManager and saved or discarded remotely. Exceptions are caught and
     * returned as a failed result instead of being thrown.
     */
    public static ResultHandler editGlobalProperties(TransactionInfo transaction) {
        try {
            // The dialog edits this Globals object directly, so any discarded edits have to be
            // removed by forcing a reload.
            Globals globals = GlobalsManager.getRemoteInstance(true);
            PropertyEditorDialog dialog = new PropertyEditorDialog(WorkbenchFrame.getInstance(), globals,
                    Workbench.getLocalizer().getLabel("XTIT_GLOBAL_PROPERTIES"), true, true, false, false);
            dialog.setLocationRelativeTo(WorkbenchFrame.getInstance());
            dialog.show();
            if (dialog.wasOKPressed()) {
            	// On a read-only connection the edits cannot be saved, so an error is shown and
            	// the globals are reloaded, which drops the edits.
            	if(HostConnection.isReadOnly()) {
            		WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("READONLY_ACCESS_ERROR"));
            		Globals.forceReload();
            	}
            	else {
	                // The edited globals are written back as XML under the catalog name Globals.
	                ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), "Globals", null,
	                        Globals.toXML(globals));
            	}
            } else {
                Globals.forceReload();// throw away the changes
            }
            return ResultHandler.Success;
        } catch (Exception ex) {
            return new ResultHandler(ex);
        }
    }
}
