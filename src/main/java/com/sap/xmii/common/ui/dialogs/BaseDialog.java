package com.sap.xmii.common.ui.dialogs;

import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the product's dialogs: a JDialog that carries the localizer its texts come from.
 * The constructors call init() once the localizer is set, so a subclass that overrides init()
 * builds its components there; such an init() must call super.init() first.
 */
public class BaseDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Source of the dialog's labels and messages.
	 */
	protected CommonLocalizer localizer;

	/**
	 * A parentless, modeless dialog without a localizer.
	 */
	public BaseDialog() {
		super();
		init();
	}

	public BaseDialog(Frame parentFrame, String title, boolean modal, CommonLocalizer localizer) {
		super(parentFrame, title, modal);
		this.localizer = localizer;
		init();
	}

	public BaseDialog(Dialog parentDialog, String title, boolean modal, CommonLocalizer localizer) {
		super(parentDialog, title, modal);
		this.localizer = localizer;
		init();
	}

	/**
	 * Sets the dialog up before any subclass component exists: closing the window disposes it.
	 * It runs from the constructor, before the subclass fields are initialised.
	 */
	protected void init() {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Shows the dialog. Many subclasses leave their size to this class: one that no one has sized
	 * yet is packed to its content and centred on its owner, since a place set before it had a
	 * size was reckoned from a size of nothing. A dialog that was packed or sized keeps its size
	 * and place.
	 */
	@SuppressWarnings("deprecation")
	public void show() {
		if (getWidth() == 0 || getHeight() == 0) {
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.show();
	}
}
