/*
 * Acts as the workbench's handle for one transaction file: it creates, loads, validates and saves,
 * test-runs and deletes the transaction on the server, and builds the editor and debug panels for
 * it. createNewFile and load both check permission, build or fetch a Transaction, wrap it in a
 * GUIObjectModel (reused on later calls), then call initDisplay, which needs the model in place.
 * initDisplay builds the TransactionUI, wires the shared link editor and ends in setDebugMode,
 * which lays out the bottom panels for debug or normal mode. The breakpoint, variables, watch-list
 * and link-type panels are static, so every instance shares them and rebinds them to itself;
 * destroy unbinds them and drops this file's references.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.gui.ExceptionDialog;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.HandlePropertiesPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.TransactionActions;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.core.helpers.TransactionHelper;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.gui.workbench.BLSDebugToolBar;
import com.sap.xmii.bls.gui.workbench.BreakpointPanel;
import com.sap.xmii.bls.gui.workbench.ExecutionDebugDialog;
import com.sap.xmii.bls.gui.workbench.LinkDisplayPanel;
import com.sap.xmii.bls.gui.workbench.TransactionUI;
import com.sap.xmii.bls.gui.workbench.VariablesPanel;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.XacuteXmlConstants;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.Category;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.ActionSequence;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.GUILayoutItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Steps;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.GUIObjectModel;
import com.sap.xmii.xacute.editors.transaction.GenericLayoutControl;
import com.sap.xmii.xacute.editors.transaction.ITransactionChanged;
import com.sap.xmii.xacute.editors.transaction.dialogs.ExecutionLogger;
import com.sap.xmii.xacute.editors.transaction.dialogs.ExecutionLoggerDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorBottomPanel;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Registered in initDisplay as a change listener on the model, so content edits in the editor mark
 * this file as having unsaved changes.
 */
