package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.xml.IllumXMLHandler;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.system.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.http.Cookie;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * This class is responsible for handling XSL transformations. This is accomplished
 * by passing the returned document data from the builder type into the constructor
 * where the correct Transformer is selected based off of either an absolute path to the
 * XSLT file or from the DBFileURL class paths. If there are any errors during transformation
 * then a TransformerException is thrown.
 */
public class XSLTransformer implements Transformer
{
  /**
   * The system logger instance
   */
  private static final Logger LOG = new Logger(XSLTransformer.class);

  /**
   * The transformer object to use for the conversion
   */
  private javax.xml.transform.Transformer          transformer = null;

  /**
   * Method to create a new instance of an XSLTransformer
   */
  public XSLTransformer(TransformerFactory tFactory, String url, QueryData data) throws TransformerConfigurationException
  {
    if (LOG.isDebugEnabled())
    {
      LOG.debug("XSLTransform using " + url);
    }

    Cookie[]            cookies = null;

    // If the request object is set then set the cookies from the request context
    if (data.getRequest() != null)
    {
      cookies = data.getRequest().getCookies();
    }

    Document            xsldoc = null;

    try
    {
      url = WebUtil.encodeURI(url);

      // Oh, interesting a db file url !
      if (DbFileUtils.isDBFileURL(url))
      {
        String    content = DbFileUtils.loadString(url);

        if (StringUtil.isNullOrEmpty(content))
        {
          throw new Exception("No content defined for URL " + url);
        }
        xsldoc = XMLHandler.createDocument(content);
      }
      else
      {
        xsldoc = XMLHandler.getDocument(url, 0, "", "", cookies);
      }
    }
    catch(Exception e)
    {
      LOG.error("Unable to read XSL document [" + url + "]", e);
      throw new TransformerConfigurationException(e);
    }

    // Create the DOMSource
    DOMSource   xsl = new DOMSource(xsldoc);
    xsl.setSystemId(url);

    // Try to create the transform object
    transformer = tFactory.newTransformer(xsl);

    if (transformer == null)
    {
      throw new TransformerConfigurationException("XSL could not be transformed, transformer was null");
    }

    // Set the URI resolver so referenced stylesheets are read with the request cookies
    transformer.setURIResolver(new XSLEntityResolver(cookies));

    IllumXMLHandler.assignXSLParams(transformer, xsldoc, data.getParameters());
  }


  /**
   * Method to perform a transformation of the source 
   * @param source the XML source document to transform
   * @return the resultant transformed document
   * @throws TransformerException if a failure occurs during transformation
   */
  public Document transform(Document source) throws TransformerException
  {
    Document            destination = XMLHandler.createDocument();

    transformer.transform(new DOMSource(source), new DOMResult(destination));

    return destination;
  }


  /**
   * Helper method to do the actual work of doing the transformation
   * @param source the XML source document to transform
   * @param out the output stream to write to
   * @throws TransformerException when an exception occurs during the transformation
   */
  public void transform(Document source, String contentType, OutputStream out) throws TransformerException
  {
    try
    {
      // Transform directly to the stream
      BufferedWriter    writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));

      transformer.transform(new DOMSource(source), new StreamResult(writer));

      writer.flush();
    }
    catch(Exception ex)
    {
      throw new TransformerException(ex);
    }
  }


  /**
   * Method to assign a named parameter to the internal stylesheet transformation
   * @param name the parameter name
   * @param value the parameter value
   */
  public void setParameter(String name, Object value)
  {
    transformer.setParameter(name, value);
  }

  /**
   * Method to extract the value of interest for the stylesheet
   * @param name the parameter name of interest
   * @return the value of the parameter or null if not found or not assigned
   */
  public Object getParameter(String name)
  {
    return transformer.getParameter(name);
  }


  /**
   * Method to clear the contents of the stylesheet parameters
   */
  public void clearParameters()
  {
    transformer.clearParameters();
  }

  /**
   * Method to access an output option of the XSL
   * @param name the option name
   * @return the option value or null if not found or not assigned
   * @throws IllegalArgumentException if there is an invalid argument
   */
  public String getOutputProperty(String name) throws IllegalArgumentException
  {
    return transformer.getOutputProperty(name);
  }
}
