/*
 * Shows a modal, read-only table of content maps, with one row per ContentMap giving its name,
 * description, roles as text and target, plus a close button. The constructor must build the
 * model, table and button before layoutMainPanel places them. The title is two localized labels
 * joined with "-". Focus and mnemonic setup run last, once all components exist.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.BaseDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ContentMapSummaryDialog extends BaseDialog implements ActionListener {

	private List<ContentMap> contentMapList = null;
	private WorkbenchTable table = null;
	private DefaultTableModel dm = null;
	private JButton buttonClose = null;
	public ContentMapSummaryDialog(List<ContentMap> contentMapList) {
		// Modal and owned by the main workbench frame; the empty title is replaced a few lines
		// later.
		super(WorkbenchFrame.getInstance(),"", true, Workbench.getLocalizer());
		this.contentMapList = contentMapList;
		createLayoutObjects();
		layoutMainPanel();
		this.setTitle(Workbench.getLocalizer().getLabel("XTIT_LINK_EDITOR") + "-" + Workbench.getLocalizer().getLabel("XTIT_SUMMARY"));
		WorkbenchUtils.setupFocusables(this);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
	}

	private void createLayoutObjects() {

		// isCellEditable always returns false, so no cell of the table can be edited.
		dm = new DefaultTableModel() {
			public boolean isCellEditable(int cellrow, int cellcol) {
				return false;
			}
		};

		// The header order must match the column indexes that setData fills: name, description,
		// roles, target.
		dm.setDataVector(setData(contentMapList), new Object[] { Workbench.getLocalizer().getLabel("XCOL_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION"), Workbench.getLocalizer().getLabel("XFLD_ROLES"),
				Workbench.getLocalizer().getLabel("XFLD_TARGET") });

		// Repaints the whole table after every model change, in addition to the default handling.
		table = new WorkbenchTable(dm) {
			public void tableChanged(TableModelEvent e) {
				super.tableChanged(e);
				repaint();
			}
		};

		// 605 pixels is close to the dialog's preferred width of 650, so the button spans almost
		// the full width.
		Dimension dButton = new Dimension(605, 24);
		buttonClose = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLOSE"));
		buttonClose.setPreferredSize(dButton);
		buttonClose.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CLOSE"));
		buttonClose.addActionListener(this);

	}

	private void layoutMainPanel() {
		TableColumn col;
		int width;
		JScrollPane scroll = new JScrollPane(table);
		scroll.setAutoscrolls(true);
		// Auto-resize is turned off only when there are rows, so the fixed widths of 60, 100, 240
		// and 200 (600 in total) apply and the table can scroll horizontally.
		if (contentMapList.size() > 0)
			table.setAutoResizeMode(table.AUTO_RESIZE_OFF);

		// The loop body sets the same four widths on every pass; with an empty list it never runs
		// and the default widths remain.
		for (int i = 0; i < contentMapList.size(); i++) {

			col = table.getColumnModel().getColumn(0);
			width = 60;
			col.setPreferredWidth(width);
			col = table.getColumnModel().getColumn(1);
			width = 100;
			col.setPreferredWidth(width);
			col = table.getColumnModel().getColumn(2);
			width = 240;
			col.setPreferredWidth(width);
			col = table.getColumnModel().getColumn(3);
			width = 200;
			col.setPreferredWidth(width);
		}

		GridBagConstraints gridConstraint = new GridBagConstraints();

		getContentPane().setLayout(new GridBagLayout());

		// table
		gridConstraint = new GridBagConstraints();
		gridConstraint.gridx = 0;
		gridConstraint.gridy = 0;
		gridConstraint.weightx = 1.0;
		// The button row has a weighty of 0, so the table takes all the extra vertical space.
		gridConstraint.weighty = 0.8;
		gridConstraint.fill = GridBagConstraints.BOTH;
		getContentPane().add(scroll, gridConstraint);

		// close button
		gridConstraint.insets = new Insets(5, 0, 5, 0);
		gridConstraint.gridx = 0;
		gridConstraint.gridy = 1;
		gridConstraint.weightx = 1.0;
		gridConstraint.weighty = .0;
		gridConstraint.anchor = GridBagConstraints.CENTER;
		gridConstraint.fill = GridBagConstraints.NONE;
		getContentPane().add(buttonClose, gridConstraint);

		// A fixed size of 650 by 150 pixels, which the user cannot resize.
		setResizable(false);
		this.setPreferredSize(new Dimension(650, 150));

	}

	/**
	 * Builds a rows-by-4 array, turning the roles array into a single string through
	 * WorkbenchUtils; an empty list gives zero rows.
	 */
	private Object[][] setData(List<ContentMap> contentMapList) {
		int listSize = contentMapList.size();
		Object[][] obj = new Object[listSize][4];

		for (int i = 0; i < listSize; i++) {
			ContentMap cm = contentMapList.get(i);
			obj[i][0] = cm.getName();
			obj[i][1] = cm.getDescription();
			obj[i][2] = WorkbenchUtils.arrayToString(cm.getRoles());
			obj[i][3] = cm.getTarget();

		}

		return obj;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonClose) {
			this.dispose();
		}
	}
}
