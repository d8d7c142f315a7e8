/*
 * Lists every KPI file that FileManager finds with extension kpib, followed by those with kpic, as
 * a one-column CHAR dataset named File written through the request's builder.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.FileManager;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class KPIListProcessor extends Processor {
    public KPIListProcessor(KPIConnector parent) {
        super(parent);
    }

    public void processRequest(QueryData data) throws Exception {
        List<String> compositeKPIList = FileManager.searchFileByExtension("kpic");
        List<String> baseKPIList = FileManager.searchFileByExtension("kpib");
        List<String> kpiList = new ArrayList<String>();
        kpiList.addAll(baseKPIList);
        kpiList.addAll(compositeKPIList);
        IBuilder builder = data.getBuilder();
        builder.QueryBegin();
        builder.DatasetStart();
        MetaData[] md = MetaDataGenerator.generate(new String[]{"File"},
                new int[]{Types.CHAR});
        builder.ProcessMetaData(md);
        // Each path becomes its own data row between DataBegin and DataEnd, and no sorting or
        // de-duplication is done here.
        for (String kpi : kpiList) {
            builder.DataBegin();
            builder.PrintString(kpi);
            builder.DataEnd();
        }
        builder.DatasetEnd();
        builder.QueryComplete();
    }
}
