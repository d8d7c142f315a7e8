/*
 * Hands out numeric IDs from named counters kept in the XMII_Sequence table, one row per name
 * whose SEQVAL holds the last value issued. The public next overloads turn a Sequence, or a name
 * plus numeric suffix, into a row name and pass it to the connection-level next. That method locks
 * the row with SELECT ... FOR UPDATE, adds one and writes the result back; the overload without a
 * connection wraps this in its own JTA transaction. create and remove manage per-instance rows
 * named name_id, fix raises counters that lag behind the highest ID already stored in their
 * tables, and updateSequence and getCurrentSequence set or read a counter directly.
 */
package com.sap.xmii.sqlj;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so callers use the class directly and share the Sequence constants below
 * as keys into XMII_Sequence.
 */
public class SequenceDAO {

	/**
	 * Used only by fix, for progress and change messages, and by getCurrentSequence, for errors.
	 */
	private static final Logger LOG = new Logger(SequenceDAO.class);
	
	/**
	 * XMII_FILES (FILEID)
	 */
	public static final Sequence FILEID_SEQUENCE = new Sequence("FILEID", "XMII_FILES", "ID");

	/**
	 * XMII_PATHS (PATHID)
	 */
	public static final Sequence PATHID_SEQUENCE = new Sequence("PATHID", "XMII_PATHS", "ID");

	/**
	 * XMII_JOBS (TEMPLATEID)
	 */
	public static final Sequence JOBID_SEQUENCE = new Sequence("TEMPLATEID", "XMII_JOBS", "ID");

	/**
	 * XMII_CMPNTCATEGORY (CATEGORYID)
	 */
	public static final Sequence CATALOG_CATEGORY_SEQUENCE = new Sequence("CATEGORYID", "XMII_CMPNTCATEGORY", "ID");
	
	/**
	 * XMII_CMPNTLIST (COMPONENTID)
	 */
	public static final Sequence CATALOG_COMPONENT_SEQUENCE = new Sequence("COMPONENTID", "XMII_CMPNTLIST", "ID");

	/**
	 * XMII_CUSTTAG_GROUP (CUSTTAGID)
	 */
	public static final Sequence CUSTOMTAG_GROUP_SEQUENCE = new Sequence("CUSTTAGID", "XMII_CUSTTAG_GROUP", "ID");

	/**
	 * XMII_BUFFER (BUFFERENTRYID)
	 */
	public static final Sequence BUFFER_ENTRY_SEQUENCE = new Sequence("BUFFERENTRYID", "XMII_BUFFER", "ID");

	/**
	 * XMII_BUFFERHISTORY (BUFFERHISTORYID)
	 */
	public static final Sequence BUFFER_HISTORY_SEQUENCE = new Sequence("BUFFERHISTORYID", "XMII_BUFFERHISTORY", "ID");

	/**
	 * XMII_DEBUGTRX (TRANSACTIONID)
	 */
	public static final Sequence TRANSACTION_SEQUENCE = new Sequence("TRANSACTIONID", "XMII_DEBUGTRX", "ID");

	/**
	 * XMII_DEBUGTRXCMDS (TRXDEBUGID)
	 */
	public static final Sequence TRANSACTION_DEBUG_SEQUENCE = new Sequence("TRXDEBUGID", "XMII_DEBUGTRXCMDS", "SEQNUM");

	/**
	 * XMII_JCOMESSAGES (JCOMESSAGEID)
	 */
	public static final Sequence JCOMESSAGE_ID = new Sequence("JCOMESSAGEID","XMII_JCOMESSAGES","MESSAGEID");

	/**
	 * XMII_JCOPROCRULES (JCOPROCESSINGRULEID)
	 */	
	public static final Sequence JCOPROCESSING_RULE_ID = new Sequence("JCOPROCESSINGRULEID","XMII_JCOPROCRULES","ID");

	/**
	 * XMII_JCOMSGCLEANUP (JCOMESSAGECLEANUPID)
	 */ 
	 public static final Sequence JCOMESSAGE_CLEANUP_ID = new Sequence("JCOMESSAGECLEANUPID","XMII_JCOMSGCLEANUP","ID"); 
	
