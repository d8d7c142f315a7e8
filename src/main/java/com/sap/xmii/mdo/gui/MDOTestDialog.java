/*
 * Wraps an MDOTestPanel in a modal OK/Cancel dialog, loads it from an MDODefinition, and repacks
 * the dialog whenever the panel reports a layout change. The constructor lays out and packs the
 * panel, then copies in the definition's templates, inputs and provider class and subscribes to
 * the panel's property changes. On OK, the display applet target is refused until both a display
 * template and a query template are filled in.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MDOTestDialog extends WorkbenchOKCancelDialog
	implements PropertyChangeListener
{
	private MDOTestPanel panel = null;

	/**
	 * <code>MDOTestDialog</code> constructs a modal test dialog to assist
	 * the developer with accessing and verifying Managed Data Object content and
	 * structure.
	 * 
	 * @param parent The parent frame for the dialog.
	 */
	public MDOTestDialog(Frame parent, MDODefinition definition, String title, String activeTestLabel)
	{
		super(parent);

		setTitle(Workbench.getLocalizer().getLabel(title));
		setModal(true);

		if(panel == null)
		{
			panel = new MDOTestPanel(activeTestLabel);
		}

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
		add(okPanel, BorderLayout.PAGE_END);
		setSize(400, 400);
		pack();
		
		// Re-selects the results and cache options and focuses the cache option; the template
		// setters that follow also re-target the parameter tables through the panel's document
		// listener.
		panel.setInitialFocus();
		panel.setQueryTemplate(definition.getQueryTemplate());
		panel.setDisplayTemplate(definition.getDisplayTemplate());
		panel.setQueryTemplateInputs(definition.getQueryTemplateInputs());
		panel.setDisplayTemplateInputs(definition.getDisplayTemplateInputs());
		panel.setDataProviderClass(definition.getDataProviderClass());
		panel.addPropertyChangeListener(this);
		// In joined mode only the cache option stays usable, and it is already selected.
		if (definition.getMode() == MDOConstants.JOINED_MODE)
			panel.disableDataSourceOption();
	}
	
	public MDOTestPanel getTestPanel()
	{
		return panel;
	}

	/**
	 * Handles MDO Test Panel Events
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
   {
   	// The panel fires this after swapping its lower detail panel, so packing here lets the dialog
   	// grow or shrink to the new preferred size.
   	if(evt.getPropertyName().equals("layoutChange"))
   	{
			pack();
   	}
   }

	/**
	 * Validates on an OK Action
	 */
	@Override
	protected boolean validateOK()
	{
		// The display template is checked first, so when both templates are empty only that error
		// is shown; either failure rejects OK without reaching the parent check.
		if(panel.getGenerationTarget() == MDOConstants.DISPLAY_APPLET_TARGET &&
			StringUtil.isNullOrEmpty(panel.getDisplayTemplate()))
		{
			WorkbenchOptionPane.showErrorDialog(this,
				Workbench.getLocalizer().getError("MDO_VISUALIZATION_MISSING_DT"));
			return false;
		}
		
		if(panel.getGenerationTarget() == MDOConstants.DISPLAY_APPLET_TARGET &&
			StringUtil.isNullOrEmpty(panel.getQueryTemplate()))
		{
			WorkbenchOptionPane.showErrorDialog(this,
				Workbench.getLocalizer().getError("MDO_VISUALIZATION_MISSING_QT"));
			return false;
		}
		return super.validateOK();
	}
}
