/*
 * Flattens the tag and tag group hierarchy into one table, XMII_PIC_ANALYSIS, with one row per
 * group or tag and one column per analysis-relevant property. runAnalysis drives the whole run on
 * a single connection: getAnalysisProperties, then getAnalysisNodes, then a query of every group
 * and tag, then value inheritance from parent groups, then createPICAnalysisTable and
 * insertRecords. The table is dropped and rebuilt on every run. The insert therefore depends on it
 * having just been created with the same property aliases that insertRecords writes. The only
 * shared state is the constant table and column names.
 */
package com.sap.xmii.tagcatalog.picanalysis;

import com.sap.dictionary.database.dbs.DbColumns;
import com.sap.dictionary.database.dbs.DbFactory;
import com.sap.dictionary.database.dbs.DbIndexColumnInfo;
import com.sap.dictionary.database.dbs.DbObjectSqlStatements;
import com.sap.dictionary.database.dbs.DbPrimaryKey;
import com.sap.dictionary.database.dbs.DbTable;
import com.sap.dictionary.database.dbs.JddException;
import com.sap.dictionary.database.dbs.XmlExtractor;
import com.sap.dictionary.database.dbs.XmlMap;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.RuntimeTableFriendTools;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.mdo.dao.MDODBUtils;
import com.sap.xmii.mdo.dao.MDOStoreDAO;
import com.sap.xmii.system.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;

import org.xml.sax.InputSource;

public class PICAnalysisUtility 
{
	//XMII_ETCPROPERTIES stores all the properties of the PIC including the ones that are defined as analysis relevant by the user
	
	private static final String picAnalysisTable = "XMII_PIC_ANALYSIS";
	
	/**
	 * Returns the fixed column names as a fixed-size list backed by an array. The list order (node
	 * id, parent id, name, …) is not the physical column order that createPICAnalysisTable uses.
	 */
	public static List<String> getPredefinedColumns() {
		return Arrays.asList(new String[] {
			    columnNodeID, columnParentNodeID, columnName, columnNamespace, columnType, columnCategory, columnKPIPath 
			});
	}
	/**
	 * These names are used both to create the columns and, in double quotes, in the INSERT. Quoted
	 * identifiers are case-sensitive, so they must stay upper case to match the upper-cased names
	 * in the table definition.
	 */
	private static final String columnNodeID = "XMII_PIC_NODEID";
	private static final String columnParentNodeID = "XMII_PIC_PARENTID";
	private static final String columnName = "XMII_PIC_NAME";
	private static final String columnNamespace = "XMII_PIC_NAMESPACE";
	private static final String columnType = "XMII_PIC_NODETYPE";
	private static final String columnCategory = "XMII_PIC_CATEGORY";
	private static final String columnKPIPath = "XMII_PIC_KPIPATH";
	
	private static final Logger LOG = new Logger(PICAnalysisUtility.class);
	
