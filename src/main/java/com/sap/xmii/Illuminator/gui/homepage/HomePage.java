package com.sap.xmii.Illuminator.gui.homepage;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * The home page of a user: the navigation his profiles give him, built by HomePageBuilder for
 * the browser or the mobile device and kept until it is deleted, which happens at each login and
 * on a refresh, so that changed profiles show.
 */
public class HomePage
{
	private static final Logger LOG = new Logger(HomePage.class);

	/** The built pages by user name and device kind. */
	private static final Map<String, Document> pages = new ConcurrentHashMap<String, Document>();

	private User user;

	public HomePage(User user)
	{
		this.user = user;
	}

	/**
	 * Drops the kept pages of the user, so the next display builds them again.
	 */
	public void delete()
	{
		pages.remove(key(false));
		pages.remove(key(true));
	}

	/**
	 * Writes the home page, for the device of the request, as XML to the response; a failure is
	 * reported to the request's message store.
	 */
	public void display(QueryData data)
	{
		try
		{
			boolean mobile = HomePageStylesheet.useMobile(data);
			Document page = pages.get(key(mobile));
			if (page == null)
			{
				page = HomePageBuilder.createHomePage(user, mobile, true);
				pages.put(key(mobile), page);
			}
			HttpServletResponse response = data.getResponse();
			response.setContentType("text/xml");
			XMLHandler.outputXMLDoc(page, response.getOutputStream());
		}
		catch (Exception e)
		{
			LOG.error("Unable to build the home page of " + user.getName(), e);
			data.getMessageStore().addFatalMessage("Unable to build the home page, " + e.getLocalizedMessage());
		}
	}

	private String key(boolean mobile)
	{
		return user.getName() + (mobile ? "/mobile" : "/browser");
	}
}
