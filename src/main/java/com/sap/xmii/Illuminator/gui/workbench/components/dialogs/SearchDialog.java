/*
 * Builds one shared, modal find-file dialog. Its type list joins the fixed class names with the
 * two document-type lists from WorkbenchUtils and is sorted once, when the class loads. Each
 * getInstance call reuses that dialog, refills the cached-results box from FileBrowser's search
 * cache, keeps the previous selection where it can, and resets bWasOKPressed. Picking a non-blank
 * cached result disables the type and name fields and hides their text by changing a shared
 * UIManager colour key. Picking the blank entry or disposing puts back the colour saved at class
 * load.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class SearchDialog
		extends WorkbenchOKCancelDialog
{
	public final static String[] CLASS_LIST = {
			"AnimatedObject",
			"SVGObject",
			"Content",
			"Transaction",
			"Template",
			"ReferenceDocument",
			"ReferenceSchema",
			"TransactionDocumentation",
	    "MDOPersistentDefinition",
	    "MDOOnDemandDefinition",
	    "BaseKPIDefinition",
	    "CompositeKPIDefinition",
	    "AlertDefinition",
	    "MDOJoinedDefinition"
	};
	/**
	 * Holds the merged, sorted type names; only the static block fills it, and createLayoutObjects
	 * copies it into the type combo box.
	 */
	private static List SEARCH_LIST = null;

	static
	{
		// Static fields initialise in textual order, so SEARCH_LIST is still null here and a new
		// list is created.
		if (SEARCH_LIST == null)
			SEARCH_LIST = new ArrayList();
		SEARCH_LIST.clear();
		for (Object item : CLASS_LIST)
		{
			SEARCH_LIST.add(item);
		}
		for (Object item : WorkbenchUtils.QUERY_DOCTYPE_LIST)
		{
			SEARCH_LIST.add(item);
		}
		for (Object item : WorkbenchUtils.DISPLAY_DOCTYPE_LIST)
		{
			SEARCH_LIST.add(item);
		}
		// Natural ordering requires every entry from CLASS_LIST and both doctype lists to be
		// mutually Comparable, or a ClassCastException is thrown at class load.
		Collections.sort(SEARCH_LIST);
	}

	private JTextField filenameField;
	private JComboBox fileTypeField;
	private JComboBox cachedResultsBox;
	/**
	 * Read once at class load, before this dialog changes the key, so it is the value restored
	 * when the cached choice is cleared or the dialog is disposed.
	 */
	private static Color originalComboBoxColor = (Color) UIManager.get("ComboBox.disabledForeground");
	private static SearchDialog instance = null;


	public static SearchDialog getInstance(String rootFolder)
	{
		if (instance == null)
		{
			instance = new SearchDialog();
		}
		// The selection is saved before emptying the box; if an equal entry is added again it is
		// reselected, otherwise the blank entry added first stays selected.
		Object selection = instance.cachedResultsBox.getSelectedItem();
		instance.cachedResultsBox.removeAllItems();
		// The blank first entry stands for "no cached search"; getSearchCacheElement treats index
		// 0 as none.
		instance.cachedResultsBox.addItem("");
		List searchCache = FileBrowser.getSearchCache();
		int n = searchCache.size();
		for (int count = 0; count < n; count++)
		{
			SearchCacheElement elem = (SearchCacheElement) searchCache.get(count);
			instance.cachedResultsBox.addItem(elem);
		}
		instance.cachedResultsBox.setSelectedItem(selection);
		// Clears the OK flag so a result from an earlier showing is not reported again.
		instance.bWasOKPressed = false;
		return instance;
	}

	private SearchDialog()
	{
		super(WorkbenchFrame.getInstance());
		setLocationRelativeTo(WorkbenchFrame.getInstance());
		setModal(true);
		createLayoutObjects();
		layoutObjects();
	}

	public void createLayoutObjects()
	{
		filenameField = new WorkbenchTextField(20);
		// The blank item inserted at index 0 is selected first, so getClassType returns "" until
		// the user picks a type.
		fileTypeField = new JComboBox(SEARCH_LIST.toArray(new Object[]{}));
		fileTypeField.insertItemAt("", 0);
		fileTypeField.setSelectedIndex(0);
		fileTypeField.setEditable(false);
		setTitle(Workbench.getLocalizer().getLabel("XMIT_FIND_FILE"));
		setSize(400, 200);

		cachedResultsBox = new JComboBox();
		cachedResultsBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Object selectedItem = cachedResultsBox.getSelectedItem();
				//check if user has specified a file to look for, instead of using a cached search
				if (selectedItem == null || selectedItem.toString().length() <= 0)
				{
					fileTypeField.setEnabled(true);
					filenameField.setEnabled(true);
					//put the default color back in the combo box to show that it's enabled
					UIManager.put("ComboBox.disabledForeground", originalComboBoxColor);
					return;
				} 
        //A cached result has been selected, so we should disable the other fields,				
        //since they are being set internally from the cached results
				fileTypeField.setEnabled(false);
				// The UIManager key changed below is a look-and-feel default shared by every combo
				// box, not just fileTypeField, which is why dispose restores it.
				filenameField.setEnabled(false);
				//make the filename field disabled text the same color as the background
				//so that it appears to be "disabled"
				filenameField.setDisabledTextColor(filenameField.getBackground());
				//make the disabled text for the combo box the same color as the background also
				//so that it appears to be disabled
				UIManager.put("ComboBox.disabledForeground", filenameField.getBackground());
			}

		});
	}

	public void layoutObjects()
	{
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// Each row is a label then its field; with gridx left at RELATIVE, each add goes to the
		// next column of the current gridy row.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.gridy++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", fileTypeField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(fileTypeField, c);
		c.gridy++;

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_NAME", filenameField), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(filenameField, c);
		c.gridy++;

		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_CACHED_RESULTS", cachedResultsBox), c);
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(cachedResultsBox, c);
		c.gridy++;
		// The OK panel spans both columns and sits at the bottom-right of the last row.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		getContentPane().add(okPanel, c);


	}


	public String getClassType()
	{
		// Returns "" when the blank first item is selected.
		return (String) fileTypeField.getSelectedItem();
	}

	public String getFileName()
	{
		return filenameField.getText();
	}

	public SearchCacheElement getSearchCacheElement()
	{
		// -1 means nothing is selected and 0 is the blank entry, so only indices above 0 give a
		// cached element.
		int selectedIdx = cachedResultsBox.getSelectedIndex();
		if (selectedIdx > 0)
			return (SearchCacheElement) cachedResultsBox.getSelectedItem();
		else
			return null;
	}

	protected boolean validateOK()
	{
		// Accepts any input, including all fields blank.
		return true;
	}


	public void dispose()
	{
		//when the dialog is closed, set the ui colors back to their original values
		UIManager.put("ComboBox.disabledForeground", originalComboBoxColor);
		super.dispose();
	}

}
