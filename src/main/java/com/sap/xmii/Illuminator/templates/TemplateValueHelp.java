package com.sap.xmii.Illuminator.templates;

/**
 * One choice of a template parameter's value help: the key that is stored and the label shown.
 * The UI5 catalog sends it as JSON with the fields key and value.
 */
public class TemplateValueHelp {
	private String key = null;
	private String value = null;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
