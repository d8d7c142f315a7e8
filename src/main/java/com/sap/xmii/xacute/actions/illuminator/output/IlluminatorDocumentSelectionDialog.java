/*
 * A dialog that edits one text value of an action object: the document object. The value is read
 * through the action's "getIlluminatorDocument" method and written back through
 * "setIlluminatorDocument". The "..." button opens an XML object picker seeded with the current
 * text. The field must exist, from createLayoutObjects, before setAction or performOK touch it.
 */
package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XmlObjectDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IlluminatorDocumentSelectionDialog extends AbstractActionDialog
{
	private JTextField documentObjectField;
	private JButton xmlObjectChooserButton;


	public IlluminatorDocumentSelectionDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}


	public IlluminatorDocumentSelectionDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}


	@Override
    public void prepareDialog()
	{
		this.setSize(450, 130);
		this.setTitle(Workbench.getLocalizer().getLabel("XTIT_DOCUMENT_SELECT"));
	}


	@Override
    public void createLayoutObjects()
	{
		this.documentObjectField = new WorkbenchTextField(20);
		this.xmlObjectChooserButton = new JButton("...");
		// Registers this dialog as the button's listener, so its clicks arrive in actionPerformed
		// below.
		this.xmlObjectChooserButton.addActionListener(this);
	}


	@Override
    public void layoutMainPanel()
	{
		// XML object selection panel
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;

		// The label sits alone on row 0, bound to the text field with mnemonic D.
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_OBJ",
				this.documentObjectField, KeyEvent.VK_D), c);

		c.anchor = GridBagConstraints.CENTER;
		// The field and button share row 1; weights 0.9 and 0.1 give the field most of the spare
		// width, while fill NONE keeps the button at its preferred size.
		c.gridy++;
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		mainPanel.add(this.documentObjectField, c);

		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(this.xmlObjectChooserButton, c);

		// Layout main panel
		this.getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints d = new GridBagConstraints();
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		d.gridy = 0;
		this.getContentPane().add(mainPanel, d);

		d.gridy = 1;
		d.weightx = 1.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		// The inherited okPanel goes below the main panel, right-aligned and unstretched, while
		// the main panel takes all extra space.
		this.getContentPane().add(this.okPanel, d);
	}


	@Override
    public void setAction(Object obj)
	{
		// The getter's result is cast to String, so a non-String value would throw
		// ClassCastException here.
		this.documentObjectField.setText((String)ActionUtilities.getObject(
				this.getAction(), "getIlluminatorDocument"));
	}


	/**
	 * Method called if a component fires an event
	 *
	 * @param e Event object
	 */
	@Override
    public void actionPerformed(ActionEvent e)
	{
		// The base class handles its own events first; only chooser button clicks are treated
		// below.
		super.actionPerformed(e);

		if (e.getSource() == this.xmlObjectChooserButton)
		{
			XmlObjectDialog xmlDialog = new XmlObjectDialog(this, this.getAction(), this.getTransaction(), this.getStep(), this.documentObjectField.getText());
			xmlDialog.show();

			// If the picker was not confirmed with OK, the field keeps its previous text.
			if (xmlDialog.wasOKPressed())
			{
				this.documentObjectField.setText(xmlDialog.getSelectedProperty());
			}
		}
	}


	@Override
    public boolean performOK()
	{
		// Stores the field text as is, even when empty, and always reports success.
		ActionUtilities.setObject(this.getAction(), "setIlluminatorDocument", this.documentObjectField.getText());
		return true;
	}
}
