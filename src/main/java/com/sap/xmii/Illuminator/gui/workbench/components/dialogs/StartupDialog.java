package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * <p>Title: StartupDialog </p>
 * <p>Description: The dialog for displaying the console. Clients of the dialog
 * can append messages to the text area to display information to the user in a
 * user-friendly manner.</p>
 */

public class StartupDialog extends WorkbenchDialog {

	/**
	 * Unused in this class; keeps -1 as set here.
	 */
	private int action = -1;
	private JTextArea area = new JTextArea(8, 20);
	private static StartupDialog instance = null;

	static {
		// The single instance is built when the class loads, so the null check in getInstance only
		// matters if something clears instance.
		instance = new StartupDialog();
	}

	/**
	 * Getter for the singleton instance
	 * @return instance
	 */
	public static StartupDialog getInstance() {
		if (instance == null) {
			instance = new StartupDialog();
		}
		// Refreshes the shared localizer on every call, so messages use the localizer Workbench
		// holds at that moment.
		localizer = Workbench.getLocalizer();
		return instance;
	}

	/**
	 * Default constructor
	 */
	public StartupDialog() {
		super();
		localizer = Workbench.getLocalizer();
		setModal(false);
		this.getAccessibleContext().setAccessibleName("Loading Workbench..");
		getContentPane().setLayout(new GridBagLayout());
		setSize(410, 253);
		this.setUndecorated(true);
		this.setResizable(false);
		this.setBackground(Color.WHITE);
		this.getContentPane().setBackground(Color.WHITE);
		displayPanel();
		this.toFront();
	}

	/**
	 * Getter for the text area
	 * @return area
	 */
	public JTextArea getArea(){
		return area;
	}
	
	/**
	 * Appends message to the text area in the dialog
	 * @param message Message to be displayed
	 */
	public synchronized void appendMessage(String message) {
		// The message is used as a key for the localizer, not shown as is, and each one ends with
		// a newline so the next starts on its own line.
		getArea().append(localizer.getMessage(message) + '\n');
        // Moving the caret to the end of the text keeps the latest message in view.
        getArea().getCaret().setDot(getArea().getText().length());
		this.getContentPane().requestFocusInWindow();
		this.getContentPane().requestFocus();
		// Clearing the global focus owner leaves no focused component, so no focus cue is drawn on
		// the splash.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
	}

	/**
	 * This is used if this dialog performs any validation after the OK button is pressed
	 * @return boolean result Returns true
	 */
	protected boolean validateOK() {
		return true;
	}

	/**
	 * Displays the panel with the startup picture and the message area on top of it
	 */
	public void displayPanel() {
		// Reads the dialog width, so it must run after setSize in the constructor; here that gives
		// 410 by 60.
		Dimension areaSizer = new Dimension(getWidth(), 60);
		Font font = new Font("Arial Regular", Font.PLAIN, 11);
		area.setBorder(BorderFactory.createEmptyBorder());
		area.setSize(areaSizer);
		area.setMinimumSize(areaSizer);
		area.setPreferredSize(areaSizer);
		area.setEditable(false);
		area.setFont(font);
		area.setBackground(Color.WHITE);
		area.setForeground(Color.GRAY);
		JLabel Logo_Lighthammer = new JLabel(WorkbenchIcons.STARTUP_ICON);
		Logo_Lighthammer.setLayout(new GridBagLayout());
		this.getRootPane().setBorder(BorderFactory.createLineBorder(Color.BLACK));
		font = new Font("Arial Regular", Font.PLAIN, 11);

		final GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		// The large insets put the text area over a fixed region of the startup image; they depend
		// on that image and on the 410 by 253 size.
		c.insets = new java.awt.Insets(120, 250, 0, 200);
		c.weighty = 2.0;
		c.gridwidth = 4;
		c.gridx = 0;
		c.gridy = 1;
		// The text area goes inside the logo label, which has its own GridBagLayout, so messages
		// are drawn over the picture.
		Logo_Lighthammer.add(area, c);
		// Centres the dialog on the screen; it runs after setSize, so the final size is used.
		this.setLocationRelativeTo(null);
		// Replaces the GridBagLayout set in the constructor; only this BoxLayout is used for the
		// content pane.
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(),
				BoxLayout.Y_AXIS));
		this.getContentPane().add(Logo_Lighthammer);
		this.invalidate();
		this.validate();
		this.repaint();

		this.getContentPane().requestFocusInWindow();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();

	}
}
