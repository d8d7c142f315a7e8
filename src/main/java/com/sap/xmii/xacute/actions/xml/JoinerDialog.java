/*
 * Edits the settings of a Joiner action in a Swing dialog: a parent and a child document source, a
 * join type, and up to four column names on each side. setAction copies the action's values into
 * the widgets and fills the column choices from the documents the sources point to. The "..."
 * buttons open an XmlObjectDialog to pick a source and then refill that side's column boxes.
 * performOK writes every widget back to the action and calls its JoinDocuments.
 * createLayoutObjects must run before layoutMainPanel, setAction or performOK, since all of them
 * read the widgets it creates.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JoinerDialog extends AbstractActionDialog implements ActionListener
{
	/**
	 * The source text field and its "..." button come as a pair, one pair for each side. The field
	 * holds an object reference in the form object.property, which FillParentColumns or
	 * FillChildColumns resolves to a document.
	 */
	private JTextField parentDocumentSourceField;
	private JButton parentDocumentSourceButton;
	
	private JTextField childDocumentSourceField;
	private JButton childDocumentSourceButton;
	
	/**
	 * Putting the three join-type buttons in one group lets the user turn on at most one of them.
	 * performOK maps the selected button to "INNER", "OUTER" or "FULLOUTER".
	 */
	private ButtonGroup joinTypeGroup;
	private JRadioButton innerButton;
	private JRadioButton outerButton;
	private JRadioButton fullOuterButton;
	
	/**
	 * The Nth parent box is saved as parent column N and the Nth child box as child column N. Each
	 * box offers a blank entry and then the column names read from its side's document.
	 */
	private JComboBox parentColumnNameOneBox;
	private JComboBox parentColumnNameTwoBox;
	private JComboBox parentColumnNameThreeBox;
	private JComboBox parentColumnNameFourBox;
	
	private JComboBox childColumnNameOneBox;
	private JComboBox childColumnNameTwoBox;
	private JComboBox childColumnNameThreeBox;
	private JComboBox childColumnNameFourBox;
	
	//
	// constructors
	//
	public JoinerDialog(JFrame parentFrame, Object actionObject,
                        Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}
	
	public JoinerDialog(JDialog parentFrame, Object actionObject,
                        Transaction transaction, Step selectedAction)
	{
		super(parentFrame, actionObject, transaction, selectedAction);
	}
	
	/**
	 * Sets a fixed 625 by 475 window size and a localized title.
	 */
	protected void prepareDialog()
	{
		this.setSize(625, 475);
		this.setTitle(Workbench.getLocalizer().getLabel("XTIT_JOINER_CONFIG"));
	}
	
	/**
	 * Creates every widget this dialog uses and registers the dialog as listener on the two "..."
	 * buttons, so that actionPerformed can tell them apart by event source.
	 */
	public void createLayoutObjects()
	{
		parentDocumentSourceField = new WorkbenchTextField(20);
		parentDocumentSourceButton = new JButton("...");
		parentDocumentSourceButton.addActionListener(this);
		
		childDocumentSourceField = new WorkbenchTextField(20);
		childDocumentSourceButton = new JButton("...");
		childDocumentSourceButton.addActionListener(this);
		
		joinTypeGroup = new ButtonGroup();
		innerButton = new JRadioButton("Inner");
		joinTypeGroup.add(innerButton);
		outerButton = new JRadioButton("Outer");
		joinTypeGroup.add(outerButton);
		fullOuterButton = new JRadioButton("Full Outer");
		joinTypeGroup.add(fullOuterButton);
		
		parentColumnNameOneBox = new JComboBox();
		parentColumnNameTwoBox = new JComboBox();
		parentColumnNameThreeBox = new JComboBox();
		parentColumnNameFourBox = new JComboBox();
		
		childColumnNameOneBox = new JComboBox();
		childColumnNameTwoBox = new JComboBox();
		childColumnNameThreeBox = new JComboBox();
		childColumnNameFourBox = new JComboBox();
	}
	
	public void layoutMainPanel()
	{
	    // gridx is never set, so it stays RELATIVE and each add lands in the next cell of the
	    // current gridy row. A label row is followed by a row holding the field and then its
	    // button.
	    getContentPane().setLayout(new GridBagLayout());
	    GridBagConstraints constraints = new GridBagConstraints();
	    
	    constraints.gridy = 0;
	    constraints.insets = ActionUtilities.standardSquareInsets;
	    constraints.weightx = 1.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.LINE_START;
	    
	    getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_PARENT_DOC_SRC", parentDocumentSourceField, KeyEvent.VK_P),
	        constraints);
	    constraints.gridy++;
	    // The field gets weightx 0.95 and the button 0.05, so nearly all extra width goes to the
	    // field. The button keeps its preferred size because fill is NONE.
	    constraints.weightx = 0.95;
	    constraints.anchor = GridBagConstraints.CENTER;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    getContentPane().add(parentDocumentSourceField, constraints);
	    constraints.weightx = 0.05;
	    constraints.fill = GridBagConstraints.NONE;
	    getContentPane().add(parentDocumentSourceButton, constraints);
	   
	    constraints.gridy++;
	    constraints.weightx = 1.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.LINE_START;
	    getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_CHILD_DOC_SRC", childDocumentSourceField, KeyEvent.VK_C),
	        constraints);
	    constraints.gridy++;
	    constraints.weightx = 0.95;
	    constraints.anchor = GridBagConstraints.CENTER;
	    constraints.fill = GridBagConstraints.HORIZONTAL;
	    getContentPane().add(childDocumentSourceField, constraints);
	    constraints.weightx = 0.05;
	    constraints.fill = GridBagConstraints.NONE;
	    getContentPane().add(childDocumentSourceButton, constraints);
	    constraints.gridy++;
	    // The join rules panel spans both columns and gets weighty 1.0, so it grows with the
	    // window height.
	    constraints.gridwidth = 2;
	    constraints.weightx = 1.0;
	    constraints.weighty = 1.0;
	    constraints.fill = GridBagConstraints.BOTH;
	    getContentPane().add(layoutJoinRulesPanel(), constraints);
	    constraints.gridy++;
	    
	    constraints.weightx = 1.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.LINE_END;
	    constraints.gridwidth = 2;
	    // okPanel comes from the base class and is set right-aligned across both columns on the
	    // last row.
	    getContentPane().add(okPanel, constraints);
	}
	
	private JPanel layoutJoinRulesPanel()
	{
	    // The default constraints leave gridx and gridy RELATIVE, so the three radio buttons sit
	    // side by side in one row.
	    JPanel joinTypePanel = new GroupPanel(new GridBagLayout());
	    joinTypePanel.setBorder(BorderFactory.createTitledBorder
	        (Workbench.getLocalizer().getLabel("XGRP_JOIN_TYPE")));
	    GridBagConstraints joinTypeConstraints = new GridBagConstraints();
	    joinTypePanel.add(innerButton, joinTypeConstraints);
	    joinTypePanel.add(outerButton, joinTypeConstraints);
	    joinTypePanel.add(fullOuterButton, joinTypeConstraints);
	    JPanel parentColumnPanel = new GroupPanel(new GridBagLayout());
	    parentColumnPanel.setBorder(BorderFactory.createTitledBorder
	        (Workbench.getLocalizer().getLabel("XGRP_PARENT_COLUMN_NAME")));
	    GridBagConstraints parentColumnConstraints = new GridBagConstraints();
	    // The four parent boxes stack vertically, one per gridy row, and stretch to the panel
	    // width.
	    parentColumnConstraints.gridy = 0;
	    parentColumnConstraints.weightx = 1.0;
	    parentColumnConstraints.insets = ActionUtilities.standardSquareInsets;
	    parentColumnConstraints.fill = GridBagConstraints.HORIZONTAL;
	    parentColumnPanel.add(parentColumnNameOneBox, parentColumnConstraints);
	    parentColumnConstraints.gridy++;
	    parentColumnPanel.add(parentColumnNameTwoBox, parentColumnConstraints);
	    parentColumnConstraints.gridy++;
	    parentColumnPanel.add(parentColumnNameThreeBox, parentColumnConstraints);
	    parentColumnConstraints.gridy++;
	    parentColumnPanel.add(parentColumnNameFourBox, parentColumnConstraints);
	    JPanel childColumnPanel = new GroupPanel(new GridBagLayout());
	    childColumnPanel.setBorder(BorderFactory.createTitledBorder
	        (Workbench.getLocalizer().getLabel("XGRP_CHILD_COLUMN_NAME")));
	    GridBagConstraints childColumnConstraints = new GridBagConstraints();
	    childColumnConstraints.gridy = 0;
	    childColumnConstraints.weightx = 1.0;
	    childColumnConstraints.insets = ActionUtilities.standardSquareInsets;
	    childColumnConstraints.fill = GridBagConstraints.HORIZONTAL;
	    childColumnPanel.add(childColumnNameOneBox, childColumnConstraints);
	    childColumnConstraints.gridy++;
	    childColumnPanel.add(childColumnNameTwoBox, childColumnConstraints);
	    childColumnConstraints.gridy++;
	    childColumnPanel.add(childColumnNameThreeBox, childColumnConstraints);
	    childColumnConstraints.gridy++;
	    childColumnPanel.add(childColumnNameFourBox, childColumnConstraints);
	    JPanel joinRulesPanel = new GroupPanel(new GridBagLayout());
	    joinRulesPanel.setBorder(BorderFactory.createTitledBorder
	        (Workbench.getLocalizer().getLabel("XGRP_JOIN_RULES")));
	    GridBagConstraints joinRulesConstraints = new GridBagConstraints();
	    joinRulesConstraints.insets = ActionUtilities.smallSquareInsets;
	    // Row 0 holds the join-type panel, left-aligned across both columns. Row 1 holds the
	    // parent and child column panels side by side, each with weightx 0.5 so they split the
	    // width evenly. Both fill their cells and take the extra height.
	    joinRulesConstraints.gridy = 0;
	    joinRulesConstraints.gridwidth = 2;
	    joinRulesConstraints.fill = GridBagConstraints.NONE;
	    joinRulesConstraints.weightx = 1.0;
	    joinRulesConstraints.anchor = GridBagConstraints.LINE_START;
	    joinRulesPanel.add(joinTypePanel, joinRulesConstraints);
	    joinRulesConstraints.gridy = 1;
	    joinRulesConstraints.gridwidth = 1;
	    joinRulesConstraints.fill = GridBagConstraints.BOTH;
	    joinRulesConstraints.weightx = 0.5;
	    joinRulesConstraints.weighty = 1.0;
	    joinRulesConstraints.anchor = GridBagConstraints.CENTER;
	    joinRulesPanel.add(parentColumnPanel, joinRulesConstraints);
	    joinRulesPanel.add(childColumnPanel, joinRulesConstraints);
	    return joinRulesPanel;
	}
	
	/**
	 * getSelectedItem returns null for a box that holds no items, so a side whose columns were
	 * never filled stores null column names. A box that was filled but left on its first entry
	 * stores "".
	 */
	public boolean performOK()
	{
		((Joiner)getAction()).setParentSource(parentDocumentSourceField.getText());
		((Joiner)getAction()).setChildSource(childDocumentSourceField.getText());
		((Joiner)getAction()).setParentColumn1((String)parentColumnNameOneBox.getSelectedItem());
		((Joiner)getAction()).setParentColumn2((String)parentColumnNameTwoBox.getSelectedItem());
		((Joiner)getAction()).setParentColumn3((String)parentColumnNameThreeBox.getSelectedItem());
		((Joiner)getAction()).setParentColumn4((String)parentColumnNameFourBox.getSelectedItem());
		((Joiner)getAction()).setChildColumn1((String)childColumnNameOneBox.getSelectedItem());
		((Joiner)getAction()).setChildColumn2((String)childColumnNameTwoBox.getSelectedItem());
		((Joiner)getAction()).setChildColumn3((String)childColumnNameThreeBox.getSelectedItem());
		((Joiner)getAction()).setChildColumn4((String)childColumnNameFourBox.getSelectedItem());
		
		// If no button is selected, the join type is stored as the empty string, which setAction
		// reads back as "no button selected".
		if(innerButton.isSelected())
			((Joiner)getAction()).setJoinType("INNER");
		else
			if(outerButton.isSelected())
				((Joiner)getAction()).setJoinType("OUTER");
			else
				if(fullOuterButton.isSelected())
					((Joiner)getAction()).setJoinType("FULLOUTER");
				else
					((Joiner)getAction()).setJoinType("");
		
		((Joiner)getAction()).JoinDocuments(getTransaction(), null);
		
		// Always returns true once JoinDocuments returns. Nothing here rejects empty sources or
		// columns.
		return true;
	}
	
	/**
	 * Reads all values from getAction() rather than from obj. Each source text is set first so
	 * that the Fill methods can resolve it.
	 */
	public void setAction(Object obj)
	{
		parentDocumentSourceField.setText(((Joiner)getAction()).getParentSource());
		childDocumentSourceField.setText(((Joiner)getAction()).getChildSource());
		// The column boxes are filled only for a non-empty source. Otherwise they keep whatever
		// items they already hold.
		if(parentDocumentSourceField.getText().length() > 0)
			FillParentColumns();
		if(childDocumentSourceField.getText().length() > 0)
			FillChildColumns();
		// Each branch sets all three buttons explicitly. A type other than the three known
		// strings, including "", leaves every button cleared.
		if(((Joiner)getAction()).getJoinType().equals("INNER"))
		{
			innerButton.setSelected(true);
			outerButton.setSelected(false);
			fullOuterButton.setSelected(false);
		}
		else
			if(((Joiner)getAction()).getJoinType().equals("OUTER"))
			{
				innerButton.setSelected(false);
				outerButton.setSelected(true);
				fullOuterButton.setSelected(false);
			}
			else
				if(((Joiner)getAction()).getJoinType().equals("FULLOUTER"))
				{
					innerButton.setSelected(false);
					outerButton.setSelected(false);
					fullOuterButton.setSelected(true);
				}
				else
				{
					innerButton.setSelected(false);
					outerButton.setSelected(false);
					fullOuterButton.setSelected(false);
				}
			
		// Selection is restored after the boxes are filled, because a non-editable JComboBox
		// ignores setSelectedItem for a value not in its list. A stored column name missing from
		// the current document therefore leaves the box on its first item, the blank entry.
		parentColumnNameOneBox.setSelectedItem(((Joiner)getAction()).getParentColumn1());
		parentColumnNameTwoBox.setSelectedItem(((Joiner)getAction()).getParentColumn2());
		parentColumnNameThreeBox.setSelectedItem(((Joiner)getAction()).getParentColumn3());
		parentColumnNameFourBox.setSelectedItem(((Joiner)getAction()).getParentColumn4());
		
		childColumnNameOneBox.setSelectedItem(((Joiner)getAction()).getChildColumn1());
		childColumnNameTwoBox.setSelectedItem(((Joiner)getAction()).getChildColumn2());
		childColumnNameThreeBox.setSelectedItem(((Joiner)getAction()).getChildColumn3());
		childColumnNameFourBox.setSelectedItem(((Joiner)getAction()).getChildColumn4());
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Passes the event to the base class first, then handles only the two "..." buttons. Any
		// other source falls through both checks.
		super.actionPerformed(e);
		
		if(e.getSource() == parentDocumentSourceButton)
		{
			// The current field text is passed to the chooser. wasOKPressed is read right after
			// show returns, and the field and columns change only on OK.
			XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), parentDocumentSourceField.getText());
		    dialog.show();
		    if(dialog.wasOKPressed())
		    {
		    	TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
		    	// The chosen property is parsed into an object part and a property part and then
		    	// joined back with a dot. For example, Object "Step1" and ObjectProperty "Output"
		    	// give "Step1.Output".
		    	parentDocumentSourceField.setText(token.Object + "." + token.ObjectProperty);
		    	FillParentColumns();
		    }
		}
		else
			if(e.getSource() == childDocumentSourceButton)
			{
				XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), childDocumentSourceField.getText());
			    dialog.show();
			    if(dialog.wasOKPressed())
			    {
			    	TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
			    	childDocumentSourceField.setText(token.Object + "." + token.ObjectProperty);
			    	FillChildColumns();
			    }
			}
	}
	
	/**
	 * Resolves the parent field's text first to an XML object of the transaction and then to a
	 * document. It rebuilds the four parent boxes from that document's column list.
	 */
	private void FillParentColumns()
	{
		Document doc = TransactionUtilities.GetReferenceDocument(getTransaction(), 
				TransactionUtilities.GetXmlObject((Globals.getInstance()), getTransaction(),
						parentDocumentSourceField.getText()));
		// The boxes are cleared before the null check, so an unresolvable source wipes the earlier
		// choices and leaves only the blank entry.
		parentColumnNameOneBox.removeAllItems();
		parentColumnNameTwoBox.removeAllItems();
		parentColumnNameThreeBox.removeAllItems();
		parentColumnNameFourBox.removeAllItems();
		
		// The leading "" entry lets the user choose no column for any of the four slots.
		parentColumnNameOneBox.addItem("");
		parentColumnNameTwoBox.addItem("");
		parentColumnNameThreeBox.addItem("");
		parentColumnNameFourBox.addItem("");
		
		if(doc != null)
		{
			NodeList nodeList = IllumXmlUtilities.getColumnListFromDocument(doc);
			int length = nodeList.getLength();
			for(int j = 0; j < length; j++)
			{
				Element elem = (Element)nodeList.item(j);
				// Every box gets the same list in document order. For columns A, B and C, each box
				// holds "", A, B and C. A column element without a Name attribute adds another ""
				// entry, because DOM getAttribute returns "" for an absent attribute.
				parentColumnNameOneBox.addItem(elem.getAttribute("Name"));
				parentColumnNameTwoBox.addItem(elem.getAttribute("Name"));
				parentColumnNameThreeBox.addItem(elem.getAttribute("Name"));
				parentColumnNameFourBox.addItem(elem.getAttribute("Name"));
			}
		}
	}
	
	/**
	 * Mirrors FillParentColumns for the child side, driven by the child source field and filling
	 * the four child boxes.
	 */
	private void FillChildColumns()
	{
		Document doc = TransactionUtilities.GetReferenceDocument(getTransaction(), 
				TransactionUtilities.GetXmlObject((Globals.getInstance()), getTransaction(),
						childDocumentSourceField.getText()));
		// As on the parent side, clearing happens even when the document cannot be resolved.
		childColumnNameOneBox.removeAllItems();
		childColumnNameTwoBox.removeAllItems();
		childColumnNameThreeBox.removeAllItems();
		childColumnNameFourBox.removeAllItems();
		
		childColumnNameOneBox.addItem("");
		childColumnNameTwoBox.addItem("");
		childColumnNameThreeBox.addItem("");
		childColumnNameFourBox.addItem("");
		
		if(doc != null)
		{
			NodeList nodeList = IllumXmlUtilities.getColumnListFromDocument(doc);
			int length = nodeList.getLength();
			for(int j = 0; j < length; j++)
			{
				Element elem = (Element)nodeList.item(j);
				// Each child box receives the same column names in document order after its blank
				// entry.
				childColumnNameOneBox.addItem(elem.getAttribute("Name"));
				childColumnNameTwoBox.addItem(elem.getAttribute("Name"));
				childColumnNameThreeBox.addItem(elem.getAttribute("Name"));
				childColumnNameFourBox.addItem(elem.getAttribute("Name"));
			}
		}
	}
}
