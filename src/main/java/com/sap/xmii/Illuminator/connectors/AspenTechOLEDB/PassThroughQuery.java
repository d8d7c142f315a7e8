/*
 * Handles any mode not mapped to a named query class. Each request property is copied into a map
 * under an upper-cased key, and STARTDATE and ENDDATE are added as the start and end times divided
 * by 1000. The map and the query data then go to a UDCQuery built from the connector's UDC
 * parameters.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class PassThroughQuery extends Query {

  public PassThroughQuery(IP21OLEDB parent) { super(parent); }

  public void processRequest(QueryData data) {

    HashMap params = new HashMap();
    Iterator i = 
    data.getParameters().getRequestProperties().entrySet().iterator();
    while(i.hasNext()) {
      Map.Entry entry = (Map.Entry)(i.next());
      // Locale.ENGLISH keeps the upper-casing independent of the default locale; if two keys
      // differ only in case, the later one in iteration order wins.
      params.put(((String)entry.getKey()).toUpperCase(Locale.ENGLISH), entry.getValue());
    }

    {
      QueryTimes qtimes = data.getQueryTimes();
      // Put after the copy, so these override any request property named StartDate or EndDate;
      // integer division truncates, e.g. 1999 becomes "1".
      params.put("STARTDATE", String.valueOf(qtimes.getStartTime() / 1000L));
      params.put("ENDDATE", String.valueOf(qtimes.getEndTime() / 1000L));
    }

    UDCQuery query = new UDCQuery(connector.getUDCParameters());
    query.doQuery(data, params);
  }

}
