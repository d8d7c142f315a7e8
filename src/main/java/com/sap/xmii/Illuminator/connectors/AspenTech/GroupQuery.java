/*
 * Answers a request by passing its QueryData to a TagListProcessor, together with column metadata
 * for a result of two CHAR columns: a group name and its parent group name. processMetaData builds
 * that metadata again on every request.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public final class GroupQuery extends Query implements IRequestProcessor
{

    public GroupQuery(IP21 connector)
    {
        super(connector);
    }

    /**
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData data)
    {
        TagListProcessor TP = new TagListProcessor(data);

        try
        {
            // The first two arguments are passed as null, so only the metadata describes the
            // output columns.
            TP.processData(null, null, processMetaData());

        }
        catch (Exception e)
        {
            // errors are ignored
        }
    }

    private MetaData[] processMetaData()
    {
        String[] saColNames =
        {
            "GroupName", "ParentGroupName"
        };
        // Each type matches the column name at the same index in saColNames, so both arrays must
        // keep the same length and order.
        int[] saColTypes =
        {
            Types.CHAR, Types.CHAR
        };

        MetaData[] myMetaData = MetaDataGenerator.generate(saColNames, saColTypes);

        return myMetaData;
    }

}
