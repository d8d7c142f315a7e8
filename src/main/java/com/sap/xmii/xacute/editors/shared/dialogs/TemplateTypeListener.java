/*
 * Callback that receives a template type as a string.
 */
package com.sap.xmii.xacute.editors.shared.dialogs;

public interface TemplateTypeListener {
	public void setTemplateType(String type);
}
