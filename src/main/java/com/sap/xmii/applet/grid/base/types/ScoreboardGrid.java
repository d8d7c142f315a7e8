/*
 * Colours individual cells by context rules. For each rule key that names a model column, every
 * row's value in that column (the CellValue's context value, trimmed if a string) is matched
 * against that key's rules. The resulting colour goes to the cell background when the parent has
 * dynamic background set, and otherwise to the cell foreground.
 */
package com.sap.xmii.applet.grid.base.types;

import com.sap.xmii.applet.grid.GridComponent;
import com.sap.xmii.applet.grid.base.CellValue;
import com.sap.xmii.applet.util.context.ContextRuleException;

import java.awt.Color;

public class ScoreboardGrid extends Grid {
	private static final long serialVersionUID = 1L;

	public ScoreboardGrid(GridComponent parent) {
		super(parent);
		
	}

	protected void doRunContextRules() {
		Object[] keys = ruleMatcher.getKeys();
		Color c = null;
		for(int keyCount=0;keyCount<keys.length;keyCount++){
			int colIdx = theModel.getColumnIndex(keys[keyCount].toString());
			// Keys that match no model column are skipped.
			if (colIdx != -1) {
				for(int rows=0;rows<getRowCount();rows++) {					
					Object value = theModel.getValueAt(rows,colIdx);
					if(value instanceof CellValue){
						value = ((CellValue)value).getContextValue();
					}
					if(value instanceof String) {
						value = ((String)value).trim();		
					}				 
					// Cells are coloured only for keys that have rules of their own.
					if(ruleMatcher.hasRules(keys[keyCount])){
						try{
							c = ruleMatcher.getMatchColor(keys[keyCount], value);
						}
						catch (ContextRuleException e) {
							
						}
						if (getGridParent().isDynamicBackground()){
							
							setCellBackgroundColor(c, rows, colIdx);
						}
						else {
							
							setCellForegroundColor(c, rows, colIdx);
						}
					}
				}
			}
		}
	}

	public String getType() {
		return "Scoreboard";
	}
	
}