	/**
	 * Returns true only when the table was rebuilt and every row was inserted. If no property is
	 * marked analysis-relevant, it returns false without touching the table. Exceptions are logged
	 * rather than thrown, and the connection is closed in every case.
	 */
	public static boolean runAnalysis() throws ServletException, IOException
	{
		boolean success = false;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try 
		{
			conn = XMIIDataSource.getConnection();
			
			// Holds null, not an empty list, when no property is marked, which the check below
			// covers.
			List<AnalysisProperty> analysisProperties = getAnalysisProperties(conn);
			
			if(analysisProperties != null && analysisProperties.size() > 0)
			{
				//this will return all the nodes those have at least one relevant property marked
				Map<String, PICNode> analysisNodes = getAnalysisNodes(conn, analysisProperties);
				
				if(analysisNodes != null && analysisNodes.size() > 0)
				{
					List<AnalysisProperty> props = null;
					
					// Only the first map entry is read. Its property list has already been padded
					// to the full analysis set, so copying it with null values gives an empty
					// template, props, for nodes that have nothing to inherit.
					Iterator iterator = analysisNodes.entrySet().iterator();
					
					if(iterator.hasNext())
					{
						Map.Entry<String, PICNode> nEntry = (Map.Entry<String, PICNode>) iterator.next();
						
						for(AnalysisProperty p : nEntry.getValue().getProperties())
						{
							if(props == null)
								props = new ArrayList<AnalysisProperty>();
							
							// Fresh copies keep template values apart from the property objects
							// that getAnalysisNodes shares between nodes.
							props.add(new AnalysisProperty(p.getId(), p.getPsid(), p.getName(), p.getAlias(), null, p.getDatatype()));
						}
					}
					
					List<PICNode> nodes = null;
					//we will first fetch the entire PIC information in flattened manner
					
					String sql = "SELECT G.ID as id, G.PARENTID as pid, G.NAME, G.NAMESPACE, G.CATEGORYID, 'GROUP' AS NODETYPE, 'null' as \"KPIPATH\" FROM XMII_TAGGROUP_ACT G "
									+ "UNION "
									+ "SELECT T.ID as id, T.TAGGROUPID as pid, T.NAME, T.NAMESPACE, T.CATEGORYID, 'TAG' AS NODETYPE, T.FULL_KPI_PATH  as \"KPIPATH\" FROM XMII_TAG_ACT T order by NAMESPACE";
					
							// Groups emit the literal string 'null' as KPIPATH so both halves of
							// the union have the same columns. The check below turns that literal
							// back into a real null.
							pstmt = conn.prepareStatement(sql);
							
							rs = pstmt.executeQuery();
							
							while(rs.next())
							{
								if(nodes == null)
									nodes = new ArrayList<PICNode>();
								
								long nodeId = rs.getLong(1);
								String kpipath = rs.getString(7);
								
								if(kpipath != null) {
									kpipath = kpipath.equalsIgnoreCase("null") ? null : kpipath;
								}
								
								PICNode node = new PICNode(nodeId, rs.getLong(2), rs.getString(3), rs.getString(4), rs.getLong(5), rs.getString(6), kpipath);
								
								// Nodes are matched to analysis nodes by namespace, the same key
								// that getAnalysisNodes uses.
								String key = node.getNamespace();
								//This will directly assign the properties of the node found in the map returned by getAnalysisNodes(), which
								//has the property data from TAGPROP_ACT and TG_PROP_ACT
								PICNode analysisNode = analysisNodes.get(key);
								
								//this analysisNode will be found for the nodes and intermediate levels those have analyis relevant properties associated directly
								if(analysisNode != null)
								{
									// Copies are made so that the later setValue calls change only
									// this node's values and not another node's list.
									List<AnalysisProperty> aProps = new ArrayList<AnalysisProperty>();
									
									for(AnalysisProperty p : analysisNode.getProperties())
									{
										aProps.add(new AnalysisProperty(p.getId(), p.getPsid(), p.getName(), p.getAlias(), p.getValue(), p.getDatatype()));
									}
									
									node.setProperties(aProps);
								}
								
								nodes.add(node);
							}
							
							Map<String, String> kpiuomMap = null;
							
							// Inheritance runs in list order. A child only picks up values its
							// parent has already inherited if the parent came earlier in the list.
							// Example: group G (parent -1) has Area='North' and tag T under G has
							// no own properties, so T's Area column becomes 'North'.
							for(PICNode picNode : nodes)
							{
								long pId = picNode.getpId();
								
								//This will get the parent node, which is basically a group
								PICNode parentNode = getParent(nodes, pId);
								
								// A parent id of -1 is handled as having no parent, so a top level
								// node without its own properties gets the empty template.
								if(pId == -1)
								{
									if(picNode.getProperties().size() == 0)
									{
										picNode.setProperties(props);
									}
								} else 
								{
									if(picNode.getProperties().size() == 0)
									{					
										if(parentNode != null)							
										{
											// The parent's list is assigned by reference, not
											// copied. Later steps only set values on lists built
											// from a node's own properties, so these shared lists
											// are not changed.
											if(parentNode.getProperties().size() != 0)
												picNode.setProperties(parentNode.getProperties());
											else
												picNode.setProperties(props);
										} else 
											picNode.setProperties(props);
									} else
									{
										// For a node with its own properties, each null value is
										// filled from the parent's property with the same id.
										// Example: tag T2 has Line='L1' and a null Area, and its
										// parent G has Area='North', so T2 gets Area='North'.
										for(AnalysisProperty p : picNode.getProperties())
										{
											if(p.getValue() == null && parentNode != null)
											{
												int parProps = parentNode.getProperties().size();
												
												// The copy happens only when the parent carries as
												// many properties as the template, for example 3 and
												// 3.
												if(parProps == props.size())
												{
													for(AnalysisProperty ap : parentNode.getProperties())
													{
														if(ap.getId() == p.getId())
															if(ap.getValue() != null)
																p.setValue(ap.getValue());
													}
												}
											}
										}
									}
								}
							}
							
							// The table columns come from analysisProperties, while insertRecords
							// builds its column list from the first node's properties. Both must
							// name the same aliases.
							success = createPICAnalysisTable(conn, analysisProperties);
							
							if(success)
								success = insertRecords(conn, nodes);
				} 
			}  else 
			{
				//no analysis relevant property, so there is nothing to flatten
				return success;
			}
		}
		catch (Exception e) 
		{
			LOG.error("Exception while flattening: " + e);
		} 
		finally
		{
			// All three resources are closed here. Statements opened inside the helper methods are
			// not among them.
			XMIIDataSource.close(conn, pstmt, rs);
		}
		
		return success;
	}
	
