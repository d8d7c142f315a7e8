/*
 * Collects the settings of one breakpoint: an action name picked from the transaction's actions,
 * one of four trigger modes picked by radio buttons, and an expression text. The constructor
 * builds the widgets and lays them out before it fills the action list, because layout reads the
 * fields that createLayoutObjects sets. setBreakpoint loads an existing breakpoint and locks the
 * action choice. getBreakpoint either builds a new Breakpoint from the widgets or writes the type
 * and expression back into the stored one. The expression area is editable only while a
 * conditional mode is selected.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.engine.debugging.BreakpointType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Displays the "Create Breakpoint" dialog.
 * The dialog lets the user pick an action, a breakpoint type and an
 * expression, and has an "OK" and "Cancel" button.
 *
 */
public class CreateBreakpointDialog extends WorkbenchOKCancelDialog {

	/**
	 * Default serial id
	 */
	private static final long serialVersionUID = 1L;
	

	// Java Object to hold the low level breakpoint object.
	private Breakpoint bkpt = null;

	// These are the break point parameters displayed to the user
	private JRadioButton alwaysButton;
	private JRadioButton disabledButton;
	private JRadioButton onTrueButton;
	private JRadioButton onChangeButton;
	private ButtonGroup breakpointModeGroup;
	private JTextArea breakpointExpressionArea;
	private JLabel actionNameLabel;
	/**
	 * Made with the no-argument constructor, so its model is a DefaultComboBoxModel, which the
	 * constructor relies on when it casts the model to add action names.
	 */
	private JComboBox actionNameBox;

	// width of left objects in dialog
	private final static int leftObjWidth = 150;

	// width of right objects in dialog
	private final static int rightObjWidth = 300;

	/**
	 * Public constructor. Fills the action list with the actions of the
	 * given transaction.
	 * 
	 * @param title
	 *            title of the dialog
	 * @param transaction
	 *            transaction whose actions are offered, may be null
	 */
	public CreateBreakpointDialog(String title, Transaction transaction) {
		super(WorkbenchFrame.getInstance(), title, true);

		this.createLayoutObjects();
		this.layoutObjects();
		this.setHelpFileName("wb_xmii_create_breakpoint");
		// With a null transaction the list stays empty and getSelectedAction returns null.
		if (transaction != null) {
			Context ctx = transaction.getActions();
			int n = ctx.size();
			// Adds the names in context order, index 0 to size minus one; DefaultComboBoxModel
			// selects the first element added, so the first action is preselected.
			for (int i = 0; i < n; i++) {
				ContextItem item = ctx.getContextItem(i);
				((DefaultComboBoxModel) actionNameBox.getModel()).addElement(item.getName());
			}
		}

	}

