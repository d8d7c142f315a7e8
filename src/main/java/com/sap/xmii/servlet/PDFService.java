/*
 * Answers font queries and font redeployment requests with XML documents built by FontManager.
 * After a permission check, the Mode parameter selects one of four actions. A missing mode, an
 * unknown mode or any failure inside an action is turned into a fatal-error XML document by
 * displayError. Fonts are also redeployed once when the servlet starts. Responses are marked
 * uncacheable and encoded as UTF-8, and the session is deleted after the mode dispatch finishes.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.fonts.FontManager;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PDFService extends HttpServlet {

    private static Logger LOG = new Logger( PDFService.class, LogCategory.XACUTE );  

    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init( cfg );
        try {
            // A reload failure is only logged, so the servlet still starts and fonts can be
            // redeployed later through the DeployFonts mode.
            FontManager.sendReloadMessage();
        } catch (Exception e) {
           LOG.error("Could Not Deploy Fonts",e);
        }
    }

    public void service( HttpServletRequest req, HttpServletResponse res )
    throws ServletException, IOException {
    	// Check User Permission to access this service.
		User user = SessionHandler.getUser(req);
		// Denied users lose their session and get an LHException before any parameter is read.
		if (!SystemPermissionManager
				.hasPermission("PDFService", user)) {
			String strErrMsg = "Invalid permission to access service PDFService";
			LOG.error(strErrMsg);
			SessionHandler.deleteSession(req);
			throw new LHException("UNAUTHORIZED_SERVICE_ACCESS",
					"PDFService");
		}	
        String sMode = WebUtil.getParameter( req, "Mode" );
        // A null Mode and an empty Mode are treated alike and answered with a MISSING_REQ_PARAMS
        // error document.
        if( (( sMode == null ) || ( sMode.length() == 0) ) ) {
        	displayError( res, new LHException( "MISSING_REQ_PARAMS" ) );
            return;
        }
        if( LOG.isDebugEnabled() )
        	LOG.debug("Processing Mode [" + sMode + "]");

        // Do Not Allow Caching Of This Response
        res.setHeader( "Expires", "0" );
        res.setHeader( "Pragma", "no-cache" );

        // Set Characterset And Document Type
        res.setContentType( "text/xml; charset=UTF-8" );

        PrintWriter os = null;

        try {
            os = new PrintWriter( new OutputStreamWriter( res.getOutputStream(), "UTF-8" ));

            // Mode names match case-insensitively, so "fontlist" also selects this branch.
            if( sMode.equalsIgnoreCase( "FontList" ) ) {
                XMLHandler.outputXMLDoc( FontManager.buildFontDoc(), os );
            }

            else if( sMode.equalsIgnoreCase( "GetEncodings" ) ) {
                // FontName is passed to FontManager exactly as read, and may be null.
                String sFontName = WebUtil.getParameter( req, "FontName" );
                XMLHandler.outputXMLDoc( FontManager.buildEncodingDoc( sFontName ), os );
            }

            else if( sMode.equalsIgnoreCase( "GetFontInfo" ) ) {
                String sFontName = WebUtil.getParameter( req, "FontName" );
                XMLHandler.outputXMLDoc( FontManager.buildFontInfoDoc( sFontName ), os );
            }

            else if( sMode.equalsIgnoreCase( "DeployFonts" ) ) {
            	// This is the same reload that init runs, here on demand; the success document is
            	// written only if it returns without throwing.
            	FontManager.sendReloadMessage();
            	// Create Success Response
            	XMLHandler.outputXMLDoc( IllumXmlUtilities.createSingleMessageDocument("Deploy Successful"), os );
            }

            else
            	throw( new LHException( "INVALID_MODE" ) );

        } catch( Throwable t ) {
            // INVALID_MODE and any error from FontManager or the XML output end up here, and an
            // error document is written in place of the normal one.
            LOG.error("PDF Service Error",t);
            displayError( res, t );
            return;
        } finally {
            if( os != null ) {
                os.flush();
                os.close();
            }

            // Runs after both the normal path and the error path, because the return in the catch
            // still passes through finally.
            SessionHandler.deleteSession( req );
        }
    }

    /**
     * Display Error As XML Document
     */
    private void displayError( HttpServletResponse res, Throwable error ) {
        // Opens the response stream again, prints the fatal-error document built from the
        // throwable's message, and then logs the throwable.
        try {
            PrintWriter os = new PrintWriter( new OutputStreamWriter( res.getOutputStream(), "UTF-8" ));
            res.setContentType( "text/xml" );
            os.print( buildErrorResponse( error.getMessage() ) );
            os.flush();
            os.close();
            LOG.error("Catalog Service Error",error);
        } catch (UnsupportedEncodingException e) {
            LOG.error(e);
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    /**
     * Wraps the message in a fatal-error document and serializes it to a string.
     */
    private String buildErrorResponse( String sMessage ) {
        return XMLHandler.outputXMLDoc( IllumXmlUtilities.createFatalErrorDocument( sMessage ) );
    }
}
