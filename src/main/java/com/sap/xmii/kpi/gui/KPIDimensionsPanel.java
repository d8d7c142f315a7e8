/*
 * Edits the dimension list (MDOAttribute entries) of the KPI definition that FileHolder holds as
 * the current file. The left side shows the attribute list with New, Delete and Move buttons above
 * a KPIAttributePanel editor, and the right side shows where columns come from. In base mode that
 * is a query column picker; in composite mode it is a data-source combo box whose item listener
 * loads columns from the data provider or from other KPI definitions. Map copies one picked column
 * into the selected attribute's source name after a type check, and Add creates attributes from
 * the picked columns. Edits are copied back into the definition and flag it as changed, but only
 * while listenersEnabled is true; populate and actionPerformed clear that flag while they change
 * the list in code.
 */
package com.sap.xmii.kpi.gui;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.QueryColumnPickerPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.common.ui.focus.WorkbenchFocusTraversalPolicy;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.utils.KPIConstants;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.gui.MDOAttributeListModel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;

/**
 * Each of the six buttons uses this panel as its listener, and actionPerformed tells them apart by
 * comparing the event source.
 */
public class KPIDimensionsPanel extends AbstractCustomPanel implements ActionListener
{

	/**
	 * Uses AlwaysEnabledList so the list stays scrollable and selectable while "disabled".
	 * Listeners check shouldBeDisabled() instead of isEnabled().
	 */
	private AlwaysEnabledList attributeList;
	private JButton deleteButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton newButton;
	/**
	 * In base mode this is the only column source. In composite mode it is shown only for a
	 * Transaction data provider.
	 */
	private QueryColumnPickerPanel queryPickerPanel;
	/**
	 * Column source for composite mode when the selected data source is a KPI file or a
	 * non-Transaction provider. DataSourceChangeListener fills it, and every entry name carries
	 * the data source name as a prefix.
	 */
	private ScrollableWorkbenchList selectedColumnListPanel;
	private Localizer localizer = Workbench.getLocalizer();
	private KPIAttributePanel attrPanel = null;
	private JButton mapButton;
	private JButton addButton;
	/**
	 * Read once from the definition in createLayoutObjects. It fixes the layout and picks the base
	 * or composite branch in populate, actionPerformed, doMapping and highLightColumn.
	 */
	private int mode;
	/**
	 * Holds DescribedItem entries. The provider entry has the provider class as its value, and
	 * each KPI file entry has "/KPI" followed by its name.
	 */
	private JComboBox dataSourcesForCompositeBox;
	private DataSourceChangeListener datSourceListener;
	/**
	 * Provider class of the definition. It is refreshed from the definition in populate, in the
	 * combo box action listener and in the composite Add path.
	 */
	private String dataProviderClass = "";
	private JPanel rightPanel;
	/**
	 * Records what the current column source is: "Transaction", "KPIFile", or the provider class.
	 * Add and doMapping check it before accepting columns in composite mode.
	 */
	private String dataSourceType;

	public KPIDimensionsPanel()
	{
		// The components must exist before layoutObjects places them, so these two calls cannot
		// change order.
		createLayoutObjects();
		layoutObjects();
	}

