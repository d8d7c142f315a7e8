/*
 * Holds one buffered query (a URL, a server name and a raw parameter map) with its ID kept in
 * BufferData.
 */
package com.sap.xmii.dataqueue.data;

import java.util.Map;

public class QueryBufferData extends BufferData {
	private static final long serialVersionUID = 1L;

	private String url;
	private String servername;
	private Map params;

	public QueryBufferData(String url, String servername, Map params) {
		super();
		this.url = url;
		this.params = params;
		this.servername = servername;
	}

	/**
	 * The map is kept by reference, so later changes by the caller show through getParams.
	 */
	public QueryBufferData(long ID, String url, String servername, Map params) {
		super.setID(ID);
		this.url = url;
		this.servername = servername;
		this.params = params;
	}

	public Map getParams() {
		return params;
	}

	public String getUrl() {
		return url;
	}

	public String getServername() {
		return this.servername;
	}

	/**
	 * The server name is left out of this text.
	 */
	public String toString() {
		return getID() + ":" + getUrl() + ":" + getParams();
	}
}
