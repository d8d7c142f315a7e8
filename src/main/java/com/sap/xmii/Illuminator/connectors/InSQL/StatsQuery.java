/*
 * Computes statistics for each requested tag over the query's time range, split into the
 * configured number of intervals, from raw history rows read from the InSQL database.
 * processRequest splits the start and end times into intervals and takes the statistic names from
 * the method parameter or the default list. For each tag and each interval it builds a SELECT on
 * the tag type's history table, either sent directly or wrapped for OLE DB. Each result set goes
 * to one shared StatsProcessor along with the interval bounds and the tag's metadata.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.common.Statistics;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.StatsProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/** This class defines the query for computing statistics functions on data retrieved
 *  from the InSQL database.
 */
public final class StatsQuery extends Query implements IRequestProcessor {
	private long [] statsIntervals;
	public StatsQuery(InSQL insql) {
		super(insql);
	}


	/** Main driver method for retrieving & processing data from the database
	 */
	public void processRequest(QueryData data) {
		// String tags are refused for statistics: a message is recorded for the caller and the tag
		// metadata is cleared.
		if (tag instanceof StringTagType) {
			data.getMessageStore().addMessage("Unable to complete Statistics query for String Tag Types.");
			mydata = null;		
		}
		DBQuery dbQuery =new DBQuery();
		Connection connection = getConnector().getConnection();
		String sOperatorTags = null;
		String sStartDate = null;
		String sEndDate = null;
		statsIntervals = new long[insql.getParameters().getIntervals()];
		String [] sAllTags = getTagsNames(mydata);
		long [][] timeArray = null;
		try{
			long lbegin = data.getQueryTimes().getStartTime();
			long lend = data.getQueryTimes().getEndTime();
			// timeArray[i][0] and timeArray[i][1] hold the start and end of interval i; the inner
			// loop below reads them for both the date filter and processData.
			timeArray = TimeUtil.getTimeIntervals(lbegin, lend, insql.getParameters().getIntervals());
		}catch(Exception e){
			ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
		}

		boolean bOLEDB = insql.getParameters().getOLEDBParam();

		//check if there are any valid tags
		if (sAllTags != null) {
			String []sStats;
			String Method = insql.getParameters().getMethodType();
			if(Method != null){
				// A comma-separated method list such as "Min,Max" gives one statistic name per
				// element; with no method, the default statistics list is used.
				sStats = StringUtil.parsetoArray(Method, ",");
			}else{
				sStats = Statistics.getStatistics();
			}

			// One StatsProcessor serves every tag and interval, so all processData calls feed the
			// same request output.
			StatsProcessor SP = new StatsProcessor(data,sStats);
			int max = sAllTags.length;
			for (int x = 0; x < max ; x++) {
				String sSQL = new String();
				String sCurTag = sAllTags[x];
				MetaData []metaD = new MetaData[1];
				// processData takes a metadata array, so the current tag's single entry is wrapped
				// in a one-element array.
				metaD[0] = MetaDataUtilities.getElement(sCurTag,mydata);
				if(!bOLEDB){
					try{        
						// On a direct connection, the row limit of 250000 and the tag type's
						// cyclic-off command are sent as separate statements before each tag's
						// interval queries. The OLE DB branch instead puts the same limit into its
						// WHERE clause.
						dbQuery.execute("ww_SetRowCount 250000",connection);
						dbQuery.execute(tag.getCYCLIC_OFF(),connection);
					}catch(SQLException ex){
						dbQuery.close();
						ErrorHandler.handleError(this, ex);
					}
				}

				for(int i =0; i < insql.getParameters().getIntervals() ; i++){
					sStartDate = TimeUtil.timeToFormattedString(timeArray[i][0], insql.getParameters().getDateFormat());	
					sEndDate = TimeUtil.timeToFormattedString(timeArray[i][1], insql.getParameters().getDateFormat());	
					if(bOLEDB){
						StringBuffer sbSQL = new StringBuffer(tag.getOLEDB_PREFIX());
						sbSQL.append("SELECT DateTime, [");
						// Single quotes are doubled here and the dates are wrapped in '' because
						// the statement sits inside a quoted string between the prefix and suffix.
						// For example, x'y] becomes x''y]].
						sbSQL.append(quoteIdentifier(sCurTag).replace("'", "''"));
						sbSQL.append("] FROM ");
						sbSQL.append(tag.getHISTORY_TABLE());
						sbSQL.append(" WHERE DateTime >=''");
						sbSQL.append(sStartDate);
						sbSQL.append("'' AND DateTime<= ''");
						sbSQL.append(sEndDate);
						sbSQL.append("''");

						sbSQL.append(" AND ");
						sbSQL.append(tag.getROWCOUNT());
						sbSQL.append(" = ");
						sbSQL.append(250000);

						sbSQL.append(" AND ");
						sbSQL.append(tag.getRETRIEVAL());
						sbSQL.append("=''");
						sbSQL.append(tag.getDELTA());
						sbSQL.append("''");
						sbSQL.append(tag.getOLEDB_SUFFIX());

						sSQL = sbSQL.toString();
					}else{
						StringBuffer sbSQL = new StringBuffer("SELECT DateTime, [");
						// The direct branch uses plain single quotes around the dates, since the
						// statement is sent as it stands.
						sbSQL.append(quoteIdentifier(sCurTag));
						sbSQL.append("] FROM ");
						sbSQL.append(tag.getHISTORY_TABLE());
						sbSQL.append(" WHERE DateTime >='");
						sbSQL.append(sStartDate);
						sbSQL.append("' AND DateTime<= '");
						sbSQL.append(sEndDate);
						sbSQL.append("'");

						sSQL = sbSQL.toString();
					}

					try{
						ResultSet rs = dbQuery.query(sSQL,connection);
						if (rs != null) {
							//process the result set
							SP.processData(rs,metaD,timeArray[i][0],timeArray[i][1]);
						}        
					}catch(SQLException ex){
						ErrorHandler.handleError(this, ex);
					}finally{
						dbQuery.close();
					}
				}
			}
		}
	}

	/** Doubles closing brackets so a name can be embedded in a bracketed identifier.
	 */
	private static String quoteIdentifier(String s){
		// For example, Tank]1 becomes Tank]]1, so the name cannot end the surrounding [ ] early.
		return s.replace("]", "]]");
	}
}
