/*
 * Lists where a named object is used in the index. Type selects the index type and Name the
 * object, and matches come back as a Name/Detail dataset built from each entry's full path and
 * detail. Type may hold a comma-separated second token, and when that token is exactly Entity,
 * entity usages are gathered through the same result list.
 */
package com.sap.xmii.Illuminator.services.indexing;

import com.sap.lhcommon.util.StringUtil;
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

public class Usage implements IRequestProcessor {

    @Override
    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        try {
            String type = data.getParameters().getParameter("Type");
            // Only the first comma-separated token picks the primary index type, so for "X,Entity"
            // the primary type is X.
            String[] types = type.split(",");
            type = types[0];
            IndexType itype = IndexType.lookup(type);
            if (itype == null)
                throw new Exception("Invalid index type");
            String name = data.getParameters().getParameter("Name");
            if (name == null)
                throw new Exception("Invalid Parameters");
            List<IndexInfo> results = IndexingManager.list(itype, name);
            // A second token other than Entity, as in "X,Other", is ignored. With Entity, that
            // token is looked up as its own index type, and listForEntity receives the primary
            // results list, which is the list the output loop reads afterwards.
            if (types.length > 1 && StringUtil.equals(types[1], "Entity")) {
                type = types[1];
                if (!StringUtil.isNullOrEmpty(type)) {
                    itype = IndexType.lookup(type);
                    if (itype == null)
                        throw new Exception("Invalid index type");
                    IndexingManager.listForEntity(itype, name, results);
                }
            }
            builder.QueryBegin();
            builder.DatasetStart();
            MetaData metaData[] =
                    MetaDataGenerator.generate(new String[]{"Name", "Detail"},
                            new int[]{Types.VARCHAR, Types.VARCHAR});
            builder.ProcessMetaData(metaData);
            for (IndexInfo info : results) {
                builder.DataBegin();
                // The Name column carries the entry's full path, not its index name.
                builder.PrintString(info.getFullpath());
                builder.PrintString(info.getDetail());
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception x) {
            data.getMessageStore().addFatalMessage("Unable to to get usage, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
