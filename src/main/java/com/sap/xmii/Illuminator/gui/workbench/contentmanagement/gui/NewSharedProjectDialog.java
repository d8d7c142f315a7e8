/*
 * Collects the software component, vendor, component name, prefix, project name and description
 * for a new shared project in an OK/Cancel dialog. Construction runs initData, which loads the SC
 * map and, when more than one SC exists or extended support is on, the vendor list, throwing
 * LHException if either is missing; layoutObjects then fills the combo boxes and builds the grid.
 * Choosing a vendor reloads its allowed prefixes, and both that and typing in the component name
 * field rebuild the project name as vendor plus component name with slashes turned into dots. When
 * the component rows are hidden, the getters answer with fixed values, and validateOK warns about
 * every empty required field at once.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * The dialog is its own listener: keyReleased is registered on dcNameField and itemStateChanged on
 * dcVendorNameField.
 */
public class NewSharedProjectDialog extends WorkbenchOKCancelDialog implements KeyListener, ItemListener
{
	private JTextField dcNameField;
	private JComboBox dcVendorNameField;
	private JComboBox scNameField;
	private JComboBox prefixField;
	private JTextField projectNameField;
	private JTextField descriptionField;
	/**
	 * Stays null when the user types a component name; when set, the component and project name
	 * fields are filled from it and made read-only.
	 */
	private String projectName = null;
	/**
	 * Combined with scList.size() > 1, this decides whether the SC, vendor and component rows are
	 * shown; getDcName, getDcVendorName, getPrefix and validateOK repeat the same test.
	 */
	private boolean isExtendedSupport = false;
	/**
	 * Maps each SC name to its vendor; the keys fill scNameField and getScVendor reads the values.
	 */
	private HashMap<String, String> scList = null;
	/**
	 * Stays null when there is only one SC and extended support is off.
	 */
	private ArrayList<String> dcVendorNameList = null;

	/**
	 * Creates the new shared project dialog.
	 * 
	 * @param parentFrame
	 *            The parent window
	 */
	public NewSharedProjectDialog(JFrame parentFrame, boolean isExtendedSupport)
	{
		super(parentFrame);
		setHelpFileName("wb_xmii_appl_help_content_mgmt");
		this.isExtendedSupport = isExtendedSupport;
		// initData must run before layoutObjects, because layout reads scList and the fields that
		// initData creates.
		initData();
		layoutObjects();
	}

	/**
	 * Creates the new shared project dialog for the provided project only.
	 * 
	 * @param parentFrame
	 *            The parent window
	 * @param isExtendedSupport
	 *            <code>TRUE</code> if enabled
	 */
	public NewSharedProjectDialog(JFrame parentFrame, String projectName, boolean isExtendedSupport)
	{
		super(parentFrame);
		this.isExtendedSupport = isExtendedSupport;

		// A null or empty name is rejected so the fixed-name path always has text to show.
		if (StringUtil.isNullOrEmpty(projectName))
		{
			throw new LHException("INVALID_PARAMETERS_ERROR");
		}

		this.projectName = projectName;

		initData();
		layoutObjects();
	}

	protected void initData()
	{
		try
		{
			scList = ContentCatalogUtilities.getScList();
		}
		catch (ContentManagementException cmEx)
		{
			// The error is only logged; scList then stays null and the check below throws.
			ConsoleLogger.error(cmEx);
		}

		// An exception here ends construction, so no dialog is built without at least one SC.
		if (scList == null || scList.size() == 0)
		{
			// There are no suitable SCs available.
			throw new LHException("NO_SUITABLE_SC_AVALIABLE");
		}

		// get the development component vendor name list if
		// either there is more than 1 SC available or extended support
		// is active

		if (scList.size() > 1 || isExtendedSupport)
		{
			try
			{
				// As with the SC list, a failure is only logged and then caught by the empty check
				// that follows.
				dcVendorNameList = ContentCatalogUtilities.getDCVendorList();
			}
			catch (ContentManagementException cmEx)
			{
				ConsoleLogger.error(cmEx);
			}

			if (dcVendorNameList == null || dcVendorNameList.size() == 0)
			{
				// There are no suitable Vendor names available.
				throw new LHException("NO_SUITABLE_DC_VENDOR_AVALIABLE");
			}
		}

		// Initialize Data
		this.dcNameField = new JTextField();
		this.dcNameField.setPreferredSize(new java.awt.Dimension(200, 20));
		this.dcVendorNameField = new JComboBox();
		// The listener is attached before layoutObjects adds the vendors, so filling the combo box
		// fires itemStateChanged and loads the prefixes for the first vendor.
		this.dcVendorNameField.addItemListener(this);
		this.scNameField = new JComboBox();
		this.prefixField = new JComboBox();
		this.prefixField.setPreferredSize(new java.awt.Dimension(80, 20));
		this.projectNameField = new JTextField();
		this.descriptionField = new JTextField();

		if (StringUtil.isNullOrEmpty(projectName))
		{
			// Only an editable name needs live updates of the project name.
			dcNameField.addKeyListener(this);
		}
		else
		{
			// Spaces become dots, so "My Project" gives the component name "My.Project".
			dcNameField.setText(projectName.replaceAll(" ", "."));
			dcNameField.setEditable(false);

			projectNameField.setText(projectName);
			projectNameField.setEditable(false);
		}

		setTitle(localizer.getLabel("XFLD_NEW_SHARED_PROJECT"));
		setResizable(false);
	}

