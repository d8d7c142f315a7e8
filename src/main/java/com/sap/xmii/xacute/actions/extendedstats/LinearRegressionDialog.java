/*
 * Provides the Swing editor for a LinearRegression step. Its fields are the read-only document
 * source, a chooser button and two combo boxes for the X and Y columns. setAction loads the step's
 * settings into the fields. The chooser button lets the user pick an XML object and then refills
 * both combo boxes. performOK writes the fields back to the step and rebuilds its sample output.
 * FillColumns is shared by both paths and lists only the numeric columns of the referenced
 * document.
 */
package com.sap.xmii.xacute.actions.extendedstats;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XmlObjectDialog;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LinearRegressionDialog extends AbstractActionDialog 
{
	private JTextField documentSourceField;
	private JButton xmlObjectChooserButton;
	private JComboBox comboBoxX,comboBoxY;
	
	/** Creates a new instance of LinearRegressionDialog */
    public LinearRegressionDialog(JFrame parentFrame, Object actionObject,
		Transaction transaction,Step selectedAction)
    {
        super(parentFrame,actionObject,transaction,selectedAction);
    }
    
    public LinearRegressionDialog(JDialog parentFrame, Object actionObject,
		Transaction transaction,Step selectedAction)
    {
        super(parentFrame,actionObject,transaction,selectedAction);
    }
    
	@Override
	public void prepareDialog()
	{
		setSize(600,250);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_LINEAR_REGRES"));
	}
	
	@Override
	public void createLayoutObjects()
	{
		documentSourceField =  new WorkbenchTextField(20);
		// The source can only be changed through the chooser button, which keeps it in the
		// Object.Property form that FillColumns resolves.
		documentSourceField.setEditable(false);
		xmlObjectChooserButton = new JButton("...");
		// The dialog itself is the listener, so actionPerformed must tell the chooser's events
		// apart from those handled by the base class.
		xmlObjectChooserButton.addActionListener(this);
		comboBoxX = new JComboBox();
		comboBoxY = new JComboBox();
	}
	
	@Override
	public void layoutMainPanel()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.weightx = 1.0d;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_SRC",documentSourceField), c);
		c.gridy = 1;
		c.weightx = 0.9d;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		mainPanel.add(documentSourceField,c);
		c.weightx = 0.1d;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(xmlObjectChooserButton,c);
		
		JPanel pathPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		
		d.insets = ActionUtilities.standardSquareInsets;		
		d.gridy = 0;
		d.weightx = 0.0d;
		d.gridwidth = 1;
		d.fill = GridBagConstraints.NONE;
		pathPanel.add(Workbench.getLocalizer().getJLabel("XFLD_X_VAL_COL",comboBoxX), d);
		d.weightx = 1.0d;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.HORIZONTAL;
		pathPanel.add(comboBoxX,d);
		d.gridy++;
		d.weightx = 0.0d;
		d.gridwidth = 1;
		d.fill = GridBagConstraints.NONE;
		pathPanel.add(Workbench.getLocalizer().getJLabel("XFLD_Y_VAL_COL",comboBoxY), d);
		d.weightx = 1.0d;
		d.gridwidth = 2;
		d.fill = GridBagConstraints.HORIZONTAL;
		pathPanel.add(comboBoxY,d);
		
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		
		e.insets = ActionUtilities.smallSquareInsets;
		e.gridy = 0;
		e.weightx = 1.0d;
		e.weighty = 0.0d;
		e.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(mainPanel, e);
		
		e.insets = ActionUtilities.smallSquareInsets;
		e.gridy = 1;
		e.weightx = 1.0d;
		e.weighty = 0.0d;
		e.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(pathPanel, e);
		
		e.gridy = 2;
		e.weightx = 1.0d;
		e.weighty = 0.0d;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, e);
	}
	
	/**
	 * Reads its values from getAction() and not from the argument. The columns are filled before
	 * the saved names are selected, because a non-editable JComboBox ignores a selection that is
	 * not in its list. If the saved name is missing, the first listed column stays selected.
	 */
	@Override
	public void setAction(Object obj)
	{
		documentSourceField.setText(((LinearRegression) getAction()).getSource());
		FillColumns();
		comboBoxX.setSelectedItem(((LinearRegression) getAction()).getXValueColumn());
		comboBoxY.setSelectedItem(((LinearRegression) getAction()).getYValueColumn());
	}
	
	@Override
	public boolean performOK()
	{
		((LinearRegression) getAction()).setSource(documentSourceField.getText());
		((LinearRegression) getAction()).setXValueColumn((String)comboBoxX.getSelectedItem());
		((LinearRegression) getAction()).setYValueColumn((String)comboBoxY.getSelectedItem());
		// If no numeric column was listed, the selected item is null, so building the sample
		// document throws; the exception is logged and the dialog still closes.
		try
		{
			((LinearRegression) getAction()).CreateSampleDocument();
		}
		catch (Exception ex)
		{
			ConsoleLogger.error(ex);
		}
		return true;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		
		if (e.getSource() == xmlObjectChooserButton)
		{
		XmlObjectDialog dialog = new XmlObjectDialog(this,
			getAction(), getTransaction(),getStep(), documentSourceField.getText());
			dialog.show();
			if (dialog.wasOKPressed())
			{
				TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());				
				// Rebuilds the reference from the chosen token's object and property. The column
				// lists are then refreshed, because the previous choices may not exist in the new
				// document.
				documentSourceField.setText(token.Object + "." + token.ObjectProperty);
				FillColumns();
			}
		}
	}
	
	/**
	 * Both lists are cleared first, so an unresolved source leaves them empty. Only columns whose
	 * SQLDataType the library reports as numeric are offered, since the regression parses every
	 * cell as a double. X and Y get the same list, in document column order.
	 */
	private void FillColumns()
	{
	    int j;
	    Document doc = TransactionUtilities.GetReferenceDocument(getTransaction(),
	    TransactionUtilities.GetXmlObject(Globals.getInstance(),getTransaction(),documentSourceField.getText()));
	    comboBoxX.removeAllItems();
	    comboBoxY.removeAllItems();
	    if (doc != null)
	    {
	        NodeList nodeList = IllumXmlUtilities.getColumnListFromDocument(doc);
	        int length = nodeList.getLength();
	        Element elem;
	        for (j = 0; j < length; j++)
	        {
	            elem = (Element) nodeList.item(j);
	            if (DataTypes.IsNumericType(Integer.parseInt(elem.getAttribute("SQLDataType"))))
	            {
	                comboBoxX.addItem(elem.getAttribute("Name"));
	                comboBoxY.addItem(elem.getAttribute("Name"));
	            }
	        }
	    }
	}
}
