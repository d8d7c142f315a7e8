/*
 * Builds a titled panel in which the user composes an expression from a text area, a functions
 * combo box bound to that text area, and a block of keypad, arithmetic, logical and expression
 * operator buttons. Every KeypadButton placed directly in those four button panels shares one
 * listener, which inserts the button's text at the caret. Other code fills or reads the expression
 * through insertExpression, setExpression and getExpression. setEnabled switches all inputs on or
 * off together. The constructor creates the components before laying them out, because layoutPanel
 * adds the fields that createLayoutObjects fills.
 */
package com.sap.xmii.xacute.editors.animation.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.editors.common.ArithmeticOperatorsPanel;
import com.sap.xmii.xacute.editors.common.ExpressionOperatorsPanel;
import com.sap.xmii.xacute.editors.common.FunctionsComboBox;
import com.sap.xmii.xacute.editors.common.KeypadButton;
import com.sap.xmii.xacute.editors.common.KeypadPanel;
import com.sap.xmii.xacute.editors.common.LogicalOperatorsPanel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTextTransferHandler;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Component which provides a way to the user to enter Animator specific functions.
 * 
 * 
 */
public class ExpressionPanel extends GroupPanel
{    	
	/**
	 * Holds the expression text; the insert, set and get methods and the keypad listener all work
	 * on this one area.
	 */
	private JTextArea m_expressionTextArea;

	/**
	 * Built with the text area so a chosen function is written into it.
	 */
	private FunctionsComboBox m_functionComboBox;
	
	/**
	 * Container returned by prepareOperatorsPanels that holds the four button panels in their own
	 * grid.
	 */
	private JPanel operatorPanel;	

	/**
	 * These four panels are created on demand by prepareOperatorsPanels, which keeps any that are
	 * already set.
	 */
	private KeypadPanel 		keypadPanel;
	private ArithmeticOperatorsPanel 	arithmeticPanel;
	private LogicalOperatorsPanel       	logicalPanel;
	private ExpressionOperatorsPanel    expressionPanel;
	

    /**
     * Constructs the component and inserts the objects.
     */
    public ExpressionPanel()
    {
        super();
        // Must run before layoutPanel, which adds m_expressionTextArea, m_functionComboBox and
        // operatorPanel and would otherwise get null components.
        createLayoutObjects();
        layoutPanel();
    }

    /**
     * Inserts the objects.
     */
    private void createLayoutObjects()
    {
		//create the expression area
		m_expressionTextArea 	= new CustomTextArea(4, 15);
		//set the transfer handler for this component
		m_expressionTextArea.setTransferHandler(new LinkTextTransferHandler());
        //lists the functions that can be inserted into the expression
		m_functionComboBox 	= new FunctionsComboBox(m_expressionTextArea);
						
		//operator panel
		operatorPanel = prepareOperatorsPanels();
		
    }

    /**
     * Organizes the layout of the objects.
     */
    private void layoutPanel()
    {
        // Row 0 holds the expression label and the text area spanning 8 columns; row 1 holds the
        // functions label and the combo box, and the operator block starts at column 2, spanning 7
        // columns and 5 rows.
        setLayout( new GridBagLayout());
        setBorder( BorderFactory.createTitledBorder( Workbench.getLocalizer().getLabel( "XTIT_EXPRESSION_PANEL") ));

        GridBagConstraints c = new GridBagConstraints();

        // Expression fields
        c.gridx = 0;
        c.gridy = 0;
        // The same constraints object is reused for every add, so this weighty and any field not
        // reassigned below carry over to later components.
        c.weighty = 0.05;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.insets = new Insets( 2, 4, 2, 10);
        c.gridwidth = 1;
        add( Workbench.getLocalizer().getJLabel( "XFLD_EXPRESSION", m_expressionTextArea), c);

        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 8;
        c.weightx = 0.8;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The scroll pane lets longer expressions scroll inside the 4-row by 15-column text area.
        add( new WorkbenchScrollPane( m_expressionTextArea), c);

        
        // functions combo box and caption
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0.0;
        // fill and weightx are reset because the previous add set them for the text area.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        add( Workbench.getLocalizer().getJLabel( "XFLD_FUNCTIONS", m_functionComboBox), c);

        c.gridx = 1;
        c.gridy = 1;        
        c.weightx = 0.8;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 2, 4, 2, 2);
        // With weightx 0.8 the combo box takes most of the extra width in row 1, next to the
        // operator block's 0.2.
        add( m_functionComboBox, c);

        c.gridx = 2;
        c.gridy = 1;
        c.gridheight = 5;
        c.gridwidth = 7;
        c.weightx = 0.2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets( 2, 2, 2, 2);
        
