package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Lists columns supported by the AlarmHistory mode.
 */
public final class HistoryColQuery extends Query implements IRequestProcessor {
    /**
     * Constructor
     * @param alarmsuite reference to this connector
     */
    public HistoryColQuery(AlarmSuite alarmsuite) {
        super(alarmsuite);
    }

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData wrapper) {
        ListProcessor LP = new ListProcessor(wrapper.getBuilder());
        new HistoryColumns();
        LP.processData(HistoryColumns.Columns, "ColumnName");
    }

}