	/**
	 * XMII_JCOMESSAGES (JCOMESSAGEPACKETID)
	 */
	public static final Sequence JCOMESSAGE_PACKET_ID = new Sequence("JCOMESSAGEPACKETID","XMII_JCOMESSAGES","PACKETID");  

	/**
	 * Global Sequence "ID"
	 */
	
	/**
	 * GLOBALSID_SEQUENCE
	 */
	public static final Sequence GLOBALSID_SEQUENCE = new Sequence("GLOBALSID", "", "");

	/**
	 * QUEUEID_SEQUENCE
	 */
	public static final Sequence QUEUEID_SEQUENCE = new Sequence("QUEUEID", "", "");
	
	/**
	 * PERSISTENTPROPERTIES_ID
	 */
	public static final Sequence PERSISTENTPROPERTIES_ID = new Sequence("PERSISTENTPROPSID", "", "");
	
	
	/**
	 * MDOLOGGING_SEQUENCE
	 */
	public static final Sequence MDOLOGGING_SEQUENCE = new Sequence("MDOLOGGINGID", "XMII_MDO_LOGS", "ID");
	
	/*
	 * MES Objects Sequences
	 * 
	 */
	/**
	 * TAGGROUPID_SEQUENCE
	 */	
	public static final Sequence TAGGROUPID_SEQUENCE = new Sequence("TAGGROUPID","XMII_TAGGROUP","ID");


	/**
	 * TAGID_SEQUENCE
	 */	
	public static final Sequence TAGID_SEQUENCE = new Sequence("TAGID","XMII_TAG","ID"); 

	/**
	 * TAGPROPLOGID_SEQUENCE
	 */		
	public static final Sequence TAGPROPLOGID_SEQUENCE = new Sequence("TAGPROPLOGID", "XMII_TAGPROP_LOG", "ID");

	/**
	 * PROPERTYSETID_SEQUENCE
	 */		
	public static final Sequence PROPERTYSETID_SEQUENCE = new Sequence("PROPERTYSETID", "XMII_ETCPROPSETS", "ID");

	/**
	 * PROPERTYID_SEQUENCE
	 */			
	public static final Sequence PROPERTYID_SEQUENCE = new Sequence("PROPERTYID", "XMII_ETCPROPERTIES", "ID");

	/**
	 * TAGPROP_SEQUENCE
	 */	
	public static final Sequence TAGPROP_SEQUENCE = new Sequence("PROPID","XMII_TAGPROP","ID"); 

	/**
	 * CATEGORY_SEQUENCE
	 */	
	public static final Sequence CATEGORY_SEQUENCE  = new Sequence("CATEGORYID", "XMII_ETCCATEGORY", "ID"); 


	/**
	 * CHANGELIST_ID_SEQUENCE
	 */	
	public static final Sequence CHANGELIST_ID_SEQUENCE = new Sequence("CHANGELISTID","XMII_CHANGELIST","ID");

	/**
	 * CHANGELIST_LOGID_SEQUENCE
	 */	
	public static final Sequence CHANGELIST_LOGID_SEQUENCE = new Sequence("CHANGELISTLOGID","XMII_CHANGELST_LOG","ID");

	/**
	 * TAGGROUPPROPLOGID_SEQUENCE
	 */	

	public static final Sequence TAGGROUPPROPLOGID_SEQUENCE = new Sequence("TAGGROUPPROPLOGID","XMII_TG_PROP_LOG","ID");

	/** 
	 * PICJRAID_SEQUENCE 
	 */
	
	public static final Sequence PICJRAID_SEQUENCE = new Sequence("PICJRAID", "XMII_PIC_JRA_CONN", "ID");


	/** 
	 * ALERTID_SEQUENCE 
	 */	
	public static final Sequence ALERTID_SEQUENCE = new Sequence("ALERTID", "XMII_ALERT", "ID");

	/** 
	 * ALERTCLEANUPRULEID_SEQUENCE 
	 */	
	public static final Sequence ALERTCLEANUPRULEID_SEQUENCE = new Sequence("ALERTCLEANUPRULEID", "XMII_ALERT_CLEANUP", "ID");


