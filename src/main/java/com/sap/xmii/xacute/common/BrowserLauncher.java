package com.sap.xmii.xacute.common;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.servlet.http.Cookie;

/**
 * This class contains methods to launch a browser.
 */
public class BrowserLauncher
{
  /**
   * Opens the given URL.
   * @param urlStr The URL to be opened.
   */
  static public void openURL(String urlStr)
  {
    try
    {
      ConsoleLogger.debug("openURL: " + urlStr);
      // Works only under Java Web Start; outside it the lookup throws and the failure dialog is
      // shown instead.
      BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
      bs.showDocument(new URL(urlStr));
    }
    catch(Exception ex)
    {
      // Every failure, including a malformed URL, ends in a dialog; nothing is rethrown to the
      // caller.
      WorkbenchOptionPane.showMessageDialog(
          null, Workbench.getLocalizer().getMessage("UNABLE_TO_LAUNCH_BROWSER") + ": " + ex.getMessage());
    }
  }
  
  /**
   * Opens the given URL with the given cookies.
   * @param urlStr The URL to be opened.
   * @param cookies The cookies to be set as request properties on the connection.
   */
  static public void openURL(String urlStr, Cookie[] cookies)
  {
    URL targetURL = null;
    HttpURLConnection connection = null;
	try
	{
      targetURL = new URL(urlStr);
	  connection = (HttpURLConnection)targetURL.openConnection();
	  // Each cookie becomes its own header named after the cookie, and a null array throws here,
	  // before the browser is opened.
	  for ( Cookie cookie : cookies )
          connection.setRequestProperty(cookie.getName(), cookie.getValue());
	  BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
	  // The browser receives only the URL, so the request properties set above do not reach the
	  // request it makes.
	  bs.showDocument(targetURL);
	}
	catch(Exception ex)
	{
      WorkbenchOptionPane.showMessageDialog(
          null, Workbench.getLocalizer().getMessage("UNABLE_TO_LAUNCH_BROWSER") + ": " + ex.getMessage());
	}
    finally
	{
	  try
	  {
        // Runs even when the URL or connection setup failed; a null connection then throws here
        // and is swallowed by the empty catch.
        connection.disconnect();
	  }
      catch(Exception ex) {}
	}
  }
}
