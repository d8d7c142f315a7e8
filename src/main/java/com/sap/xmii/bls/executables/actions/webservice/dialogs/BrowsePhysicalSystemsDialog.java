/*
 * Modal dialog that lists the registry's physical systems in a read-only four-column table and
 * passes the chosen entry to the ServiceRegistryActionDialog that owns it. The constructor loads
 * the list, builds the table model through setData, wraps the table in a scroll pane above an
 * OK/Close row, and fixes the size. On OK, the selected row index is used directly as an index
 * into physicalSystems, so rows must stay in the order setData built them.
 */
package com.sap.xmii.bls.executables.actions.webservice.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IntegrateWizardsKeyModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemInfo;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class BrowsePhysicalSystemsDialog extends BaseDialog implements ActionListener {

	private static final long serialVersionUID = -3228011638843741341L;
	private WorkbenchTable table = null;
	private DefaultTableModel dm = null;

	private JButton buttonOK = null;
	private JButton buttonClose = null;

	/**
	 * Keeps the loaded entries so actionPerformed can return the full PhysicalSystemInfo, not just
	 * the values shown in the table.
	 */
	ArrayList<PhysicalSystemInfo> physicalSystems = null;

	/**
	 * The owner must be a ServiceRegistryActionDialog, since actionPerformed casts getParent to
	 * that type.
	 */
	public BrowsePhysicalSystemsDialog(Dialog dialog) throws Exception {
		super(dialog, "", true, Workbench.getLocalizer()); //$NON-NLS-1$
		initData();
		createLayoutObjects();
		layoutDialogObjects();
	}

	private void initData() throws Exception {
		this.setTitle(this.localizer.getLabel("XTIT_BROWSE_PHYSICAL_SYSTEMS")); //$NON-NLS-1$

		try {
			// The returned list is cast to ArrayList; on failure the error is logged and rethrown,
			// so construction fails.
			physicalSystems = (ArrayList) ClientCatalogUtilities.GetPhysicalSystemList();

		} catch (Exception e) {
			ConsoleLogger.error("Error while getting Physical Systems", e); //$NON-NLS-1$
			throw e;
		}

	}

	private void createLayoutObjects() {
		// read-only table of physical systems
		dm = new DefaultTableModel() {

			private static final long serialVersionUID = 1L;

			// Every cell returns false, so the user can select rows but not edit the shown values.
			public boolean isCellEditable(int cellrow, int cellcol) {
				return false;
			}
		};

		// Column headers match the four values setData puts in each row, in the order name, host,
		// type, logical key.
		dm.setDataVector(setData(physicalSystems), new Object[] { Workbench.getLocalizer().getLabel("XCOL_SYSTEM_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_HOST"), Workbench.getLocalizer().getLabel("XCOL_TYPE"),
				Workbench.getLocalizer().getLabel("XCOL_LOGICAL_KEY") });

		table = new WorkbenchTable(dm) {

			private static final long serialVersionUID = 1L;

			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				// Repaints on each model change in addition to the default handling.
				this.repaint();
			}
		};

		table.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				// On focus, the accessible name is rebuilt from the dialog title plus a message
				// filled with the current column and row counts, for example 4 columns and 3 rows,
				// so assistive tools get the table size.
				table.getAccessibleContext().setAccessibleName(
						localizer.getLabel("XTIT_BROWSE_PHYSICAL_SYSTEMS") //$NON-NLS-1$
								+ Workbench.getLocalizer().getMessage(
										"TABLE_GUI_META_DATA", //$NON-NLS-1$
										new Object[] { table.getModel().getColumnCount(), table.getModel().getRowCount() }));
			}

			public void focusLost(FocusEvent e) {
			}
		});

		KeyListener keyListenerEndPoint = new IntegrateWizardsKeyModel(table);
		table.addKeyListener(keyListenerEndPoint);

	}

	private void layoutDialogObjects() {
		// wrap the table in a scroll pane
		JScrollPane scroll = new JScrollPane(table);
		scroll.setAutoscrolls(true);

		// init the local layout objects
		GridBagConstraints gridConstraint = new GridBagConstraints();

		// construct the layout manager
		this.getContentPane().setLayout(new GridBagLayout());

		// add the table
		gridConstraint = new GridBagConstraints();
		gridConstraint.gridx = 0;
		gridConstraint.gridy = 0;
		gridConstraint.weightx = 1.0;
		// Weight 0.8 here against 0.0 on the button row gives all extra height to the table's
		// scroll pane; the reused constraints keep fill BOTH for the button row.
		gridConstraint.weighty = 0.8;
		gridConstraint.fill = GridBagConstraints.BOTH;
		this.getContentPane().add(scroll, gridConstraint);

		gridConstraint.gridx = 0;
		gridConstraint.gridy = 1;
		gridConstraint.weightx = 1.0;
		gridConstraint.weighty = 0.0f;
		gridConstraint.anchor = GridBagConstraints.CENTER;
		this.getContentPane().add(getButtonPanel(), gridConstraint);

		this.setSize(new Dimension(600, 400));
		this.setResizable(false);
		// Close is the default button, so Enter dismisses the dialog without choosing a system.
		this.getRootPane().setDefaultButton(buttonClose);
	}

	private Component getButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

		buttonOK = new JButton(Workbench.getLocalizer().getLabel("XBUT_OK")); //$NON-NLS-1$
		buttonClose = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLOSE")); //$NON-NLS-1$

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

	/**
	 * Builds one row of four display values per entry in list order; an empty list gives a
	 * zero-row table. For example, three systems produce a 3 by 4 array, with row i taken from the
	 * i-th entry.
	 */
	private Object[][] setData(ArrayList<PhysicalSystemInfo> systems) {
		final int listSize = systems.size();
		Object[][] obj = new Object[listSize][4];

		int i = 0;
		for (PhysicalSystemInfo info : systems) {
			obj[i][0] = info.getName();
			obj[i][1] = info.getHost();
			obj[i][2] = info.getTypeString();
			obj[i][3] = info.getLogicalKey();
			i++;
		}

		return obj;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOK) {
			int selectedRow = table.getSelectedRow();
			if (selectedRow > -1) {
				ServiceRegistryActionDialog dialog = (ServiceRegistryActionDialog) getParent();
				// No selection gives -1 and OK does nothing; otherwise row 2, for example, returns
				// the third loaded entry.
				PhysicalSystemInfo info = physicalSystems.get(selectedRow);
				dialog.setPhysicalSystem(info);
				dispose();
			}
		} else if (e.getSource() == buttonClose) {
			dispose();
		}
	}

}
