/*
 * Serves a connector request against a historian database reached over a pooled JDBC connection,
 * either as a tag-name query or as a tag data query. doProcessRequest builds the request's
 * Parameters, picks a Query from QueryFactoryPCo by execution mode and borrows a connection into a
 * shared field. The lookup helpers and the Query (through getConnection) all run on that field
 * until it is released. For data queries, tag metadata is first read from the tag tables, split by
 * tag type into three TypeBoundCollections, and then streamed one type at a time through the same
 * Query between one QueryBegin and one QueryComplete.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.lhcommon.sql.SQLUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class InSQLPCo extends InSQL {
	
	/**
	 * Rebuilt by setNewParameters on each request; the Query and the lookup helpers read the
	 * execution mode, group and mask from it.
	 */
	private Parameters myParams;

	/**
	 * Holds a connection only while doProcessRequest runs and is null outside it, so getConnection
	 * returns null to any caller outside a request.
	 */
	private Connection connection; 
	
	protected Connection getConnection() {
		return connection;
	}
	
	protected Parameters getParameters() {
		return myParams;
	}
	
	public String[] getQueryModes() {
		return QueryFactoryPCo.getModes();
	}
	
	/**
	 * Combines the Name and ConnectorType init properties with the current connection holder,
	 * which may be null if no connection is configured.
	 */
	public ConnectorStatus getStatus() {
		String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
		String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");
		
		return new ConnectorStatus(name, type, getConnectionHolder());
	}

	/**
	 * Must run before setUpQueryType and before either process method, because both read myParams.
	 */
	public void setNewParameters(QueryData data) {
		myParams = new Parameters(getInitParams(), data);
	}
		
	/**
	 * Checks for a holder before any other work, so a connector with no connection fails with
	 * NO_CONNECTION_ERROR before parameters are parsed.
	 */
	public void doProcessRequest(QueryData data) {
				
		ConnectionHolder holder = getConnectionHolder();
		if (holder == null) {
			throw new CommunicationException("NO_CONNECTION_ERROR");
		}
			
		setNewParameters(data);
		
		// The Query is created before a connection is borrowed, so an invalid execution mode
		// throws without taking a connection from the holder.
		Query query = setUpQueryType();
				
		connection = holder.getConnection();
	
		try {
			if (myParams.isDataQuery())
				processDataQuery(query, data);
			else 
				processNameQuery(query, data);
		} finally {
			// Runs on success and on every exception from the query paths, returning the
			// connection to the holder and clearing the shared field.
			holder.releaseConnection(connection);
			connection = null;
		}
	}

	/**
	 * Resolves the requested tags to metadata and runs the query once per tag type that has at
	 * least one tag, all inside a single begin/complete pair on the builder.
	 */
	private void processDataQuery(Query query, QueryData data) {
		
		//Lookup the tags in the group or mask
		if ( myParams.getGroup() != null || myParams.getMask() != null )
			lookupTagsinGroup(data);
						
		// Always returns three collections in the order analog, discrete, string, each possibly
		// empty.
		TypeBoundCollection[] allData = lookupTagInformation(data);
									
		int realCount = 0;
		for (int i = 0; i < allData.length; i++) {//loop through types: analog, discrete, string
			TypeBoundCollection collection = allData[i];
			realCount+= collection.Count();		
		}
		
		// Fails only when none of the three collections has a tag; for example, two analog tags
		// and zero others gives a count of 2 and the query proceeds.
		if (realCount == 0)
			throw new LHException("NO_TAG_ERROR");
		
		data.getBuilder().QueryBegin();			
		for (int i = 0, length = allData.length; i < length; i++) {//loop through types: analog, discrete, string
			TypeBoundCollection collection = allData[i];
			
			int type = collection.getType();
			
			// The same Query object is reused: each case swaps in that type's tag handler and
			// metadata before calling processRequest, so a request with analog and string tags
			// calls processRequest twice.
			switch (type) {//process tags in list
				case InSQLColumnType.ANALOG_COL_TYPE:
					//store the newly create tag object
					AnalogTagType Atag = new AnalogTagType();					
					if (collection.Count() > 0) {
						query.setTagType(Atag);
						query.setMetaData(collection.getCollection().getMetaDataArray());
						query.processRequest(data);
					}
					break;
				case InSQLColumnType.DISCRETE_COL_TYPE:
					//store the newly create tag object
					DiscreteTagType Dtag = new DiscreteTagType();
							
					if (collection.Count() > 0) {
						query.setTagType(Dtag);
						query.setMetaData(collection.getCollection().getMetaDataArray());
						query.processRequest(data);
					}
					break;
				case InSQLColumnType.STRING_COL_TYPE:
					//store the newly create tag object
					StringTagType Stag = new StringTagType();	
					
					if (collection.Count() > 0) {
						query.setTagType(Stag);
						query.setMetaData(collection.getCollection().getMetaDataArray());
						query.processRequest(data);
					}
					break;
				//Need to update logic below for more elements if added
				default:	
					break;
			}	
			
		}
		data.getBuilder().QueryComplete();
	}

	
	/**
	 * Name queries skip the tag lookup and call the Query once between begin and complete.
	 */
	private void processNameQuery(Query query, QueryData data) {
		data.getBuilder().QueryBegin();
				
		query.processRequest(data);
		
		data.getBuilder().QueryComplete();

	}
	
	/**
	 * Throws INVALID_EXECMODE_ERROR with the mode text when the factory returns null for it.
	 */
	private Query setUpQueryType() {
		
		String Emode = myParams.getExecMode();
		Query qtype =  QueryFactoryPCo.createQueryType(Emode, this);
		if (qtype == null)
			throw new LHException("INVALID_EXECMODE_ERROR", Emode);

		return qtype;
	}

	// Doubles single quotes so a value can be placed inside a SQL string literal
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Builds a SQL query over the public and private group tables, from the group path and
	 * optional LIKE mask, and adds up to 128 matching tag names to the request's column names. It
	 * does nothing when no connection is held.
	 */
	private void lookupTagsinGroup(QueryData data)
    {
        DBQuery dbQuery = new DBQuery();
        String sParentGroup = "";
        String sChildGroup = "";
        String sRemainingGroup = "";
        String sGroup = myParams.getGroup();
        if (sGroup != null) {
            // Splits the path at its last two slashes: "Public/Area/Line" gives child "Line" and
            // parent "Area", "Area/Line" gives child "Line" and parent "Area", and "Line" gives
            // child "Line" with an empty parent.
            int nPos = sGroup.lastIndexOf("/");
            if (nPos >= 0) {
                sChildGroup = sGroup.substring(nPos + 1);
                sRemainingGroup   = sGroup.substring(0,nPos);
                nPos = sRemainingGroup.lastIndexOf("/");
                if (nPos >= 0) {
                    sParentGroup = sRemainingGroup.substring(nPos + 1);
                } else {
                    sParentGroup = sRemainingGroup;
                }
            } else {
                sChildGroup = sGroup;
            }
        }

        try {
            if (connection != null) {
                int irows =  0;
                String sQuery = null;

                // With no group, only the mask restricts the public-group search.
                if (sGroup == null) {
                    sQuery = "select distinct d.tagname from publicgrouptag a,tagref b, publicnamespace c,tag d where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey";
                    if (myParams.getMask()!= null)
                        sQuery=sQuery.concat(" AND d.tagname LIKE '" + escapeLiteral(myParams.getMask()) + "'");
                }else {
                    // With no parent, the child name is looked up in both public and private
                    // namespaces and the two results are joined with UNION; the mask is appended
                    // to each half.
                    if (sParentGroup.equals("")) {
                        sQuery = "select distinct d.tagname from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '" + escapeLiteral(sChildGroup) + "'";
                        if (myParams.getMask()!=null)
							sQuery = sQuery.concat( " AND d.tagname LIKE '" + escapeLiteral(myParams.getMask())+ "'");
                        sQuery = sQuery + " UNION SELECT distinct d.tagname FROM privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e WHERE a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.name = '" + escapeLiteral(sChildGroup) + "'";
                        if (myParams.getMask()!=null)
                            sQuery = sQuery.concat(" AND d.tagname LIKE '" + escapeLiteral(myParams.getMask()) + "'");
                    } else {
                        // With a parent, a path beginning with "Public" searches only the public
                        // tables and any other path searches only the private tables; both require
                        // the child's namespace to have the named parent.
                        if (sGroup.startsWith("Public")) {
                            sQuery = "select distinct d.tagname from publicgrouptag a,tagref b, publicnamespace c,tag d,publicnamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '" + escapeLiteral(sChildGroup) + "' and e.name = '" + escapeLiteral(sParentGroup) + "'";
                        }else {
                            sQuery = "select distinct d.tagname from privategrouptag a,tagref b, privatenamespace c,tag d,privatenamespace e where a.wwDomainTagKey = b.wwDomainTagKey and b.wwTagKey = d.wwTagKey AND a.namekey = c.namekey and c.parentkey = e.namekey and c.name = '" + escapeLiteral(sChildGroup) + "' and e.name = '" + escapeLiteral(sParentGroup) + "'";
                        }
                        if (myParams.getMask()!=null)
                            sQuery = sQuery.concat(" AND d.tagname LIKE '" + escapeLiteral(myParams.getMask())+ "'");
                    }
                }
                // Appended once at the end, so with UNION it orders the combined result.
                sQuery= sQuery.concat(" ORDER BY d.tagname");

                ResultSet rs = dbQuery.query(sQuery, connection);
                if (rs == null) {
                    throw new LHException("SQL_ERROR" , sQuery.toString());
                }

                // Rows beyond the first 128 are read but ignored, so at most 128 names are added
                // per request.
                while (rs.next()) {

                    if (irows < 128){
                    	String slabel = rs.getString(1);
                    	
                    	MetaData  MD = new MetaData(slabel);
                    	
                    	data.getParameters().getColumnNames().addName(slabel);
                        irows++;
                    }
                }
            }
        } catch (SQLException ex) {
            throw new LHException("SQL_ERROR", ex);
        }finally{
        	dbQuery.close();
        }
    }

	/**
	 * Reads name, description, type and engineering range for each comma-separated entry of
	 * SelectedTags and sorts the matches into analog, discrete and string collections. Entries
	 * with no match are reported to the message store instead of failing the request.
	 */
	private TypeBoundCollection[] lookupTagInformation(QueryData data) {
						
		TypeBoundCollection AnalogCollection = new TypeBoundCollection(new MetaDataCollection(), InSQLColumnType.ANALOG_COL_TYPE);
		TypeBoundCollection DiscreteCollection = new TypeBoundCollection(new MetaDataCollection(), InSQLColumnType.DISCRETE_COL_TYPE);
		TypeBoundCollection StringCollection = new TypeBoundCollection(new MetaDataCollection(), InSQLColumnType.STRING_COL_TYPE);
		
		DBQuery dbQuery = new DBQuery();
		String sSelectedTags = data.getParameters().getParameter("SelectedTags");
		// String.split always yields at least one element, so the size check below passes even for
		// an empty parameter.
		String[] selectedTags=sSelectedTags.split(",");
		
        int size = selectedTags.length;
		
        if (size > 0) {
    	    try {
                String[] sNames = new String[size];
                String[] sDescs = new String[size] ;
                int[] iTypes = new int[size];
                float[] fMins = new float[size];
                float[] fMaxs = new float[size];

    	        String sQuery = null;   
    	        // The FULL JOIN with analogtag supplies mineu and maxeu; for tags with no
    	        // analogtag row those columns are SQL NULL.
    	        sQuery = "SELECT tag.tagname,tag.description,tag.tagtype,analogtag.mineu,analogtag.maxeu from tag  FULL JOIN analogtag on (tag.tagname= analogtag.tagname) WHERE";
    	        sQuery = sQuery.concat(SQLUtil.buildORSeparatedEqualString(selectedTags, "tag.tagname", false));
    	                    	        
    	        if ( connection != null) {	        	
    	            ResultSet rs = dbQuery.query(sQuery, connection);
    	            if (rs != null) {
    	                int counter = 0;
    		            while (rs.next()) {
                            String sname    = rs.getString(1);
                            String sTDesc = rs.getString(2);
                            int      iLocalType  = rs.getInt(3);
                            float        fmin0 = 0;
                            float        fmax0 = 1;
                                                                                	
	                        // JDBC getFloat returns 0 for SQL NULL, so non-analog tags end up with
	                        // a range of 0 to 0 rather than the 0 to 1 set above.
	                        fmin0 = rs.getFloat(4);
	                        fmax0 = rs.getFloat(5);
	                        
	                        // Rows fill the arrays in result order; slots past the last row stay
	                        // null and never match any name below.
	                        sNames[counter] = sname;
	                        sDescs[counter] = sTDesc;
	                        iTypes[counter] = iLocalType;
	                        fMins[counter] = fmin0;
	                        fMaxs[counter] = fmax0;
	                        
	                        counter++;
                        
    		            }//while
    	            }
    	            else
    	                ErrorHandler.handleError(this, "SQL_ERROR" , sQuery);
    	        }

                String name;
                MetaData MD;
                boolean isvalid;
                int iType;
                // Matching is case-insensitive and stops at the first hit, so a name requested
                // twice is added twice and the stored name keeps the database's casing.
                for (String originalName : selectedTags) {
                    name = originalName;

                    isvalid = false;
                    for (int x = 0; x < sNames.length; x++) {
                        if (name.equalsIgnoreCase(sNames[x])) {
                            iType = iTypes[x];

                            MD = new MetaData(sNames[x]);
                            MD.setColumnDescription(sDescs[x]);
                            MD.setInternalDataType(iTypes[x]);
                            MD.setMinRange(fMins[x]);
                            MD.setMaxRange(fMaxs[x]);

                            switch (iType) {
                                case InSQLColumnType.ANALOG_COL_TYPE:
                                    AnalogCollection.addMetaData(MD);
                                    break;
                                case InSQLColumnType.DISCRETE_COL_TYPE:
                                    DiscreteCollection.addMetaData(MD);
                                    break;
                                case InSQLColumnType.STRING_COL_TYPE:
                                    StringCollection.addMetaData(MD);
                                    break;
                                //Need to update logic below for more elements if added
                                default:
                                    break;
                            }

                            isvalid = true;
                            break;
                        }
                    }
    		    
                    // A name missing from the result adds a localized INVALID_TAG_ERROR message,
                    // with the name in parentheses, and the loop moves on to the next name.
                    if (!isvalid) {
                        String msg = LocalizationManager.getErrorMessage("INVALID_TAG_ERROR", null) +  " ("+ name + ") ";
                        data.getMessageStore().addMessage(msg);
                    }
    	        }
            }
    	    
    	    catch (SQLException ex) {
    	        throw new LHException("SQL_ERROR", ex);
            } finally {
                dbQuery.close();
            }
        }//if tags given for tag query
		
		// The order here matches the type switch in processDataQuery, though that switch
		// dispatches on each collection's stored type, not on its position.
		TypeBoundCollection[] collection = { AnalogCollection, DiscreteCollection, StringCollection } ;
		return collection;
	}
	
	/**
	 * Pairs a metadata collection with the tag type that every entry in it shares, so
	 * processDataQuery can choose the tag handler from getType.
	 */
	public class TypeBoundCollection {
		
		MetaDataCollection collection;
		int iType;
		
		public TypeBoundCollection(MetaDataCollection MD, int type) {
			collection = MD;
			iType = type;
		}
		
		public MetaDataCollection getCollection() {
			return collection;
		}
		
		public int getType() {
			return iType;
		}
		
		public void addMetaData(MetaData md) {
			collection.addMetaData(md);
		}
		
		public int Count() {
			return collection.getCount();
		}
		
	}
	
}
