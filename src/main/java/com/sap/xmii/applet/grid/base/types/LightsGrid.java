/*
 * Turns the first table of the grid's result into a table model whose rows each hold one CellValue
 * per display column and a trailing LightStates cell with a single light, then builds the visible
 * column model, styling and sizing from the parent GridComponent's settings. doBuildDataModel
 * fills the model. doBuildTableColumnModel and doRunContextRules then read it through theModel.
 * doRunContextRules trims the key-column values of each row, hands them to ruleMatcher and, on a
 * match, colours that row's light. RowHeightListener re-autosizes columns whose first-row value is
 * a LightStates whenever the "rowHeightForRow" property changes.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataUtil;
import com.sap.lhcommon.gui.table.AutofitTableColumns;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.common.FontUtils;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.LightStates;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.Row;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.models.DataModelImpl;
import com.sap.xmii.applet.grid.renderers.Alignable;
import com.sap.xmii.applet.grid.renderers.DefaultTableHeaderRenderer;
import com.sap.xmii.applet.grid.renderers.MultiLineHeaderRenderer;
import com.sap.xmii.applet.grid.util.Utils;
import com.sap.xmii.applet.util.context.ContextRuleException;
import com.sap.xmii.protocol.Table;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LightsGrid extends BaseGrid {
	private static final long serialVersionUID = 1L;

	public LightsGrid(GridComponent parent) {
		super(parent);
		// The listener is given this grid as the table whose columns it resizes.
		addPropertyChangeListener("rowHeightForRow", new RowHeightListener(this));
	}
	
	/**
	 * Inner class, so getColumnModel and getValueAt resolve to the enclosing grid, which is also
	 * the source passed in.
	 */
	protected class RowHeightListener implements PropertyChangeListener {
		JTable source;
		RowHeightListener (JTable source) {
			this.source = source;
		}
		
		public void propertyChange(PropertyChangeEvent evt){		
			int colCount = getColumnModel().getColumnCount();
			for(int col = 0; col < colCount; col++){
				// Only row 0 decides whether a column holds lights, matching how doBuildDataModel
				// puts a LightStates in the last cell of every row.
				Object d = getValueAt(0, col);
				if (d instanceof LightStates){
					AutofitTableColumns.autoSizeTableColumn(source, col);						
				}
			}		
		}
	} // end inner class
	
	@Override
	protected DataModel doBuildDataModel() {
		
		DataModel m = new DataModelImpl();
		// A comma-separated display column list; when it is empty, every metadata column is used
		// instead, in metadata order.
		columnNames =  StringUtil.makeList(getGridParent().getDisplayColumns(), ",");
		List<Row> rowData = new GrowingArrayList(); 
		// Only the first result table is read; with no table the empty DataModelImpl is returned.
		if(resultModel.firstTable()){
			Table table = resultModel.getTable();
			MetaDataCollection col = table.getMetaData();
			metaData = col.getMetaDataArray();			
			if (columnNames.isEmpty()) {
				for (int x = 0; x < metaData.length; x++) {				
					columnNames.add(metaData[x].getColumnName());
				}
			}
			
			try {
				int rowIdx = 0;
				// Formats are matched to display columns by position, so the nth format applies to
				// the nth entry of columnNames.
				List<String> colFormats = getGridParent().getColumnFormatsList();
				CellValue cv=null;
				if(table.firstRow()){
					do{
						Row row = new Row(rowIdx);
						
						for (int colY = 0; colY < columnNames.size(); colY++) {
							// Looked up by name, so a display column missing from the table yields
							// null and an empty CellValue instead of failing.
							VariantData d = table.getData(columnNames.get(colY));
							if (d == null) {
								cv = new CellValue("","");
							} else {
								String colFormat = Utils.getValue(colFormats,colY);
								final String value = getRendereredValue(d, colFormat);
								// Null data still gets its rendered text, passed as the extra
								// third CellValue argument.
								if (VariantDataUtil.isNull(d))
									cv = new CellValue(value, d.getRawObject(), value);
								else
									cv = new CellValue(value, d.getRawObject());
							}
							row.addSingleRowData(cv);
						}
						// Every row gets exactly one light appended after its data cells, so each
						// row has columnNames.size() + 1 cells before the blank name is added
						// below.
						LightStates state = new LightStates(1, false, true);
						row.addSingleRowData(state);
						rowIdx++;
						rowData.add(row);
						
					} while (table.nextRow());
				}
				
				// The blank name gives the trailing LightStates cell a column, so display columns
				// "A,B" produce model columns A, B and " ".
				columnNames.add(" ");
				m.setDataAndColumns(rowData, columnNames);
			
			} catch (Exception e) {
				getLogger().error(e);
			}
			
		}
		return m;
	}
	
	protected TableColumnModel doBuildTableColumnModel() {
		TableColumnModel tc = new DefaultTableColumnModel();
		for (int x = 0; x < theModel.getColumnCount(); x++) {
			
			// Model columns whose name StringUtil.isNull rejects get no view column at all.
			if (!StringUtil.isNull(theModel.getColumnName(x))) {
				TableColumn column = new TableColumn(x);
				column.setIdentifier(theModel.getColumnName(x));
				
				// Widths are indexed by model column. A width of "0" hides the column by never
				// adding it, and a non-numeric width makes Integer.parseInt throw.
				List<String> colWidths = getGridParent().getColumnWidthsList();
				String columnWidth = Utils.getValue(colWidths,x);
				if (!StringUtil.isNullOrEmpty(columnWidth)) {
					int w = Integer.parseInt(columnWidth);
					if (w==0) {
//						do not show this column
						continue;
					}
				}
				
				List<String> colHeads = getGridParent().getColumnHeadersList();
				String columnHeader = Utils.getValue(colHeads,x);
				// An empty or missing configured header falls back to the model column name.
				if (!StringUtil.isNullOrEmpty(columnHeader)) {
					column.setHeaderValue(columnHeader);
				} else {
					column.setHeaderValue(theModel.getColumnName(x));
				}
				
				TableCellRenderer rend = null;
				TableCellRenderer headerRenderer = null;
				Object data = null;
				// The cell renderer is chosen from the row-0 value. With no rows rend stays null,
				// and JTable then picks its default renderer for the column class.
				if (theModel.getRowCount() > 0) {
					data = theModel.getValueAt(0,x);
					boolean showAsBoolean = false;
					{
						List<Boolean> colBooleans = getGridParent().getColumnBooleansList();
						Boolean showBool = Utils.getValue(colBooleans,x);
						// A missing or null boolean entry means the column is not shown as a
						// boolean.
						showAsBoolean = (showBool==null)?false:showBool.booleanValue();
					}														
					
					rend = getRenderer(column, showAsBoolean,data);
				}
				List<String> colAligns = getGridParent().getColumnAlignmentsList();
				String alignment = Utils.getValue(colAligns,x);				
				int align = parseAlign(alignment);				
				
				if (getGridParent().isWordWrap()){
					headerRenderer = new MultiLineHeaderRenderer();					
				}
				else {
					headerRenderer = new DefaultTableHeaderRenderer(getGridParent().isRaisedHeaders());
				}
			
				// -1 from parseAlign means no usable alignment was configured, so a default is
				// taken from the column name.
				if (align==-1) {
					align = getColumnDefaultAlignment(theModel.getColumnName(x));
				}
												
				if (rend instanceof Alignable){
					((Alignable)rend).setAlignment(align);
				}
															
				// Header text follows the column's alignment unless headings are set to be
				// centred.
				if(headerRenderer instanceof Alignable && !isCenterColumnHeadings()){
					((Alignable)headerRenderer).setAlignment(align);				
				}							
				
				column.setHeaderRenderer(headerRenderer);
				column.setCellRenderer(rend);
				tc.addColumn(column);
			}
		}
		return tc;
	}
	
	/**
	 * Copies the parent's appearance and behaviour settings onto the grid. Each colour is applied
	 * only when non-null, so a null setting leaves the current colour in place.
	 */
	protected void doRefreshUI() {

		// Set the values from the component to the grid itself...
		String rowHeadings = getGridParent().getRowHeadings();
		// Row headings are one comma-separated string, split into one label per row.
		if (!StringUtil.isNull(rowHeadings) && rowHeadings.length()>0) {
			String[] rHeads = rowHeadings.split(",");
			List<String> rowHeads =  Utils.buildStringList(rHeads);
			setRowHeaderValues(rowHeads);
		}
		
		Color c = getGridParent().getTextColor();
		if (c != null){
			setAllCellForegroundColors(c);
		}
		c = getGridParent().getRowSelectColor();
		if (c != null) {
			setSelectionForeground(c);
		}
		c = getGridParent().getRowSelectBackgroundColor();
		if (c!= null) {
			setSelectionBackground(c);
		}
		
		c = getGridParent().getBackgroundColor();
		if (c != null) {
			setAllCellBackgroundColors(c);
		}
		
		// Selected rows keep the current font family and size, and take only their style from the
		// parent.
		Font newFont = new Font(this.getFont().getFamily(), getGridParent().getRowSelectFontStyle(), this.getFont().getSize());
		setSelectionFont(newFont);
		
		// setFont here must come before the width calculation below, because getFont() there then
		// measures this new font.
		newFont = new Font(getGridParent().getFontFace(), getGridParent().getFontStyle(), getGridParent().getFontSize());
		setAllCellFonts(newFont);
		setFont(newFont);
		
		setHeaderVisible(getGridParent().isShowHeader());
		
		//Need to make the header at least as big as the data font...
		int headHeight = getGridParent().getHeaderHeight();
		int fs = getGridParent().getFontSize();
		// A positive header height smaller than the font size is raised to it, e.g. 10 with size
		// 12 becomes 12. Zero or negative heights pass through unchanged.
		if (headHeight > 0 && headHeight < fs){
			headHeight = fs;
		}
		setHeaderSize(headHeight);
		
		int charWidth = FontUtils.getAveFontWidth(getFont());
		
		// The row heading width is given in characters, e.g. 8 characters at an average width of 7
		// pixels gives 56.
		setRowHeaderWidth(getGridParent().getRowHeadingWidth()*charWidth);
		
		newFont = new Font(getGridParent().getHeaderFontFace(), getGridParent().getHeaderFontStyle(), getGridParent().getHeaderFontSize());
		
		c = getGridParent().getHeaderBackgroundColor();
		if(c!=null){
			setHeaderBackground(c);	
		}		
		setHeaderFont(newFont);
		c=getGridParent().getHeaderTextColor();
		if(c!=null){
			setHeaderForeground(c);
		}
		Color g = getGridParent().getGridColor();
		if (g!=null) {
			setGridColor(getGridParent().getGridColor());
		}
		setShowHorizontalLines(getGridParent().isShowHorizontalGrid());
		setShowVerticalLines(getGridParent().isShowVerticalGrid());
		
		int rowHeight = getGridParent().getRowHeight();
		// Row heights of 1 or less are ignored and the current height is kept.
		if (rowHeight>1) {
			setRowHeight(rowHeight);
		}
		// The freeze column count includes the row heading column, so a setting of 2 locks 1 data
		// column.
		setLockedColumns(getGridParent().getFreezeColumn()-1); // subtract 1 for rowheadings
		setAllowSelections(getGridParent().isAllowSelection());
		setAllowDeselections(getGridParent().isAllowDeselect());
		setAllowCellSelections(getGridParent().isAllowCellSelection());
		setAllowMultipleSelections(getGridParent().isAllowMultipleSelection());
		setShowScrollBar(getGridParent().isShowScrollBar());
        setShowHorizontalScrollBar(getGridParent().isShowHorizontalScrollBar());
		setAllowColumnResize(getGridParent().isAllowColumnResize());
		setShowRowResizeHandle(getGridParent().isShowRowResizeHandle());
		setAllowColumnReordering(getGridParent().isAllowColumnReordering());
		setKeySearch(getGridParent().isKeySearch());
	}
	
	protected void doRunContextRules() {
		// Model column indices for the rule keys are looked up once, and values[] is refilled and
		// reused for every row.
		Object[] keys = ruleMatcher.getKeys();
		Color c = null;
		Object[] values=new Object[keys.length];
		int[] indx = new int[keys.length];
		for(int keyCount=0;keyCount<keys.length;keyCount++){
			indx[keyCount]= theModel.getColumnIndex(keys[keyCount].toString());
		}
		for (int rows = 0; rows < getRowCount(); rows++) {
			for(int keyCount=0;keyCount<keys.length;keyCount++){
				Object value = theModel.getValueAt(rows,indx[keyCount]);
				if (value instanceof CellValue) {
					// Rules are matched against a cell's context value rather than its displayed
					// text, with strings trimmed.
					value = ((CellValue) value).getContextValue();
				}
				if(value instanceof String) {
					value = ((String)value).trim();
				}
				values[keyCount]=value;
			}
			
			try {
				// getMatchIndex is read after getMatchColor, because it reports on the match that
				// call just made. -1 means no rule matched, so the light keeps its current colour.
				c = ruleMatcher.getMatchColor(values);
				int matchIndex = ruleMatcher.getMatchIndex();
				
				// The last model column is the LightStates cell that doBuildDataModel appends to
				// each row.
				int modelIndex = theModel.getColumnCount()-1 ;
				LightStates state = (LightStates)theModel.getValueAt(rows,modelIndex);
				if (matchIndex != -1) {
					// Only light 0 exists in this grid, so any matching rule colours it.
					state.setLightColor(0,c);					
				} 
			} catch (ContextRuleException e) {
				
			}		
		}
	}
	
	public String getType() {
		return "Lights";
	}
	
	/**
	 * Sizes each visible column from its configured width, looked up by model index so hidden or
	 * reordered columns still get their own setting. For example, width 5, charWidth 7 and padding
	 * 4 give 39 pixels. A width of 0 leaves the column untouched, and a missing width counts as 10
	 * characters.
	 */
	protected void doSizeColumnsToSpecs(int charWidth, int padding) {
		TableColumnModel cm = getColumnModel();
        
		for (int x = 0; x < cm.getColumnCount(); x++) {
			TableColumn column = cm.getColumn(x);
			
			List<String> colWidths = getGridParent().getColumnWidthsList();
			String columnWidth = Utils.getValue(colWidths, column.getModelIndex());
			if (!StringUtil.isNullOrEmpty(columnWidth)) {
				int w = Integer.parseInt(columnWidth);
				if (w != 0) {
					int newWidth = w * charWidth + padding;
			        column.setPreferredWidth(newWidth);
			        column.setWidth(newWidth);
				}
			}
			else{
				int newWidth = 10 * charWidth + padding;// get the default width.
		        column.setPreferredWidth(newWidth);
		        column.setWidth(newWidth);
			}
		}
	}

	/**
	 * Accepts columns 1 through size - 1 of the column names, e.g. names A, B, C, " " give 1 to 3.
	 */
	@Override
	public boolean isColInRange(int col) {
		int colCount = getColumnNames().size()-1;		
		return (col >=1  && col <= colCount);
	}
	
}
