/*
 * Reloads the default configuration, reloads the default projects, or runs a full database
 * initialization, depending on the Type request parameter. It reports the outcome as a message
 * with an empty query result and lists itself as the DBInit service. It declares no constructor,
 * so AdminFactory uses the implicit public no-argument one.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.handlers.IService;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.dbinit.DBInitManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

public class DBInit implements IRequestProcessor, IService {

    private static final Logger LOG = new Logger(DBInit.class, LogCategory.SERVICE);

	/*
    * (non-Javadoc)
    * 
    * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
    */
   public void processRequest(QueryData data) {
	  String type = data.getParameters().getParameter("Type");
	  if (LOG.isDebugEnabled()) {
		  LOG.debug("Init service called [type=" + type + "]");		  
	  }
	      
      try {
    	  User user = SessionHandler.getUser(data.getRequest());  
 	      // Matching ignores case. Any other value, including a missing Type, falls through to a
 	      // full initialize; Type=CONFIG reloads only the configuration.
 	      if ("config".equalsIgnoreCase(type))
 	    	 DBInitManager.reloadDefaultConfig();
 	      else  if ("projects".equalsIgnoreCase(type))
 	    	 DBInitManager.reloadDefaultProjects(user);
 	      else
 	         DBInitManager.initialize(user);
         data.getMessageStore().addMessage("Successful");
         data.getBuilder().QueryBegin();
        data.getBuilder().QueryComplete();
      }
      catch (Throwable t) {
    	  LOG.error("Unable to process request", t);
    	  data.getMessageStore().addFatalMessage(t.toString());
    	  data.getBuilder().QueryBegin();
          data.getBuilder().QueryComplete();
      }
   }

   public String getServiceName() {
		return "DBInit";
	}

	public boolean isListable() {
		return true;
	}
}