	/** 
	 * XMII_ALERT_LOGS (ALERTID)
	 */	
	public static final Sequence ALERT_LOGID_SEQUENCE = new Sequence("ALERTID", "XMII_ALERT_LOGS", "ID");

	/** 
	 * XMII_Srch_TemplateID_SEQUENCE 
	 */	
	public static final Sequence KPI_SEARCH_TEMPLATEID_SEQUENCE = new Sequence("TEMPLATEID", "XMII_SRCH_TEMPLATE", "ID"); 

	/** 
	 * XMII_PE_TEMPLATE_SEQUENCE 
	 */	
	public static final Sequence PETEMPLATEID_SEQUENCE = new Sequence("PETEMPLATEID", "XMII_PE_TMPLTS", "ID"); 


	/** 
	 * XMII_PE_COL_DEFINE_SEQUENCE 
	 */	
	public static final Sequence PECOLDEFID_SEQUENCE = new Sequence("PECOLDEFID", "XMII_PE_COL_DEFINE", "ID"); 

	/** 
	 * XMII_PE_INFO_SEQUENCE  
	 */	
	public static final Sequence PEINFOID_SEQUENCE = new Sequence("PEINFOID", "XMII_ PE_INF", "ID"); 


	/** 
	 * XMII_PE_COL_SEQUENCE 
	 */	
	public static final Sequence PECOLMAPID_SEQUENCE = new Sequence("PECOLMAPID", "XMII_PE_COL", "ID"); 

	/** 
	 * XMII_PE_TABLEID 
	 */	
	public static final Sequence PETABLEID_SEQUENCE = new Sequence("PETABLEID", "", ""); 

	/** 
	 * XMII_PE_TABLEDATAID 
	 */	
	public static final Sequence PETABLEDATAID_SEQUENCE = new Sequence("PETABLEDATAID", "", ""); 
	
	/**
	 * SHIFTSCHEDULEID_SEQUENCE
	 */
	public static final Sequence SHIFTSCHEDULEID_SEQUENCE = new Sequence("SHIFTSCHEDULEID", "XMII_SHIFTSCHEDULE", "ID"); 
	
	/**
	 * SHIFTDETID_SEQUENCE
	 */
	public static final Sequence SHIFTDETID_SEQUENCE = new Sequence("SHIFTDETID", "XMII_SHIFT_DET", "ID");  
	
	/**
	 * SHIFTPATTERNID_SEQUENCE
	 */
	public static final Sequence SHIFTPATTERNID_SEQUENCE = new Sequence("SHIFTPATTERNID", "XMII_SHIFT_PATTERN", "ID");
	
	/**
	 * KPIHOURID_SEQUENCE
	 */
	public static final Sequence KPIHOURID_SEQUENCE = new Sequence("KPIHOURID", "XMII_KPI_HOURS", "ID");
	
	/**
	 * COSTRULEID_SEQUENCE
	 */
	public static final Sequence COSTRULEID_SEQUENCE = new Sequence("COSTRULEID", "XMII_COST_RULE", "ID");
	
	/**
	 * COSTDEFID_SEQUENCE
	 */
	public static final Sequence COSTDEFID_SEQUENCE = new Sequence("COSTDEFID", "XMII_COST_DEF", "ID");
	
	/**
	 * COSTDETID_SEQUENCE
	 */
	public static final Sequence COSTDETID_SEQUENCE = new Sequence("COSTDETID", "XMII_COST_DET", "ID");
	
	/**
	 * COSTDATEID_SEQUENCE
	 */
	public static final Sequence COSTDATEID_SEQUENCE = new Sequence("COSTDATEID", "XMII_COST_DATE", "ID");
	
	/**
	 * COSTCATID_SEQUENCE
	 */
	public static final Sequence COSTCATID_SEQUENCE = new Sequence("COSTCATID", "XMII_CAT_INFO", "ID");
	
	/**
	 * TARIFFCATRELATIONID_SEQUENCE
	 */
	public static final Sequence TARIFFCATRELATIONID_SEQUENCE = new Sequence("TARIFFCATRELATIONID", "XMII_TARIFF_CAT", "ID");

