/*
 * Holds the web server, template name, document type and parallel name/value vectors for one
 * template; the constructor copies the caller's vectors element by element into new ones, but the
 * getters return those internal vectors directly. match identifies an entry by server and name.
 */
package com.sap.xmii.Illuminator.templates;

import java.util.Vector;

/**
 * <p>
 * Provides a simple cache mechanism for storing the property settings for a
 * single working template.
 * </p>
 * 
 */
class PropertyCacheItem
{
	private String webServer = null;
	private String name = null;
	private String docType = null;
	private Vector vLocalNames = null;
	private Vector vLocalValues = null;

	public PropertyCacheItem(String webServer, String name, String docType, Vector vNames, Vector vValues)
	{
		this.webServer = webServer;
		this.name = name;
		this.docType = docType;
		
		// The count comes from vNames alone, so vValues must hold at least as many elements or
		// elementAt throws.
		int nItems = vNames.size();
		vLocalNames = new Vector();
		vLocalValues = new Vector();
		for (int i=0 ; i<nItems ; i++)
		{
			vLocalNames.addElement(vNames.elementAt(i));
			vLocalValues.addElement(vValues.elementAt(i));
		}
	}

	public String getWebServer() { return webServer; }
	public String getName() { return name; }
	public String getDocType() { return docType; }
	public Vector getLocalNames() { return vLocalNames; }
	public Vector getLocalValues() { return vLocalValues; }
	
	public boolean match(String webServer, String name)
	{
		// The server compare ignores case but the name compare does not: "HOST"/"Foo" matches
		// "host"/"Foo" but not "host"/"foo".
		return this.webServer.equalsIgnoreCase(webServer) && this.name.equals(name);
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("PropertyCacheItem ");
		
		buf.append("[WebServer=").append(webServer);
		buf.append(",Name=").append(name);
		buf.append(",DocType=").append(docType);
		
		buf.append(']');
		return buf.toString();
	}

}
