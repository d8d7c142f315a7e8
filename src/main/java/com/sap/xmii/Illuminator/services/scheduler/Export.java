/*
 * Streams one scheduled job as an XML document. The job is fetched by ID, serialised by
 * CronManager.toXML with the encryptor for this request, and written straight to the response
 * output stream. On success the data builder is not used at all, and unexpected errors go to
 * ErrorHandler rather than to the message store.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.ServiceUtils;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

/**
 * Supports the scheduler Export mode
 */
public class Export implements IRequestProcessor {
  private static final Logger LOG = new Logger(Export.class);
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    try {
      String id = data.getParameters().getParameter("ID");
      if(StringUtil.isNullOrEmpty(id)) {
        throw new Exception("No job id was specified");
      }
      long jobId = Long.parseLong(id);
      
      Job job = CronManager.get(jobId);
      if(job != null) {
        // export
        Encryptor encryptor = ServiceUtils.getEncryptor(data);
        Document doc = CronManager.toXML(job, encryptor);
        // Set before the document is written, so the header precedes the body.
        data.getResponse().setContentType("text/xml");
        XMLHandler.outputXMLDoc(doc, data.getOutputStream());
      } else {
        // Only this missing-job case uses the message store. A missing or non-numeric ID throws
        // instead and reaches ErrorHandler.
        data.getMessageStore().addFatalMessage("Unable to export job, job does not exist");
        builder.QueryBegin();
        builder.QueryComplete();
      }
    } catch(Throwable t) {
      LOG.error("Unable to export jobs", t);
      ErrorHandler.handleError(this, t);
    }
  }
}
