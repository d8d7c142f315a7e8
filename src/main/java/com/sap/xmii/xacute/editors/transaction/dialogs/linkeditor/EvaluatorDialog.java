/*
 * Shows the string form of a VariantData in a read-only, scrollable text area inside a modal
 * OK/Cancel dialog. Each constructor first turns the value into text, then runs prepareDialog,
 * createLayoutObjects and layoutMainPanel in that order. The order matters because the text area
 * is filled from the text field, and the layout adds that text area, so it must already exist. Any
 * exception while converting the value shows "<error>" instead.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A simple dialog to show the result of a link's expression.
 */
public class EvaluatorDialog extends WorkbenchOKCancelDialog {
	/**
	 * Both constructors overwrite this, with the value or with "<error>", before
	 * createLayoutObjects reads it.
	 */
	private String text = ""; // Default start text

	// layout objects
	private CustomTextArea messageField;

	public EvaluatorDialog(JFrame parentFrame, VariantData data) {
		super(parentFrame, localizer.getLabel("XTIT_EXP_RESULT"), true);
		try {
			text = data.stringValue();
		} catch (Exception e) {
			text = "<error>";
		}
		prepareDialog();
		createLayoutObjects();
		layoutMainPanel();
		// Called only after layout, so the OK panel is already in the window when it asks for
		// focus.
		okPanel.getOKButton().requestFocusInWindow();
	}

	public EvaluatorDialog(JDialog parentFrame, VariantData data) {
		super(parentFrame);
		setTitle(localizer.getLabel("XTIT_EXP_RESULT"));
		setModal(true);
		try {
			// a missing result is shown as an empty value
			if (data == null) {
				data = new VariantData();
			}
			text = data.stringValue();
		} catch (Exception e) {
			text = "<error>";
		}
		prepareDialog();
		createLayoutObjects();
		layoutMainPanel();
		okPanel.getOKButton().requestFocusInWindow();
	}

	public void prepareDialog() {
		// Starting size only; the weights set in layoutMainPanel decide how the text area grows
		// when the dialog is resized.
		this.setSize(475, 250);
	}

	public void createLayoutObjects() {
		// the message field
		messageField = new CustomTextArea(4, 10);
		messageField.setText(text);
		messageField.setEditable(false);

		// add caret, so that cut and paste works
		messageField.setCaretPosition(0);
	}

	public void layoutMainPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.weightx = 1;

		// the text label
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Spans two columns so the label sits above the text area across the full width.
		c.gridwidth = 2;
		mainPanel.add(localizer.getJLabel(Workbench.getLocalizer().getLabel("XTIT_EVALUATION_RESULT"), messageField),
				c);
		c.gridy++;

		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.9;
		c.weighty = 0.5;// lets the text area grow when the dialog is resized
		c.fill = GridBagConstraints.BOTH;
		mainPanel.add(new WorkbenchScrollPane(messageField), c);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.standardSquareInsets;
		e.gridy = 0;
		e.weightx = 1;
		e.weighty = 1;
		e.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, e);
		e.gridy++;
		e.weightx = 1;
		// The result panel in row 0 takes all extra height, while the OK panel in row 1 gets none
		// and keeps its preferred size at the right edge.
		e.weighty = 0;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, e);
	}
}
