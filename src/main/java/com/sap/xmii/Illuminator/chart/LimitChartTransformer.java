/*
 * Adapts limit-chart processing to the Transformer interface. Parameters set here live in one
 * LimitChartParameters instance that outlives each call, so values stay in force across transforms
 * until clearParameters. Each transform builds a new LimitChartProcessor over those parameters and
 * lets it extend the source document, while a document already carrying /Rowsets/FatalError passes
 * through untouched. The stream variant writes the resulting document as UTF-8.
 */
package com.sap.xmii.Illuminator.chart;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.tools.builder.Transformer;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LimitChartTransformer implements Transformer {
  private static final Logger LOG = new Logger(
      LimitChartTransformer.class);

  private LimitChartParameters params = null;
  private ServiceConnection conn = null;

  public LimitChartTransformer() {
    this.params = new LimitChartParameters();
    LOG.debug("Created instance of LimitChartTransformer");
  }

  public void setServiceConnection(ServiceConnection conn) {
    this.conn = conn;
  }

  public ServiceConnection getServiceConnection() {
    return this.conn;
  }

  /**
   * Sets the value of a given parameter.
   * 
   * @param name,
   *          the parameter name
   * @param value
   *          , the value to set this parameter to
   */
  public void setParameter(String name, Object value) {
    this.params.setParameter(name, value);
  }

  /**
   * Returns the value of the given parameter name, null if it has not been
   * specified or set.
   * 
   * @param name
   */
  public Object getParameter(String name) {
    return this.params.getParameter(name);
  }

  public void clearParameters() {
    this.params.clearParameters();
  }

  public String getOutputProperty(String name) throws IllegalArgumentException {
    // Returns null for any name, since no output properties are defined.
    return null;
  }

  public Document transform(Document source) throws TransformerException {
    XPathEvaluator xp = new XPathEvaluator(source);
    // An error document is returned as is, with no limit or alarm rowsets added.
    Node node = xp.select("/Rowsets/FatalError");
    if (node != null) {
      return source;
    }

    try {
      LimitChartProcessor processor = new LimitChartProcessor(this.params);
      return processor.process(source);
    } catch (Throwable e) {
      LOG.error("Error transforming document", e);
      throw new TransformerException(e);
    }
  }

  public void transform(Document source, String contentType, OutputStream out)
      throws TransformerException {
    XPathEvaluator xp = new XPathEvaluator(source);
    Node node = xp.select("/Rowsets/FatalError");
    Document dest = null;
    if (node != null) {
      dest = source;
    } else {
      dest = transform(source);
    }

    try {
      // The writer is flushed but not closed, so the output stream stays open for the caller to
      // close.
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
      XMLHandler.outputXMLDoc(dest, writer);
      writer.flush();
    } catch (Exception ex) {
      throw new TransformerException(ex);
    }
  }
}
