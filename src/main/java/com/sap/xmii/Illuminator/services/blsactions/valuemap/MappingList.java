/*
 * Lists the value mappings for one project, rule and source path as a two-column character dataset
 * of source and target values. Parameters are read from the request, the mappings are fetched from
 * the value-mapping manager singleton, and each mapping is streamed to the request's data
 * consumer. The consumer calls follow a fixed order: query begin, dataset start, metadata, one
 * begin/end pair per row, dataset end, query complete.
 */
package com.sap.xmii.Illuminator.services.blsactions.valuemap;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;

import java.sql.Types;
import java.util.List;

public class MappingList implements IRequestProcessor {

  public MappingList(){
  }

  public void processRequest( QueryData data )
  {

    IDataConsumer builder = data.getBuilder();
    try{
      String projectName = data.getParameters().getParameter( "Project" );
      String ruleName = data.getParameters().getParameter( "RuleName" );
      String source = data.getParameters().getParameter( "SourcePath" );

      String [] headerStr = {"Source", "Target"};
      int [] headerTypes = {Types.CHAR,Types.CHAR};

      // Column headers and types must stay in the same order as the two PrintString calls per
      // row below.
      MetaData [] myMetaData = MetaDataGenerator.generate(headerStr, headerTypes);

      builder.QueryBegin();
      builder.DatasetStart();
      builder.ProcessMetaData( myMetaData );

      // Each mapping becomes exactly one row, so an empty list still produces a dataset with its
      // headers and no rows.
      List<MappingInfo> mappingList = ValueMappingManager.getInstance().getMappingList(projectName, ruleName, source);
      for(MappingInfo mapping: mappingList){
        builder.DataBegin();

        builder.PrintString(mapping.getSource());
        builder.PrintString(mapping.getTarget());

        builder.DataEnd();
      }

      builder.DatasetEnd();
      builder.QueryComplete();
    }catch(Exception e){
      // Any exception, including one raised after rows were written, is recorded as a fatal
      // message, and a query begin/complete pair with no dataset is emitted.
      data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
