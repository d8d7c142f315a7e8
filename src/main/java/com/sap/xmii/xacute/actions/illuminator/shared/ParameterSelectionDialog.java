/*
 * Modal dialog that lists parameter names for the user to choose one. The caller fills it through
 * setAction(NameValuePairList), which sorts the pairs and hands them to an inner list model that
 * displays only names. On OK, performOK maps the selected name back to its pair, keeps it for
 * getSelectedPair, and when the parent is a Dialog also passes it to that parent under
 * "setParameter". With nothing selected, getSelectedPair stays null.
 */
package com.sap.xmii.xacute.actions.illuminator.shared;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;
import com.sap.xmii.xacute.editors.shared.components.ButtonClickList;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.AbstractListModel;
import javax.swing.ListSelectionModel;

public class ParameterSelectionDialog extends AbstractActionDialog implements
		ActionListener {
	
	/**
	 * Kept so performOK can hand the chosen pair back; only Dialog parents receive it.
	 */
	private Window parentWindow;

	private ButtonClickList parameterList;

	// selected pair
	private NameValuePair selectedPair;

	private NameValuePairListModel parameterListModel;

	/**
	 * parameterList must already exist once the superclass constructor returns, since focus is
	 * requested on it next.
	 */
	public ParameterSelectionDialog(Frame frame, Object obj) {
		super(frame, obj);
		parentWindow = frame;
		parameterList.requestFocus();
	}

	public ParameterSelectionDialog(Dialog dialog, Object obj) {
		super(dialog, obj);
		parentWindow = dialog;
		parameterList.requestFocus();
	}

	public NameValuePair getSelectedPair() {
		return selectedPair;
	}

	protected void prepareDialog() {
		setSize(250, 450);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_PARAMETERS"));
		setResizable(true);
		setModal(true);

	}

	public void createLayoutObjects() {
		// The list is given the OK button, allows one selection at a time and disallows changes.
		parameterList = new ButtonClickList(okPanel.getOKButton());
		parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		parameterList.setAllowChange(false);
		parameterList.setAllowChange(false);

		// The model displays names only, so performOK looks the pair up again by the displayed
		// name.
		parameterListModel = new NameValuePairListModel();
		parameterList.setModel(parameterListModel);
	}

	public void layoutMainPanel() {
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// The list row takes 0.9 of the extra height and fills both ways; the OK panel row below
		// takes 0.1, keeps its natural size and sits at the line end.
		c.insets = new Insets(10, 10, 5, 10);
		c.weightx = 1;
		c.weighty = 0.9;
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		getContentPane().add(new WorkbenchScrollPane (parameterList), c);

		c.insets = new Insets(5, 10, 10, 10);
		c.weightx = 1;
		c.weighty = 0.1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		c.gridy = 1;
		getContentPane().add(okPanel, c);

	}

	protected void setAction(Object parentObject) {
	}

	/**
	 * Sorts the caller's list in place, so the caller sees the new order; a second call appends
	 * duplicates because the model is never cleared.
	 */
	public void setAction(NameValuePairList params) {
		Collections.sort(params);
		for (int i = 0, n= params.size(); i < n; i++) {
			NameValuePair nvp = params.getNameValuePair(i);
			parameterListModel.addElement(nvp);
		}
		// The model's addElement fires no list events, so the list is repainted to show the new
		// entries.
		parameterList.repaint();
	}

	public boolean performOK() {
		if (parentWindow != null) {
			// performOK returns true in every case, with or without a selection.
			Object selectedValue = parameterList.getSelectedValue();
			if (selectedValue != null) {
				selectedPair = parameterListModel.getPair(String
						.valueOf(selectedValue));
				try {
					// A failure while handing the pair to the parent is only logged at debug
					// level, and selectedPair stays set.
					if (parentWindow instanceof Dialog)
						ActionUtilities.setObject(parentWindow, "setParameter", selectedPair);
				} catch (Exception t) {
					ConsoleLogger.debug(t.getLocalizedMessage());
				}
			}
		}
		return true;
	}

	/**
	 * Holds whole pairs but gives the JList only their names.
	 */
	public class NameValuePairListModel extends AbstractListModel {

		private NameValuePairList list = new NameValuePairList();

		public int getSize() {
			return list.size();
		}

		public Object getElementAt(int index) {
			return ((NameValuePair) list.get(index)).getName();
		}

		public NameValuePair getPairAt(int index) {
			return (NameValuePair) list.get(index);
		}

		public NameValuePair getPair(String name) {
			return list.getNameValuePair(name);
		}

		public void addElement(NameValuePair pair) {
			list.add(pair);
		}

	}

}
