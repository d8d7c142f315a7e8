/*
 * Turns a Properties set that describes a template object into an HTML fragment written to the
 * given PrintWriter. The fragment is an IMG tag calling a chart servlet, an anchor to the
 * Illuminator servlet, an APPLET or SERVLET tag with PARAM children, or a SCRIPT block that boots
 * a browser-side i5Chart, i5SPCChart, i5Grid or value help control. The tag-based renderers copy
 * every property not on their reserved list into the output. Names and values are URL-encoded or
 * HTML-encoded through IllumWebUtil, and script literals are escaped by the two private helpers at
 * the end. renderApplet can write DisplayTemplate and QueryTemplate back into the caller's
 * Properties, and isUI5LibraryDeployed compares the server version with
 * REFERENCE_NW_VERSION_STRING.
 */
package com.sap.xmii.Illuminator.templates;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 *	Class that renders template objects into HTML.
 */
public class ObjectRender
{
    /**
     * Logger
	 */
    public static Logger LOG = new Logger(ObjectRender.class);
	
	// Supported document type names
	public static final String APPLETOBJECT_DOCTYPE = "AppletObject";
	public static final String GRAPHICOBJECT_DOCTYPE = "GraphicObject";
	public static final String HYPERLINKOBJECT_DOCTYPE = "HyperlinkObject";
	public static final String REPORTOBJECT_DOCTYPE = "ReportObject";

    /**
     * Object Type for highchart
     */
    public static final String i5CHART_DOCTYPE = "i5Chart";
    /**
     * Object Type for Grid
     */
    public static final String i5GRID_DOCTYPE = "i5Grid";
    /**
     * Object Type for SPCChart
     */
    public static final String i5SPCCHART_DOCTYPE = "i5SPCChart";
	
	/**
	 * Property key that renderReport reads to name the SERVLET tag; that key is also kept out of
	 * the PARAM list.
	 */
	public static final String SERVLET_INDICATOR = "Servlet";

    public static final String i5ValueHelp = "i5ValueHelp";

    /**
     * Dotted four-part reference compared field by field in isUI5LibraryDeployed; a server version
     * equal to it counts as deployed.
     */
    public static final String REFERENCE_NW_VERSION_STRING = "1000.7.30.9";

	
	// Default and maximum sizes in pixels given no user overrides
    public static final int DEFAULT_GIF_WIDTH = 640;

    public static final int DEFAULT_GIF_HEIGHT = 400;

    public static final int MAX_GIF_WIDTH = 2048;

    public static final int MAX_GIF_HEIGHT = 1536;

    /**
     * The applet defaults are also the fallback sizes in renderReport.
     */
    private static final int DEFAULT_APPLET_HEIGHT = 400;

