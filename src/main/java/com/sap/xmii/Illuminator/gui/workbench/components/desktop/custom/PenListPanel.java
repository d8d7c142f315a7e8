package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * This is pen list. It is a common selectable widget ( Selectable ) to be used
 * anywhere a list of pens is needed. 
 */
public class PenListPanel extends JPanel implements Selectable
{

	private ScrollableWorkbenchList penList = new ScrollableWorkbenchList();

	public PenListPanel()
	{
		//set the pen names into the pen list.
		int n = 32;
		for (int i = 1; i <= n; i++)
		{
			penList.getList().getWorkbenchListModel().add("Pen." + i);
		}

		//layout the widget
		setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = ActionUtilities.smallSquareInsets;
		constraints.weightx = 0.1;
		constraints.weighty = 0.01;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.FIRST_LINE_START;
		constraints.gridy=0;
		constraints.gridwidth=2;
		// This overrides the HORIZONTAL fill set above, so the label is not stretched.
		constraints.fill = GridBagConstraints.NONE;
		add(
			Workbench.getLocalizer().getJLabel("XFLD_PEN_LIST", penList.getList()),
			constraints);
		
		
		constraints.gridy++;
		constraints.weightx = 0.1;
		constraints.weighty = 0.8;
		constraints.fill = GridBagConstraints.BOTH;
		add(penList, constraints);		
		
	}

	/**
	 * method getSelectedItem.
	 * @return Object - the selected item
	 */
	public Object getSelectedItem()
	{
		return penList.getList().getSelectedValue();
	}

	public Object[] getSelectedItems()
	{
		// Returns all selected pens, or an empty array when none are selected.
		return penList.getList().getSelectedValues();
	}
}
