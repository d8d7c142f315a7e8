/*
 * Writes the names of the monitoring services the factory knows as a single-column list under
 * ModeName.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * this class lists out various modes available to monitoring services
 */
public class ModeList implements IRequestProcessor
{
  @Override
  public void processRequest(QueryData wrapper)
  {
    IDataConsumer builder = wrapper.getBuilder();
    ListProcessor LP = new ListProcessor(builder);

    // The list processor writes only the list, so this method brackets it with query begin and
    // complete.
    builder.QueryBegin();
    LP.processData(MonitoringFactory.getModes(), "ModeName"); //$NON-NLS-1$
    builder.QueryComplete();
  }

}