    private static final int DEFAULT_APPLET_WIDTH = 640;
		
	
	/**
	 *  Render an image tag that requests the chart servlet.
	 */
	public static void renderGraphic( RemoteServiceConnection conn, Properties pTemplateProperties, PrintWriter out )
	{
		// Only Width and Height get defaults, through the parse below; Applet and Content-Type
		// fall back to fixed strings.
		String strApplet = pTemplateProperties.getProperty( "Applet" );
		String strContentType = pTemplateProperties.getProperty( "Content-Type" );
		String strWidth = pTemplateProperties.getProperty( "Width" );
		String strHeight = pTemplateProperties.getProperty( "Height" );
		
		if( strApplet == null )
			strApplet = "iChart";
		if( strContentType == null )
			strContentType = "image/gif";

		// Any parse result of 0 is replaced by the default, so a requested width of 0 becomes 640.
		int nWidth = LHUtilFunctions.parseIntegerValue( strWidth );
		if( nWidth == 0)
			nWidth = DEFAULT_GIF_WIDTH;

		int nHeight = LHUtilFunctions.parseIntegerValue( strHeight );
		if( nHeight == 0)
			nHeight = DEFAULT_GIF_HEIGHT;

		// invoke the chart servlet
		if( strApplet.equals( "iSPCChart" ) )
			out.print( "<IMG SRC=\"" + conn.getServletURL( "SPCChartServlet" ) + "?" );
		else
			out.print( "<IMG SRC=\"" + conn.getServletURL( "ChartServlet" ) + "?" );
				
		// Write out all of this content
		boolean bFirstParam = true;
		// propertyNames also yields keys from the Properties defaults chain, and its order follows
		// the hash table, so the order of query parameters is not fixed.
		Enumeration e = pTemplateProperties.propertyNames();
		while( e.hasMoreElements() )
		{
			String strParamName = (String)e.nextElement();


			// Write out all of the parameters except for the reserved ones
			if( !strParamName.equalsIgnoreCase( "Applet" ) &&
				!strParamName.equalsIgnoreCase( "ObjectTemplate" ) &&
				!strParamName.equalsIgnoreCase( "Width" ) &&
				!strParamName.equalsIgnoreCase( "Height" ) &&
				!strParamName.equalsIgnoreCase( "SSI" ) ) 
			{
				// The URL already ends in "?", so only parameters after the first get a leading
				// "&". If every key is reserved, "&Width=" directly follows the "?".
				if( !bFirstParam )
					out.print( "&" );
				else
					bFirstParam = false;

				String strParamValue = pTemplateProperties.getProperty( strParamName );
			
				// Name and value are both URL-encoded, so a value such as "a b&c" cannot split
				// into further query parameters.
				out.print( IllumWebUtil.sapEncodeURL( strParamName ) + "=" + 
								   IllumWebUtil.sapEncodeURL( strParamValue ) );
			}
		}

		// add the width and the height
		out.print( "&Width=" + nWidth + "&Height=" + nHeight );

		// add the content type
		out.print( "&Content-Type=" + IllumWebUtil.sapEncodeURL( strContentType ) );
		// Closes the SRC attribute and repeats the size numbers used in the query. With no Width
		// or Height property this gives HEIGHT="400" WIDTH="640".
		out.print( "\" HEIGHT=\"" + nHeight + "\" WIDTH=\"" + nWidth + "\">" );

	}


	/**
	 * Writes an anchor to the Illuminator servlet whose query string carries the non-reserved
	 * properties. LinkText is kept out of the query and becomes the HTML-encoded anchor text.
	 */
	public static void renderHyperlink( RemoteServiceConnection conn, Properties pTemplateProperties, PrintWriter out )
	{
 		// Start of the HTML application
		out.print( "<A HREF=\"" + conn.getServletURL( "Illuminator" ) + "?" );

		// Write out all of this content
		boolean bFirstParam = true;
		// Same enumeration as in renderGraphic, so parameter order again follows the hash table.
		Enumeration e = pTemplateProperties.propertyNames();
		while( e.hasMoreElements() )
		{
			String strParamName = (String)e.nextElement();


			// Write out all of the parameters except for the reserved ones
			if( !strParamName.equalsIgnoreCase( "Applet" ) &&
				!strParamName.equalsIgnoreCase( "ObjectTemplate" ) &&
				!strParamName.equalsIgnoreCase( "Width" ) &&
				!strParamName.equalsIgnoreCase( "Height" ) &&
				!strParamName.equalsIgnoreCase( "SSI" ) &&
				!strParamName.equalsIgnoreCase( "LinkText" ) ) 
			{
				// The first emitted parameter follows the "?" directly, and later ones are joined
				// with "&".
				if( !bFirstParam )
					out.print( "&" );
				else
					bFirstParam = false;

				String strParamValue = pTemplateProperties.getProperty( strParamName );
			
				// Encoded for a URL here. The whole query string then sits inside a double-quoted
				// HREF attribute.
				out.print( IllumWebUtil.sapEncodeURL( strParamName ) + "=" + 
								   IllumWebUtil.sapEncodeURL( strParamValue ) );
			}
		}

		// Complete the first part of the link statment
		out.print( "\">" );

		// Write out the LinkText
		String strLinkText = pTemplateProperties.getProperty( "LinkText" );

		// Replace all of the special characters
		out.print( IllumWebUtil.sapEncodeHTML( strLinkText ) );

		// Close the tag
		out.println( "</A>" );
	}