	private void layoutObjects()
	{
		// fill available SCs and vendor names
		if (scList != null)
		{
			// HashMap iteration order is unspecified, so the order of SCs in the combo box is not
			// fixed.
			Iterator itr = scList.keySet().iterator();
			while (itr.hasNext())
			{
				this.scNameField.addItem(itr.next());
			}
		}
		if (dcVendorNameList != null)
		{
			for (int i = 0; i < dcVendorNameList.size(); i++)
			{
				this.dcVendorNameField.addItem(dcVendorNameList.get(i));
			}

			// The list is known to be non-empty here because initData throws on an empty one.
			dcVendorNameField.setSelectedIndex(0);
		}

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;

		// When this is false, only the project name, description and button rows are added.
		if (scList.size() > 1 || this.isExtendedSupport)
		{
			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.gridwidth = 1;
			getContentPane().add(Workbench.getLocalizer().getJLabel(localizer.getLabel("XFLD_CONTENT_SC"), scNameField),
					c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			getContentPane().add(scNameField, c);

			c.gridy++;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.gridwidth = 1;
			getContentPane().add(
					Workbench.getLocalizer().getJLabel(localizer.getLabel("XFLD_COMPONENT_VENDOR_NAME"),
							dcVendorNameField), c);
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.fill = GridBagConstraints.HORIZONTAL;
			getContentPane().add(dcVendorNameField, c);

			c.gridy++;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			getContentPane().add(
					Workbench.getLocalizer().getJLabel(localizer.getLabel("XFLD_COMPONENT_NAME"), dcNameField), c);
			c.weightx = 0.3;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The prefix combo shares the component name row, with weights 0.3 and 0.7 splitting
			// extra width between it and the name field.
			getContentPane().add(prefixField, c);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 0.7;
			getContentPane().add(dcNameField, c);
		}
		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = 1;
		getContentPane().add(
				Workbench.getLocalizer().getJLabel(localizer.getLabel("XFLD_PROJECT_NAME"), projectNameField), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(projectNameField, c);

		c.gridy++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.gridwidth = 1;
		getContentPane().add(
				Workbench.getLocalizer().getJLabel(localizer.getLabel("XFLD_DESCRIPTION"), descriptionField), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(descriptionField, c);

		c.gridy++;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		getContentPane().add(okPanel, c);

		// The dialog is sized once to its preferred sizes; initData made it non-resizable.
		pack();
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
		// if dcName field is changed
		if (e.getSource() == dcNameField)
		{
			// With vendor "sap.com" and name "a/b" the project name becomes "sap.com.a.b"; a blank
			// name clears it.
			if (dcNameField.getText().trim().length() > 0)
			{
				String dcVendor = ((String) dcVendorNameField.getSelectedItem()).replace("/", ".");
				dcVendor = dcVendor.replace("\\", ".");
				// The dot separator is added only when a vendor is selected, so an empty vendor
				// gives the bare component name.
				if (!StringUtil.isNullOrEmpty((String) dcVendorNameField.getSelectedItem()))
				{
					dcVendor = dcVendor + ".";
				}
				String dcName = dcNameField.getText().trim().replace("/", ".");
				dcName = dcName.replace("\\", ".");
				projectNameField.setText(dcVendor + dcName);
			}
			else
			{
				projectNameField.setText("");
			}
		}
	}

	public void keyTyped(KeyEvent e)
	{

	}

	/**
	 * Shows the dialog
	 */
	public void show()
	{
		// Focus is requested on the SC combo and focusables and mnemonics are set up before the
		// dialog is actually shown.
		scNameField.grabFocus();
		scNameField.requestFocusInWindow();
		scNameField.requestFocus();
		WorkbenchUtils.setupFocusables(this);
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
		super.show();
	}

	/**
	 * Returns the Development Component Name (only name, not full path).
	 * 
	 * @return The Development Component Name
	 */
	public String getDcName()
	{
		// With the component rows hidden, the component name is taken to be the project name.
		if (isExtendedSupport || scList.size() > 1)
		{
			return this.dcNameField.getText().trim();
		}
		else
		{
			return getProjectName();
		}
	}

	/**
	 * Returns the Development Component Vendor Name.
	 * 
	 * @return The Development Component Vendor Name
	 */
	public String getDcVendorName()
	{
		if (isExtendedSupport || scList.size() > 1)
		{
			return (String) this.dcVendorNameField.getSelectedItem();
		}
		else
		{
			// Fixed vendor used when only one SC exists and extended support is off.
			return "sap.com";
		}
	}

	/**
	 * Returns the predefined SC Name.
	 * 
	 * @return The predefined SCName
	 */
	public String getScName()
	{
		// No mode check is needed: layoutObjects always fills this combo from scList, so even a
		// single SC is selectable here.
		return (String) this.scNameField.getSelectedItem();
	}

	/**
	 * Returns the predefined Prefix.
	 * 
	 * @return The predefined Prefix
	 */
	public String getPrefix()
	{
		if (isExtendedSupport || scList.size() > 1)
		{
			return (String) this.prefixField.getSelectedItem();
		}
		else
		{
			// Fixed prefix used in single-SC mode, in the same "name/" form the combo entries get.
			return "tmp/";
		}
	}

	/**
	 * Returns the vendor name for a given SC Name.
	 * 
	 * @param scName
	 *            The SCName
	 * @return The Vendor Name of the given SCName
	 */
	public String getScVendor(String scName)
	{
		// Plain map lookup, so an unknown SC name gives null.
		return scList.get(scName);
	}

	/**
	 * Returns the project name.
	 * 
	 * @return The new project name
	 */
	public String getProjectName()
	{
		return this.projectNameField.getText().trim();
	}

	/**
	 * Returns the project description.
	 * 
	 * @return The new project description
	 */
	public String getDescription()
	{
		return this.descriptionField.getText().trim();
	}

	public void itemStateChanged(ItemEvent itemEvent)
	{
		// collect allowed prefixes
		int state = itemEvent.getStateChange();
		// A selection change fires DESELECTED for the old vendor and SELECTED for the new one;
		// handling only SELECTED reloads the prefixes once.
		if (dcVendorNameField.getSelectedIndex() > -1 && state == ItemEvent.SELECTED)
		{
			String providerName = (String) this.dcVendorNameField.getSelectedItem();
			ArrayList<String> prefixes = new ArrayList<String>();
			try
			{
				// If the lookup fails, prefixes remains the empty list, so the prefix combo is
				// simply left empty.
				prefixes = ContentCatalogUtilities.getAllowedPrefixes(providerName);
			}
			catch (ContentManagementException cmEx)
			{
				ConsoleLogger.error(cmEx);
			}

			this.prefixField.removeAllItems();
			int prefixLength = prefixes.size();
			for (int i = 0; i < prefixLength; i++)
			{
				// A slash is appended, so prefix "abc" is shown and returned as "abc/".
				this.prefixField.addItem(prefixes.get(i) + "/");
			}

			// A fixed project name is never overwritten by a vendor change.
			if (StringUtil.isNullOrEmpty(projectName))
			{
				if (dcNameField.getText().trim().length() > 0)
				{
					providerName = providerName.replace("/", ".").replace("\\", ".");

					if (!StringUtil.isNullOrEmpty((String) dcVendorNameField.getSelectedItem()))
					{
						providerName = providerName + ".";
					}

					String dcName = dcNameField.getText().trim().replace("/", ".");
					dcName = dcName.replace("\\", ".");
					projectNameField.setText(providerName + dcName);
				}
				else
				{
					projectNameField.setText("");
				}
			}
		}
	}

	/**
	 * Validates the inputs of the OK Dialog
	 */
	public boolean validateOK()
	{
		String dcName = getDcName();
		String dcVendorName = getDcVendorName();
		String scName = getScName();
		String projectName = getProjectName();
		boolean hasErrors = false;
		// Gathers the labels of all missing fields, each on its own line, for a single warning.
		String errorFields = "";
		CommonLocalizer localizer = Workbench.getLocalizer();

		if (StringUtil.isNullOrEmpty(scName))
		{
			hasErrors = true;
			errorFields = errorFields + "\n" + localizer.getLabel("XFLD_CONTENT_SC");
		}
		// Component name and vendor are required only when their rows are shown.
		if (isExtendedSupport || scList.size() > 1)
		{
			if (StringUtil.isNullOrEmpty(dcName))
			{
				hasErrors = true;
				errorFields = errorFields + "\n" + localizer.getLabel("XFLD_COMPONENT_NAME");
			}
			if (StringUtil.isNullOrEmpty(dcVendorName))
			{
				hasErrors = true;
				errorFields = errorFields + "\n" + localizer.getLabel("XFLD_COMPONENT_VENDOR_NAME");
			}
		}
		if (StringUtil.isNullOrEmpty(projectName))
		{
			hasErrors = true;
			errorFields = errorFields + "\n" + localizer.getLabel("XFLD_PROJECT_NAME");
		}

		if (hasErrors)
		{
			WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError(
					"INVALID_DEVELOPMENT_COMPONENT_DETAIL", new Object[]
					{ errorFields }));
		}

		// Returns true only when no required field was found empty.
		return !hasErrors;
	}
}
