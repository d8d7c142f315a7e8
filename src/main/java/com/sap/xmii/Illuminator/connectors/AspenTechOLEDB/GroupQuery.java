package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

/**
 * Query class to generate a list of groups that can be used in Illuminator Queries.
 */

public final class GroupQuery
        extends Query implements IRequestProcessor
{

    /**
     * Constructor
     * @param connector The Connector that is using this object to process a query.
     */
    public GroupQuery(IP21OLEDB connector)
    {
        super(connector);
    }

    /**
     * Process a Group List Query.
     * <p/>
     * Unlike regular Illuminator Queries, the GroupList query does not pass on MetaData to the
     * QueryProcessor.  No database query is run; the TagListProcessor object is given no
     * result data and creates the MetaData itself.
     *
     * @param data QueryData object for the request.
     */
    public void processRequest(QueryData data)
    {
        // Groups are emitted through TagListProcessor with no result set, so only the metadata
        // shape is produced.
        TagListProcessor TP = new TagListProcessor(data);

        // Begin and complete are sent here because the processor is not given a query to run.
        data.getBuilder().QueryBegin();
        try
        {
            // add the group query here

            TP.processData(null, null, this.processMetaData());
        }
        catch (Exception e)
        {
            // The exception message is passed on as given and may be null. Processing continues to
            // QueryComplete.
            data.getBuilder().QueryError(e.getMessage());
        }
        // Sent after both the success and the error paths, so the builder always receives a
        // completion.
        data.getBuilder().QueryComplete();
    }

    /**
     * Get the Groups processed MetaData
     * @return The processed MetaData
     */
    private MetaData[] processMetaData()
    {
        // modify this as needed for your database
        MetaData[] myMetaData = MetaDataGenerator.generate(
                new String[]{"GroupName", "ParentGroupName"}, new int[]{Types.CHAR, Types.CHAR});
        // Two string-typed columns, GroupName and ParentGroupName, each with type code 1.
        return myMetaData;
    }

}
