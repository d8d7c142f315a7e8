/*
 * Builds the session user's home page after making sure client device details are known. Device
 * details come from a ClientSniffer cached in the session. When none is cached and the request has
 * no sniffer parameter, the client is redirected to goService.jsp and nothing else runs. Otherwise
 * a sniffer is built from the request, its device MIME type is set on the user, and it is cached
 * for later requests. Browser and page-size values are then copied into the request properties
 * before HomePage renders, and a refresh mode deletes the stored page first.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.homepage.HomePage;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.ClientSniffer;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;

public class Personalization implements IService, ErrorAcceptor {

    private static final Logger LOG = new Logger(Personalization.class);
    private QueryData datawrapper;

    @Override
    public String getServiceName() {
        return "Personalization";
    }

    @Override
    public boolean isListable() {
        return false;
    }

    @Override
    public QueryData getDataWrapper() {
        return datawrapper;
    }

    @Override
    public void processRequest(QueryData data) {

        datawrapper = data;
        User user = SessionHandler.getUser(data.getRequest());

        /* Fill in device information, From Sniffer if exists */
        ClientSniffer sniffer = (ClientSniffer) SessionHandler.getAttribute(data.getRequest(), "sniffer");
        if (sniffer == null) {
            String p = data.getParameters().getParameter("sniffer");
            LOG.debug("P is: " + p);
            if (StringUtil.isNullOrEmpty(p)) {
                try {
                    data.getResponse().sendRedirect("/XMII/goService.jsp");
                    return;
                } catch (IOException e) {
                    // When the redirect throws, the error is logged and processing goes on past
                    // this block.
                    LOG.error("Could redirect to goService.jsp", e);
                }
            } else {
                sniffer = new ClientSniffer(data.getRequest());
                if (user != null) {
                    user.setMimeType(sniffer.getDevice().getMimeType());
                }
                LOG.debug(sniffer);
                SessionHandler.setAttribute(data.getRequest(), "sniffer", sniffer);
            }
        }
        // These values are put into the same QueryData's request properties, so the home page
        // display reads them from there.
        data.getParameters().getRequestProperties().put("BrowserType", sniffer.getBrowser());
        data.getParameters().getRequestProperties().put("BrowserVersion", sniffer.getVersion());
        data.getParameters().getRequestProperties().put("PageWidth", sniffer.getPageWidth());
        data.getParameters().getRequestProperties().put("PageHeight", sniffer.getPageHeight());

        if (user != null) {
            HomePage page = new HomePage(user);
            String mode = data.getParameters().getParameter("Mode");
            // Refresh deletes the user's stored page before display, so the page is built anew on
            // this request.
            if (mode != null && mode.equalsIgnoreCase("refresh")) {
                page.delete();
            }
            page.display(data);
        } else {
            // Without a user, the error is queued and an empty query begin/complete pair is still
            // sent, so the client gets a finished response.
            data.getBuilder().QueryError("Unable to determine user, could not build home page");
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
        }

    }
}
