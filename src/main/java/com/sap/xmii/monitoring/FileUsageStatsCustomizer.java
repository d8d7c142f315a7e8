/*
 * Adjusts the generic database reader for FileUsageStats so results can be limited to files whose
 * path starts with a given prefix. The object-level customize adds a fullPath attribute filter
 * when a prefix is set. The SQL-level customize joins the file table to the path table and adds
 * the prefix match, but only when the query contains XMII_PATHS. A null path leaves the attribute
 * filters unchanged and adds no path criteria.
 */
package com.sap.xmii.monitoring;

import com.sap.xmii.common.sql.Column;
import com.sap.xmii.common.sql.Parameter;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.common.sql.Table;
import com.sap.xmii.common.sql.criteria.SimpleMatch;
import com.sap.xmii.dao.query.AttributeFilter;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReaderCustomizer;

public class FileUsageStatsCustomizer implements DatabaseObjectReaderCustomizer<FileUsageStats> {

    /**
     * Path prefix to match; null disables the path restriction.
     */
    private String m_path;

    public FileUsageStatsCustomizer(String path) {
        m_path = path;
    }

    @Override
    public void customize(ObjectQuery<FileUsageStats> objQuery) {
        if (m_path != null) {
            AttributeFilter filter = objQuery.getAttributeFilter("fullPath");
            // Adds the filter only if none exists yet, so repeated calls do not create duplicate
            // fullPath filters.
            if (filter == null) {
                objQuery.getAttributeFilters().add(new AttributeFilter("fullPath"));
            }
        }
    }

    @Override
    public void customize(ObjectList<FileUsageStats> objList, ObjectQuery<FileUsageStats> objQuery) {
        // nothing
    }

    @Override
    public void customize(Query sqlQuery) {
        Table fileTable = sqlQuery.getTable("XMII_FILES");
        Column filePathid = fileTable.getColumn("PATHID");
        Table pathTable = sqlQuery.getTable("XMII_PATHS");
        if (pathTable != null) {
            Column pathid = pathTable.getColumn("ID");
            // Links each file row to its path row so FULLPATH can be matched.
            sqlQuery.addEquiJoin(filePathid, pathid);
            // Appends "%" to make a prefix match. For example, "/Default/Reports" matches
            // "/Default/Reports/x" and also "/Default/Reports2".
            if (m_path != null)
                sqlQuery.addCriteria(new SimpleMatch<>(pathTable.getColumn("FULLPATH"), "LIKE", new Parameter<String>(m_path + "%")));
        }
    }

}
