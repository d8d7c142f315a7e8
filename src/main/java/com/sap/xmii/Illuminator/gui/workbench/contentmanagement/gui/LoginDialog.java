/*
 * Modal dialog that collects source control credentials plus auto-login and save-password flags,
 * prefilled from constructor strings, and sends them on OK to
 * ContentCatalogUtilities.sourceControlLogin with "BASIC". The flags and hasChanges travel as
 * "true"/"false" strings built by the getters. hasChanges is set by key releases in the text
 * fields and by checkbox changes, and it is sent with the login. A result of "T" marks the user
 * logged in and closes the dialog, while "F" reports failure and keeps the dialog open.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchNumericTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

/**
 * This dialog is for logging into the Source Control System
 */
public class LoginDialog extends WorkbenchOKCancelDialog implements KeyListener, ItemListener {
	private WorkbenchComboBox      lookAndFeelBox            = null;
	private WorkbenchTextField userName;
	private JPasswordField password;
	private WorkbenchCheckBox      autoLoginBox              = null;
	private WorkbenchCheckBox      savePasswordBox              = null;
	private WorkbenchNumericTextField dragThresholdField       = null;

	private boolean                success                   = false;
	private String username = null;
	private String userpassword = null;
	private String autologin = null;
	private String savePassword = null;
	/**
	 * Becomes true on any key release in the name or password field and on any checkbox state
	 * change. Nothing in this class resets it.
	 */
	private boolean hasChanges = false;

	/**
	 * Constructors
	 */
	public LoginDialog() {
	}

	/**
	 * autologin and savePassword are parsed with Boolean.parseBoolean, so only "true" (in any
	 * case) checks a box, and null or any other text leaves it unchecked.
	 */
	public LoginDialog(String username, String password, String autologin, String savePassword) {
		super(WorkbenchFrame.getInstance());
		this.username = username;
		this.userpassword = password;
		this.autologin = autologin;
		this.savePassword = savePassword;

		setModal(true);
		setTitle(localizer.getLabel("XFLD_SOURCE_CONTROL_LOGIN"));

		// Components must exist before layoutObjects places them and before initData fills them.
		createLayoutObjects();
		layoutObjects();

		// Listeners are already attached at this point, so a checked autologin or savePassword
		// value fires itemStateChanged here. That sets hasChanges, and for auto login it also
		// checks and disables the save-password box. setText fires no key events.
		initData();

		// Closing the window only disposes the dialog, so it acts like Cancel and no login is
		// attempted.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				dispose();
			}
		});
		setHelpFileName("wb_xmii_cm_srcctrl_login");
		okPanel.getHelpButton().setVisible(true);
	}

	private void createLayoutObjects() {
		userName = new WorkbenchTextField();
		userName.addKeyListener(this);
		password = new JPasswordField();
		password.addKeyListener(this);
		// Gives the password field the same usable width as the name field rather than its
		// collapsed default size.
		password.setMinimumSize(new Dimension(80, 23));
		password.setPreferredSize(new Dimension(200, 23));
		autoLoginBox = new WorkbenchCheckBox();
		autoLoginBox.addItemListener(this);
		savePasswordBox = new WorkbenchCheckBox();
		savePasswordBox.addItemListener(this);
	}

	private void layoutObjects() {
		JPanel mainPanel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridy  = 0;
		c.insets = ActionUtilities.standardSquareInsets;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill   = GridBagConstraints.NONE;
		c.weightx = 1.0;

		mainPanel.add(new JSeparator(), c);

		c.gridy++;
		c.anchor = GridBagConstraints.LINE_START;
		// The trailing spaces widen the first label column.
		JLabel userNamelabel = new JLabel(localizer.getLabel("XFLD_USER_NAME")+"          ");
		userNamelabel.setLabelFor(userName);
		mainPanel.add(userNamelabel, c);
		// Label and field share one constraints object with the default relative gridx, so each
		// pair sits side by side in the current gridy row.
		mainPanel.add(userName, c);

		c.gridy++;
		JLabel pwdlabel = new JLabel(localizer.getLabel("XFLD_PASSWORD"));
		pwdlabel.setLabelFor(password);
		mainPanel.add(pwdlabel, c);
		mainPanel.add(password, c);

		c.gridy++;
		JLabel savePasswordLabel = new JLabel(localizer.getLabel("XFLD_SAVE_PASSOWRD"));
		savePasswordLabel.setLabelFor(savePasswordBox);
		mainPanel.add(savePasswordLabel, c);
		mainPanel.add(savePasswordBox, c);

		c.gridy++;
		JLabel autoLoginlabel = new JLabel(localizer.getLabel("XFLD_AUTO_LOGIN"));
		autoLoginlabel.setLabelFor(autoLoginBox);
		mainPanel.add(autoLoginlabel, c);
		mainPanel.add(autoLoginBox, c);

		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.mediumSquareInsets;
		d.gridy = 0;
		d.weighty = 1.0;
		d.weightx = 1.0;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(mainPanel, d);

		d.gridy = 1;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LAST_LINE_END;
		getContentPane().add(getOKPanel(), d);

		add(mainPanel);
		pack();
	}

	private void initData(){
		userName.setText(username);
		password.setText(userpassword);
		// The checkbox states come from the constructor strings; the text fields were already set
		// from username and userpassword.
		autoLoginBox.setSelected(Boolean.parseBoolean(autologin));
		savePasswordBox.setSelected(Boolean.parseBoolean(savePassword));
	}

	public void actionPerformed(ActionEvent e) {
		String result = null;
		if(e.getID() == OKCancelButtonPanel.OK_ID) {
			try {
				GUIUtils.turnOnHourglassForDialog(this);
				// The server result is compared with "T" and "F". Any other string shows no
				// message and leaves the dialog open.
				result = ContentCatalogUtilities.sourceControlLogin(getUserName(), getPassword(), getAutoLogin(), getSavePassword(), getHasChanges(), "BASIC");
				if(result.equals("T")){
					Workbench.setUserLoggedIn(true);
					dispose();
					// The dialog is disposed before the success message appears, so the message is
					// parented to the main frame.
					WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),localizer.getLabel("XFLD_SUCCESSFUL_LOGIN"));
				} else if (result.equals("F")) {
					WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), localizer.getLabel("XFLD_UNSUCCESSFUL_LOGIN"));
				}
			} catch(LHException ex) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex );
			} catch(Exception ex) {
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex );
			}
			finally {
				GUIUtils.turnOffHourglassForDialog(this);
			}
		} else if(e.getID() == OKCancelButtonPanel.CANCEL_ID) {
			dispose();
		}
	}

	public String getUserName() {
		return userName.getText();
	}

	public String getPassword() {
		// Builds a String from the field's character array.
		return String.valueOf(password.getPassword());
	}

	public String getAutoLogin() {
		return Boolean.toString(autoLoginBox.isSelected());
	}

	public String getSavePassword() {
		return Boolean.toString(savePasswordBox.isSelected());
	}

	public String getHasChanges() {
		return Boolean.toString(hasChanges);
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		// Any key release counts, even one that does not change the text.
		hasChanges = true;
	}

	public void keyTyped(KeyEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == autoLoginBox){
			if (e.getStateChange() == ItemEvent.SELECTED) {
				// Auto login forces save password on and locks the box. Clearing auto login
				// unlocks the box but leaves it checked.
				savePasswordBox.setSelected(true);
				savePasswordBox.setEnabled(false);
			} else {
				savePasswordBox.setEnabled(true);
			}
		}
		hasChanges = true;
	}

}
