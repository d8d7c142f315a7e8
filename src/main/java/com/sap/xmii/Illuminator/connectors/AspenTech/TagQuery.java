package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Query class to generate a list of tags that can be used in Illuminator Queries.
 */

public final class TagQuery
        extends Query implements IRequestProcessor
{

    // Constructor
    public TagQuery(IP21 connector)
    {
        // Call the super-class's constructor
        super(connector);
    }

    /**
     * Process a Tag List Query.  Query is generated from the configured properties of the Connector.
     * <p/>
     * Unlike regular Illuminator Queries, the TagList query does not pass on MetaData to the
     * QueryProcessor.  The database is queried for the tags, and the TagListProcessor object
     * actually creates the MetaData and ResultSet and processes it.
     *
     * @param data The QueryData entity.
     */
    public void processRequest(QueryData data)
    {
        // Create the DBQuery and TagListProcessor objects used to run and process the query
        DBQuery dbQuery = new DBQuery();
        Connection connection = this.getConnector().getConnection();
        TagListProcessor TP = new TagListProcessor(data);

        // Start building our query.
        boolean hasWhere = false;
        StringBuffer sQuery = new StringBuffer("");
        // Get table and columns from the connector.
        String strTable = this.getConnector().getParameters().strTagListTable;
        String strNameColumn = this.getConnector().getParameters().strTagListNameColumn;
        String strDescriptionColumn = this.getConnector().getParameters().strTagListDescriptionColumn;

        // Select clause
        if (this.getConnector().getParameters().getGroup() == null)
        {
            // A table name containing a space is wrapped in double quotes so the database reads it
            // as one identifier. Other names are inserted as configured.
            if (strTable.indexOf(" ") >= 0)
                sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM \"" + strTable + "\"");
            else
                sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM " + strTable);
        }
        else
        {
            //Add support for group search here.
            if (strTable.indexOf(" ") >= 0)
                sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM \"" + strTable + "\"");
            else
                sQuery.append("SELECT distinct " + strNameColumn + "," + strDescriptionColumn + " FROM " + strTable);
        }

        //Where Clause
        if (this.getConnector().getParameters().getMask() != null)
        {
            // Escape quotes so the mask cannot break out of the SQL literal
            String sMask = String.valueOf(this.getConnector().getParameters().getMask()).replace("'", "''");
            // hasWhere decides whether the mask joins an existing WHERE clause with AND or opens a
            // new one. Nothing earlier in this method sets it.
            if (hasWhere)
                sQuery.append(" AND " + strNameColumn + " LIKE '" + sMask + "'");
            else
                sQuery.append(" WHERE " + strNameColumn + " LIKE '" + sMask + "'");
        }

        //Order By clause
        sQuery.append(" ORDER BY " + strNameColumn);

        try
        {
            //Run the query
            ResultSet rs = dbQuery.query(sQuery.toString(), connection, this.getConnector().getParameters().getRowCount());
            // A null result set means there is nothing to process, so no metadata or rows are
            // emitted for this request.
            if (rs != null)
            {
                // The generated metadata must line up with the SELECT order: name column first,
                // description column second.
                TP.processData(rs, this.processMetaData());
            }
        }
        catch (SQLException ex)
        {
            ErrorHandler.handleError(this, ex);
        }
        finally
        {
            // Runs on success and on SQLException, so the query resources are released either way.
            dbQuery.close();
        }

    }

    /**
     * Get the TagList processed MetaData
     * @return The processed MetaData
     */
    private MetaData[] processMetaData()
    {
        // Two columns, TagName and Description, each given type code 1. Their order matches the
        // two selected columns.
        MetaData[] myMetaData = MetaDataGenerator.generate(
                new String[]{"TagName", "Description"}, new int[]{Types.CHAR, Types.CHAR});
        return myMetaData;
    }

}
