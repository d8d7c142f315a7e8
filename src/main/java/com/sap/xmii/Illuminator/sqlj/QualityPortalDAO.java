/*
 * Stores quality-portal comments and suppressed chart points in two tables, XMII_QPCOMMENTS and
 * XMII_QPSUPPDPOINTS, through static methods. Each method borrows its own connection from
 * XMIIDataSource, runs parameterized statements, and hands the connection, statement and any
 * result set to XMIIDataSource.close in a finally block. A comment row is matched on chart name,
 * chart type, element key, creator and creation timestamp, while a suppressed point is matched on
 * chart name and element key only. Comment removal is a soft delete that sets DELETED to "T", and
 * getCommentKeys, getPointComments and the two-argument getChartComments leave those rows out. A
 * ServiceLocatorException raised while getting a connection is rethrown as SQLException, so
 * callers see a single checked exception type.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.xmii.Illuminator.qualityPortal.QPCommentsData;
import com.sap.xmii.Illuminator.qualityPortal.QPSuppressedPointData;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields, so no instance or call order is needed and each call
 * stands alone.
 */
public class QualityPortalDAO {


  /**
   * Returns the distinct element keys that have non-deleted comments for the
   * given chart.
   *
   * @param chartName
   * @param chartType
   * @return the element keys with comments
   * @throws SQLException
   */

  public static final List<String> getCommentKeys(String chartName,
                                                String chartType)
      throws SQLException {

    // These start as null outside the try so the finally block can pass them to
    // XMIIDataSource.close whichever step threw.
    Connection con = null;
    PreparedStatement st = null;
    ResultSet results = null;
    ArrayList<String> list = new ArrayList<String>();

    try{
        con = XMIIDataSource.getConnection();

      // Under SQL three-valued logic a row whose DELETED is NULL does not satisfy NOT LIKE, so it
      // is left out along with rows flagged "T".
      st = con.prepareStatement("SELECT DISTINCT ELEMENTKEY FROM XMII_QPCOMMENTS WHERE CHARTNAME=? AND CHARTTYPE=? AND DELETED NOT LIKE ?");

      st.setString( 1, chartName);
      st.setString( 2, chartType);
      // The pattern "T" has no wildcard, so NOT LIKE works here as "not equal to T".
      st.setString(3, "T");

      // Execute the prepared statement and process ResultSet object
      results = st.executeQuery();

      // Process the results
      while (results.next()) {
                 // DISTINCT returns each element key once even when it has several comments, and
                 // the query sets no order, so the list order is whatever the database returns.
                 list.add(results.getString(1));
                       }
                } catch (ServiceLocatorException sle) {
            throw new SQLException("Unable to connect to datasource, " +
                                   sle.getMessage());

                     } finally{
            XMIIDataSource.close(con, st, results);
     }

// When nothing matches, the caller gets an empty list, not null.
return list;
    }

/**
 * Returns every comment row, including those flagged as deleted. The ORDER BY groups rows by
 * chart, type and element, with the newest first inside each group.
 */
public static final List<QPCommentsData> getChartComments() throws SQLException
   {
           Connection con = null;
           PreparedStatement  st = null;
           ResultSet results = null;
           ArrayList<QPCommentsData> list = new ArrayList<QPCommentsData>();
           QPCommentsData data;

           try{
               con = XMIIDataSource.getConnection();
              st = con.prepareStatement("SELECT CHARTNAME, CHARTTYPE, CREATEDBY, CREATED, MODIFIEDBY, MODIFIED, ELEMENTKEY, COMMENTS, DELETED FROM XMII_QPCOMMENTS ORDER BY CHARTNAME, CHARTTYPE, ELEMENTKEY, CREATED DESC");

              results = st.executeQuery();

              // Process the results
             while (results.next()) {
                  // The first four columns go to the constructor and the rest are set one by one,
                  // so the column indexes here must stay in step with the SELECT list above.
                  data = new QPCommentsData(results.getString(1), results.getString(2), results.getString(3), results.getTimestamp(4));
                  data.setModifiedBy(results.getString(5));
                  data.setModified(results.getTimestamp(6));
                  data.setElementKey(results.getString(7));
                  data.setComments(results.getString(8));
                  // The raw DELETED value is copied so that callers of this unfiltered read can
                  // tell soft-deleted comments apart.
                  data.setDeleted(results.getString(9));
                  list.add(data);
                }
           } catch (ServiceLocatorException sle) {
                throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
            }finally {
            XMIIDataSource.close(con, st, results);
        }

        return list;
     }

