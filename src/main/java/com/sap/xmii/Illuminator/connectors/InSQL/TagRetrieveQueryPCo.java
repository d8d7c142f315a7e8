/*
 * Answers InSQL tag retrieval requests by building SQL text, running it through DBQuery on the
 * connector's connection, and streaming the results to the request's builder. processRequest picks
 * one of three paths from the SelectedView parameter. The two history paths hand their result sets
 * to HistoryProcessor, while the current-value path reads rows itself. Each path has an ODBC form,
 * where retrieval settings are sent as separate commands first, and an OLEDB form, where the
 * statement is wrapped in the tag type's OPENQUERY prefix and suffix and the settings become
 * predicates. All paths read the inherited tag, mydata and insql state.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.lhcommon.sql.SQLUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ColumnNames;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.Illuminator.tools.database.DBQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class TagRetrieveQueryPCo extends Query implements IRequestProcessor {
	/**
	 * Quality code that counts as good; a current-value row with any other quality is printed
	 * through DataPrinter.printInvalidValue instead of its value.
	 */
	private int VALID_STATUS = 0;
	public ColumnNames tags;

	public TagRetrieveQueryPCo(InSQL insql){
		super(insql);
	}

	/**
	 * Any SelectedView other than Current or Interpolate runs the per-tag event query, and so does
	 * a missing one, because the equals checks are made on the constant strings.
	 */
	public void processRequest(QueryData data) {
    	String sSelectedView = data.getParameters().getParameter("SelectedView");
		if ("Current".equals(sSelectedView)){
			doCurrentQuery(data);
		}
		else if ("Interpolate".equals(sSelectedView)) {
			doHistoryQuery(data);
		} 		
		else {
			doHistoryEventQuery(data);
		}
    }
	

	void doHistoryQuery(QueryData data) {
		if(tag instanceof StringTagType) {
    		data.getMessageStore().addMessage("Unable to complete History query for String Tag Types.");
				mydata = null;
		}
		boolean bOLEDB = insql.getParameters().getOLEDBParam();
		String[] sTagList = getTagsNames(mydata);
		int max = 0;
		
		// Builds a comma-separated list of bracketed column names, one per tag: tags A and B yield
		// [A],[B]. An empty list leaves sTags null, so no query is run.
		StringBuffer sQuery = new StringBuffer("");
		if(sTagList != null) {
			max = sTagList.length;
			for (int i = 0; i < max; i++) {
				sQuery.append(quoteIdentifier(sTagList[i], bOLEDB));
				if (i < max-1){
				 sQuery.append(",");
				}
			}
		}
		String sTags = null;
		if (sQuery.length() > 0){
			sTags = sQuery.toString();
		}
		if(sTags != null) {
			DBQuery dbQuery = new DBQuery();
			Connection connection = getConnector().getConnection();
			HistoryProcessor HP = new HistoryProcessor(getConnector());
			
			Parameters myParams = insql.getParameters();
			String sSQL = new String();
			if (!bOLEDB){
				
				//Use regular ODBC syntax
				//construct query string
				StringBuffer sbSQL = new StringBuffer("SELECT DateTime, ");
				sbSQL.append(sTags);
				sbSQL.append(" FROM ");
				sbSQL.append(tag.getHISTORY_TABLE());
				sbSQL.append(" WHERE DateTime >='");
				// Dates are embedded as text, with their single quotes doubled so a value cannot
				// end the literal early.
				sbSQL.append(quoteLiteral(myParams.getStartDate(), false));
				sbSQL.append("' AND DateTime<= '");
				sbSQL.append(quoteLiteral(myParams.getEndDate(), false));
				sbSQL.append("'");
			
				sSQL = sbSQL.toString();
				
			
				//use DB query to execute properties
				try{
					// In ODBC mode, resolution and row count are session commands sent on the same
					// connection before the query. A resolution of 5 is sent as ww_SetResolution
					// 5000, and the row count is used only when the resolution is zero or less.
					if (myParams.getResolution() > 0){
						dbQuery.execute("ww_SetResolution "
							+ (myParams.getResolution()*1000),connection);
					} else {
						dbQuery.execute("ww_SetRowCount "
							+ myParams.getRowCount(),connection);
					}
					dbQuery.execute(tag.getCYCLIC_ON(),connection);
				} catch (SQLException e){
					// Failures here are logged and rethrown as LHException carrying the query
					// text, whereas the other two paths report through ErrorHandler.
					LOG.error("Error processing request", e);
					throw new LHException("SQL_ERROR", sbSQL.toString());
				} finally {
					dbQuery.close();
				}
			} else {
				//Use InSQL OLEDB provider syntax
				//construct query string
				StringBuffer sbSQL = new StringBuffer(tag.getOLEDB_PREFIX());
				sbSQL.append("SELECT DateTime, ");
				sbSQL.append(sTags);
				sbSQL.append(" FROM ");
				sbSQL.append(tag.getHISTORY_TABLE());
				// Inside OPENQUERY the inner statement is itself a quoted string, so its own
				// quotes are written doubled and quoteLiteral is asked to double the date's quotes
				// twice.
				sbSQL.append(" WHERE DateTime >= ''");
				sbSQL.append(quoteLiteral(myParams.getStartDate(), true));
				sbSQL.append("'' AND DateTime<= ''");
				sbSQL.append(quoteLiteral(myParams.getEndDate(), true)); 
				sbSQL.append("''");
				
				// OLEDB mode turns the same settings into predicates on the resolution or
				// row-count column names supplied by the tag type, with the same times-1000
				// scaling.
				if(myParams.getResolution() > 0){
					sbSQL.append(" AND ");
					sbSQL.append(tag.getRESOLUTION());
					sbSQL.append(" =");
					sbSQL.append(myParams.getResolution()*1000);
				} else {
					sbSQL.append(" AND ");
					sbSQL.append(tag.getROWCOUNT());
					sbSQL.append(" =");
					sbSQL.append(myParams.getRowCount());
				}

				// enforce cyclic retrieval
				sbSQL.append(" AND ");
				sbSQL.append(tag.getRETRIEVAL());
				sbSQL.append(" = ''");
				sbSQL.append(tag.getCYCLIC());
				sbSQL.append("''");

				sbSQL.append(tag.getOLEDB_SUFFIX());
				
				sSQL = sbSQL.toString();
			}
			
			try {	
				//execute SQL query and read result
				ResultSet rs = null;
				// When a resolution is set, the row count is also passed to DBQuery as an extra
				// argument.
				if (insql.getParameters().getResolution() > 0){
					rs = dbQuery.query(sSQL, connection, myParams.getRowCount());
				} else {
					rs = dbQuery.query(sSQL, connection);
				}	
				if(rs != null){ 
				  HP.processData(rs, mydata, data);
				}
				
			} catch (SQLException sqle) {
				throw new LHException("SQL_ERROR", sSQL);
			}
			finally {
				dbQuery.close();
			}
		}
	}


	void doCurrentQuery(QueryData data) {
		DBQuery dbQuery = new DBQuery();
		Connection connection = getConnector().getConnection();
		String[] sTagNames = getTagsNames(mydata);
		
		boolean bOLEDB = insql.getParameters().getOLEDBParam();

		// The arrays below are parallel buffers indexed by result-row order, not by the order of
		// the requested tags.
		String sTags = SQLUtil.buildORSeparatedEqualString(sTagNames, "tagname", bOLEDB);
		if(sTags != null) {
			String[] sNames = new String[sTagNames.length];
			long[] lTimes = new long[sTagNames.length];
			int[] iTypes = new int[sTagNames.length];
			int[] iQuals = new int[sTagNames.length];
			int[] iValues = new int[sTagNames.length];
			String[] sValues = new String[sTagNames.length];
			float[] fValues = new float[sTagNames.length];
			ResultSet rs;
						
			try {
				String sSQL = new String();
				if (!bOLEDB){
					//use base ODBC syntax
					//construct query string
					StringBuffer sbSQL = new StringBuffer("SELECT DateTime,Tagname,quality,value FROM ");
					sbSQL.append(tag.getLIVE_TABLE());
					sbSQL.append(" WHERE ");
					sbSQL.append(sTags);
					
					sSQL = sbSQL.toString();				
					// ODBC mode switches cyclic retrieval off on the connection before the live
					// query runs; OLEDB mode instead adds a DELTA retrieval-mode predicate.
					dbQuery.execute(tag.getCYCLIC_OFF(),connection);
					dbQuery.close();
				} else{
					//Use InSQL OLEDB provider syntax

					//construct query string
					StringBuffer sbSQL = new StringBuffer(tag.getOLEDB_PREFIX());
					sbSQL.append("SELECT DateTime,Tagname,quality,value FROM ");
					sbSQL.append(tag.getLIVE_TABLE());
					sbSQL.append(" WHERE ");
					sbSQL.append(sTags);
					
					sbSQL.append(" AND ");
					sbSQL.append(tag.getRETRIEVAL());
					sbSQL.append("=''");
					sbSQL.append(tag.getDELTA());
					sbSQL.append("''");

					sbSQL.append(tag.getOLEDB_SUFFIX());

					sSQL = sbSQL.toString();
				}
				
				//execute SQL query and read result
				rs = dbQuery.query(sSQL, connection);
					
				if(rs != null){
					int nTag = 0;

					while(rs.next()) {
						//get data from result into arrays
						iTypes[nTag] = rs.getMetaData().getColumnType(4);
						lTimes[nTag] = rs.getTimestamp(1).getTime();
						sNames[nTag] = rs.getString(2);
						iQuals[nTag] = rs.getInt(3);
						if(tag.getType().equals("String")) {
							sValues[nTag] = rs.getString(4);
							iTypes[nTag] = Types.CHAR;
						}
						if(tag.getType().equals("Discrete")) {
							iValues[nTag] = rs.getInt(4);
							iTypes[nTag] = Types.INTEGER;
						}
						if(tag.getType().equals("Analog")) {
							fValues[nTag] = rs.getFloat(4);
							iTypes[nTag] = Types.FLOAT;
						}
						nTag++;
					}

					// Rows can come back in any order, so each requested tag that has metadata is
					// matched to a row by case-insensitive name. A tag with no matching row
					// produces no dataset.
					for(int i= 0; i < sTagNames.length; i++) {

						MetaData mdata = MetaDataUtilities.getElement(sTagNames[i], mydata);
						if(mdata != null) {
							//search array of data for same tagname
							nTag = -1;
							for(int j = 0; j < sTagNames.length; j++) {
								if(sTagNames[i].equalsIgnoreCase(sNames[j])) {
									nTag = j;
									break;
								}
							}
							
							IDataConsumer myBuilder = data.getBuilder();
							if(nTag >= 0) {
								myBuilder.DatasetStart();
								myBuilder.ProcessMetaData(processMetaData(mdata, iTypes[nTag]));
		
								myBuilder.DataBegin();	
								myBuilder.PrintTimestamp(lTimes[nTag]);
		
								// Each matched tag becomes its own one-row dataset: the timestamp,
								// then the value read according to the tag type, or an invalid
								// marker when the quality is not good.
								if(iQuals[nTag] == VALID_STATUS) {
									if(tag.getType().equals("String")) myBuilder.PrintString(sValues[nTag]);
									if(tag.getType().equals("Discrete")) myBuilder.PrintInteger(iValues[nTag]);
									if(tag.getType().equals("Analog")) myBuilder.PrintFloat(fValues[nTag]);
								} else {
									DataPrinter.printInvalidValue(iTypes[nTag],myBuilder);
								}
		
								myBuilder.DataEnd();
								myBuilder.DatasetEnd();
							}							
						}
					}
				}	
			}
			catch(SQLException ex) {
				ErrorHandler.handleError(this, ex);
			} 
			finally {
				dbQuery.close();
			}			
			
		} else {
			// An empty tag filter is reported as an SQL_ERROR instead of running a query.
			ErrorHandler.handleError(this, "SQL_ERROR","no tags");
		}
	
	}

	
	/**
	 * Runs one query per tag rather than one combined query, so each tag gets its own
	 * HistoryProcessor pass. It relies on mydata being in the same order as the names returned by
	 * getTagsNames.
	 */
	void doHistoryEventQuery(QueryData data) {
		if(tag instanceof StringTagType){
    		data.getMessageStore().addMessage("Unable to complete HistoryEvent query for String Tag Types.");
			mydata = null;
		}
		String[] saTags = getTagsNames(mydata);
		if(saTags != null) {
			DBQuery dbQuery = new DBQuery();
			Connection connection = getConnector().getConnection();
			HistoryProcessor HP = new HistoryProcessor(getConnector());			
			
			// Single-slot array reused for each tag to hand that tag's metadata to
			// HistoryProcessor.
			MetaData[] metadata = new MetaData[1];
			int max = saTags.length;
			String sSQL = new String();
			
			boolean bOLEDB = insql.getParameters().getOLEDBParam();
			
			//set up ODBC environment 
			if (!bOLEDB){
				try {
					dbQuery.execute("ww_SetRowCount "
							+ insql.getParameters().getRowCount(),connection);
					dbQuery.execute(tag.getCYCLIC_OFF(),connection);
				} catch (SQLException ex) {
					ErrorHandler.handleError(this, ex);
				} finally {
					dbQuery.close();
				}
			}
			
			for(int x = 0; x < max; x++) {
				String sCurTag = saTags[x]; 
				metadata[0] = mydata[x];
				//construct query for current tag

				if (bOLEDB) {
					StringBuffer sbSQL = new StringBuffer(tag.getOLEDB_PREFIX());
					sbSQL.append("SELECT DateTime, ");
					sbSQL.append(quoteIdentifier(sCurTag, true));
					sbSQL.append(" FROM ");
					sbSQL.append(tag.getHISTORY_TABLE());
					sbSQL.append(" WHERE DateTime >=''");
					sbSQL.append(quoteLiteral(insql.getParameters().getStartDate(), true));
					sbSQL.append("'' AND DateTime<= ''");
					sbSQL.append(quoteLiteral(insql.getParameters().getEndDate(), true));
					sbSQL.append("''");
					sbSQL.append(" AND ");
					sbSQL.append(tag.getROWCOUNT());
					sbSQL.append(" = ");
					sbSQL.append(insql.getParameters().getRowCount());
					sbSQL.append(" AND ");
					sbSQL.append(tag.getRETRIEVAL());
					sbSQL.append("=''");
					sbSQL.append(tag.getDELTA());
					sbSQL.append("''");
					sbSQL.append(tag.getOLEDB_SUFFIX()); 

					sSQL = sbSQL.toString();
				} else {
					StringBuffer sbSQL = new StringBuffer("SELECT DateTime, ");
					sbSQL.append(quoteIdentifier(sCurTag, false));
					sbSQL.append(" FROM ");
					sbSQL.append(tag.getHISTORY_TABLE());
					sbSQL.append(" WHERE DateTime >='");
					sbSQL.append(quoteLiteral(insql.getParameters().getStartDate(), false));
					sbSQL.append("' AND DateTime<= '");
					sbSQL.append(quoteLiteral(insql.getParameters().getEndDate(), false));
					sbSQL.append("'");

					sSQL = sbSQL.toString();
				}
								
				//execute SQL query
				try {
					ResultSet rs = dbQuery.query(sSQL,connection);
					if(rs != null) {
						HP.processData(rs, metadata, data);
					}
				}
				catch (SQLException ex){
					ErrorHandler.handleError(this, ex);
				}
				finally {
					// The same DBQuery is closed after each tag and reused for the next one.
					dbQuery.close();
				}
			}
		}
	}
  	
  /**
   * Doubles single quotes once for a plain SQL literal and twice when the literal is nested inside
   * OPENQUERY text: a'b becomes a''b, or a''''b when nested. Non-string values go through
   * String.valueOf first.
   */
  private static String quoteLiteral(Object value, boolean nested) {
    String s = String.valueOf(value).replace("'", "''");
    return nested ? s.replace("'", "''") : s;
  }

  /**
   * Brackets a tag name as an identifier and doubles any closing bracket, so a]b becomes [a]]b].
   * Nested mode also doubles single quotes for OPENQUERY text.
   */
  private static String quoteIdentifier(String name, boolean nested) {
    String s = "[" + String.valueOf(name).replace("]", "]]") + "]";
    return nested ? s.replace("'", "''") : s;
  }

  /**
   * Returns a two-column layout, DateTime then the tag. The SQL type is set on the caller's
   * MetaData object itself, not on a copy.
   */
  private MetaData[] processMetaData(MetaData originalMD, int Coltype){
  	//construct metadata object
    MetaData[] metaD = new MetaData[2];
    String sCDatelabel = "DateTime";
    MetaData dateMD = new MetaData(sCDatelabel);
    dateMD.setSQLDataType(Types.TIMESTAMP);
    metaD[0] = dateMD;
    originalMD.setSQLDataType(Coltype);
    metaD[1] = originalMD;
    return metaD;
  }
}
