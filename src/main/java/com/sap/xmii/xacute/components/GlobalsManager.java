package com.sap.xmii.xacute.components;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.sqlj.GlobalsDAO;

import java.sql.SQLException;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * This class provides access to the global variables used by all transactions.
 * 
 */
public class GlobalsManager {
	protected static final Logger LOG = new Logger(GlobalsManager.class, LogCategory.XACUTE);

	private static boolean isRetainGlobalVariable = false;

	/**
	 * Get the contents of the repository cached Globals
	 * @return The currently saved Globals
	 */
	public static Globals getLocalInstance() throws Exception {
		return getLocalInstance(false);
		}
	
	/**
	 * Synchronized so one thread at a time checks and reloads the shared cache; an empty cache
	 * counts as missing and forces a reload.
	 */
	public static synchronized Globals getLocalInstance(boolean refresh) throws Exception {
		Globals globals = Globals.getCachedGlobalInstance();
		if (refresh || globals == null || globals.size() == 0) {
			try {
				globals = GlobalsDAO.selectAll();
				Globals.setCachedGlobalInstance(globals);
			} catch (SQLException exc) {
				LOG.error("Error Loading Globals", exc);
				globals = null;
				
			}

		}
		if (globals == null) {
			throw new Exception("Globals Could Not Be Loaded.");
		}
		return globals;
	}
	
	/**
	 * Unlike the local form this is not synchronized and never stores the result in the cache, so
	 * each call with an empty cache loads from the service again.
	 */
	public static Globals getRemoteInstance(boolean refresh) throws Exception {
		Globals globals = Globals.getCachedGlobalInstance();
		if (refresh || globals == null || globals.size() == 0) {
			Document doc = ClientCatalogUtilities.GenericLoad(HostConnection.getServiceConnection(), "Globals", null, false);
			
			if (doc == null) {
				throw new Exception("Could Not Load Globals");
			}
			// The service can answer with a FatalError element instead of data; its text becomes
			// the exception message.
			Element eError = XMLHandler.getElementByTagName(doc.getDocumentElement(), "FatalError");
			if (eError != null) {
				throw new Exception(XMLHandler.getNodeValue(eError));
			}
			globals = new Globals();
			globals.LoadFromNode(ComponentCatalogManager.getRemoteInstance(), doc.getDocumentElement());
		}
		return globals;
		
	}
	
	public static void setIsRetainGlobalVariable(boolean val) {
		isRetainGlobalVariable = val;
	}
	
	/**
	 * Failures after the permission check are logged and rethrown as unchecked exceptions, so the
	 * caller can tell a failed save from a successful one.
	 */
	public static final void save(Globals globals, User user) {
		if (LOG.isDebugEnabled()) LOG.debug("GlobalsManager save");
		
		UserSecurityHelper.checkXacuteDevelopment(user);
		try {
			// If we only do a Replace, then deleted rows don't get deleted. So in that case we need to get the original rows from the database, then do a diff.
			// then we need to do inserts, updates, or deletes on the database records as well.
			Globals originalGlobals = GlobalsDAO.selectAll();
			
			// Membership is decided by ContextItem.contains, so an item matched there is updated
			// and any other is inserted.
			for (Iterator i = globals.iterator(); i.hasNext();) {
				ContextItem item = (ContextItem) i.next();
				
				if (!originalGlobals.contains(item)) {
					// new
					GlobalsDAO.insert(item);
				} else {
					// update
					GlobalsDAO.update(item);
				}
			}
			
			// When the retain flag is set, rows missing from the given globals are kept in the
			// database rather than deleted.
			if (!isRetainGlobalVariable) {
				for (Iterator i = originalGlobals.iterator(); i.hasNext();) {
					ContextItem item = (ContextItem) i.next();
					
					if (!globals.contains(item)) {
						// deleted
						GlobalsDAO.delete(item.getName());
					}
				}
			}

            if (LOG.isDebugEnabled())LOG.debug("Sending JMS Message for globals update ");
            // The reload message is sent only after every insert, update and delete has gone
            // through without an exception.
            ServiceUpdateMessageSender.getInstance().sendMessage("TRANSACTION", "globals_reload", null);

		} catch (Exception exc) {
			LOG.error("Error During Globals Save", exc);
			throw new RuntimeException("Error During Globals Save", exc);
		}
	}

}
