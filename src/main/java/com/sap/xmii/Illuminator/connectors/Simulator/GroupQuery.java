/*
 * Lists the simulator's tag groups as a two-column dataset of group name and parent group name,
 * one row per group, in the order the GroupCollection returns them. The tag collection passed in
 * is not used. Any exception raised while the dataset is built is logged and handed to
 * ErrorHandler instead of propagating to the caller.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.simulator.GroupCollection;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.simulator.TagGroup;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class GroupQuery extends Query {

    private boolean _IsDataQuery = false;

    @Override
    public boolean isDataQuery() {
        return _IsDataQuery;
    }

    public GroupQuery(Simulator sim) {
        super(sim);
    }

    /**
     * The column layout is fixed and does not depend on the request: GroupName and
     * ParentGroupName, both CHAR.
     */
    public MetaData[] processMetaData() {

        MetaData[] myMetaData = MetaDataGenerator.generate(
                new String[]{"GroupName", "ParentGroupName"},
                new int[]{Types.CHAR, Types.CHAR});
        myMetaData[0].setInternalDataType(1);
        myMetaData[1].setInternalDataType(1);

        return myMetaData;
    }

    @Override
    public void doQuery(TagCollection tags, QueryData data) {
        try {

            MetaData[] mydata = processMetaData();
            IDataConsumer myBuilder = data.getBuilder();
            myBuilder.DatasetStart();

            myBuilder.ProcessMetaData(mydata);
            GroupCollection groups = sim.getGroups();
            TagGroup[] tgArray = groups.getGroups();
            int length = tgArray.length;
            for (int i = 0; i < length; i++) {
                myBuilder.DataBegin();
                // Each group row holds exactly these two strings, and the parent name is printed
                // as the group returns it.
                myBuilder.PrintString(tgArray[i].getName());
                myBuilder.PrintString(tgArray[i].getParentName());
                myBuilder.DataEnd();
            }
            myBuilder.DatasetEnd();
        } catch (Exception ex) {
            // This is reached from any step inside the try, so a failure partway through the loop
            // leaves the rows already passed to the builder; the error goes both to the log and to
            // ErrorHandler.
            LOG.fatal(ex);
            ErrorHandler.handleError(this, ex);
        }
    }

    @SuppressWarnings("unused")
    private int CalcMaxRows(QueryData data) {
        int nRows = 0;
        int nMaxRows = Integer.MAX_VALUE;
        String sRows = data.getParameters().getParameter("RowCount");
        try {
            nMaxRows = Integer.parseInt(sRows);
            if (nMaxRows == 0) {
                nMaxRows = Integer.MAX_VALUE;
            }
        } catch (NumberFormatException e) {
            nMaxRows = Integer.MAX_VALUE;
        }

        return nRows;
    }

}
