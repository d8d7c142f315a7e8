/*
 * Wizard panel that lets a user pick a query template and a display template, lists the parameters
 * of both in one sortable table, and inserts generated markup into the parent syntax panel's
 * editor. Choosing or dropping a template reloads both parameter lists from the server through
 * IlluminatorTemplateHandler. They are merged into a TreeSet, and a second, freshly loaded copy is
 * kept as the untouched original values. Table edits are recorded in changedParams by the
 * selection listener. That list drives the green bold rendering, the delete and clear buttons, and
 * which PARAM lines or setter calls the insert action writes. The type combo, filled by a server
 * query at construction, decides whether insert writes an APPLET tag or a SCRIPT block.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.ParameterData;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ContentFileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.actions.illuminator.shared.IlluminatorTemplateHandler;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.TemplateSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The panel is the single ActionListener for every button, both template fields and the type
 * combo, and the ListSelectionListener for the table, telling sources apart by identity. It is
 * also passed to DragSource and DropTarget as gesture and drop listener.
 */
public class AppletScriptPanel extends AbstractWizardPanel implements ActionListener, ListSelectionListener {
	

	/**
	 * Main table that displays all the parameter data
	 */

	private JTable parameterTable;
	
	/**
	 * Underlying table model to handle parameter data
	 */

	private ParameterTableModel parameterTableModel;

	/**
	 * JTextField, which holds the query template.
	 */

	private JTextField queryTemplateField;

	/**
	 * JButton, which brings up a TemplateSelectionDialog to select from a list of query i5types.
	 */
	private JButton queryTemplateChooserButton;
	
	/**
	 * JButton that clears the query template
	 */
	private JButton resetQueryButton;

	/**
	 * JTextField that holds the display template
	 */
	private JTextField displayTemplateField;
	
	/**
	 * JButton that clears the display template
	 */
	private JButton resetDisplayButton;
	
	/**
	 * JButton, which brings up a TemplateSelectionDialog to select from a list of display i5types.
	 */
	private JButton displayTemplateChooserButton;
	
	
	
	/**
	 * JTextField that specifies the width of the applet
	 */
	private JNumericTextField imageWidthField;
	
	/**
	 * JTextField that specifies the height of the applet
	 */
	private JNumericTextField imageHeightField;
	
	/** 
	 * JTextField that stores the Applet name (User can specify)
	 */

	private JTextField appletNameField;
    
    /**
     * Editable, so the selected item may be typed text that is not among the server-supplied
     * types. Its string value picks the render path in the insert branch and the default size in
     * the combo branch.
     */
    private JComboBox appletTypes;

	/**
	 * JButton to confirm the selection of parameters and generate the applet code.
	 */
	private JButton insertButton;
	
	/**
	 * JButton to cancel the selection
	 */
	private JButton cancelButton;

	/**
	 * JButton to reset all changed parameter values
	 */
	private JButton clearButton;

	/**
	 * JButton to open the help page
	 */
	private JButton helpButton;

	/**
     * JButton to reset the selected parameter to its original value
     */
    private JButton deleteButton;
    
    /**
     * Package-visible and kept as a field because the focus listener on the table's scroll bar
     * sends focus here.
     */
    JPanel buttonPanel;
    
	/**
	 * Applet code that has to be generated
	 */
	private String appletCode = "";

	/**
	 * Default applet height and width
	 */
	
	private static final int DEFAULT_APPLET_HEIGHT = 400;
	
	/**
	 * Used when the width or height field parses to zero in renderApplet, and when the panel is
	 * laid out, cleared or switched to a non-iCommand type.
	 */
	private static final int DEFAULT_APPLET_WIDTH = 640;

	/**
	 * Set as both width and height when the combo's text equals "iCommand", ignoring case.
	 */
	private static final int ICOMMAND_DEFAULT_APPLET_HEIGHT = 1;
	
	private static final int ICOMMAND_DEFAULT_APPLET_WIDTH = 1;

	/**
	 * Selects the UIElementList script path in renderUI5 and disables the display template field
	 * in the combo branch.
	 */
	private static final String UIELEMENTLIST = "UIElementList";
	
	/**
	 * List of Parameter description objects
	 */
	private List<ParameterData> sParams;

	/**
	 * List of untainted Parameter description objects
	 */
	private List<ParameterData> originalParams;

	/**
	 * All the display parameters are stored in this List
	 */
	private List<ParameterData> displayParameters;

	/**
	 * All the query parameters are stored in this List
	 */
	private List<ParameterData> queryParameters;

	/**
	 * All the parameters which have been changed
	 */
	private List<ParameterData> changedParams = new ArrayList<ParameterData>();

	/**
	 * TreeSet to hold the tainted ParameterData objs
	 */
	private TreeSet<ParameterData> paramSet;

	/**
	 * TreeSet to hold the untainted ParameterData objs
	 */
	private TreeSet<ParameterData> originalParamSet;

	/**
	 * Fore Color of the changed table cell value
	 */
	private final Color selectedForeground = new Color(0, 102, 0);

    
	/**
	 * Key listener of the parameter table
	 */
	private IntegrateWizardsKeyModel keyListener;

	/**
	 * Written to only when the applet type query fails in getAppletTypes.
	 */
	private static LHCLogger LOG = new LHCLogger(AppletScriptPanel.class);
	
	/**
	 * 
	 * Constructor for AppletScriptPanel.
	 * 
	 * @param parentComponent
	 *            Action listener of the parent component (not used)
	 * @param panel
	 *            WorkbenchSyntaxPanel, which is the editor's parent component
	 */

	public AppletScriptPanel(ActionListener parentComponent, WorkbenchSyntaxPanel panel) {
		// The superclass keeps the syntax panel, and createLayoutObjects reads its editor to
		// install the drop target, so super must run first.
		super(panel);
		// Every component must exist before layoutMainPanel adds it and sets up the table's
		// columns; in the reverse order the layout would meet null fields.
		createLayoutObjects();
		layoutMainPanel();
        setTitle(Workbench.getLocalizer().getLabel("XFLD_APPLET_UI5"));
        setToolTipText(Workbench.getLocalizer().getLabel("XTOL_APPLET_UI5_SCRIPT"));
        
	}

