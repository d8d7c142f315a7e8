/*
 * Shows, in a labelled list, the parameters of the query template that a value help points to.
 * populate stores the value help, reads the query path from it under the key held in
 * mappedQueryName, and hands that path to setDataProvider. setDataProvider looks the query up in
 * the catalog, loads it, and fills the list model with one item per Param. property plus a leading
 * TimePeriod item. A second path, loadColumns with its worker, appends query columns fetched by
 * provider name into the same model and reports failures in an error dialog. The remaining getters
 * expose the list, its model and the current selection to callers.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import org.w3c.dom.Document;

/**
 * UI Panel listing the parameter columns of the query template mapped to a value help.
 */

public class ColumnPickerForValueHelpPanel extends AbstractCustomPanel implements ActionListener, Selectable {
	
	private JLabel columnProviderLabel;
	/**
	 * Key whose value in the value help is the slash-separated path of the mapped query; populate
	 * reads it, so change it through setMappedQueryName before populate runs.
	 */
	private String mappedQueryName = "MappedQueryTemplate";
	
	
	public String getMappedQueryName() {
		return mappedQueryName;
	}


	public void setMappedQueryName(String mappedQueryName) {
		this.mappedQueryName = mappedQueryName;
	}

	private ScrollableWorkbenchList columnListPanel;
	private WorkbenchListModel columnListModel;
	private static final String QUERY_OBJECT_PATH_SEPARATOR = "/"; //$NON-NLS-1$
	/**
	 * Value help set by populate; while it is null the worker's construct fetches nothing and
	 * returns null.
	 */
	private ValueHelpInfo template = null;
	/**
	 * Constructor.
	 */
	public ColumnPickerForValueHelpPanel() {
	
		this.createLayoutObjects();
		this.layoutObjects(1);
		this.setupTemplateUpdaters();

	}
	/**
	 * Create the label and the column list.
	 */
	protected void createLayoutObjects() {
		
		columnListModel = new WorkbenchListModel();
		columnListPanel = new ScrollableWorkbenchList(new JMultipleSelectList(this.columnListModel));
		columnListPanel.getList().setAllowChange(false);
		columnProviderLabel = Workbench.getLocalizer().getJLabel("XFLD_COLUMN_NAMES", columnListPanel.getList());
	}

	/**
	 * The worker is built before the guard, but a null or empty name returns before any fetch.
	 * With thread false, the fetch and the model update run on the calling thread, one after the
	 * other.
	 */
	private void loadColumns(String dataProviderName, boolean thread) {
		ColumnThreadWorker worker = new ColumnThreadWorker(dataProviderName);
		if (dataProviderName == null || dataProviderName.length() == 0) {
			return;
			}
		if (thread) {
			worker.start();
		} else {
			worker.finish(worker.construct());
		}
	}

	// Fetches the query columns on a background thread and fills the list model with the result
	private class ColumnThreadWorker extends ThreadCreator {
		private String dataProviderName = "";

		public ColumnThreadWorker(String providerName) {
			this.dataProviderName = providerName;
		}

		/**
		 * Failures are returned rather than thrown so that finish can tell a column list from an
		 * error; a null template yields null, which finish ignores.
		 */
		@SuppressWarnings("unchecked")
		public Object construct() {
			try {
				List<ColumnDescribedItem> results = null;
				if (ColumnPickerForValueHelpPanel.this.template != null) {
					results = ClientCatalogUtilities.GetQueryColumnList(dataProviderName);
				}
				return results;
			} catch (Exception e) {
				return e;
			}
		}

		/**
		 * Hands the value from get() to finish, the same step the synchronous branch of
		 * loadColumns takes after construct.
		 */
		public void finished() {
			Object obj = this.get();
			finish(obj);
		}

