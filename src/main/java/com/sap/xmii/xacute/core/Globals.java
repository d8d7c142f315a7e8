/*
 * Holds global context items as a Context named "Globals", converts them to and from XML, and
 * caches one shared instance that is loaded lazily. getInstance loads it on first use; forceReload
 * and setCachedGlobalInstance replace it.
 */
package com.sap.xmii.xacute.core;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.GlobalsManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Globals extends Context {

	protected static final Logger LOG = new Logger(Globals.class, LogCategory.XACUTE);
	
	/**
	 * Shared cache; null until first loaded or set.
	 */
	static Globals globals;
	
	@SuppressWarnings("deprecation")
    public Globals() {
        super("Globals");
    }
	
    public static Globals fromXML(Document doc) {
        Globals globals = new Globals();
        // Items are read from the document root using the local component catalog.
        globals.LoadFromNode(ComponentCatalogManager.getLocalInstance(), doc.getDocumentElement());
        return globals;
    }

    public static Document toXML(Globals globals) {
        Document doc = XMLHandler.createDocument();
        // One child element per context item, in order.
        Element rootElement = doc.createElement("ArrayOfContextItem");

        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        rootElement.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

        int nItems = globals.size();
        for (int i = 0; i < nItems; i++) {
            Element eContextItem = globals.getContextItem(i).saveToNode(doc);
            rootElement.appendChild(eContextItem);
        }
        doc.appendChild(rootElement);
        return doc;
    }

	public static Globals getInstance(){
		if(globals == null){
			globals = loadGlobals();
		}
		return globals;
	}
	
	public static Globals getCachedGlobalInstance(){
		// Returns the cache without loading, so the result may be null.
		return globals;
	}
	
	public static void setCachedGlobalInstance(Globals g){
		globals = g;
	}

	public static void forceReload(){
		globals = null;
		globals = loadGlobals();
	}
	
	private static Globals loadGlobals(){
    	// Tries the local manager first; any Throwable falls through to the remote one, and if
    	// both fail or return null an empty Globals is used, so the result is never null.
    	try {
    		globals = GlobalsManager.getLocalInstance(true);
    	}
    	catch(Throwable t){
    		LOG.error("Error During Globals Load", t);
    		try {
    			globals = GlobalsManager.getRemoteInstance(true);
    		}
    		catch(Exception ex){
    			LOG.error("Error During Globals Load", ex);
    		}
    	}
    	if(globals == null){
    		globals = new Globals();
    	}
    	return globals;
	}
}