	/**
	 * OLINGO ENTITY_ID
	 */
	public static final Sequence OLINGO_ENTITY_ID_SEQUENCE = new Sequence("ENTITYID", "XMII_ENTITY_DETAIL", "ID");
	
	/**
	 * OLINGO COLUMN_ID
	 */
	public static final Sequence OLINGO_COLUMN_ID_SEQUENCE = new Sequence("COLUMNID", "XMII_ENTITY_COLUMN", "ID");

	/**
	 * OLINGO COLUMN ASSOCIATION_ID
	 */
	
	public static final Sequence OLINGO_ASSOCIATION_ID_SEQUENCE = new Sequence("ASSOCIATIONID", "XMII_ENTITY_ASSOCT", "ID");
	
	/**
	 * Global Settings INSTANCEID
	 */
	public static final Sequence  GLOBAL_SETTING_INSTANCE_ID_SEQUENCE = new Sequence("INSTANCEID","XMII_CE_GBL_CNF_IN","ID");
	
	/**
	 * Global Settings VALUEID
	 */
	public static final Sequence GLOBAL_SETTING_VALUE_ID_SEQUENCE = new Sequence("VALUEID","XMII_CE_GBL_CNF_VL","ID");
	
	/**
	 * Global Settings SETID
	 */
	public static final Sequence GLOBAL_SETTING_SET_ID_SEQUENCE = new Sequence("SETID","XMII_CE_GBL_CNF_VL","SETID");
	/***
	 * DebugSession Sequence
	 */
	public static final String DEBUG_SESSION_SEQUENCE = "DEBUGSESSION";
	public static final long INITIAL_SEQ_VALUE = 1;

	/**
	 * Only the sequences listed here are checked by fix(); a sequence missing from this array is
	 * never realigned with its table. Entries whose table name is empty have no table to check and
	 * are skipped.
	 */
	private static Sequence [] SEQUENCES = {
		FILEID_SEQUENCE,
		PATHID_SEQUENCE,
		JOBID_SEQUENCE,
		CATALOG_CATEGORY_SEQUENCE,
		CATALOG_COMPONENT_SEQUENCE,
		CUSTOMTAG_GROUP_SEQUENCE,
		BUFFER_ENTRY_SEQUENCE,
		BUFFER_HISTORY_SEQUENCE,
		TRANSACTION_SEQUENCE,
		TRANSACTION_DEBUG_SEQUENCE,
		JCOMESSAGE_ID,
		JCOPROCESSING_RULE_ID,
		JCOMESSAGE_CLEANUP_ID,
		GLOBALSID_SEQUENCE,
		QUEUEID_SEQUENCE,
		PERSISTENTPROPERTIES_ID,
		MDOLOGGING_SEQUENCE,
		OLINGO_ENTITY_ID_SEQUENCE,
		OLINGO_COLUMN_ID_SEQUENCE,
		OLINGO_ASSOCIATION_ID_SEQUENCE,
	};

	/**
	 * Only the sequence's name is used here; its table and field names play no part in issuing an
	 * ID. The work runs in a separate transaction, which the private next(String) begins and ends.
	 */
	public static final long next(Sequence sequence) throws SQLException {
		return next(sequence.getName());
	}
	
	/**
	 * The caller supplies the connection and so owns the transaction: the row lock taken by the
	 * FOR UPDATE select is held until that caller commits or rolls back. Returns -1 when no row
	 * with that name exists.
	 */
	public static final long next(Connection conn, Sequence sequence) throws SQLException {
		return next(conn, sequence.getName());
	}
		
	/**
	 * Inserts a per-instance counter row named name_id starting at 1. For example, name "X" with
	 * id 7 creates row "X_7" with SEQVAL 1, so the first next("X", 7) returns 2. A
	 * ServiceLocatorException is rethrown as an SQLException carrying only its message.
	 */
	public static void create(String name, long id) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = XMIIDataSource.getConnection();

