/*
 * A modal Swing dialog that collects a protocol, server host, port, user name and password for
 * signing in to a server. Construction runs initDialog, which builds the input fields and the
 * button panel, fills in defaults, titles the window, lays out a grid of labels and fields above
 * the button row, and centers the window. The dialog passes itself to the button panel, and
 * actionPerformed dispatches OK, Cancel and Help by event id, while closing the window takes the
 * cancel path. Callers fill and read the fields through the accessors, then check wasOKPressed
 * once the modal dialog returns.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * This is the Authentication dialog box.
 */
public class SimpleAuthenticationDialog extends WorkbenchDialog implements ActionListener {
	public static final int UNDEFINED = -1;
	public static final int OK = 0;
	public static final int CANCEL = 1;
	public static final int MAX_ATTEMPTS_REACHED = 2;
	private OKCancelButtonPanel okPanel;

	// fields used in the layout process
	private JComboBox protocolField;
	private JTextField hostnameField;
	private JTextField portField;
	private JTextField usernameField;
	private JPasswordField passwordField;
	/**
	 * Set to true only by the OK button and to false by Cancel; closing the window leaves it
	 * unchanged, so it stays false unless OK was pressed.
	 */
	private boolean bWasOKPressed = false;

	/**
	 * Create dialog with parent
	 *
	 * @param parentFrame
	 */
	public SimpleAuthenticationDialog(Frame parentFrame) {
		super(parentFrame);
		initDialog();
	}

	/**
	 * Create dialog with parent
	 *
	 * @param parentFrame
	 */
	public SimpleAuthenticationDialog(Dialog parentFrame) {
		super(parentFrame);
		initDialog();
	}

