/*
 * Answers a request with the list of known MDO paths as a single-column dataset named Path, with
 * one row per name. The rows are wrapped in the builder's query and dataset begin and end calls.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.mdo.core.MDOManager;

import java.sql.Types;
import java.util.List;

public final class MDOListProcessor extends Processor {
    /**
     * Constructor MDOListProcessor
     *
     * @param parent The parent MDOConnector.
     */
    public MDOListProcessor(final MDOConnector parent) {
        super(parent);
    }

    /**
     * Method processRequest
     *
     * @param data The request data.
     * 
     */
    public void processRequest(final QueryData data) throws Exception {
        boolean isSourceMDOQuery = false;
        // A missing or empty IsMDOQuery means true, while any other value goes through
        // parseBoolean, so only "true" in any letter case gives true.
        String isMDOQuery = data.getParameters().getParameter("IsMDOQuery");
        if (StringUtil.isNullOrEmpty(isMDOQuery)) {
            isSourceMDOQuery = true;
        } else {
            isSourceMDOQuery = Boolean.parseBoolean(isMDOQuery);
        }
        IBuilder builder = data.getBuilder();
        List<String> mdoList = MDOManager
                .fetchMDOList(isSourceMDOQuery);
        // One CHAR column; each name is printed as a string into it.
        MetaData[] md = MetaDataGenerator.generate(new String[]{"Path"},
                new int[]{Types.CHAR});
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(md);
        // An empty list still produces a dataset with metadata and no rows.
        for (String mdoName : mdoList) {
            builder.DataBegin();
            builder.PrintString(mdoName);
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }
}
