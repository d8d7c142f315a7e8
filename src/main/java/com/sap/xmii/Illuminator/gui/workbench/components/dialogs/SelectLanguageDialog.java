/*
 * Dialog for picking a language from the sorted list of locales the Java runtime provides,
 * returning the chosen language code. The constructor runs init, which makes the combo box, before
 * layoutObjects, which fills it and places it above the OK panel. The list starts with a blank
 * entry, and getLanguage returns null while that entry is selected.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class SelectLanguageDialog extends WorkbenchOKCancelDialog
{
	private String language = null;
	private JComboBox languageField;

	/**
	 * Computed once when the class is loaded and shared by every dialog.
	 */
	public static Object[] locales = getLocales();

	public SelectLanguageDialog(final JFrame parentFrame)
	{
		super(parentFrame);
		language = "";
		init();
		layoutObjects();
	}

	protected void init()
	{
		super.init();

		languageField = new JComboBox();

		setSize(200, 100);
		setTitle(localizer.getLabel("XFLD_SELECT_LANGUAGE"));
		setResizable(false);
	}

	protected void layoutObjects()
	{
		// The blank first item at index 0 stands for no language; getLanguage treats it so.
		languageField.addItem("");

		if (locales != null)
		{
			int nLocales = locales.length;
			for (int i = 0; i < nLocales; i++)
			{
				// Each item reads "display language (code)", and getLanguage parses that form.
				languageField.addItem( "" + ((Locale)locales[i]).getDisplayLanguage() + " (" +((Locale)locales[i]).getLanguage() + ")");
			}
		}

		languageField.setEditable(false);


		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.standardRectangleInsets;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		panel.add(localizer.getJLabel("XFLD_LANGUAGE", languageField), c);

		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(languageField, c);


		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.smallRectangleInsets;
		d.gridwidth = 2;
		d.anchor = GridBagConstraints.LINE_START;
		d.gridy = 0;
		d.fill = GridBagConstraints.BOTH;
		d.weightx = 1;
		d.weighty = 1;
		getContentPane().add(panel, d);
		d.gridwidth = 2;
		d.anchor = GridBagConstraints.LINE_END;
		d.gridy++;
		d.fill = GridBagConstraints.NONE;
		d.weightx = 0.1;
		d.weighty = 0;
		getContentPane().add(okPanel, d);
	}

	public void show()
	{

		// Focus is asked for in three ways before the dialog is shown, so the combo box is focused
		// when it opens.
		languageField.grabFocus();
		languageField.requestFocusInWindow();
		languageField.requestFocus();


		super.show();
	}

	public String getLanguage()
	{
	    int selectedIdx = languageField.getSelectedIndex();
	    if (selectedIdx > 0)
	    {
            // Items read "Display name (code)"; return the code part.
            int startIndex = ((String)languageField.getSelectedItem()).indexOf(" (") + (" (").length();
            int endIndex = ((String)languageField.getSelectedItem()).indexOf(")");

            // For the item "English (en)", the code starts after " (" at 7 + 2 = 9 and ends at ")"
            // at 11, giving substring(9, 11) = "en".
            return ((String)languageField.getSelectedItem()).substring(startIndex, endIndex);
	    }
	    else
	        return null;
	}

	private static Object[] getLocales()
	{
    // A TreeSet with the locale comparator sorts the locales and drops any that the comparator
    // reports as equal.
    TreeSet<Locale> localeSet = new TreeSet<Locale>(ComparatorUtils.localeComparator);
		Locale[] allLocales = Locale.getAvailableLocales();

		int nLocales = allLocales.length;
		for (int i = 0; i < nLocales; i++)
			localeSet.add(allLocales[i]);

		return localeSet.toArray();
	}
}
