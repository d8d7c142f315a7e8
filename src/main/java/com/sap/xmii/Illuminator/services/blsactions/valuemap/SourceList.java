/*
 * Lists the source documents and source paths defined for one rule in a project as a two-column
 * character dataset. The rule and project names come from the request parameters and are passed to
 * the value-mapping manager singleton. The resulting rows are streamed to the request's data
 * consumer in the same begin, metadata, rows, end sequence as the mapping list.
 */
package com.sap.xmii.Illuminator.services.blsactions.valuemap;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.sql.Types;
import java.util.List;

public class SourceList implements IRequestProcessor {

  public SourceList(){
  }

  public void processRequest( QueryData data )
  {

    IDataConsumer builder = data.getBuilder();

    try{
      String ruleName = data.getParameters().getParameter( "RuleName" );
      String projectName = data.getParameters().getParameter( "Project" );

      String [] headerStr = {"SourceDocument", "SourcePath"};
      int [] headerTypes = {Types.CHAR,Types.CHAR};

      MetaData [] myMetaData = MetaDataGenerator.generate(headerStr, headerTypes);

      builder.QueryBegin();
      builder.DatasetStart();
      builder.ProcessMetaData( myMetaData );

      // Each source entry becomes one row, and an empty list yields headers with no rows.
      List<SourceInfo> sourceList= ValueMappingManager.getInstance().getSourceList(projectName, ruleName);
      for(SourceInfo source: sourceList){
        builder.DataBegin();

        builder.PrintString(source.getSourceDocument());
        builder.PrintString(source.getSourcePath());

        builder.DataEnd();
      }

      builder.DatasetEnd();

      builder.QueryComplete();
    }catch(Exception e){
      // The failure text is stored as fatal, and the consumer receives only a query begin/complete
      // pair.
      data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
