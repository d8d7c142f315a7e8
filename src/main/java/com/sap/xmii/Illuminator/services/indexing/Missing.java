/*
 * Answers a request by looking up the index type named in the Type parameter, asking
 * IndexingManager for its missing entries and streaming them as one dataset with Name, Reference
 * and Detail text columns. Any failure becomes a fatal message plus an empty query.
 */
package com.sap.xmii.Illuminator.services.indexing;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.indexing.IndexInfo;
import com.sap.xmii.indexing.IndexType;
import com.sap.xmii.indexing.IndexingManager;

import java.sql.Types;
import java.util.List;

public class Missing implements IRequestProcessor {

    @Override
    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        try {
            String type = data.getParameters().getParameter("Type");
            IndexType itype = IndexType.lookup(type);
            // An unknown type name yields a null lookup, which is turned into an exception so the
            // catch block reports it.
            if (itype == null)
                throw new Exception("Invalid index type");
            List<IndexInfo> results = IndexingManager.missing(itype);
            builder.QueryBegin();
            builder.DatasetStart();
            MetaData metaData[] =
                    MetaDataGenerator.generate(new String[]{"Name", "Reference", "Detail"},
                            new int[]{Types.VARCHAR, Types.VARCHAR, Types.VARCHAR});
            builder.ProcessMetaData(metaData);
            // Each row follows the metadata column order: index name, full path, then detail.
            for (IndexInfo info : results) {
                builder.DataBegin();
                builder.PrintString(info.getIndex());
                builder.PrintString(info.getFullpath());
                builder.PrintString(info.getDetail());
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception x) {
            // On failure the error is recorded, and a query is still opened and completed with no
            // dataset, so the consumer receives a finished response.
            data.getMessageStore().addFatalMessage("Unable to to get missing, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