	/**
	 * A linear search, which makes the loop in runAnalysis quadratic in the number of nodes. The
	 * GROUP check matters because tag ids and group ids come from separate tables and can be
	 * equal, which is also why the primary key pairs node id with node type.
	 */
	private static PICNode getParent(List<PICNode> nodes, long pId) 
	{
		for(PICNode n : nodes)
		{
			if(n.getId() == pId && n.getType().equalsIgnoreCase("GROUP"))
			{
				return n;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true when at least one group names the given node as its parent.
	 */
	private static boolean isIntermediateTag(List<PICNode> nodes, PICNode parentNode) 
	{
		boolean isIntermediateTag = false;
		
		long parentNodeId = parentNode.getId();
		
		for(PICNode n : nodes)
		{
			if(n.getpId() == parentNodeId && n.getType().equalsIgnoreCase("GROUP"))
			{
				return true;
			}
		}
		
		return isIntermediateTag;
	}
	
	/**
	 * Returns null when no property has ANALYSISRELEVANT = 'T'. The value field of each property
	 * is left null, so these objects describe columns only.
	 */
	private static List<AnalysisProperty> getAnalysisProperties(Connection conn) throws SQLException
	{
		List<AnalysisProperty> properties = null;
		
		String sql = "SELECT P.ID as id, P.PROPERTYSETID, P.PROPERTYNAME, P.PROPERTYVALUE, P.PROPERTYDATATYPE, P.PROPERTYNAMEALIAS FROM "+ "XMII_ETCPROPERTIES P WHERE ANALYSISRELEVANT = 'T'";
		
		try 
		{
			PreparedStatement pstmt = conn.prepareStatement(sql);
			
			ResultSet rs = pstmt.executeQuery();
			
			while(rs.next())
			{
				if(properties == null)
					properties = new ArrayList<AnalysisProperty>();
					
					// Columns are read out of select order: the alias is column 6 and the datatype
					// is column 5.
					AnalysisProperty property = new AnalysisProperty(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(6), null, rs.getInt(5));
					
					properties.add(property);
			}
			
		} catch (SQLException e) 
		{
			LOG.error("Exception while flattening: " + e);
			throw e;
		}
		
		return properties;
	}
	
	/**
	 * Builds a map from namespace to node for every tag or group that holds a non-null value for
	 * an analysis-relevant property. Each node's list is then padded with the missing analysis
	 * properties, which have null values.
	 */
	private static Map<String, PICNode> getAnalysisNodes(Connection conn, List<AnalysisProperty> analysisProperties) throws SQLException
	{
		Map<String, PICNode> analysisNodes = null;

		String sql = "SELECT T.ID as id, T.TAGGROUPID as pid, T.NAME, T.NAMESPACE, T.CATEGORYID, 'TAG' AS NODETYPE, TP.PROPERTYSETID, TP.PROPERTYNAME, TP.PROPSTRINGVALUE, TP.PROPERTYDATATYPE, P.ID AS PROPID, P.ANALYSISRELEVANT, P.PROPERTYNAMEALIAS FROM  XMII_TAG_ACT T, XMII_TAGPROP_ACT TP, XMII_ETCPROPERTIES P WHERE T.ID = TP.TAGID AND P.PROPERTYSETID = TP.PROPERTYSETID AND TP.PROPERTYNAMEUP = P.PROPERTYNAMEUP AND P.ANALYSISRELEVANT = 'T' AND TP.PROPSTRINGVALUE is not null "
						+ "UNION "
						+ "SELECT G.ID as id, G.PARENTID as pid, G.NAME, G.NAMESPACE, G.CATEGORYID, 'GROUP' AS NODETYPE, TP.PROPERTYSETID, TP.PROPERTYNAME, TP.PROPSTRINGVALUE, TP.PROPERTYDATATYPE, P.ID AS PROPID, P.ANALYSISRELEVANT, P.PROPERTYNAMEALIAS FROM XMII_TAGGROUP_ACT G, XMII_TG_PROP_ACT TP, XMII_ETCPROPERTIES P WHERE G.ID = TP.TAGGROUPID AND P.PROPERTYSETID = TP.PROPERTYSETID AND TP.PROPERTYNAMEUP = P.PROPERTYNAMEUP AND P.ANALYSISRELEVANT = 'T' AND TP.PROPSTRINGVALUE is not null ORDER BY NAMESPACE";
		
		try
		{
			PreparedStatement ps = conn.prepareStatement(sql);
			
			ResultSet rs = ps.executeQuery();
			
			PICNode node = null;
			
			while(rs.next())
			{
				if(analysisNodes == null)
					analysisNodes = new HashMap<String, PICNode>();
				
				long nodeId = rs.getLong(1);
				 
				String type = rs.getString(6);
				
				String namespace = rs.getString(4);
				
				// Reusing node for a namespace that is already mapped works only because ORDER BY
				// NAMESPACE makes all rows of one namespace consecutive. As a result, node is
				// still the entry stored under that key.
				if(analysisNodes.get(namespace) == null)
				{
					node = new PICNode(nodeId, rs.getLong(2), rs.getString(3), namespace, rs.getLong(5), type);
				}
				
				long pId = rs.getLong(11);
				
				// The id is P.ID from XMII_ETCPROPERTIES and not the tag or group id. This lets
				// runAnalysis match properties across nodes by id.
				AnalysisProperty property = new AnalysisProperty(pId, rs.getLong(7), rs.getString(8), rs.getString(13), rs.getString(9), rs.getInt(10));
				
				node.getProperties().add(property);
				
				analysisNodes.put(namespace, node);
			}
			
			int props = analysisProperties.size();
			
			for(Map.Entry<String, PICNode> entry : analysisNodes.entrySet())
			{
				PICNode picNode = entry.getValue();
				
				int nProps = picNode.getProperties().size();
				
				// Padding adds the shared objects from analysisProperties themselves, not copies.
				// Whether a property counts as already present depends on how AnalysisProperty
				// defines equality.
				if(nProps < props)
				{
					for(AnalysisProperty property : analysisProperties)
					{
						if(!picNode.getProperties().contains(property))
							picNode.getProperties().add(property);
					}
				}
			}
			
		} catch (SQLException e)
		{
			LOG.error("SQLException in getAnalysisNodes method: " + e);
			throw e;
		}
		
		return analysisNodes;
	}
	
	/**
	 * Rebuilds XMII_PIC_ANALYSIS with six fixed columns, one nullable VARCHAR(50) per property
	 * alias, and KPIPATH last. Example: with 3 properties, positions 1–6 are fixed, 7–9 are the
	 * aliases and KPIPATH is 10. Returns false on any failure other than a JddException from the
	 * friend tools.
	 */
	private static boolean createPICAnalysisTable(Connection conn, List<AnalysisProperty> properties) 
	{
		try 
		{
		
			DatabaseMetaData md = conn.getMetaData();
			
			String productName = md.getDatabaseProductName();
			
			LOG.info("productName first: "+productName);
			
			DbFactory factory = new DbFactory(conn);
			
			DbTable table = factory.makeTable();
			
			table.setName(picAnalysisTable);
			
			DbColumns dbColumns = factory.makeDbColumns();
			
			int index = 1;
			
			boolean isNotNull = true;
			
			String defaultValue = "";
			
			// Upper casing with Locale.ENGLISH avoids locale-specific case rules, such as the
			// Turkish dotted i, changing column names.
			dbColumns.add(factory.makeDbColumn(columnNodeID.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.NUMERIC, defaultValue, 19, 0, isNotNull, defaultValue));
			
			dbColumns.add(factory.makeDbColumn(columnName.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.VARCHAR, defaultValue, 100, 0, isNotNull, defaultValue));

			dbColumns.add(factory.makeDbColumn(columnParentNodeID.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.NUMERIC, defaultValue, 19, 0, isNotNull, defaultValue));
			
			dbColumns.add(factory.makeDbColumn(columnNamespace.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.VARCHAR, defaultValue, 999, 0, isNotNull, defaultValue));
			
			dbColumns.add(factory.makeDbColumn(columnType.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.VARCHAR, defaultValue, 10, 0, isNotNull, defaultValue));
			
			dbColumns.add(factory.makeDbColumn(columnCategory.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.NUMERIC, defaultValue, 19, 0, isNotNull, defaultValue));

			for(AnalysisProperty property : properties)
			{
				dbColumns.add(factory.makeDbColumn(property.getAlias().toUpperCase(Locale.ENGLISH), index++, java.sql.Types.VARCHAR, defaultValue, 50, 0, !isNotNull, null));
			}
						
			dbColumns.add(factory.makeDbColumn(columnKPIPath.toUpperCase(Locale.ENGLISH), index++, java.sql.Types.VARCHAR, defaultValue, 501, 0 , !isNotNull, null));
			
			// The primary key is node id plus node type, because a tag and a group can share an
			// id.
			List<DbIndexColumnInfo> primaryKeys = new ArrayList<DbIndexColumnInfo>();
			
			DbIndexColumnInfo pkey1 = new DbIndexColumnInfo(columnNodeID.toUpperCase(Locale.ENGLISH), false);
			
			primaryKeys.add(pkey1);
			
			DbIndexColumnInfo pkey2 = new DbIndexColumnInfo(columnType.toUpperCase(Locale.ENGLISH), false);
			
			primaryKeys.add(pkey2);
						
			DbPrimaryKey primaryKey = factory.makePrimaryKey();
			
			primaryKey.setColumnNames((ArrayList<DbIndexColumnInfo>) primaryKeys);
			
			table.setPrimaryKey(primaryKey);
						
			table.setColumns(dbColumns);
			
			// The definition is written to XML so that the primary key's table name can be set in
			// the text. It is then parsed back into a table named picAnalysisTable and written
			// again. That final XML is used both to create the table and to register it.
			StringWriter swriter = new StringWriter();
			
			table.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
			
			String strVal = swriter.toString();
			
			strVal = MDODBUtils.populateTableNameForPrimaryKey(strVal, picAnalysisTable);
			
			XmlMap tableMap = new XmlExtractor().map(new InputSource(new StringReader(strVal)));
			
			table = factory.makeTable(picAnalysisTable);
			
			table.setCommonContentViaXml(tableMap);
			
			swriter = new StringWriter();
			
			table.writeCommonContentToXmlFile(new PrintWriter(swriter), "");
			
			strVal = swriter.toString();
			
			InputStream is = new ByteArrayInputStream(strVal.getBytes("UTF-8"));
			
			boolean isCreated = false;
			
			FriendTools friendTool;
			
			try 
			{
				// The existing table is dropped first, so each run replaces the old schema and all
				// of its rows.
				friendTool = new RuntimeTableFriendTools(conn);
				
				//drops the existing table
				friendTool.dropTable(picAnalysisTable);
				
				//creates the new table with new schema
				isCreated = friendTool.createTable(picAnalysisTable, is);
			} catch (JddException e) 
			{
				LOG.error("JddException in createPICAnalysisTable method while FriendTool initialization "+e);
				
				// If the friend tools throw a JddException, the table is created directly from the
				// generated DDL and then recorded in the system table with the same XML.
				DbObjectSqlStatements statements = table.getDdlStatementsForCreate();
				
				statements.exec(factory);
				
				//registers the created table in the system table
				MDOStoreDAO.updateSystemTable(conn, picAnalysisTable, strVal, "T");
				
				isCreated = true;
			}
			
			return isCreated;
			
		} catch (Exception e) 
		{
			LOG.error("Exception in createPICAnalysisTable method: "+e);
		}
		
		return false;
	}
	
	/**
	 * Builds one parameterized INSERT and sends every node in a single batch. Returns false on any
	 * exception.
	 */
	private static boolean insertRecords(Connection conn, List<PICNode> nodes) 
	{
		try 
		{
			// The property columns are taken from the first node's list, so every node must carry
			// the same aliases as that node.
			List<AnalysisProperty> props = nodes.get(0).getProperties();
			
			Map<String, Integer> map = new HashMap<String, Integer>();
			
			StringBuffer query = new StringBuffer("INSERT INTO "+picAnalysisTable+"("+
			"\""+columnNodeID+"\", \""+columnName+"\", \""+columnParentNodeID+"\", \""+
			columnNamespace+"\", \""+columnType+"\", \""+columnCategory+"\""
			);
			
			// Property parameters start at 7, after the six fixed columns. After the loop, j has
			// moved one past the last alias, which is KPIPATH's index. Example: aliases A and B
			// get 7 and 8, and KPIPATH gets 9.
			int j = 7;
			
			StringBuffer placeHolderSql = new StringBuffer(
					", \""+columnKPIPath+"\") VALUES (?, ?, ?, ?, ?, ?"
					);
			
			for(AnalysisProperty p : props)
			{
				String alias = p.getAlias();
				
				query.append(", \""+alias.toUpperCase(Locale.ENGLISH)+"\"");
				
				placeHolderSql.append(", ?"); 
				
				// Mapping alias to index lets each node's properties be bound in any order.
				// getAnalysisNodes appends missing properties after a node's own, so the order
				// differs between nodes.
				map.put(alias, j++);
			}
			
			placeHolderSql.append(", ?)");
			
			query.append(placeHolderSql);
			
			PreparedStatement ps = conn.prepareStatement(query.toString());
			
			for(PICNode node : nodes)
			{
				ps.setLong(1, node.getId());
				ps.setString(2, node.getName());
				ps.setLong(3, node.getpId());
				ps.setString(4, node.getNamespace());
				ps.setString(5, node.getType());
				ps.setLong(6, node.getCategory());
				
				for(AnalysisProperty p : node.getProperties())
				{
					// An alias missing from the map makes this unboxing throw, which ends the
					// whole insert with false.
					int index = map.get(p.getAlias());
					
					ps.setString(index, p.getValue());
				}
				
				ps.setString(j, node.getKpipath());
				
				ps.addBatch();
			}
			
			// Rows are sent in one batch here. Nothing is written before this point.
			ps.executeBatch();
			
			return true;
			
		} catch (Exception e) 
		{
			LOG.error("Exception in insertRecords method: "+e);
			return false;
		}
	}

}
