/*
 * Stores and reads the task rows in XMII_TG_AUTH_TASK that link a tag group to a namespace, a
 * user, a change list and a status. Each write method starts its own JTAHandler transaction, then
 * gets a connection, runs one statement and commits. On a ServiceLocatorException or SQLException
 * it rolls back and rethrows the original exception. The two read methods run without a
 * transaction and turn each row into a new TagGroupAuthTask. Every method closes its connection
 * and statement in finally.
 */
package com.sap.xmii.tagcatalog.dao;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthTask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TagGroupAuthTaskDAO { 
	
	private static Logger LOG = new Logger(TagGroupAuthTaskDAO.class, LogCategory.TAG_CATALOG);
	
	/**
	 * The transaction is begun before the connection is taken and is committed only after
	 * executeUpdate returns. A failure between those points rolls it back, and the caller receives
	 * the same exception object.
	 */
	public static void insertTagGroupAuthTask(TagGroupAuthTask tgAuthTask) throws SQLException, ServiceLocatorException{
		 Connection conn = null;
	     PreparedStatement stmt = null;
	     JTAHandler trans = new JTAHandler();
	        try {
	            trans.begin();
	            conn = XMIIDataSource.getConnection();
	            stmt = conn.prepareStatement("INSERT INTO XMII_TG_AUTH_TASK (TAGGROUPID, NAMESPACE, USERNAME, CHANGELISTID, STATUS) VALUES (?, ?, ?, ?, ?)");
	            stmt.setLong(1, tgAuthTask.getTagGroupId());
	            stmt.setString(2, tgAuthTask.getNamespace());	            
	            stmt.setString(3, tgAuthTask.getUsername());
	            stmt.setLong(4, tgAuthTask.getChangelistId());
	            stmt.setString(5, tgAuthTask.getStatus());
	            stmt.executeUpdate();
	            trans.commit();
	        } catch (ServiceLocatorException e) {
	            trans.rollback();
	            throw e;
	        } catch (SQLException e) {
	            trans.rollback();
	          throw e;
	        } finally {
	            XMIIDataSource.close(conn, stmt);
	        }
	}
	
	/**
	 * Sets the status on every row with this tag group id, whatever its change list. For example,
	 * if tag group 7 has tasks under change lists 1 and 2, both tasks get the new status. The row
	 * count from executeUpdate is ignored, so an id with no rows finishes without any error. A
	 * null tagGroupId fails with a NullPointerException when setLong unboxes it.
	 */
	public static void updateTagGroupAuthTaskStatus(Long tagGroupId,  String status) throws SQLException, ServiceLocatorException{
		 Connection conn = null;
	     PreparedStatement stmt = null;
	     JTAHandler trans = new JTAHandler();
	        try {
	            trans.begin();
	            conn = XMIIDataSource.getConnection();
	            stmt = conn.prepareStatement("UPDATE XMII_TG_AUTH_TASK SET STATUS=? WHERE TAGGROUPID=?");
	            stmt.setString(1, status);
	            stmt.setLong(2, tagGroupId);	            
	            stmt.executeUpdate();
	            trans.commit();
	        } catch (ServiceLocatorException e) {
	            trans.rollback();
	            throw e;
	        } catch (SQLException e) {
	            trans.rollback();
	          throw e;
	        } finally {
	            XMIIDataSource.close(conn, stmt);
	        }
	}
	
	/**
	 * Removes every task row for the tag group across all change lists. Zero matching rows is not
	 * reported.
	 */
	public static void deleteTagGroupAuthTask(Long tagGroupId) throws SQLException, ServiceLocatorException{
		 Connection conn = null;
	     PreparedStatement stmt = null;
	     JTAHandler trans = new JTAHandler();
	        try {
	            trans.begin();
	            conn = XMIIDataSource.getConnection();
	            stmt = conn.prepareStatement("DELETE FROM XMII_TG_AUTH_TASK WHERE TAGGROUPID = ?");
	            stmt.setLong(1, tagGroupId);
	            stmt.executeUpdate();
	            trans.commit();
	        } catch (ServiceLocatorException e) {
	            trans.rollback();
	            throw e;
	        } catch (SQLException e) {
	            trans.rollback();
	          throw e;
	        } finally {
	            XMIIDataSource.close(conn, stmt);
	        }
	}
	
	/**
	 * Removes every task of the change list, whatever tag group it belongs to, in one transaction.
	 * Zero matching rows is not reported.
	 */
	public static void deleteTagGroupAuthTaskForChangeList(Long changeListId) throws SQLException, ServiceLocatorException{
		 Connection conn = null;
	     PreparedStatement stmt = null;
	     JTAHandler trans = new JTAHandler();
	        try {
	            trans.begin();
	            conn = XMIIDataSource.getConnection();
	            stmt = conn.prepareStatement("DELETE FROM XMII_TG_AUTH_TASK WHERE CHANGELISTID = ?");
	            stmt.setLong(1, changeListId);
	            stmt.executeUpdate();
	            trans.commit();
	        } catch (ServiceLocatorException e) {
	            trans.rollback();
	            throw e;
	        } catch (SQLException e) {
	            trans.rollback();
	          throw e;
	        } finally {
	            XMIIDataSource.close(conn, stmt);
	        }
	}
	
	/**
	 * The namespace is bound as a LIKE pattern without escaping, so any % or _ from the caller
	 * acts as a wildcard. For example, "a/%" matches every namespace that begins with "a/".
	 * CHANGELISTID is not selected, so the change list id is never set on the tasks returned here.
	 */
	public static List<TagGroupAuthTask> searchPropagationTask(String namespace) throws SQLException,
    ServiceLocatorException{
		Connection conn = null;
	     PreparedStatement stmt = null;
	     ResultSet rs = null;
	     // An initial capacity of 1 only sizes the list at the start; the list grows as rows are
	     // added. It comes back empty when nothing matches.
	     List<TagGroupAuthTask> taskList = new ArrayList<TagGroupAuthTask>(1);
	        try {
	            conn = XMIIDataSource.getConnection();
	            StringBuffer sqlQuery = new StringBuffer();
	            sqlQuery.append("SELECT TAGGROUPID, NAMESPACE, USERNAME, STATUS FROM XMII_TG_AUTH_TASK WHERE NAMESPACE LIKE ?");            
	            stmt = conn.prepareStatement(sqlQuery.toString());
	            stmt.setString(1, namespace);
	            rs = stmt.executeQuery();
	            while (rs.next()) {
	            	TagGroupAuthTask task = new TagGroupAuthTask();
	            	task.setTagGroupId(rs.getLong(1));
	            	task.setNamespace(rs.getString(2));
	            	task.setUsername(rs.getString(3));
	            	task.setStatus(rs.getString(4));
	            	taskList.add(task);
	            }	            
	        } catch (ServiceLocatorException e) {
	            throw e;
	        } catch (SQLException e) {
	          throw e;
	        } finally {
	            XMIIDataSource.close(conn, stmt, rs);
	        }
	        return taskList;
	}
	
	// Finds the list of tasks for the associated change list id
	public static List<TagGroupAuthTask> getPropagationTaskForChangeList(Long changelistID) throws SQLException,
    ServiceLocatorException{
		Connection conn = null;
	     PreparedStatement stmt = null;
	     ResultSet rs = null;	     
	     List<TagGroupAuthTask> taskList = new ArrayList<TagGroupAuthTask>(1);
	        try {
	            conn = XMIIDataSource.getConnection();
	            StringBuffer sqlQuery = new StringBuffer();
	            // Unlike the namespace search, this is an exact match and it also selects
	            // CHANGELISTID, so all five task fields are filled.
	            sqlQuery.append("SELECT TAGGROUPID, NAMESPACE, USERNAME, CHANGELISTID, STATUS FROM XMII_TG_AUTH_TASK WHERE CHANGELISTID=?");            
	            stmt = conn.prepareStatement(sqlQuery.toString());
	            stmt.setLong(1, changelistID);
	            rs = stmt.executeQuery();
	            while (rs.next()) {
	            	TagGroupAuthTask task = new TagGroupAuthTask();
	            	// Columns are read by name rather than by position, so reordering the select
	            	// list does not change the mapping.
	            	task.setTagGroupId(rs.getLong("TAGGROUPID"));
	            	task.setNamespace(rs.getString("NAMESPACE"));
	            	task.setUsername(rs.getString("USERNAME"));
	            	task.setChangelistId(rs.getLong("CHANGELISTID"));
	            	task.setStatus(rs.getString("STATUS"));
	            	taskList.add(task);
	            }	            
	        } catch (ServiceLocatorException e) {
	            throw e;
	        } catch (SQLException e) {
	          throw e;
	        } finally {
	            XMIIDataSource.close(conn, stmt, rs);
	        }
	        return taskList;
	}

}
