/*
 * Builds the same row model as LightsGrid, except that each row's trailing LightStates holds one
 * light per entry in the parent's match colour list. Context rules then colour the light whose
 * position equals the matched rule's index, instead of always the first. Column building, UI
 * refresh, sizing and the range check are inherited from LightsGrid unchanged.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.lhcommon.collection.GrowingArrayList;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.LightStates;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.grid.base.Row;
import com.sap.xmii.applet.grid.models.DataModel;
import com.sap.xmii.applet.grid.models.DataModelImpl;
import com.sap.xmii.applet.grid.util.Utils;
import com.sap.xmii.applet.util.context.ContextRuleException;
import com.sap.xmii.protocol.Table;

import java.awt.Color;
import java.util.List;

public class MultiLightsGrid extends LightsGrid {

	public MultiLightsGrid(GridComponent parent) {
		super(parent);		
	}
	
	@Override
	protected DataModel doBuildDataModel() {
		DataModel m = new DataModelImpl();
		
		columnNames =  StringUtil.makeList(getGridParent().getDisplayColumns(), ",");
		
		// Rows are filled the same way as in LightsGrid: one CellValue per display column, found
		// by name, with formats matched by position.
		List<Row> rowData = new GrowingArrayList(); 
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
				CellValue cv = null;
				List<String> colFormats = getGridParent().getColumnFormatsList();
				if (table.firstRow()) {
					do {
						Row row = new Row(rowIdx);
						
						for (int colY = 0; colY < columnNames.size(); colY++) {
							VariantData d = table.getData(columnNames.get(colY));
							if (d == null) {
								cv = new CellValue("","");
							} else {
								String colFormat = Utils.getValue(colFormats,colY);
								final String value = getRendereredValue(d, colFormat);
								if (VariantDataUtil.isNull(d))
									cv = new CellValue(value, d.getRawObject(), value);
								else
									cv = new CellValue(value, d.getRawObject());
							}
							row.addSingleRowData(cv);
						}
						// The light count comes from the match colour list, e.g. three colours
						// give each row three lights, and matchIndex below selects among them.
						LightStates state = new LightStates(getGridParent().getMatchColorsList().size(), false, true);
						row.addSingleRowData(state);
						rowIdx++;
						rowData.add(row);
					} while (table.nextRow());
				}
				
				// Names the trailing LightStates column, so that the last model column is the
				// lights cell that doRunContextRules reads.
				columnNames.add(" ");
				m.setDataAndColumns(rowData, columnNames);
			} catch ( Exception e) {
				getLogger().error(e);
			}
		}
		return m;
	}
	
	/**
	 * Same key lookup and value trimming as LightsGrid. A rule that does not match leaves every
	 * light of the row unchanged, and lights coloured by earlier runs are not reset here.
	 */
	protected void doRunContextRules() {
		Object[] keys = ruleMatcher.getKeys();
		Color c = null;
		Object[] values = new Object[keys.length];
		int[] indx = new int[keys.length];
		for (int keyCount = 0; keyCount < keys.length; keyCount++) {
			indx[keyCount] = theModel.getColumnIndex(keys[keyCount].toString());
		}
		for (int rows = 0; rows < getRowCount(); rows++) {
			for (int keyCount = 0; keyCount < keys.length; keyCount++) {
				Object value = theModel.getValueAt(rows, indx[keyCount]);
				if (value instanceof CellValue) {
					value = ((CellValue) value).getContextValue();
				}
				if (value instanceof String) {
					value = ((String) value).trim();
				}
				values[keyCount] = value;
			}

			try {
				c = ruleMatcher.getMatchColor(values);
				int matchIndex = ruleMatcher.getMatchIndex();
				int modelIndex = theModel.getColumnCount() - 1;
				LightStates state = (LightStates) theModel.getValueAt(rows, modelIndex);
				if (matchIndex != -1) {
					// The rule's index picks the light, so a row matched by rule 2 colours its
					// third light.
					state.setLightColor(matchIndex, c);
				}

			} catch (ContextRuleException e) {

			}
		}
	}
	
	public String getType() {
		return "MultiLights";
	}
}
