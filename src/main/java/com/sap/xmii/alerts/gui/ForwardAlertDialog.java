/*
 * Configures an action with two static inputs: a list of alert IDs kept in a one-column table and
 * a multi-select list of roles. The constructor builds the widgets and fills the role list from
 * the role catalog; load lays out the form and then restores the saved AlertId rows and Roles
 * selection from the action configuration, and saveData writes both back as lists of
 * PrimitiveVariantData. The Add and Delete actions are the only way the alert ID table changes,
 * with Add rejecting empty names and asking before overwriting a duplicate.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.NoHTMLTableCellRenderer;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.gui.workbench.TextEditorDialog;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ForwardAlertDialog extends BaseConfigurationDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Taken from Workbench in the constructor and used by createLayoutObjects for the field
	 * labels.
	 */
	private Localizer localizer;
	private JLabel alertIdLabel;
	private JTable alertIdTable;
	/**
	 * Single-column model with one alert ID string per row; saveData reads column 0 of every row
	 * in order.
	 */
	private DefaultTableModel alertIdTableModel = null;
	private JButton addAlertIdButton;
	private JButton deleteAlertIdButton;
	private JLabel rolesLabel;
	
	/**
	 * Role picker whose list model is built from getAllRoles; its selected values become the Roles
	 * input.
	 */
	private ButtonedSelectListPanel rolesPanel;
	
	public ForwardAlertDialog() {
		super(500, 800, "XTIT_FORWARD_ALERT");
		
	    localizer = Workbench.getLocalizer();
	    // Runs after localizer is assigned because createLayoutObjects builds labels through it.
	    createLayoutObjects();
	}

	protected void createLayoutObjects() {
		
		    //Initialize table model    
			alertIdTableModel = new DefaultTableModel(){
	            public boolean isCellEditable(int row, int col){
	                return false;
	            }
	        };
	        alertIdTableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_ALERT_ID"));        
	        
		    alertIdTable = new JTable(alertIdTableModel);  
		    alertIdTable.getColumnModel().getColumn(0).setCellRenderer(new NoHTMLTableCellRenderer(0));
		    alertIdTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		    alertIdTable.getTableHeader().setVisible(true);
		    alertIdTable.setSize(200, 80);
			// Delete is enabled exactly while at least one row is selected; it starts disabled
			// until the first selection.
			alertIdTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
	            public void valueChanged(ListSelectionEvent e){
	                if (alertIdTable.getSelectedRowCount() > 0){
	                	deleteAlertIdButton.setEnabled(true);
	                } else {
	                    deleteAlertIdButton.setEnabled(false);  
	                }
	            }
	        });			
		    
		    alertIdLabel = localizer.getJLabel("XFLD_ALERT_ID",alertIdTable);
		    
		    addAlertIdButton = new JButton(new ForwardAlertDialog.AddShortTextAction());
		    
	        deleteAlertIdButton = new JButton(new ForwardAlertDialog.DeleteShortTextAction());
	        deleteAlertIdButton.setEnabled(false);
	        
	        getContentPane().setLayout(new GridBagLayout());
	        
	        // The role list accepts several non-adjacent selections, and saveData stores each
	        // selected value as a separate Roles entry.
	        rolesPanel = new ButtonedSelectListPanel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, new Dimension(300,540));        
	        rolesPanel.getList().setModel(new WorkbenchListModel(getAllRoles()));
	        rolesLabel = localizer.getJLabel("XFLD_ROLES",rolesPanel);
		
	}
	/**
	 * Fetches role names from the catalog and joins them into one string with
	 * WorkbenchUtils.listToString, the form from which the WorkbenchListModel is built here.
	 */
	public String getAllRoles()
	{
		List<String> allRolesList = new ArrayList<String>();
		allRolesList = ClientCatalogUtilities.GetRoleList();
		String allRolesString = WorkbenchUtils.listToString(allRolesList);
		return allRolesString;
	}
	
	/**
	 * Builds the scrollable form: the alert ID label and table in row 0, their Add and Delete
	 * buttons under the table in row 1, then the roles label and list in row 2, with the OK/Cancel
	 * panel anchored at the line end below the scroll pane.
	 */
	private void layoutMainPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = ParameterPanel.parameterPanelInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        
        //////////////////////////////////////////
        //Add Alert ID
        ///////////////////////////////////////////
        
        c.gridwidth = 1;
        c.weightx = 0.1;
        panel.add(alertIdLabel, c);
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1;
        c.weighty = 0;       
        JScrollPane pane = new JScrollPane(alertIdTable);
        pane.setPreferredSize(new Dimension(300, 80));
        panel.add(pane, c);
        c.gridy++;
        c.gridwidth = 1;
        panel.add(createShortTextButtonPanel(), c);

        ///////////////////////////////////////////
        //Select Roles
        ///////////////////////////////////////////
        
        c.gridx = 0;
        c.gridy += 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        panel.add(rolesLabel,c);
        c.gridx += 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0.4;
        panel.add(rolesPanel, c);
        
       
        JPanel mainPanel = new JPanel(new BorderLayout());
        // PAGE_START keeps the form at its preferred height at the top instead of stretching it
        // over the whole scroll pane.
        mainPanel.add(panel, BorderLayout.PAGE_START);
        JScrollPane mainScrollpane = new JScrollPane(mainPanel);
        mainScrollpane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        mainScrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainScrollpane, d);
        d.gridy = 1;
        d.weighty = 0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;        
        createOKCancelPanel(this, d);
        
    }
	
	  private JPanel createShortTextButtonPanel() {
	        JPanel buttonPanel = new JPanel(new GridBagLayout());
	        GridBagConstraints c = new GridBagConstraints();
	        c.gridx = 0;
	        c.gridy = 0;
	        c.insets = ParameterPanel.parameterPanelInsets;
	        c.anchor = GridBagConstraints.FIRST_LINE_START;
	        c.fill = GridBagConstraints.NONE; 
	        c.gridwidth = 1;       
	        buttonPanel.add(addAlertIdButton, c);
	        c.gridx++;
	        c.fill = GridBagConstraints.NONE; 
	        c.gridwidth = 1;        
	        buttonPanel.add(deleteAlertIdButton, c);
	        return buttonPanel;
	    }
	  
	/**
	 * Lays out the form before filling it, then restores the saved inputs; any exception stops
	 * loading at that point and is only logged, so a failure while reading alert IDs also skips
	 * the roles.
	 */
	protected void load() {
		this.layoutMainPanel();
        
	        try {
		        IActionConfiguration config = getConfiguration();       
	            /**
	             * Loading AlertId table data
	             */
		        if ( (config.getStaticInput("AlertId") != null) &&   (!config.getStaticInput("AlertId").listValue().isEmpty())){            
	            	 //remove all rows before adding the configured ones
		        	for(int cl = alertIdTableModel.getRowCount() - 1; cl >= 0; cl--)
		        	{
		        		alertIdTableModel.removeRow(cl);
		        	}
			        Iterator iter = config.getStaticInput("AlertId").listValue().iterator();
			        while (iter.hasNext()) {
			            // Each saved entry is cast to PrimitiveVariantData, and its string value
			            // becomes one row.
			            PrimitiveVariantData currAlertId = (PrimitiveVariantData)iter.next();
			            alertIdTableModel.addRow(new Object[] { currAlertId.stringValue().toString() });
			        }
		        }
		    
	        	
	            /**
	             * Loading Roles list
	             */
		        if (config.getStaticInput("Roles") != null) {
		        	
		        	// Fetches the role list again to turn saved role names into row indices.
		        	List<String> allRoles = ClientCatalogUtilities.GetRoleList();
		        	// List.toString renders a list whose first element is an empty string as "[,
		        	// ...", so this drops that blank leading entry before indices are computed;
		        	// e.g. ["", Admin, User] becomes [Admin, User] and User maps to index 1.
		        	if (allRoles.toString().startsWith("[,"))
		        		allRoles.remove(0);
		        	
		        	List<Integer> selectedIndices = new ArrayList<Integer>();
		        	int noOfSelectedRoles = config.getStaticInput("Roles").listValue().size();
	
	                // Matching is case-insensitive and records the index of the first equal role
	                // name, so a saved "admin" selects Admin; saved names with no match add no
	                // index.
	                for(int i=0; i<noOfSelectedRoles; i++)
		        	{ 
	                	String selectedRole = config.getStaticInput("Roles").listValue().get(i).stringValue();
                		for ( String currRole: allRoles)
		            	{
			            		if(selectedRole.equalsIgnoreCase(currRole))
		            				selectedIndices.add(allRoles.indexOf(currRole));
		            		
			        	}
                	}
	                
	                // Unboxes the collected indices into the int array setSelectedIndices takes;
	                // an empty array leaves no role selected.
	                int selectionIndex[] = new int[selectedIndices.size()];
	                for(int j=0;j<selectedIndices.size();j++)
	                	selectionIndex[j] = selectedIndices.get(j).intValue();
	                
	                rolesPanel.getList().setSelectedIndices(selectionIndex);
	                
		        }
	        } catch (Exception e) {
	            ConsoleLogger.error("Unable to load transaction data", e);
	        }
	    }
	  
	
	  /**
	   * Writes the table rows, in order, as the AlertId list and the selected roles as the Roles
	   * list; a conversion failure is only logged, and if it occurs on AlertId, Roles is not
	   * written.
	   */
	  protected void saveData() {
		  IActionConfiguration config = getConfiguration();
	        try {
	            config.setStaticInput("AlertId", new VariantData(convertToList(alertIdTableModel)));
	            config.setStaticInput("Roles", new VariantData(convertToList(rolesPanel.getList().getSelectedValues())));

	        } catch (DataConversionException e) {
	            ConsoleLogger.error("Incompatiable datatype conversion", e);
	        }
	    }
	  
	 /**
	  * Prompts for an alert ID and reopens the text dialog until it yields a new non-empty ID, an
	  * approved overwrite, or the user closes it without OK.
	  */
	 private class AddShortTextAction extends AbstractAction {
	        public AddShortTextAction() {
	            this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
	        }

	        public void actionPerformed(ActionEvent e) {
	            if ( alertIdTable.isEditing() ){
	            	alertIdTable.getCellEditor().stopCellEditing();
	            }
	            String name = "";
	            TextEditorDialog dialog = new TextEditorDialog();
	            dialog.setTitle( Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP") );
	            dialog.setName(name);
	            dialog.setVisible(true);
	            // wasOKPressed stays true after an OK, so each branch that reopens the dialog
	            // first resets bWasOKPressed; a later Cancel then ends the loop.
	            while (dialog.wasOKPressed()){
	                // Input is trimmed before the duplicate lookup and the empty check, so " A1 "
	                // matches an existing row A1 and a name of only spaces counts as empty.
	                name = dialog.getText().trim();
	                int idx = indexOf(name, alertIdTableModel);
	                if ( StringUtil.isNullOrEmpty(name)){
	                    WorkbenchOptionPane.showErrorDialog(ForwardAlertDialog.this,
	                        Workbench.getLocalizer().getError("NO_NAME_DEFINED") );
	                    dialog.bWasOKPressed = false;
	                    dialog.setVisible(true);
	                }else if ( idx <= -1 ){
	                    //Add the row
	                    ((DefaultTableModel)alertIdTable.getModel()).addRow(new Object[]{name});
	                    break;

	                }else{
	                    //Confirm replacement...
	                    int result = WorkbenchOptionPane.showConfirmDialog(ForwardAlertDialog.this,
	                        Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE") );
	                    // A confirmed overwrite removes and reinserts the row at the same index,
	                    // keeping its position; e.g. rows A1, B2 with input B2 replace row 1 and
	                    // the order stays A1, B2.
	                    if ( result == JOptionPane.YES_OPTION ){
	                        //Replace the row
	                        ((DefaultTableModel)alertIdTable.getModel()).removeRow(idx);
	                        ((DefaultTableModel)alertIdTable.getModel()).insertRow(idx, new Object[]{name});
	                        break;
	                    }else{
	                        dialog.bWasOKPressed = false;
	                        dialog.setVisible(true);
	                    }
	                }
	            }
	        }
	    }
	 
	 /**
	  * Returns the first row whose column-0 value equals key exactly (case-sensitive), or -1 for a
	  * null key or no match; the loop stops as soon as keyIdx is set.
	  */
	 private int indexOf(String key, DefaultTableModel tableModel ){
	        if ( key == null ){
	            return -1;
	        }
	        DefaultTableModel model = tableModel;
	        String iter;
	        int keyIdx = -1;
	        for ( int i=0; keyIdx==-1 && i<model.getRowCount(); i++ ){
	            iter = (String)model.getValueAt(i, 0);
	            if ( key.equals(iter) ){
	                keyIdx = i;
	            }
	        }
	        return keyIdx;
	    }

	 private class DeleteShortTextAction extends AbstractAction {
	       
	        public DeleteShortTextAction() {
	            this.putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
	        }

	        /**
	         * Removes selected rows from the highest index down, because JTable.getSelectedRows
	         * lists them in ascending order and each removal shifts later rows up; e.g. with rows
	         * 1 and 3 selected, removing 1 first would move the old row 3 to index 2 and the wrong
	         * row would be deleted.
	         */
	        public void actionPerformed(ActionEvent e) {
	        	if ( alertIdTable.isEditing() ){
	        		alertIdTable.getCellEditor().stopCellEditing();
	            }
	        	int[] selectedIdx = alertIdTable.getSelectedRows();
	            for ( int i=selectedIdx.length-1; i>=0; i-- ){
	            	alertIdTableModel.removeRow(selectedIdx[i]);
	            }
	            
	        }
	    }
	 
	 
	 /**
	     * Converts the passed model to a list of PrimitiveVariantData as part
	     * of dataobject
	     * @param model
	     * @return List
	     */
	    private List<PrimitiveVariantData> convertToList( DefaultTableModel model){
	        List<PrimitiveVariantData> listData = new ArrayList<PrimitiveVariantData>();
	        // A null or empty model yields an empty list, not null, so saveData then stores an
	        // empty AlertId list.
	        if ( model != null && model.getRowCount() > 0 ){
	            for ( int i=0; i<model.getRowCount(); i++ ){
	        		listData.add(new PrimitiveVariantData(model.getValueAt(i,0).toString()));
	            }
	        }
	        return listData;
	    }
	    
	    /**
	     * Converts the passed List of objects to a list of PrimitiveVariantData as part
	     * of dataobject
	     * @param selectedItems
	     * @return List
	     */
	    private List<PrimitiveVariantData> convertToList( Object[] selectedItems){
	        // Unlike the table overload, a null array returns null instead of an empty list; each
	        // item is stored by its toString value.
	        List<PrimitiveVariantData> selectedItemList = null;
	        if ( selectedItems != null ){
	        	selectedItemList = new ArrayList<PrimitiveVariantData>();
	            for ( int i=0; i<selectedItems.length; i++ ){
	            	selectedItemList.add(new PrimitiveVariantData(selectedItems[i].toString()));
	            }
	        }
	        return selectedItemList;
	    }

}