	/**
	 * The order matters: the fields must exist before initializeObjects and layoutMainPanel use
	 * them, and center must run after layoutMainPanel, because the pack call there replaces the
	 * 400x200 size that centering is based on.
	 */
	protected void initDialog() {
		try {
			createLayoutObjects();
			initializeObjects();
			prepareDialog();
			layoutMainPanel();
			center();
			requestFocusInWindow();
			// Closing the window is left to the listener below, which routes it through
			// performCancel.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent we) {
					ConsoleLogger.warn("Attempting to close authentication dialog.");
					performCancel();
				}
			});
		} catch (Exception e) {
			// A setup failure is logged and shown, but the dialog is still made modal below.
			ConsoleLogger.logStackTrace(e);
			WorkbenchOptionPane.showErrorDialog(this, e);
		}
		setModal(true);
		requestFocus();
	}

	protected void prepareDialog() {
		setSize(400, 200);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_AUTHENTICATION"));
	}

	protected void center() {
		// The dialog is positioned by its current size, so it needs to be called after sizing.
		setLocation(ActionUtilities.getCenteringPoint(getSize()));
	}

	protected void createLayoutObjects() {
		hostnameField = new WorkbenchTextField(20);
		portField = new WorkbenchTextField(10);
		usernameField = new WorkbenchTextField(20);
		passwordField = new JPasswordField(20);
		// The order of this list is fixed: setProtocol selects index 0 for http and index 1 for
		// https.
		protocolField = new JComboBox(new String[]{"http://", "https://"});
		okPanel = new OKCancelButtonPanel(this, localizer);
	}

	protected void layoutMainPanel() {
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// gridx stays RELATIVE, so each add goes into the next column of the current gridy row,
		// placing each label beside its field.
		c.insets = ActionUtilities.standardSquareInsets;

		c.gridwidth = 1;
		c.gridy = 0;
		c.weightx = .1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(new JLabel(Workbench.getLocalizer().getLabel("XTIT_XMII_AUTHENTICATION")), c);

		c.weightx = .9;
		mainPanel.add(new JSeparator(), c);

		c.weightx = 1;
		// c is reused for every following row, so this weight and anchor carry through to the
		// port, user and password rows.
		c.anchor = GridBagConstraints.LINE_START;

		c.gridwidth = 1;
		c.gridy++;

		JLabel protocolLabel = new JLabel(localizer.getLabel("XFLD_PROTOCOL"));
		protocolLabel.setLabelFor(protocolField);
		mainPanel.add(protocolLabel, c);
		mainPanel.add(protocolField, c);

		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_START;

		c.gridwidth = 1;
		c.gridy++;

		JLabel hostLabel = new JLabel(localizer.getLabel("XFLD_XMII_SERVER_NAME"));
		hostLabel.setLabelFor(hostnameField);
		mainPanel.add(hostLabel, c);
		mainPanel.add(hostnameField, c);

		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_START;

		c.gridwidth = 1;
		c.gridy++;

		JLabel portLabel = new JLabel(localizer.getLabel("XFLD_PORT"));
		portLabel.setLabelFor(portField);
		mainPanel.add(portLabel, c);
		mainPanel.add(portField, c);

		c.gridy++;

		JLabel userLabel = new JLabel(localizer.getLabel("XFLD_USER_NAME"));
		userLabel.setLabelFor(usernameField);
		mainPanel.add(userLabel, c);
		mainPanel.add(usernameField, c);

		c.gridy++;

		JLabel passLabel = new JLabel(localizer.getLabel("XFLD_PASSWORD"));
		passLabel.setLabelFor(passwordField);
		mainPanel.add(passLabel, c);
		mainPanel.add(passwordField, c);

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.mediumSquareInsets;
		d.gridy = 0;
		d.weightx = 1;
		d.weighty = 1;
		d.fill = GridBagConstraints.BOTH;
		// The main panel takes row 0 and fills all spare space; the button panel sits in row 1,
		// anchored to the bottom-right corner.
		getContentPane().add(mainPanel, d);
		d.gridy = 1;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LAST_LINE_END;
		getContentPane().add(okPanel, d);

		// pack resizes the window to its preferred size, overriding the size set in prepareDialog.
		this.pack();
		// Pressing Enter in the dialog triggers the OK button.
		this.getRootPane().setDefaultButton(okPanel.getOKButton());
	}

	public void setHostName(String Host) {
		hostnameField.setText(Host);
	}

	public String getHostName() {
		return hostnameField.getText();
	}

	public int getPort() {
		// Empty or non-numeric text, such as "" or "80a", makes Integer.valueOf throw
		// NumberFormatException.
		return Integer.valueOf(portField.getText());
	}

	public void setPort(int port) {
		portField.setText(String.valueOf(port));
	}

	public void setUserName(String userName) {
		usernameField.setText(userName);
	}

	public String getUserName() {
		return usernameField.getText();
	}

	public void setPassword(String password) {
		passwordField.setText(password);
	}

	public String getPassword() {
		// The password is converted from the field's char array into a String.
		return String.valueOf(passwordField.getPassword());
	}

	public void setProtocol(String protocol) {
		if (protocol.equalsIgnoreCase("http://")) {
			protocolField.setSelectedIndex(0);
		} else if (protocol.equalsIgnoreCase("https://")) {
			protocolField.setSelectedIndex(1);
		}
	}

	public String getProtocol() {
		return (String) protocolField.getSelectedItem();
	}

	public void performOK() {
		// Only an exactly empty host is replaced with localhost; a host of spaces, such as " ", is
		// kept.
		if (hostnameField.getText().equals("")) {
			hostnameField.setText("localhost");
		}
	}

	protected void performCancel() {
		dispose();
	}

	public boolean wasOKPressed() {
		return bWasOKPressed;
	}

	/**
	 * Help failures are logged here and not rethrown, so the error dialog in actionPerformed never
	 * appears for Help.
	 */
	protected void performHelp() throws Exception {
		try {
			HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), "wb_xmii_appl_workbench");
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}
	}

	/**
	 * If Cancel button was pressed the id of event will be -1.
	 * If OK button was pressed, the id of event will be 1; Help gives 20.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getID() == OKCancelButtonPanel.OK_ID) {
				// The flag is set before dispose so that the caller reads true once the modal
				// dialog returns.
				bWasOKPressed = true;
				performOK();
				dispose();
			} else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
				bWasOKPressed = false;
				performCancel();
			} else if (e.getID() == OKCancelButtonPanel.HELP_ID) {
				performHelp();
			}
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(this, ex);
		}
	}

	/**
	 * Initialize all objects used on the dialog
	 */
	public void initializeObjects() {
		// Defaults: the host is localhost, both credentials are empty, and the protocol is the
		// first entry, http.
		hostnameField.setText("localhost");
		usernameField.setText("");
		passwordField.setText("");
		protocolField.setSelectedIndex(0);
	}
}
