/*
 * Answers XML queries about the server keystore: Mode=KeyStore lists the keystore view aliases,
 * and Mode=Certificate lists the entry aliases of the keystore named in KeyStoreName. The caller
 * must pass the Xacute development check first. Both modes look up the "keystore" JNDI object and
 * build a flat DOM document with one child element per name. Any failure, including an unknown
 * mode, is sent back as a fatal error document instead of a result, and the writer and session are
 * released in every case.
 */
package com.sap.xmii.servlet;

import com.sap.engine.interfaces.keystore.KeystoreManager;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Enumeration;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lists keystore views or the certificate aliases of a keystore as an XML document.
 */
public class DestinationServiceProxy extends HttpServlet
{
    /**
     * Class logger
     */
    private static final Logger LOG = new Logger(DestinationServiceProxy.class,LogCategory.XACUTE);
    
    /**
     * The headers and the UTF-8 writer are set up before the try block, so the result and the
     * error document both go out as text/xml through the same writer.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {        
        // Setting content type and no-cache headers
        res.setHeader("Expires", "0");
        res.setHeader("Pragma", "no-cache");
        res.setContentType("text/xml; charset=UTF-8");
        PrintWriter os = new PrintWriter(
                new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
        
        try
        {
	        // Check that the user may do Xacute development
            UserSecurityHelper.checkXacuteDevelopment(SessionHandler.getUser(req));
            
            // Retrieving request parameters
            
            String mode = WebUtil.getParameter(req, "Mode");
            String keyStoreName = WebUtil.getParameter(req, "KeyStoreName");
 
            Document results = null;
            
            // The mode comparison is case-sensitive. Any other value, including none, ends in the
            // "Invalid Mode" error document.
            if ("KeyStore".equals(mode)){
            	   String sDirection = WebUtil.getParameter(req, "Direction");
                   if (sDirection == null)
                       sDirection = "Inbound";
                   String requestXml = WebUtil.getParameter(req, "RequestXML");
                   
                   results = getKeyStoreNames(requestXml);
            }else if ("Certificate".equals(mode)){
            	    results = getCettificates(keyStoreName);
            }else{
            	throw new Exception("Invalid Mode " + mode);
            }
            
            if(results == null)
                throw new Exception("Could Not Generate Results");
            
            // Write result document
            os.println(XMLHandler.outputXMLDoc(results));
        }
        catch(Throwable ex)
        {
            // Catching Throwable means that even Errors become an error document instead of
            // leaving the servlet.
            LOG.error("KeyStore Proxy Error: " + ex.getMessage(), ex);
            
            // A failure while writing the error document is dropped, so the client may then get an
            // empty body.
            try
            {
                // return any errors in an error document
                XMLHandler.outputXMLDoc(IllumXmlUtilities.createFatalErrorDocument("KeyStore error: " + ex.getMessage()), os);
            }
            catch(Exception e) {}
        }
        finally
        {
            // Runs on success and on failure alike. The session state is removed after the output
            // is closed.
            os.flush();
            os.close();
            
            SessionHandler.deleteSession(req);
        }
    }
    
    /**
     * Builds <CertificateNames> with one <CertificateName> per alias, in the order the keystore
     * enumerates them. A keystore with no entries gives an empty root element.
     */
    private Document getCettificates(String keyStoreName) throws NamingException, RemoteException, KeyStoreException {
    	InitialContext ctx = new InitialContext();
        LOG.debug("Performing KeyStore Manager Lookup");

        KeystoreManager manager = (KeystoreManager) ctx.lookup("keystore");
        LOG.debug("Getting KeyStore " + keyStoreName);

        KeyStore keyStore = manager.getKeystore(keyStoreName);
        LOG.debug("Getting Certificates  Lookup");

        Enumeration<String> aliases =  keyStore.aliases();
        
        Document doc = XMLHandler.createDocument();
        Element eHeader = doc.createElement("CertificateNames");
        doc.appendChild(eHeader);
        while(aliases.hasMoreElements()){
        	 Element eValue = doc.createElement("CertificateName");
             XMLHandler.setNodeValue(eValue, aliases.nextElement());
             eHeader.appendChild(eValue);
        }
        
        return doc;
    }
    /**
     * Builds <KeyStoreNames> with one <KeyStoreName> per keystore view alias, in the order the
     * keystore manager returns them.
     */
    private Document getKeyStoreNames(String requestXml) throws NamingException, RemoteException {
    	InitialContext ctx = new InitialContext();
        LOG.debug("Performing KeyStore Lookup");

        KeystoreManager manager = (KeystoreManager) ctx.lookup("keystore");
        LOG.debug("Retrieving Keystore");
        
        String ksmgrAliases[] = manager.getKeystoreViewAliases();
        
        Document doc = XMLHandler.createDocument();
        Element eHeader = doc.createElement("KeyStoreNames");
        doc.appendChild(eHeader);
        for(String view : ksmgrAliases) {
            Element eValue = doc.createElement("KeyStoreName");
            XMLHandler.setNodeValue(eValue, view);
            eHeader.appendChild(eValue);
        	
        }
        return doc;
    }
}
