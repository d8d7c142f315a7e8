package com.sap.xmii.Illuminator.gui.homepage;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.ProfileManager;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the home page document of a user from his navigation profiles: his own USER profile
 * and, when the roles are included, the ROLE profile of each of his roles and the .nav files that
 * the projects give those roles. The page has the profile's form, a UserInfo element with a
 * NavigationItems element (the browser page) or a MobileItems element (the mobile page) that holds
 * the NavigationItem tree (label, frame, target) of all the profiles, in that order; items of the
 * same label on the same level are joined into one. Its Theme, or MobileTheme on the mobile page,
 * is the first one the profiles set, and is linked as the page's stylesheet.
 */
public class HomePageBuilder
{
	private static final String NAVIGATION_ITEM = "NavigationItem";

	private HomePageBuilder()
	{
	}

	/**
	 * Builds the home page of the user, for the mobile device or the browser; with includeRoles
	 * the navigation of his roles is added to his own.
	 */
	public static Document createHomePage(User user, boolean mobile, boolean includeRoles)
	{
		if (user == null)
			throw new IllegalArgumentException("No user to build the home page for");

		// Labels of the form {##key} are read in the user's language.
		ProfileManager.setLocale(user.getLocale());
		List<Document> profiles = new ArrayList<Document>();
		profiles.add(ProfileManager.getProfile(user.getName(), "USER"));
		if (includeRoles && user.getRoleNames() != null)
		{
			String[] roles = user.getRoleNames();
			for (int i = 0; i < roles.length; i++)
			{
				profiles.add(ProfileManager.getProfile(roles[i], "ROLE"));
				profiles.addAll(ProfileManager.getAllProjectProfileDocuments(roles[i]));
			}
		}

		String itemsName = mobile ? "MobileItems" : "NavigationItems";
		String themeName = mobile ? "MobileTheme" : "Theme";
		Document page = XMLHandler.createDocument();
		Element root = page.createElement("UserInfo");
		Element items = page.createElement(itemsName);
		String theme = "";
		for (Document profile : profiles)
		{
			Element profileRoot = (profile == null) ? null : profile.getDocumentElement();
			if (profileRoot == null)
				continue;
			if (StringUtil.isNullOrEmpty(theme))
				theme = profileRoot.getAttribute(themeName);
			Element profileItems = XMLHandler.getChildElementByTagName(profileRoot, itemsName);
			if (profileItems != null)
				addItems(page, items, profileItems);
		}
		if (!StringUtil.isNullOrEmpty(theme))
			page.appendChild(page.createProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + theme.replace("\"", "&quot;") + "\""));
		root.setAttribute(themeName, theme);
		root.appendChild(items);
		page.appendChild(root);
		return page;
	}

	/**
	 * Copies the NavigationItem children of from under to, leaving out any other node, and joins
	 * an item into the one of the same label already there.
	 */
	private static void addItems(Document page, Element to, Element from)
	{
		for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (!(child instanceof Element) || !NAVIGATION_ITEM.equals(child.getNodeName()))
				continue;
			Element item = (Element) child;
			String label = item.getAttribute("label");
			Element target = findItem(to, label);
			if (target == null)
			{
				target = page.createElement(NAVIGATION_ITEM);
				target.setAttribute("label", label);
				target.setAttribute("frame", item.getAttribute("frame"));
				target.setAttribute("target", item.getAttribute("target"));
				to.appendChild(target);
			}
			addItems(page, target, item);
		}
	}

	private static Element findItem(Element parent, String label)
	{
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (label.equals(((Element) child).getAttribute("label")))
				return (Element) child;
		}
		return null;
	}
}
