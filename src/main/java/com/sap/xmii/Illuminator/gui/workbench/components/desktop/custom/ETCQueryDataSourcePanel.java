/*
 * Builds an editor panel for an ETC query template: a server multi-select list, a mode combo box
 * and, for the Statistics mode only, a table of aggregate checkboxes with an integral-factor
 * field. The constructor creates the widgets, lays them out, fills them and restores their
 * selection from the template's Server, Mode, SelectedAggregates and IntegralFactor values. Only
 * after that does it attach the server listener, so restoring the selection writes nothing back.
 * Later user edits flow back to the template: server picks rewrite Server and adjust the modes,
 * mode picks write Mode, and row clicks toggle aggregates and write SelectedAggregates. The
 * aggregates map and selectedAggregates list are shared by the loader, the click handler and the
 * table rebuild.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOJoinedDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.ETCMethodPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.ui.AlternatingColorTable;
import com.sap.xmii.mdo.core.MDODefinition;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class ETCQueryDataSourcePanel extends AbstractCustomPanel implements ListSelectionListener
{
  

	private static final long serialVersionUID = 4748342980174643331L;

	/**
	 * Localized text used both as the single column header of the aggregate table and as the label
	 * beside the aggregate panel.
	 */
	private final String AGGREGATES           = Workbench.getLocalizer().getLabel("XCOL_AGGREGATES");
                                        	  
    private Parameter serverList;
    ButtonedSelectListPanel listPanel = null;
    
    private Parameter modeList;
    JComboBox modes = null;
  
    List<String> availableMDOsList = new ArrayList<String>();
    List<String> loadedMDOList;

    private DefaultTableModel aggregateTableModel;
    private JTable          aggregateTable = null;
    private ListSelectionModel aggregateTableSelectionModel = null;
    private JTextField                 integralFactor                     = null;
    private JPanel                 leftTopAggregatePanel       = null;


    /**
     * Maps each aggregate name to whether its box is checked; the table rows are rebuilt from this
     * map in the map's key order.
     */
    private Map<String, Boolean> aggregates = new TreeMap<String, Boolean>(ComparatorUtils.keysComparator);
    /**
     * Checked aggregate names in the order they were ticked; this list, not the map, is what gets
     * stored under SelectedAggregates.
     */
    private List<String>         selectedAggregates = new ArrayList<String>();

    private JLabel                                             integralFactorLabel        = null;
    private JLabel                                             aggregateslabel            = null;
    
    MDOJoinedDefinitionInfo definitionInfo;
    MDODefinition definition;
  
  public ETCQueryDataSourcePanel(ICategory category, IFileInfo file, String[] args)
  {
    // The order matters: layoutObjects places components that createLayoutObjects builds, and
    // setupTemplateUpdaters runs last so that populate's setSelectedIndices call does not trigger
    // the server listener and overwrite the stored Server value.
    super();
    setCategory(category);
    setFile(file);
    createLayoutObjects();
    layoutObjects();
    populate(category, file);
    setupTemplateUpdaters();
  }
  
  protected void createLayoutObjects()
  {
    
    serverList = new Parameter();
    serverList.setDisplayType("MultipleSelectListPanel");
    serverList.setDisplayArgs("Size=WIDE,Width=420,Height=175,DisallowNoSelection=true");
    serverList.setDisplayLabel("XFLD_AVAILABLE_SERVERS");
    serverList.setName("Server");
    listPanel = (ButtonedSelectListPanel)serverList.getDisplayComponent();
    
    modeList = new Parameter();
    modeList.setDisplayType("JComboBox");
    modeList.setDisplayArgs("Width=420,Height=23");
    modeList.setListeners("ETC Query Details,Retrieve Property Details,PICKPIMapping,Parameters");
    modes = (JComboBox)modeList.getDisplayComponent();
    
    
	// The listener writes the chosen mode to the template, shows the aggregate panel and its label
	// only when the mode is "Statistics" (case ignored), then notifies the parameters named in
	// setListeners through fireParameterChange.
	modes.addItemListener(new ItemListener(){
	  public void itemStateChanged(ItemEvent e)
	  {
		String selectedMode = (String) modes.getSelectedItem();
		((TemplateInfo) getFile()).setValue("Mode", selectedMode);
		
		if (selectedMode.equalsIgnoreCase("Statistics")) {
			leftTopAggregatePanel.setVisible(true);
			aggregateslabel.setVisible(true);
		}
		else
		{
			leftTopAggregatePanel.setVisible(false);
			aggregateslabel.setVisible(false);
		}
		modeList.fireParameterChange((ValueHolder)getFile());
      }
	}
	);
    
    aggregateTableModel = new DefaultTableModel() 
    		{
    			// No cell is editable; a click selects the row and valueChanged flips the box.
    			public boolean isCellEditable(int cellrow, int cellcol)
    			{
    				return false;
    			}
    		};
    	  
    // The table starts with zero rows, because setSecondariesData(null) returns an empty array;
    // rows appear once populateAggregates fills the map.
    aggregateTableModel.setDataVector(setSecondariesData(null), new Object[] {AGGREGATES});
    aggregateTable = new AlternatingColorTable();
    aggregateTable.setModel(aggregateTableModel);
       
    aggregateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    aggregateTable.setAutoscrolls(true);
    aggregateTable.setFocusable(true);

    aggregateTableSelectionModel = aggregateTable.getSelectionModel();
    // The panel itself handles row selection, and valueChanged turns each selection into a
    // checkbox toggle.
    aggregateTableSelectionModel.addListSelectionListener(this);

    // Each cell holds a JCheckBox object, so a custom renderer is needed to draw it as a checkbox
    // and not as its toString text.
    aggregateTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
    aggregateTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
  }
  
  protected void layoutObjects()
  {
	
	JPanel innerPanel = new JPanel();
	  
	// The aggregate label and panel go in the third grid row; their visibility is later switched
	// by the mode listener.
	aggregateslabel = Workbench.getLocalizer().getJLabel(AGGREGATES, leftTopAggregatePanel);
	leftTopAggregatePanel   = createHierarchyLeftTopAggregatePanel();
	leftTopAggregatePanel.setPreferredSize(new Dimension(420, 170));
	
	innerPanel.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
	  
    c.gridx = 0;
    c.gridy = 0;
    c.insets = ParameterPanel.parameterPanelInsets;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.weightx = 0.10;
    innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_SERVERS",
        listPanel), c);
    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.40;
    innerPanel.add(listPanel, c);

    
    
    c.gridx = 0;
    c.gridy++;
    c.insets = ParameterPanel.parameterPanelInsets;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.weightx = 0.10;
    innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MODES",
        modes), c);
    c.gridx++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.40;
    innerPanel.add(modes, c);
    
    c.gridx = 0;
    c.gridy++;
    c.insets = ParameterPanel.parameterPanelInsets;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.weightx = 0.10;
    innerPanel.add(aggregateslabel, c);
    c.gridx++;
    c.weightx = 0.40;
    innerPanel.add(leftTopAggregatePanel, c);
    
    setLayout(new BorderLayout());
    add(innerPanel, BorderLayout.PAGE_START);
   
  }
  
  private JPanel createHierarchyLeftTopAggregatePanel()
  {
    // The integral-factor field starts enabled here; populate and valueChanged enable it only
    // while "Integral" is among the selected aggregates.
    integralFactor        =  new WorkbenchTextField(20);
    integralFactorLabel   = Workbench.getLocalizer().getJLabel("XFLD_INTEGRAL_FACTOR", integralFactor);

    leftTopAggregatePanel = new JPanel(new GridBagLayout());

    leftTopAggregatePanel.setBorder(BorderFactory.createTitledBorder(""));

    GridBagConstraints c = new GridBagConstraints();
    c.insets =   new Insets(0, 0, 5, 5);
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.LINE_START;

    JScrollPane scroll = new JScrollPane(aggregateTable);
    scroll.setAutoscrolls(true);
    // Minimum and preferred size are both set to 100x100 so the GridBagLayout does not shrink the
    // scroll pane to nothing when the panel is narrow.
    scroll.setMinimumSize(new Dimension(100 , 100));
    scroll.setPreferredSize(new Dimension(100 , 100));
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.gridwidth = 2;
    leftTopAggregatePanel.add(scroll, c);
    c.fill = GridBagConstraints.NONE;
    c.gridwidth = 1;
    c.gridy++;
    
    c.weightx = 0.0;
    leftTopAggregatePanel.add(integralFactorLabel, c);
    
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 0.0;
    leftTopAggregatePanel.add(integralFactor, c);
      
    return leftTopAggregatePanel;
  }
  
  
  /**
   * Does nothing when file is null. Otherwise it loads the server list and selects the stored
   * servers, fills the modes and reselects the stored one, reloads the aggregates with the stored
   * selection, and sets the integral-factor field from the template.
   */
  public void populate(ICategory category,IFileInfo file) 
  {
    if(file != null)
    {
      TemplateInfo template = (TemplateInfo)file;
      
      populateServers();
      	

		Object server = ((TemplateInfo) getFile()).getValue("Server");
		String servers = server.toString();
		// Server is a comma-separated list. For example, "A,B" gives two lookups in the list
		// model, and any name not found there yields index -1.
		String[] selectedServers = servers.split(",");
		int[] selectedServersIndices = new int[selectedServers.length];
		List<String> availableServersList = new ArrayList<String>();
		availableServersList = listPanel.getList().getWorkbenchListModel().getRows();
		int selectedServerIndex;
		for (int j = 0; j < selectedServers.length; j++) {
			selectedServerIndex = availableServersList.indexOf(new DescribedItem(selectedServers[j]));
			selectedServersIndices[j] = selectedServerIndex;
		}
		listPanel.getList().setSelectedIndices(selectedServersIndices);
      
      // The stored mode is read before populateModes fills the combo box and selected afterwards,
      // because filling the box selects its first item and writes that back to the template.
      String selectedMode = ((TemplateInfo) getFile()).getValue("Mode");
	  populateModes(server);
	  if (selectedMode != null)
	      modes.setSelectedItem(selectedMode);
      
	  // The labelled block exits early when SelectedAggregates is null or empty, which keeps the
	  // current selectedAggregates list (initially empty).
	  snippet: {
	  String selAggregates = template.getValue("SelectedAggregates");
		  if(StringUtil.isNullOrEmpty(selAggregates))
		      break snippet;
		
		  selectedAggregates = WorkbenchUtils.stringToArrayList(selAggregates, ",");
		}
		// populateAggregates reads selectedAggregates to decide which boxes start checked, so the
		// list has to be restored first.
		populateAggregates();
		// check whether to setEnabled(true) or not
		if(selectedAggregates.contains("Integral"))
		{
		    	integralFactorLabel.setEnabled(true);
		    	integralFactor.setEnabled(true);
			String intFactor = template.getValue("IntegralFactor");
		    	if (StringUtil.isNullOrEmpty(intFactor))
		    		integralFactor.setText("");
		    	else
		    		integralFactor.setText(intFactor);
		}
		else
		{
			integralFactorLabel.setEnabled(false);
		    	integralFactor.setEnabled(false);
		}

    	}
    }
  
  /**
   * Keeps the template's Server value in sync with the list. A selection that joins to an empty
   * string returns early, so clearing every server leaves the old value in place.
   */
  public void setupTemplateUpdaters(){
	  listPanel.getList().addListSelectionListener(new ListSelectionListener(){
		  
		  public void valueChanged(ListSelectionEvent e) 
		  {
			  Object[] selectedValues = listPanel.getList().getSelectedValues();
			  Object selectedValuesString = WorkbenchUtils.arrayToString(selectedValues);
			  if (selectedValuesString != null && StringUtil.isNullOrEmpty((String) selectedValuesString))
				  return;
			  ((TemplateInfo) getFile()).setValue("Server", selectedValuesString);
			  // The mode list depends on the server selection, so it is adjusted right after
			  // Server is rewritten.
			  populateModes(selectedValuesString);
			  getFile().setHasChanges(true);
		  }
	  }
	  );

  }

	/**
	 * Asks the SystemInfo service (method PIC, mode ServerList, at most 250 rows) for the servers.
	 * If the call throws, the error is logged and servers stays null before it is passed to
	 * addObjects.
	 */
	private void populateServers()
	{
		Object[] servers = null;
		TemplateInfo info = new TemplateInfo("");
		Map args = WorkbenchUtils.stringArrayToMap(new String[] { "returnnull=true", "Service=SystemInfo", "Method=PIC", "Mode=ServerList", "RowCount=250" });
	    IlluminatorPopulator populator = new IlluminatorPopulator();
	    try
	    {
	    	servers = populator.get(info, args, true);
	    }
	    catch (Exception e)
	    {
	      ConsoleLogger.error("Unable to load servers", e);
	    }
	    listPanel.getList().getWorkbenchListModel().addObjects(servers);
	}

	/**
	 * On the first call (empty combo box) it fills the box with the names returned for the given
	 * server value. On later calls it leaves the other items alone. Every call then fetches the
	 * list again and takes the item at index 5: it removes that item when the template's Server
	 * value names more than one server, and adds it back when only one server is named and the box
	 * has fewer than 9 items.
	 */
	private void populateModes(Object selectedValue)
	{
		Object[] modesArray = null;
		if (modes.getItemCount() == 0)
		{
			TemplateInfo info = new TemplateInfo("");
			Map args = WorkbenchUtils.stringArrayToMap(new String[] { "returnnull=true", "Server="+selectedValue, "Mode=ModeList" });
	      
			IlluminatorPopulator populator = new IlluminatorPopulator();
			try
			{
				modesArray = populator.get(info, args, true);
				for (int i = 0; i < modesArray.length; i++)
				{
					DescribedItem describedItem = (DescribedItem)modesArray[i];
					modes.addItem(describedItem.getName());
				}

				// When filling leaves "PICAnalysis" selected and several servers are chosen,
				// removing the item at index 5 is followed by clearing the selection to "".
				if (modes.getSelectedItem().equals("PICAnalysis"))
				{
					Object server = ((TemplateInfo) getFile()).getValue("Server");
					String servers = server.toString();
					String[] selectedServers = servers.split(",");
					// The server count comes from splitting the stored Server value on commas. For
					// example, "A,B" gives length 2, so the item is removed; "A" gives length 1,
					// so it may be re-added.
					int length = selectedServers.length;
					modesArray = populator.get(info, args, true);
					DescribedItem describedItem = (DescribedItem)modesArray[5];
					if (length > 1)
					{
						// removeItem is given the item's name, since the box holds names.
						modes.removeItem(describedItem.getName());
						modes.setSelectedItem("");
					}
					else
					{
						int count = modes.getItemCount();
						if (count < 9)
						modes.addItem(describedItem.getName());
					}
				}
				else 
				{
					Object server = ((TemplateInfo) getFile()).getValue("Server");
					String servers = server.toString();
					String[] selectedServers = servers.split(",");
					int length = selectedServers.length;
					modesArray = populator.get(info, args, true);
					DescribedItem describedItem = (DescribedItem)modesArray[5];
					if (length > 1)
					{
						modes.removeItem(describedItem.getName());
					}
					else
					{
						int count = modes.getItemCount();
						if (count < 9)
						modes.addItem(describedItem.getName());
					}
				}
			}
			catch (Exception e)
			{
				ConsoleLogger.error("Unable to load modes", e);
			}
		}
		else
		{
			try
			{
				TemplateInfo info = new TemplateInfo("");
				Map args = null;
				args = WorkbenchUtils.stringArrayToMap(new String[] { "returnnull=true", "Server="+selectedValue, "Mode=ModeList" });
				IlluminatorPopulator populator = new IlluminatorPopulator();
				Object server = ((TemplateInfo) getFile()).getValue("Server");
				String servers = server.toString();
				String[] selectedServers = servers.split(",");
				int length = selectedServers.length;
				modesArray = populator.get(info, args, true);
				DescribedItem describedItem = (DescribedItem)modesArray[5];
				if (length > 1)
				{
					modes.removeItem(describedItem.getName());
				}
				else
				{
					int count = modes.getItemCount();
					if (count < 9)
					modes.addItem(describedItem.getName());
				}
			}
			catch (Exception e)
			{
				ConsoleLogger.error("Unable to load modes", e);
			}
		}
	}
  
  /**
   * Turns the map into table rows: null gives a 0x0 array, and otherwise each entry becomes one
   * single-column row holding a JCheckBox labelled with the key and checked per the value, in the
   * map's iteration order.
   */
  private Object[][] setSecondariesData(Map<String, Boolean> secondaries) 
  {
	    if (secondaries == null)
	      return new Object[0][0];

	    Object[][] obj = new Object[secondaries.size()][1];
	    int i = 0;
	    for (String key : secondaries.keySet()) {
	      obj[i][0] = new JCheckBox(key, secondaries.get(key));
	      ++i;
	    }

	    return obj;
  }
  
  /**
   * Treats selecting a row as a click. It flips the box's state in the map and list, switches the
   * integral-factor field on or off, rebuilds the table and writes SelectedAggregates.
   */
  public void valueChanged(ListSelectionEvent e) 
  {
	    if (e.getSource() == aggregateTableSelectionModel) 
	    {
		      int selectedRow = aggregateTable.getSelectedRow();
	
		      if (selectedRow > -1) 
		      {
		          JCheckBox checkbox = (JCheckBox) aggregateTable.getValueAt(selectedRow, 0);
		          // The checkbox still shows the old state. For example, an unchecked "Integral"
		          // row stores true, is appended to selectedAggregates, and enables the
		          // integral-factor field.
		          aggregates.put(checkbox.getText(), !checkbox.isSelected());
		          if (checkbox.isSelected()) {
		            selectedAggregates.remove(checkbox.getText());
		          } else {
		            selectedAggregates.add(checkbox.getText());
		          }
	
		          if (selectedAggregates.contains("Integral")) {
		        	  integralFactorLabel.setEnabled(true);
		    	      integralFactor.setEnabled(true);
		          } else {
		        	  integralFactorLabel.setEnabled(false);
		    	      integralFactor.setEnabled(false);
		    	      // Unticking Integral also clears the factor text, so a stale value is not
		    	      // kept in the field.
		    	      integralFactor.setText("");
		          }
	
		          // Rebuilding the data vector fires a structure change that clears the table
		          // selection, so clicking the same row again counts as a new selection and
		          // toggles once more. The clearing event arrives with row -1 and is ignored by
		          // the guard above.
		          aggregateTableModel.setDataVector(setSecondariesData(aggregates), new Object[] {AGGREGATES});
		          // The structure change also recreates the table columns, so the renderer and
		          // editor must be set again after every setDataVector call.
		          aggregateTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
		          aggregateTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
		
		          updateTemplateSelectedAggregates();
		          getFile().setHasChanges(true);
		        }
	      }
  }
  
  /**
   * Stores the checked names in tick order, joined by WorkbenchUtils.arrayToString, under
   * SelectedAggregates.
   */
  private void updateTemplateSelectedAggregates() {
	    ((TemplateInfo)getFile()).setValue("SelectedAggregates", WorkbenchUtils.arrayToString(selectedAggregates.toArray(new String[0])));
	  }
  
  private void populateAggregates() 
  {
	// Loading is done in the worker's construct method, and its finished hook does nothing. The
	// map is cleared first and then refilled from ETCMethodPopulator for the current template,
	// with each name marked checked only if selectedAggregates contains it.
	final ThreadCreator worker = new ThreadCreator() 
	{
		public Object construct() 
		{
			aggregates.clear();
			ETCMethodPopulator populator = new ETCMethodPopulator();

			Object[] aggregatesList = null;
			try 
			{
				// Any exception from the populator leaves aggregatesList null, so the map stays
				// empty and the table is not rebuilt.
				aggregatesList = populator.get((TemplateInfo)getFile(), null, false);
				
			}
			catch (Exception e) 
			{
			}
			if (aggregatesList != null) 
			{
		      for (Object agg : aggregatesList) 
		      {
		    	  aggregates.put((String) agg, selectedAggregates.contains(agg));
		      }
		
		      aggregateTableModel.setDataVector(setSecondariesData(aggregates), new Object[] {AGGREGATES});
		      aggregateTable.getColumnModel().getColumn(0).setCellRenderer(new PropertiesTableCellRenderer());
		      aggregateTable.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
		    }
		    return null;
		  }
		
		  public void finished() 
		  {
		  }
	};
	worker.start();
  }
  
  /**
   * Reuses one JCheckBox for every cell, copying the check state and text from the cell's
   * JCheckBox value. Values of any other type leave whatever state the last cell drew.
   */
  class PropertiesTableCellRenderer implements TableCellRenderer 
  {
    private JCheckBox cellRenderer = new JCheckBox();

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
    {
      if (value != null && value instanceof JCheckBox) 
      {
        cellRenderer.setSelected(((JCheckBox) value).isSelected());
        cellRenderer.setText(((JCheckBox) value).getText());
      }
      return cellRenderer;
    }
  }
  
}
