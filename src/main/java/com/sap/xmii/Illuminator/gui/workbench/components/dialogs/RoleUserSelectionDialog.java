/*
 * Modal dialog that searches the client catalog for either user or role names and returns the ones
 * the person picks. The constructor flag decides which lookup runs and which title is shown. The
 * constructor then builds the widgets, lays them out and packs the dialog. actionPerformed handles
 * all three buttons: Search refills the result list, Add copies the selected names into
 * selectedList and sets the add flag before closing, and Cancel clears the flag and closes.
 * Because the dialog is modal, callers read wasAddPressed and getSelectedList after it returns.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class RoleUserSelectionDialog extends BaseDialog implements ActionListener
{
	private JTextField searchField = null;
	private JList searchResultList = null;
	private DefaultListModel searchResultListModel = null;
	private JButton btnSearch = null;
	private JButton btnAdd = null;
	private JButton btnCancel = null;

	/**
	 * Picks both the title label and the lookup: GetUserList with "UMEUser" when true, GetRoleList
	 * with "UMERole" when false.
	 */
	private boolean isUser = false;

	/**
	 * Set to true only by Add and to false by Cancel; closing the window any other way leaves it
	 * false.
	 */
	private boolean bWasAddPressed = false;
	/**
	 * Add appends to this list rather than replacing it, in the order the names appear in the
	 * result list.
	 */
	private List<String> selectedList = new ArrayList<String>();

	public RoleUserSelectionDialog(boolean isUser)
	{
		// Modal and owned by the workbench frame; the title is left empty here because initData
		// sets it.
		super(WorkbenchFrame.getInstance(), "", true, Workbench.getLocalizer());
		this.isUser = isUser;

		// The order matters: displayLayoutObjects adds the fields that createLayoutObjects
		// assigns, so laying out first would add nulls.
		initData();
		createLayoutObjects();
		displayLayoutObjects();
	}

	private void initData()
	{
		if (isUser)
			setTitle(Workbench.getLocalizer().getLabel("XTIT_NAVIGATION_EDITOR") + " - " + Workbench.getLocalizer().getLabel("XTOL_USER"));
		else
			setTitle(Workbench.getLocalizer().getLabel("XTIT_NAVIGATION_EDITOR") + " - " + Workbench.getLocalizer().getLabel("XTOL_ROLE"));

		setResizable(false);
	}

	private void createLayoutObjects()
	{
		// Sized for 30 columns of text.
		searchField = new WorkbenchTextField(30);
		searchResultList = new JList();
		searchResultListModel = new DefaultListModel();
		searchResultList.setModel(searchResultListModel);

		btnSearch = new JButton(Workbench.getLocalizer().getLabel("XBUT_SEARCH"));
		// All three buttons share this dialog as listener; actionPerformed tells them apart by
		// comparing the event source.
		btnSearch.addActionListener(this);

		btnAdd = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
		btnAdd.addActionListener(this);

		btnCancel = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
		btnCancel.addActionListener(this);
	}

	private void displayLayoutObjects()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		// gridx is left at its default, so each add in a row goes to the right of the previous
		// component: the field first, then the Search button.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(searchField, c);

		c.gridx = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		add(btnSearch, c);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The result list spans both columns of row 1 and stretches horizontally.
		c.gridwidth = 2;
		JScrollPane searchResultListScrollPane = new WorkbenchScrollPane(searchResultList);
		searchResultListScrollPane.setMinimumSize(new Dimension(150, 200));
		// Minimum and preferred sizes are both 150x200, so pack gives the list that size no matter
		// how many names it holds.
		searchResultListScrollPane.setPreferredSize(new Dimension(150, 200));
		add(searchResultListScrollPane, c);

		JPanel innerPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();

		d.insets = new Insets(5, 0, 5, 0);
		d.gridy = 0;
		d.weightx = 0.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.insets = new Insets(5, 2, 5, 0);

		d.gridx = 1;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.NONE;

		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		add(innerPanel, c);

		// Resets gridx from RELATIVE so the button panel starts at column 0 and spans both
		// columns.
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 2;
		add(getButtonPanel(), c);

		// Enter runs a search, not Add, so typing a mask and pressing Enter refreshes the list
		// without closing the dialog.
		getRootPane().setDefaultButton(btnSearch);
		// pack fixes the size from the preferred sizes, and setResizable(false) keeps it that way.
		pack();
	}

	private Component getButtonPanel()
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallRectangleInsets;

		// The same 80x24 size is used for size, preferred and minimum, so the layout can neither
		// shrink nor grow the two buttons.
		Dimension dButton = new Dimension(80, 24);
		btnAdd.setSize(dButton);
		btnCancel.setSize(dButton);

		btnAdd.setPreferredSize(dButton);
		btnCancel.setPreferredSize(dButton);

		btnAdd.setMinimumSize(dButton);
		btnCancel.setMinimumSize(dButton);

		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.0;
		c.gridy = 0;
		// Both buttons use gridy 0 with a relative gridx, so Cancel sits to the right of Add.
		buttonPanel.add(btnAdd, c);
		buttonPanel.add(btnCancel, c);

		return buttonPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == btnSearch)
		{
			String mask = searchField.getText();
			List<String> resultList = new ArrayList<String>();

			if (isUser)
				resultList = com.sap.xmii.xacute.common.ClientCatalogUtilities.GetUserList("UMEUser", mask);
			else
				resultList = com.sap.xmii.xacute.common.ClientCatalogUtilities.GetRoleList("UMERole", mask, null);

			// The list is cleared first so each search replaces the earlier results instead of
			// adding to them.
			searchResultListModel.clear();

			for (String accountName : resultList)
			{
				searchResultListModel.addElement(accountName);
			}
		} else if (e.getSource() == btnAdd)
		{
			// getSelectedIndices returns indices in increasing order, so selecting rows 2 and then
			// 0 adds row 0's name before row 2's.
			int[] selectedIndices = searchResultList.getSelectedIndices();

			for (int idx : selectedIndices)
			{
				selectedList.add((String) searchResultListModel.getElementAt(idx));
			}

			// The flag is set before dispose so that, once the modal call returns, the caller sees
			// that Add was chosen.
			bWasAddPressed = true;
			this.dispose();
		} else if (e.getSource() == btnCancel)
		{
			bWasAddPressed = false;
			this.dispose();
		}
	}

	public boolean wasAddPressed()
	{
		return bWasAddPressed;
	}

	public List<String> getSelectedList()
	{
		return selectedList;
	}
}
