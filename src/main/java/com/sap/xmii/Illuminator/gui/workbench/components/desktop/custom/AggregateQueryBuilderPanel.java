/*
 * Edits the parameter mappings of an aggregate query template in a Swing panel. Each row maps a
 * source parameter to a parameter of one of the template's SourceName entries, or to the "*"
 * entry, and is stored under MappedParamSource.N and MappedParamTarget.N for N from 1 to 32. The
 * constructor builds the widgets, lays them out and then populates them, in that order, because
 * populate fills widgets that must already exist. The table model writes every row back to the
 * template whenever its data changes. The Add, Delete and common-parameter buttons edit the model
 * from the combo-box values, and selecting a table row copies that row's values back into the
 * combo boxes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IWorkbenchTableModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.IMoveableItemTableModel;
import com.sap.xmii.Illuminator.gui.workbench.core.ClientPropertyManager;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class AggregateQueryBuilderPanel extends AbstractCustomPanel  
							implements ActionListener,ListSelectionListener
{

	private final static long serialVersionUID = 1L;

	/** Labels to Parameters common to all target templates
	 */
	private String[] sCommonParams = new String[]{
		"RowCount","NumberFormat","DateFormat","StartDate","EndDate",
		"Duration","DurationUnits","Time","TimePeriod","Schedule","AllowFuture"
	};

	
	/**
	 * Sorted, filtered parameter names of the default AggregateQuery template, shared by every
	 * panel and filled by loadDefaultParameterValues. It starts empty so that the first populate
	 * call loads it.
	 */
	private static String[] defaultAggregateParams = new String[] {};
	
	/** Source template parameters combo box
	 */
	private JComboBox sourceParamBox = null;

	/** Target Template Combo box
	 */
	private JComboBox targetTemplateBox = null;

	/** Target Template Parameters Combo box
	 */
	private JComboBox targetParamBox = null;

	/** Parameter Table showing Aggregate -> Target
	 */
	private JTable parameterTable = null;
	
	/** Button to Add paramters common to all target templates
	 */
	private JButton setCommonParamsButton = null;

	/** Add row button
	 */
	private JButton addRowButton = null;

	/**
	 * Removes the selected table rows through the model's deleteRows.
	 */
	private JButton deleteRowButton = null;


	/**
	 * populate runs after createLayoutObjects and layoutObjects because it sets models on the
	 * combo boxes and table those calls create.
	 */
	public AggregateQueryBuilderPanel(ICategory category, IFileInfo file, String[] headLess) {
		this.setCategory(category);
		this.setFile(file);
		createLayoutObjects();
		layoutObjects();
		populate(category,file);
		setupTemplateUpdaters();
	}

	protected void createLayoutObjects() {
		sourceParamBox = new JComboBox();
		targetTemplateBox = new JComboBox();
		targetParamBox = new JComboBox();
		// Automatic column creation lets each new model set in populate build the three columns
		// from the model's column names.
		parameterTable = new WorkbenchTable();
		parameterTable.setAutoCreateColumnsFromModel(true);
		parameterTable.getSelectionModel().addListSelectionListener(this);
		setCommonParamsButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_SET_COMMON_TARGET_P"));
		// Loads the parameter names of the chosen target template into targetParamBox, asking the
		// server for its sorted parameter list.
		targetTemplateBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				JComboBox source = (JComboBox) e.getSource();
				int selectedIndex = source.getSelectedIndex();
				// Index 0 is the "*" entry, so no parameter list is loaded for it; index k maps to
				// the k-th filled SourceName slot, as populate adds names in slot order.
				if (selectedIndex > 0) {
					TemplateInfo info = (TemplateInfo) getFile();
					String template = null;
					// Example: with only slots 1 and 3 filled, combo index 2 resolves to
					// SourceTemplate.3.
					for (int k = 1, seen = 0; k <= 32; k++) {
						if (info.getValue("SourceName." + k) != null && ++seen == selectedIndex) {
							template = info.getValue("SourceTemplate." + k);
							break;
						}
					}
					try {
						// The list is cleared before loading, so it stays empty when no template
						// is found or the server call fails; the failure is shown in an error
						// dialog.
						targetParamBox.removeAllItems();
						if ( template != null ) {
							List<String> results = 
								ClientPropertyManager.getSortedParameterList(
									HostConnection.getServiceConnection(),
									template);
							Iterator<String> i = results.iterator();
							while (i.hasNext()){
							targetParamBox.addItem(i.next());
							}
						}
					} catch (Throwable t) {
						WorkbenchOptionPane.showErrorDialog(
								WorkbenchFrame.getInstance(), t);
					}
				}
			}
		});		
		addRowButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_ADD"));
		deleteRowButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE"));
		addRowButton.addActionListener(this);
		deleteRowButton.addActionListener(this);
		setCommonParamsButton.addActionListener(this);
	}

	/**
	 * Uses a five-row grid: labels, combo boxes, the Add/Delete panel, the table, then the
	 * common-parameter button. The single constraints object is reused, so values such as ipadx
	 * set for one row carry into the rows below unless they are reset.
	 */
	protected void layoutObjects() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.mediumSquareInsets;

		// First row holds the three labels
		// Aggregated Query Parameter | Target Template | Target Parameter
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;

		add(Workbench.getLocalizer().getJLabel("XFLD_AGG_QUERY_SOURCE_P",sourceParamBox),c);
		add(Workbench.getLocalizer().getJLabel("XFLD_TARGET_TEMPLATE",targetTemplateBox),c);
		add(Workbench.getLocalizer().getJLabel("XFLD_TARGET_PARAMS",targetParamBox),c);

		// Create the combo box row		
		c.gridy++;
		c.weightx = 1;
		c.weighty = 0;
		c.ipadx = 50;
		c.fill = GridBagConstraints.NONE;

		add(sourceParamBox,c);
		add(targetTemplateBox,c);
		add(targetParamBox,c);

		//	Add and Delete Row Buttons
		c.gridy++;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		JPanel tableRowPanel = new JPanel(new FlowLayout());
		tableRowPanel.add(addRowButton);
		tableRowPanel.add(deleteRowButton);
		add(tableRowPanel,c);

		// Now the Aggregate Parameter Table
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1;
		// Only the table row has vertical weight, so it takes any extra height when the panel
		// grows.
		c.weighty = 0.8;
		c.fill = GridBagConstraints.BOTH;
		add(new WorkbenchScrollPane(parameterTable),c);

		//	Add Common Parameter Button
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(setCommonParamsButton,c);
	}


	/**
	 * Does nothing when file is null.
	 */
	public void populate(ICategory category, IFileInfo file) {
		if ( file != null ) {
			// The shared default list must be loaded before the source and target parameter combo
			// boxes are given models built from it.
			loadDefaultParameterValues();
			TemplateInfo template = (TemplateInfo) file;
			sourceParamBox.setModel(
				new DefaultComboBoxModel(defaultAggregateParams));
			targetParamBox.setModel(
				new DefaultComboBoxModel(defaultAggregateParams));
			targetTemplateBox.removeAllItems();
			// Index 0 is always "*", followed by each non-null SourceName.1 to SourceName.32 in
			// slot order, which is the order the item listener relies on.
			targetTemplateBox.addItem("*");
			for ( int i=0;i<32;i++) {
				String templateName = template.
					getValue("SourceName." + (i+1));
				template.getValue("SourceTemplate." + (i+1));
				if ( templateName != null )
					targetTemplateBox.addItem(templateName);
			}
			// Building the model reads the mappings from the template and then writes them
			// straight back, as explained at syncFromTemplate.
			parameterTable.setModel(new AggregateTableModel(template));
		}
	}


	public void setupTemplateUpdaters() {

	}

	/**
	 * Loads only while the cache is empty, so a load that yields no names is tried again by the
	 * next panel. A loadDefault failure is reported in the status bar, and any names the template
	 * still holds are used.
	 */
	private void loadDefaultParameterValues() {
		if(defaultAggregateParams == null || defaultAggregateParams.length == 0)
		{
			TemplateInfo defaultAggregateTemplate = (TemplateInfo)FileInfoFactory.
									getFileObject("AggregateQuery",IFileInfo.QUERY_TEMPLATE_TYPE,"AggregateQuery");
			try {
				defaultAggregateTemplate.loadDefault();
			} catch (Throwable e) {
				WorkbenchFrame.getStatusBar().appendText("Error Loading Aggregate Template",
									e);
			}
			if ( defaultAggregateTemplate != null ) {
				Collection<String> vNames = defaultAggregateTemplate.getNames();
				List<String> paramList = new ArrayList<String>();
				Iterator<String> i = vNames.iterator();
				while ( i.hasNext()) {
					String strName = i.next();
					// Keeps only names that are not Connector and do not start with the listed
					// prefixes, so the source and target choices leave out those template
					// settings, including the mapping slots themselves.
					if ( !strName.equals("Connector") &&
						 !strName.startsWith("Source") &&
						 !strName.startsWith("Service") &&
						 !strName.startsWith("Cache") &&
						 !strName.startsWith("Trace") &&
						 !strName.startsWith("Debug") &&
						 !strName.startsWith("IsCachable") &&						 
						 !strName.startsWith("Mapped") ) {
						paramList.add(strName);
					}
				}
				Collections.sort(paramList);
				defaultAggregateParams = 
					paramList.toArray(new String[paramList.size()]);					 
			}			
		}
	}
	/** Table model used by parameter table
	 */
	private class AggregateTableModel extends AbstractTableModel 
	implements IWorkbenchTableModel,IMoveableItemTableModel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Row i corresponds to template slot i + 1, so moving rows changes which slot a mapping is
		 * written to.
		 */
		MovableItemList<AggregateRowInfo> rows = 
			new MovableItemList<AggregateRowInfo>();
		// Parameter Column,Target Template,Target Parameter
		String[] columns = new String[] {
			Workbench.getLocalizer().getLabel("XFLD_AGG_QUERY_SOURCE_P"),
			Workbench.getLocalizer().getLabel("XFLD_TARGET_TEMPLATE"),
			Workbench.getLocalizer().getLabel("XFLD_TARGET_PARAMS")
		};

		TemplateInfo template = null;
		/**
		 * Reads the template's existing mappings into rows as soon as the model is built.
		 */
		public AggregateTableModel(TemplateInfo template) {
			this.template = template;
			syncFromTemplate();
		}
		public String getColumnName(int columnIndex) {
			return columns[columnIndex];
		}

		public int getColumnCount() {
			return columns.length;
		}

		public int getRowCount() {
			return rows.size();
		}

		/**
		 * Returns null for an out-of-range row or column instead of throwing, and valueChanged
		 * relies on this.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if ( rowIndex > -1 && rowIndex < rows.size()) {
				AggregateRowInfo rowInfo = rows.get(rowIndex);
				switch ( columnIndex ) {
					case 0:
						return rowInfo.sourceParam;
					case 1:
						return rowInfo.targetTemplate;
					case 2:
						return rowInfo.targetParam;
					default:
						return null;
				}
			}
			return null;
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			AggregateRowInfo rowInfo = null;
			if ( rowIndex > 0 && rowIndex < rows.size() ) {
				rowInfo = rows.get(rowIndex);
			} else {
				rowInfo = new AggregateRowInfo();
			}
			switch ( columnIndex ) {
				case 0:
					rowInfo.sourceParam = aValue;
				case 1:
					rowInfo.targetTemplate = aValue;
				case 2:
					rowInfo.targetParam = aValue;
					break;
			}
			fireTableDataChanged();
		}

		/** Sync internal structures with template values
		 */
		private void syncToTemplate() {
			// Writes all 32 slots on every call and blanks slots past the last row, so deleted
			// rows do not leave stale mappings in the template.
			int n = 32;
			for ( int i=0; i < n; i++) {
				int templateIdx = i + 1;
				if ( i >= rows.size() ) {
					template.setValue("MappedParamSource." + templateIdx,"");
					template.setValue("MappedParamTarget." + templateIdx,"");
				} else {
					AggregateRowInfo row = rows.get(i);
					if ( row != null ) {
						AggregateRowInfo rowInfo = row;
						template.setValue("MappedParamSource." + templateIdx,
							rowInfo.getSource());
						template.setValue("MappedParamTarget." + templateIdx,
							rowInfo.getTarget());
					} else {
						template.setValue("MappedParamSource." + templateIdx,"");
						template.setValue("MappedParamTarget." + templateIdx,"");
					}
				}
			}
		}

		/**
		 * Calls fireTableDataChanged, which writes the rows straight back to the template. Gaps
		 * are closed up in the process: mappings in slots 1 and 3 become slots 1 and 2, and slot 3
		 * is blanked.
		 */
		private void syncFromTemplate() {
			rows.clear();
			int n = 32;
			for ( int i=1; i <= n; i++) {
				String paramSource = template.getValue("MappedParamSource." 
					+ i );
				String paramTarget = template.getValue("MappedParamTarget."
					+ i );
				// A slot counts as a mapping only when its source is non-empty, whatever its
				// target holds.
				if ( paramSource != null && paramSource.length() > 0) {
					AggregateRowInfo rowInfo = new AggregateRowInfo(paramSource,
						paramTarget);
					rows.add(rowInfo);
				}
			}
			fireTableDataChanged();			
		}
		
		/** Class to represent each row contents
		 */
		private class AggregateRowInfo {
			Object sourceParam;
			Object targetTemplate;
			Object targetParam;

			public String getSource() {
				return String.valueOf(sourceParam);
			}

			/**
			 * Joins template and parameter with a dot. For example, template "*" and parameter
			 * "RowCount" give "*.RowCount", and the two-argument constructor splits that back
			 * apart.
			 */
			public String getTarget() {
				if ( targetTemplate == null )
					return "";
				StringBuffer buf = new StringBuffer();
				buf.append(targetTemplate).append(".").append(targetParam);
				return buf.toString();
			}

			public AggregateRowInfo() {
				sourceParam = "";
				targetTemplate = "";
				targetParam = "";
			}

			public AggregateRowInfo(String srcParam, String targ) {
				this.sourceParam = srcParam;
				int dotPos = targ.indexOf(".");
				// Splits at the first dot, and only when it is past position 0. For example,
				// "Tpl.Param.X" gives "Tpl" and "Param.X", while "NoDot" or ".X" leaves both
				// target fields empty.
				if ( dotPos > 0 ) {
					this.targetTemplate = targ.substring(0,dotPos);
					this.targetParam = targ.substring(dotPos + 1);
				} else {
					this.targetTemplate = "";
					this.targetParam = "";
				}
			}

						
			public AggregateRowInfo(String srcParam, String targTemplate, 
					String targParam) {
				this.sourceParam = srcParam;
				this.targetTemplate = targTemplate;
				this.targetParam = targParam;
			}

			/**
			 * Rows are equal when their target template and target parameter match, whatever their
			 * source. indexOf uses this to find a row with the same target, which addRow then
			 * replaces.
			 */
			public boolean equals(Object obj) {
				if ( obj instanceof AggregateRowInfo ) {
					AggregateRowInfo row = (AggregateRowInfo)obj;
					if ( row.targetParam.equals(targetParam) &&
						 row.targetTemplate.equals(targetTemplate) )
						
						return true;
					else
						return false;
				}
				return super.equals(obj);
			}
		}

		/**
		 * Every change path (construction, setValueAt, add, delete, move) goes through here, so
		 * listeners are notified first and the template is then updated from rows.
		 */
		public void fireTableDataChanged() {
			super.fireTableDataChanged();
			syncToTemplate();
		}

		public int[] moveUp(int[] indices) {
			rows.moveUp(indices);
			fireTableDataChanged();
			return indices;
		}
		public int[] moveDown(int[] indices) {
			rows.moveDown(indices);
			fireTableDataChanged();
			return indices;
		}

		/**
		 * A row whose target matches an existing row replaces it only in the no-insert branch. An
		 * insert always adds a new row even when its target repeats.
		 */
		public void addRow(int lastSelectedRow, String sourceParam,
				String targetTemplate, String targetParam) throws LHException {
			AggregateRowInfo rowInfo = 
				new AggregateRowInfo(sourceParam,targetTemplate,targetParam);
			// The limit is checked before any replacement test, so with 32 rows even a replacement
			// is refused and the exception reaches the caller's error dialog.
			if (rows.size() >= 32 ) 
				throw new LHException("You may have only 32 parameters defined.");
			
			// Inserts at the selected index, pushing the selected row down. With no selection, row
			// 0 selected, or an index out of range, it replaces a row with the same target or else
			// appends.
			if ( lastSelectedRow > 0 && lastSelectedRow < rows.size() )
			{
				// Insert before last selected row !
				rows.add(lastSelectedRow,rowInfo);
			} else {
				int index = indexOf(rowInfo);
				if ( index == -1) {
					rows.add(rowInfo);
				} else {
					rows.set(index,rowInfo);
				}
			}
			fireTableDataChanged();
		}

		public void deleteRows(int[] selectedRows) {
			rows.remove(selectedRows);
			fireTableDataChanged();
		}

		private int indexOf(AggregateRowInfo row) {
			int n = rows.size();
			for ( int i=0; i < n; i++ ) {
				AggregateRowInfo iter = rows.get(i);
				if ( iter.equals(row) ) {
					return i;
				}
			}
			return -1;
		}

	}

	/**
	 * Reads the model and the selection fresh on each click. An exception from any button is shown
	 * in an error dialog instead of propagating to the event thread.
	 */
	public void actionPerformed(ActionEvent e) {

		AggregateTableModel model =
			(AggregateTableModel) parameterTable.getModel();
		int[] selectedRows = parameterTable.getSelectedRows();
		try {
			if ( e.getSource() == addRowButton ) {
				// JTable reports selected rows in ascending order, so the last element is the
				// highest selected row. For example, selecting rows 2 and 5 inserts at 5.
				int selectedRowLength = selectedRows.length;
				int lastSelectedRow = -1;
				if ( selectedRowLength > 0 )
					lastSelectedRow = selectedRows[selectedRowLength - 1];
				model.addRow(lastSelectedRow,
					(String)sourceParamBox.getSelectedItem(),
					(String)targetTemplateBox.getSelectedItem(),
					(String)targetParamBox.getSelectedItem());

			} else if ( e.getSource() == deleteRowButton ) {
				model.deleteRows(selectedRows);
			} else if ( e.getSource() == setCommonParamsButton ) {
				// Replacement only happens when the user answers Yes. If the 32-row limit is hit
				// partway through, the rows added before it are kept.
				int confirm = WorkbenchOptionPane.showConfirmDialog(this,
						Workbench.getLocalizer().getMessage("MAY_OVERRIDE_PARAMS"));
				if ( confirm == JOptionPane.YES_OPTION ) {
					int n = sCommonParams.length;
					for ( int i=0; i < n; i++ ) {
						// Append the row, or replace an existing mapping to the same target
						model.addRow(-1,sCommonParams[i],"*",sCommonParams[i]);
					}
				}
			}
		} catch ( Exception ex ) {
			WorkbenchOptionPane.
				showErrorDialog(WorkbenchFrame.getInstance(), ex);
		}
	}
	/**
	 * Copies the selected row's three values into the combo boxes so they can be edited and added
	 * again.
	 */
	public void valueChanged(ListSelectionEvent e) { 
		int firstIdx = -1;
		int lastIdx = -1;
		if ( e.getSource() instanceof ListSelectionModel ) {
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
	        if (lsm.isSelectionEmpty()) {
	           // no rows are selected
	        } else {
	        	// For selection-model events the first selected row is used; for example,
	        	// selecting rows 3 to 6 shows row 3.
	        	lastIdx = lsm.getMinSelectionIndex();
	        }			
		} else {
			// From table listener 
			firstIdx = e.getFirstIndex();
			lastIdx = e.getLastIndex();
		}
		// Returns when nothing is selected, leaving the combo boxes as they were.
		if ( lastIdx == -1 ) return;
		Object first = parameterTable.getModel().getValueAt(lastIdx,0);
		Object mid = parameterTable.getModel().getValueAt(lastIdx,1);
		Object last = parameterTable.getModel().getValueAt(lastIdx,2);
		
		if ( first != null ) {
			sourceParamBox.setSelectedItem(first);
		}
		// The template is set before the parameter because selecting a template reloads
		// targetParamBox through the item listener. A parameter not in the reloaded list leaves
		// the box's selection unchanged, since the box is not editable.
		if ( mid != null ) {
			targetTemplateBox.setSelectedItem(mid);					
		}
		if ( last != null ) {
			targetParamBox.setSelectedItem(last);
		}

		if (e.getValueIsAdjusting()) {
			return;
		} 
	}	
}
