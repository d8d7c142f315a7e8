package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.tools.builder.Transformer;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class uses a number of helper classes to apply
 * Statistical Process Control (SPC) rules to a signal.
 */
public class SPCTransformer implements Transformer
{
    private static final Logger LOG = new Logger(SPCTransformer.class, LogCategory.SPC);

    private SPCParameters params = new SPCParameters();

    private ServiceConnection conn = null;

    /**
     * Constructor - logs the creation of the instance
     */
    public SPCTransformer()
    {
        LOG.debug("Created instance of SPCTransformer");
    }

    public void setServiceConnection(ServiceConnection conn)
    {
        this.conn = conn;
    }

    public ServiceConnection getServiceConnection()
    {
        return conn;
    }

    /**
     * Pass Parameter to Transformer which are necessary for the transformation
     * @param name Name of parameter
     * @param value Value of parameter
     */
    public void setParameter(String name, Object value)
    {
        params.setParameter(name, value);
    }

    /**
     * @param name
     * @return parameter value
     */
    public Object getParameter(String name)
    {
        return params.getParameter(name);
    }

    /**
     * Clears all parameters
     */
    public void clearParameters()
    {
        params.clearParameters();
    }

    /**
     * @param String name of the output property
     * @return (String) The value of the output property. The null String will be returned if this output property is not specified.
     */
    public String getOutputProperty(String name) throws IllegalArgumentException
    {
        return null; //not used
    }

    /**
     * Do a transformation
     * @param source WebRowSet onject from DataServices query
     * @return Document resulting XML document
     */
    public Document transform(final Document source) throws javax.xml.transform.TransformerException
    {
        // Checks for a FatalError node first: a source already flagged with a fatal error is
        // returned unchanged, so the SPC rules never run on a failed query.
        final XPathEvaluator xp = new XPathEvaluator(source);

        final Node node = xp.select("/Rowsets/FatalError");
        if (node != null)
        {
            return source;
        }

        try
        {
            // A new processor is built on every call, so it uses the parameters and connection set
            // at that moment.
            final SPCProcessor processor = new SPCProcessor(conn, params);
            return processor.process(source);
        }
        catch (final Throwable e)
        {
            LOG.error("Error transforming document", e);
            throw new javax.xml.transform.TransformerException(e);
        }
    }

    /**
     * Do a transformation
     * @param source WebRowSet objct from DataServies query
     * @param contentType String The contentType of the document.
     * @param out OutputStream where result document is written
     */
    public void transform(final Document source, final String contentType, final OutputStream out)
            throws javax.xml.transform.TransformerException
    {
        final XPathEvaluator xp = new XPathEvaluator(source);

        Document dest;

        // The FatalError check repeats here because the error document should be written out
        // as-is, with no second pass through transform.
        final Node node = xp.select("/Rowsets/FatalError");
        if (node != null)
        {
            dest = source;
        }
        else
        {
            dest = transform(source);
        }

        try
        {
            // The output is always encoded as UTF-8, whatever contentType says. The flush is
            // needed because the writer buffers and is never closed, which also leaves the
            // caller's stream open.
            final BufferedWriter writer = new BufferedWriter(new java.io.OutputStreamWriter(out, "UTF-8"));
            XMLHandler.outputXMLDoc(dest, writer);
            writer.flush();
        }
        catch (final Exception ex)
        {
            throw new javax.xml.transform.TransformerException(ex);
        }
    }
}