    /**
     * True when at least one row matches all five identity columns, whether or not that row is
     * flagged as deleted.
     */
    public static final boolean exists(QPCommentsData data) throws SQLException
     {
         Connection con = null;
         PreparedStatement  st = null;
         ResultSet rs = null;
         boolean exists = false;

         try{
             con = XMIIDataSource.getConnection();

                st = con.prepareStatement("SELECT ELEMENTKEY FROM XMII_QPCOMMENTS WHERE CHARTNAME = ? AND CHARTTYPE = ? AND ELEMENTKEY = ? AND CREATEDBY=? AND CREATED=?");

                st.setString(1, data.getChartName());
                st.setString(2, data.getChartType());
                st.setString(3, data.getElementKey());
                st.setString(4, data.getCreatedBy());
                // The timestamp must equal the stored CREATED value exactly. If getCreated()
                // returns null, "CREATED = NULL" is never true in SQL, so the method returns
                // false.
                st.setTimestamp(5, data.getCreated());

             // Execute the prepared statement and process ResultSet object
             rs = st.executeQuery();

             // Process the results
             exists = rs.next();

             } catch (ServiceLocatorException sle) {
         throw new SQLException("Unable to connect to datasource, " + sle.getMessage());

     } finally{
         XMIIDataSource.close(con, st, rs);
     }

     return exists;
}

    /**
     * Lists the live comments on one chart element, newest first, for example every comment on
     * element key K of chart C and type Y.
     */
    public static final List<QPCommentsData> getPointComments(String elementKey,
            String chartName, String chartType) throws SQLException
    {
            Connection con = null;
            PreparedStatement  st = null;
            ResultSet results = null;
            QPCommentsData data=null;
            ArrayList<QPCommentsData> list = new ArrayList<QPCommentsData>();

            try{
                con = XMIIDataSource.getConnection();
               st = con.prepareStatement("SELECT CREATEDBY, CREATED, COMMENTS, MODIFIEDBY, MODIFIED, ELEMENTKEY FROM XMII_QPCOMMENTS WHERE ELEMENTKEY=? AND CHARTNAME=? AND CHARTTYPE=? AND DELETED NOT LIKE ? ORDER BY CREATED DESC");

               st.setString(1, elementKey);
               st.setString(2, chartName);
               st.setString(3,chartType);
               st.setString(4,"T");

               results = st.executeQuery();

               // Process the results
              while (results.next()) {
                   // Chart name and chart type are not selected here, so these objects hold only
                   // what this three-argument constructor and the following setters fill in.
                   data = new QPCommentsData(results.getString(1), results.getTimestamp(2), results.getString(3));
                   data.setModifiedBy(results.getString(4));
                   data.setModified(results.getTimestamp(5));
                   data.setElementKey(results.getString(6));
                   list.add(data);
                 }
            } catch (ServiceLocatorException sle) {
                 throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
             }finally {
             XMIIDataSource.close(con, st, results);
         }

         return list;
      }

/**
 * Works like getPointComments but over every element of the chart, so ELEMENTKEY is read back to
 * let callers group the comments by element.
 */
public static final List<QPCommentsData> getChartComments(String chartName,
        String chartType) throws SQLException
{
        Connection con = null;
        PreparedStatement  st = null;
        ResultSet results = null;
        QPCommentsData data=null;
        ArrayList<QPCommentsData> list = new ArrayList<QPCommentsData>();

        try{
            con = XMIIDataSource.getConnection();
           st = con.prepareStatement("SELECT CREATEDBY, CREATED, COMMENTS, MODIFIEDBY, MODIFIED, ELEMENTKEY FROM XMII_QPCOMMENTS WHERE CHARTNAME=? AND CHARTTYPE=? AND DELETED NOT LIKE ? ORDER BY CREATED DESC");

           st.setString(1, chartName);
           st.setString(2,chartType);
           st.setString(3,"T");

           results = st.executeQuery();

           // Process the results
          while (results.next()) {
               data = new QPCommentsData(results.getString(1), results.getTimestamp(2), results.getString(3));
               data.setModifiedBy(results.getString(4));
               data.setModified(results.getTimestamp(5));
               data.setElementKey(results.getString(6));
               list.add(data);
             }
        } catch (ServiceLocatorException sle) {
             throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
         }finally {
         XMIIDataSource.close(con, st, results);
     }

     return list;
  }

    /**
     * Writes a new comment row. MODIFIEDBY and MODIFIED are not written here; only
     * updatePointComment sets them.
     */
    public static final void insertPointComment(QPCommentsData objComments) throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;
    // The current time is used when no creation time is given. This value stays local and is not
    // written back into objComments, so a later delete or update needs the stored CREATED, which
    // can be obtained by reading the row again.
    Timestamp created = (objComments.getCreated()==null) ? new Timestamp((new java.util.Date()).getTime())
                  :objComments.getCreated();

