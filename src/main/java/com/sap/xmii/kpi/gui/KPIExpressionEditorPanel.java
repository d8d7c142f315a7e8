/*
 * Builds the expression editor shown inside either a KPI expression dialog or a KPI alert
 * expression dialog: a pick list of names on top, and below it an expression text area with
 * operator and function pickers and Evaluate, OK, Help and Close buttons. The constructor stores
 * the owning dialog first, and initialize branches on its runtime type to fill the pick list. For
 * the KPI dialog the list holds numeric data provider columns plus each listed KPI's Value
 * attribute; for the alert dialog it holds the current KPI definition's attribute names.
 * Double-clicking a list entry inserts it at the caret. Evaluate rewrites those names into plain
 * identifiers, binds sample values and reports whether the expression yields a non-null result,
 * while OK writes the text back to the owning dialog's parent panel and disposes the dialog.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.expressioneval.NamedValues;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JSingleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.editors.common.FunctionsComboBox;
import com.sap.xmii.xacute.editors.common.OperatorsComboBox;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTextTransferHandler;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.utils.LinkEditorUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as the ActionListener for OK, Evaluate and Help; the Close button is wired straight to
 * the owning dialog instead.
 */
public class KPIExpressionEditorPanel extends JPanel implements ActionListener {


	
private ScrollableWorkbenchList selectedColumnListPanel;
private JPanel expressionEditorPanel;
private CustomTextArea expressionTextArea;
private JButton helpButton;
private JButton closeExpressionEditorButton;
private JButton okButton;
/**
 * Set only by the two constructors, so it holds one of the two dialog kinds that every type branch
 * in this class tests for.
 */
private WorkbenchDialog parentComponent = null;

private JButton evaluateButton;

/**
 * Set to true by the document listener on any edit of the expression text; nothing in this class
 * resets it, so callers clear it through setExpressionDirty.
 */
boolean dirtyExpression = false;
private Localizer localizer = Workbench.getLocalizer();    

private OperatorsComboBox operatorsComboBox;
private FunctionsComboBox functionComboBox;

	/**
	 * Stores the dialog before initialize runs, because initialize chooses the pick-list source
	 * and the Close-button wiring from the dialog's type.
	 */
	public KPIExpressionEditorPanel(KPIExpressionEditorDialog parentComponent) {
		super();
		this.parentComponent = parentComponent;
		initialize();
	}
	
	
	/**
	 * Alert variant; its pick list shows the current KPI definition's attribute names instead of
	 * provider columns.
	 */
	public KPIExpressionEditorPanel(KPIAlertExpressionEditorDialog parentComponent) {
		super();
		this.parentComponent = parentComponent;
		initialize();
	}


