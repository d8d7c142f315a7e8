/*
 * Writes a two- or four-column tag list into the query's data consumer. The input is either a JDBC
 * result set or parallel arrays of tag names and descriptions. Each entry point emits
 * DatasetStart, then the metadata, then one DataBegin/PrintString.../DataEnd block per row, then
 * DatasetEnd. The consumer comes from the QueryData given at construction. The RowCount request
 * parameter caps rows only for result-set input; a missing, non-numeric or zero value means no
 * cap.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TagListProcessor
  {
    private static final Logger LOG = new Logger(TagListProcessor.class, LogCategory.CONNECTOR);
    QueryData data;
    private IDataConsumer builder;

    public TagListProcessor(QueryData data)
    {
      this.data = data;
      // The consumer is captured once here, so a builder set on data after construction is not
      // seen by this processor.
      builder = data.getBuilder();
    }

    public void processData(ResultSet rs, MetaData[] metadata)
    {
      process(rs, metadata);
    }

    private void process(ResultSet rs, MetaData[] meta)
    {
      int nRows = 0;
      int nMaxRows = Integer.MAX_VALUE;
      String sRows = data.getParameters().getParameter("RowCount");
      try
      {
        // Example: RowCount "50" caps output at 50 rows. A value of "0", "abc" or an absent one
        // (parseInt throws NumberFormatException on null) all fall back to Integer.MAX_VALUE.
        nMaxRows = Integer.parseInt(sRows);
        if(nMaxRows == 0)
          nMaxRows = Integer.MAX_VALUE;
      } catch(NumberFormatException e)
      {
        nMaxRows = Integer.MAX_VALUE;
      }
      
      try
      {
        builder.DatasetStart();
        builder.ProcessMetaData(meta);
        
        // rs.next() is evaluated before the count test, so the cursor advances once more after the
        // cap is reached.
        while(rs.next() && nRows < nMaxRows)
        {
          builder.DataBegin();
          String sName = rs.getString(1);
          String sDesc =  rs.getString(2);

          // A name with a leading blank, such as "  T1", is written as "_T1"; trim also drops any
          // trailing blanks.
          if(sName.startsWith(" "))
          {
            sName = "_" + sName.trim();
          }
          
          if(sDesc == null)
            sDesc = "";
          
          builder.PrintString(sName);
          builder.PrintString(sDesc);
          builder.DataEnd();
          nRows++;
        }
        // Skipped when a SQLException occurs; the error then goes to the log and to ErrorHandler
        // instead.
        builder.DatasetEnd();
      }catch(SQLException ex)
      {
        LOG.fatal(ex);
        ErrorHandler.handleError(this, ex);
      }
    }

    /**
     * Writes every tag regardless of RowCount. When strDesc is non-null it is indexed in step with
     * strTags, so it must be at least as long.
     */
    public void processData(String[] strTags, String[] strDesc, MetaData[] mdata)
    {
      int nRows = 0;
      int nMaxRows = Integer.MAX_VALUE;
      String sRows = data.getParameters().getParameter("RowCount");
      try
      {
        nMaxRows = Integer.parseInt(sRows);
        if(nMaxRows == 0)
          nMaxRows = Integer.MAX_VALUE;
      } catch(NumberFormatException e)
      {
        nMaxRows = Integer.MAX_VALUE;
      }
      
      builder.DatasetStart();
      builder.ProcessMetaData(mdata);
      
      // A null tag array still yields a dataset carrying the metadata, just with no rows.
      if(strTags != null)
      {
        int size = strTags.length;
      
        for(int i = 0; i < size; i++)
        {
    	    builder.DataBegin();
            String slabel = strTags[i];
        	builder.PrintString(strTags[i]);
        	// Without descriptions, each row's second column is an empty string.
        	if(strDesc != null)
        	{
        	    builder.PrintString(strDesc[i]);
        	}
        	else
        	  builder.PrintString("");

    		builder.DataEnd();
        }
        
      }

      builder.DatasetEnd();
    }

    /**
     * Works like the array form of processData, but each row has four columns: tag, description,
     * then the tag name twice more.
     */
    public void processPCoData(String[] strTags, String[] strDesc, MetaData[] mdata)
    {
      int nRows = 0;
      int nMaxRows = Integer.MAX_VALUE;
      String sRows = data.getParameters().getParameter("RowCount");
      try
      {
        nMaxRows = Integer.parseInt(sRows);
        if(nMaxRows == 0)
          nMaxRows = Integer.MAX_VALUE;
      } catch(NumberFormatException e)
      {
        nMaxRows = Integer.MAX_VALUE;
      }
      
      builder.DatasetStart();
      builder.ProcessMetaData(mdata);
      
      if(strTags != null)
      {
        int size = strTags.length;
      
        for(int i = 0; i < size; i++)
        {
    	    builder.DataBegin();
            String slabel = strTags[i];
        	builder.PrintString(strTags[i]);
        	if(strDesc != null)
        	{
        	    builder.PrintString(strDesc[i]);
        	}
        	else
        	  builder.PrintString("");

        	builder.PrintString(strTags[i]);
        	builder.PrintString(strTags[i]);

    		builder.DataEnd();
        }
        
      }

      builder.DatasetEnd();
    }

    /**
     * Cloning is refused outright, so each instance stays tied to its single QueryData and
     * consumer.
     */
    @Override
    public final Object clone () throws CloneNotSupportedException {
        throw new CloneNotSupportedException ();
    }


  }
