package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Password field of the variant editor. A changed password has to be typed a second time before
 * it is accepted.
 */
public class PasswordEditor extends JPasswordField
{
    private String initialPassword;

    public PasswordEditor(String password, int columns)
    {
        super(password, columns);
        this.initialPassword = (password == null) ? "" : password;
    }

    /**
     * True when the password is unchanged or was confirmed by typing it again; a wrong
     * confirmation is reported to the user.
     */
    public boolean validatePassword()
    {
        char[] password = getPassword();
        if (Arrays.equals(password, initialPassword.toCharArray()))
        {
            return true;
        }
        JPasswordField confirmField = new JPasswordField(getColumns());
        JPanel panel = new JPanel();
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_CONFIRM_PASSWORD", confirmField));
        panel.add(confirmField);
        int answer = JOptionPane.showConfirmDialog(SwingUtilities.getWindowAncestor(this), panel,
                Workbench.getLocalizer().getLabel("XFLD_CONFIRM_PASSWORD"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.OK_OPTION)
        {
            return false;
        }
        if (!Arrays.equals(password, confirmField.getPassword()))
        {
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("PASSWORDS_DO_NOT_MATCH"));
            return false;
        }
        initialPassword = new String(password);
        return true;
    }
}