	/**
	 * Initialization method for the panel
	 *
	 */
	public void initialize(){
		
		selectedColumnListPanel = new ScrollableWorkbenchList(new JSingleSelectList());
		selectedColumnListPanel.getList().setAllowChange(false);
		selectedColumnListPanel.getList().setAllowChange(false);
		// A double click inserts the selected name into the expression through handleEdit; single
		// clicks only select.
		selectedColumnListPanel.getList().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					handleEdit();
			}
		});
		
		//Get the current KPI definition
		KPIDefinitionInfo info = (KPIDefinitionInfo)FileHolder.getInstance().getCurrentFile();
		ArrayList<String> combinedList;
		
		//Populate the selected column list if already available
		if(parentComponent instanceof KPIExpressionEditorDialog){
					
			    // The list is built in a fixed order: provider columns first, then one Value entry
			    // per KPI in kpiList.
			    combinedList=new ArrayList<String>();
  				
			    //AttributeList
			    List<String> kpiList=info.getKPIDefinition().getKpiList();
			    
			    //Data provider
			    if(!(StringUtil.isNullOrEmpty(info.getKPIDefinition().getDataProvider().trim()))){
			    
				    // Transaction providers take their columns from the query picker panel already
				    // shown in the parent dialog; any other provider has its columns fetched from
				    // the catalog using the provider's trimmed path.
				    String dataPRoviderClass=info.getKPIDefinition().getDataProviderClass();
				    
				    //Transaction
				    if("Transaction".equals(dataPRoviderClass.trim())){
				    	
				    	try{
				    		 ColumnDescribedItem currentParam = null;
				    		 int size=((KPIExpressionEditorDialog)parentComponent).getParentPanel().getMainPanel().getQueryPickerPanel().getColumnList().getModel().getSize();
				    		 
				    		 for(int i=0; i< size; i++){
				    			 currentParam = (ColumnDescribedItem)((KPIExpressionEditorDialog)parentComponent).getParentPanel().getMainPanel().getQueryPickerPanel().getColumnList().getModel().getElementAt(i);
				    	     
				    			 // Only the nine numeric java.sql.Types codes (BIGINT, DOUBLE,
				    			 // DECIMAL, REAL, FLOAT, INTEGER, TINYINT, SMALLINT, NUMERIC) are
				    			 // accepted; text, date and other columns are left out of the
				    			 // list.
				    			 if (currentParam.getSQLDataType()==Types.BIGINT ||  
				    	             currentParam.getSQLDataType()==Types.DOUBLE ||  
				    	             currentParam.getSQLDataType()==Types.DECIMAL ||  
				    	             currentParam.getSQLDataType()==Types.REAL ||  
				    	             currentParam.getSQLDataType()==Types.FLOAT ||
				    	             currentParam.getSQLDataType()==Types.INTEGER || 
				    	             currentParam.getSQLDataType()==Types.TINYINT ||
				    	             currentParam.getSQLDataType()==Types.SMALLINT ||  
				    	             currentParam.getSQLDataType()==Types.NUMERIC){
				    	        	 
				    	        	 // Entries are qualified with the provider, e.g. provider Q1
				    	        	 // and column Amount give Q1.Amount.
				    	        	 combinedList.add(info.getKPIDefinition().getDataProvider()+"."+currentParam.getName());	 
				    	         }
				    		 }		    		 
				    	}
				    	catch(Exception e) {
				    		// A failure while reading picker columns shows a generic file I/O
				    		// error and drops the remaining Transaction columns, but the KPI
				    		// attribute loop below still runs.
				    		WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("FILE_IO_ERROR")); 
				    	}
				    }
				    
				    //QueryTemplate
				    else{
				    	
				    	List<ColumnDescribedItem> colList=new ArrayList<ColumnDescribedItem>();
				    	
				    	try{
				    		
				    		// Columns fetched from the catalog for the provider; a failure here
				    		// shows the same file I/O error and leaves the list without any
				    		// provider columns.
				    		colList=ClientCatalogUtilities.GetQueryColumnList(info.getKPIDefinition().getDataProvider().trim());
				    		List<ColumnDescribedItem> newList=new ArrayList<ColumnDescribedItem>();
				    		
				    		for(ColumnDescribedItem currentCol:colList){
				    			
				    			if (currentCol.getSQLDataType()==Types.BIGINT ||  
				    				currentCol.getSQLDataType()==Types.DOUBLE ||  
				    				currentCol.getSQLDataType()==Types.DECIMAL ||  
				    				currentCol.getSQLDataType()==Types.REAL ||  
				    				currentCol.getSQLDataType()==Types.FLOAT ||
				    				currentCol.getSQLDataType()==Types.INTEGER || 
				    				currentCol.getSQLDataType()==Types.TINYINT ||
				    				currentCol.getSQLDataType()==Types.SMALLINT ||  
				    				currentCol.getSQLDataType()==Types.NUMERIC){
							    			
				    				// Composite KPIs get provider-qualified names; in any other
				    				// mode the bare column name is listed.
				    				if(info.getKPIDefinition().getMode()==KPIConstants.COMPOSITE_KPI_MODE){
				    					
				    							// newItem is the same object as currentCol, so the
				    							// catalog item itself is renamed and given a
				    							// prefixed value; the list entry uses the prefixed
				    							// value rather than the name.
				    							ColumnDescribedItem newItem=currentCol;
				    							String name=currentCol.getName();
				    							String value=currentCol.getValue();
				    							
				    							newItem.setName(info.getKPIDefinition().getDataProvider()+"."+name);
				    							newItem.setValue(info.getKPIDefinition().getDataProvider()+"."+value);
				    							newList.add(newItem);
				    							
				    							combinedList.add(newItem.getValue()); 
				    					
								    		}
				    					else{
				    						// Non-composite mode lists the bare column name, e.g.
				    						// Amount, with no provider prefix.
				    						combinedList.add(currentCol.getName());
				    					}					    					
								    }
								 }
				    			}
				    		
				    	catch(Exception e) {
				    		WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("FILE_IO_ERROR"));
				    	}
				    }
			    }
			    
			    //Loop over attribute list
			    for (String currentDS : kpiList) {
	    			
			    	// Each KPI path in kpiList is loaded as a document, and its KPIDimensions and
			    	// then KPIAttributes elements are found by tag name.
			    	Document doc=ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(), "", currentDS,false);
		    	
			    	Element eDefinition = doc.getDocumentElement();
					Element eDimensions = XMLHandler.getChildElementByTagName(eDefinition, "KPIDimensions");
					Element eAttributes = XMLHandler.getChildElementByTagName(eDimensions, "KPIAttributes");
			    	
			    	//read all the attributes from KPIAttributes
					NodeList list = eAttributes.getChildNodes();
					int n = list.getLength();
					
			    	for (int i = 0; i < n; i++) {
						
						// Non-element children such as whitespace text nodes are skipped; only
						// elements are parsed as attributes.
						if (!(list.item(i) instanceof Element))
							continue;
						Element eAttr = (Element)list.item(i);
						try {
							
							MDOAttribute attr = MDOAttribute.fromXml(doc, eAttr);
							
							if(attr!=null){
								
								// Only an attribute named Value in any letter case is offered,
								// qualified by the KPI path and using the attribute's own trimmed
								// spelling, e.g. path K1 and name VALUE give K1.VALUE.
								if(attr.getName().equalsIgnoreCase("Value")){
									
									combinedList.add(currentDS + "." + attr.getName().trim());
								}
							}
												
						}
						catch(Exception e) {
							// A failure parsing one attribute shows the error and moves on to the
							// next child.
							WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("FILE_IO_ERROR"));
						}
			    	}
			    }
			    
		 	// Replaces the list contents in one call with the combined entries, in the order they
		 	// were added.
		 	selectedColumnListPanel.getList().setListData(combinedList.toArray());
		 }
		
		//Populate the selected column list if already available
		else if (parentComponent instanceof KPIAlertExpressionEditorDialog){ 
			
			List<MDOAttribute> allDimensions;
			
			combinedList=new ArrayList<String>();
					
				allDimensions= new ArrayList<MDOAttribute>();
				// Alert entries are the KPI definition's own attribute names, unqualified and in
				// definition order.
				allDimensions=info.getKPIDefinition().getAttributes();
		
				for(MDOAttribute currAttr: allDimensions)
					combinedList.add(currAttr.getName());
				
			 	selectedColumnListPanel.getList().setListData(combinedList.toArray());
		}
		
		// The editor panel must exist before layoutMainPanel, which places it in the lower half of
		// the split pane.
		expressionEditorPanel = createExpressionEditorPanel();
		expressionEditorPanel.setVisible(true);
		
		
		 // Re-applies ensureMinimumSize with 200 and 400 on every resize of this panel.
		 this.addComponentListener(new ComponentAdapter() {
				
				public void componentResized(ComponentEvent e) {
					LinkEditorUtilities.ensureMinimumSize(e.getComponent(),200,400);
					}	});
		this.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XBUT_EDIT_EXPRESSION"));
		this.setFocusable(false);
		layoutMainPanel();
	}
	
	
	/**
	 * Builds the lower half and also stores it in expressionEditorPanel; it creates
	 * expressionTextArea and both combo boxes, which handleEdit and actionPerformed depend on.
	 */
	public JPanel createExpressionEditorPanel(){
						
		//For adding the transfer handler to the expression editor
		expressionTextArea = new CustomTextArea(5,5);		
		
		//Create a new transfer handler
		LinkTextTransferHandler handler = new LinkTextTransferHandler();
		
		//Set the transfer handler
		expressionTextArea.setTransferHandler(handler);	
		
		// Any insert, removal or attribute change marks the expression dirty, including text
		// inserted by handleEdit.
		expressionTextArea.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent e) 
			{
				dirtyExpression = true;	
			}
			
			public void insertUpdate(DocumentEvent e) 
			{
				dirtyExpression = true;				
			}
			
			public void removeUpdate(DocumentEvent e) 
			{
				dirtyExpression = true;				
			}
		});
		
		//Button panel at the bottom of the expression editor
		JPanel dialogButtonPanel = createDialogButtonPanel();	
		
		JScrollPane expressionPane = new JScrollPane(expressionTextArea);
		
		//Label for the expression text area
		JLabel expressionLabel = Workbench.getLocalizer().getJLabel("XFLD_EXPRESSION", expressionTextArea);
		
		evaluateButton =new JButton(localizer.getLabel("XBUT_EVALUATE"));
		evaluateButton.addActionListener(this);
		// Both combo boxes receive the text area and so act on it directly; they are not
		// registered with this panel's listener, so their action commands never reach
		// actionPerformed.
		operatorsComboBox = new OperatorsComboBox(expressionTextArea);	
		operatorsComboBox.setActionCommand("Operators");
		
		JLabel operatorsLabel = Workbench.getLocalizer().getJLabel("XFLD_OPERATORS", operatorsComboBox);
		functionComboBox = new FunctionsComboBox(expressionTextArea);	
		functionComboBox.setActionCommand("Functions");
		
		JLabel functionsLabel = Workbench.getLocalizer().getJLabel("XFLD_FUNCTIONS", functionComboBox);
		
		
		//keep the combo boxes at a fixed size
		operatorsComboBox.setMinimumSize(new Dimension(130, 23));
		// Fixed sizes of 130x23 for operators and 470x23 for functions, with the functions box
		// also capped by a maximum size.
		operatorsComboBox.setPreferredSize(new Dimension(130, 23));
		functionComboBox.setMinimumSize(new Dimension(470, 23));
		functionComboBox.setPreferredSize(new Dimension(470, 23));
		functionComboBox.setMaximumSize(new Dimension(470, 23));
		
		//Panel to contain the components below the label list
		JPanel restPanel = new JPanel();
		
		// GridBag layout: the expression label sits in column 1 and the scroll pane spans columns
		// 2 to 6; later rows set gridy explicitly.
		restPanel.setLayout(new GridBagLayout());
		GridBagConstraints f = new GridBagConstraints();
		f.insets = ActionUtilities.standardRectangleInsets;
		f.anchor = GridBagConstraints.LINE_START;
		f.weightx = 0.0;
		f.weighty = 0.0;
		f.fill = GridBagConstraints.NONE;
		f.gridx = 1;


		restPanel.add(expressionLabel,f);	
		
		// weightx of 1 with horizontal fill gives the expression pane all extra width.
		f.weightx = 1.0;
		
		f.fill = GridBagConstraints.HORIZONTAL;
		f.gridx = 2;
		f.gridwidth = 5;		
		restPanel.add(expressionPane,f);
		
		f.weightx = 0.0;
		f.weighty = 0.0;
		f.fill = GridBagConstraints.NONE;
		// Evaluate goes in row 1 at column 4; gridwidth is still 5 from the pane here, and
		// LINE_END pushes the button to the right end of that span.
		f.gridx = 4;
		f.gridy = 1;	
		f.anchor = GridBagConstraints.LINE_END;
		restPanel.add(evaluateButton,f);
				
		f.anchor = GridBagConstraints.LINE_START;
		f.weightx = 0.0;
		f.weighty = 0.0;
		f.fill = GridBagConstraints.NONE;
		f.gridx = 1;
		f.gridy = 1;
		f.gridwidth = 1;
		restPanel.add(operatorsLabel,f);
		
		f.weightx = 0.0;
		f.fill = GridBagConstraints.NONE;
		f.gridx = 2;
		f.fill = GridBagConstraints.NONE;
		f.gridwidth = 1;
		restPanel.add(operatorsComboBox,f);
		
		f.weightx = 0.0;
		f.weighty = 0.0;
		f.fill = GridBagConstraints.NONE;
		f.gridx = 1;
		// gridy++ moves from row 1 to row 2 for the functions label and box.
		f.gridy++;
		f.gridwidth = 1;
		restPanel.add(functionsLabel,f);
		
		f.weightx = 0.0;
		f.fill = GridBagConstraints.NONE;
		f.gridx++;
		f.gridwidth = 1;
		restPanel.add(functionComboBox,f);
		
		f.weightx = 0.1;
		f.weighty = 0.0;
		f.anchor = GridBagConstraints.LINE_END;
		// gridx += gridwidth places the button panel right after the functions box: 2 + 1 gives
		// column 3, spanning two columns, with weightx 0.1 letting it take a little extra width.
		f.gridx+=f.gridwidth;
		f.gridwidth = 2;	
		restPanel.add(dialogButtonPanel, f);
		
		expressionEditorPanel = restPanel;		
		return expressionEditorPanel;
	}
	
		
	/**
	 * OK and Help report to this panel; Close is handed to the owning dialog, cast to its concrete
	 * type, so closing is handled by the dialog. The buttons sit left to right in columns 0, 1 and
	 * 2.
	 */
	public JPanel createDialogButtonPanel()
	{		
		okButton = new JButton(GUIResources.getOKLabel());	
		okButton.addActionListener(this);
		
		helpButton = new JButton(localizer.getLabel("XBUT_HELP"));
		helpButton.addActionListener(this);

		//Action to close the extended editor
		
		closeExpressionEditorButton = new JButton(GUIResources.getCloseLinkEditorLabel());
		// If neither dialog type matched, Close would have no listener at all.
		if(parentComponent instanceof KPIExpressionEditorDialog)
			closeExpressionEditorButton.addActionListener((KPIExpressionEditorDialog)parentComponent);
		
		else if(parentComponent instanceof KPIAlertExpressionEditorDialog)
			closeExpressionEditorButton.addActionListener((KPIAlertExpressionEditorDialog)parentComponent);		
		
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallRectangleInsets;
		c.gridx = 0;
		c.anchor = GridBagConstraints.CENTER;
			panel.add(okButton, c);
			c.gridx++;
		panel.add(helpButton,c);
		c.gridx++;
		panel.add(closeExpressionEditorButton, c);
		
		return panel;  
	
	}
	
	private void layoutMainPanel()
	{		
		JPanel upperPanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		

		d.anchor = GridBagConstraints.CENTER;
		d.fill = GridBagConstraints.BOTH;		
		d.gridy = 0;		
		d.weightx = 1;
		d.weighty = 0.9;
		d.ipadx = 10;
		d.ipady = 10;
		d.insets = new Insets(2,2,1,2);
		

		// A Swing component has only one parent, so adding the list to upperPanel next moves it
		// out of this panel; the list ends up only in the upper half.
		this.add(selectedColumnListPanel,d);		
		upperPanel.add(selectedColumnListPanel, d);

		
		// Vertical split with the list above and the editor below; a resize weight of 0.7 gives
		// the top 70% of any extra height.
		JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, expressionEditorPanel);
		pane.setResizeWeight(0.7);
		// The BorderLayout is set here and the split pane fills its centre.
		this.setLayout(new BorderLayout(10, 10));	
		this.add(pane,BorderLayout.CENTER);	
		
	}
	
	
	/**
	 * True once the text has changed since the last setExpressionDirty(false).
	 */
	public boolean isExpressionDirty()
	{
		return dirtyExpression;
	}
	
	/**
	 * Lets the owning dialog clear or set the change flag.
	 */
	public void setExpressionDirty(boolean val)
	{
		this.dirtyExpression = val;
	}


	/**
	 * Dispatches on the event source; the three checks are independent, and each event matches at
	 * most one button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		//If ok is pressed
		if(e.getSource()==okButton){
			
			// KPI variant: the text, untrimmed, becomes the source name of the attribute selected
			// in the main panel's attribute list, and that attribute is then passed to the parent
			// panel's setAttribute before the dialog is disposed.
			if(parentComponent instanceof KPIExpressionEditorDialog){
				
				int index=((KPIExpressionEditorDialog)parentComponent).getParentPanel().getMainPanel().getAttributeList().getSelectedIndex();
				
				//set the expression data
				((MDOAttribute)((KPIExpressionEditorDialog)parentComponent).getParentPanel().getMainPanel().getAttributeList().getModel().getElementAt(index)).setSourceName(expressionTextArea.getText());
				
				((KPIExpressionEditorDialog)parentComponent).getParentPanel().setAttribute(((MDOAttribute)((KPIExpressionEditorDialog)parentComponent).getParentPanel().getMainPanel().getAttributeList().getModel().getElementAt(index)));
				
				//destroy the window
				parentComponent.dispose();
			}
			
			else if(parentComponent instanceof KPIAlertExpressionEditorDialog){
				
				((KPIAlertExpressionEditorDialog)parentComponent).getParentPanel().getExpressionField().setText(expressionTextArea.getText().trim());
				// Alert variant: the trimmed text goes into the parent panel's expression field,
				// and the dialog is then disposed.
				parentComponent.dispose();
			}
		}
					
		//If evaluate button is pressed
		if(e.getSource()==evaluateButton){
			
			//Initialize
			boolean isSuccess=false;
			
			//Initialize the settings object
			NamedSet<NamedVariantData> settings = new NamedSet<NamedVariantData>();
			// The same five settings go to both parsing and evaluation; only
			// ForceSingleXPathResult is switched on.
			settings.add(new NamedVariantData("ForceSingleXPathResult",true));
			settings.add(new NamedVariantData("ForceXPathResultAsNode",false));
			settings.add(new NamedVariantData("ForceXPathErrorsToEmpty",false));
			settings.add(new NamedVariantData("ForceDynamicExpressionWithoutQuotes",false));
			settings.add(new NamedVariantData("LegacyMode",false));
			
			// Create the namedValues with sample values and evaluate.
			NamedValues values = new NamedValues();
			
			//Sample values for evaluation
			List<String> columns=selectedColumnListPanel.getList().getWorkbenchListModel().getRows();
			// refactoredColumns stays parallel to columns, because each rewritten name is added
			// before its sample value is created; a DataConversionException therefore still keeps
			// index i of both lists aligned, which the replacement loop relies on.
			List<String> refactoredColumns=new ArrayList<String>();
			
				if(parentComponent instanceof KPIExpressionEditorDialog){
 	  			
					for(String column : columns){
						
						try {
							
							// Strips the words AND, and, or and OR and every run of the listed
							// operator, bracket, comma, hash, dot or space characters, so
							// Q1.Amount becomes Q1Amount, an identifier without dots or operators.
							column=column.replaceAll("AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+", "");
							refactoredColumns.add(column);
							// Every KPI column gets the integer 2 as its sample value.
							values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.INTEGER,"2"));
						
						} 
						catch (DataConversionException ex) {
							WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError(ex.getMessage()));
						}				
					}				
				}
				
				if(parentComponent instanceof KPIAlertExpressionEditorDialog){
					
					for(String column : columns){
						try {
							
							// oldColumn keeps the original spelling for choosing the sample type:
							// TimeStamp gets a calendar value, Value gets the double 2.0, and any
							// other attribute gets the string EMPTY, each matched
							// case-insensitively.
							String oldColumn=column;
							column=column.replaceAll("AND|and|or|OR|[>|<|>=|<=|=|!=|&|\\||\\+|\\-|\\*|/|%|!|^|(|)|,|#|\\.| ]+", "");
							refactoredColumns.add(column);
							
							if(oldColumn.equalsIgnoreCase("TimeStamp"))
								values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.CALENDAR,"2012-07-05T14:06:59"));
							
							else if(oldColumn.equalsIgnoreCase("Value"))
								values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.DOUBLE,"2.0"));
							
							else
								values.addVariable(column, VariantData.createVariantDataByType(VariantDataTypes.STRING,"EMPTY"));							
													
						} 
						catch (DataConversionException ex) {
							WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError(ex.getMessage()));
						}				
					}				
				}

			//Define the expression and evaluate
			VariantData result=null;
				
				try  
				{
					String expression=getExpressionTextArea().getText();
					
					// Every literal occurrence of each list name is swapped for its rewritten
					// form, in list order; e.g. Q1.Amount * 2 becomes Q1Amount * 2 before parsing.
					for(int i=0; i<columns.size(); i++){
						
						expression=expression.replace(columns.get(i), refactoredColumns.get(i));
					}
					
					// Parses the rewritten text and evaluates it against the sample values;
					// success requires a result that is neither null nor a null variant.
					Expression expr = ExpressionLoader.load(expression, ExpressionLoader.getCurrentParser(), 0, true, settings);
							result = expr.evaluate(values, settings);
							isSuccess=true;
				
						if (result == null ||result.isNull())
							{
								isSuccess=false;			
							}
		
				} 
				catch (DataConversionException e1) 
				{ 
					// Conversion or parse failures count as invalid; exception types other than
					// these two are not caught here.
					isSuccess=false;
				} 
				catch (ExpressionException e1)  {			
					isSuccess=false;
				}
			
				if(isSuccess){
					WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("VALID_EXPR"));					
				}
				
				else		
					WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("INVALID_EXPR"));
		}
		
		if(e.getSource()==helpButton){
			
				try {
					// Looks up the help link for the key wb_kpi_exp_editor_functions; any
					// Throwable, including a failed lookup, is logged and a fixed help address is
					// opened instead.
					String target = HelpServiceUtils.getHelpLink(HostConnection.getServiceConnection(), "wb_kpi_exp_editor_functions");
					JavaWebStartUtilities.showDocument(String.valueOf(target));
				}

				catch (Throwable t) {
				ConsoleLogger.error(t);
				JavaWebStartUtilities.showDocument("http://help.sap.com/saphelp_mii151sp03/helpdata/en/43/e80b59ad40719ae10000000a1553f6/frameset.htm");
			}
		}
	}

	public CustomTextArea getExpressionTextArea() {
	
		return expressionTextArea;
	}

	/**
	 * Replaces only the field; the text area already placed in the layout, with its document
	 * listener and combo boxes, stays in use on screen.
	 */
	public void setExpressionTextArea(CustomTextArea expressionTextArea) {
	
		this.expressionTextArea = expressionTextArea;
	}

    /**
     * Inserts the selected list name into the expression, padding it with spaces where the
     * neighbouring characters are not spaces; e.g. text A+ with the caret at 2 gives A+ Q1.Value.
     */
    private void handleEdit() {
    	
        // add this variable to the editor panel
        Object selectedValue = this.selectedColumnListPanel.getList().getSelectedValue();

        if (selectedValue instanceof String) {
            String text = (String) selectedValue;
            int caretPos = expressionTextArea.getCaretPosition();
           
            try {
                // At caret 0 the read at position -1 throws BadLocationException, so no leading
                // space is added.
                String beforeChar = expressionTextArea.getText(caretPos-1, 1);
                if (!beforeChar.equals(" ")) {
                    text = " " + text;
                }
            } catch (BadLocationException e) {                
            }
            try {
                // At the end of the text the read throws, so no trailing space is added.
                String afterChar = expressionTextArea.getText(caretPos, 1);
                if (!afterChar.equals(" ")) {
                    text = text + " ";
                }
            } catch (BadLocationException e) {
            }
            // With no selection the name goes in at the caret and focus returns to the area; a
            // non-empty selection is replaced by the name instead.
            if (expressionTextArea.getSelectionEnd() == expressionTextArea.getSelectionStart()) {
                // insert keeps the existing text, while the setText branch would replace the whole
                // expression with the name.
                if (expressionTextArea instanceof JTextArea) {
                    expressionTextArea.insert(text, caretPos);
                } else {
                    expressionTextArea.setText(text);
                }
                expressionTextArea.requestFocusInWindow();
            } else {
                expressionTextArea.replaceSelection(text);
            }
        }
	}
}
