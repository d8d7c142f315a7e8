/*
 * Extends the Swing file chooser with a strip holding two checkboxes, run in background and auto
 * overwrite, and remembers the last directory browsed, shared across all instances. getInstance
 * builds a new chooser on every call. createDialog is overridden so that the chooser and the
 * checkbox strip share one modal dialog, which the superclass's show methods use. showOpenDialog
 * and showSaveDialog restore the static LAST_DIR before the superclass call and update it
 * afterwards.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.components;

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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class WorkbenchFileChooser extends JFileChooser {

	/**
	 * Toggles running in background from the file open/save dialog.
	 */
	private JCheckBox runInBackgroundBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_RUN_IN_BACKGROUND"));
	/**
	 * Read through shouldAutoOverwrite, and can be hidden with setAutoOverwriteVisible.
	 */
	private JCheckBox autoOverwriteBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_AUTO_OVERWRITE"));

	/**
	 * The no-argument factory always turns multi-selection on.
	 */
	private WorkbenchFileChooser() {
		super();
		this.setMultiSelectionEnabled(true);
	}

	public static WorkbenchFileChooser getInstance() {
		return new WorkbenchFileChooser();
	}
	
	private WorkbenchFileChooser(boolean isMultiSelectionEnabled) {
		super();		
		this.setMultiSelectionEnabled(isMultiSelectionEnabled);
		setShowRunInBackground(true);
	}

	public static WorkbenchFileChooser getInstance(boolean isMultiSelectionEnabled) {
		return new WorkbenchFileChooser(isMultiSelectionEnabled);
	}

	public JDialog createDialog(Component parent) {
		// Uses the parent itself when it is a Frame, otherwise its nearest Frame ancestor, which
		// is null if it has none.
		Frame frame = (parent instanceof Frame) ? (Frame) parent : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, parent);
		String title = getUI().getDialogTitle(this);
		getAccessibleContext().setAccessibleDescription(title);
		// The true argument makes the dialog modal, so the show methods block until it closes.
		JDialog dialog = new JDialog(frame, title, true);

		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		// The chooser takes row 0 and all extra space in both directions. The strip below gets
		// extra width only (weighty 0).
		contentPane.add(this, c);
		c.gridy = 1;
		c.insets = new Insets(2, 8, 2, 2);
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		contentPane.add(extraPanel(), c);

		// The file-chooser decoration style is applied only when the look and feel draws its own
		// window decorations.
		if (JDialog.isDefaultLookAndFeelDecorated()) {
			boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
			if (supportsWindowDecorations) {
				dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
			}
		}

		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		GUIUtilities.checkAndApplyOrientation(dialog, Workbench.getLocalizer().getLocale());
		return dialog;
	}

	private JPanel extraPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints c = new GridBagConstraints();
		// Equal small weights split the leftover width between the two cells, so one box hugs the
		// left edge and the other the right.
		c.weightx = 0.05;
		c.anchor = GridBagConstraints.LINE_START;
		panel.add(runInBackgroundBox, c);
		c.anchor = GridBagConstraints.LINE_END;
		panel.add(autoOverwriteBox, c);
		return panel;
	}

	public boolean isRunInBackground() {
		return runInBackgroundBox.isSelected();
	}

	public boolean shouldAutoOverwrite() {
		return autoOverwriteBox.isSelected();
	}

	public void setAutoOverwriteVisible(boolean visible) {
		autoOverwriteBox.setVisible(visible);
	}

	public void setSelectedFile(String name) {
		File f = null;
		try {
			// The canonical path resolves relative parts such as ".." before selection. On
			// IOException the error is logged and the selection stays unchanged.
			f = new File(new File(name).getCanonicalPath());
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}
		if (f != null)
			setSelectedFile(f);
	}

	/**
	 * Static, so a new chooser opens where the previous open or save dialog ended. It is null
	 * until the first dialog returns.
	 */
	static File LAST_DIR = null;
	
	public int showSaveDialog(Component parent) throws HeadlessException {
		if (LAST_DIR != null)
			setCurrentDirectory(LAST_DIR);
		int retVal = super.showSaveDialog(parent);
		// Recorded whatever the result, including cancel, because the user may have browsed to
		// another folder first.
		LAST_DIR = getCurrentDirectory();
		return retVal;
	}

	public int showOpenDialog(Component parent) throws HeadlessException {
		if (LAST_DIR != null)
			setCurrentDirectory(LAST_DIR);
		int retVal =  super.showOpenDialog(parent);
		LAST_DIR = getCurrentDirectory();
		return retVal;
	}
	
	public void setShowRunInBackground(boolean show) {
		runInBackgroundBox.setVisible(show);
	}
	
}
