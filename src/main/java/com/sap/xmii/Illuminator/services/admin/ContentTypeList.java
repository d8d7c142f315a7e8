/*
 * Lists the content types known to ResponseHeaderManager as a one-column CHAR dataset named
 * ResourceContentType, with one row per entry, written through the request's builder. Failures are
 * logged and turned into a fatal message on the request's message store.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.security.ResponseHeaderManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

public class ContentTypeList implements IRequestProcessor {
    private static final Logger LOG = new Logger(ContentTypeList.class);

    public ContentTypeList() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData data) {
        try{
        	String[] contentTypeList = ResponseHeaderManager.getContentTypeList();
            SessionHandler.getLocalizer(data.getRequest());
            // The column name is a fixed string rather than a localized label.
            MetaData[] myMetaData= MetaDataGenerator.generate(new String[]{
        			"ResourceContentType"},
                new int[]{Types.CHAR});
            IDataConsumer builder=data.getBuilder();
            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);
        	for(int i = 0; i < contentTypeList.length; i++){
                builder.DataBegin();
                builder.PrintString(contentTypeList[i]);
                builder.DataEnd();
        	}
            builder.DatasetEnd();
            builder.QueryComplete();
        }catch(Exception e){
            LOG.error("ContentTypeList Failure", e);
            data.getMessageStore().addFatalMessage(e.toString());
            // The error path still issues QueryBegin and QueryComplete, so the response is a
            // completed query that carries the fatal message instead of having no output.
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
            return;
        }

    }

}
