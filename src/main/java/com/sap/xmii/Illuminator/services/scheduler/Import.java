/*
 * Imports scheduled jobs from the XML text in the Payload parameter. The payload is parsed into a
 * DOM document and handed to a JobSecureDataHandler built with this request's encryptor, which
 * saves the jobs under the session user. The jobs it returns are written back as one dataset, or
 * as an empty response when none come back.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.services.ServiceUtils;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobSecureDataHandler;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Supports the scheduler Import mode
 */
public class Import implements IRequestProcessor {
  private static final Logger LOG = new Logger(Import.class);
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    String payload = data.getParameters().getParameter("Payload");
    String deploy = data.getParameters().getParameter("Deploy");
    
    if(payload == null) {
      ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
    }
    
    // Deploy defaults to true when absent, and a value that ConversionUtil cannot read as a
    // boolean also falls back to true.
    boolean bDeploy = true;
    
    try {
      if(deploy != null) {
        bDeploy = ConversionUtil.stringToBoolean(deploy);
      }
    } catch (DataConversionException e1) {
      bDeploy = true;
    }
    
    try {
      Document doc = XMLHandler.createDocument(payload);
      Encryptor encryptor = ServiceUtils.getEncryptor(data);
      JobSecureDataHandler handler = new JobSecureDataHandler(encryptor);
      
      // The last argument is the negated Deploy flag: Deploy=false passes true, while an absent or
      // true Deploy passes false.
      java.util.List<Job> importedJobs = handler.save(doc, SessionHandler.getUser(data.getRequest()), true, !bDeploy);
      
      // Added before the result is built, so the message accompanies either the job rows or the
      // empty response.
      data.getMessageStore().addMessage("Successful");
      
      addImportedJobListToDocument(builder, importedJobs);
      
      
    } catch(Throwable t) {
      // Any Throwable, including an XML parse failure, is logged and handed to ErrorHandler
      // instead of becoming a message-store entry.
      LOG.error("Unable to import job", t);
      ErrorHandler.handleError(this, t);
    }
  }
  
  /**
   * Emits the imported jobs as nine columns, without the Server and ThreadName columns of the list
   * mode. A null or empty list still opens and closes the query.
   */
  private void addImportedJobListToDocument(IDataConsumer builder, java.util.List<Job> importedJobs) {
    if(importedJobs != null && importedJobs.size() > 0) {
      
      MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"ID", "Name", "Description", "Pattern", "ClassName", "NextRunTime", "Status", "FileID", "FullName"},
          new int[]{Types.INTEGER, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.TIMESTAMP, Types.CHAR, Types.INTEGER, Types.CHAR});

      builder.QueryBegin();
      builder.DatasetStart();
      builder.ProcessMetaData(myMetaData);
      
      Iterator<Job> i = importedJobs.iterator();
      while(i.hasNext()) {
        Job job = i.next();
        builder.DataBegin();

        builder.PrintLong(job.getId());
        
        builder.PrintString(job.getName());
        builder.PrintString(job.getDescription());
        builder.PrintString(job.getPattern());
        builder.PrintString(job.getWorkerClassName());
        // A job with no next run time prints Long.MIN_VALUE as its timestamp.
        builder.PrintTimestamp(job.getNextRunTime() != null ? job.getNextRunTime().getTime() : Long.MIN_VALUE);
        builder.PrintString(job.getState().toString());
        builder.PrintLong(job.getFileId());

        builder.PrintString(job.getFullPath());
        
        builder.DataEnd();
      }
      
      builder.DatasetEnd();
      
      builder.QueryComplete();
    } else {
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
