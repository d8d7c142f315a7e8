package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.system.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.Cookie;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;

/**
 * An implementation of URIResolver that uses XML Handler to read XSL files
 * via cookie contexts
 */
public class XSLEntityResolver implements URIResolver
{
  /**
   * The system logging
   */
  private static final Logger LOG = new Logger(XSLEntityResolver.class);

  /**
   * Cookie data context for doing a document read, note this is cached
   * privately for future schema look up attempts
   */
  private Cookie[]    cookies = null;

  /**
   * The timeout to attempt to perform the resolve
   */
  private int TIMEOUT = 0;

  /**
   * Unparamterized constructor
   */
  public XSLEntityResolver()
  {
  }

  /**
   * Constructor requiring the cookies for the XSL
   * @param cookies a valid array of cookie objects for doing the document resolution
   */
  public XSLEntityResolver(Cookie[] cookies)
  {
    this.cookies = cookies;
  }

  /**
   * Resolve the href the XSL reference into a Document Source Object.
   * @param href An href attribute, which may be relative or absolute.
   * @param base The base URI that should be used.
   * @return A Source object, or null if the href cannot be resolved,
   *         and the processor should try to resolve the URI itself.
   * @throws TransformerException if an error occurs when trying to
   *                              resolve the URI.
   */
  public Source resolve(String href, String base) throws TransformerException
  {
    try
    {
      String url = determineURL(href, base);

      // Log the url being uses
      if (LOG.isDebugEnabled())
      {
        LOG.debug("resolve [" + url + "]");
      }

      // Create the XML Document
      Document    doc = XMLHandler.getDocument(url, TIMEOUT, null, null, cookies);

      // Create the XML Source
      DOMSource   source = new DOMSource(doc);
      source.setSystemId(url);

      // And the other side of construction to the Source option
      return source;
    }
    catch(Exception e)
    {
      LOG.error("Unable to resolve [" + href + "," + base + "]", e);
      throw new TransformerException(e);
    }
  }


  /**
   * Create the base properly based on the href input given
   * @param href The path to the desired resource, which may be relative to the base or directly accessible (URL).
   * @param base The base URL to the base resource
   * @return The composite URL to the desired resrouce
   */
  public String determineURL(String href, String base)
  {
    // Log the url being uses
    if (LOG.isDebugEnabled())
    {
      LOG.debug("determineURL [href=" + href + ",base=" + base + "]");
    }

    URL absoluteURL = null;
    File f = new File(href);

    // Is there a file reference for the href
    if (f.exists())
    {
      try
      {
        absoluteURL = f.toURL();

        if (LOG.isDebugEnabled())
        {
          LOG.debug("Direct file reference " + absoluteURL);
        }
      }
      catch (MalformedURLException mfue)
      {
        LOG.error("Could not convert filename to URL: " + mfue.getMessage(), mfue);
      }
    }
    // Does the base exist?
    else
    {
      URL baseURL = toBaseURL(base);

      // If the base url can't be determined, then use the URL based upon the input href reference
      if (baseURL == null)
      {
        try
        {
          absoluteURL = new URL(href);

          if (LOG.isDebugEnabled())
          {
            LOG.debug("URL reference " + absoluteURL);
          }
        }
        catch (MalformedURLException mue)
        {
          try
          {
            absoluteURL = new URL("file:" + href);

            if (LOG.isDebugEnabled())
            {
              LOG.debug("Force to file reference " + absoluteURL);
            }
          }
          catch (MalformedURLException mfue)
          {
            LOG.error("Error with URL '" + href + "': " + mue.getMessage(), mue);
            return null;
          }
        }
      }
      else
      {
        try
        {
          String scheme = baseURL.getProtocol() + ":";

          if (href.startsWith(scheme))
          {
            // mmh, URL to URL rather than base + URL
            href = href.substring(scheme.length());

            if ("file:".equals(scheme))
            {
              int colonPos = href.indexOf(':');
              int slashPos = href.indexOf('/');

              if (slashPos >= 0 && colonPos >= 0 && colonPos < slashPos)
              {
                href = "/" + href;
              }
            }
          }

          absoluteURL = new URL(baseURL, href);

          if (LOG.isDebugEnabled())
          {
            LOG.debug("Base URL reference " + absoluteURL);
          }
        }
        catch (MalformedURLException mfue)
        {
          LOG.error("Error with URL '" + href + "': " + mfue.getMessage(), mfue);
          return null;
        }
      }
    }

    return absoluteURL.toExternalForm();
  }



  /**
   * Simple helper method to convert a string of the base url into a properly usable
   * path
   * @param baseURL a user defined base url
   * @return the url in reference to the base url or null if invalid
   */
  private URL toBaseURL(String baseURL)
  {
    try
    {
      String url = baseURL;
      if (baseURL == null)
      {
        url = new File("").toURL().toExternalForm();

        if (LOG.isDebugEnabled())
        {
          LOG.debug("Create base reference " + url);
        }
      }

      return new URL(url);
    }
    catch (MalformedURLException mfue)
    {
      LOG.error("Error with base URL \"" + baseURL + "\"): " + mfue.getMessage());
    }
    return null;
  }

}
