/*
 * Passes each request, whatever its HTTP method, to a report viewer servlet that CustomTagManager
 * loads by class name.
 */
package com.sap.xmii.servlet;

import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.components.CustomTagManager;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet supports viewing MIICR C.R. Report on the UI.
 */
public class MIICRReportServlet extends HttpServlet {

    private static final Logger LOG = new Logger(ReportServlet.class);
    private static final String CrystalEventHandlerServlet = "com.crystaldecisions.report.web.viewer.CrystalReportViewerServlet";

    @Override
    public void init(final ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }

    @Override
    public void service(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
        // Delegating to doPost sends GET and every other method down the same path.
        doPost(req, res);
    }

    @Override
    public void doPost(final HttpServletRequest req, final HttpServletResponse res) throws ServletException, IOException {
        try {
            // A new viewer instance is created, initialized with this servlet's config, used for
            // this one request and destroyed, so nothing is kept between requests.
            HttpServlet crystalreportsServlet = (HttpServlet) CustomTagManager.getClassInstance(CrystalEventHandlerServlet);
            crystalreportsServlet.init(getServletConfig());
            crystalreportsServlet.service(req, res);
            crystalreportsServlet.destroy();

        } catch (Exception e) {
            // Failures are only logged; no error response is written, so the client gets whatever
            // the viewer had already sent.
            LOG.error("Unable to execute crystal report event ", e);
        }

    }

}