	/**
	 * Create all the different layout objects of the dialog
	 */
	private void createLayoutObjects() {

		this.alwaysButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_ALWAYS"));
		this.disabledButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_DISABLED"));
		this.onTrueButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_ON_TRUE"));
		this.onChangeButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_ON_CHANGE"));
		this.breakpointModeGroup = new ButtonGroup();
		this.breakpointModeGroup.add(alwaysButton);
		this.breakpointModeGroup.add(disabledButton);
		this.breakpointModeGroup.add(onTrueButton);
		this.breakpointModeGroup.add(onChangeButton);

		this.breakpointExpressionArea = new CustomTextArea(10, 4);

		this.actionNameLabel = Workbench.getLocalizer().getJLabel("XFLD_ACTION_NAMES");
		this.actionNameBox = new JComboBox();

		// One listener is shared by all four buttons and keeps the expression area's editable
		// state in step with each user click.
		ActionListener breakpointTypeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateUIStatus();
			}
		};
		alwaysButton.addActionListener(breakpointTypeListener);
		disabledButton.addActionListener(breakpointTypeListener);
		onTrueButton.addActionListener(breakpointTypeListener);
		onChangeButton.addActionListener(breakpointTypeListener);

		// setSelected fires no action event, so updateUIStatus is called by hand to make the area
		// read-only for the initial ALWAYS mode.
		alwaysButton.setSelected(true);
		updateUIStatus();
	}

	/**
	 * Layout all the different objects for displaying the objects on the
	 * panel.
	 */
	private void layoutObjects() {
		JPanel buttonPanel = layoutButtonPanel();
		JScrollPane pane = new WorkbenchScrollPane(this.breakpointExpressionArea);

		// size the labels and fields
		actionNameLabel.setPreferredSize(new Dimension(leftObjWidth, 23));
		// Left-column items are 150 pixels wide and right-column items 300; the action row is 23
		// pixels high and the mode and expression row 100.
		actionNameBox.setPreferredSize(new Dimension(rightObjWidth, 23));
		buttonPanel.setPreferredSize(new Dimension(leftObjWidth, 100));
		pane.setPreferredSize(new Dimension(rightObjWidth, 100));
		
		// assemble the pieces
		JPanel inner = new JPanel();
		inner.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.smallSquareInsets;

		// gridx stays RELATIVE, so each add in a row places the component to the right of the
		// previous one: the label, then the combo box, in row 0.
		c.gridy = 0;
		c.weightx = .1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		inner.add(actionNameLabel, c);

		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		inner.add(actionNameBox, c);

		c.gridy++;
		// The button panel and the expression pane span rows 1 to 4; weighty 1 on the pane lets it
		// take extra height when the dialog grows.
		c.gridheight = 4;
		c.weightx = .1;
		c.weighty = .1;
		c.fill = GridBagConstraints.NONE;
		inner.add(buttonPanel, c);

		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		inner.add(pane, c);

		
		// add ok and cancel buttons to panel

		c.gridy += c.gridheight;
		// Row 5, which is 1 plus the 4-row span, holds the inherited OK/Cancel panel across both
		// columns.
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx=0;
		c.weighty=0;
		c.fill=GridBagConstraints.NONE;
		inner.add(this.okPanel, c);

		this.setSize(550, 250);
		this.setLayout(new BorderLayout());
		this.add(inner, BorderLayout.CENTER);

	}

	private JPanel layoutButtonPanel() {
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = ActionUtilities.smallSquareInsets;
		buttonPanel.add(alwaysButton, c);
		c.gridy++;
		buttonPanel.add(disabledButton, c);
		c.gridy++;
		buttonPanel.add(onTrueButton, c);
		c.gridy++;
		buttonPanel.add(onChangeButton, c);
		return buttonPanel;
	}

	public Object getSelectedAction() {
		return this.actionNameBox.getSelectedItem();
	}

	/**
	 * UNKNOWN is returned only when no button in the group is selected.
	 */
	public BreakpointType getBreakpointType() {
		if (this.alwaysButton.isSelected()) {
			return BreakpointType.ALWAYS;
		} else if (this.disabledButton.isSelected()) {
			return BreakpointType.DISABLED;
		} else if (this.onTrueButton.isSelected()) {
			return BreakpointType.ON_TRUE;
		} else if (this.onChangeButton.isSelected()) {
			return BreakpointType.ON_CHANGE;
		}
		return BreakpointType.UNKNOWN;
	}

	public String getBreakpointExpression() {
		return this.breakpointExpressionArea.getText();
	}

	/**
	 * The combo box is not editable, so a name that is not in the list is ignored and the previous
	 * selection stays.
	 */
	public void setSelectedAction(String actionName) {
		this.actionNameBox.setSelectedItem(actionName);
	}

	/**
	 * A type with no matching button, such as UNKNOWN or null, leaves the selection unchanged; a
	 * matching button also requests focus.
	 */
	public void setBreakpointType(BreakpointType type) {
		if (type == BreakpointType.ALWAYS) {
			this.alwaysButton.setSelected(true);
			this.alwaysButton.requestFocus();
		} else if (type == BreakpointType.DISABLED) {
			this.disabledButton.setSelected(true);
			this.disabledButton.requestFocus();
		} else if (type == BreakpointType.ON_TRUE) {
			this.onTrueButton.setSelected(true);
			this.onTrueButton.requestFocus();
		} else if (type == BreakpointType.ON_CHANGE) {
			this.onChangeButton.setSelected(true);
			this.onChangeButton.requestFocus();
		}
	}

	public void setBreakpointExpression(String txt) {
		this.breakpointExpressionArea.setText(txt);
	}

	/**
	 * Keeps the given breakpoint so getBreakpoint updates that same object. The action box is
	 * disabled because getBreakpoint never writes the action back.
	 */
	public void setBreakpoint(Breakpoint bkpt) {
		this.bkpt = bkpt;
		this.setActionNameEditable(false);
		this.setSelectedAction(bkpt.getAction());
		this.setBreakpointType(bkpt.getType());
		this.setBreakpointExpression(bkpt.getExpression());
		// The buttons were set with setSelected, which fires no action event, so the editable
		// state is refreshed here.
		updateUIStatus();
	}

	// the expression is only relevant for conditional breakpoint types
	private void updateUIStatus() {
		// Only editability changes, so text entered while a conditional mode was active stays and
		// is still returned by getBreakpointExpression.
		this.breakpointExpressionArea.setEditable(onTrueButton.isSelected() || onChangeButton.isSelected());
	}

	public void setActionNameEditable(boolean b) {
		this.actionNameBox.setEnabled(b);
	}

	/**
	 * Without a stored breakpoint it builds a new one with both ids set to -1, the host
	 * connection's user name and the current widget values. With one, only its expression and type
	 * are overwritten, and the same object is returned.
	 */
	public Breakpoint getBreakpoint() {
		if (this.bkpt == null)
			return new Breakpoint(-1L, -1L, HostConnection.getUserName(), String.valueOf(this.getSelectedAction()),
					getBreakpointType(), getBreakpointExpression());
		this.bkpt.setExpression(getBreakpointExpression());
		this.bkpt.setType(getBreakpointType());
		return this.bkpt;
	}
}