public class TransactionInfo extends AbstractFileInfo implements
		ITransactionChanged {
	/**
	 * Accessibility setting captured at the last initDisplay; getFilePanel compares it with
	 * HostConnection.isAccessible() and rebuilds the UI when the two differ.
	 */
	private boolean showingAccessible = false;

	/**
	 * Survives UI rebuilds: initDisplay passes it to each new TransactionUI and then reapplies it
	 * through setDebugMode.
	 */
	private boolean debugMode = false;

	/** The hosted editor component */
	private TransactionUI uiComponent;

	/**
	 * Null until createNewFile, load or setTransaction runs, and reset to null by destroy.
	 */
	private Transaction transaction = null;

	/**
	 * Built on the first createNewFile or load; later calls keep the same model and just give it
	 * the new transaction.
	 */
	private GUIObjectModel model = null;

	/**
	 * Shared by every instance and created lazily in initializeDebugPanel; each open transaction
	 * binds it to itself with setTransactionInfo.
	 */
	protected static BreakpointPanel breakpointPanel = null;

	/**
	 * Built with a true flag, while the watch list is built with false; both are created once and
	 * shared.
	 */
	protected static VariablesPanel variablesPanel = null;

	protected static VariablesPanel watchListPanel = null;

	protected static LinkDisplayPanel linkTypesPanel = null;
	
	/**
	 * Created and registered only inside the branch that first builds the shared breakpoint panel;
	 * it copies the selected step's name, or null when nothing is selected, into that panel as its
	 * default action name.
	 */
	private ISelectedObjectListener selectionListener;

	/**
	 * Sets only the name and folder; no transaction or model exists until createNewFile or load is
	 * called.
	 */
	public TransactionInfo(WorkbenchFolder f, String name) {
		setFileName(name);
		setFolder(f);
	}

	public TransactionInfo(String fullname) {
		setFullName(fullname);
	}

	/** retrieve the type of this file */
	public int getType() {
		return IFileInfo.TRANSACTION_TYPE;
	}

	public String getClassType() {
		return "Transaction";
	}

	/**
	 * Retrieve the icon that should be displayed for this transaction object
	 */
	public Icon getIcon() {
		return WorkbenchIcons.TRANSACTION_ICON;
	}

	public String getActionComponentName() {
		return "TransactionCall";
	}

	/**
	 * Fails before creating anything when the user lacks the transaction service permission;
	 * otherwise builds an empty transaction whose root sequence is the selected item.
	 */
	public void createNewFile() throws Exception {
		if(!HostConnection.hasXacutePermission()){
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE", HostConnection.getInstance()
					.getUserName(), "transaction");
		}
		
		transaction = new Transaction();

		//
		// We add the server connection to the transaction. This allows the
		// transaction to query the server and obtain meta information on the
		// actions in use.
		//

		transaction.setServiceConnection(HostConnection
				.getServiceConnection());

		//
		// We set the default reader and writer roles. This can be
		// changed by the user
		//

		transaction.setReaderRoles(XacuteXmlConstants.DEFAULT_READER_ROLES);
		transaction.setWriterRoles(XacuteXmlConstants.DEFAULT_WRITER_ROLES);

		//
		// After we added the new connection to the transaction, we need to
		// make sure that all data modellers are aware of the fact that we have
		// a new server connection
		//

		Globals.forceReload();

		//
		// We assign the default attributes to the transaction.
		//
		TransactionHelper.AssignDefaultAttributes(transaction);

		//
		// Create the default sequence and assign this
		// as root of the transaction
		//

		ActionSequence seqRoot = new ActionSequence();
		// The root sequence is named with the model's sequence element constant and given an empty
		// description.
		seqRoot.setName(GUIObjectModel.SEQUENCE_ELEMENT);
		seqRoot.setDescription("");

		transaction.getSteps().add(seqRoot);

		//
		// We need to add a layout item for the new action
		//

		GUILayoutItem layoutItem = new GUILayoutItem(seqRoot);
		// Marking the layout item selected keeps the editor's selection in line with the root
		// sequence added above.
		layoutItem.setSelected(true);
		transaction.getLayout().add(layoutItem);

		// Only a brand-new model gets SelectObject(seqRoot), so initDisplay finds the root as the
		// selected step; a reused model just receives the new transaction.
		if (model == null) {
			model = new GUIObjectModel(WorkbenchFrame.getInstance(),
					transaction);
			model.SelectObject(seqRoot);
		} else {
			model.setTransaction(transaction);
		}

		// initDisplay dereferences the model, so it must run after the model is set; the new file
		// is then flagged as changed so it counts as unsaved.
		this.initDisplay();
		setHasChanges(true);
	}

	/**
	 * Mirrors createNewFile, but the transaction comes from the server by full name, honouring the
	 * temporary and read-only flags of this file.
	 */
	public void load() throws Exception {
		if(!HostConnection.hasXacutePermission()){
			throw new LHException("USER_DOES_NOT_HAVE_SERVICE", HostConnection.getInstance()
					.getUserName(), "transaction");
		}
		//
		// Make sure that all data modellers are aware of the
		// current server connection
		//

		Globals.forceReload();

		//
		// We need to load the transaction from the server
		//
		transaction = TransactionUtilities.LoadTransaction(HostConnection
				.getServiceConnection(), ComponentCatalogManager
				.getRemoteInstance(), getFullName(), this.isTemporary(), this
				.isReadOnly());

		//
		// We need to add the model
		//
		if (model == null) {
			model = new GUIObjectModel(WorkbenchFrame.getInstance(),
					transaction);
		} else {
			model.setTransaction(transaction);
		}

		//
		// We assign the default attributes to the transaction.
		//
		TransactionHelper.AssignDefaultAttributes(transaction);

		// The server's active breakpoints for this full name are attached so the editor can show
		// them.
		transaction.setBreakpointMap(TransactionUtilities
				.GetActiveBreakpointMap(HostConnection.getServiceConnection(),
						this.getFullName()));

		this.initDisplay();
		// Cleared after initDisplay because the loaded content matches what the server holds.
		setHasChanges(false);
	}

	/**
	 * Validates the transaction and saves it to the server.
	 */
	public void save() throws Exception {
		// Guards run in order: read-only connection, then a web folder that is not a project, then
		// a meta folder that is not a project; each throws a keyed LHException.
		if (HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		if (this.getFolder().isWebFolder() && !this.getFolder().isProject()) {
			throw new LHException("CANNOT_SAVE_XMII_IN_WEB");
		}

		if (this.getFolder().isMetaFolder() && !this.getFolder().isProject()) {
			throw new LHException("FILETYPE_INVALID_FOR_LOC");
		}
		

		//
		// Before we save the transaction, we need to check if all mandatory
		// fields are filled in.
		//
		List errors = TransactionUtilities.validateTransaction(transaction,
				Workbench.getLocalizer(), false);
		// Validation failures are joined, each followed by " \n" (errors "A" and "B" give "A \nB
		// \n"), and shown in a dialog; the save is skipped without an exception and the changed
		// flag is left as it was.
		if (errors != null && errors.size() > 0) {
			StringBuffer buf = new StringBuffer();
			for (Iterator it = errors.iterator(); it.hasNext();) {
				String error = (String) it.next();
				buf.append(error + " \n");
			}
			ExceptionDialog.showExceptionDialog(Workbench.getLocalizer()
					.getLabel("TRX_VALIDATION"), Workbench.getLocalizer()
					.getError("MISSING_ACTION_INFO"), buf.toString());
		} else {

			//
			// We assign the save attributes to the transaction
			//
			TransactionHelper.AssignSaveAttributes(transaction);

			//
			// We need to save the XML to the server
			//
			String sResult = TransactionUtilities.SaveTransaction(HostConnection
					.getServiceConnection(), transaction, this.getFullName());

			// A non-empty result from the server is a failure: the file stays marked changed and
			// the text becomes the exception message. A null or empty result counts as success.
			if (sResult != null && sResult.length() > 0) {
				setHasChanges(true);
				throw new Exception(sResult);
			} else
				setHasChanges(false);
		}

	}
	
	/**
	 * super.saveAs supplies the target path. A new handle for that path, with the same subtype, is
	 * given this same Transaction reference and saved, so it runs the target folder's own guards
	 * and validation.
	 */
	public String saveAs(String targetFilePath) throws Exception {
		targetFilePath = super.saveAs(targetFilePath);
		TransactionInfo newTransaction = (TransactionInfo) FileInfoFactory
		.getFileObject(targetFilePath,
				IFileInfo.TRANSACTION_TYPE, getSubType());
		newTransaction.setTransaction(transaction);
		newTransaction.save();
		newTransaction.setHasChanges(false);
		return targetFilePath;
	}

	/**
	 * Tests the transaction.
	 */
	public void test() throws Exception {
		// Log type mapping: empty or missing becomes "Basic" with a warning and no further
		// mapping, "Basic" becomes "TRACEDEBUG", "Advanced" becomes "ADVANCED", "None" becomes
		// "INFO", and any other value passes through unchanged.
		if (HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		// Get the preferred log type from the connection
		String logType = HostConnection.getPreferredLogType();
		if (logType == null || logType.length() == 0) {
			logType = "Basic";
			ConsoleLogger.warn("No LogType Specified, Using " + logType);
		} else if ("Basic".equals(logType)) {
			logType = "TRACEDEBUG";
		} else if ("Advanced".equals(logType)) {
			logType = "ADVANCED";
		} else if ("None".equals(logType)) {
			logType = "INFO";
		}

		String filePath = null;

		// Check if transaction object is untitled.
		if (isUntitled()) {
			WorkbenchFolder originalFolder = getOriginalFolder();
			if ((originalFolder instanceof RootHandle)
					|| (originalFolder == null)) {
				throw new LHException("NO_FILE_PATH_DEFINED");
			}
			filePath = originalFolder.FolderPath;
		} else {
			filePath = getFullPath();
		}

		// Get user input for log level and parameters
		ExecutionDebugDialog userDialog = new ExecutionDebugDialog(
				WorkbenchFrame.getInstance());

		// The dialog is filled from a copy of the transaction's context rather than from the
		// context itself.
		Context duplicate = transaction.getContext().copy();
		userDialog.getPanel().populateParameterList(duplicate);
		userDialog.setVisible(true);

		// The execution mode and the OK flag are read after setVisible returns.
		int execMode = userDialog.getPanel().getExecutionMode();
		Map<String,Object> extraMap = null;
		// A non-null log level chosen in the dialog overrides the mapped log type; for example, a
		// preferred "Advanced" yields "ADVANCED" unless the dialog returns a level, whose text is
		// used instead.
		if (userDialog.bWasOKPressed) {
			LogLevel logLevel = userDialog.getPanel().getLogLevel();
			if (logLevel != null) {
				logType = logLevel.getText();
			}

			// Obtain values for selected logLevel and parameters
			Context paramList = userDialog.getPanel().getParameterList();
			extraMap = new HashMap<String,Object>();
			extraMap.put("ExecutionMode", execMode);
			extraMap.put("LogLevel", logLevel);
			extraMap.put("ParameterList", paramList);
		} else {
			// Cancelling the dialog ends the test without running anything.
			return;
		}
		// execution mode 2 (ExecutionDebugPanel.DEBUG_OPTION) starts a debug run through RUN_DEBUG
		if (execMode == 2) {
			TransactionActions.doAction(this, TransactionActions.RUN_DEBUG,
					extraMap);
		} else {
			// Non-debug runs convert the chosen parameter context into a name-to-VariantData map;
			// the log is shown either as a bottom panel attached to this file or in a separate
			// dialog, depending on the connection's panel preference.
			Map<String,VariantData> paramMap =
					TransactionActions.convertContextToVariantMap(
							(Context) extraMap.get("ParameterList"));
			if (HostConnection.shouldUseInternalPanels()) {
				ExecutionLogger logger = new ExecutionLogger(
					filePath, getTransaction(), logType, paramMap);
				CentralDisplay.getInstance().addBottomPanel(this, logger);
			} else {
				ExecutionLoggerDialog loggerDialog = new ExecutionLoggerDialog(WorkbenchFrame.getInstance(),
					filePath, this.model.getTransaction(), logType, paramMap);
				loggerDialog.setVisible(true);
			}
		}
	}

	/**
	 * Rebuilds each remote catalog category as a new Category holding only its non-deprecated
	 * components. The description is the localized label of the category description, or of the
	 * category name when the description is null or empty.
	 */
	protected List loadProperties() {
		Category[] cats = ComponentCatalogManager.getRemoteInstance().list();
		List output = new ArrayList();

		for (Category cat : cats) {
			Category newCat = new Category();
			newCat.setID(cat.getID());
			newCat.setLabel(cat.getLabel());
			newCat.setName(cat.getName());
			if (StringUtil.isNullOrEmpty(cat.getDescription()))
				newCat.setDescription(Workbench.getLocalizer().getLabel(
						cat.getName()));
			else
				newCat.setDescription(Workbench.getLocalizer().getLabel(
						cat.getDescription()));

			//
			// We add all components to the new category excluding the
			// deprecated ones
			//
			for (Iterator j = cat.getComponents().iterator(); j.hasNext();) {
				ActionComponent comp = (ActionComponent) j.next();
				if (comp.isDeprecated()) {
					continue;
				}
				newCat.addComponent(comp);
			}

			output.add(newCat);
		}

		return output;
	}

	/**
	 * Returns null for every listener name.
	 */
	public Object getFileListener(String listener) {
		return null;
	}

	/**
	 * Specially invoked to initialize editor view
	 */
	private void initDisplay() {
		// Each call builds a new TransactionUI and adds this object as a change listener again;
		// the model must already be set.
		showingAccessible = HostConnection.isAccessible();
		uiComponent = new TransactionUI(this, debugMode, showingAccessible);
		model.addChangeListener(this);

		//
		// Set the current selection
		//

		Step selectedStep = null;
		// The first selected step, or null when nothing is selected, becomes the step the shared
		// link editor shows.
		Steps selectedObjects = model.getSelectedObjects();
		if (selectedObjects != null && selectedObjects.size() > 0)
			selectedStep = selectedObjects.getStep(0);

		//
		// Add the link editors
		//

		LinkEditorBottomPanel.getEditor().setTransaction(transaction);
		LinkEditorBottomPanel.getEditor().setStep(selectedStep);

		LinkEditorBottomPanel.getEditor().setContext(transaction, selectedStep);
		LinkEditorBottomPanel.getEditor().setObjectModel(model);

		// Reapplies the current mode, which also makes sure the shared debug panels exist and are
		// placed.
		setDebugMode(debugMode);

	}

	/**
	 * Creates each shared panel only if it is still null, so later calls leave existing panels and
	 * their bindings alone.
	 */
	private void initializeDebugPanel() {
		if (TransactionInfo.breakpointPanel == null) {
			TransactionInfo.breakpointPanel = new BreakpointPanel();

			//
			// First create the object which listens to the object model
			//

			if (this.selectionListener == null) {
				this.selectionListener = new ISelectedObjectListener() {
					public void fireSelectedObjectChanged(Transaction trx, Step elem) {
						if (elem == null)
							breakpointPanel.setDefaultActionName(null);
						else
							breakpointPanel.setDefaultActionName(elem.getName());
					}
				};
			}

			//
			// We finally add the listener
			//

			model.addSelectionObjectListener(selectionListener);
		}
		if (TransactionInfo.variablesPanel == null) {
			TransactionInfo.variablesPanel = new VariablesPanel(true);
		}
		if (TransactionInfo.watchListPanel == null) {
			TransactionInfo.watchListPanel = new VariablesPanel(false);
			// The watch list reuses the variables panel class, told apart by its constructor flag
			// and this localized title.
			TransactionInfo.watchListPanel.setTitle(Workbench.getLocalizer()
					.getLabel("XTIT_WATCH_LIST"));
		}
		
		if (TransactionInfo.linkTypesPanel == null) {
			TransactionInfo.linkTypesPanel = new LinkDisplayPanel();
		}
	}

	public GUIObjectModel getModel() {
		return this.model;
	}

	/** delete this file from the server */
	public void delete() throws Exception {
		// Untitled transactions were never saved, so there is nothing to delete. GenericDelete
		// signals success with an empty string; any other result, including null, is thrown.
		if (HostConnection.isReadOnly()) {
			throw new LHException("READONLY_ACCESS_ERROR");
		}
		String sTransactionName = this.getFullName();

		if (this.isUntitled()) {
			throw new Exception(Workbench.getLocalizer().getError(
					"CANNOT_DEL_TRANSACTION_NOT_SAVED"));
		} else {
			String result = ClientCatalogUtilities.GenericDelete(
					"Transaction", sTransactionName);
			if (!"".equals(result)) {
				throw new Exception(result);
			}
		}
	}

	// TransactionChanged listener methods
	public void TransactionSizeChanged(Rectangle size) {
	}

	/**
	 * Only the first content change sets the flag; later changes find it already set.
	 */
	public void TransactionContentChanged() {
		if (!hasChanges())
			setHasChanges(true);
	}

	public void TransactionSelectionChanged() {
	}

	public void setTransaction(Transaction tr) {
		transaction = tr;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * Rebuilds the UI when it was never built or the accessibility setting changed since the last
	 * build; the background colour is reset on every call.
	 */
	public JComponent getFilePanel() {
		if (uiComponent == null
				|| showingAccessible != HostConnection.isAccessible()) {
			initDisplay();
		}
		uiComponent.getDisplayPanel().setBackground(
				GenericLayoutControl.TRXEDITOR_BGCOLOR);
		return uiComponent.getDisplayPanel();
	}

	/**
	 * Builds the UI on demand but, unlike getFilePanel, does not recheck the accessibility
	 * setting.
	 */
	public JComponent getFocusableComponent() {
		if (uiComponent == null) {
			initDisplay();
		}
		return uiComponent.getFocusableComponent();
	}

	/**
	 * Builds a new tabbed pane on each call with three tabs (actions, transaction details and
	 * properties), with the action tab selected.
	 */
	public JComponent getActionPanel(ActionTree actionTree) {
		JTabbedPane tabbedPane = new JTabbedPane();

		actionTree.setMinimumSize(new Dimension(75, 100));
		JScrollPane pane = new FastScrollPane(actionTree);
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XGRP_ACTIONS"),
				pane);
		actionTree.getAccessibleContext().setAccessibleName("Action Browser");
		JScrollPane propertiesPane = new FastScrollPane(TransactionHelper
				.getPropertiesTree());
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XMIT_TRANSACTION"), propertiesPane);
		propertiesPane.getAccessibleContext().setAccessibleName(
				"Transaction Details");

		HandlePropertiesPanel handlePropertiesPanel = new HandlePropertiesPanel();
		handlePropertiesPanel.refreshComponent(this);
		tabbedPane
				.addTab(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"),
						handlePropertiesPanel);
		tabbedPane.getAccessibleContext().setAccessibleName(
				"Transaction Tabbed Panel");

		tabbedPane.setSelectedIndex(0);

		// Initial view sizes for the two scroll panes, set after the tabs are added.
		pane.getViewport().setViewSize(new Dimension(100, 300));
		propertiesPane.getViewport().setViewSize(new Dimension(100, 300));

		return tabbedPane;
	}

	/**
	 * Cleans up references to transaction when tab is closed in the central
	 * desktop.
	 */
	public void destroy() {
		// Removes all five bottom panels for this file. The static panels must already exist,
		// which holds once setDebugMode has run through initDisplay.
		CentralDisplay.getInstance().removeBottomPanel(this, breakpointPanel);
		CentralDisplay.getInstance().removeBottomPanel(this, variablesPanel);
		CentralDisplay.getInstance().removeBottomPanel(this, linkTypesPanel);
		CentralDisplay.getInstance().removeBottomPanel(this, watchListPanel);
		CentralDisplay.getInstance().removeBottomPanel(this,
				LinkEditorBottomPanel.getInstance());
		breakpointPanel.setTransactionInfo(null);
		variablesPanel.setTransactionInfo(null);
		linkTypesPanel.setTransactionInfo(null);
		watchListPanel.setTransactionInfo(null);
		LinkEditorBottomPanel.getEditor().removeObjectModel();
		if (model != null) {
			if (selectionListener != null) {
				model.removeSelectionObjectListener(selectionListener);
			}
			// Firing a null selection lets remaining listeners clear their view before the model
			// reference is dropped; after this, the display can only be rebuilt once createNewFile
			// or load sets a model again.
			model.fireSelectedObjectChanged(null);
			model = null;
		}
		transaction = null;
		uiComponent = null;

		// release the status bar message
		WorkbenchFrame.getStatusBar().setSingleMessage("");
	}

	public List getMenus() {
		// Needs a loaded transaction, because the menus depend on its read-only flag.
		return TransactionHelper.createLogicMenus(transaction.getReadonly());
	}

	@Override
	public String getHelpFileName() {
		return "wb_xmii_appl_workbench_transaction";
	}
	
	public boolean isDebugMode() {
		return debugMode;
	}
	
	/**
	 * Order matters: the flag is stored and passed to the UI and transaction when present, the
	 * shared panels are created if needed, and the breakpoint panel is bound in both modes.
	 */
	public void setDebugMode(boolean dbgMode) {
		this.debugMode = dbgMode;
		
		if (uiComponent != null) {
			uiComponent.setDebugMode(dbgMode);
		}
		
		if (transaction != null) {
			transaction.setDebugMode(dbgMode);
		}
		
		initializeDebugPanel();

		breakpointPanel.setTransactionInfo(this);

		// Debug mode binds the variable, watch and link-type panels to this file, hides the link
		// editor and places four panels at positions 0 to 3.
		if (dbgMode) {
			variablesPanel.setTransactionInfo(this);
			watchListPanel.setTransactionInfo(this);
			linkTypesPanel.setTransactionInfo(this);
			
			CentralDisplay.getInstance().removeBottomPanel(this,
					LinkEditorBottomPanel.getInstance(), true);

			CentralDisplay.getInstance().addBottomPanel(0, this, breakpointPanel);
			CentralDisplay.getInstance().addBottomPanel(1, this, variablesPanel);
			CentralDisplay.getInstance().addBottomPanel(2, this, watchListPanel);
			CentralDisplay.getInstance().addBottomPanel(3, this, linkTypesPanel);
		} else {// normal mode
			// Normal mode unbinds and removes the three debug-only panels, then puts the link
			// editor at position 0 and the breakpoint panel at position 1.
			variablesPanel.setTransactionInfo(null);
			watchListPanel.setTransactionInfo(null);
			linkTypesPanel.setTransactionInfo(null);
			CentralDisplay.getInstance().removeBottomPanel(this,
					variablesPanel, true);
			CentralDisplay.getInstance().removeBottomPanel(this,
					linkTypesPanel, true);
			CentralDisplay.getInstance().removeBottomPanel(this,
					watchListPanel, true);
			
			CentralDisplay.getInstance().addBottomPanel(0, this,
					LinkEditorBottomPanel.getInstance());
			CentralDisplay.getInstance().addBottomPanel(1, this, breakpointPanel);
		}
		// Orientation follows the localizer's locale and is applied to the whole central display
		// after the panels change.
		ComponentOrientation o = ComponentOrientation
				.getOrientation(Workbench.getLocalizer().getLocale());
		CentralDisplay.getInstance().applyComponentOrientation(o);
	}
	
	/**
	 * Always updates the variables panel; the watch list is updated only when it already holds the
	 * variable, so this never adds watch entries.
	 */
	public void setVariable(NamedVariantData nvd) {
		variablesPanel.setVariable(nvd);
		if(watchListPanel.containsVariable(nvd))
			watchListPanel.setVariable(nvd);
	}
	
	/**
	 * Same rule as setVariable: the watch list only loses a variable it already holds.
	 */
	public void removeVariable(NamedVariantData nvd) {
		variablesPanel.removeVariable(nvd);
		if(watchListPanel.containsVariable(nvd))
			watchListPanel.removeVariable(nvd);
	}


	public BLSDebugToolBar getDebugToolbar() {
		// Needs a built UI, so getFilePanel or initDisplay must have run first.
		return uiComponent.getToolbar();
	}
	
	public boolean hasSchedulerPanel() {
		return true;
	}
	
	
	/** Adds a variable to the watch list */
	public void addToWatchList(NamedVariantData nvd) {
		// Adding to the watch list goes through setVariable, which also updates an entry that is
		// already present.
		watchListPanel.setVariable(nvd);
	}
	
	/** Removes a variable from the watch list */
	public void removeFromWatchList(NamedVariantData nvd) {
		watchListPanel.removeVariable(nvd);
	}
	
	/** Clears all variables from table */
	public void clearVariables() {
		// Resets the variables table, then repaints both panels, so the watch list is redrawn but
		// its content is kept.
		variablesPanel.resetModel();
		this.repaintVariablePanels();
	}
	
	/** Clears watchlist */
	public void clearWatchList() {
		watchListPanel.clearVariables();
		watchListPanel.repaint();
	}
	
	/** Repaints variable and watch list panels */
	public void repaintVariablePanels() {
		variablesPanel.repaint();
		watchListPanel.repaint();
	}
	
	/** GUI methods for breakpoint panel */
	
	/**
	 * These methods forward breakpoint changes to the breakpoint panel.
	 */
	public void addBreakPointToBreakpointPanel(Breakpoint bk){
		// Every method in this group forwards to the shared breakpoint panel, so the panel must
		// exist; setDebugMode guarantees this once it has run.
		breakpointPanel.createBreakPoint(-1, bk);
	}
	
	public void editBreakPointInBreakpointPanel(Breakpoint bk){
		breakpointPanel.editBreakPoint(bk);
	}
	
	public void deleteBreakPointInBreakpointPanel(Breakpoint bk){
		breakpointPanel.deleteBreakPoint(bk);
	}

	public void deleteAllBreakPointsInBreakpointPanel(){
		breakpointPanel.deleteAllBreakPoints();
	}

}
