/*
 * Modal dialog that lists service registry classifications and hands the chosen one back to the
 * ServiceRegistryActionDialog that opened it. The constructor loads the list from
 * ClientCatalogUtilities, builds a ClassificationPanel over it, then lays the panel out above an
 * OK/Close button row. OK passes the selected row's first-column value to the parent's
 * setClassification and closes; Close just disposes.
 */
package com.sap.xmii.bls.executables.actions.webservice.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BrowseClassificationsDialog extends BaseDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private List<ClassificationInfo> classifications;
	private ClassificationPanel panel;

	/**
	 * Receives the selected classification; it is set in the constructor before any button can
	 * fire.
	 */
	private ServiceRegistryActionDialog parentDialog = null;
	private JButton buttonOK = null;
	private JButton buttonClose = null;

	public BrowseClassificationsDialog(ServiceRegistryActionDialog dialog) throws Exception {
		super(dialog, "", true, Workbench.getLocalizer()); //$NON-NLS-1$
		this.parentDialog = dialog;
		// Order matters: the classifications must be loaded before createLayoutObjects builds the
		// panel from them, and the panel must exist before layoutObjects adds it.
		initData();
		createLayoutObjects();
		layoutObjects();
	}

	/**
	 * Set the title and load the classifications
	 * 
	 * @throws Exception
	 */
	private void initData() throws Exception {
		setTitle(this.localizer.getLabel("XTIT_BROWSE_CLASSIFICATIONS")); //$NON-NLS-1$

		try {
			// The returned list is cast to ArrayList; a load failure is logged below and rethrown,
			// so the constructor fails and no dialog is created.
			classifications = (ArrayList) ClientCatalogUtilities.GetClassifications();
		} catch (Exception e) {
			ConsoleLogger.error("Error while getting Classifications", e); //$NON-NLS-1$
			throw e;
		}
	}

	private void createLayoutObjects() {
		panel = new ClassificationPanel(this, classifications);
	}

	/**
	 * Lay out Dialog in an grid bag layout
	 */
	private void layoutObjects() {
		// init the local layout objects
		GridBagConstraints gridConstraint = new GridBagConstraints();

		// construct the layout manager
		this.getContentPane().setLayout(new GridBagLayout());

		// add the classification panel
		gridConstraint = new GridBagConstraints();
		gridConstraint.gridx = 0;
		gridConstraint.gridy = 0;
		gridConstraint.weightx = 1.0;
		// With weighty 0.8 here and 0.0 on the button row, all extra vertical space goes to the
		// panel row, while the button row keeps its preferred height.
		gridConstraint.weighty = 0.8;
		gridConstraint.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(panel, gridConstraint);

		// The same constraints object is reused, so fill stays BOTH for the button row.
		gridConstraint.gridx = 0;
		gridConstraint.gridy = 1;
		gridConstraint.weightx = 1.0;
		gridConstraint.weighty = 0.0f;
		gridConstraint.anchor = GridBagConstraints.CENTER;
		this.getContentPane().add(getButtonPanel(), gridConstraint);

		this.setSize(new Dimension(600, 400));
		this.setResizable(false);
		// getButtonPanel has already created buttonClose above, so Enter triggers Close and
		// dismisses the dialog without selecting anything.
		this.getRootPane().setDefaultButton(buttonClose);
	}

	/**
	 * Creates and returns button panel
	 * 
	 * @return The constructed button panel
	 */
	private Component getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

		buttonOK = new JButton(Workbench.getLocalizer().getLabel("XBUT_OK")); //$NON-NLS-1$
		buttonClose = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLOSE")); //$NON-NLS-1$

		// One shared Dimension gives both buttons the same 110 by 24 preferred size.
		final Dimension dButton = new Dimension(110, 24);
		buttonOK.setPreferredSize(dButton);
		buttonOK.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_OK")); //$NON-NLS-1$
		buttonOK.addActionListener(this);
		buttonClose.setPreferredSize(dButton);
		buttonClose.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CLOSE")); //$NON-NLS-1$
		buttonClose.addActionListener(this);

		buttonPanel.add(buttonOK);
		buttonPanel.add(buttonClose);
		return buttonPanel;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(buttonOK)) {
			final int selectedRow = panel.getTable().getSelectedRow();
			// If nothing is selected, or column 0 does not hold a ClassificationInfo, OK does
			// nothing and the dialog stays open.
			if (selectedRow > -1) {
				Object obj = panel.getTable().getValueAt(selectedRow, 0);
				if (obj instanceof ClassificationInfo) {
					ClassificationInfo info = (ClassificationInfo) obj;
					parentDialog.setClassification(info);
					dispose();
				}
			}
		} else if (e.getSource().equals(buttonClose)) {
			dispose();
		}
	}
}
