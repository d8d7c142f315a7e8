/*
 * Describes one named category in the workbench, with a display label, a parent file, an enabled
 * flag, a help key and a lazily created list of subcategories. Identity depends only on the
 * internal name. equals, hashCode and compareTo all use it, and the display label is kept separate
 * for the user interface.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class AbstractCategory implements ICategory {

	private String displayLabel = ""; // This is the name displayed to the user. The actual name is what's used internally.
	private IFileInfo parentFile = null;
	private List subcategories = null;
	private boolean enabled = true;
	private String name = "";

	private String helpFileKey = null;


	public void setName(String name) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public IFileInfo getParentFile() {
		return parentFile;
	}


	public void setParentFile(IFileInfo info) {
		parentFile = info;
	}


	public ImageIcon getIcon() {
		return WorkbenchIcons.PLAIN_DOCUMENT_ICON;
	}


	/**
	 * Creates the list on first use and returns the live field, so anything a caller adds goes
	 * straight into this category. After setSubCategories(null), the next call starts a fresh
	 * empty list.
	 */
	public List getSubCategories() {
		if(subcategories == null) subcategories = new ArrayList();
		return subcategories;
	}


	public void setSubCategories(List list) {
		subcategories = list;
	}


	/**
	 * Sorts by name with the default-locale Collator. The argument must be an ICategory, or the
	 * cast throws ClassCastException.
	 */
	public int compareTo(Object o) {
		return Collator.getInstance().compare(name, ((ICategory) o).getName());
	}


	/**
	 * Matches another category with the same name and also a plain String equal to the name.
	 * hashCode uses the same name, so the two stay consistent.
	 */
	public boolean equals(Object o) {
		if(o instanceof ICategory) {
			String otherName = ((ICategory) o).getName();
			return name.equals(otherName);
		} else if(o instanceof String)
			return name.equals((String) o);
		else
			return false;
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String getDisplayLabel() {
		return displayLabel;
	}


	/**
	 * A non-null argument is treated as a localizer key, not as literal text. Null falls back to
	 * the current name, so setName must run first for that fallback to be useful.
	 */
	public void setDisplayLabel(String string) {
		if(string != null) {
			displayLabel = Workbench.getLocalizer().getLabel(string);
		} else {
			displayLabel = getName();
		}
	}


	/**
	 * @return The display label, if defined, or else just the name
	 */
	public String toString() {
		if(displayLabel != null) {
			return displayLabel;
		}
		return name;
	}

	public String getHelpKey() {
		return helpFileKey;
	}

	public void setHelpKey(String string) {
		helpFileKey = string;
	}

}
