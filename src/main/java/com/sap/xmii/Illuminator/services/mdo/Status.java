/*
 * Answers a request with a one-row, one-column dataset that says whether the MDO data source check
 * passed, written as a boolean string through the request's builder. The caller must hold the MDO
 * access permission. If the permission is missing, or any other exception escapes outside the
 * inner check, a fatal message is recorded and the builder gets only an empty
 * QueryBegin/QueryComplete pair.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

/**
 * A Illuminator service to obtain the status information about MDO 
 * Physical Data Source
 */
public class Status implements IRequestProcessor {
  
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {
	// Check for permissions
    	User user = SessionHandler.getUser(data.getRequest());
		// The permission check runs before any builder output, so a denied user goes straight to
		// the outer catch rather than receiving a partial dataset.
		if (!user.hasPermission(new UMEPermissionActionManager("MDO", "access" ))) 
			throw new Exception("Insufficient permission for operation");
		
		builder.QueryBegin();    
      	builder.DatasetStart();
    
      	boolean returnState = false;
      	String errorMsg = null;
      
      	// check the MDO data source
      	try {
      		// A false result and a thrown exception both leave returnState false. Only the
      		// exception path stores a message, and that message is non-fatal.
      		if (MDOManager.checkMDODataSourceStatus()) {
      			returnState = true;
      		}
      	}
      	catch (Exception ex) {
      		errorMsg = ex.getMessage();
      		returnState = false;
      	}
     
	  	// If the exception carried no message, errorMsg stays null and nothing is stored, yet the
	  	// status still reads false.
	  	if (errorMsg != null) {
	      data.getMessageStore().addMessage(errorMsg);
	  	}
      
      MetaData[] metaData = MetaDataGenerator.generate(
          	new String[] {"Status"},
          	new int[]    {Types.BOOLEAN});
 
      builder.ProcessMetaData(metaData);          
      builder.DataBegin();      
      builder.PrintString(ConversionUtil.booleanToString(returnState));      
      builder.DataEnd();                                                         
      builder.DatasetEnd();  
      builder.QueryComplete();  
    } 
    catch (Exception x) {
      // This catch handles the permission failure and any failure while writing. It closes the
      // response with an empty query.
      data.getMessageStore().addFatalMessage("Unable to get debug state, " + x);
      
      builder.QueryBegin();    
      builder.QueryComplete();        
    }
  }
}
