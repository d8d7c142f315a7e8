package com.sap.xmii.kpi.gui;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * Modal workbench dialog for editing a KPI alert expression.
 */

public class KPIAlertExpressionEditorDialog extends WorkbenchDialog implements ActionListener {

	private Window parentWindow;
	private KPIExpressionEditorPanel alertExpressionEditorPanel;
	private KPIAlertPanel parentPanel;

	/**
	 * The dialog is built fully inside the constructor, so parentPanel is already set when
	 * initialize() runs.
	 */
	public KPIAlertExpressionEditorDialog(KPIAlertPanel parentPanel) {
		this.parentPanel = parentPanel;
		initialize();
	}

	/**
	 * <code>initialize()</code> is used to setup the component.
	 */
	public void initialize() {
		// set options related to the container, to hold the components
		setModal(true);
		setTitle(localizer.getLabel("XBUT_EDIT_EXPRESSION"));
		// The dialog starts at 750 by 630 pixels. The panel is pinned to 300 by 300 below, and its
		// real size comes from the GridBag constraints.
		setSize(750, 630);
		setResizable(true);
		// Closing the dialog disposes of it instead of only hiding it, so a new instance is needed
		// to edit again.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// create a new instance of the KPIExpressionEditorPanel
		// class
		alertExpressionEditorPanel = new KPIExpressionEditorPanel(this);

		// set details of the KPIExpressionEditorPanel
		alertExpressionEditorPanel.setPreferredSize(new Dimension(300, 300));
		alertExpressionEditorPanel.setMaximumSize(new Dimension(300, 300));
		alertExpressionEditorPanel.setSize(new Dimension(300, 300));
		alertExpressionEditorPanel.setMinimumSize(new Dimension(300, 300));
		alertExpressionEditorPanel.setVisible(true);

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(alertExpressionEditorPanel, ActionUtilities.getAllSpace());

		// pressing Escape anywhere in the panel closes the dialog
		alertExpressionEditorPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		// The action key "escape" must match the key registered in the input map above.
		alertExpressionEditorPanel.getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		getAccessibleContext().setAccessibleName(localizer.getLabel("XTIT_LINK_EDITOR"));
		getAccessibleContext().setAccessibleDescription("Setup Links Between Actions");
	}

	/**
	 * <code>getParentWindow()</code> is used to get the parent window.
	 */
	public Window getParentWindow() {
		return parentWindow;
	}

	/**
	 * <code>setParentWindow()</code> is used to setup the parent window.
	 */
	public void setParentWindow(Window parentWindow) {
		this.parentWindow = parentWindow;
	}

	/**
	 * <code>getLinkEditor()</code> is used to get the alertExpressionEditorPanel.
	 */

	public KPIExpressionEditorPanel getLinkEditor() {
		return alertExpressionEditorPanel;
	}

	/**
	 * Any action event routed to this listener closes the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		dispose();
	}

	public KPIAlertPanel getParentPanel() {
		return parentPanel;
	}

	public void setParentPanel(KPIAlertPanel parentPanel) {
		this.parentPanel = parentPanel;
	}

}
