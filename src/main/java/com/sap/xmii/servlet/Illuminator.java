package com.sap.xmii.servlet;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ETCQueryEngine;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service dispatcher behind /XMII/Illuminator. Every request names its handler with the
 * Service parameter (IlluminatorService, the query engine, when none is given) and most handlers
 * dispatch again on Mode. The output format follows the Content-Type parameter.
 */
public class Illuminator extends HttpServlet
{
    public void init(ServletConfig cfg) throws ServletException
    {
        super.init(cfg);
    }

    /**
     * Builds the query data of the request, runs the service it names with the permission checks
     * of the signed-in user and reports a failure through the output builder. The server session
     * made for the request is always released.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        if (req.getCharacterEncoding() != null)
            req.setCharacterEncoding(req.getCharacterEncoding());

        LocalServiceConnection conn = new LocalServiceConnection(req);
        QueryData data = null;
        try
        {
            data = ServiceManager.createData(req, res, conn);
            ServiceManager.run(data, data.getBuilder(), false);
        }
        catch (LHException e)
        {
            // if builder exists, report using it
            if (data != null && data.getBuilder() != null)
            {
                ErrorHandler.handleError(data, e);
                // The catalog's builder writes nothing when the query completes; its messages
                // are written as the catalog query engine writes them.
                if (data.getBuilder() instanceof ETCXMLBuilder)
                {
                    ETCQueryEngine.createXmlOrJsonDoc(BuilderMode.JSON_FORMAT.equals(data.getBuilderMode()), data);
                }
            }
            else
            {
                // Builder not yet created use another method
                printError(res, e);
            }
        }
        finally
        {
            SessionHandler.deleteSession(req);
        }
    }

    private void printError(HttpServletResponse resp, LHException ex)
    {
        try
        {
            ServletOutputStream out = resp.getOutputStream();
            out.write(ex.getErrorCode());
            String msg = "Illuminator Error " + ex.getMessage();

            out.write(msg.getBytes("UTF-8"));

            ConsoleLogger.error("Illuminator Error " + ex.getErrorCode());
            ConsoleLogger.error(ex.getMessage());

            out.flush();
        }
        catch (IOException e1)
        {
            //ignore
        }
    }

    public String getServletInfo()
    {
        return "The Illuminator Servlet dispatches service requests to the Illuminator service handlers";
    }
}
