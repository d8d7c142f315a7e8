/*
 * Builds the home page document for the user named by the Group request parameter and writes it as
 * XML directly to the servlet response. With no Group parameter it reports NO_USER_MSG through the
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
import com.sap.xmii.system.UMEManager;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * shows the profile of a given user
 */
public class FullProfile implements IRequestProcessor {
    
    private static final Logger LOG = new Logger(FullProfile.class, LogCategory.SERVICE);
    
    public FullProfile() {

    }

    public void processRequest(QueryData wrapper) {
        HttpServletResponse resp = wrapper.getResponse();
        Document doc;
        User user = null;
        // Group carries a user name here, since it is passed to UMEManager.getUser.
        String sUser = wrapper.getParameters().getParameter("Group");

        if(sUser != null){
            try{
                user = UMEManager.getInstance().getUser(sUser);
            }
            catch (Exception e){
                LOG.error(e);
            }
            try{
            	boolean mobile = HomePageStylesheet.useMobile(wrapper);
                // Built the same way as in CurrentProfile, with mobile detection and true as the
                // third argument.
                doc = HomePageBuilder.createHomePage(user, mobile, true);
                XMLHandler.outputXMLDoc(doc, resp.getOutputStream());
            }catch(Exception ex){
            	// Output errors are logged and not rethrown.
            	LOG.error(ex);
            }
        }
        else
            ErrorHandler.handleError(this, "NO_USER_MSG", null);
    }
}
