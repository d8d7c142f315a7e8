/*
 * Mirrors a Swing list model into a value holder: every add, remove or contents change event
 * writes the model's string form under the parameter's name and then announces a change for that
 * parameter, so listeners see the holder already updated.
 */
package com.sap.xmii.Illuminator.gui.workbench.utils;

import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;
import com.sap.xmii.Illuminator.gui.workbench.core.ParameterListener;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TemplateListDataListener implements ListDataListener, ParameterListener {
	
	private ValueHolder valueHolder;
	private Parameter param;
	
	public TemplateListDataListener(ValueHolder valueHolder, Parameter param) {
		this.valueHolder = valueHolder;
		this.param = param;
	}
	
	private void handleChange(ListDataEvent e) {
		// The event source is cast to ListModel, so this listener must only be registered on list
		// models; the stored value is whatever that model's toString returns.
		valueHolder.setValue(param.getName(), ((ListModel)e.getSource()).toString());
		Parameter.fireParameterChange(param, valueHolder);
	}

	public void contentsChanged(ListDataEvent e) {
		handleChange(e);
	}

	public void intervalAdded(ListDataEvent e) {
		handleChange(e);
	}

	public void intervalRemoved(ListDataEvent e) {
		handleChange(e);
	}
	
	/**
	 * Later events write to the new holder; this does not change which model the listener is
	 * attached to.
	 */
	public void setValueHolder(ValueHolder holder ){
		this.valueHolder = holder;
	}
}
