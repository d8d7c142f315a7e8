package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

/**
 * TimePeriodDetails
 * processRequest returns the start and end times of the request's time period
 * and adds a fatal message if they cannot be retrieved
 */
public class TimePeriodDetails implements IRequestProcessor {
    /**
     * processRequest returns the start and end times of the request's time period
     * and adds a fatal message if they cannot be retrieved
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        // Both columns use type -5 and the values are written with PrintLong, so the start and end
        // times go out as raw long numbers, not as formatted dates.
        IDataConsumer builder = data.getBuilder();
        MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"StartDate", "EndDate"}, new int[]{Types.BIGINT,Types.BIGINT});
        builder.QueryBegin();
        try {
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);
            builder.DataBegin();
            builder.PrintLong(data.getQueryTimes().getStartTime());
            builder.PrintLong(data.getQueryTimes().getEndTime());        
            builder.DataEnd();
            // A failure partway through can leave the dataset open. The fatal message is added
            // anyway, and QueryComplete still runs below so the response is always closed.
            builder.DatasetEnd();
        } catch(Exception e){
            data.getMessageStore().addFatalMessage("Unable to retrieve time periods details, " + e);
        }  
        // This runs after both success and failure, pairing with the QueryBegin call above.
        builder.QueryComplete();
    }
}
