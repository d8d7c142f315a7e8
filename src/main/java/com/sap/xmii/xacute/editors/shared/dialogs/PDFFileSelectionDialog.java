package com.sap.xmii.xacute.editors.shared.dialogs;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Save PDF file dialog
 *
 *
 */
public class PDFFileSelectionDialog extends ObjectSelectionDialog
{
	private static final long serialVersionUID	= 1L;

	/**
	 * Create the PDF file selection dialog class
	 * to save the PDF file into browsecontrol.
	 * 
	 * @param parentDialog	The parent dialog
	 * @param AllowEdit  allow folder to be edited
	 */
	public PDFFileSelectionDialog(Dialog parentDialog, boolean AllowEdit)
	{
		// Passes a null initial value and a "pdf" filter; the final argument is always false for
		// this dialog.
		super(parentDialog, "XTIT_SAVE_PDF_FILE", "Content", null, "pdf", AllowEdit, false);
	}

	/**
	 * Create the PDF file selection dialog class
	 * to save the PDF file into browsecontrol.
	 * 
	 * @param parentFrame	The parent frame
	 * @param AllowEdit  allow folder to be edited
	 */
	public PDFFileSelectionDialog(Frame parentFrame, boolean AllowEdit)
	{
		// Same arguments as the Dialog-parented constructor, differing only in the owner window.
		super(parentFrame, "XTIT_SAVE_PDF_FILE", "Content", null, "pdf", AllowEdit, false);
	}
}
