package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.applet.calendar.DateEvent;
import com.sap.xmii.applet.calendar.DateListener;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class TransactionPropertyEditorDialog extends WorkbenchOKCancelDialog
																						implements ActionListener, DateListener
{
	private boolean bAllowDelete = false;
	private boolean bAllowAdd = false;
	protected boolean readonly = false;
	private boolean bWasChangedMade = false;

	static
	{
		localizer = Workbench.getLocalizer();
	}

	protected TransactionPropertyEditorPanel editorPanel;

	/**
	 * Constructor for TransactionPropertyEditorDialog.
	 *
	 * @param parentFrame
	 * @param Context
	 * @param Title
	 * @param AllowDelete
	 * @param AllowAdd
	 * @param readonly
	 * @param isLocalProperties
	 */
	public TransactionPropertyEditorDialog(Frame parentFrame, Context Context,
	                                       String Title, boolean AllowDelete,
	                                       boolean AllowAdd, boolean readonly, boolean isLocalProperties)
	{
		super(parentFrame, Title, true);

		// initialize must run first: it creates editorPanel, which createComponents and
		// layoutComponents both dereference.
		initialize(Context, Title, AllowDelete, AllowAdd, readonly, isLocalProperties);
		createComponents();
		layoutComponents();
		// The context is sorted in place before the table receives it, so the caller's Context
		// object is reordered too; the no-argument constructor skips this because its new Context
		// is empty.
		Collections.sort(Context);
		editorPanel.setTableContext(Context);
	}

	/**
	 * Constructor for TransactionPropertyEditorDialog.
	 *
	 * @param parentFrame
	 * @param Context
	 * @param Title
	 * @param AllowDelete
	 * @param AllowAdd
	 * @param readonly
	 */
	public TransactionPropertyEditorDialog(Dialog parentFrame, Context Context,
	                                       String Title, boolean AllowDelete,
	                                       boolean AllowAdd, boolean readonly)
	{
		super(parentFrame, Title, true);

		initialize(Context, Title, AllowDelete, AllowAdd, readonly, false);
		createComponents();
		layoutComponents();
		Collections.sort(Context);
		editorPanel.setTableContext(Context);
	}

	/**
	 * Constructor for TransactionPropertyEditorDialog.
	 */
	public TransactionPropertyEditorDialog()
	{
		super(WorkbenchFrame.getInstance(), "Properties", true);
		Context ctx = new Context();

		initialize(ctx, "Properties", true, true, false, false);
		createComponents();
		layoutComponents();
		editorPanel.setTableContext(ctx);
	}

	/**
	 * Sets up the dialog size, colors, flags and the editor panel.
	 */
	public void initialize(Context Context, String Title, boolean AllowDelete,
	                       boolean AllowAdd, boolean readonly, boolean isLocalProperties)
	{
		// The dialog has a fixed 640 by 506 size and cannot be resized.
		getContentPane().setSize(640, 506);
		setSize(640, 506);
		setResizable(false);

		bAllowDelete = AllowDelete;
		bAllowAdd = AllowAdd;
		this.readonly = readonly;
		setBackground(Color.WHITE);
		getContentPane().setBackground(Color.WHITE);
		getRootPane().setBackground(Color.WHITE);

		editorPanel = new TransactionPropertyEditorPanel(bAllowAdd, bAllowDelete, readonly, isLocalProperties, Context);
		// The table context is set here and again by each constructor, so the table ends up
		// showing the sorted order.
		editorPanel.setTableContext(Context);
	}

	protected void createComponents()
	{
		editorPanel.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Only the "changesMade" property sets the flag, and nothing in this class clears
				// it except setWasChangedMade.
				if (evt.getPropertyName().equals("changesMade"))
					bWasChangedMade = true;

			}
		});
		editorPanel.getActionMap().put("escape", new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
				// The flag is cleared after dispose, so pressing Escape always reports the dialog
				// as not confirmed, even if OK state was set earlier.
				TransactionPropertyEditorDialog.super.bWasOKPressed = false;
			}
		});

		// In read-only mode OK stays disabled, so the dialog can only be left through Cancel or
		// Escape.
		okPanel.getOKButton().setEnabled(!readonly);
	}

	protected void layoutComponents()
	{
		this.getContentPane().setLayout(new BorderLayout());
		getContentPane().add(editorPanel, BorderLayout.CENTER);
		getContentPane().add(okPanel, BorderLayout.PAGE_END);
		// Enter triggers OK through the root pane's default button; when OK is disabled, Enter
		// does nothing.
		getRootPane().setDefaultButton(okPanel.getOKButton());
	}

	public boolean wasOKPressed()
	{
		return bWasOKPressed;
	}

	/*
	 * @see WorkbenchOKCancelDialog#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// event id 20 requests the help page
		if (e.getID() == 20)
		{
			try
			{
				String help = getHelpFileName();
				// A missing or empty help name falls back to the transaction properties help page.
				if (StringUtil.isNullOrEmpty(help))
				{
					help = "wb_xmii_appl_help_trx_properties";
				}
				HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), help);
			}
			catch (Exception ex)
			{
				WorkbenchOptionPane.showWarningDialog( this, localizer.getError("CANNOT_LOAD_HELP_PARAM"));
				ConsoleLogger.error(ex);
			}
		}
		else
		{
			// Every event other than the help request goes to the base dialog's OK and Cancel
			// handling.
			super.actionPerformed(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.applet.calendar.DateListener#dateChanged(com.sap.xmii.applet.calendar.DateEvent)
	 */
	public void dateChanged(DateEvent e)
	{
		// do nothing
	}

	/**
	 * Method wereChangesMade.
	 *
	 * @return boolean
	 */
	public boolean wereChangesMade()
	{
		return bWasChangedMade;
	}

	/**
	 * Returns the allowAdd.
	 * @return boolean
	 */
	public boolean isAllowAdd()
	{
		return bAllowAdd;
	}

	/**
	 * Returns the allowDelete.
	 * @return boolean
	 */
	public boolean isAllowDelete()
	{
		return bAllowDelete;
	}

	/**
	 * Returns the wasChangedMade.
	 * @return boolean
	 */
	public boolean isWasChangedMade()
	{
		return bWasChangedMade;
	}

	/**
	 * Returns the wasOKPressed.
	 * @return boolean
	 */
	public boolean isWasOKPressed()
	{
		return bWasOKPressed;
	}

	/**
	 * Returns the table.
	 * @return JTable
	 */
	public JTable getTable()
	{
		return editorPanel.getTable();
	}

	/**
	 * Sets the allowAdd.
	 * @param b The allowAdd to set
	 */
	public void setAllowAdd(boolean b)
	{
		// Changing this after construction does not reach editorPanel, which received the flag
		// when it was built.
		bAllowAdd = b;
	}

	/**
	 * Sets the allowDelete.
	 * @param b The allowDelete to set
	 */
	public void setAllowDelete(boolean b)
	{
		// Like setAllowAdd, this updates only the value returned by isAllowDelete and leaves the
		// panel unchanged.
		bAllowDelete = b;
	}

	/**
	 * Sets the wasChangedMade.
	 * @param b The wasChangedMade to set
	 */
	public void setWasChangedMade(boolean b)
	{
		bWasChangedMade = b;
	}

	/**
	 * Sets the wasOKPressed.
	 * @param b The wasOKPressed to set
	 */
	public void setWasOKPressed(boolean b)
	{
		bWasOKPressed = b;
	}

	public boolean isReadonly()
	{
		return readonly;
	}
}
