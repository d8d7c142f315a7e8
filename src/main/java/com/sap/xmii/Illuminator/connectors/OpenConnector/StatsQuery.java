package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.common.Statistics;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.StatsProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * This class is responsible for getting and calculating statistical data for a
 * list of tags.
 */

public final class StatsQuery extends Query {

  private long[] statsIntervals;

  /**
	 * Constructs a StatsQuery object.
	 * @param connector the connector to associate with
	 */
  public StatsQuery(OpenConnector connector) {
    super(connector);
  }

  /**
   * Perform the actual statistics query on the specified tags.
   * @param mydata the information for all tags that we want to query data for
   * @param data the query data  
   */
  public void doQuery(MetaData[] mydata,
      QueryData data) {
    DBQuery dbQuery = new DBQuery();
    Connection connection = getConnector().getConnection();
    String sSQL = null;
    String sStartDate = null;
    String sEndDate = null;

    // Create a long array sized to the number of intervals.
    statsIntervals = new long[getConnector().getParameters().getIntervals()];

    // Get a list of all the tags now.
    String[] sAllTags = MetaDataUtilities.getTagNames(mydata);
    
    // Create the array that will hold the beginning and ending seconds.
    long[][] timeArray = null;

    // Get beginning and ending dates converted to seconds.
    try {
      long lbegin = data.getQueryTimes().getStartTime();
      long lend = data.getQueryTimes().getEndTime();
      timeArray =
          TimeUtil.getTimeIntervals(lbegin, lend,
              getConnector().getParameters().getIntervals());
    } catch (Exception e) {
      ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
    }

    if (sAllTags != null) {
      String[] sStats;
      String Method = getConnector().getParameters().getMethod();  
            
      if (Method != null){
        sStats = StringUtil.parsetoArray(Method, ",");
      }
      else{
        sStats = Statistics.getStatistics();
      }
      
      
      StatsProcessor SP = new StatsProcessor(data, sStats);

      // Query all tags in list.
      int max = sAllTags.length;
      for (int x = 0; x < max; x++) {
        MetaData[] metaD = new MetaData[1];
        metaD[0] = MetaDataUtilities.getElement(sAllTags[x], mydata);
        for (int i = 0; i < getConnector().getParameters().getIntervals(); i++) {
          String sCurTag = sAllTags[x];

          sStartDate =
              TimeUtil.timeToFormattedString(timeArray[i][0],
                  getConnector().getParameters().getInternalDateFormat());
          sEndDate =
              TimeUtil.timeToFormattedString(timeArray[i][1],
                  getConnector().getParameters().getInternalDateFormat());

          // Get query for next statistics retrieval.
          sSQL =
              getConnector().getParameters().getStatsQuery(sCurTag, sStartDate,
                  sEndDate);
          sSQL = sSQL.trim();

          // Make sure query already exists.
          if (sSQL == null || sSQL.equalsIgnoreCase("")) {
            throw new LHException("NO_QUERY_FOUND");
          }
  
          // Get ResultSet and process if a match is found.
          try {
            ResultSet rs = dbQuery.query(sSQL, connection, 0, getConnector().getParameters().getQueryValues());
            if (rs != null) {
              SP.processData(rs, metaD, timeArray[i][0], timeArray[i][1]);
            }
          } catch (Exception ex) {
            ErrorHandler.handleError(this, ex);
          } finally {
            dbQuery.close();
          }
        }
      }
    }
  }
}