		/**
		 * Appends each fetched column to the model without clearing it first, then reinstalls the
		 * model on the list. An exception instead empties the model and shows an error dialog, and
		 * null changes nothing.
		 */
		@SuppressWarnings("unchecked")
		public void finish(Object obj) {
			if (obj != null) {
				if (obj instanceof List) {
					List<ColumnDescribedItem> consumer = (ArrayList) obj;
					if (consumer != null) {
						// Collect the distinct columns
						LinkedHashSet<ColumnDescribedItem> uniqueColumns = new LinkedHashSet<ColumnDescribedItem>();
						uniqueColumns.addAll(consumer);

						// Add each column to the list model
						Iterator<ColumnDescribedItem> i = consumer.iterator();
						while (i.hasNext()) {
							ColumnDescribedItem item = i.next();
							columnListModel.add(item);
						}
					}
					columnListPanel.getList().setModel(columnListModel);
				} else if (obj instanceof Exception) {
					columnListModel.removeAll();
					columnListPanel.getList().setModel(columnListModel);
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Exception) obj);
				}
			}
		}
	}

	private boolean enableListener = false;

	
	/**
	 * Lay out the label and the column list.
	 */
	protected void layoutObjects() {
		this.layoutObjects(1);
	}

	/**
	 * Lay out the label and the column list; the orientation is ignored.
	 */
	protected void layoutObjects(int orientation) {
		this.setLayout(new GridBagLayout());
		this.layoutVerticalPane();
	}

	private void layoutVerticalPane() {
		// The list may size between 150x100 and 300x300, with 200x200 preferred.
		columnListPanel.setMinimumSize(new Dimension(150, 100));
		columnListPanel.setPreferredSize(new Dimension(200, 200));
		columnListPanel.setMaximumSize(new Dimension(300, 300));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;

		c.weightx = 0.10d;
		c.weighty = 0.01d;
		// Anchor is the start of the first line.
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridy = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE; // reset to default
		this.add(columnProviderLabel, c);
		c.gridy++;
		c.weightx = 0.10d;
		// The list row takes weighty 0.80 against the label's 0.01, so almost all extra height
		// goes to the list, and fill BOTH stretches it in both directions.
		c.weighty = 0.80d;

		c.fill = GridBagConstraints.BOTH;
		this.add(columnListPanel, c);
	}

	public JList getColumnList() {
		return columnListPanel.getList();
	}

	/**
	 * No template updaters are needed.
	 */
	public void setupTemplateUpdaters() {

	}

	public void populate(ICategory category, IFileInfo file) {

		// The file must be a ValueHelpInfo or the cast throws; a null file leaves template null
		// and skips the lookup.
		template = ((ValueHelpInfo) file);
		if(template != null)
		{
			String queryTemplateName = template.getValue(this.mappedQueryName);

			this.setDataProvider(category, queryTemplateName);
	    }	
	}

	public void setModelDragable(boolean dragable) {
		columnListPanel.getList().setDragEnabled(dragable);

	}

	public void setDataProvider(ICategory category, String queryTemplateName) {
		// Runs only while the list shows no items, so once it is filled, later calls keep the
		// first query's parameters. queryTemplateName must be non-null.
		if (columnListPanel.getList().getModel().getSize() == 0) {
			// Clear old Items
			this.columnListModel.removeAll();
			
			// Splits at the last slash: Folder/Sub/MyQuery gives folder Folder/Sub and file
			// MyQuery. A name with no slash skips the lookup and leaves the list empty.
			int lastIndex = queryTemplateName.lastIndexOf(QUERY_OBJECT_PATH_SEPARATOR);
			if (lastIndex > -1) {
				String folderName = queryTemplateName.substring(0, lastIndex);
				String fileName = queryTemplateName.substring(lastIndex + 1);
				TemplateInfo templateInfo = null;
				try {
					Document document = ClientCatalogUtilities.GenericSearch(HostConnection.getServiceConnection(), "Query", fileName, folderName); //$NON-NLS-1$
					AbstractFileInfo[] files = ClientCatalogUtilities.ParseFileListDocument(document, true, "List");
					// Only the first search hit is used. When the search, parse or cast throws,
					// including for zero hits, templateInfo stays null and nothing is added.
					templateInfo = ((TemplateInfo) files[0]);
					templateInfo.load();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(templateInfo != null){
					//iterate over the property names
		    		Collection c = templateInfo.getPropertyManager().getNames();
		    		Iterator it = c.iterator();
		    		// i counts matching properties, not their suffixes: the third Param. name met
		    		// becomes item Param.3, described by ParamDescription.3, in the order getNames
		    		// returns.
		    		int i = 1;

		    		while (it.hasNext()) {
		    			String parameter = (String) it.next();
		    			if(parameter.startsWith("Param."))
		    			{
		    				String description = templateInfo.getValue("ParamDescription." + i);
		    				
		    				ColumnDescribedItem item = new ColumnDescribedItem("Param." + i, description, "", "", "", "");
		    				this.columnListModel.add(item);
		    				i++;
		    			}
					}
					
					// Add an extra item for the time period at the top
					ColumnDescribedItem item = new ColumnDescribedItem("TimePeriod", "", "", "", "", "");
    				// Inserted at index 0 after the loop so TimePeriod comes before every
    				// parameter item.
    				this.columnListModel.add(0,item);
				}

			}

			// Light gray marks an empty list, white a list with items.
			if (columnListPanel.getList().getModel().getSize() == 0) {
				columnListPanel.getList().setBackground(Color.LIGHT_GRAY);
			} else {
				columnListPanel.getList().setBackground(Color.WHITE);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {

	}

	public Object getSelectedItem() {
		return columnListPanel.getList().getSelectedValue();
	}

	public Object[] getSelectedItems() {
		return columnListPanel.getList().getSelectedValues();
	}

	public DescribedItem[] getSelectedDescribedItems() {
		Object obj = columnListPanel.getList().getSelectedDescribedItems();
		if (obj instanceof DescribedItem[])
			return (DescribedItem[]) obj;
		// Null when the list returns anything other than a DescribedItem array.
		return null;
	}

	/**
	 * Set the label of the column list
	 * 
	 * 
	 * @param label the name of the label
	 */
	public void setPickerLabel(String label) {
		columnProviderLabel.setText(label);
	}

	/**
	 * @return all the columns in the list model (in the form of described items)
	 */
	public DescribedItem[] getAllDescribedItems() {
		List rows = columnListModel.getRows();
		// Reads the field's model, which after setSelectedColumnsModel may differ from the one the
		// list shows.
		return (DescribedItem[]) rows.toArray(new DescribedItem[0]);
	}

	/**
	 * Returns the column list as the focusable component, if visible.
	 */
	public List<Component> setupFocusPolicy(Component before, Component after) {
		// before and after are unused; only the inner JList is offered for focus, and an empty
		// list comes back when the scroll panel is hidden.
		this.setFocusCycleRoot(false);
		List<Component> list = new ArrayList<Component>();
		if (columnListPanel.isVisible())
			list.add(columnListPanel.getList());
		return list;
	}
	
	public WorkbenchListModel getSelectedColumnsModel() {
		return columnListModel;
	}
	public void setSelectedColumnsModel(WorkbenchListModel selectedColumnsModel) {
		// Only swaps the field; the JList keeps its current model until finish calls setModel, and
		// setDataProvider checks the list's model but writes into this one.
		this.columnListModel = selectedColumnsModel;
	}
}
