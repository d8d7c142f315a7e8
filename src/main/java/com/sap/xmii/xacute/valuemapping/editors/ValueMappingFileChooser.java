/*
 * Extends a file chooser with a bottom panel holding run-in-background and auto-overwrite check
 * boxes and a CSV separator field, whose values callers read through the getters once the dialog
 * closes. Instances come only from the getInstance factories; the no-argument one turns
 * multi-selection on. Open and save dialogs share one static last directory, so every new chooser
 * starts where the previous one finished.
 */
package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ValueMappingFileChooser extends JFileChooser {
	
	private JCheckBox runInBackgroundBox, autoOverwriteBox;
	private JTextField csvSeparator;
	
	/**
	 * Multi-selection is always on for choosers built through this constructor.
	 */
	private ValueMappingFileChooser() {
		super();
		runInBackgroundBox = new JCheckBox(
				Workbench.getLocalizer().getLabel("XCKL_RUN_IN_BACKGROUND"));
		autoOverwriteBox = new JCheckBox(
				Workbench.getLocalizer().getLabel("XCKL_AUTO_OVERWRITE"));
		csvSeparator = new JTextField(2);
		this.setMultiSelectionEnabled(true);
	}

	public static ValueMappingFileChooser getInstance() {
		return new ValueMappingFileChooser();
	}
	
	private ValueMappingFileChooser(boolean isMultiSelectionEnabled) {
		super();
		runInBackgroundBox = new JCheckBox(
				Workbench.getLocalizer().getLabel("XCKL_RUN_IN_BACKGROUND"));
		autoOverwriteBox = new JCheckBox(
				Workbench.getLocalizer().getLabel("XCKL_AUTO_OVERWRITE"));
		csvSeparator = new JTextField(2);
		this.setMultiSelectionEnabled(isMultiSelectionEnabled);
	}

	public static ValueMappingFileChooser getInstance(boolean isMultiSelectionEnabled) {
		return new ValueMappingFileChooser(isMultiSelectionEnabled);
	}
	
	@Override
	public JDialog createDialog(Component parent) throws HeadlessException {
		// When the parent is not itself a Frame, its nearest Frame ancestor becomes the owner.
		Frame frame = (parent instanceof Frame) ? (Frame) parent
				: (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
		String title = getUI().getDialogTitle(this);
		getAccessibleContext().setAccessibleDescription(title);
		// The dialog is modal, so the show methods block until the user closes it.
		JDialog dialog = new JDialog(frame, title, true);
		Container contentPane = dialog.getContentPane();

		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		contentPane.add(this, c);

		// The extras panel sits in row 1 with no vertical weight, so extra height on resize goes
		// to the chooser in row 0.
		c.gridy = 1;
		c.insets = new Insets(2, 8, 2, 2);
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		contentPane.add(extraPanel(), c);

		// Frame decorations are set only when the look and feel is decorated and supports them.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
		    boolean supportsWindowDecorations = 
		      UIManager.getLookAndFeel().getSupportsWindowDecorations();
		    if (supportsWindowDecorations) {
		      dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
		    }
		  }

		
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		
		GUIUtilities.checkAndApplyOrientation(dialog, Workbench.getLocalizer().getLocale());

		return dialog;
	}
	
	/**
	 * Row 0 holds the two check boxes and row 1 the separator label and field; gridx is never set,
	 * so items in a row are placed left to right.
	 */
	private JPanel extraPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 0.05;
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(runInBackgroundBox, c);

		c.anchor = GridBagConstraints.LINE_END;

		panel.add(autoOverwriteBox, c);
		c.anchor = GridBagConstraints.LINE_START;
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
    panel.add(Workbench.getLocalizer().getJLabel("XFLD_CSV_SEPARATOR", csvSeparator), c);
    c.fill = GridBagConstraints.NONE;
    panel.add(csvSeparator, c);
    // Each build of the panel resets the field to a comma.
    csvSeparator.setText(",");   //default separator charachter 
		return panel;
	}
	
	
	public boolean isRunInBackground() {
		return runInBackgroundBox.isSelected();
	}

	
	/**
	 * Hiding this box leaves its selected state as it was, so this still reports it.
	 */
	public boolean shouldAutoOverwrite() {
		return autoOverwriteBox.isSelected();
	}
	
	
	public void setAutoOverwriteVisible(boolean visible) {
		autoOverwriteBox.setVisible(visible);
	}
	
	/**
	 * Returns the raw text, which may be empty or longer than one character.
	 */
	public String getCSVSeparator() {
		return csvSeparator.getText();
	}
	
	/**
	 * The name is resolved to a canonical path; if that fails the error is logged and the
	 * selection is left unchanged.
	 */
	public void setSelectedFile(String name) {
		File f = null;
		try {
			f = new File(new File(name).getCanonicalPath());
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}
		if (f != null) {
			setSelectedFile(f);
		}
	}

	//static to remember last folder user browsed
	static File LAST_DIR = null;

	
	/**
	 * The directory is saved after every close, whether the user approved or cancelled.
	 */
	public int showSaveDialog(Component parent) throws HeadlessException {
		if (LAST_DIR != null) {
			this.setCurrentDirectory(LAST_DIR);
		}
		int retVal = super.showSaveDialog(parent);
		LAST_DIR = this.getCurrentDirectory();

		return retVal;
	}

	
	/**
	 * Shares the same last directory as showSaveDialog, so an open starts where the last save
	 * ended.
	 */
	public int showOpenDialog(Component parent) throws HeadlessException {
		if (LAST_DIR != null) {
			this.setCurrentDirectory(LAST_DIR);
		}
		int retVal = super.showOpenDialog(parent);
		LAST_DIR = this.getCurrentDirectory();

		return retVal;
	}


}