    try{
                con = XMIIDataSource.getConnection();

                 st = con.prepareStatement("INSERT INTO XMII_QPCOMMENTS (ELEMENTKEY, CHARTNAME, CHARTTYPE, CREATEDBY, CREATED, COMMENTS, DELETED)" +
                                            " VALUES (?,?,?,?,?,?,?)");

                 st.setString(1, objComments.getElementKey());
                 st.setString(2, objComments.getChartName());
                 st.setString(3, objComments.getChartType());
                 st.setString(4, objComments.getCreatedBy());
                 st.setTimestamp(5, created);
                 st.setString(6, objComments.getComments());
                 // DELETED is stored as given, so passing "T" inserts a comment that the filtered
                 // readers will not return.
                 st.setString(7, objComments.getDeleted());

              // Execute the prepared statement
              st.executeUpdate();

          } catch (ServiceLocatorException sle) {
           throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
     } finally{
        XMIIDataSource.close(con, st);
    }
}

    /**
     * Soft-deletes one comment by its five-column identity. The update count is not checked, so a
     * key that matches no row finishes without any error.
     */
    public static final void deletePointComment(QPCommentsData objComments) throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;

    try{
         con = XMIIDataSource.getConnection();

              // Comments are only flagged as deleted, not removed
              st = con.prepareStatement( "UPDATE XMII_QPCOMMENTS SET DELETED=? WHERE ELEMENTKEY=? AND CHARTNAME=? AND CHARTTYPE=? AND CREATEDBY=? AND CREATED=?");

              // "T" is the flag that the filtered readers exclude with NOT LIKE.
              st.setString(1, "T");
              st.setString(2, objComments.getElementKey());
              st.setString(3, objComments.getChartName());
              st.setString(4, objComments.getChartType());
              st.setString(5, objComments.getCreatedBy());
              // CREATED must match the stored timestamp exactly, or zero rows are updated.
              st.setTimestamp(6, objComments.getCreated());

              // Execute the prepared statement
              st.executeUpdate();

          } catch (ServiceLocatorException sle) {
            throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
      } finally{
        XMIIDataSource.close(con, st);
    }
}

/**
 * Rewrites the text, modifier, modification time and DELETED flag of one comment and leaves the
 * five identity columns as they are. Because DELETED is taken from the object, a value other than
 * "T" makes a soft-deleted comment visible again, while null hides it from the filtered readers.
 */
public static final void updatePointComment(QPCommentsData objComments) throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;
    // The current time is used when no modification time is given, and as on insert, it is not
    // written back into the object.
    Timestamp modified = (objComments.getModified()==null) ? new Timestamp((new java.util.Date()).getTime())
                  :objComments.getModified();

    try{
                 con = XMIIDataSource.getConnection();

                 st = con.prepareStatement("UPDATE XMII_QPCOMMENTS SET COMMENTS=?, MODIFIEDBY=?, MODIFIED=?, DELETED=? " +
                     "WHERE CHARTNAME=? AND CHARTTYPE=? AND ELEMENTKEY=? AND CREATEDBY=? AND CREATED=?");

                 st.setString(1, objComments.getComments());
                 st.setString(2, objComments.getModifiedBy());
                 st.setTimestamp(3, modified);
                 st.setString(4, objComments.getDeleted());
                 st.setString(5, objComments.getChartName());
                 st.setString(6, objComments.getChartType());
                 st.setString(7, objComments.getElementKey());
                 st.setString(8, objComments.getCreatedBy());
                 st.setTimestamp(9, objComments.getCreated());

                 // Execute the prepared statement
                st.executeUpdate();

             } catch (ServiceLocatorException sle) {
              throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
        } finally{
           XMIIDataSource.close(con, st);
       }
}

/**
 * Suppressed points are matched on chart name and element key only, with no chart type, so a
 * suppression covers that element for every type of the chart.
 */
public static final boolean exists(QPSuppressedPointData data) throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;
    ResultSet rs = null;
    boolean exists=false;

    try{
            con = XMIIDataSource.getConnection();

        st = con.prepareStatement("SELECT ELEMENTKEY FROM XMII_QPSUPPDPOINTS WHERE CHARTNAME = ? AND ELEMENTKEY = ?");

        st.setString( 1, data.getChartName());
        st.setString( 2, data.getElementKey());

        // Execute the prepared statement and process ResultSet object
        rs = st.executeQuery();

        // Process the results
        exists = rs.next();

    } catch (ServiceLocatorException sle) {
            throw new SQLException("Unable to connect to datasource, " +
                                           sle.getMessage());

        } finally{
            XMIIDataSource.close(con, st, rs);
  }
    return exists;
}

/**
 * Returns only the element keys suppressed on one chart, in no defined order, and an empty list
 * when there are none.
 */
