package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterListener;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * This class is a TableModelListener that takes on an
 * value holder.  Whenever the table data changes,
 * the data from this table is set using the property
 * name and the value holder is fired up. 
 */
public class TemplateTableDataListener implements TableModelListener, ParameterListener {

	private ValueHolder valueHolder;
	private Parameter param;
	
	public TemplateTableDataListener(ValueHolder valueHolder, Parameter param) {
		this.valueHolder = valueHolder;		
		this.param = param;
	}

	public void tableChanged(TableModelEvent e) {
		// The table is flattened to a single string through WorkbenchUtils before storing, so the
		// holder never keeps a reference to the live model.
		valueHolder.setValue(param.getName(),WorkbenchUtils.tableModelToString((TableModel)e.getSource()).toString());
		// Fired after setValue so listeners see the updated table text; runs on every table event,
		// including header or structure changes.
		Parameter.fireParameterChange(param, valueHolder);
	}
	
	/**
	 * Swaps the target holder; later table events write into the new holder only.
	 */
	public void setValueHolder(ValueHolder holder) {
		this.valueHolder = holder;
	}
}
