/*
 * Wraps a TestTemplatePanel in a modal OK/Cancel dialog, centred on the workbench frame, for
 * testing a query template. The panel sits in the first row and the OK/Cancel panel below it with
 * a larger top gap. Each getter just forwards to the panel, so it reports whatever the user
 * selected before closing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class TestTemplateDialog extends WorkbenchOKCancelDialog {

	private TestTemplatePanel panel;

	public TestTemplateDialog() {
		super(WorkbenchFrame.getInstance());
		setLocationRelativeTo(WorkbenchFrame.getInstance());
		setModal(true);
		createLayoutObjects();
		layoutObjects();
	}
	private void createLayoutObjects() {
		panel = new TestTemplatePanel();
		okPanel.setHelpButtonEnabled(false);
	}
	private void layoutObjects() {
		setTitle(localizer.getLabel("XTIT_TEST_QTEMPLATE"));
		// The pack call at the end of layoutObjects replaces this size with the preferred size of
		// the components.
		setSize(200, 200);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridy = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.1;
		c.weighty = 0.1;
		getContentPane().add(panel, c);
		c.gridy++;
		c.insets = new Insets(15,2,2,2);
		getContentPane().add(okPanel, c);
		pack();
	}

	public boolean getUseGet() {
		return panel.getUseGet();
	}

	public int getExecType() {
		return panel.getExecType();
	}
	public String getContentType() {
		return panel.getContentType();
	}
	public boolean getLimitRowcount() {
		return panel.getLimitRowcount();
	}
	
	protected boolean validateOK() {
	   
		return true;
	}
}