	protected void createLayoutObjects()
	{

		// The current file must be a KPIDefinitionInfo, or this cast throws ClassCastException.
		// Its mode and provider class are captured here for the life of the panel.
		KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		KPIDefinition definition = info.getKPIDefinition();
		mode = definition.getMode();
		dataProviderClass = definition.getDataProviderClass();
		dataSourcesForCompositeBox = new JComboBox();
		queryPickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.MDO_ATTRIBUTE_LAYOUT);
		selectedColumnListPanel = new ScrollableWorkbenchList(new JMultipleSelectList());
		// Caps the composite column list at 400x200 and gives it a 200x100 floor, so a long column
		// list scrolls inside it instead of growing the right side.
		selectedColumnListPanel.setMinimumSize(new Dimension(200,100));
		selectedColumnListPanel.setPreferredSize(new Dimension(300,150));
		selectedColumnListPanel.setMaximumSize(new Dimension(400,200));
		// Base mode uses the picker's own column list only. Its internal button panel is hidden
		// because Map and Add in the middle column take that role.
		if (mode == KPIConstants.BASE_KPI_MODE)
		{
			queryPickerPanel.setButtonPanelVisible(false);
			queryPickerPanel.setPickerLabel(Workbench.getLocalizer().getLabel("XFLD_DATA_PROVIDER"));
		}
		else
		{
			// In composite mode the column list cannot be reordered or edited. The picker is
			// replaced by a fresh instance with its buttons hidden, and the data-source item
			// listener is attached so picking a source loads its columns.
			selectedColumnListPanel.getList().setAllowChange(false);
			selectedColumnListPanel.getList().setAllowChange(false);
			queryPickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.MDO_ATTRIBUTE_LAYOUT);
			queryPickerPanel.setPickerLabel(Workbench.getLocalizer().getLabel("XFLD_DATA_PROVIDER"));
			queryPickerPanel.setButtonPanelVisible(false);
			enableDataSourceChangeListener();
		}
		// The attribute editor calls back into this panel. Its date check box starts from the
		// definition's current-date flag, and doMapping clears it once a TimeStamp column is
		// mapped.
		attrPanel = new KPIAttributePanel(this);
		attrPanel.selectDateCheckBox(definition.isCurrentDate());

		MDOAttributeListModel model = new MDOAttributeListModel();
		// Unique data is switched on for this first model. populate later installs a new model
		// built from the definition's attribute list.
		model.setUniqueData(true);
		attributeList = new AlwaysEnabledList(model);
		// With single selection, getSelectedIndices in the Delete branch returns at most one
		// index.
		attributeList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attributeList.setCellRenderer(new AttributeCellRenderer());
		WorkbenchUtils.setupFocusables(attributeList);

		// Buttons Panel
		newButton = new JButton(localizer.getLabel("XBUT_NEW"));
		newButton.addActionListener(this);
		deleteButton = new JButton(localizer.getLabel("XBUT_DELETE"));
		deleteButton.addActionListener(this);
		moveUpButton = new JButton(localizer.getLabel("XBUT_MOVE_UP"));
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton(localizer.getLabel("XBUT_MOVE_DOWN"));
		moveDownButton.addActionListener(this);

		mapButton = new JButton(localizer.getLabel("XBUT_MAP"));
		mapButton.addActionListener(this);
		addButton = new JButton(localizer.getLabel("XBUT_ADD"));
		addButton.addActionListener(this);
		// Starts empty. getTopPanel fills it in base mode, and layoutRightPanel rebuilds it in
		// composite mode.
		rightPanel = new JPanel(new GridBagLayout());
		dataSourceType = "";
	}

	/**
	 * Two stacked rows share extra height 20/80. The three-column source area sits on top and the
	 * attribute editor below, each in its own scroll pane.
	 */
	protected void layoutObjects()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;

		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1.0;
		c.weighty = 0.2;
		c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(getTopPanel()), c);

		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.8;
		c.fill = GridBagConstraints.BOTH;
		add(new JScrollPane(attrPanel), c);
	}

	/**
	 * Builds three columns: the attribute list (weight 0.45), a narrow Map/Add column (0.1, not
	 * stretched, padded by ipadx/ipady), and rightPanel (0.45).
	 */
	private JPanel getTopPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		JPanel leftPanel;


		leftPanel = getAttributePanel();

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.gridx = 0;
		c.weightx = 0.45;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		panel.add(leftPanel, c);


		// Middle button panel


		JPanel buttonPanel = new JPanel(new GridBagLayout());

		// Map and Add sit in one column, one above the other, each with 10-pixel insets.
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets(10, 10, 10, 10);
		d.gridx = 0;
		d.gridy = 0;
		d.weightx = 0.45;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		buttonPanel.add(mapButton, d);

		d.insets = new Insets(10, 10, 10, 10);
		d.gridy++;
		d.weightx = 0.45;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		buttonPanel.add(addButton, d);

		c.gridx = 1;
		c.ipadx = 10;
		c.ipady = 20;
		c.weightx = 0.1;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		panel.add(buttonPanel, c);
		GridBagConstraints gbc = new GridBagConstraints();
		// Base mode puts the query picker alone in rightPanel, so gridx 2 only matters inside that
		// panel. Composite mode lays out the combo box and column list instead.
		if (mode == KPIConstants.BASE_KPI_MODE)
		{
			gbc.ipadx = 0;
			gbc.gridx = 2;
			gbc.weightx = 0.45;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			rightPanel.add(queryPickerPanel, gbc);
		}
		else
		{
			// Any value other than "Transaction" gives the layout with the data-source box and the
			// plain column list, which is the layout composite mode starts with.
			layoutRightPanel("KPI");
		}


		// Clears the internal padding set for the middle column so rightPanel is not padded.
		c.ipadx = 0;
		c.gridx = 2;
		c.weightx = 0.45;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(rightPanel, c);


		return panel;

	}

	/**
	 * Three rows: a localized label tied to the list, the list in a scroll pane taking all extra
	 * space, and the button bar, which stretches only horizontally.
	 */
	private JPanel getAttributePanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.gridx = 0;
		c.weightx = 0.01;
		c.weighty = 0.01;
		c.gridy = 0;
		panel.add(Workbench.getLocalizer().getJLabel("XFLD_DIMENSIONS", attributeList), c);

		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		panel.add(new JScrollPane(attributeList), c);

		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(layoutBottomButtonPanel(), c);

		return panel;
	}

	/**
	 * FlowLayout does not use the GridBagConstraints passed to add. The four buttons are placed in
	 * one flowing row in add order, and the gridy changes have no effect.
	 */
	private JPanel layoutBottomButtonPanel()
	{

		JPanel buttonPanel = new JPanel(new FlowLayout());

		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.insets = new Insets(2, 2, 2, 2);
		d.gridwidth = 1;
		buttonPanel.add(newButton, d);
		buttonPanel.add(deleteButton, d);
		d.gridy = 1;
		buttonPanel.add(moveUpButton, d);
		buttonPanel.add(moveDownButton, d);
		return buttonPanel;
	}

	/**
	 * Loads the given file's definition into the list, the data sources and the button states.
	 * Nothing is written back while this runs.
	 */
	public void populate(ICategory category, IFileInfo file)
	{
    // Stops the data listener from copying the model into the definition and marking it changed
    // while the model is replaced and the first row selected.
    setListenersEnabled(false);
    if (file != null && file instanceof KPIDefinitionInfo)
		{
			KPIDefinition def = ((KPIDefinitionInfo) file).getKPIDefinition();
			if (def != null)
			{
				// Base mode just points the picker at the definition and its file. The picker
				// shows the provider's columns itself.
				if (mode == KPIConstants.BASE_KPI_MODE)
				{
					queryPickerPanel.setupKPIDefinition(def);
					queryPickerPanel.setupListeners((KPIDefinitionInfo) file);
				}
				else
				{
				    // A new composite definition with no KPIs and no provider starts with nothing
				    // selected in the data-source box.
				    if (def.getKpiList().size() == 0 && StringUtil.isNullOrEmpty(def.getDataProvider())){
						dataSourcesForCompositeBox.setSelectedIndex(-1);
				    }

					// The box is emptied and rebuilt only when a provider is set. The provider
					// entry goes first, with the provider class as its value.
					if (!StringUtil.isNullOrEmpty(def.getDataProvider()))
					{
						dataProviderClass = def.getDataProviderClass();
						dataSourcesForCompositeBox.removeAllItems();
						if (!StringUtil.isNullOrEmpty(dataProviderClass))
						{
							// A Transaction provider is also loaded into the query picker, because
							// layoutRightPanel shows the picker for that case.
							if (dataProviderClass.equalsIgnoreCase("Transaction"))
							{
								dataSourceType = dataProviderClass;
								DescribedItem dataSource = new DescribedItem(def.getDataProvider(),"",dataProviderClass);
								dataSourcesForCompositeBox.addItem(dataSource);
								queryPickerPanel.setupKPIDefinition(def);
								queryPickerPanel.setupListeners((KPIDefinitionInfo) file);
							}
							else
							{
								DescribedItem dataSource = new DescribedItem(def.getDataProvider(),"",dataProviderClass);
								dataSourcesForCompositeBox.addItem(dataSource);
								dataSourceType = dataProviderClass;
							}
						}
					}


					// Each referenced KPI becomes an entry whose value has a "/KPI" prefix. For
					// example, "Yield" gives value "/KPIYield", which the item listener treats as
					// a KPI file. The source type becomes KPIFile only when the definition has no
					// provider class.
					Iterator i = def.getKpiList().iterator();
				  DescribedItem dataSource;
					while (i.hasNext())
					{
						String currentDataSource = (String) i.next();
						dataSource = new DescribedItem(currentDataSource,"","/KPI" + currentDataSource);
						dataSourcesForCompositeBox.addItem(dataSource);
						if (StringUtil.isNullOrEmpty(dataProviderClass))
						{
							dataSourceType = "KPIFile";
						
						}
					}
					
				}
				                                                   
				// A definition with a null attribute list gets an empty model, so later code can
				// always cast the model to MDOAttributeListModel.
				List<MDOAttribute> list = def.getAttributes();
				if (list == null)
					list = new ArrayList<MDOAttribute>();
				attributeList.setModel(new MDOAttributeListModel(list));
			}
			else
				attributeList.setModel(new MDOAttributeListModel(new ArrayList()));

			// An empty list disables the editor and the Delete/Move buttons. Otherwise the first
			// attribute is selected and loaded into the editor.
			if (attributeList.getModel().getSize() == 0)
			{
				GUIUtils.setComponentEnabled(attrPanel, false);
				setAttrButtonsEnabled(false);
			}
			else
			{
				setAttrButtonsEnabled(true);
				GUIUtils.setComponentEnabled(attrPanel, true);
				attributeList.setSelectedIndex(0);
				MDOAttribute attr = (MDOAttribute) attributeList.getSelectedValue();
				attrPanel.setAttribute(attr);
				KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				KPIDefinition definition = info.getKPIDefinition();
				// In composite mode, selecting a TimeStamp dimension may show the KPI warning
				// dialog. Map is disabled when the chosen source is not the definition's own
				// provider.
				if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE && attr.getName().equalsIgnoreCase("TimeStamp"))
				{
					showTimeStampDialogBox();
					Object selectedDataSource = dataSourcesForCompositeBox.getSelectedItem();
					if (selectedDataSource != null && selectedDataSource instanceof DescribedItem)
					{
						DescribedItem dataSource = (DescribedItem)selectedDataSource;
						if (!dataSource.getName().equalsIgnoreCase(definition.getDataProvider()))
						{
							mapButton.setEnabled(false);
						}
					}


				}
			}
		// Add and Map need a source to draw from. Base mode needs a provider. Composite mode needs
		// a provider or at least one KPI, and there Map keeps whatever state the steps above gave
		// it.
		if (def.getMode() == KPIConstants.BASE_KPI_MODE){
		    if (StringUtil.isNullOrEmpty(def.getDataProvider())){
		        addButton.setEnabled(false);
		        mapButton.setEnabled(false);
		    }
		    else {
		        addButton.setEnabled(true);
		        mapButton.setEnabled(true);
		    }
		}
		else {
		    if (StringUtil.isNullOrEmpty(def.getDataProvider()) && def.getKpiList().size() <=0){
		        addButton.setEnabled(false);
		        mapButton.setEnabled(false);
		    }
		    else {
		        addButton.setEnabled(true);
		    }
		}
		}
		// If the definition is readonly then disable the selections but allow
		// extraction
		setListenersEnabled(true);
		// Listeners are back on before this block, so the enable calls below only change widget
		// state and write nothing to the definition.
		if (file != null &&  file.isReadOnly()){
		    addButton.setEnabled(false);
	        mapButton.setEnabled(false);
	        deleteButton.setEnabled(false);
	        moveUpButton.setEnabled(false);
	        moveDownButton.setEnabled(false);
	        newButton.setEnabled(false);
	        attrPanel.setEnabled(false);
	        rightPanel.setEnabled(false);
	        queryPickerPanel.setEnabled(true);
	        dataSourcesForCompositeBox.setEnabled(true);
	        selectedColumnListPanel.setEnabled(true);   
		}
	}

	/**
	 * New is not touched here because it needs no selection. Only Delete, Move Up and Move Down
	 * depend on one.
	 */
	private void setAttrButtonsEnabled(boolean hasSelection)
	{
		deleteButton.setEnabled(hasSelection);
		moveUpButton.setEnabled(hasSelection);
		moveDownButton.setEnabled(hasSelection);
	}

	/**
	 * Installs the listeners that keep buttons, editor, highlighting and the definition in step
	 * with user actions.
	 */
	public void setupTemplateUpdaters()
	{
		// Keeps the editor, button states and column highlighting in step with the selected
		// dimension.
		attributeList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips the intermediate events of a drag so the work runs once per final
				// selection.
				if (e.getValueIsAdjusting())
					return;
				KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				int selectedIdx = attributeList.getSelectedIndex();
				if (selectedIdx == -1)
				{
					attrPanel.setAttribute(null);
					GUIUtils.setComponentEnabled(attrPanel, false);
					setAttrButtonsEnabled(false);
				}
				else
				{
					// Editing is enabled only when the list is not marked disabled and the file is
					// writable. The attribute is still shown in the editor either way.
					if (!attributeList.shouldBeDisabled() && !info.isReadOnly())
					{
						setAttrButtonsEnabled(true);
						GUIUtils.setComponentEnabled(attrPanel, true);
					}
					MDOAttribute attr = null;
					Object obj = attributeList.getModel().getElementAt(selectedIdx);
					if (obj instanceof MDOAttribute)
					{
						attr = (MDOAttribute) obj;
						attrPanel.setAttribute(attr);
						KPIDefinition definition = info.getKPIDefinition();
						// The composite TimeStamp rule here matches populate: show the warning,
						// and block Map unless the chosen data source is the definition's
						// provider.
						if (definition.getMode() == KPIConstants.COMPOSITE_KPI_MODE && attr.getName().equalsIgnoreCase("TimeStamp"))
						{
							showTimeStampDialogBox();
							Object selectedDataSource = dataSourcesForCompositeBox.getSelectedItem();
							if (selectedDataSource != null && selectedDataSource instanceof DescribedItem)
							{
								DescribedItem dataSource = (DescribedItem)selectedDataSource;
								if (!dataSource.getName().equalsIgnoreCase(definition.getDataProvider()))
								{
									mapButton.setEnabled(false);
								}
							}


						}
						else if (!info.isReadOnly())
						    mapButton.setEnabled(true);
						// Selects the column the attribute is already mapped to, so the user sees
						// its current source.
						highLightColumn(attr);
					}
					else
						GUIUtils.setComponentEnabled(attrPanel, false);
				}
			}
		});
		// The listener is added to the model installed at the time of this call. A model that
		// populate sets later does not carry it.
		attributeList.getModel().addListDataListener(new ListDataListener()
		{

			// Recomputes the button states, then copies the model's attributes into the
			// definition, but only while listenersEnabled is true.
			public void update(ListDataEvent e)
			{
				MDOAttributeListModel model = (MDOAttributeListModel) attributeList.getModel();
				int size = model.getMDOAttributes().size();

				// Example: one attribute with no selection gives size 1 and index -1, so
				// hasSelection is false and Delete/Move are disabled.
				boolean hasSelection = (size > 0 && attributeList.getSelectedIndex() > -1);
				setAttrButtonsEnabled(hasSelection);
				if (size == 0)
					GUIUtils.setComponentEnabled(attrPanel, false);

				if (!listenersEnabled)
					return;
				KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				info.getKPIDefinition().setAttributes(model.getMDOAttributes());
				info.setHasChanges(true);

			}

			public void contentsChanged(ListDataEvent e)
			{
				// No updates come from a list flagged as disabled, so a read-only view never marks
				// the file changed.
				if (attributeList.shouldBeDisabled())
					return;
				update(e);
			}

			public void intervalAdded(ListDataEvent e)
			{
				if (attributeList.shouldBeDisabled())
					return;
				update(e);
			}

			public void intervalRemoved(ListDataEvent e)
			{
				if (attributeList.shouldBeDisabled())
					return;
				update(e);
			}
		}
		);
		// The attribute editor's own listeners start after this panel's listeners are installed.
		attrPanel.setListenersEnabled(true);

		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				KPIDefinitionInfo kpi = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				if (e.getSource() == dataSourcesForCompositeBox)
				{
					// Re-reads the provider class from the definition whenever the combo box fires
					// an action.
					dataProviderClass = kpi.getKPIDefinition().getDataProviderClass();
				}
			}
		};
		dataSourcesForCompositeBox.addActionListener(l);

		queryPickerPanel.getColumnList().addListSelectionListener(new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent e){
       			// Map links one column to one attribute, so choosing more than one column disables
       			// it.
       			if (queryPickerPanel.getColumnList().getSelectedValues().length > 1){
       				mapButton.setEnabled(false);
       			}
       			else {
           			KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
        			if (!info.isReadOnly())
        			   mapButton.setEnabled(true);
        		}
			}


	
		});
		// Applies the same Map rules to the composite column list: disabled when several columns
		// are chosen, and disabled for TimeStamp when the source is not the definition's provider.
		selectedColumnListPanel.getList().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
				KPIDefinition definition = info.getKPIDefinition();
				int selectedIdx = attributeList.getSelectedIndex();
				Object attr = attributeList.getModel().getElementAt(selectedIdx);
				MDOAttribute mAttr = null;
				if (attr instanceof MDOAttribute)
					mAttr = (MDOAttribute) attr;
				if (selectedColumnListPanel.getList().getSelectedValues().length > 1)
				{
					mapButton.setEnabled(false);
				}
				else if (mAttr != null && mAttr.getName().equalsIgnoreCase("TimeStamp") && mode == KPIConstants.COMPOSITE_KPI_MODE)
				{

					Object selectedDataSource = dataSourcesForCompositeBox.getSelectedItem();
					if (selectedDataSource != null && selectedDataSource instanceof DescribedItem)
					{
						DescribedItem dataSource = (DescribedItem)selectedDataSource;
						if (!dataSource.getName().equalsIgnoreCase(definition.getDataProvider()))
						{
							mapButton.setEnabled(false);
						}
					}


				}

				else if (!info.isReadOnly())
					mapButton.setEnabled(true);
			}
		}
		);

	}

	/**
	 * Handles all six buttons. Listeners stay off during the change, and at the end the model is
	 * copied into the definition once and the file is marked changed.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Every early return below sets listenersEnabled back to true first. Otherwise later list
		// edits would stop reaching the definition.
		setListenersEnabled(false);
		Object src = e.getSource();
		KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		MDOAttribute attribute = null;
		if (src == newButton)
		{
			attribute = new MDOAttribute();
			// The model supplies a fresh id and a default name. A new dimension is a key STRING of
			// length 20 with an empty source name, waiting to be mapped.
			attribute.setId(((MDOAttributeListModel) attributeList.getModel()).getNewAttributeId());
			attribute.setName(((MDOAttributeListModel) attributeList.getModel()).getNewAttributeName(info));
			attribute.setType(VariantDataTypes.STRING);
			attribute.setSourceName("");
			attribute.setKey(true);
			attribute.setLength(20);
			((MDOAttributeListModel) attributeList.getModel()).addMDOAttribute(attribute);
			// The new attribute is appended, so selecting the last row selects it.
			attributeList.setSelectedIndex(attributeList.getModel().getSize() - 1);
			GUIUtils.setComponentEnabled(attrPanel, true);
			attrPanel.setAttribute(attribute);
		}
		else if (src == deleteButton)
		{
			int selectedIdx[] = attributeList.getSelectedIndices();
			// Nothing is selected, so nothing changes and the definition is not marked changed.
			if (selectedIdx.length == 0) {
				setListenersEnabled(true);
				return;
			}
			((MDOAttributeListModel) attributeList.getModel()).removeIndices(selectedIdx);
			// Clearing the selection makes the selection listener empty the editor and disable
			// Delete/Move.
			attributeList.clearSelection();
		}
		else if (src == moveUpButton)
		{
			int selectedIdx = attributeList.getSelectedIndex();
			// The model returns the attribute's new position, and the selection follows the moved
			// row.
			if (selectedIdx > -1)
				attributeList.setSelectedIndex(((MDOAttributeListModel) attributeList.getModel()).moveUp(selectedIdx));
		}
		else if (src == moveDownButton)
		{
			int selectedIdx = attributeList.getSelectedIndex();
			if (selectedIdx > -1)
				attributeList.setSelectedIndex(((MDOAttributeListModel) attributeList.getModel()).moveDown(selectedIdx));
		}
		else if (src == mapButton)
		{
			// Map copies the chosen column into the selected attribute's source name. doMapping
			// checks whether the types fit.
			int selectedIndex  = attributeList.getSelectedIndex();
			if (mode == KPIConstants.BASE_KPI_MODE){
    			// Base mode takes the single selected column from the picker. A selection that is
    			// not a ColumnDescribedItem maps nothing.
    			int columnIndex = queryPickerPanel.getColumnList().getSelectedIndex();
    			Object obj = queryPickerPanel.getColumnList().getModel().getElementAt(columnIndex);

    			if (obj instanceof ColumnDescribedItem)
    			{
    				ColumnDescribedItem item = (ColumnDescribedItem) obj;
    				MDOAttribute attr = (MDOAttribute) attributeList.getModel().getElementAt(selectedIndex);
    				doMapping(attr,item,selectedIndex, item.getName());

    			}
			}
			else {
			    // In composite mode, a column chosen in the composite column list wins. The query
			    // picker is used only when none is chosen there, which is the Transaction case.
			    Object sel = dataSourcesForCompositeBox.getSelectedItem();
			    if (sel != null){
			        Object oAttr = selectedColumnListPanel.getList().getSelectedObject(); 
			        if (oAttr != null && oAttr instanceof ColumnDescribedItem){
		    			ColumnDescribedItem item = (ColumnDescribedItem)oAttr;
		                MDOAttribute attr = (MDOAttribute) attributeList.getModel().getElementAt(selectedIndex);
		                doMapping(attr,item,selectedIndex,item.getName());
			        }
				    else
		    		{
		    			int columnIndex = queryPickerPanel.getColumnList().getSelectedIndex();
		    			Object obj = queryPickerPanel.getColumnList().getModel().getElementAt(columnIndex);

		    			if (obj instanceof ColumnDescribedItem)
		    			{
		    				ColumnDescribedItem item = (ColumnDescribedItem) obj;
		    				MDOAttribute attr = (MDOAttribute) attributeList.getModel().getElementAt(selectedIndex);
		    				// get selected datasource
		    				DescribedItem selectedItem = (DescribedItem)sel;
		    				String columnName = item.getName();
                            // For a Transaction source, the column is stored with the source name
                            // as a prefix. For example, source "MyTx" and column "Out" give
                            // "MyTx.Out".
                            if (selectedItem.getValue().equalsIgnoreCase("Transaction")){
			    				columnName = selectedItem.getName() + "." + columnName;
		    				}
		                    doMapping(attr,item,selectedIndex, columnName);
		    			}
					}    		    
			    }
			}
		}

		else if (src == addButton)
		{

			// Base Add makes one key STRING dimension per selected picker column. Both the name
			// and the source name are the column name.
			if (mode == KPIConstants.BASE_KPI_MODE)
				{
					int columnIndex[] = queryPickerPanel.getColumnList().getSelectedIndices();
                    // With no columns selected, this returns without touching the definition.
                    if (columnIndex.length <=0){
						setListenersEnabled(true);
			        	return;	
                    }
					Object obj;
					MDOAttribute lastAddedAttr = null;
					for (int i = 0; i < columnIndex.length; i++){
						obj = queryPickerPanel.getColumnList().getModel().getElementAt(columnIndex[i]);
						if (obj instanceof ColumnDescribedItem)
						{
							ColumnDescribedItem item = (ColumnDescribedItem) obj;
							String dimName = item.getName();
							// A duplicate name stops the add; dimensions added earlier in this
							// loop stay in the model and are written to the definition at the end
							// of the method.
							if (!validateDimensionName(dimName,info)){
									break;
							}
							// Description, name and source name all take the column name, so the
							// new dimension is mapped as soon as it is created.
							MDOAttribute newDim = new MDOAttribute();
							newDim.setDescription(dimName);
							newDim.setName(dimName);
							newDim.setId(((MDOAttributeListModel) attributeList.getModel()).getNewAttributeId());
							newDim.setSourceName(dimName);
							newDim.setKey(true);
							newDim.setLength(20);
								try
								{
									newDim.setType(VariantDataTypes.STRING);
									// If the initial variant cannot be built, only a warning is
									// logged. The dimension is still added, just without a default
									// value.
									newDim.setDefaultValue(WorkbenchUtils.createNewInitialVariant(newDim.getType()));

								}
								catch (DataConversionException ee)
								{
									ConsoleLogger.warn("Changing Type, Error " + ee);
								}
							lastAddedAttr = newDim;
							((MDOAttributeListModel) attributeList.getModel()).addMDOAttribute(newDim);

						}
					}
					// Selects the last row, which is the last dimension added. If the first name
					// was a duplicate, nothing was added and the old last row is selected.
					attributeList.setSelectedIndex(attributeList.getModel().getSize() - 1);
					GUIUtils.setComponentEnabled(attrPanel, true);
					if (lastAddedAttr != null)
						attrPanel.setAttribute(lastAddedAttr);
				}
				else {
					// Composite Add reads the picker's selections for a Transaction source and the
					// column list's otherwise. Adding is allowed only when the current source type
					// is the "KPIFile" value.
					KPIDefinition def = info.getKPIDefinition();
					dataProviderClass = def.getDataProviderClass();
					Object [] oDimensions={};
					if (dataSourceType.equals("Transaction")){
						oDimensions =queryPickerPanel.getSelectedItems();
					}
					else {
						oDimensions = selectedColumnListPanel.getList().getSelectedValues();
					}
					if (dataSourceType != "KPIFile"){
						WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("INCORRECT_COLUMN_MAPPED_OR_ADDED"));
						setListenersEnabled(true);
						return;
					}
					
					// An empty selection returns early, after the source-type check has passed.
					if (oDimensions.length <=0){
						setListenersEnabled(true);
						return; 
					}
					Object obj;
					MDOAttribute lastAddedAttr = null;
					for (int i = 0; i < oDimensions.length; i++){
						obj = oDimensions[i];
						if (obj instanceof ColumnDescribedItem)
						{
							ColumnDescribedItem item = (ColumnDescribedItem) obj;
							String originaldimName = item.getName();
							
							// Drops the data source prefix before the last dot, so "Yield.Plant"
							// gives the dimension name "Plant". A name without a dot is kept
							// whole, because lastIndexOf returns -1.
							String dimName =originaldimName.substring(originaldimName.lastIndexOf(".")+1);
							if (!validateDimensionName(dimName,info)){
									break;
							}
							MDOAttribute newDim = new MDOAttribute();
							newDim.setDescription(dimName);
							newDim.setName(dimName);
							newDim.setId(((MDOAttributeListModel) attributeList.getModel()).getNewAttributeId());
							// The source name keeps the full prefixed name, so highLightColumn can
							// find its data source again.
							newDim.setSourceName(originaldimName);
							newDim.setKey(true);
							newDim.setLength(20);
							newDim.setType(VariantDataTypes.STRING);
								try
								{
									newDim.setDefaultValue(WorkbenchUtils.createNewInitialVariant(newDim.getType()));

								}
								catch (DataConversionException ee)
								{
									ConsoleLogger.warn("Changing Type, Error " + ee);
								}
							lastAddedAttr = newDim;
							((MDOAttributeListModel) attributeList.getModel()).addMDOAttribute(newDim);

						}
					}
				attributeList.setSelectedIndex(attributeList.getModel().getSize() - 1);
			GUIUtils.setComponentEnabled(attrPanel, true);
			if (lastAddedAttr != null)
				attrPanel.setAttribute(lastAddedAttr);
			}
		}
		// Runs for every button, Map included, because Map changes an attribute in place and the
		// model raises no event for that.
		info.getKPIDefinition().setAttributes(((MDOAttributeListModel) attributeList.getModel()).getMDOAttributes());
		info.setHasChanges(true);
		setListenersEnabled(true);
	}

	/**
	 * Starts false, so no list event writes into the definition until the first populate or action
	 * turns listeners on.
	 */
	private boolean listenersEnabled = false;

	/**
	 * Also switches the attribute editor's listeners, so edits made in code there are not recorded
	 * either.
	 */
	private void setListenersEnabled(boolean v)
	{
		listenersEnabled = v;
		attrPanel.setListenersEnabled(v);
	}


	/**
	 * A JList that never really disables. It records the requested state in shouldBeDisabled so
	 * the user can still browse while edits are blocked.
	 */
	private class AlwaysEnabledList extends JList
	{
		public AlwaysEnabledList(ListModel model)
		{
			super(model);
		}

		private boolean shouldBeDisabled = false;

		/**
		 * Whatever value is passed, the list stays enabled, and only the flag changes.
		 */
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(true);
			shouldBeDisabled = !enabled;
		}

		public boolean shouldBeDisabled()
		{
			return shouldBeDisabled;
		}

	}


	/**
	 * Shows each attribute by its name instead of the object's string form. Other values use the
	 * default text.
	 */
	private class AttributeCellRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			JLabel label = (JLabel) comp;
			if (value instanceof MDOAttribute)
				label.setText(((MDOAttribute) value).getName());
			return label;
		}
	}


	public JList getAttributeList()
	{
		return attributeList;
	}


	/**
	 * Tab order runs through the picker's components, then the attribute list, Delete, Move Up,
	 * Move Down, and then the editor's fields. The list is returned so the caller can chain it.
	 */
	public List<Component> setupFocusPolicy(Component before, Component after)
	{
		this.setFocusCycleRoot(true);
		List<Component> list = new ArrayList<Component>();

		List<Component> queryPickerButtons = queryPickerPanel.setupFocusPolicy(before, after);
		list.addAll(queryPickerButtons);
		list.add(attributeList);
		list.add(deleteButton);
		list.add(moveUpButton);
		list.add(moveDownButton);
		list.addAll(attrPanel.getFocusList());
		this.setFocusTraversalPolicy(new WorkbenchFocusTraversalPolicy(list,
				before, after));
		attributeList.requestFocusInWindow();

		return list;
	}


	/**
	 * Used from outside to block deletion after populate or a selection change has enabled the
	 * button.
	 */
	public void disableDeleteButton()
	{
		if (deleteButton.isEnabled())
			deleteButton.setEnabled(false);
	}

	public QueryColumnPickerPanel getQueryPickerPanel()
	{
		return queryPickerPanel;
	}


	/**
	 * Reuses a single listener instance, so each call adds that same instance to the box again.
	 */
	private void enableDataSourceChangeListener()
	{
		if (datSourceListener == null)
			datSourceListener = new DataSourceChangeListener();
		dataSourcesForCompositeBox.addItemListener(datSourceListener);

	}

	/**
	 * Reloads the column source whenever a data source is chosen in the composite box, then
	 * reapplies the TimeStamp Map rule.
	 */
	private class DataSourceChangeListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			// A combo box change fires DESELECTED for the old item and SELECTED for the new one.
			// Only the SELECTED event does any work.
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
			    Object sel = dataSourcesForCompositeBox.getSelectedItem();
		        if (sel != null){			
					DescribedItem dataSource = (DescribedItem)sel;
					KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
					KPIDefinition kpi = info.getKPIDefinition();
					// For a Transaction provider, the query picker is shown and its selected
					// columns are cleared. Any "/KPI" entry falls through to the KPI file branch.
					if (dataProviderClass.equals("Transaction") && !dataSource.getValue().startsWith("/KPI") )
					{
						layoutRightPanel("Transaction");
						queryPickerPanel.getSelectedColumnsModel().removeAll();
						dataSourceType = dataProviderClass;
					}

					else
					{

						queryPickerPanel.getSelectedColumnsModel().removeAll();
						if (dataSource.getValue().startsWith("/KPI"))
						{
						    try{
								// Loads the referenced KPI definition from the server catalog and
								// lists its dimensions as columns.
								Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(),
											"CompositeKPIDefinition",dataSource.getName().trim(),false);
								List<ColumnDescribedItem> items = new ArrayList<ColumnDescribedItem>();
								KPIDefinition definition = KPIUtilities.xmlToDefinition(doc);
								List<MDOAttribute> dimensions = definition.getAttributes();
								Iterator it = dimensions.iterator();
								while (it.hasNext()){
									MDOAttribute attr = (MDOAttribute)it.next();
									// Each column name gets the KPI name as a prefix, for example
									// "Yield.Plant". The Add path later strips this prefix again.
									String name = dataSource.getName().trim() + "." + attr.getName().trim();
									String description = attr.getDescription();
									// The SQL type code is passed as a string. doMapping compares
									// it with java.sql.Types constants through getSQLDataType.
									String dataType = attr.getType().getSqlType() + "";
									String defaultValue = attr.getDefaultValue().stringValue();
									ColumnDescribedItem kpiItem = new ColumnDescribedItem(name,description,"0","0",dataType,defaultValue);
									items.add(kpiItem);
								}
								selectedColumnListPanel.getList().setListData(items.toArray());
						        dataSourceType = "KPIFile";
							}
							catch (Exception e1) {
					    		showErrorMessage(dataSource.getName().trim());
                            }				
						}
						else if (!StringUtil.isNullOrEmpty(dataProviderClass)){
							try {
								List<ColumnDescribedItem> colList =  new ArrayList<ColumnDescribedItem>();
								// Columns are fetched for the definition's own provider, whichever
								// provider entry is selected.
								colList = ClientCatalogUtilities.GetQueryColumnList(kpi.getDataProvider().trim());
								// The HashSet loses the server's column order and drops entries
								// that are equal.
								Set<ColumnDescribedItem> newList =  new HashSet<ColumnDescribedItem>();
								for (ColumnDescribedItem currentCol: colList){
								    ColumnDescribedItem newItem = currentCol;
								    String name = currentCol.getName();
								    String value = currentCol.getValue();
								    // Renames the returned items in place with the data source
								    // name as a prefix, on both name and value.
								    newItem.setName( dataSource.getName() + "."+ name);
								    newItem.setValue(dataSource.getName() + "."+value);
								    newList.add(newItem);
								}
							    selectedColumnListPanel.getList().setListData(newList.toArray());
							    dataSourceType = dataProviderClass;
							}
							catch (Exception e1){
								showErrorMessage(dataSource.getName().trim());
							}
						}
						queryPickerPanel.getSelectedColumnsModel().removeAll();
						// A provider entry's value is its provider class and a KPI entry's value
						// starts with "/KPI". Neither equals "Transaction" here, so the
						// column-list layout is shown.
						layoutRightPanel(dataSource.getValue());
					}
					// For a selected TimeStamp dimension, Map is disabled unless the chosen source
					// is the definition's own provider. Other dimensions get Map enabled when the
					// file is writable.
					Object selectedAttribute = attributeList.getSelectedValue();
					if (selectedAttribute != null && selectedAttribute instanceof MDOAttribute)
					{
						MDOAttribute kpiDimension = (MDOAttribute)selectedAttribute;
						if (!dataSource.getName().equalsIgnoreCase(kpi.getDataProvider()))
						{
							if (kpiDimension.getName().equalsIgnoreCase("TimeStamp"))
							{
								mapButton.setEnabled(false);
							}
							else if (!info.isReadOnly())
								   mapButton.setEnabled(true);

						}
						else if (!info.isReadOnly())
								mapButton.setEnabled(true);
					}

				}
			}

		}
	}


	/**
	 * Rebuilds rightPanel from scratch: a data-source label, the combo box, and then either the
	 * query picker (for "Transaction") or a provider label with the column list.
	 */
	protected void layoutRightPanel(String valueSelected)
	{
		rightPanel.removeAll();
		rightPanel.invalidate();
		rightPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.gridx = 0;
		gbc.weightx = 0.1;
		gbc.weighty = 0.01;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		JLabel datasources = new JLabel();
		datasources = Workbench.getLocalizer().getJLabel("XFLD_DATA_SOURCE", dataSourcesForCompositeBox);
		rightPanel.add( datasources, gbc);

		gbc.gridy++;
		gbc.fill = GridBagConstraints.BOTH;
		rightPanel.add( dataSourcesForCompositeBox, gbc);
		// The value is compared exactly and with case, so only "Transaction" shows the picker.
		if (valueSelected.equals("Transaction"))
		{
			gbc.gridy++;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			rightPanel.add( queryPickerPanel, gbc);
		}
		else
		{
			gbc.gridy++;
			gbc.fill = GridBagConstraints.BOTH;
			JLabel dataprov = new JLabel();
			dataprov = Workbench.getLocalizer().getJLabel("XFLD_DATA_PROVIDER", selectedColumnListPanel);
			rightPanel.add(dataprov,gbc);
			gbc.gridy++;
			gbc.weighty = 1.0;
			gbc.fill = GridBagConstraints.BOTH;
			rightPanel.add(selectedColumnListPanel, gbc);
		}
		// validate lays out the new children after removeAll. Without it, the old layout would
		// stay on screen.
		rightPanel.repaint();
		rightPanel.validate();
	}

	/**
	 * Sets the source name of the attribute at selectedIndex to columnName only when the column's
	 * SQL type fits the attribute. Otherwise it shows WRONG_DATA_TYPE and leaves the attribute
	 * unchanged.
	 */
	private void doMapping(MDOAttribute attr, ColumnDescribedItem item, int selectedIndex, String columnName ){
	    KPIDefinitionInfo info = (KPIDefinitionInfo) FileHolder.getInstance().getCurrentFile();
		info.getKPIDefinition();
	    // The reserved names "TimeStamp" and "Value" are matched exactly and with case. TimeStamp
	    // accepts only a TIMESTAMP column.
	    if (attr.getName().equals("TimeStamp"))
		{
			if (item.getSQLDataType() == Types.TIMESTAMP)
			{
				((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex)).setSourceName(columnName);
				attrPanel.setAttribute((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex));
				// Once a real timestamp column is mapped, the editor's date check box is cleared.
				attrPanel.selectDateCheckBox(false);
			}
			else
			{
				WorkbenchOptionPane.showErrorDialog(this,Workbench.getLocalizer().getError("WRONG_DATA_TYPE"));
			}
		}
		else if (attr.getName().equals("Value"))
		{
			// Value accepts only the eight numeric SQL types listed. For example, a VARCHAR column
			// is rejected.
			if (item.getSQLDataType() == Types.DECIMAL || item.getSQLDataType() == Types.DOUBLE ||
				item.getSQLDataType() == Types.SMALLINT || item.getSQLDataType() == Types.FLOAT ||
				item.getSQLDataType() == Types.INTEGER || item.getSQLDataType() == Types.TINYINT ||
				item.getSQLDataType() == Types.BIGINT || item.getSQLDataType() == Types.NUMERIC)
			{
				((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex)).setSourceName(columnName);
				attrPanel.setAttribute((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex));
			}
			else
			{
				WorkbenchOptionPane.showErrorDialog(this,Workbench.getLocalizer().getError("WRONG_DATA_TYPE"));
			}
		}
		else {
		    // In composite mode, ordinary dimensions can be mapped only while the source type is
		    // the "KPIFile" value.
		    if (mode == KPIConstants.COMPOSITE_KPI_MODE && dataSourceType != "KPIFile"){
		        WorkbenchOptionPane.showErrorDialog(this,Workbench.getLocalizer().getError("INCORRECT_COLUMN_MAPPED_OR_ADDED"));
		        return;
		    }

			// A STRING dimension accepts a column of any type.
			if (attr.getType() == VariantDataTypes.STRING) 
			{
				((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex)).setSourceName(columnName);
				attrPanel.setAttribute((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex));
			}
			else if (attr.getType().getSqlType() == Types.BOOLEAN || attr.getType().getSqlType() == Types.TIMESTAMP)
			{
				// A BOOLEAN or TIMESTAMP dimension needs a column of exactly the same SQL type.
				if (attr.getType().getSqlType() == item.getSQLDataType())
				{
					((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex)).setSourceName(columnName);
					attrPanel.setAttribute((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex));

				}
				else
					WorkbenchOptionPane.showErrorDialog(this,Workbench.getLocalizer().getError("WRONG_DATA_TYPE"));
			}
			else if (attr.getType().isNumerical())
			{
				try
				{
					// A numeric dimension accepts any column whose SQL type maps to a numeric
					// variant type. A type that cannot be converted counts as a mismatch.
					if (VariantDataTypes.getTypeFromSqlType(item.getSQLDataType()).isNumerical())
					{
						((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex)).setSourceName(columnName);
						attrPanel.setAttribute((MDOAttribute) attributeList.getModel().getElementAt(selectedIndex));
					}
					else
						WorkbenchOptionPane.showErrorDialog(this,Workbench.getLocalizer().getError("WRONG_DATA_TYPE"));
				}
				catch (DataConversionException e)
				{
					WorkbenchOptionPane.showErrorDialog(this,Workbench.getLocalizer().getError("WRONG_DATA_TYPE"));
				}

			}
		}
	    
	}
	
	/**
	 * Selects the column an attribute is mapped to. Attributes with an empty source name are
	 * skipped.
	 */
	private void highLightColumn(MDOAttribute attr){
		if (!StringUtil.isNullOrEmpty(attr.getSourceName())){
			if (mode == KPIConstants.BASE_KPI_MODE){
				// In base mode the source name is the picker's value, so it is selected directly
				// and scrolled into view.
				queryPickerPanel.getColumnList().setSelectedValue(attr.getSourceName(),true);
			}
			else {
			    String expression = attr.getSourceName();
				// Selects each data source whose text form appears inside the source name, then
				// picks the full prefixed name in the column list. Selecting a source fires the
				// item listener, which reloads that list first.
				int dataCount = dataSourcesForCompositeBox.getItemCount();
				for (int i = 0; i< dataCount; i++){
					DescribedItem item = (DescribedItem)dataSourcesForCompositeBox.getItemAt(i);
					String dataSource = item.toString();
					if (expression.contains(dataSource)){
						dataSourcesForCompositeBox.setSelectedItem(item);
						selectedColumnListPanel.getList().setSelectedValue(expression,true);
					}
				}
			}

		}
	}
	
	/**
	 * Returns false when a dimension with this name already exists and shows CANNOT_ADD_DUPLICATE
	 * naming it. Both Add loops stop at the first false.
	 */
	private boolean validateDimensionName(String dimName,KPIDefinitionInfo info){
				boolean results = true;
				// Duplicates are checked against the definition and the list model, so names
				// added earlier in the same batch are caught too.
				if(info.getKPIDefinition().getAttribute(dimName.trim())!=null){
					results = false;
				}
				Iterator it = ((MDOAttributeListModel) attributeList.getModel()).getMDOAttributes().iterator();
				while (results && it.hasNext()){
					MDOAttribute existing = (MDOAttribute) it.next();
					if (dimName.trim().equalsIgnoreCase(existing.getName()))
						results = false;
				}
				// The dialog appears once per rejected name, and the loop that called this stops
				// at that point.
				if (!results){
					WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("CANNOT_ADD_DUPLICATE", dimName));
				}
				return results;

	
	}
	/**
	 * Shows the KPI TimeStamp warning only when the host has KPI warnings turned on and the
	 * current file is writable.
	 */
	private void showTimeStampDialogBox(){
		boolean value = false;
		// The dialog is built in the ThreadCreator's construct callback, which start() runs,
		// instead of inline here.
		value = HostConnection.isShowKPIWarnings();
		if ( value && !FileHolder.getInstance().getCurrentFile().isReadOnly()){
			ThreadCreator newDialog  = new ThreadCreator(){
				public Object construct(){
				    KPIWarningDialog dialog = new KPIWarningDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer());
				    dialog.show();
				    return null;
				}
			};
			newDialog.start();			
		}
 	
	
	
	}
	
	/**
	 * Reports a data source that could not be loaded, using the same ThreadCreator approach as the
	 * TimeStamp warning.
	 */
	private void showErrorMessage (final String fileName ){
		    ThreadCreator newDialog = new ThreadCreator(){
			public Object construct(){
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer().getError("FILE_IO_ERROR",fileName));
				return null;
				}
  		  };
		newDialog.start();			


	}
	/**
	 * Exposes the composite data-source box so outside code can read or watch the chosen source.
	 */
	public JComboBox getDataSourcesForCompositeBox(){
	    return dataSourcesForCompositeBox;
	
	}
}
