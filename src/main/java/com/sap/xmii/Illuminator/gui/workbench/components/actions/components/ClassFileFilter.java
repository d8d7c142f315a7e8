/*
 * Filters files by a single extension for both Swing file choosers and java.io listings, and uses
 * the given class name as the chooser's description.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.components;

import com.sap.xmii.common.FileConstants;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ClassFileFilter extends FileFilter implements java.io.FileFilter {

	private String className;
	private String classExtension;
	private boolean acceptAll = false;

	public ClassFileFilter () {
		className = "";
		classExtension = "";
		acceptAll = true;
	}
	public ClassFileFilter (String className, String classExtension) {
		this.className = className;
		this.classExtension = classExtension;
		// A null extension or "*" turns on acceptAll, and accept then returns before
		// classExtension is ever read.
		if (classExtension == null)
				acceptAll = true;
		else
				acceptAll = classExtension.equals("*");
	}

	/**
	 *@see java.io.FileFilter#accept(File)
	 */
	public boolean accept (File f) {
		if (acceptAll) return true;
		String extension = FileConstants.getExtension(f.getName());
		// Directories pass whatever their extension, so the chooser can still be used to move
		// between folders.
		return (f.isDirectory() || classExtension.equals(extension));
	}

	/**
	 *@see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription () {
		return className;
	}

}
