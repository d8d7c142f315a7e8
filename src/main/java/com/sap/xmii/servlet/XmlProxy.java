/*
 * Serves XML to workbench users over HTTP. The service method checks that the session user has
 * development rights, reads the request parameters, then picks a source by Mode and by the form of
 * SourceURL, and copies the bytes to the response through processStream. The modes SoapServlet,
 * WSDLDocument and ExampleXML each load a SOAP service description with loadSoapService.
 * SoapServlet renders its ports and operations with buildSoapServiceXML, WSDLDocument echoes the
 * WSDL, and ExampleXML emits base64 example messages through writeExampleResponse. Without one of
 * these modes the URL decides: a database file, an http(s) download with basic auth and a timeout,
 * or a permitted file path. Any failure becomes a fatal-error XML document, and the session is
 * deleted when the request ends.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.webservice.ISoapService;
import com.sap.lhcommon.webservice.SoapMessage;
import com.sap.lhcommon.webservice.SoapOperation;
import com.sap.lhcommon.webservice.SoapPort;
import com.sap.lhcommon.webservice.SoapService;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XmlProxy
 * Function of the servlet:
 * - to act as a proxy that returns XML content from HTTP, database or file system sources
 * - to return SOAP service information, WSDL documents and example XML of SOAP operations
 */
