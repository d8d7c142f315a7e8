/*
 * Prepares a request and then delegates it to IlluminatorService.processRequest. When a
 * SelectStatement parameter exists, it installs a CRXMLBuilder that writes into an in-memory
 * buffer. For DocType XMLQuery, it rewrites the URL parameter so that it carries a login name and
 * password, taken either from the request parameters or from the Basic Authorization header. The
 * separate login parameters are then removed, and the superclass runs the query with the adjusted
 * parameters.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.util.Base64Util;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.CRXMLBuilder;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.system.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CrystalReportService extends IlluminatorService {

    private static final Logger LOG = new Logger(IlluminatorService.class);
    private QueryData datawrapper;

    @Override
    public boolean isListable() {
        return true;
    }

    @Override
    public String getServiceName() {
        return "IlluminatorService";
    }

    @Override
    public QueryData getDataWrapper() {
        return this.datawrapper;
    }
    /**
     * * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest( com.sap.xmii.Illuminator.system.QueryData )
     */
    @Override
    public void processRequest( QueryData data ) {
        ByteArrayOutputStream tempOutputStream = new ByteArrayOutputStream();

        CRXMLBuilder builder = null;
        try {
            // The builder is replaced only when SelectStatement is present; otherwise the builder
            // already set on the QueryData stays in use.
            if ( data.getParameters().getParameter( "SelectStatement" ) != null ) {
                builder = new CRXMLBuilder( data, tempOutputStream );
                data.setBuilder( builder );
            }
            data.getParameters().removeParameter("Service");
            // Get the document type of data
            if(data.getParameters().getParameter("DocType").equalsIgnoreCase("XMLQuery")){
            	String url = data.getParameters().getParameter("URL");
            	data.getParameters().removeParameter("URL");
                String loginName = data.getParameters().getParameter("IllumLoginName");
                String loginPassword = null;
                if (loginName != null) {
                    loginPassword = data.getParameters().getParameter("IllumLoginPassword");
                }
                else {   // No Login info specified as request parameters
                    // Get login credentials from the request
                    String creds = Base64Util.decodeString(data.getRequest().getHeader("Authorization").substring("Basic ".length()));
                    // A limit of 2 keeps any further colons inside the password, so "user:pa:ss"
                    // gives the name "user" and the password "pa:ss".
                    String[] credinfo = creds.split(":", 2);
                    loginName = credinfo[0];
                    loginPassword =credinfo[1];
                }

                // The pair is appended unless the URL already contains both names; if it contains
                // only one of them, both are appended. For example, "/a/q.xml" becomes
                // "/a/q.xml?IllumLoginName=u&IllumLoginPassword=p", while any URL not ending in
                // ".xml" gets "&" before the pair.
                if ( !url.contains("IllumLoginName") || !url.contains("IllumLoginPassword") ) {
                    StringBuffer sb = new StringBuffer(url);
                    if (url.endsWith(".xml")) {
                        sb.append("?");
                    }
                    else {
                        sb.append("&");
                    }
                    sb.append("IllumLoginName").append("=").append(loginName);
                    sb.append("&").append("IllumLoginPassword").append("=").append(loginPassword);
                    url = sb.toString();
                }
                data.getParameters().addSystemParameter("URL" , url);

            }

        } catch (ProtocolException ex) {
            // Both exception types are only logged at debug level, so execution still reaches the
            // superclass with whatever builder and URL were set before the failure.
            LOG.debug("Error while creating builder :" ,ex);
        } catch (IOException e) {
            LOG.debug("Error while decoding credentials :" ,e);
        }
        // These are removed on every path, after the URL rewrite, so the login values reach the
        // superclass only inside the rebuilt URL parameter.
        data.getParameters().removeParameter("IllumLoginName");
        data.getParameters().removeParameter("IllumLoginPassword");

        super.processRequest(data);
    }

}