	/**
	 *  Render a Java applet.  User information may also be needed to retrieve the MDO Definition template.
	 * 
	 * @param pTemplateProperties Properties linking to the template
	 * @param out PrintWriter to render the content
	 * @param user User information
	 */
	public static void renderApplet( Properties pTemplateProperties, PrintWriter out, User user )
	{
		// Load definition properties (mainly the display and query templates) if we got a definition object from the parms
		String strMDODefinition = pTemplateProperties.getProperty( "MDODefinition" );
		// Only a non-empty MDODefinition property triggers loading; otherwise the template names
		// come only from the passed properties.
		if(! StringUtil.isNullOrEmpty( strMDODefinition ))
		{
			try
			{
				// The user is passed through so that the definition is loaded on behalf of the
				// requesting user.
				MDODefinition mdoDef = MDOManager.loadDefinition( strMDODefinition, user);
				
				// fill in the info from the definition if it isn't overridden in the template properties
				if( StringUtil.isNullOrEmpty( pTemplateProperties.getProperty( "DisplayTemplate" ) ) )
					pTemplateProperties.put( "DisplayTemplate", mdoDef.getDisplayTemplate() );
				// Values already present in the template properties win, so a definition fills
				// only missing or empty template names. The put calls change the caller's
				// Properties object, and the filled names are then emitted as PARAMs below.
				if( StringUtil.isNullOrEmpty( pTemplateProperties.getProperty( "QueryTemplate" ) ) )
					pTemplateProperties.put( "QueryTemplate", mdoDef.getQueryTemplate() );
			}
			catch( Exception e )
			{
				// A failed load is only logged, and the applet is still rendered with whatever
				// template names were already present.
				LOG.error(e);
			}
		}
        
		String strAppletName = pTemplateProperties.getProperty( "AppletName" );
		String strApplet = pTemplateProperties.getProperty( "Applet" );
		String strWidth = pTemplateProperties.getProperty( "Width" );
		String strHeight = pTemplateProperties.getProperty( "Height" );
		
		// Only AppletName gets a fallback name; the Applet value goes into CODE as given.
		if( strAppletName == null )
			strAppletName = "Untitled";

		// use the default width and height if none are given
		int nWidth = LHUtilFunctions.parseIntegerValue( strWidth );
		// As in renderGraphic, a parse result of 0 selects the default, here 640 by 400.
		if( nWidth == 0 )
			nWidth = DEFAULT_APPLET_WIDTH;

		int nHeight = LHUtilFunctions.parseIntegerValue( strHeight );
		if( nHeight == 0 )
			nHeight = DEFAULT_APPLET_HEIGHT;
		
		// Start of the HTML application
		out.println( "<APPLET NAME=\"" + IllumWebUtil.sapEncodeHTML( strAppletName ) + "\" CODEBASE=\"" + 
					 "/XMII/Classes" + 
					 "\" CODE=\"" + IllumWebUtil.sapEncodeHTML( strApplet ) + "\" ARCHIVE=\"illum8.zip\" WIDTH=\""
					 + nWidth + "\" HEIGHT=\"" + nHeight + "\" TABINDEX=1 MAYSCRIPT>" );
				
		// Write out all of this content
		Enumeration e = pTemplateProperties.propertyNames();
		// Each remaining property becomes one PARAM line, including MDODefinition and any template
		// names filled in above.
		while( e.hasMoreElements() )
		{
			String strParamName = (String)e.nextElement();

			// Write out all of the parameters except for the reserved ones
			if( !strParamName.equalsIgnoreCase( "Applet" ) &&
				!strParamName.equalsIgnoreCase( "AppletName" ) &&
				!strParamName.equalsIgnoreCase( "ObjectTemplate" ) &&
				!strParamName.equalsIgnoreCase( "Width" ) &&
				!strParamName.equalsIgnoreCase( "Height" ) &&
				!strParamName.equalsIgnoreCase( "SSI" ) ) 
			{
				String strParamValue = pTemplateProperties.getProperty( strParamName );

				// PARAM names and values are HTML-encoded because they sit inside double-quoted
				// attributes.
				out.println( "<PARAM NAME=\"" + IllumWebUtil.sapEncodeHTML( strParamName ) + "\" VALUE=\"" + 
							 IllumWebUtil.sapEncodeHTML( strParamValue ) + "\">" );
			}
		}

		// The trailing blank line separates this object from the next rendered content.
		out.println( "</APPLET>" );
		out.println();					  
	}

