/*
 * Lists the simulator's query modes as a non-data query: ListProcessor writes the names from
 * QueryFactory.getModes() to the request's builder under the column name ModeName.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

public final class ModeQuery extends Query{
    private boolean _IsDataQuery = false;
    @Override
    public boolean isDataQuery()      { return _IsDataQuery; }
    public ModeQuery (Simulator sim)
    {
        super (sim);
    }


    @Override
    public void doQuery(TagCollection tags, QueryData data) {
        tags.getMetaData();
        ListProcessor LP = new ListProcessor(data.getBuilder() );
        LP.processData(QueryFactory.getModes(), "ModeName");
    }

}
