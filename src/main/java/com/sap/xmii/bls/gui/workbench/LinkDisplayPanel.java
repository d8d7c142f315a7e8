/*
 * Shows, on two tabs, read-only tables of the incoming and outgoing links of whichever action is
 * selected in a transaction's model. setTransactionInfo registers one selection listener, made on
 * first use and reused after that, which refills both table models when an Action is selected. The
 * evaluate button passes the expression of the selected row in the visible tab, together with the
 * held transaction, to ParamAction.ShowEvaluate.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.actions.ParamAction;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTableModel;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class LinkDisplayPanel extends DebugPanel {

	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane;
	private JTable inLinkTable;
	private LinkTableModel incLinkModel;
	private JTable outLinkTable;
	private LinkTableModel outLinkModel;
	private JButton evaluateButton;
	private TransactionInfo transaction;

	public LinkDisplayPanel() {
		super();
		super.setTitle(Workbench.getLocalizer().getLabel("XTAB_LINKS"));
		// DebugPanel's constructor has already run createLayoutComponents. This second call
		// replaces those components, and layoutComponents then uses the new ones.
		this.createLayoutComponents();
		this.layoutComponents();
		super.setRemovable(false);
	}

	@Override
	protected void createLayoutComponents() {
		super.createLayoutComponents();
		tabbedPane = new JTabbedPane();
		incLinkModel = new LinkTableModel();
		outLinkModel = new LinkTableModel();

		inLinkTable = new WorkbenchTable(incLinkModel);
		outLinkTable = new WorkbenchTable(outLinkModel);

		((WorkbenchTable) inLinkTable).setAllowChange(false);
		((WorkbenchTable) inLinkTable).setAllowCut(false);
		((WorkbenchTable) inLinkTable).setAllowPaste(false);

		((WorkbenchTable) outLinkTable).setAllowChange(false);
		((WorkbenchTable) outLinkTable).setAllowCut(false);
		((WorkbenchTable) outLinkTable).setAllowPaste(false);

		evaluateButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_EVALUATE"));
		evaluateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ParamAction.ShowEvaluate(LinkDisplayPanel.this, LinkDisplayPanel.this.transaction.getTransaction(),
						getSelectedExpression());
			}
		});
	}

	private String getSelectedExpression() {
		int selectedIdx = -1;
		LinkTableModel model = null;
		// Tab 0 is the incoming tab because layoutComponents adds it first; any other index reads
		// the outgoing table.
		if (tabbedPane.getSelectedIndex() == 0) {
			selectedIdx = this.inLinkTable.getSelectedRow();
			model = this.incLinkModel;
		} else {
			selectedIdx = this.outLinkTable.getSelectedRow();
			model = this.outLinkModel;
		}

		// With no row selected, getSelectedRow gives -1 and the empty string is returned. For row
		// 2 of the outgoing tab, the result is outLinkModel.getExpression(2).
		if (selectedIdx > -1) {
			return model.getExpression(selectedIdx);
		} else {
			return "";
		}
	}

	private void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JScrollPane inpane = new JScrollPane(inLinkTable);
		JScrollPane outpane = new JScrollPane(outLinkTable);

		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_INCOMING"), inpane);
		tabbedPane.addTab(Workbench.getLocalizer().getLabel("XFLD_OUTGOING"), outpane);

		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.mediumSquareInsets;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;

		// The tabs take all extra space, and the evaluate button sits below them at its preferred
		// size.
		add(tabbedPane, c);
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		add(evaluateButton, c);
	}

	private ISelectedObjectListener listener = null;

	/**
	 * The body is empty, so a target component given to this panel is ignored.
	 */
	@Override
	public void setTargetComponent(JComponent comp) {
	}

	public void setTransactionInfo(TransactionInfo transaction) {
		// A null argument unregisters the listener from the previously held transaction's model,
		// when both exist, and clears the held transaction.
		if (transaction == null) {
			if (listener != null && this.transaction != null)
				this.transaction.getModel().removeSelectionObjectListener(listener);
		} else {
			if (listener == null) {
				// shows the links of the action selected in the transaction model
				listener = new ISelectedObjectListener() {
					@Override
					public void fireSelectedObjectChanged(Transaction trx, Step elem) {
						// Null or non-Action selections are ignored, so the tables keep the last
						// action's links.
						if (elem != null && (elem instanceof Action)) {
							Action action = (Action) elem;
							LinkDisplayPanel.this.incLinkModel.setList(action.getIncomingLinks());
							LinkDisplayPanel.this.outLinkModel.setList(action.getOutgoingLinks());
						}
					}
				};
			}
			// A non-null transaction gets the shared listener added to its model and becomes the
			// one the evaluate button uses.
			transaction.getModel().addSelectionObjectListener(listener);
		}
		this.transaction = transaction;
	}

	/**
	 * Expects a held transaction; it removes the listener from that transaction's model and then
	 * drops the reference.
	 */
	public void removeTransactionInfo() {
		transaction.getModel().removeSelectionObjectListener(listener);
		this.transaction = null;
	}
}