public static final List<String> getSuppressedPoints(String chartName) throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;
    ResultSet rs = null;
    ArrayList<String> list = new ArrayList<String>();

    try{
            con = XMIIDataSource.getConnection();

        st = con.prepareStatement( "SELECT ELEMENTKEY FROM XMII_QPSUPPDPOINTS WHERE CHARTNAME=?");

        st.setString( 1, chartName );

           // Execute the prepared statement and process ResultSet object
        rs = st.executeQuery();

          // Process the results
        while (rs.next()) {
                list.add(rs.getString(1));
        }

    } catch (ServiceLocatorException sle) {
            throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
         }finally {
              XMIIDataSource.close(con, st, rs);
  }

  return list;
    }

/**
 * Lists every suppression across all charts, ordered by chart name and then element key.
 */
public static final List<QPSuppressedPointData> getSuppressedPoints() throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;
    ResultSet rs = null;
    List<QPSuppressedPointData> list = new ArrayList<QPSuppressedPointData>();
    QPSuppressedPointData data;

    try{
        con = XMIIDataSource.getConnection();

        st = con.prepareStatement( "SELECT CHARTNAME, ELEMENTKEY, CREATEDBY, CREATED FROM XMII_QPSUPPDPOINTS ORDER BY CHARTNAME, ELEMENTKEY");

        // Execute the prepared statement and process ResultSet object
        rs = st.executeQuery();

        // Process the results
          while (rs.next()) {
               // The constructor receives chart name and element key, and creator and creation
               // time are set afterwards.
               data = new QPSuppressedPointData(rs.getString(1), rs.getString(2));
               data.setCreatedBy(rs.getString(3));
               data.setCreated(rs.getTimestamp(4));
               list.add(data);
             }

          } catch (ServiceLocatorException sle) {
           throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
       }finally {
              XMIIDataSource.close(con, st, rs);
  }
    return list;
}

/**
 * Unlike comments, suppressed points are removed outright. A pair that matches no row deletes
 * nothing and raises no error.
 */
public static final void deleteSuppressedPoints(QPSuppressedPointData objSupp)
throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;

    try{
                     con = XMIIDataSource.getConnection();

                      st = con.prepareStatement("DELETE FROM XMII_QPSUPPDPOINTS WHERE CHARTNAME=? AND ELEMENTKEY=?");

                      st.setString(1, objSupp.getChartName());
                      st.setString(2, objSupp.getElementKey());

                      // Execute the prepared statement
                      st.executeUpdate();

                  } catch (ServiceLocatorException sle) {
                   throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
             } finally{
                 XMIIDataSource.close(con, st);
         }
}

/**
 * Adds a suppression row, using the current time when the object has no creation time.
 */
public static final void insertSuppressedPoints(QPSuppressedPointData objSupp)
throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;
    Timestamp created = objSupp.getCreated()==null ? new Timestamp((new java.util.Date()).getTime())
                  :objSupp.getCreated();

    try{
                      con = XMIIDataSource.getConnection();

                         st = con.prepareStatement("INSERT INTO XMII_QPSUPPDPOINTS (CHARTNAME, ELEMENTKEY, CREATEDBY, CREATED)" +
                                                    " VALUES (?,?,?,?)");

                         st.setString(1, objSupp.getChartName());
                         st.setString(2, objSupp.getElementKey());
                         st.setString(3, objSupp.getCreatedBy());
                         st.setTimestamp(4, created);

                        // Execute the prepared statement
                        st.executeUpdate();

                  } catch (ServiceLocatorException sle) {
              throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
        } finally{
            XMIIDataSource.close(con, st);
        }
}

/**
 * Permanently removes every comment row of the chart, including flagged rows and all chart types,
 * and then every suppressed point of the chart. The two statements share one connection, and this
 * method does not roll back the first delete if the second one fails.
 */
public static final void delete(String chartName) throws SQLException
{
    Connection con = null;
    PreparedStatement  st = null;

    try{
                         con = XMIIDataSource.getConnection();

                          // Removes the chart's comments first, then its suppressed points
                          st = con.prepareStatement( "DELETE FROM XMII_QPCOMMENTS WHERE CHARTNAME = ?");

                          st.setString(1, chartName);

                          // Execute the prepared statement
                          st.executeUpdate();

                          // The first statement is closed here because the variable is reused, and
                          // the finally block only sees the second statement.
                          st.close();
                          st = con.prepareStatement( "DELETE FROM XMII_QPSUPPDPOINTS WHERE CHARTNAME = ?");

                          st.setString(1, chartName);

                          // Execute the prepared statement
                        st.executeUpdate();

                      } catch (ServiceLocatorException sle) {
                  throw new SQLException("Unable to connect to datasource, " + sle.getMessage());
          } finally{
                XMIIDataSource.close(con, st);
        }
    }
}
