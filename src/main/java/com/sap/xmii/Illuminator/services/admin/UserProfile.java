/*
 * Writes a user's stored "USER" profile XML straight to the HTTP response stream instead of going
 * through a dataset builder. The user is named by the Group parameter. Without that parameter,
 * ErrorHandler reports NO_USER_MSG and nothing is written.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Returns the profile for a given user.
 * 
 * Message Parameters:
 * Group			name of user to pull profile for 
 */
public class UserProfile implements IRequestProcessor {

	private static final Logger	LOG	= new Logger(UserProfile.class);

	/** IRequestProcessor interface method */
	public void processRequest(QueryData wrapper) {
		HttpServletResponse resp = wrapper.getResponse();
		String sUser = wrapper.getParameters().getParameter("Group");
		if (sUser != null) {
			User login = new User(sUser);
			try {
				Document doc = ProfileManager.getProfile(login.getName(), "USER");
				XMLHandler.outputXMLDoc(doc, resp.getOutputStream());
			} catch (Exception ex) {
				LOG.error("Error loading user profile", ex);
			}
		} else {
			ErrorHandler.handleError(this, "NO_USER_MSG", null);
		}
	}
}
