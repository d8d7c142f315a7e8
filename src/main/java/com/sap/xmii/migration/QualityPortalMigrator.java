/*
 * Moves suppressed chart points from the XMII_QPSUPRSDPOINT table into storage handled by
 * QualityPortalManager. All rows are read into memory first and each is saved. Only after every
 * save returns is the old table emptied, so a failed save leaves the old rows in place for a later
 * run.
 */
package com.sap.xmii.migration;

import com.sap.xmii.Illuminator.qualityPortal.QPSuppressedPointData;
import com.sap.xmii.Illuminator.qualityPortal.QualityPortalManager;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QualityPortalMigrator {
    private static final Logger LOG = new Logger(QualityPortalMigrator.class);

    public static final void migrateSuppressedPointsData() throws Exception {
        List<QPSuppressedPointData> oldData = getSuppressedPointsFromOldTable();
        // An empty table skips both the logging and the DELETE.
        if(oldData.size() > 0) {
            LOG.warn("Migrating " + oldData.size() + " suppressed points");
            for(QPSuppressedPointData data : oldData) {
                QualityPortalManager.save(data);
            }
            //clean old data
            deleteSuppressedPointsInOldTable();
        }
    }

    private static List<QPSuppressedPointData> getSuppressedPointsFromOldTable() throws Exception {
        Connection con = null;
        PreparedStatement st = null;
        ResultSet results = null;
        List<QPSuppressedPointData> list = new ArrayList<QPSuppressedPointData>();
        try {
            con = XMIIDataSource.getConnection();
            // Ordering by chart name and element key fixes the save order; the creator and
            // creation timestamp of each row are copied onto its data object.
            st = con.prepareStatement("SELECT CHARTNAME, ELEMENTKEY, CREATEDBY, CREATED FROM XMII_QPSUPRSDPOINT ORDER BY CHARTNAME, ELEMENTKEY");
            results = st.executeQuery();

            while(results.next()) {
                QPSuppressedPointData data = new QPSuppressedPointData(results.getString(1), results.getString(2));
                data.setCreatedBy(results.getString(3));
                data.setCreated(results.getTimestamp(4));
                list.add(data);
            }

        } catch (ServiceLocatorException ex) {
            // A ServiceLocatorException from obtaining the connection is rethrown as SQLException
            // keeping only its message, so callers see it as a database failure.
            throw new SQLException("Unable to connect to datasource, " + ex.getMessage());
        }
        finally{
            XMIIDataSource.close(con, st, results);
        }
        return list;
    }

    private static void deleteSuppressedPointsInOldTable() throws Exception {
        Connection con = null;
        PreparedStatement st = null;
        try {
            con = XMIIDataSource.getConnection();
            // The DELETE has no WHERE clause and clears the entire table.
            st = con.prepareStatement("DELETE FROM XMII_QPSUPRSDPOINT");
            st.executeUpdate();
            st.close();
        } catch (ServiceLocatorException ex) {
            throw new SQLException("Unable to connect to datasource, " + ex.getMessage());
        }
        finally{
            XMIIDataSource.close(con, st);
        }
    }
}
