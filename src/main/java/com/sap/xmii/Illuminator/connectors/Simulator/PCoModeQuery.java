/*
 * Answers a mode-list request with two datasets in order. First come the PCo modes from
 * QueryFactory, written by ListProcessor under a ModeName column. Then comes a fixed features
 * dataset with "Tag Features" and "Supported" columns and two rows, which mark Secondaries and
 * Metadata each with the string "1".
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class PCoModeQuery extends Query {

    private boolean _IsDataQuery = false;
    @Override
    public boolean isDataQuery() { return _IsDataQuery; }

    public PCoModeQuery(Simulator sim) {
        super(sim);
    }

    @Override
    public void doQuery(TagCollection tags, QueryData data) {

        tags.getMetaData();

        ListProcessor LP = new ListProcessor(data.getBuilder());

        LP.processData(QueryFactory.getPCoModes(), "ModeName");

        // Called after the mode list is processed, so the features dataset comes second on the
        // same builder.
        addFeaturesRowsetInModeList(data);
    }

    private void addFeaturesRowsetInModeList(QueryData data) {
        IBuilder builder = data.getBuilder();

        MetaData[] featuresMetadata = MetaDataGenerator.generate(new String[]{"Tag Features", "Supported"}, new int[]{Types.VARCHAR, Types.VARCHAR});
        builder.DatasetStart();
        builder.ProcessMetaData(featuresMetadata);

        builder.DataBegin();
        builder.PrintString("Secondaries");
        builder.PrintString("1");
        builder.DataEnd();
        builder.DataBegin();
        builder.PrintString("Metadata");
        builder.PrintString("1");
        builder.DataEnd();

        builder.DatasetEnd();
    }
}
