/*
 * Reads and writes rows of the XMII_CLIENTINI table, each mapped to a MimeToken of five string
 * columns keyed by Device. Every method opens its own DBCTX and takes a statement by index from
 * ClientPropertiesDAO_SJStatements: 0 lists all rows, 1 selects by device, 2 inserts and 3
 * updates. It registers that statement on the context's ExecutionContext, binds parameters, runs
 * it, and releases the statement in a finally block. The DBCTX is closed in an outer finally, so
 * no connection state is kept between calls.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.config.MimeToken;
import com.sap.xmii.sqlj.DBCTX;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

public class ClientPropertiesDAO
{

  /**
   * Returns one MimeToken per row in whatever order the database yields, since the query has no
   * ORDER BY. An empty table gives an empty list, not null.
   */
  public final static ArrayList select() throws SQLException
  {
    ArrayList<MimeToken> result = new ArrayList<MimeToken>();
    DBCTX ctx = null;
    ResultSetIterator _sjit_iter = null;

    try
    {
      ctx = new DBCTX();
      // Index 0 is the unfiltered SELECT, and each index used here must match its position in
      // stmtText.
      Object _sjt_stmt = ClientPropertiesDAO_SJStatements.getSqlStatement(ctx, 0);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      RTResultSet _sjt_rtrs;
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      // This query binds no parameters, so the RTStatement this returns is not kept.
      _sjt_execContext.registerStatement(_sjt_context, null, 0);
      try
      {
        _sjt_rtrs = _sjt_execContext.executeQuery();
        _sjit_iter = new ResultSetIterImpl(_sjt_rtrs);
      }
      finally
      {
        // Releasing in finally frees the registered statement even when executeQuery throws. The
        // iterator has already been built by then, and its result set is read afterwards.
        _sjt_execContext.releaseStatement();
      }
      ResultSet rs = _sjit_iter.getResultSet();
      while (rs.next())
      {
        // Columns 1 to 5 are Device, Token, MimeType, HeaderField and HeaderFieldValue, in the
        // same order as the constructor's arguments.
        MimeToken token = new MimeToken(rs.getString(1), rs.getString(2), rs.getString(3), rs
            .getString(4), rs.getString(5));

        result.add(token);
      }
      _sjit_iter.close();
    }
    finally
    {

      // ctx is still null if the DBCTX constructor threw, so this check skips closing a context
      // that never opened.
      if (ctx != null)
      {
        ctx.close();
      }
    }
    return result;
  }

  /**
   * Returns a MimeToken built from the first row whose Device equals the argument, or null when no
   * row matches. Any further rows with that Device are ignored.
   */
  public final static MimeToken select(String device) throws SQLException
  {
    MimeToken token = null;
    DBCTX ctx = null;

    ResultSetIterator _sjit_iter = null;

    try
    {
      ctx = new DBCTX();
      Object _sjt_stmt = ClientPropertiesDAO_SJStatements.getSqlStatement(ctx, 1);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      RTResultSet _sjt_rtrs;
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = device;
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          // Binds the device to the single WHERE placeholder of statement 1.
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
        token = new MimeToken(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs
            .getString(5));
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
    return token;
  }

  /**
   * Inserts a new row. Parameters follow the INSERT column list, with Device bound first.
   */
  public final static void insert(MimeToken token) throws SQLException
  {
    DBCTX ctx = null;
    try
    {
      ctx = new DBCTX();
      Object _sjt_stmt = ClientPropertiesDAO_SJStatements.getSqlStatement(ctx, 2);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = token.getDevice();
        String _sjt_2 = token.getToken();
        String _sjt_3 = token.getMimeType();
        String _sjt_4 = token.getHeaderField();
        String _sjt_5 = token.getHeaderFieldValue();
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_stmt_obj.setString(1, _sjt_1);
          _sjt_stmt_obj.setString(2, _sjt_2);
          _sjt_stmt_obj.setString(3, _sjt_3);
          _sjt_stmt_obj.setString(4, _sjt_4);
          _sjt_stmt_obj.setString(5, _sjt_5);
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

  /**
   * Overwrites the four non-key columns of the row whose Device matches token.getDevice(). The
   * affected-row count from executeUpdate is not read, so an unknown device changes nothing and
   * the call returns normally.
   */
  public final static void update(MimeToken token) throws SQLException
  {
    DBCTX ctx = null;
    try
    {
      ctx = new DBCTX();

      Object _sjt_stmt = ClientPropertiesDAO_SJStatements.getSqlStatement(ctx, 3);
      ConnectionContext _sjt_context = ConnectionContextFactory
          .createFakeContext(ctx, _sjt_stmt);
      ExecutionContext _sjt_execContext = ctx.getExecutionContext();
      {
        String _sjt_1 = token.getToken();
        String _sjt_2 = token.getMimeType();
        String _sjt_3 = token.getHeaderField();
        String _sjt_4 = token.getHeaderFieldValue();
        // Device is bound last because it fills the WHERE placeholder, which follows the four SET
        // placeholders. Moving it earlier would write the device into Token and match the wrong
        // row.
        String _sjt_5 = token.getDevice();
        RTStatement _sjt_stmt_obj = _sjt_execContext.registerStatement(
            _sjt_context, null, 0);
        try
        {
          _sjt_stmt_obj.setString(1, _sjt_1);
          _sjt_stmt_obj.setString(2, _sjt_2);
          _sjt_stmt_obj.setString(3, _sjt_3);
          _sjt_stmt_obj.setString(4, _sjt_4);
          _sjt_stmt_obj.setString(5, _sjt_5);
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