	/**
	 * Builds the table with its sorter, renderer, drag and drop and accessibility hooks, then the
	 * fields, combo and buttons. The combo's item list is fetched from the server here,
	 * synchronously, during construction.
	 */
	private void createLayoutObjects() {
		parameterTableModel = new ParameterTableModel();
		// The sorter sits between the table and the model, so view row indexes must always go
		// through sorter.modelIndex before parameterTableModel.getDataAt.
		SortDecorator sorter = new SortDecorator(parameterTableModel);
		// Rows in the changed list are drawn bold and green, and all others plain black.
		parameterTable = new JTable() {
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				Font f = c.getFont();
				// The view row is mapped to a model row before lookup; membership in changedParams
				// is decided by ParameterData.equals.
				ParameterData data = parameterTableModel.getDataAt(sorter.modelIndex(row));
				if (changedParams.contains(data)) {
					c.setForeground(selectedForeground);
					c.setFont(f.deriveFont(Font.BOLD));
				} else {
					c.setForeground(Color.black);
					c.setFont(f.deriveFont(Font.PLAIN));
				}
				return c;
			}
		};
		// The header's accessible name joins the parameters label, a metadata message and the
		// names of columns 0, 1 and 2.
		parameterTable.getTableHeader().getAccessibleContext().setAccessibleName(
				Workbench.getLocalizer().getLabel("XLBL_PARAMETERS") + Workbench.getLocalizer().getMessage("TABLE_COLUMNS_META_DATA") +
				parameterTableModel.getColumnName(0) +
				parameterTableModel.getColumnName(1) +
				parameterTableModel.getColumnName(2));
		sorter.installIntoTable(parameterTable);
		// After this the table's model is the SortDecorator, which is why later code casts
		// getModel() to SortDecorator.
		parameterTable.setModel(sorter);
		parameterTable.setDragEnabled(true);

		// Dragging from the table uses the copy action, and the editor becomes a drop target; both
		// report to this panel.
		new DragSource().createDefaultDragGestureRecognizer(parameterTable, DnDConstants.ACTION_COPY, this);
		new DropTarget(panel.getEditor(), this);

