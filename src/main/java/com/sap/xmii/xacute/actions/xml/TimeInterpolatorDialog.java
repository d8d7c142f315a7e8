/*
 * Provides the editing dialog for a TimeInterpolator action: a text field holding the source
 * reference, a button that opens an XmlObjectDialog to pick that reference from a tree, and the OK
 * panel. setAction fills the field from the action. performOK stores the field text as the source
 * and runs the interpolation at once with the console log, so the output is up to date after OK.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class TimeInterpolatorDialog extends AbstractActionDialog implements ActionListener
{
    /**
     * Holds the source reference text that performOK copies into the action.
     */
    private JTextField documentSourceField;
    private JButton xmlObjectButton;

    public TimeInterpolatorDialog( JFrame parentFrame, Object actionObject , Transaction transaction, Step selectedAction)
    {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public TimeInterpolatorDialog( JDialog parentFrame, Object actionObject , Transaction transaction, Step selectedAction)
    {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    protected void prepareDialog()
    {
        setSize(600, 125);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_TIME_INTERPOLATOR"));
    }

    public void createLayoutObjects()
    {
        // Both components must exist before layoutMainPanel adds them, and the dialog itself
        // handles the button's clicks.
        documentSourceField = new WorkbenchTextField(20);
        xmlObjectButton = new JButton("...");
        xmlObjectButton.addActionListener(this);
    }

    public void layoutMainPanel()
    {
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.weightx = 1.0;

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // The label's mnemonic D moves focus to the source field.
        getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_SRC", documentSourceField, KeyEvent.VK_D), c);
        c.gridy++;

        c.weightx = 0.95;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Field and button share the second row and split its extra width 95 to 5; with gridx left
        // at its default, the button is placed after the field.
        getContentPane().add(documentSourceField, c);
        c.weightx = 0.05;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(xmlObjectButton, c);
        c.gridy++;

        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        // The OK panel sits alone on the third row, aligned to the trailing edge.
        getContentPane().add(okPanel, c);
    }

    public boolean performOK()
    {
        String sXPath = documentSourceField.getText();
        ((TimeInterpolator)getAction()).setSource(sXPath);
        ((TimeInterpolator)getAction()).InterpolateDocument( getTransaction(), ConsoleILog.getInstance() );
        return true;
    }

    public void setAction(Object obj)
    {
        // Reads the source from the action the dialog already holds, through
        // ActionUtilities.getObject by getter name.
        documentSourceField.setText((String) ActionUtilities.getObject(getAction(), "getSource"));
    }

    public void actionPerformed(ActionEvent e)
    {
        // Every event goes to the base class first, and the browse button is then handled here.
        super.actionPerformed(e);

        if (e.getSource() == xmlObjectButton)
        {
            // The picker opens with the current field text, and its selection replaces that text
            // only when it reports that OK was pressed.
            XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentSourceField.getText());
            dialog.show();
            if (dialog.wasOKPressed())
            {
                String sXPath = dialog.getSelectedProperty();
                documentSourceField.setText(sXPath);
            }
        }
    }
}
