package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.w3c.dom.Document;

public class XMLBuilderUtil
{
  private static final Logger LOG = new Logger(XMLBuilderUtil.class);

  /**
   * Method to write out fatal errors from a StreamQuery
   * @param out the stream to write to
   * @param error the value of the error message
   * @throws IOException when there is some general error writing to the stream
   */
  public static void writeFatalError(OutputStream out, String error) throws IOException
  {
    String[]    strAttribNames = new String[4];
    String[]    strAttribValues = new String[4];

    strAttribNames[0] = "DateCreated";
    strAttribNames[1] = "Version";
    strAttribNames[2] = "StartDate";
    strAttribNames[3] = "EndDate";

    strAttribValues[0] = TimeUtil.timeToFormattedString(new Date().getTime(), "yyyy-MM-dd'T'HH:mm:ss");
    strAttribValues[1] = VersionInfo.getFullVersion();
    strAttribValues[2] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
    strAttribValues[3] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");

    InlineXMLReader xreader = new InlineXMLReader();

    xreader.beginRowsets(strAttribNames, strAttribValues);
    xreader.outputFatalError(error);
    xreader.endRowsets();

    Document docSource = xreader.getDocument();

    try
    {
      XMLHandler.outputXMLDoc(docSource, out);
    }
    catch(Exception e)
    {
      // Ignore failures
      LOG.error("Caught Exception : ", e);
    }
    out.flush();
    out.close();
  }

  /**
   * Method to write out fatal errors from a StreamQuery , creates new reader
   * @param out the stream to write to
   * @param ex the exception object to use for the error message
   * @throws IOException when there is some general error writing to the stream
   */
  public static void writeFatalError(OutputStream out, Throwable ex) throws IOException
  {
    // We create our own reader for display
    String[]    strAttribNames = new String[4];
    String[]    strAttribValues = new String[4];

    strAttribNames[0] = "DateCreated";
    strAttribNames[1] = "Version";
    strAttribNames[2] = "StartDate";
    strAttribNames[3] = "EndDate";

    strAttribValues[0] = TimeUtil.timeToFormattedString(new Date().getTime(), "yyyy-MM-dd'T'HH:mm:ss");
    strAttribValues[1] = VersionInfo.getFullVersion();
    strAttribValues[2] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
    strAttribValues[3] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");

    InlineXMLReader xreader = new InlineXMLReader();

    xreader.beginRowsets(strAttribNames, strAttribValues);
    xreader.outputFatalError(ex);
    xreader.endRowsets();

    Document docSource = xreader.getDocument();

    try
    {
      XMLHandler.outputXMLDoc(docSource, out);
    }
    catch(Exception e)
    {
      // Ignore failures
      LOG.error("Caught Exception : ", e);
    }
    out.flush();
    out.close();
  }
}