        add(operatorPanel, c);        		
    }

    /**
     * Method prepares the expression operators for the user
     */
    protected JPanel prepareOperatorsPanels(){
    
    	// Panels that already exist are reused, so a repeated call does not replace them.
    	if (this.keypadPanel == null) this.keypadPanel = new KeypadPanel();
    	if (this.arithmeticPanel == null) this.arithmeticPanel = new ArithmeticOperatorsPanel();
    	if (this.logicalPanel == null) this.logicalPanel = new LogicalOperatorsPanel();
    	if (this.expressionPanel == null) this.expressionPanel = new ExpressionOperatorsPanel();
    	    	
    	// One listener instance serves every button; getComponents returns only direct children,
    	// so only KeypadButtons placed directly in each panel are wired.
    	KeypadButtonListener kpListener = new KeypadButtonListener();    	
    	
    	Component[] comps = this.keypadPanel.getComponents();    	
    	//assign the action listener to process all button clicks
    	for (int i=0;i<comps.length;i++){
    		
    		if (comps[i] instanceof KeypadButton) {
    			KeypadButton kp = (KeypadButton)comps[i];
    			
    			kp.addActionListener(kpListener);    			    			
    		}    		
    	}
    	
    	//get all arithmetic operators
    	comps = this.arithmeticPanel.getComponents();
    	
    	//assign the action listener to process all button clicks
    	for (int i=0;i<comps.length;i++){
    		
    		if (comps[i] instanceof KeypadButton){
    			KeypadButton kp = (KeypadButton)comps[i];
    			
    			kp.addActionListener(kpListener);    			    			
    		}    		
    	}
    	
    	//get all logical operators
    	comps = this.logicalPanel.getComponents();
    	
    	//assign the action listener to process all button clicks
    	for (int i=0;i<comps.length;i++){
    		
    		if (comps[i] instanceof KeypadButton){
    			KeypadButton kp = (KeypadButton)comps[i];
    			
    			kp.addActionListener(kpListener);    			    			
    		}    		
    	}
    	
    	//get all expression operators
    	comps = this.expressionPanel.getComponents();
    	
    	//assign the action listener to process all button clicks
    	for (int i=0;i<comps.length;i++){
    		
    		if (comps[i] instanceof KeypadButton){
    			KeypadButton kp = (KeypadButton)comps[i];
    			
    			kp.addActionListener(kpListener);    			    			
    		}    		
    	}
    	
    	
    	// Operator grid: the keypad fills columns 0-2 over 4 rows, the expression operators fill
    	// row 0 of columns 3-6, and the arithmetic (columns 3-4) and logical (columns 5-6) panels
    	// start at row 1 and span 4 rows.
    	JPanel opPanel = new JPanel();        
        opPanel.setLayout( new GridBagLayout());
        
        GridBagConstraints c = new GridBagConstraints();

        // keypad panel
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 4;
        c.gridwidth = 3;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets( 0, 0, 0, 2);
        opPanel.add( keypadPanel, c);

        // expression operator panel
        c.gridx = 3;
        c.gridy = 0;        
        c.gridheight = 1;        
        c.gridwidth = 4;
        c.insets = new Insets( 0, 4, 0, 0);
        opPanel.add( expressionPanel, c);
        
        // arithmetic operator panel
        c.gridx = 3;
        c.gridy = 1;
        c.gridheight = 4;        
        c.gridwidth = 2;
        // The top inset of 12 separates the arithmetic and logical groups from the expression
        // operators above them.
        c.insets = new Insets( 12, 4, 0, 2);
        opPanel.add( arithmeticPanel, c);

        // logical operator panel
        c.gridx = 5;
        c.gridy = 1;
        c.gridheight = 4;        
        c.gridwidth = 2;
        c.insets = new Insets( 12, 2, 0, 0);
        opPanel.add( logicalPanel, c);
        
        
        return opPanel;
    }
    
    /**
     * Used as a plain ActionListener on the operator buttons; the button that fired is read from
     * the event source.
     */
    private final class KeypadButtonListener extends AbstractAction{
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof KeypadButton){
				KeypadButton incButton = (KeypadButton)e.getSource();
				
				// Inserts the button's label, for example "+", at the current caret position, then
				// returns focus to the text area so typing continues there.
				ExpressionPanel.this.m_expressionTextArea.insert(incButton.getText(), ExpressionPanel.this.m_expressionTextArea.getCaretPosition());
				ExpressionPanel.this.m_expressionTextArea.requestFocusInWindow();
			}
		}
    }
    
	/**
	 * Same caret insertion and refocus as the keypad listener, for text supplied by callers.
	 */
	public void insertExpression(String text){
		this.m_expressionTextArea.insert(text, this.m_expressionTextArea.getCaretPosition());
		this.m_expressionTextArea.requestFocusInWindow();
	}
	
	/**
	 * Replaces the whole expression instead of inserting at the caret.
	 */
	public void setExpression(String text){
		this.m_expressionTextArea.setText(text);
	}
	
	public String getExpression(){
		return this.m_expressionTextArea.getText();		
	}	
	
	
	/**
	 *Set enabled or disables the expression panel components 
	 */
	@Override
	public void setEnabled(boolean flag){
		
		// Each part is toggled individually, and disabling also makes the text area non-editable,
		// so neither buttons nor typing can change the expression.
		this.operatorPanel.setEnabled(flag);
		this.keypadPanel.setEnabled(flag);
		this.arithmeticPanel.setEnabled(flag);
		this.logicalPanel.setEnabled(flag);
		this.expressionPanel.setEnabled(flag);
		this.m_expressionTextArea.setEnabled(flag);
		this.m_expressionTextArea.setEditable(flag);
		this.m_functionComboBox.setEnabled(flag);
		
	}		

}
