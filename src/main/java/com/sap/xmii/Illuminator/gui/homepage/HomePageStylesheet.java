package com.sap.xmii.Illuminator.gui.homepage;

import com.sap.xmii.Illuminator.config.MimeToken;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;

/**
 * Chooses between the browser and the mobile form of the home page: its navigation (the
 * NavigationItems or the MobileItems of the profiles) and its stylesheet (the Theme or the
 * MobileTheme).
 */
public class HomePageStylesheet
{
	private HomePageStylesheet()
	{
	}

	/**
	 * Tells whether the request comes from a mobile device: the client properties name the device
	 * from the request headers (the user agent), and a device whose pages are not HTML, such as a
	 * WML phone, gets the mobile home page. A request that matches no device is a browser.
	 */
	public static boolean useMobile(QueryData data)
	{
		MimeToken device = data.getClientDevice();
		String mimeType = (device == null) ? null : device.getMimeType();
		return mimeType != null && mimeType.length() > 0 && !BuilderMode.HTML_FORMAT.ModeString().equalsIgnoreCase(mimeType);
	}
}
