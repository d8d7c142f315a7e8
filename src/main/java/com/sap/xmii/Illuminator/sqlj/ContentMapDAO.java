/*
 * Persists ContentMap records in the XMII_CONTENTMAPS table, keyed by Name, with description,
 * target, roles and a last-modified timestamp. Each method opens its own DBCTX and takes a
 * statement by index from ContentMapDAO_SJStatements: 0 selects by name, 1 selects all, 2 lists
 * names, 3 inserts, 4 updates and 5 deletes. It binds parameters, executes, releases the statement
 * in a finally block, and closes the context in an outer one. Insert and update stamp both the row
 * and the passed ContentMap with the same time.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.sqlj.DBCTX;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

public class ContentMapDAO
{

  /**
   * Returns the first row whose Name equals the argument, or null if none matches. Matching is
   * whatever the database does for Name, with no case folding in this method.
   */
  public static ContentMap select(String name) throws SQLException
  {
    ContentMap cm = null;
    DBCTX ctx = null;
    ResultSetIterator _sjit_iter = null;

    try
    {
      ctx = new DBCTX();
      Object _sjt_stmt = ContentMapDAO_SJStatements.getSqlStatement(ctx, 0);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      RTResultSet _sjt_rtrs;
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = name;

        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_stmt_obj.setString(1, _sjt_1);
          _sjt_rtrs = _sjt_execContext.executeQuery();
          _sjit_iter = new ResultSetIterImpl(_sjt_rtrs);
        }
        finally
        {
          _sjt_execContext.releaseStatement();
        }
      }
      ResultSet rs = _sjit_iter.getResultSet();
      if (rs.next())
      {
        // LastModifiedDate, column 5, is not a constructor argument and is set afterwards from the
        // SQL timestamp.
        cm = new ContentMap(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
        cm.setLastModifiedDate(rs.getTimestamp(5));
      }
      _sjit_iter.close();
    }
    finally
    {

      if (ctx != null)
      {
        ctx.close();
      }
    }
    return cm;
  }

  /**
   * Loads every row into a TreeMap keyed by the upper-cased name, so iteration runs alphabetically
   * on that key. Two names differing only in case, such as Plant and PLANT, share the key PLANT,
   * and the row read later replaces the earlier one.
   */
  public static Map select() throws SQLException
  {
    Map result = new TreeMap();
    DBCTX ctx = null;
    ResultSetIterator _sjit_iter = null;

    try
    {
      ctx = new DBCTX();
      Object _sjt_stmt = ContentMapDAO_SJStatements.getSqlStatement(ctx, 1);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      RTResultSet _sjt_rtrs;
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_rtrs = _sjt_execContext.executeQuery();
          _sjit_iter = new ResultSetIterImpl(_sjt_rtrs);
        }
        finally
        {
          _sjt_execContext.releaseStatement();
        }
      }
      ResultSet rs = _sjit_iter.getResultSet();
      while (rs.next())
      {
        ContentMap cm = new ContentMap(rs.getString(1), rs.getString(2), rs.getString(3), rs
            .getString(4));
        cm.setLastModifiedDate(rs.getTimestamp(5));
        result.put(cm.getName().toUpperCase(Locale.ENGLISH), cm);
      }
      _sjit_iter.close();
    }
    finally
    {

      if (ctx != null)
      {
        ctx.close();
      }
    }
    return result;
  }

  /**
   * Returns the names already sorted by the query's ORDER BY Name. An empty table yields a
   * zero-length array.
   */
  public static String[] selectNames() throws SQLException
  {
    List list = new ArrayList();
    DBCTX ctx = null;
    ResultSetIterator _sjit_iter = null;

    try
    {
      ctx = new DBCTX();
      Object _sjt_stmt = ContentMapDAO_SJStatements.getSqlStatement(ctx, 2);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      RTResultSet _sjt_rtrs;
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_rtrs = _sjt_execContext.executeQuery();
          _sjit_iter = new ResultSetIterImpl(_sjt_rtrs);
        }
        finally
        {
          _sjt_execContext.releaseStatement();
        }
      }
      ResultSet rs = _sjit_iter.getResultSet();
      while (rs.next())
      {
        list.add(rs.getString(1));
      }
      _sjit_iter.close();
    }
    finally
    {

      if (ctx != null)
      {
        ctx.close();
      }
    }
    return (String[]) list.toArray(new String[0]);
  }

  public static void insert(ContentMap cm) throws SQLException
  {
    // The time is taken once, so the value written to LastModifiedDate and the one later set on cm
    // are identical.
    Timestamp now = new Timestamp(new Date().getTime());
    DBCTX ctx = null;
    try
    {
      ctx = new DBCTX();

      String name = cm.getName();
      // A null or empty description is written as SQL NULL, so the column holds NULL in both
      // cases.
      String desc = StringUtil.isNullOrEmpty(cm.getDescription()) ? null : cm.getDescription();
      String target = cm.getTarget();
      // Roles pass through StringUtil.expandList with a comma separator to fill the single Roles
      // column.
      String roles = StringUtil.expandList(cm.getRoles(), ",");
      Object _sjt_stmt = ContentMapDAO_SJStatements.getSqlStatement(ctx, 3);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = name;
        String _sjt_2 = desc;
        String _sjt_3 = target;
        String _sjt_4 = roles;
        Timestamp _sjt_5 = now;
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_stmt_obj.setString(1, _sjt_1);
          _sjt_stmt_obj.setString(2, _sjt_2);
          _sjt_stmt_obj.setString(3, _sjt_3);
          _sjt_stmt_obj.setString(4, _sjt_4);
          _sjt_stmt_obj.setTimestamp(5, _sjt_5);
          _sjt_execContext.executeUpdate();
        }
        finally
        {
          _sjt_execContext.releaseStatement();
        }
      }
      // cm gets the new date only after executeUpdate returns. If the insert throws, cm keeps its
      // previous date.
      cm.setLastModifiedDate(now);
    }
    finally
    {

      if (ctx != null)
      {
        ctx.close();
      }
    }
  }

  /**
   * Rewrites description, target, roles and the timestamp of the row named cm.getName(); the name
   * itself cannot change here. The row count is not checked, so a missing name updates nothing and
   * returns normally, yet cm still receives the new date.
   */
  public static void update(ContentMap cm) throws SQLException
  {
    Timestamp now = new Timestamp(new Date().getTime());
    DBCTX ctx = null;
    try
    {
      ctx = new DBCTX();
      String name = cm.getName();
      String desc = StringUtil.isNullOrEmpty(cm.getDescription()) ? null : cm.getDescription();
      String target = cm.getTarget();
      String roles = StringUtil.expandList(cm.getRoles(), ",");

      Object _sjt_stmt = ContentMapDAO_SJStatements.getSqlStatement(ctx, 4);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = desc;
        String _sjt_2 = target;
        String _sjt_3 = roles;
        java.sql.Timestamp _sjt_4 = now;
        // Name is bound fifth, to the WHERE placeholder that follows the four SET values.
        String _sjt_5 = name;
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_stmt_obj.setString(1, _sjt_1);
          _sjt_stmt_obj.setString(2, _sjt_2);
          _sjt_stmt_obj.setString(3, _sjt_3);
          _sjt_stmt_obj.setTimestamp(4, _sjt_4);
          _sjt_stmt_obj.setString(5, _sjt_5);
          _sjt_execContext.executeUpdate();
        }
        finally
        {
          _sjt_execContext.releaseStatement();
        }
      }
      cm.setLastModifiedDate(now);
    }
    finally
    {
      if (ctx != null)
      {
        ctx.close();
      }
    }
  }

  /**
   * Removes the row with the given name. A name with no row deletes nothing and raises no error
   * from this method.
   */
  public static void delete(String name) throws SQLException
  {
    DBCTX ctx = null;
    try
    {
      ctx = new DBCTX();
      Object _sjt_stmt = ContentMapDAO_SJStatements.getSqlStatement(ctx, 5);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = name;
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_stmt_obj.setString(1, _sjt_1);
          _sjt_execContext.executeUpdate();
        }
        finally
        {
          _sjt_execContext.releaseStatement();
        }
      }
    }
    finally
    {
      if (ctx != null)
      {
        ctx.close();
      }
    }
  }
}
