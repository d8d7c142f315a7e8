/*
 * Builds the home page document for the user bound to the current session and writes it as XML
 * straight to the servlet response stream. It does not go through the data consumer that the other
 * admin services use. Without a session user it reports INVALID_AUTHORIZATION_MSG through the
 * error handler instead.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.gui.homepage.HomePageBuilder;
import com.sap.xmii.Illuminator.gui.homepage.HomePageStylesheet;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * shows the profile of the current user
 */
public class CurrentProfile implements IRequestProcessor {
    
	private static final Logger LOG = new Logger(CurrentProfile.class, LogCategory.SERVICE);

    public CurrentProfile() {

    }

    public void processRequest(QueryData wrapper) {
        HttpServletResponse resp = wrapper.getResponse();
        HttpServletRequest req = wrapper.getRequest();
        Document doc;
        
        User user = SessionHandler.getUser(req);
        if(user != null)
            try{
            	// The mobile flag selects the home page variant to build; the third argument
            	// passed on the next line is true in this service.
            	boolean mobile = HomePageStylesheet.useMobile(wrapper);
                doc = HomePageBuilder.createHomePage(user, mobile, true);
                XMLHandler.outputXMLDoc(doc, resp.getOutputStream());
            }catch(Exception ex){
            	// Failures while building or writing the document are only logged here.
            	LOG.error("Error retrieving current profile", ex);
            }
        else
            ErrorHandler.handleError(this, "INVALID_AUTHORIZATION_MSG", null);
    }
}
