/*
 * Returns the value-mapping rule names of the project given in the Project parameter as a
 * one-column list headed Name. Any exception stores a fatal message and yields an empty query.
 */
package com.sap.xmii.Illuminator.services.blsactions.valuemap;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;

public class RuleList implements IRequestProcessor {

  public RuleList(){
  }

  public void processRequest( QueryData data )
  {

    IDataConsumer builder = data.getBuilder();
    try{
      String projectName = data.getParameters().getParameter("Project");

      builder.QueryBegin();

      String [] ruleNames = ValueMappingManager.getInstance().getRuleNames(projectName);

      // ListProcessor writes the dataset between the QueryBegin and QueryComplete calls here.
      ListProcessor LP = new ListProcessor(builder);
      LP.processData(ruleNames, "Name");

      builder.QueryComplete();
    }catch(Exception e){
      // The message comes from the exception's localized text.
      data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
