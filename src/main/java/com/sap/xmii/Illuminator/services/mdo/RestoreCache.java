/*
 * Replaces the stored dataset of one MDO definition with the XML sent in the Payload parameter,
 * for a caller holding the MDO access permission. The request is checked in a fixed order:
 * permission, then ObjectName, then a file id for that name and user, then a parseable payload.
 * The first check that fails becomes a fatal message. An MDOLogger exists only once the definition
 * is loaded, so the finally block writes MDO logs only for requests that got that far. On every
 * path the builder emits an empty query, QueryBegin then QueryComplete, and the outcome is carried
 * only in the message store.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.SessionHandler;

import org.w3c.dom.Document;

/**
 * Service class to replace MDO internal cache with a new dataset.
 */
public class RestoreCache implements IRequestProcessor {

  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    MDOLogger logger = null;
    
    try {	
	// Check for permissions
    	User user = SessionHandler.getUser(data.getRequest());
		if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access" ))) {
			throw new Exception("Insufficient permission for operation");
		}
		
      String objectName = data.getParameters().getParameter("ObjectName");
      String payload = data.getParameters().getParameter("Payload");
      boolean success = false;
      
      if (StringUtil.isNullOrEmpty(objectName)) {
    	  throw new Exception("No MDO definition specified");
      }
      
      // A result of -1 counts as an unknown definition and stops the request before anything is
      // loaded.
      long fileId = FileManager.getFileID(objectName, user.getName());
      if(fileId == -1) {
    	  throw new Exception("Invalid MDO definition specified");
      }
      
      Document doc = null;
      
      // Any parse error is swallowed here and folded into the null check below. A missing or
      // malformed Payload therefore gets the same 'Invalid payload' message whether the parser
      // throws or returns null.
      try {
          doc = XMLHandler.createDocument(payload);
      }
      catch (Exception ex) {
          doc = null;
      }
      
      if (doc == null) {
		  throw new Exception("Invalid payload document specified");
      }
	  
      RuntimeMDODefinition definition = MDOManager.loadDefinition(fileId, user); 
      logger = new MDOLogger(definition);
      
	  SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
	  // The flag is read on each request and passed straight through to restoreDataset.
	  boolean allowBatchProcessing = sysprops.getBooleanProperty("MDOBatchProcessingFlag");	

      MDOStoreDAO.restoreDataset(definition, doc, user.getName(), logger, allowBatchProcessing);
       
      success = true;
      
      if (!success) {        
        throw new Exception("Could Not Restore Cache");
      }
      
      data.getMessageStore().addMessage("Successful");
      
      builder.QueryBegin();    
      builder.QueryComplete();  
    }
    catch (Exception x) {
      // Concatenating the exception calls its toString, so the text carries the class name and
      // message, e.g. 'Unable to restore cache, java.lang.Exception: No MDO definition specified'.
      data.getMessageStore().addFatalMessage("Unable to restore cache, " + x);
      
      builder.QueryBegin();    
      builder.QueryComplete();  
    }
    finally {
    	// logger is still null when the failure came before the definition was loaded, so
    	// permission, name and payload failures write no MDO log.
    	if (logger != null) {
    	    MDOManager.writeLogs(logger);
    	}
    }
  }
}