		// Allow only single selection on parameterTable
		parameterTable.setRowSelectionAllowed(true);
		// With one selected row at most, getSelectedRow names the only row that delete and
		// renderTag act on.
		parameterTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Every selection change reaches valueChanged, which is where edits are recorded in
		// changedParams.
		parameterTable.getSelectionModel().addListSelectionListener(this);
		parameterTable.setRowHeight(20);
		parameterTable.setAutoscrolls(true);
		parameterTable.setFocusable(true);
		parameterTable.setToolTipText(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));
		// The accessible name is rebuilt on each focus gain because the row count changes whenever
		// templates are loaded or cleared.
		parameterTable.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				parameterTable.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS")+ 
						Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{parameterTable.getModel().getColumnCount(), parameterTable.getModel().getRowCount()}));				
			}

			@Override
			public void focusLost(FocusEvent e) {
			}});
		keyListener = new IntegrateWizardsKeyModel(parameterTable);
		parameterTable.addKeyListener(keyListener);

		queryTemplateField = new WorkbenchTextField(20);
		// A text field fires its action on Enter, which reloads the query parameters through
		// actionPerformed.
		queryTemplateField.addActionListener(this);
		// The template type passed here tells refresh which field got the drop.
		queryTemplateField.setDropTarget(new DropTargetForTemplates(this, IFileInfo.QUERY_TEMPLATE_TYPE));
		
		displayTemplateField = new WorkbenchTextField(20);
		displayTemplateField.addActionListener(this);
		// Drops onto this field call refresh with the display type.
		displayTemplateField.setDropTarget(new DropTargetForTemplates(this, IFileInfo.DISPLAY_TEMPLATE_TYPE));

		// Five columns wide; values are set with int overloads of setText.
		imageWidthField = new JNumericTextField(5);
		imageHeightField = new JNumericTextField(5);
  
		appletNameField = new WorkbenchTextField(20);

        // All three filters are null, so the server is asked for every type. On failure null comes
        // back and the combo starts empty.
        String[] appletTypeList = getAppletTypes(null, null, null);
        
        if( appletTypeList != null ) {
        	appletTypes = new JComboBox(appletTypeList);
        }
        else {
        	appletTypes = new JComboBox();
        }
        
        appletTypes.setEditable(true);
        appletTypes.setMinimumSize(new Dimension( 60, 20 ));
        appletTypes.setPreferredSize(new Dimension( 400, 20 ));
        // Changing the type fires the combo branch of actionPerformed, which resets width and
        // height and enables or disables the display field.
        appletTypes.addActionListener( this );

		queryTemplateChooserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
		queryTemplateChooserButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
		// Every button below also reports to actionPerformed, which compares the event source
		// against these fields.
		queryTemplateChooserButton.addActionListener(this);
		
		displayTemplateChooserButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_BROWSE"));
		displayTemplateChooserButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_BROWSE"));
		displayTemplateChooserButton.addActionListener(this);

		resetQueryButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
		resetQueryButton.addActionListener(this);
		resetQueryButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_REMOVE"));

		resetDisplayButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
		resetDisplayButton.addActionListener(this);
		resetDisplayButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_REMOVE"));

		insertButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT"));
		insertButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_INSERT"));
		insertButton.addActionListener(this);
		
		cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
		cancelButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CANCEL"));
		cancelButton.addActionListener(this);
		
		helpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_HELP"));
		helpButton.addActionListener(this);
		helpButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_HELP"));
		
		deleteButton= new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_PARAMS"));
		deleteButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_DELETE"));
		deleteButton.addActionListener(this);
	    
		clearButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
		clearButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CLEAR"));
		clearButton.addActionListener(this);	
	}

	/**
	 * Drops from changedParams every changed query parameter when isQuery is true, or every
	 * changed display parameter when it is false. Example: [Q1, D1, Q2] with true is walked from
	 * index 2 down to 0, removes Q2 and Q1, and leaves [D1]. remove(p) removes the first equal
	 * element; valueChanged never adds a duplicate, so that is the element at i.
	 */
	public void removeQueryParams(boolean isQuery) {
		// Walk backwards so that removals do not skip the following element
		for (int i = changedParams.size() - 1; i >= 0; i--) {
			ParameterData p = changedParams.get(i);
			if (isQuery && p.isQuery()) {
				changedParams.remove(p);
			} else if (!isQuery && p.isDisplay()) {
				changedParams.remove(p);
			}
		}
	}
	
	/**
	 * Handler for all kinds of actions. On invocation, this handler generates and inserts appropriate
	 * HTML into the editor pane
	 */

	public void actionPerformed(ActionEvent e) {
		// Enter in the query field drops the old query edits before reloading, so values from the
		// previous template are not carried over.
		if (e.getSource() == queryTemplateField) {
			removeQueryParams(true);
            setQueryParams();
		} 
		else if (e.getSource() == queryTemplateChooserButton) {
           
           // The dialog starts at the path in the field, and its result is read as soon as show
           // returns; cancelling leaves field and parameters as they were.
           TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),queryTemplateField.getText(),"Query", false);

           dialog.show();

           if( dialog.wasOKPressed()) {
                 queryTemplateField.setText(dialog.getSelectedFullPath());
                 removeQueryParams(true);
                 setQueryParams(); 
           }
		}
		else if (e.getSource() == displayTemplateField) {
			// The typed path is looked up in the file tree. Only if it resolves to a TemplateInfo
			// does its subtype replace appletCode; otherwise the previous appletCode is selected
			// in the combo again.
			removeQueryParams(false);
			String fileName = displayTemplateField.getText();
			// A WorkbenchFolder is built from the path only to serve as the lookup key for
			// getNode.
			WorkbenchHandle tempFileHandle = new WorkbenchFolder(fileName);
			DefaultMutableTreeNode node = ContentFileBrowser.getInstance().getFileTreeModel().getNode(tempFileHandle);
			if (node != null && node.getUserObject() instanceof AbstractFileInfo) {
				tempFileHandle = (AbstractFileInfo) node.getUserObject();
				if (tempFileHandle instanceof TemplateInfo) {
					appletCode = ((TemplateInfo) tempFileHandle).getSubType();
				}
				appletTypes.setSelectedItem(appletCode);			
			}
			setDisplayParams();
		}
		else if (e.getSource() == displayTemplateChooserButton) {
           
           TemplateSelectionDialog dialog = new TemplateSelectionDialog(WorkbenchFrame.getInstance(),displayTemplateField.getText(),"Display", false);

           dialog.show();

           if( dialog.wasOKPressed()) {
                 displayTemplateField.setText(dialog.getSelectedFullPath());
                 removeQueryParams(false);
                 // Here the template type comes from the dialog instead of from a file tree
                 // lookup.
                 appletCode = dialog.getTemplateType();
                 appletTypes.setSelectedItem(appletCode);
                 setDisplayParams();
           }


		}
		else if (e.getSource() == resetQueryButton) {
			// With the field empty, setQueryParams loads no query parameters but still reloads the
			// display parameters, so the table keeps those.
			queryTemplateField.setText(null);			
			removeQueryParams(true);
			setQueryParams();
		}
		else if (e.getSource() == resetDisplayButton) {
			displayTemplateField.setText(null);			
			removeQueryParams(false);
			setDisplayParams();
		}
		else if (e.getSource() == insertButton) {
            String applet = "";
            boolean isUI5Chart = false;
            // i5Chart, i5Grid, i5SPCChart and i5Command go to renderUI5, and UIElementList does
            // too through the nested branch; any other text, such as a typed custom type, gets an
            // APPLET tag from renderApplet. The else belongs to the outer if.
            if(!"i5Chart".equals(appletTypes.getSelectedItem().toString()) 
            		&& !"i5Grid".equals(appletTypes.getSelectedItem().toString())
					&& !"i5SPCChart".equals(appletTypes.getSelectedItem().toString()) 
					&& !"i5Command".equals(appletTypes.getSelectedItem().toString()))
            	if (UIELEMENTLIST.equals(appletTypes.getSelectedItem().toString())) {
            		applet = renderUI5(appletTypes.getSelectedItem().toString()).toString();
            	} else {
            		applet = this.renderApplet().toString(); 
            	}
            else
                applet = this.renderUI5(appletTypes.getSelectedItem().toString()).toString();            
			
			// replaceSelection inserts at the caret, replacing any text selected in the editor.
			panel.getEditor().replaceSelection(applet);
		}
		else if (e.getSource() == cancelButton) {
			 clearSelection();
		}
        else if (e.getSource() == deleteButton) {
			
			// No selected row means nothing to restore.
			int indexOfSelectedRow = parameterTable.getSelectedRow();
			if (indexOfSelectedRow < 0)
				return;
			// Converts the view row to a model row; the value is written back to that model row in
			// column 1.
			indexOfSelectedRow = ((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow);
			ParameterData paramData = parameterTableModel.getDataAt(indexOfSelectedRow);

			int index = changedParams.indexOf(paramData);
			if (index > -1)
				changedParams.remove(index);

			// The selected row is found in originalParams by equals. If the value has no match,
			// the lookup fails and throws.
			ParameterData originalData = originalParams.get(originalParams.indexOf(paramData));
			parameterTableModel.setValueAt(originalData.getParamValue(), indexOfSelectedRow, 1); // Setting the original value so as to restore it.
			
		}
		
		else if (e.getSource() == helpButton) {
			// Help opens only while a host service connection exists; otherwise the click does
			// nothing.
			if (HostConnection.getServiceConnection()!=null)
			{
				HelpServiceUtils.callHelpService( HostConnection.getServiceConnection(), "wb_general" );
			}
		}
		
		else if (e.getSource() == clearButton) {
			// Each changed parameter is found in originalParams by equals, and its position there
			// is used as the model row. The model must therefore list rows in the same order as
			// originalParams.
			for (int i = 0; i < changedParams.size(); i++) {
				ParameterData paramData = changedParams.get(i);

				int index = originalParams.indexOf(paramData);
				ParameterData originalData = originalParams.get(index);

				parameterTableModel.setValueAt(originalData.getParamValue(), index, 1); // Setting the original value so as to restore it.

			}
			// A new list replaces the old one; the renderer and render methods read the field, so
			// they see the empty list at once.
			changedParams = new ArrayList<ParameterData>(); // Reset changed param list
		}
   
		else if( e.getSource() == appletTypes ) {
            // The string is compared ignoring case. "iCommand" gets a 1 by 1 size, UIElementList
            // keeps the current size but disables the display field, and any other type, including
            // i5Command, gets 640 by 400.
            String chosenApplet = appletTypes.getSelectedItem().toString();
            if(chosenApplet.equalsIgnoreCase("iCommand")){
            	imageWidthField.setText(ICOMMAND_DEFAULT_APPLET_WIDTH );
        		imageHeightField.setText(ICOMMAND_DEFAULT_APPLET_HEIGHT);
        		displayTemplateField.setEnabled(true);
        	}else if(chosenApplet.equalsIgnoreCase(UIELEMENTLIST)){
        		//Display template is disabled for UIElementList use case  		
        		displayTemplateField.setEnabled(false);
        	}else {	            
        		imageWidthField.setText( DEFAULT_APPLET_WIDTH );
        		imageHeightField.setText( DEFAULT_APPLET_HEIGHT);
        		displayTemplateField.setEnabled(true);
        	}		             
		 }

	}

	/**
	 * Empties both template fields, the name and the table, restores 640 by 400 and forgets all
	 * edits. The type combo and the display field's enabled state are left as they are.
	 */
	public void clearSelection() {
		queryTemplateField.setText(null);
		displayTemplateField.setText(null);
        appletNameField.setText(null); //To clear old selection of applet
		parameterTableModel.removeAll();
		imageWidthField.setText( DEFAULT_APPLET_WIDTH );
		imageHeightField.setText( DEFAULT_APPLET_HEIGHT);
		changedParams = new ArrayList<ParameterData>();
	}

	/**
	 * Arrange the components on a JPanel for placing THIS panel on a wizard panel
	 */

	private void layoutMainPanel() {
		// Builds a template row panel, a table panel, a name and type panel and the button panel,
		// then places them in mainPanel. mainPanel fills the whole panel through a one-cell
		// GridLayout.
		JPanel templateDetailsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		// gridx RELATIVE places each add in the next column of row gridy: label, then field, then
		// the pair of buttons.
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		JLabel queryTemplateLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_QUERY_TEMPLATE"));
		queryTemplateLabel.setLabelFor(queryTemplateField);
		templateDetailsPanel.add(queryTemplateLabel, c);
		queryTemplateLabel.setFocusable(false);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		templateDetailsPanel.add(queryTemplateField, c);

		JPanel resetPanel = new JPanel( new GridBagLayout());
		GridBagConstraints f = new GridBagConstraints();
		f.anchor = GridBagConstraints.FIRST_LINE_START;
		f.insets = new Insets(0,0,0,5);
		
		resetPanel.add(queryTemplateChooserButton,f);
		resetPanel.add(resetQueryButton,f);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		templateDetailsPanel.add(resetPanel, c);

		// Add display template field
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridx = GridBagConstraints.RELATIVE;
		// The second row holds the display template label, field and buttons with the same column
		// weights.
		c.gridy++;
		JLabel displayTemplateLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_DISPLAY_TEMPLATE"));
		
		displayTemplateLabel.setLabelFor( displayTemplateField );
		templateDetailsPanel.add(displayTemplateLabel, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		templateDetailsPanel.add(displayTemplateField, c);
		
		JPanel displayResetPanel = new JPanel( new GridBagLayout());
		f = new GridBagConstraints();
		f.anchor = GridBagConstraints.FIRST_LINE_START;
		f.insets = new Insets(0,0,0,5);
		
		displayResetPanel.add(displayTemplateChooserButton,f);
		displayResetPanel.add(resetDisplayButton,f);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		templateDetailsPanel.add(displayResetPanel, c);
		// Add the table panel
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new GridBagLayout());
		GridBagConstraints bc = new GridBagConstraints();

		bc.anchor = GridBagConstraints.CENTER;
		bc.weightx = 1;
		bc.weighty = 0;
		bc.gridy = 0;
		bc.gridx = GridBagConstraints.RELATIVE;
		bc.fill = GridBagConstraints.HORIZONTAL;
		JLabel paramLabel = new JLabel(Workbench.getLocalizer().getLabel("XLBL_PARAMETERS"));
		paramLabel.setOpaque(true);
		paramLabel.setBackground(Color.lightGray);
		paramLabel.setFont(new Font(null, Font.BOLD, 12));
		tablePanel.add(paramLabel, bc);

		JScrollPane pane = new WorkbenchScrollPane(parameterTable);
		pane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		pane.setPreferredSize(new Dimension(400, 100));
		// Columns 0 to 2 must already exist, since getColumn throws for a missing index. The model
		// is set in createLayoutObjects, which runs first.
		for (int i = 0; i < 3; i++) {
			parameterTable.getColumnModel().getColumn(i).setCellRenderer(new ColumnColorRenderer());
		}

		// Preferred widths 100, 250 and 50 give most room to column 1, the column that delete and
		// clear write values into.
		TableColumn col = parameterTable.getColumnModel().getColumn(0);
		int width = 100;
		col.setPreferredWidth(width);
		col = parameterTable.getColumnModel().getColumn(1);
		width = 250;
		col.setPreferredWidth(width);

		col = parameterTable.getColumnModel().getColumn(2);
		width = 50;
		col.setPreferredWidth(width);

		bc.gridy++;
		bc.weightx = 1;
		bc.weighty = 0;
		// ipady adds 90 pixels to the scroll pane's minimum height so that several rows show.
		bc.ipady = 90;
		bc.gridx = GridBagConstraints.RELATIVE;
		bc.fill = GridBagConstraints.HORIZONTAL;

		tablePanel.add(pane, bc);

		
		//Add applet name, type, width and height
		JPanel imagePanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets( 5, 5, 5, 5 );
		d.gridy = 0;
		d.gridx = GridBagConstraints.RELATIVE;
		d.fill = GridBagConstraints.HORIZONTAL;
		d.anchor = GridBagConstraints.FIRST_LINE_START;
		d.weightx = 1;

		
		JLabel appletLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_APPLET_NAME"));
		appletLabel.setLabelFor( appletNameField );
        imagePanel.add(appletLabel, d);
		imagePanel.add(appletNameField, d);

        JPanel appletParametersPanel = new JPanel();
		appletParametersPanel.setLayout(new GridBagLayout());
		GridBagConstraints b = new GridBagConstraints();
		b.insets = new Insets(5, 5, 5, 5);
		b.gridx = GridBagConstraints.RELATIVE;
		b.gridy = 0;
		b.weightx = 1;

		appletParametersPanel.add(Workbench.getLocalizer().getJLabel("XLST_APPLET_UI5",appletTypes), b);
		appletParametersPanel.add(appletTypes, b);
		appletParametersPanel.add(Workbench.getLocalizer().getJLabel("XFLD_WIDTH",imageWidthField), b);
		// The defaults shown at start are the same constants renderApplet falls back to.
		imageWidthField.setText( DEFAULT_APPLET_WIDTH );
		appletParametersPanel.add(imageWidthField, b);
		appletParametersPanel.add(Workbench.getLocalizer().getJLabel("XFLD_HEIGHT",imageHeightField), b);
		imageHeightField.setText( DEFAULT_APPLET_HEIGHT);
		appletParametersPanel.add(imageHeightField, b);

        d.gridx = GridBagConstraints.RELATIVE;
        d.gridy++;
        d.weighty = 1;
        // Spanning two columns lets the type and size row sit under both the name label and the
        // name field.
        d.gridwidth = 2;
        d.fill = GridBagConstraints.HORIZONTAL;
		imagePanel.add(appletParametersPanel, d);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints e = new GridBagConstraints();
		e.insets = new Insets(5, 0, 5, 0);
		e.gridwidth = 1;
		e.fill = GridBagConstraints.VERTICAL;
		e.weightx = 1;
		e.weighty = 0;
		e.ipadx = 100;
		e.anchor = GridBagConstraints.FIRST_LINE_START;
		e.gridx = GridBagConstraints.RELATIVE;
		// gridy starts as RELATIVE, which is -1, so the increment puts the name panel and the
		// template panel in row 0. The next increment puts the table in row 1.
		e.gridy++;

       mainPanel.add(imagePanel,e);
        
		// Add the template detail panel
		e.gridwidth = 1;
		e.fill = GridBagConstraints.HORIZONTAL;
		e.gridx = GridBagConstraints.RELATIVE;
		e.weightx = 1;
		e.ipadx = 80;
		mainPanel.add(templateDetailsPanel, e);

		e.gridy++;
		e.gridwidth = 2;
		e.fill = GridBagConstraints.HORIZONTAL;
		e.gridx = GridBagConstraints.RELATIVE;
		e.ipadx = 80;
		mainPanel.add(tablePanel, e);

        
//		Buttons
		e.fill = GridBagConstraints.HORIZONTAL;
        e.ipady = 0;
        e.weighty=1;
        e.anchor=GridBagConstraints.LAST_LINE_END;
		e.insets = new Insets(10, 0, 10, 0);
		e.gridx = 1;
		e.gridwidth = 2;
		// The buttons go in row 2 from column 1, under the template panel, anchored to the lower
		// right.
		e.gridy = 2;
		e.weightx = 1;
		buttonPanel = layoutGenerateButtonPanel();
		mainPanel.add(buttonPanel, e);
		// When the table's vertical scroll bar gains focus, focus moves on to the buttons, so
		// tabbing does not stop on the scroll bar.
		pane.getVerticalScrollBar().addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				buttonPanel.requestFocusInWindow();
			}

			@Override
			public void focusLost(FocusEvent e) {
			}});
		setLayout(new GridLayout(1, 1));
		add(mainPanel);
		
	}

	/**
	 * Insert alone has weightx 1 and every cell anchors LAST_LINE_END, so the spare width goes to
	 * the insert cell and all five buttons gather at the right edge.
	 */
	private JPanel layoutGenerateButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.anchor = GridBagConstraints.LAST_LINE_END;
		d.weightx = 1;
		d.insets = new Insets(0,0,0,5);
		buttonPanel.add(insertButton,d);
		d.weightx = 0;
		d.insets = new Insets(0,5,0,5);
		buttonPanel.add(deleteButton,d);
		d.weightx = 0;
		d.insets = new Insets(0,5,0,5);
		buttonPanel.add(clearButton,d);
        d.weightx = 0;
		d.insets = new Insets(0,5,0,10);
        buttonPanel.add(cancelButton,d);
        d.weightx = 0;
		d.insets = new Insets(0,5,0,10);
        buttonPanel.add(helpButton,d);
		return buttonPanel;
	}

	/**
	 * Render the APPLET tag
	 * 
	 * @return appletBuffer - Buffer holding the APPLET tag
	 */

	private StringBuffer renderApplet() {
        // Builds an APPLET element whose CODE is the selected type text, then optional template
        // PARAMs, then one PARAM for each changed parameter.
        String strAppletName = appletNameField.getText();
        String strApplet = (String)appletTypes.getSelectedItem();
		String strWidth = imageWidthField.getText();
		String strHeight = imageHeightField.getText();
		StringBuffer appletBuffer = new StringBuffer();
        // Untitled is used only if getText returns null; an empty name is written as NAME="".
        if (strAppletName == null)
        {
            strAppletName = "Untitled";
        }

		int nWidth = LHUtilFunctions.parseIntegerValue(strWidth);
		// A width that parses to 0 falls back to the default, so "0" in the field gives
		// WIDTH="640"; height works the same way with 400.
		if (nWidth == 0)
		{
			nWidth = DEFAULT_APPLET_WIDTH;
		}
		int nHeight = LHUtilFunctions.parseIntegerValue(strHeight);
		if (nHeight == 0)
		{
			nHeight = DEFAULT_APPLET_HEIGHT;
		}
		appletBuffer.append("<APPLET NAME=\"" + strAppletName + "\" CODEBASE=\"" + "/XMII/Classes" + "\" CODE=\"" +strApplet +
						    "\" ARCHIVE=\"illum8.zip\" WIDTH=\"" + nWidth + "\" HEIGHT=\"" + nHeight + "\" MAYSCRIPT>");
		appletBuffer.append("\n");
		// Template PARAM lines are written only for non-empty fields, so a panel with no templates
		// emits just the size attributes and changed parameters.
		if (!StringUtil.isNullOrEmpty(queryTemplateField.getText())) {
			appletBuffer.append("<PARAM NAME = \"QueryTemplate\" VALUE=\"" + queryTemplateField.getText() + "\">");
			appletBuffer.append("\n");
		}

		if (!StringUtil.isNullOrEmpty(displayTemplateField.getText())) {
			appletBuffer.append("<PARAM NAME = \"DisplayTemplate\" VALUE=\"" + displayTemplateField.getText() + "\">");
			appletBuffer.append("\n");
		}

		ParameterData paramData = null;
		int numOfParams = changedParams.size();
		// Only edited parameters are written, in the order valueChanged recorded them; a parameter
		// edited twice appears once, at the place of its last edit.
		for (int i = 0; i < numOfParams; i++) {
			paramData = changedParams.get(i);
			appletBuffer.append("<PARAM NAME=\"" + paramData.getParamName() + "\" VALUE=\"" + paramData.getParamValue() + "\">");
			appletBuffer.append("\n");

		}
		appletBuffer.append("</APPLET>");
		appletBuffer.append("\n");
		return appletBuffer; // return the script
	}
	
    /**
     * Builds a SCRIPT block that creates the selected client object from the display and query
     * template paths, applies changed parameters, draws it into div1 and appends that DIV.
     */
    private StringBuffer renderUI5(String ui5Type)
    {
        String strAppletName = appletNameField.getText().trim();
        // A blank name falls back to a variable name chosen by type; any type not named here gets
        // "i5Command".
        if(StringUtil.isNullOrEmpty(strAppletName)){
        	if("i5Chart".equals(ui5Type))
        		strAppletName="c";
        	else if("i5Grid".equals(ui5Type))
        		strAppletName="g";
			else if ("i5SPCChart".equals(ui5Type))
				strAppletName = "i5SPC";
        	else if(UIELEMENTLIST.equals(ui5Type))
        		strAppletName="uiElementList";
        	else
        		strAppletName="i5Command";
        }
        
        
        String queryTemplateName = queryTemplateField.getText();
        String dispTemplateName = displayTemplateField.getText();
        // The field text is used as-is with "px" appended, so 640 becomes "640px" and an empty
        // field becomes just "px"; no zero fallback applies here.
        String strWidth = imageWidthField.getText()+"px";
        String strHeight = imageHeightField.getText()+"px";
        StringBuffer ui5TextBuffer = new StringBuffer();

        ui5TextBuffer.append("\t<SCRIPT>");
        if ("i5Chart".equals(ui5Type)) {
			ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append("var " + strAppletName + " = new com.sap.xmii.chart.hchart.i5Chart(\"" + dispTemplateName + "\", \"" + queryTemplateName + "\");");
            ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append(strAppletName + ".setChartWidth(\"" + strWidth + "\");");
            ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append(strAppletName + ".setChartHeight(\"" + strHeight + "\");");
            ui5TextBuffer.append("\n");
        }
        else if ("i5Grid".equals(ui5Type)) {
			ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append("var " + strAppletName + " = new com.sap.xmii.grid.init.i5Grid(\"" + dispTemplateName + "\", \"" + queryTemplateName + "\");");
            ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append(strAppletName + ".setGridWidth(\"" + strWidth + "\");");
            ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append(strAppletName + ".setGridHeight(\"" + strHeight + "\");");
            ui5TextBuffer.append("\n");
        }
		else if ("i5SPCChart".equals(ui5Type)) {
			ui5TextBuffer.append("\n\t\t");
			ui5TextBuffer.append("var " + strAppletName + " = new com.sap.xmii.chart.hchart.i5SPCChart(\"" + dispTemplateName + "\", \"" + queryTemplateName + "\");");
			ui5TextBuffer.append("\n\t\t");
			ui5TextBuffer.append(strAppletName + ".setChartWidth(\"" + strWidth + "\");");
			ui5TextBuffer.append("\n\t\t");
			ui5TextBuffer.append(strAppletName + ".setChartHeight(\"" + strHeight + "\");");
			ui5TextBuffer.append("\n");
		}
        else if ("i5Command".equals(ui5Type)) {
			ui5TextBuffer.append("\n\t\t");
            ui5TextBuffer.append("var " + strAppletName + " = new com.sap.xmii.chart.hchart.i5Command(\"" + dispTemplateName + "\", \"" + queryTemplateName + "\");");
            ui5TextBuffer.append("\n");
        }
        else if (UIELEMENTLIST.equals(ui5Type)) {

        	// UIElementList first registers and loads its control module, then builds it from an
        	// object literal. The dynamic data source points at the query template and the display
        	// template is not used.
        	ui5TextBuffer.append("\n\t\tjQuery.sap.registerModulePath(\"CECustomControls\", \"/XMII/CompositionEnvironment/js/customControls\");");
            ui5TextBuffer.append("\n\t\tjQuery.sap.require(\"CECustomControls.UIElementList\");");
			ui5TextBuffer.append("\n\t\t");
        	ui5TextBuffer.append("var " + strAppletName + " = new com.sap.xmii.ui.UIElementList({\n");
        	ui5TextBuffer.append("\t\t\ttextSize: \"16\",\n");
        	ui5TextBuffer.append("\t\t\twidth: \"" + strWidth + "\",\n");
        	ui5TextBuffer.append("\t\t\theight: \"" + strHeight + "\",\n");
        	ui5TextBuffer.append("\t\t\tvisible: true,\n");
        	ui5TextBuffer.append("\t\t\tenabled: true,\n");

        	ui5TextBuffer.append("\t\t\tstaticDataSource: [{\"key\" : \"\", \"value\" : \"\" }],\n");
        	ui5TextBuffer.append("\t\t\tdynamicDataSource: {\"queryName\": \"" + queryTemplateName + "\",\"keyColumnName\":\"\",\"valueColumnName\":\"\",\"parameters\":[]},\n");
        	ui5TextBuffer.append("\t\t\ttype: \"static\"\n");
        	ui5TextBuffer.append("\t\t});");
			ui5TextBuffer.append("\n");
        }

        // For UIElementList only query parameters are written, as setDynamicParameter calls. For
        // other types, display parameters become setProperty calls on the chart template object
        // and query parameters become setters named from the parameter. Example: a changed query
        // parameter Foo with value 5 gives c.getQueryObject().setFoo("5"). A parameter that is
        // both display and query takes the display branch.
        for (ParameterData currParam : changedParams) {
        	if (UIELEMENTLIST.equals(ui5Type)) {
        		if (currParam.isQuery()) {
        			ui5TextBuffer.append("\t\t");
        			ui5TextBuffer.append(strAppletName + ".setDynamicParameter(\"" + currParam.getParamName() + "\", \"" + currParam.getParamValue() + "\");");
        			ui5TextBuffer.append("\n");
        		}
        		continue;
        	}        	
        	if (currParam.isDisplay()) {
				 ui5TextBuffer.append("\t\t");
	             ui5TextBuffer.append(strAppletName + ".getChartTemplateObject().setProperty(\"" + currParam.getParamName() + "\",\"" + currParam.getParamValue() + "\");");
	             ui5TextBuffer.append("\n");
        	} else if (currParam.isQuery()) {
				ui5TextBuffer.append("\t\t");
	        	ui5TextBuffer.append(strAppletName + ".getQueryObject().set" + currParam.getParamName() + "(\"" + currParam.getParamValue() + "\");");
	        	ui5TextBuffer.append("\n");
        	}
        }
		ui5TextBuffer.append("\t\t");
        // UIElementList controls are attached with placeAt; the other objects are drawn with draw,
        // always into the fixed id div1.
        if (UIELEMENTLIST.equals(ui5Type)) {
        	ui5TextBuffer.append(strAppletName + ".placeAt(\"div1\");");
		} else {
			ui5TextBuffer.append(strAppletName + ".draw(\"div1\");");
		}
        ui5TextBuffer.append("\n");
        ui5TextBuffer.append("\t</SCRIPT>");
        ui5TextBuffer.append("\n");
        ui5TextBuffer.append("\t<DIV id=\"div1\"></DIV>");
        ui5TextBuffer.append("\n");
        
        return ui5TextBuffer;
    }

	/**
	 * Handler for the Table selection. On making a selection, a cell editor should allow the user to change
	 * the parameter value.
	 * 
	 * @param e -
	 *            The ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent e) {

		// Only a row that is being edited is recorded as changed

		int indexOfSelectedRow = (parameterTable.getEditingRow() == e.getFirstIndex()) ? e.getFirstIndex() : e.getLastIndex();
		// Intermediate events while the selection is still moving are skipped; only the final one
		// is handled.
		if (e.getValueIsAdjusting()) {
			return;
		}

		if (e.getSource() == parameterTable.getSelectionModel() && parameterTable.getRowSelectionAllowed()) {
			// Only the row being edited is recorded; with no edit getEditingRow is -1 and nothing
			// changes. Example: editing row 3 and clicking row 5 gives first 3 and last 5, the
			// editing row equals the first index, and row 3's data moves to the end of
			// changedParams.
			if (indexOfSelectedRow == parameterTable.getEditingRow()) {
				ParameterData paramData = parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(indexOfSelectedRow));

				int index = changedParams.indexOf(paramData);
				if (index > -1)
					changedParams.remove(index);
				changedParams.add(paramData);
			}
		}
	}

	/**
	 * This method sets the query parameters in the parameter description table.
	 */
	private void setQueryParams() {
		// Loads the query template's parameters twice, one copy for editing and one kept untouched
		// as the originals, and reloads the display parameters the same way. Pending display edits
		// are copied into the fresh display objects so they survive a query template change.
		// Callers drop the old query edits before calling this.
		List<ParameterData> originalqueryParameters = null;
        // The two sets are created lazily and shared with setDisplayParams; both are cleared so
        // each call starts from nothing.
        if (paramSet == null) {
            paramSet = new TreeSet<ParameterData>();
            originalParamSet = new TreeSet<ParameterData>();
        }
        paramSet.clear();
        originalParamSet.clear();
        
        // A null or empty field means no query template, leaving the query lists null.
        if (queryTemplateField.getText() != null && !queryTemplateField.getText().equals("")) {
            queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
            originalqueryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(), queryTemplateField.getText(), "Query");
			paramSet.addAll(queryParameters);
        } else {
            queryParameters = null;
            originalqueryParameters = null;
        }

        if (displayTemplateField.getText() != null && !displayTemplateField.getText().equals("")) {
			displayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),displayTemplateField.getText(), "Display");		
			// Matching is by equals against the fresh display objects; the edited value is copied
			// onto the match so the table shows it.
			for(int i = 0; i < changedParams.size(); i++){
				ParameterData p = changedParams.get(i);
				if(displayParameters.contains(p)) {
					int index = displayParameters.indexOf(p);
					ParameterData pData = displayParameters.get(index);
					pData.setParamValue(p.getParamValue());
				}
			}          
            List<ParameterData> originalDisplayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),displayTemplateField.getText(), "Display");
			paramSet.addAll(displayParameters);
            originalParamSet.addAll(originalDisplayParameters);
        } 
        	
        if (originalqueryParameters != null)
			originalParamSet.addAll(originalqueryParameters);
		
		// New lists are built on every call, ordered as the TreeSets iterate. originalParams is
		// what delete and clear read original values from.
		sParams = new ArrayList<ParameterData>(paramSet);
        originalParams = new ArrayList<ParameterData>(originalParamSet);
        parameterTableModel.addData(sParams);
	}
    
    /**
     * Mirror of setQueryParams with the roles swapped: display parameters are loaded fresh, and
     * pending query edits are copied onto newly loaded query parameters.
     */
    private void setDisplayParams() {
        List<ParameterData> originalDisplayParameters = null;
        if (paramSet == null) {
            paramSet = new TreeSet<ParameterData>();
            originalParamSet = new TreeSet<ParameterData>();
        }
        paramSet.clear();
        originalParamSet.clear();

        if (displayTemplateField.getText() != null && !displayTemplateField.getText().equals("")) {
            displayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),displayTemplateField.getText(), "Display");
            originalDisplayParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),displayTemplateField.getText(), "Display");
            paramSet.addAll(displayParameters);
        } else {
            displayParameters = null;
            originalDisplayParameters = null;
        }
        
        if (queryTemplateField.getText() != null && !queryTemplateField.getText().equals("")) {
            queryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),queryTemplateField.getText(), "Query");
            // The kept edits are the query ones, since the callers of this method have just
            // dropped the display edits.
            for(int i = 0; i < changedParams.size(); i++){
                ParameterData p = changedParams.get(i);
                if(queryParameters.contains(p)) {
                    int index = queryParameters.indexOf(p);
                    ParameterData pData = queryParameters.get(index);
                    pData.setParamValue(p.getParamValue());
                }
            }
            List<ParameterData> originalqueryParameters = IlluminatorTemplateHandler.LoadTemplateParameters(HostConnection.getServiceConnection(),queryTemplateField.getText(), "Query");
            paramSet.addAll(queryParameters);           
            originalParamSet.addAll(originalqueryParameters);
        } 
    
        if (originalDisplayParameters != null)
            originalParamSet.addAll(originalDisplayParameters);
        
        sParams = new ArrayList<ParameterData>(paramSet);
        originalParams = new ArrayList<ParameterData>(originalParamSet);
        parameterTableModel.addData(sParams);
    }

	/**
	 * This method assembles a string buffer for holding the value of the selected row of the parameters
	 * table.
	 * 
	 * @return A String buffer containing the parameter descriptions of the selected row
	 */

	public String renderTag() {
		StringBuffer appletBuffer = new StringBuffer();
		int row = parameterTable.getSelectedRow();
		if (row > -1) {
			ParameterData rowData = parameterTableModel.getDataAt(((SortDecorator) parameterTable.getModel()).modelIndex(row));
			appletBuffer.append("<PARAM NAME=\"" + rowData.getParamName() + "\" VALUE=\"" + rowData.getParamValue() + "\">");
		}
		return appletBuffer.toString();
	}

	/*
	 * The template type is the file type of the dropped template, a query or a display template.
	 */
	public void refresh(int templateType, String fieldText) {
			
		// The query branch matches pressing Enter in the query field. The display branch does the
		// same file tree lookup as the Enter path but leaves the combo selection unchanged.
		if ( IFileInfo.QUERY_TEMPLATE_TYPE == templateType ) {
			queryTemplateField.setText(fieldText);
			removeQueryParams(true);
			setQueryParams();
		} else if ( IFileInfo.DISPLAY_TEMPLATE_TYPE == templateType) {
			displayTemplateField.setText(fieldText);
			removeQueryParams(false);
			String fileName = displayTemplateField.getText();
			WorkbenchHandle tempFileHandle = new WorkbenchFolder(fileName);
			DefaultMutableTreeNode node = ContentFileBrowser.getInstance().getFileTreeModel().getNode(tempFileHandle);
			if (node != null && node.getUserObject() instanceof AbstractFileInfo) {
				tempFileHandle = (AbstractFileInfo) node.getUserObject();
				if (tempFileHandle instanceof TemplateInfo) {
					appletCode = ((TemplateInfo) tempFileHandle).getSubType();
				}						
			}
			setDisplayParams();
			
		} 
	}
    
    /**
     * Sends an Admin Inspector request to the Illuminator service and returns the Method value of
     * every Row in the reply, in reply order. With all three filters null the query is
     * "Service=Admin&Mode=Inspector&content-type=text/xml". Any failure, including a fatal error
     * element in the reply, is logged and returns null.
     */
    private String[] getAppletTypes(String appletType, String methodName, String queryType)
    {
        ServiceConnection conn = HostConnection.getServiceConnection();

        StringBuffer sQuery = new StringBuffer();
        sQuery.append("Service=Admin&");
        sQuery.append("Mode=Inspector");

        if( appletType != null ) {
            sQuery.append("&name=" + appletType );
        }

        if( methodName != null ) {
            sQuery.append("&method=" + methodName );
        }

        if( queryType != null ) {
            sQuery.append("&queryType=" + queryType );
        }
        sQuery.append( "&content-type=text/xml" );

        Document doc;
        try
        {
            String content = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sQuery.toString() );
            doc = XMLHandler.createDocument(content);
            List<String> appletList = new ArrayList<String>();

            Element eError = IllumXmlUtilities.getFatalErrorFromDocument( doc );

            // A fatal error in the reply is turned into an exception so that it takes the same
            // log-and-null path as a transport or parse failure.
            if( eError != null )
                throw new LHException(XMLHandler.getNodeValue( eError ) );

            // Each Row under Rowsets/Rowset gives one entry, so an empty rowset yields an empty
            // array instead of null.
            NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
            int nParams = nlParams.getLength();

            for (int i = 0; i < nParams; i++)
            {
            	Element row = (Element) nlParams.item(i);
                appletList.add( XMLHandler.getElementValueByTagName(row, "Method"));
            }

            return appletList.toArray(new String[appletList.size()]);
        }
        catch (Exception e)
        {
        	LOG.error("Unable to retrieve the appletTypes or objectMethods", e);
        	return null;
        }


    }


}