    /**
     * Construct the highchart.
     */
    public static void renderi5Chart( Properties pTemplateProperties, String jsonTemplateProperties, PrintWriter out ) {
        // Get the query and display templates
        String queryTemplateName = pTemplateProperties.getProperty( "QueryTemplate" );
        // Either name may be null. The escaper returns null, and string concatenation then emits
        // the text null inside the quotes.
        String dispTemplateName = pTemplateProperties.getProperty( "DisplayTemplate" );
        // The bootstrap script is loaded with data-libs naming i5Chart, before the inline script
        // that constructs the chart.
        out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/JavaScript/bootstrap.js\" data-libs=\"i5Chart\"></SCRIPT>");
        out.println("<SCRIPT>");
        // The JSON text is emitted as a JavaScript object literal. Only "</" is rewritten, so the
        // value cannot end the SCRIPT element early.
        out.println("var addProps = " + encodeJsonForScript( jsonTemplateProperties ) + ";");
        // Both template names go into single-quoted literals, so they pass through
        // encodeJavaScriptString. The extra properties are turned back into a JSON string for the
        // constructor.
        out.println("var c = " + "new com.sap.xmii.chart.hchart.i5Chart('" + encodeJavaScriptString( dispTemplateName ) + "','" + encodeJavaScriptString( queryTemplateName ) + "',JSON.stringify(addProps));");
        // The chart draws into the element with id content, which is written right after this
        // script.
        out.println("c.draw('content');");
        out.println("</SCRIPT>");
        out.println("<div id=\"content\"></div>");
    }

    /**
     * Construct the valuehelp dialog
     */
    public static void renderi5ValueHelp(Properties pTemplateProperties, String jsonTemplateProperties, PrintWriter out) {
        // For value help the DisplayTemplate property is used as the dialog's path rather than as
        // a chart display template.
        String valueHelpPath = pTemplateProperties.getProperty("DisplayTemplate");
        out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/JavaScript/bootstrap.js\"></SCRIPT>");
        out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/CompositionEnvironment/js/htmlUtils.js\"></SCRIPT>");
        out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/CompositionEnvironment/js/customControls/SSCEValueHelpDialog.js\"></SCRIPT>");
        out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/CompositionEnvironment/js/customControls/TimePeriodForValueHelp.js\"></SCRIPT>");
        // The UI5 value help dialog module and the message resource bundle are loaded before any
        // control is built.
        out.println("<SCRIPT>jQuery.sap.require('sap.ui.comp.valuehelpdialog.ValueHelpDialog');");
        out.println("jQuery.sap.registerModulePath('CECustomControls', '/XMII/CompositionEnvironment/js/customControls');");
        out.println("jQuery.sap.require('jquery.sap.resources');");
        // chartLocale is read from the page's script scope; this output does not define it.
        out.println("var oBundle = jQuery.sap.resources({url : '/XMII/message_bundle/messages.properties', locale: chartLocale});");
        out.println("var XMII_CECATALOG_URL = window.location.protocol + '//' +  window.location.host + '/XMII/CECatalog';");
        out.println("var XMII_ILLUMINATOR_URL = window.location.protocol + '//' +  window.location.host + '/XMII/Illuminator';");
        out.println("var addProps = " + encodeJsonForScript(jsonTemplateProperties) + ";");
        // A sap.m.Input with a value help button is the visible control, placed into the content
        // div.
        out.println("var uii5valuehelp = new sap.m.Input();");

        out.println("uii5valuehelp.setShowValueHelp(true);");
        out.println("uii5valuehelp.setWidth('20%');");

        // Each value help request builds a new SSCEValueHelp bound to this input and opens its
        // dialog.
        out.println("uii5valuehelp.attachValueHelpRequest(function(){");
        out.println("var valueHelpDialog = new com.sap.mii.ui.SSCEValueHelp({");
        out.println("uiElement : uii5valuehelp,");
        out.println("path :'" + encodeJavaScriptString(valueHelpPath) + "',");
        out.println("addProps : addProps });");
        out.println("valueHelpDialog.openValueHelpDialog(); });");
        out.println("uii5valuehelp.placeAt(\"content\");");
        // Fires the value help request after 1000 ms so that the dialog opens without a user
        // click.
        out.println("setTimeout(function(){uii5valuehelp.fireValueHelpRequest()}, 1000);");
        out.println("</SCRIPT>");
        out.println("<div id=\"content\"></div>");
    }

    /**
     * Construct the i5SPCChart.
     */
    public static void renderi5SPCChart( Properties pTemplateProperties, String jsonTemplateProperties, PrintWriter out ) {
        // Get the query and display templates
        String queryTemplateName = pTemplateProperties.getProperty( "QueryTemplate" );
        String dispTemplateName = pTemplateProperties.getProperty( "DisplayTemplate" );

        // Same layout as renderi5Chart, but the bootstrap loads the i5SPCChart library and builds
        // that class.
        out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/JavaScript/bootstrap.js\" data-libs=\"i5SPCChart\"></SCRIPT>");
        out.println("<SCRIPT>");
        out.println("var addProps = " + encodeJsonForScript( jsonTemplateProperties ) + ";");
        // Template names are escaped into single-quoted literals, exactly as in renderi5Chart.
        out.println("var c = " + "new com.sap.xmii.chart.hchart.i5SPCChart('" + encodeJavaScriptString( dispTemplateName ) + "','" + encodeJavaScriptString( queryTemplateName ) + "',JSON.stringify(addProps));");
        out.println("c.draw('content');");
        out.println("</SCRIPT>");
        out.println("<div id=\"content\"></div>");
    }

    /**
     * Returns true only when the server version has the same first field as the reference and its
     * remaining fields compare at or above it, in order.
     */
    public static boolean isUI5LibraryDeployed() {

        String versionAsString = VersionInfo.NW_SERVER_VERSION;

        // A null version is logged as the text null before the null check below.
        LOG.info("SAP UI5 version is " + versionAsString);

        if(versionAsString != null)
        {
            // This marker string means the library is absent and ends the check before any
            // parsing.
            if(versionAsString.equalsIgnoreCase("sapui5IsNotDeployed"))
            {
                LOG.info("SAP UI5 is not deployed");

                return false;

            }

            // The dot is escaped because split takes a regular expression.
            String [] versionParts = versionAsString.split("\\.");

            String [] refVersionParts = REFERENCE_NW_VERSION_STRING.split("\\.");

            // The first fields are compared as strings, so they must match exactly. For example,
            // 1001.7.50.0 returns false even though it is higher.
            if(versionParts[0].equalsIgnoreCase(refVersionParts[0])) {
                // A part that is not numeric throws NumberFormatException, and a version with too
                // few parts throws once a missing part is reached. Neither case returns false.
                int version = Integer.parseInt(versionParts[1]);
                int refVersion = Integer.parseInt(refVersionParts[1]);

                // Example: 1000.8.0.0 returns true here because 8 > 7, and the later fields are
                // not read.
                if(version > refVersion) {
                    return true;
                } else if(version == refVersion) {

                    // Reached only when the second fields are equal. For example, 1000.7.31.0
                    // returns true because 31 > 30.
                    version = Integer.parseInt(versionParts[2]);
                    refVersion = Integer.parseInt(refVersionParts[2]);

                    if(version > refVersion) {
                        return true;
                    } else if(version == refVersion) {
                        version = Integer.parseInt(versionParts[3]);
                        refVersion = Integer.parseInt(refVersionParts[3]);

                        // The last field uses >=, so 1000.7.30.9 itself passes and 1000.7.30.8
                        // fails.
                        if(version >= refVersion) {
                            return true;
                        }
                    }
                }
            }
        } else {
            // Without a version string the method falls through to false.
            LOG.info("Failed to retrieve SAP NW server version");
        }

        // Also reached when a field compares lower, for example 1000.6.99.99.
        return false;
    }

	public static void renderReport( Properties pTemplateProperties, PrintWriter out )
	{
		// Width and Height are parsed with the applet defaults, but only the PARAM loop below
		// writes them out.
		String strWidth = pTemplateProperties.getProperty( "Width" );
		String strHeight = pTemplateProperties.getProperty( "Height" );

		int nWidth = LHUtilFunctions.parseIntegerValue( strWidth );
		if( nWidth == 0 )
			nWidth = DEFAULT_APPLET_WIDTH;

		int nHeight = LHUtilFunctions.parseIntegerValue( strHeight );
		if( nHeight == 0 )
			nHeight = DEFAULT_APPLET_HEIGHT;
		
		// The Servlet property names the SERVLET tag and decides whether placeholder text is
		// written.
		String sServlet = pTemplateProperties.getProperty(SERVLET_INDICATOR);

		// Start of the HTML application		
		out.println("<HR>");
		out.println("<SERVLET NAME=\"" + IllumWebUtil.sapEncodeHTML( sServlet ) + "\">");

		// Only a servlet named Illuminator, compared without regard to case, gets the placeholder
		// line inside the tag.
		if(sServlet.equalsIgnoreCase("Illuminator"))
		{
			out.println("Illuminator Content Here");
		}
		
		// Write out all of this content
		Enumeration e = pTemplateProperties.propertyNames();
		// Unlike renderApplet, Width, Height, Applet and SSI are passed as PARAMs. Only the
		// servlet name and ObjectTemplate are held back.
		while( e.hasMoreElements() )
		{
			String strParamName = (String)e.nextElement();
			
			// Write out all of the parameters except for the servlet name and template
			if( !strParamName.equalsIgnoreCase(SERVLET_INDICATOR) &&
				!strParamName.equalsIgnoreCase( "ObjectTemplate" ) ) 
			{
				String strParamValue = pTemplateProperties.getProperty( strParamName );
	
				out.println( "<PARAM NAME=\"" + IllumWebUtil.sapEncodeHTML( strParamName ) + "\" VALUE=\"" + 
							 IllumWebUtil.sapEncodeHTML( strParamValue ) + "\">" );
			}
		}

		// The horizontal rules written before and after frame the SERVLET block.
		out.println( "</SERVLET>" );
		out.println("<HR>");
		out.println();
	}
	/**
	 * Same pattern as renderi5Chart: the bootstrap loads i5Grid, and the grid draws into the
	 * content div that follows.
	 */
	public static void renderi5Grid( Properties pTemplateProperties, String jsonTemplateProperties, PrintWriter out ) {
		// Get the query and display templates
		String queryTemplateName = pTemplateProperties.getProperty( "QueryTemplate" );
		String dispTemplateName = pTemplateProperties.getProperty( "DisplayTemplate" );
		out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/JavaScript/bootstrap.js\" data-libs=\"i5Grid\"></SCRIPT>");
		out.println("<SCRIPT>");
		out.println("var addProps = " + encodeJsonForScript( jsonTemplateProperties ) + ";");
		// Display and query template names are escaped into single-quoted literals before the grid
		// is constructed.
		out.println("var c = " + "new com.sap.xmii.grid.init.i5Grid('" + encodeJavaScriptString( dispTemplateName ) + "','" + encodeJavaScriptString( queryTemplateName ) + "',JSON.stringify(addProps));");
		out.println("c.draw('content');");
		out.println("</SCRIPT>");
		out.println("<div id=\"content\"></div>");
	}

	/**
	 * Render an i5Grid that prints itself once drawn.
	 */
    public static void generatei5GridPrintPreview(Properties pTemplateProperties, String jsonTemplateProperties, PrintWriter out)
    {
      // Get the query and display templates
      String queryTemplateName = pTemplateProperties.getProperty("QueryTemplate");
      String dispTemplateName = pTemplateProperties.getProperty("DisplayTemplate");
      // The same i5Grid bootstrap as renderi5Grid, followed by an inline script that prints once
      // the grid is set up.
      out.println("<SCRIPT type=\"text/javascript\" src=\"/XMII/JavaScript/bootstrap.js\" data-libs=\"i5Grid\"></SCRIPT>");
      out.println("<SCRIPT>");
      out.println("var addProps = " + encodeJsonForScript(jsonTemplateProperties) + ";");
      // It's a Query(mdo).
      if (StringUtil.equals("Query", pTemplateProperties.getProperty("FileType")) && StringUtil.equals("i5Grid", pTemplateProperties.getProperty("Applet")))
      {
        // For a query file shown in an i5Grid, the GridType property takes the place of the
        // display template name. displayColumns then sets the visible columns directly.
        out.println("var pGrid = " + "new com.sap.xmii.grid.init.i5Grid('" + encodeJavaScriptString(pTemplateProperties.getProperty("GridType")) + "','" +
                    encodeJavaScriptString(queryTemplateName) + "',JSON.stringify(addProps));");
        out.println("pGrid.getChartTemplateObject().setProperty('DisplayColumns','" + encodeJavaScriptString(pTemplateProperties.getProperty("displayColumns")) + "');");
      }
      else
      {
        // Any other source uses the DisplayTemplate property, as renderi5Grid does.
        out.println("var pGrid = " + "new com.sap.xmii.grid.init.i5Grid('" + encodeJavaScriptString(dispTemplateName) + "','" + encodeJavaScriptString(queryTemplateName) + "',JSON.stringify(addProps));");
      }

      // Time bar, message area, toolbar and title area are hidden so that only the table goes to
      // the printer.
      out.println("pGrid.getChartTemplate().setShowTimeBar(false);");
      out.println("pGrid.getChartTemplate().setShowMessageArea(false);");
      out.println("pGrid.getChartTemplate().setShowAppToolBar(false);");
      out.println("pGrid.getChartTemplate().setShowTitleArea(false);");
      // The grid is drawn before sorting, filtering and row count are applied, since those steps
      // work on its table object.
      out.println("pGrid.draw('content');");

      // The following block supports sorting and filtering.
      out.println("if(addProps.sortFilter) {");
      // sortFilter arrives as an escaped JSON string. Wrapping it in quotes and parsing once
      // unescapes it, and the second parse yields an object keyed by each column's filterProperty.
      out.println("var sfStr = JSON.parse('\"' + addProps.sortFilter + '\"')");
      out.println("var sortFilters = JSON.parse(sfStr)");
      out.println("var table = pGrid.getGridObject().oTable;");
      out.println("var columns = table.getColumns();");
      out.println("var sortFilter, oCloumn;");
      // For each column with an entry, a filter is applied first, then a sort order, and each only
      // if present.
      out.println("for( var i in columns) {");
      out.println("oCloumn = columns[i];sortFilter = sortFilters[oCloumn.getProperty(\"filterProperty\")];");
      out.println("if(sortFilter) { if(sortFilter.filter){table.filter(oCloumn, sortFilter.filter);}");
      out.println("if(sortFilter.sortOrder){table.sort(oCloumn, sortFilter.sortOrder)}}}}");

      // Make the row count as large as possible to show the table in a single page.
      out.println("pGrid.getGridObject().oTable.setVisibleRowCount(pGrid.getGridObject().oTable._getRowCount());");

      // Printing comes last so that the dialog shows the filtered, sorted table with all rows
      // visible.
      out.println("window.print();");
      out.println("</SCRIPT>");
      out.println("<div id=\"content\"></div>");
    }

    /**
     * Escapes a value for use inside a quoted JavaScript string literal within a SCRIPT block.
     * A null value is returned as null so that it renders as before.
     */
    private static String encodeJavaScriptString(String value)
    {
        // Returning null lets callers' string concatenation write the text null, as it would for
        // an unescaped value.
        if (value == null)
            return null;
        // The length is only the starting capacity; escaped characters grow the builder by six
        // characters each.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == 0x2028 || c == 0x2029)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        // Other characters are copied unchanged, so an ordinary template path such as Folder/Chart
        // stays readable.
        return sb.toString();
    }

    /**
     * Prevents JSON text from closing the enclosing SCRIPT block.
     */
    private static String encodeJsonForScript(String json)
    {
        // Inside a JSON string, <\/ reads back as </, so the parsed data is unchanged while the
        // SCRIPT element stays intact. For example, "</b>" is written as "<\/b>".
        return json == null ? null : json.replace("</", "<\\/");
    }
}
