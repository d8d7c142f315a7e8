package com.sap.xmii.system;

/**
 * A context a template property can have (a row of XMII_PROPS_CONTEXT): its id, as text, and its
 * name.
 */
public class PropertyContext {
	private String contextId;
	private String contextName;

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String contextId) {
		this.contextId = contextId;
	}

	public String getContextName() {
		return contextName;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}
}