public class XmlProxy extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger LOG = new Logger (XmlProxy.class,LogCategory.XACUTE);


    public void init(ServletConfig jconfig) throws ServletException {
        super.init(jconfig);
    }

    /**
     * Handles one request. Parameters are read up front because the credential, the encoding and
     * the timeout are shared by several branches. Exceptions never leave this method; the catch
     * block writes an error document instead.
     */
    public void service(HttpServletRequest jrequest, HttpServletResponse jresponse)
            throws ServletException, IOException {

        jresponse.setHeader("Expires", "0");
        jresponse.setHeader("Pragma", "no-cache");

        try {
            User jUser = SessionHandler.getUser(jrequest);
            // Runs before any source is touched, so a user without development rights goes
            // straight to the error branch and nothing is fetched.
            UserSecurityHelper.checkXacuteDevelopment(jUser);

            String sMode = WebUtil.getParameter(jrequest, "Mode");
            String sURL = WebUtil.getParameter(jrequest, "SourceURL");
            String sCredentialAlias = WebUtil.getParameter(jrequest, "CredentialAlias");
            String sTimeout = WebUtil.getParameter(jrequest, "Timeout");
            String sContentType = WebUtil.getParameter(jrequest, "Content-Type");
            String sEncoding = WebUtil.getParameter(jrequest, "Encoding");
            String sUserName = WebUtil.getParameter(jrequest, "WebAuthUserName");
            String sPassword = WebUtil.getParameter(jrequest, "WebAuthPassword");

            // The WebAuth user name and password are left out of this debug line.
            if (LOG.isDebugEnabled()) {
                LOG.debug(
                        "Parameters [url=" +
                        sURL +
                        ",alias=" +
                        sCredentialAlias +
                        ", timeout=" +
                        sTimeout +
                        ",contentType=" +
                        sContentType +
                        ", mode=" +
                        sMode +
                        ", encoding=" +
                        sEncoding +
                        "]");
            }

            // Only the HTTP branch uses this value; SOAP loading always uses its own fixed 60000
            // ms. A missing or non-numeric Timeout, such as "abc" or null, makes parseInt throw,
            // and the default stays.
            int nTimeout = 60000;
            try {
                nTimeout = Integer.parseInt(sTimeout);
            } catch (Exception e) {
                // When it is not defined in the parameters a timeout of 60 seconds is used
                ;
            }

            // Every branch needs a source, so an empty SourceURL fails early and ends as an error
            // document.
            if (StringUtil.isNullOrEmpty(sURL)) {
                throw new LHException("NO_URL_SPECIFIED");
            }
            
            if(sURL.startsWith("server://")){
                sURL = WorkbenchUtils.convertFromServerURL(sURL, new LocalServiceConnection(jrequest));
            }

            Credential credential = null;
            // A stored alias takes precedence over the WebAuth parameters. If the alias is empty
            // or the lookup returns null, the request parameters are used below.
            if (!StringUtil.isNullOrEmpty(sCredentialAlias)) {
                credential =
                    CredentialStoreManager.lookup(sCredentialAlias, CredentialType.BLS, jUser);
            }
            if (credential == null) {
                // Built from the request parameters, either of which may be null.
                credential = new Credential(sUserName, sPassword);
            }
            // Content-Type is accepted as a fallback for Encoding. For example,
            // Content-Type=ISO-8859-1 with no Encoding yields charset ISO-8859-1.
            if (StringUtil.isNullOrEmpty(sEncoding) && !StringUtil.isNullOrEmpty(sContentType)) {
                sEncoding = sContentType;
            }

            // The charset is taken as the caller passed it. Encoding=UTF-16 gives
            // text/xml;charset=UTF-16, and with neither parameter set, utf-8 is used. The header
            // only labels the bytes; processStream copies them unchanged.
            String sContentTypeHeader = "text/xml;charset=utf-8";
            if (StringUtil.isNullOrEmpty(sEncoding)) {
                sContentTypeHeader = "text/xml;charset=utf-8";
            } else if (!StringUtil.isNullOrEmpty(sEncoding)) {
                sContentTypeHeader = "text/xml;charset=" + sEncoding + "";
            }

            jresponse.setContentType(sContentTypeHeader);

            // Normalizing to an empty string lets the equalsIgnoreCase checks run without null
            // checks. An empty Mode falls through to the URL-based branches.
            if (StringUtil.isNullOrEmpty(sMode)) {
                sMode = "";
            }

            // Mode matching ignores case, so "soapservlet" also selects this branch.
            if (sMode.equalsIgnoreCase("SoapServlet")) {

                ServiceConnection conn = new LocalServiceConnection(jrequest);
                ISoapService service = loadSoapService(sURL, credential, conn);
                String sReturn = buildSoapServiceXML(service);

                // The generated XML is encoded as UTF-8 bytes, whatever charset the header
                // announced.
                processStream(
                    new ByteArrayInputStream(sReturn.getBytes("UTF-8")),
                    jresponse.getOutputStream());
            } else if (sMode.equalsIgnoreCase("WSDLDocument")) {
                ServiceConnection conn = new LocalServiceConnection(jrequest);
                ISoapService service = loadSoapService(sURL, credential, conn);
                // The WSDL document is serialized as loaded and returned unchanged.
                String sReturn = XMLHandler.outputXMLDoc(service.getWSDL());

                processStream(
                    new ByteArrayInputStream(sReturn.getBytes("UTF-8")),
                    jresponse.getOutputStream());
            } else if (sMode.equalsIgnoreCase("ExampleXML")) {
                // Only Operation is required here; Port is passed on to getOperation as given,
                // even when empty.
                String sPort = WebUtil.getParameter(jrequest, "Port");
                String sOperation = WebUtil.getParameter(jrequest, "Operation");
                if (StringUtil.isNullOrEmpty(sOperation)) {
                    throw new Exception("NO OPERATION DEFINED");
                }
                ServiceConnection conn = new LocalServiceConnection(jrequest);

                ISoapService service = loadSoapService(sURL, credential, conn);
                // A null result is turned into the NO OPERATION FOUND error.
                SoapOperation soapOperation = service.getOperation(sPort, sOperation);
                if (soapOperation == null) {
                    throw new LHException("NO OPERATION FOUND");
                }
                // Both stay empty strings when the matching message is empty, so the response
                // still carries an InputXML row and an OutputXML row.
                String inputMsg = "";
                String outputMsg = "";

                SoapMessage inmsg = soapOperation.getInputMessage();
                if (!inmsg.isEmpty()) {
                    byte[] bTemp = inmsg.getExampleXmlAsBytes();
                    /*
                     * base64 encode the example XML
                     */
                    inputMsg = new String(Base64Util.encode(bTemp), "UTF-8");
                }

                SoapMessage outmsg = soapOperation.getOutputMessage();
                if (!outmsg.isEmpty()) {
                    byte[] bTemp = outmsg.getExampleXmlAsBytes();
                    /*
                     * base64 encode the example XML
                     */
                    outputMsg = new String(Base64Util.encode(bTemp), "UTF-8");
                }
                // This branch does not use processStream. The result is written through the
                // builder that this QueryData supplies.
                QueryData data =
                    new QueryData(
                        jrequest,
                        jresponse,
                        new InputParams(jrequest),
                        conn);
                // sURL becomes the value of the Name row.
                writeExampleResponse(data, sURL, inputMsg, outputMsg);
            } else if(DBFileUtils.isDBFileURL(sURL)){
                if(LOG.isDebugEnabled()){
                    LOG.debug("Loading content from the database");
                }
                
                // The content is read as a string and re-encoded as UTF-8 bytes for streaming.
                String content = DbFileUtils.loadString(sURL);
                processStream(
                    new ByteArrayInputStream(content.getBytes("UTF-8")),
                    jresponse.getOutputStream());
                
            } else if (sURL.startsWith("http://") || sURL.startsWith("https://")) {
                
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Loading content from " + sURL);
                }
                
                // Basic auth uses the credential resolved above, whether it came from the alias or
                // from the request parameters.
                HTTPConnection dConn = new HTTPConnection();
                if (credential != null) {
                    dConn.setBasicAuthCredentials(
                        credential.getUsername(),
                        credential.getPassword());
                }
                // The Timeout parameter, in milliseconds, limits reads on this connection only.
                dConn.setReadTimeout(nTimeout);
                dConn.setRequestHeader("Connection", "Keep-Alive");

                if (sContentTypeHeader != null) {
                    // The outgoing request repeats the Content-Type and charset chosen for the
                    // response.
                    dConn.setRequestHeader("Content-Type", sContentTypeHeader);
                }

                // The remote body is streamed into the response without parsing, so non-XML
                // content passes through as is.
                processStream(dConn.get(sURL, null), jresponse.getOutputStream());
            } else { //No http URL, the user may only access the file paths he is allowed to
                IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
                
                // The path is normalized before the permission check, so the check and the later
                // open see the same path.
                sURL = fileSystemAccess.checkAndCorrectFilePath(sURL);
                if (fileSystemAccess.isFilePathAccessAllowed(sURL)) {
                    // The conversion to external URL form happens only after access is granted.
                    sURL = LHUtilFunctions.createURL(sURL).toExternalForm();
                   
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Loading content from " + sURL);
                    }
                    
                    URL url = LHUtilFunctions.createURL(sURL);
                    URLConnection urlConn = url.openConnection();
                    processStream(urlConn.getInputStream(), jresponse.getOutputStream());
                } else {
                    // The denied path is both logged and thrown, so it also appears in the error
                    // document sent to the caller.
                    LOG.error("Access to the file path "+sURL+" is not allowed");
                    throw new Exception("Access to the file path "+sURL+" is not allowed");
                }
            }
        } catch (Throwable ex) {
            // The content type is reset because the earlier header may name another charset, while
            // the error document is always written as UTF-8.
            jresponse.setContentType("text/xml; charset=UTF-8");
            // Any Throwable, including Errors, ends up here. If the exception has no message, the
            // text reads "XmlProxy Error: null".
            String errorMsg = "XmlProxy Error: " + ex.getMessage();
            LOG.error(errorMsg, ex);
            PrintWriter os = new PrintWriter(new OutputStreamWriter(jresponse.getOutputStream(), "UTF-8"));
            // Failures while building the error document are swallowed, so the flush and close in
            // finally still run.
            try {
                os.print(
                    XMLHandler.outputXMLDoc(
                            IllumXmlUtilities.createFatalErrorDocument(errorMsg)));
            } catch (Throwable e){
            } finally {
                os.flush();
                os.close();
            }
        }
        // Reached after the normal path and after an error document has been written, so the
        // session is removed at the end of each handled request.
        SessionHandler.deleteSession(jrequest);
    }

    /**
     * Builds SoapInformation/Ports, with one Port element per port. Each Port holds its name as
     * text plus a URL child and an Operations child, with one Operation element per operation
     * name, in the order the service returns them. A service without ports yields an empty Ports
     * element.
     */
    private String buildSoapServiceXML(ISoapService service) {

        Document doc = XMLHandler.createDocument();

        Element eRoot = doc.createElement("SoapInformation");
        Element ePorts = doc.createElement("Ports");
        Iterator<SoapPort> iter = service.getPorts().iterator();
        while (iter.hasNext()) {
            SoapPort port = iter.next();
            String portName = port.getName();
            Element ePort = doc.createElement("Port");
            // The port name becomes the Port element's own text, placed next to its URL and
            // Operations children.
            XMLHandler.setNodeValue(ePort, portName);
            Element eURL = doc.createElement("URL");
            XMLHandler.setNodeValue(eURL, service.getUrlForPort(portName));
            ePort.appendChild(eURL);
            Element eOperations = doc.createElement("Operations");
            List<SoapOperation> opList = service.getOperationsForPort(portName);
            for (SoapOperation op : opList) {
                String opName = op.getName();
                Element eOperation = doc.createElement("Operation");
                XMLHandler.setNodeValue(eOperation, opName);
                eOperations.appendChild(eOperation);
            }
            ePort.appendChild(eOperations);
            ePorts.appendChild(ePort);
        }

        eRoot.appendChild(ePorts);
        doc.appendChild(eRoot);

        return XMLHandler.outputXMLDoc(doc);
    }

    /**
     * Loads the WSDL in one of two ways: database URLs are read as text and parsed, and other URLs
     * are fetched with the credential's user name and password. The service model is then built
     * from that document. Both timeouts are fixed at 60000 ms, independent of the request's
     * Timeout. The credential must be non-null, since its fields are read directly.
     */
    private ISoapService loadSoapService(
        String sURL,
        Credential credential,
        ServiceConnection conn)
        throws Exception {

        Document wsdlDoc = null;
        if(DbFileUtils.isDBFileURL(sURL)){
            String content = DbFileUtils.loadString(sURL);
            wsdlDoc = XMLHandler.createDocument(content);
        } else {
            // Conversion runs for every non-database URL. The converted URL is also the one handed
            // to fromWsdl.
            sURL = WorkbenchUtils.convertFromServerURL(sURL, conn);
            wsdlDoc =XMLHandler.getDocument(sURL, 60000, credential.getUsername(), credential.getPassword());
        }
        
        ISoapService service = SoapService.fromWsdl(
            sURL,
            wsdlDoc,
            credential.getUsername(),
            credential.getPassword(),
            60000,
            null);
        return service;
    }

    /**
     * Copies every byte from in to out through an 8192-byte buffer. The loop ends when read
     * returns -1 at end of stream, and the output is then flushed. Both buffered wrappers are
     * closed in finally, which also closes the underlying streams, so the response stream can be
     * written by only one call.
     */
    private void processStream(InputStream in, OutputStream out) throws IOException {
        BufferedOutputStream os = null;
        BufferedInputStream is = null;
        try {
            os = new BufferedOutputStream(out);
            is = new BufferedInputStream(in);
            byte[] buffer = new byte[8192];
            int nBytes = 0;
            do {
                nBytes = is.read(buffer);
                if (nBytes > 0) {
                    os.write(buffer, 0, nBytes);
                }
            } while (nBytes > 0);

            os.flush();
        } finally {
            // Close errors are ignored, so a failed close of the output does not skip closing the
            // input or hide an exception from the copy.
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable e) {
                };
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable e) {
                };
            }
        }
    }

    /**
     * Writes the content of a file to the client side
     *
     * @param data
     * @param fileName Filename associated with the content
     * @param encodedContent base64 encoded content of the found file
     */
    public static void writeContentResponse(QueryData data, String fileName, String encodedContent) {
        // Emits one dataset with the columns Name and Value through the builder: a Name row
        // holding the file name and a Payload row holding the encoded content. Each Begin or Start
        // call must be matched by its End or Complete call, in the nesting order shown here.
        IDataConsumer myBuilder = data.getBuilder();

        // Both columns are declared with the same type code. Each DataBegin/DataEnd pair below
        // fills one row with a label in Name and its value in Value.
        MetaData[] metaData = MetaDataGenerator.generate(new String[] {"Name", "Value" }, new int[] {1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        myBuilder.DataBegin();
        myBuilder.PrintString("Name");
        myBuilder.PrintString(fileName);
        myBuilder.DataEnd();

        myBuilder.DataBegin();
        myBuilder.PrintString("Payload");
        myBuilder.PrintString(encodedContent);
        myBuilder.DataEnd();

        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }

    /**
     * Writes the exampleXML to the client side
     *
     * @param data
     * @param fileName Name associated with the example XML
     * @param inputExampleXml The exampleXML of the input (base64 encoded)
     * @param outputExampleXml The exampleXML of the output (base64 encoded)
     */
    public static void writeExampleResponse(QueryData data, String fileName, String inputExampleXml, String outputExampleXml) {
        // Uses the same Name/Value layout as writeContentResponse, but with three rows: Name,
        // InputXML and OutputXML. The last two hold base64 example XML, or empty strings when a
        // message had no content.
        IDataConsumer myBuilder = data.getBuilder();

        MetaData[] metaData =
            MetaDataGenerator.generate(new String[] { "Name", "Value" }, new int[] { 1, 1 });

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(metaData);

        myBuilder.DataBegin();
        myBuilder.PrintString("Name");
        myBuilder.PrintString(fileName);
        myBuilder.DataEnd();

        myBuilder.DataBegin();
        myBuilder.PrintString("InputXML");
        myBuilder.PrintString(inputExampleXml);
        myBuilder.DataEnd();

        myBuilder.DataBegin();
        myBuilder.PrintString("OutputXML");
        myBuilder.PrintString(outputExampleXml);
        myBuilder.DataEnd();

        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }
}