			stmt = conn.prepareStatement("INSERT INTO XMII_Sequence (Name, SEQVAL) values (?, ?)");
			// This name_id format has to match the one built in remove and in next(String, long),
			// or those calls will not find the row.
			stmt.setString(1, name + "_" + id);
			// The starting value is 1 whatever id is passed; id only becomes part of the row name.
			stmt.setLong(2, 1L);
			stmt.executeUpdate();
			
		} catch (ServiceLocatorException e) {
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}	
	
	/**
	 * Deletes the name_id row that create inserted. If no such row exists, the delete matches
	 * nothing and this code raises no error.
	 */
	public static void remove(String name, long id) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		
		try {
			conn = XMIIDataSource.getConnection();

			stmt = conn.prepareStatement("DELETE FROM XMII_Sequence WHERE Name = ?");
			stmt.setString(1, name + "_" + id);
			stmt.executeUpdate();
			
		} catch (ServiceLocatorException e) {
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}
	
	/**
	 * Builds the same name_id key as create. Without a prior create there is no row, and the inner
	 * next returns -1 instead of throwing.
	 */
	public static long next(String name, long id) throws SQLException {
		return next(name + "_" + id);
	}
	
	/**
	 * The transaction is begun before the connection is fetched and committed after the increment.
	 * Either exception type triggers a rollback before it is rethrown, and the connection is
	 * closed in finally on both paths. The starting 0 is always replaced by the inner call's
	 * result, which is -1 for a missing row.
	 */
	private static final long next(String name) throws SQLException {
		long id = 0;
		Connection conn = null;

		// A new handler is created on each call, so no transaction state is shared between calls.
		JTAHandler trans = new JTAHandler();
		
		try {
			trans.begin();

			conn = XMIIDataSource.getConnection();
			id = next(conn, name);
			
			trans.commit();
			
		} catch (SQLException e) {
			// Rolling back discards any partial increment instead of committing it.
			trans.rollback();
			throw e;
		} catch (ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(conn);
		}
		return id;
	}
	
	/**
	 * Performs a read-modify-write on one counter row. For example, if SEQVAL is 41, it returns 42
	 * and stores 42, so SEQVAL always holds the last value issued. When no row matches, nothing is
	 * written and -1 is returned.
	 */
	private static final long next(Connection conn, String name) throws SQLException {
		long id = -1;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// FOR UPDATE locks the row, so a second caller blocks until the first one's
			// transaction ends. Without the lock, two callers could read the same SEQVAL and be
			// given the same ID.
			stmt = conn.prepareStatement("SELECT SEQVAL FROM XMII_Sequence WHERE Name = ? FOR UPDATE");
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				id = rs.getLong(1) + 1;
				
				PreparedStatement pstmt = conn.prepareStatement("UPDATE XMII_Sequence SET SEQVAL = ? WHERE Name = ?");
				pstmt.setLong(1, id);
				pstmt.setString(2, name);
				pstmt.executeUpdate();
				
				pstmt.close();
			}
		} finally {
			// Null is passed for the connection, so only the statement and result set are closed;
			// the connection stays open for its owner.
			XMIIDataSource.close(null, stmt, rs);
		}
		return id;
	}
	
	/**
	 * For each sequence in SEQUENCES that has a table, this reads MAX(field) and the stored
	 * SEQVAL, then raises SEQVAL to the maximum when it is lower. For example, a table maximum of
	 * 120 with SEQVAL 100 sets SEQVAL to 120 and records "FILEID changed from 100 to 120".
	 * Counters already at or above the maximum, and sequences with no counter row, are left as
	 * they are, so no counter is ever lowered. All of this runs on one connection without a
	 * JTAHandler.
	 */
	public static List<String> fix() throws SQLException {
		List<String> changed = new ArrayList<String>();
		
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = XMIIDataSource.getConnection();
			
			for (int i = 0; i < SEQUENCES.length; i++) {
				Sequence sequence = SEQUENCES[i];

				// Sequences with an empty table name, such as GLOBALSID or QUEUEID, have no table
				// to take a maximum from.
				if (sequence.getTableName().length() == 0) {
					continue;
				}

				LOG.system("Checking database sequence " + sequence);
				// Table and column names cannot be bound as parameters, so they are concatenated
				// into the SQL; here they come only from the constants listed in SEQUENCES.
				stmt = conn.prepareStatement("SELECT MAX(" + sequence.getFieldName() + ") FROM " + sequence.getTableName());

				rs = stmt.executeQuery();
				
				if (rs.next()) {
					// MAX over an empty table returns one row holding NULL, and getLong turns that
					// into 0. A maximum of 0 cannot exceed a non-negative counter, so no update
					// follows.
					long max = rs.getLong(1);
					
					// Closed now because stmt and rs are reassigned below, and finally closes only
					// the last objects they point to.
					rs.close();
					stmt.close();
					
					stmt = conn.prepareStatement("SELECT SEQVAL FROM XMII_Sequence WHERE Name = ?");
					stmt.setString(1, sequence.getName());
					rs = stmt.executeQuery();
					
					if (rs.next()) {
						long value = rs.getLong(1);
						
						rs.close();
						stmt.close();
						
						// Uses a strict greater-than, so a counter equal to the table maximum is
						// already correct: its next value will be max + 1.
						if (max > value) {
							LOG.system("Sequence " + sequence.getName() + " is invalid, value is " + value + " but table has max of " + max);
							
							String sql;
							sql = "UPDATE XMII_Sequence SET SEQVAL = ? WHERE Name = ?";
							
							stmt = conn.prepareStatement(sql);
							// Stores max rather than max + 1, because next adds one before
							// returning. After this update the next ID issued is max + 1.
							stmt.setLong(1, max);
							stmt.setString(2, sequence.getName());
							stmt.executeUpdate();
							stmt.close();
							
							LOG.system("Sequence " + sequence.getName() + " has been updated");
							changed.add(sequence.getName() + " changed from " + value + " to " + max);
						}
					}
				}
			}
		} catch (ServiceLocatorException e) {
			throw new SQLException(e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}

		// The list is empty when no counter needed raising.
		return changed;
	}
	
	/**
	 * Method to update the sequence for JCOMESSAGE table.
	 * 
	 * @param noOfMessages - value stored as the new sequence value
	 * @throws SQLException
	 */
	public static void updateSequence(long noOfMessages) throws SQLException{
		Connection conn = null;
		PreparedStatement pstmt = null;
		JTAHandler trans = new JTAHandler();
		try{			
			trans.begin();

			conn = XMIIDataSource.getConnection();

			// This is a plain overwrite of the JCOMESSAGEID row, with no FOR UPDATE read
			// beforehand. After it, the next ID issued for JCOMESSAGE_ID is noOfMessages + 1. If
			// the row is missing, the update affects zero rows and no error is raised.
			pstmt = conn.prepareStatement("UPDATE XMII_Sequence SET SEQVAL = ? WHERE Name = ?");
			pstmt.setLong(1, noOfMessages);
			pstmt.setString(2, JCOMESSAGE_ID.getName());
			pstmt.executeUpdate();

			pstmt.close();
			trans.commit();
		} catch (SQLException e){
			trans.rollback();
			throw e;
		} catch (ServiceLocatorException se){
			trans.rollback();
			throw new SQLException(se.getMessage());
		}finally{			
			XMIIDataSource.close(conn, pstmt);
		}
	}
	
	/**
	 * Reads SEQVAL without locking or incrementing it, so the result is the last value issued and
	 * can change immediately under concurrent next calls. Returns 0 when the row is missing. Both
	 * exception types are logged and rethrown as a new SQLException built from the message alone,
	 * so the original SQLState and error code are not passed on.
	 */
	public static long getCurrentSequence(Sequence sequence) throws SQLException {
		// The boxed Long is unboxed at once, so this simply starts the result at 0.
		long currentSequence = new Long(0);
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT SEQVAL FROM XMII_Sequence WHERE Name = ?");
			stmt.setString(1, sequence.getName());
			rs = stmt.executeQuery();
			if (rs.next()) {
				currentSequence = rs.getLong(1);
			}
		} catch (ServiceLocatorException e) {
			LOG.error("get current sequence error", e);
			throw new SQLException(e.getMessage());
		}catch (SQLException sqle){
			LOG.error("get current sequence error",sqle);
			throw new SQLException(sqle.getMessage());
		}  finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return currentSequence;
	}
}
