package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

/**
 * Interface to set and get the value in a XAcute customised component
 */
public interface IComponentValue {
	/**
	 * Generic method to get the value of the component.
	 */
	public Object getValue();
	
	/**
	 * Returns the value of the component as a string.
	 */
	public String getStringValue();
	
	/**
	 * Should set the value of the underlying controls. The supported
	 * data types depend on the implementing component.
	 * @param o
	 */
	public void setValue(Object o);
}
