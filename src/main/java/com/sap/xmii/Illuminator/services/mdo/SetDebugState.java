/*
 * Switches MDO debug mode on or off. It acts on one named definition, or globally through
 * MDOLogger when ObjectName is empty. The caller needs the MDO access permission, and the target
 * state comes from the DebugState parameter. For a named definition, the definition is loaded, its
 * debug flag is set, and it is saved back under the same object name. The reply is always an empty
 * query with a success or fatal message.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.SessionHandler;

/**
 * Service to Enable/Disable debug mode for MDO Objects
 */
public class SetDebugState implements IRequestProcessor {
  
  public SetDebugState() {
    super();    
  }

  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {	
	// Check for permissions
    	User user = SessionHandler.getUser(data.getRequest());
		if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access" ))) {
			throw new Exception("Insufficient permission for operation");
		}
		
      String objectName = data.getParameters().getParameter("ObjectName");
      String sDebugState = data.getParameters().getParameter("DebugState");
      // The value is converted before the ObjectName branch, so the per-definition path and the
      // global path both use the same parsed value.
      boolean targetState = ConversionUtil.stringToBoolean(sDebugState);
      
      if (!StringUtil.isNullOrEmpty(objectName)) {  
	      long fileId = FileManager.getFileID(objectName, user.getName());
	      if (fileId == -1) {
	    	  throw new Exception("Invalid File");
	      }
	      
	      MDODefinition definition = MDOManager.loadDefinition(fileId, user);
	      definition.setDebugMode(targetState);
	      
	      MDOManager.saveDefinition(objectName, definition, null, user, false);

      }
      else {
    	  // Reached for a null or empty ObjectName; only the MDO access check above guards this
    	  // global change, with no file lookup.
    	  MDOLogger.updateGlobalDebugState(targetState);
      }
      
      data.getMessageStore().addMessage("Successful");
      
      builder.QueryBegin();    
      builder.QueryComplete();  
    }
    catch (Exception x) {
      // The exception's toString is appended, giving its class name followed by its message.
      data.getMessageStore().addFatalMessage("Unable to Set Debug State, " + x);
      
      builder.QueryBegin();    
      builder.QueryComplete();  
    }
  }
}
