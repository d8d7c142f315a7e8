package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.config.ClientProperties;
import com.sap.xmii.Illuminator.config.MimeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Collects HTTP request headers and parameters regarding the client for the
 * current page and presents them in an object.<br>
 * The ClientSniffer attributes are: <table
 * summary="Displays ClientSniffers Attributes">
 * <tr>
 * <td><b>BrowserType</b></td>
 * <td>String representing browser type, e.g. iexplorer</td>
 * </tr>
 * <tr>
 * <td><b>BrowserVersion</b></td>
 * <td>String representing browser version, e.g. <b>5</b>.00</td>
 * </tr>
 * <tr>
 * <td><b>PageHeight</b></td>
 * <td>Height of the browser window</td>
 * </tr>
 * <tr>
 * <td><b>PageWidth</b></td>
 * <td>Width of the browser window</td>
 * </tr>
 * <tr>
 * <td><b>Language</b></td>
 * <td>Browser language, defaulting to the request locale</td>
 * </tr>
 * </table>
 */
public class ClientSniffer
{
	public static final String PAGE_HEIGHT = "PageHeight";	// browser page
															// height
	public static final String PAGE_WIDTH = "PageWidth";	// browser page
															// width
	public static final String BROWSER = "BrowserType";		// browser type
	public static final String VERSION = "BrowserVersion";	// browser version
	public static final String DEVICE = "Device";			// device type

	public static final String LANGUAGE = "Language";		// browser language
															// settings

	private HashMap attributes = new HashMap();
	private MimeToken device;

	public ClientSniffer(HttpServletRequest request)
	{
		List list = StringUtil.makeList( WebUtil.getParameter( request, "sniffer" ), "," , 5 );  
		// the values are packed into a single comma separated parameter

		// make sure the list has the proper size
		for ( int i = list.size(); i < 5; i++ )
			list.add( "" );

		attributes.put( BROWSER, list.get( 0 ) );
		attributes.put( VERSION, list.get( 1 ) );
		attributes.put( PAGE_HEIGHT, list.get( 2 ) );
		attributes.put( PAGE_WIDTH, list.get( 3 ) );
		String language = (String)list.get( 4 );
		if ( language.equals( "" ) )
			language = request.getLocale().getLanguage();
		attributes.put( LANGUAGE, language );
		
		device = ClientProperties.getDevice( request );
	}

	public Map getAttributes()
	{
		return attributes;
	}

	/**
	 * Method getPageHeight. Height of the browser window
	 * 
	 * @return String
	 */
	public String getPageHeight()
	{
		return (String)attributes.get( PAGE_HEIGHT );
	}

	/**
	 * Method getPageWidth. Width of the browser window
	 * 
	 * @return String
	 */
	public String getPageWidth()
	{
		return (String)attributes.get( PAGE_WIDTH );
	}

	/**
	 * Method getBrowser. Representing browser type, e.g. iexplorer
	 * 
	 * @return String
	 */
	public String getBrowser()
	{
		return (String)attributes.get( BROWSER );
	}

	/**
	 * Method getVersion. String representing browser version, e.g. <b>5</b>.00
	 * 
	 * @return String
	 */
	public String getVersion()
	{
		return (String)attributes.get( VERSION );
	}

	public String getLanguage()
	{
		return (String)attributes.get( LANGUAGE );
	}

	public MimeToken getDevice()
	{
		return device;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( "CLIENTSNIFFER " );
		buf.append( "[browser=" + getBrowser() );
		buf.append( ",version=" + getVersion() );
		buf.append( ",language=" + getLanguage() );
		buf.append( ",height=" + getPageHeight() );
		buf.append( ",width=" + getPageWidth() );
		buf.append( ",device=" + device );
		buf.append( "]" );
		return buf.toString();
	}
}
