package com.sap.xmii.bls.executables.actions.logic.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.ActionDialogResult;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IConfigurationDialog;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.logic.TransactionCall;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.LoadTransactionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorTableModel;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This class lets the user edit the context of a transaction, and provides a way
 * of browsing for a specific transaction. The user can move between different
 * transactions and modify their contexts while in the dialog.
 */
public class TransactionContextDialog extends PropertyEditorDialog
										implements IConfigurationDialog,
										   		   ItemListener
{

	private static final long serialVersionUID = 1L;

	/**
	 * Method checks if the "async" checkbox is selected. If the checkbox is selected
	 * and the user has entered output parameters in the table of the editor, a confirmation
	 * dialog will be shown with information about the potential data loss pertaining
	 * to output properties. The user may opt to continue with removing the output properties
	 * or abort the action.  
	 */
	private void checkAsyncCheckBox()
	{
		if(asyncBox.isSelected())
		{
			Context ctx = editorPanel.getTableContext();
			List<ContextItem> outputs = new ArrayList<ContextItem>();
			Iterator<ContextItem> iter = ctx.iterator();
			while(iter.hasNext())
			{
				ContextItem key = iter.next();
				// Read-only items are the output parameters, as set in initialize and in
				// setDynamicValue during performOK.
				if(key.isReadOnly())
				{
					outputs.add(key);
				}
			}
			
			if(outputs.size() > 0)
			{
				int ans = WorkbenchOptionPane.showConfirmDialog(
						this, Workbench.getLocalizer().getMessage("DYNAMIC_TRX_ASYNC_SELECTED"),
						Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"),
						JOptionPane.YES_NO_OPTION);
				// Yes drops every output row; No reverts the checkbox, which fires
				// itemStateChanged again, but an unselected box does nothing.
				if (ans == JOptionPane.YES_OPTION)
				{
					ctx.removeAll(outputs);
					editorPanel.setTableContext(ctx);
				}
				else
				{
					asyncBox.setSelected(false);
				}
			}
		}
	}

	/**
	 * Item state listener, called when the checkbox changes its state.
	 * Calls {@link TransactionContextDialog#checkAsyncCheckBox}.
	 * 
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		checkAsyncCheckBox();
	}
	
	/** Dropdown menu items. The values must match the ones allowed by XMII (Inherit, Always, etc.) */
	private final static String[] persistence_options = {"Inherit", "Always", "OnError", "Never"};
	/** Field containing the name of the transaction that is to be loaded. */
	private JTextField trxField;
	/** Field associated with the persistence label. */
	private JTextField trxPersist;
	/** Button to import the parameters of the selected transaction. */
	private JButton importParamsButton;
	/** Button to open a load-transaction dialog. */
	private JButton browseButton;
	/** If set, the transaction call will be asynchronous. */
	private JCheckBox asyncBox;
	/** If set, the transaction output is stored. */
	private JCheckBox storeOutputBox;
	/** Always, OnError, Never, Inherit. */
	private JComboBox cbPersistence;
	/** Action configuration, will be populated in {@link TransactionContextDialog#initialize}. */
	private IActionConfiguration configuration;
	
	/**
	 * Contructor for the dialog.
	 * 
	 * @param parentFrame Frame that instantiates the dialog.
	 * @param Context Context of the transaction that is being edited.
	 * @param Title Title of the dialog.
	 * @param AllowDelete If set, allows the deletion of a property.
	 * @param AllowAdd If set, allows the addition of a property.
	 * @param readonly If set, makes the context of the transaction read-only. 
	 * 
	 * @see PropertyEditorDialog#PropertyEditorDialog(Frame, Context, String, boolean, boolean, boolean, boolean)
	 */
	public TransactionContextDialog(Frame parentFrame, Context Context,
			String Title, boolean AllowDelete, boolean AllowAdd, boolean readonly)
	{
		super(parentFrame, Context, Title, AllowDelete, AllowAdd, readonly, false);
		
	}
	
	/**
	 * Contructor for the dialog.
	 * 
	 * @param parentDialog Dialog that instantiates the dialog.
	 * @param Context Context of the transaction that is being edited.
	 * @param Title Title of the dialog.
	 * @param AllowDelete If set, allows the deletion of a property.
	 * @param AllowAdd If set, allows the addition of a property.
	 * @param Readonly If set, makes the context of the transaction read-only. 
	 */
	public TransactionContextDialog(Dialog parentDialog, Context Context, String Title,
										boolean AllowDelete, boolean AllowAdd, boolean Readonly)
	{
		super(parentDialog, Context, Title, AllowDelete, AllowAdd, Readonly);
	}
	
	public TransactionContextDialog()
	{
		
	}
	
    /**
     * Creates the necessary components for the TransactionContextDialog.
     * If a component has to be overriden, place it near the end of the method.
     * 
     * @see com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorDialog#createComponents()
     */
	@Override
	protected void createComponents()
	{
		super.setResizable(true);
		
		// The base components such as editorPanel and okPanel must exist before the fields below
		// are built and laid out.
		super.createComponents();

		trxField = new WorkbenchTextField(20);
		trxPersist = new WorkbenchTextField(20);
		String[] localizedPersistent = {localizer.getLabel("XFLD_INHERIT"),
				localizer.getLabel("XFLD_ALWAYS"), localizer.getLabel("XFLD_ONERROR"),
				localizer.getLabel("XFLD_NEVER")};
		cbPersistence = new JComboBox(localizedPersistent);
		
		importParamsButton = new JButton(localizer.getLabel("XBUT_IMPORT_PARAM"));
		importParamsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateContext();
			}
		});
		
		browseButton = new JButton(localizer.getLabel("XBUT_BROWSE"));
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadTransaction(trxField.getText());
			}
		});
		
		asyncBox = new JCheckBox(localizer.getLabel("XFLD_ASYNC"));
		asyncBox.addItemListener(this);
		storeOutputBox = new JCheckBox(localizer.getLabel("XRBL_STORE_OUTPUT"));
	}
	
    /**
     * Lays out the components on the TransactionContextDialog: the transaction
     * selection, the persistence option, the store-output and async checkboxes,
     * and the property table.
     * 
     * @see com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorDialog#layoutComponents()
     */
	@Override
	protected void layoutComponents()
	{
		JScrollPane scroller = new WorkbenchScrollPane(editorPanel.getTable(), 
				   									   WorkbenchScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
													   WorkbenchScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setBackground(Color.WHITE);
		scroller.getViewport().setBackground(Color.WHITE);
		
		
		JPanel panelTop = new GroupPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.insets = new Insets(3, 4, 3, 4);
		c.weightx = 0.8;
		c.anchor = GridBagConstraints.LINE_START;
		panelTop.add(localizer.getJLabel("XFLD_TRANSACTION", trxField), c);

		JPanel smallPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets(2, 2, 2, 2);
		d.gridx = 0;
		d.gridy = 0;
		d.gridwidth = 2;
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		smallPanel.add(trxField, d);
		// The anchor is set on c, not d, so the browse button keeps d's default anchor.
		d.gridx = 0; d.gridy = 1; d.gridwidth = 1; d.weightx = 0.1; d.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.CENTER; smallPanel.add(browseButton, d);
		d.gridx = 1; d.gridy = 1; smallPanel.add(importParamsButton, d);
		
		c.gridx++;
		c.gridheight = 2;
		c.weightx = 0.79;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTop.add(smallPanel, c);

		c.gridx = 0;
		c.gridy += 2;
		c.gridheight = 1;
		c.weightx = 0.8;
		c.anchor = GridBagConstraints.LINE_START;
		panelTop.add(localizer.getJLabel("XFLD_PERSIST", trxPersist), c);
		
		c.gridx++;
		c.weightx = 0.79;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTop.add(cbPersistence, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.LINE_START;
		panelTop.add(storeOutputBox, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.LINE_START;
		panelTop.add(asyncBox, c);
		
		
		JPanel panelCenter = new GroupPanel(new BorderLayout());
		panelCenter.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_PROPERTIES")));
		panelCenter.add(scroller, BorderLayout.CENTER);
		panelCenter.add(editorPanel.getButtonPanel(), BorderLayout.PAGE_END);
		
		
		getContentPane().setLayout(new GridBagLayout());
		c = new GridBagConstraints();

		//add info panel components
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.10;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(panelTop, c);
		
		//add context panel components
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.89;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(panelCenter, c);

		//add OK & Cancel panel components
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(okPanel, c);
			
		getRootPane().setDefaultButton(okPanel.getOKButton());
		
		// readonly belongs to the base class; initialize sets it again and disables the remaining
		// controls.
		if (super.readonly)
			okPanel.setOKButtonEnabled(false);
			
		pack();
	}	

	/**
	 * Method used to merge the contexts before updating them.
	 * 
	 * @param context New context (typically fetched from a called transaction).
	 * @param inputOnly If true, only the input properties from the new context will be used to update the old one.
	 * 				No output parameters will be added if not present in the old context.
	 */
	public void mergeTableContext(Context context, boolean inputOnly)
	{
		Context ctx;
		
		// get the current context
		Context original = editorPanel.getTableContext();
		
		Iterator<ContextItem> iter = context.iterator();
		while (iter.hasNext())
		{
			ContextItem ctxitem = iter.next();
			
			// Read-only marks an output parameter, so the inverse marks an input.
			boolean isInput = !ctxitem.isReadOnly();

			// Skip output parameters when inputOnly is true. 
			if (inputOnly && !isInput)
			{
				continue;
			}
			
			// Items are matched by name; a match is replaced in place, so the existing row order
			// is kept and new names are appended at the end.
			int idx = original.indexOf(ctxitem.getName());
			if (idx > -1)
			{
				original.set(idx, ctxitem);
			}
			else
			{
				original.add(ctxitem);
			}
		}

		ctx = original;
		
		// recreate the table model
		editorPanel.getTable().setModel(new PropertyEditorTableModel(ctx));
	}
	
	/**
	 * Loads the transaction that is currently selected in a background thread
	 * and merges its context into the property table.
	 */
	private void updateContext()
	{
		ServiceConnection conn = HostConnection.getServiceConnection();
		final String transactionPath = trxField.getText();

		ThreadCreator creator = new ThreadCreator()
		{
			@Override
			public Object construct()
			{
				// Runs off the event thread; the result is a Transaction, a Throwable, or null for
				// an empty path, and finished tells them apart.
				Transaction _tx = null;
				if (!transactionPath.equals(""))
				{
					try
					{
						_tx = TransactionUtilities.LoadTransaction(conn, ComponentCatalogManager.getRemoteInstance(), transactionPath);
						if (_tx != null)
							_tx.setServiceConnection(conn);
						
						// A parameter check failure is caught below and shown as an error instead
						// of updating the table.
						TransactionCall.checkParameters(_tx);
						
						return _tx;
					}
					catch(Throwable ex)
					{
						return ex;
					}
				}
				else
				{
					return null;
				}
			}
			
			public void finished()
			{
				// Null here means either an empty path or a load that returned no transaction.
				Object obj = get();
				if (obj == null)
				{
					WorkbenchOptionPane.showErrorDialog(TransactionContextDialog.this, localizer.getError("NO_TRX_FOUND"));
				}
				else
				{
					if (obj instanceof Transaction)
					{
						Transaction _tx = (Transaction)obj;
						Context properties = _tx.getContext();
						
						// Answering No keeps the existing rows, and the merge still overwrites any
						// that share a name with the loaded transaction.
						if (editorPanel.getTableContext().size() > 0)
						{
							int okFlag = WorkbenchOptionPane.showConfirmDialog(TransactionContextDialog.this, localizer.getMessage("CONFIRM_CLEAR_PROPERTIES"));
							if (okFlag == JOptionPane.YES_OPTION)
							{
								editorPanel.getTableContext().clear();
							}
						}
						
						// When async is selected only inputs are merged, so the output rows
						// removed by checkAsyncCheckBox are not re-added.
						mergeTableContext(properties, asyncBox.isSelected());
						
					}
					else if (obj instanceof Throwable)
					{
						WorkbenchOptionPane.showErrorDialog(TransactionContextDialog.this, (Throwable)obj);
					}
				}
			}
		};
		
		creator.start();
	}
		
	/**
	 * Method opens a load transaction dialog to pick a transaction whose context
	 * you want to view and possibly edit.
	 * @param selectedTransaction Starts dialog in selected folder.  
	 */
	private void loadTransaction(String selectedTransaction)
	{
		LoadTransactionDialog dialog = new LoadTransactionDialog(WorkbenchFrame.getInstance(), selectedTransaction, "XacuteConnector", true);
		
		dialog.show();
		
		if (dialog.wasOKPressed())
		{
			selectedTransaction = dialog.getSelectedFullPath();
			trxField.setText(selectedTransaction);
			updateContext();
		}
		
	}

	@Override
	public void initialize(IActionConfiguration configuration, ConfigurationDialogLabelLocalizationType localizationType,
			CommonLocalizer localizer, boolean readonly)
	{
		this.configuration = configuration;
			
		this.readonly = readonly;
		
		try
		{
			String trx = configuration.getStaticInput("TransactionName").stringValue();
			trxField.setText(trx);
			asyncBox.setSelected(configuration.getStaticInput("Async").booleanValue());
			storeOutputBox.setSelected(configuration.getStaticInput("StoreTransactionOutput").booleanValue());
			String itemName = configuration.getStaticInput("Persist").stringValue();
			// Matching is case-insensitive against the fixed option names; an unknown value leaves
			// the combo box at its default selection.
			for (int i = 0; i < persistence_options.length; i++)
			{
				if (itemName.equalsIgnoreCase(persistence_options[i]))
				{
					cbPersistence.setSelectedIndex(i);
					break;
				}
			}
			
			List<String> inputs = configuration.getDynamicInputNames();
			List<String> outputs = configuration.getDynamicOutputNames();
			Context vals = new Context();
			Iterator<String> iter = inputs.iterator();
			while(iter.hasNext())
			{
				String key = iter.next();
				// TransactionName and Async are static inputs, so they are kept out of the
				// property table even if listed as dynamic names.
				if(!key.equals("TransactionName") && !key.equals("Async"))
				{
					VariantData value = configuration.getDynamicValue(key);
					ConsoleLogger.debug("value: " + value);
					ContextItem item = new ContextItem();
					item.setName(key);
					item.setValue(value);
					item.setReadOnly(false);
					vals.add(item);
				}
			}
			Iterator<String> iter1 = outputs.iterator();
			while(iter1.hasNext())
			{
				String key = iter1.next();
				if(!key.equals("TransactionName") && !key.equals("Async"))
				{
					VariantData value = configuration.getDynamicValue(key);
					ConsoleLogger.debug("value: " + value);
					ContextItem item = new ContextItem();
					item.setName(key);
					item.setValue(value);
					// Dynamic outputs become read-only rows, the same marker used elsewhere to
					// tell outputs from inputs.
					item.setReadOnly(true);
					vals.add(item);
				}
			}
			// Any conversion failure above skips the remaining setup, but the readonly handling
			// below still runs.
			editorPanel.mergeTableContext(vals);
		}
		catch (DataConversionException e)
		{
			ConsoleLogger.error(e);
		}
		if (this.readonly)
		{
			this.okPanel.setOKButtonEnabled(false);
			this.importParamsButton.setEnabled(false);
			this.browseButton.setEnabled(false);
			this.editorPanel.getActionButtonPanel().setAddButtonEnabled(false);
			this.editorPanel.getActionButtonPanel().setEditButtonEnabled(false);
			this.editorPanel.getActionButtonPanel().setDeleteButtonEnabled(false);
			
			this.trxField.setEnabled(false);
			this.trxPersist.setEnabled(false);
			this.asyncBox.setEnabled(false);
			this.storeOutputBox.setEnabled(false);
			this.cbPersistence.setEnabled(false);
		}
	}
	
	@Override
	public void loadLinks(IActionConfiguration configuration, ConfigurationDialogLabelLocalizationType localizationType,
			CommonLocalizer localizer)
	{
		// Do nothing.
	}

	/**
	 * Show the dialog and return its result.
	 */
	@Override
	public final ActionDialogResult showDialog(Window parent)
	{
		ActionDialogResult result = ActionDialogResult.ERROR;
		try
		{
			// For a modal dialog this returns once the dialog closes, so OK is reported whether
			// the user confirmed or cancelled.
			this.setVisible(true);
			result = ActionDialogResult.OK;
		}
		catch(Exception e)
		{
			result = ActionDialogResult.ERROR;
		}
		
		return result;
	}
	
	@Override
	protected boolean performOK()
	{
		try
		{
			// A failure in the base handling is only logged, and the configuration is still
			// written below.
			super.performOK();
		}
		catch(Exception e)
		{
			ConsoleLogger.error(e);
		}
		
		configuration.setStaticInput("TransactionName", new VariantData(trxField.getText()));
		configuration.setStaticInput("Async", new VariantData(asyncBox.isSelected()));
		int selectedPersistentIdx = cbPersistence.getSelectedIndex();
		// The index picks the non-localized name, so the stored value never depends on the UI
		// language; with no selection the index is -1 and this lookup throws.
		configuration.setStaticInput("Persist", new VariantData(persistence_options[selectedPersistentIdx]));
		configuration.setStaticInput("StoreTransactionOutput", new VariantData(storeOutputBox.isSelected()));
		
		Context ctx = editorPanel.getTableContext();		
		
		// Old dynamic values are cleared first so that rows deleted in the table are not kept in
		// the configuration.
		configuration.flushDynamicValues();
		Iterator<ContextItem> iter = ctx.iterator();
		while(iter.hasNext())
		{
			ContextItem key = iter.next();
			try
			{
				// Editable rows are stored as inputs and read-only rows as outputs.
				configuration.setDynamicValue(key.getName(), new VariantData(key.getValue()), !key.isReadOnly());
			}
			catch (DataConversionException e)
			{
				// values that cannot be converted are skipped
			}
		}
		
		// Marks the dynamic inputs and outputs as already set, even if some rows were skipped.
		configuration.setLoadedDynamics(true);
		
		return true;
	}
}
