package com.sap.xmii.tagcatalog.search;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Parameters of a browse of the groups and tags of a data server, for mapping them into the
 * catalog: the server, the mode and group to list, a name mask and the selected tags.
 */
public class URLParameters {

	private String serverName;
	private String mode;
	/** Group of the data server to list. */
	private String namespace;
	private String mask;
	private boolean maskEnabled;
	/** True when the mask applies to groups rather than tags. */
	private boolean groupMasked;
	/** Selected tags by parameter name. */
	private Map<String, String> tagParameterMap;
	private ServletRequest request;
	private ServletResponse response;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getMode() {
		return mode;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getMask() {
		return mask;
	}

	public boolean isMaskEnabled() {
		return maskEnabled;
	}

	public boolean isGroupMasked() {
		return groupMasked;
	}

	public Map<String, String> getTagParameterMap() {
		return tagParameterMap;
	}

	public ServletRequest getRequest() {
		return request;
	}

	public ServletResponse getResponse() {
		return response;
	}
}
