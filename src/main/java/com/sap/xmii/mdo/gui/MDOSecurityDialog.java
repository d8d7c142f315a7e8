package com.sap.xmii.mdo.gui;

import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import java.awt.BorderLayout;
import java.awt.Frame;

/**
 * <p>
 * Description : Security Dialog for reader and writer roles
 * </p>
 */
public class MDOSecurityDialog extends WorkbenchOKCancelDialog
{

	/**
	 * The main Panel
	 */
	private static TransactionSecurityPanel mainPanel =
		new TransactionSecurityPanel();

	/***
	 * Default Constructor
	 */
	public MDOSecurityDialog(
		Frame parentFrame,
		String readerRoles,
		String writerRoles)
	{
		// The panel field is static, so every open dialog of this type shares one panel;
		// prepareObjects replaces it on each construction, and a dialog opened earlier keeps only
		// its own reference in the content pane.
		super(parentFrame);

		setTitle(localizer.getLabel("XTIT_SECURITY"));
		setModal(true);

		prepareObjects();
		layoutObjects();

		// Roles are applied only after prepareObjects has created the new panel, otherwise they
		// would land on the panel being discarded.
		mainPanel.setRoles(readerRoles, writerRoles);
		mainPanel.refreshAvailableRoles();
		WorkbenchUtils.setInitialFocus(this, mainPanel.getFirstComponent());

		boolean readonly = false;
		// readonly is fixed at false here, so OK always starts enabled.
		okPanel.getOKButton().setEnabled(!readonly);
		okPanel.getCancelButton().setEnabled(true);
		okPanel.getHelpButton().setEnabled(true);
	}

	/**
	 * Creates the main panel and sets up its focus policy
	 *
	 */
	private void prepareObjects()
	{
		mainPanel = new TransactionSecurityPanel();

		mainPanel.setupFocusPolicy(
			okPanel.getHelpButton(),
			okPanel.getOKButton());
	}

	/**
	 * Lays out various components
	 */
	private void layoutObjects()
	{
		//Main Dialog Properties
		setSize(600, 600);
		setResizable(true);
		setTitle(localizer.getLabel("XTIT_SECURITY"));


		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		getContentPane().add(okPanel, BorderLayout.PAGE_END);
	}

	/**
	 * Overrides with true
	 */
	@Override
	protected boolean validateOK()
	{
		// Any role selection is accepted, including empty reader and writer strings.
		return true;
	}

	/** 
	 * @return an array containing the reader role first and then the writer roles.
	 */
	public String[] getRoles()
	{
		// Index 0 holds the reader roles and index 1 the writer roles; callers depend on this
		// order.
		return new String[] { mainPanel.getReaderRoles(), mainPanel.getWriterRoles()};
	}
}
