/*
 * Answers a granularity list request by writing one dataset with two columns, Granularity and
 * GranularityKey, through the request's builder, with one row for each offered granularity from
 * NONE and RAW up to YEAR. processRequest decides which optional rows appear from two inputs: the
 * KPI definition named by the request, if there is one, and the ValidateGranularity flag. The five
 * private print helpers each write one fixed minute row, so the branches that offer minute
 * granularities can share them.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.sdk.KPIGranularity;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;

public class GranularityListProcessor extends Processor {
    public GranularityListProcessor(KPIConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        User user = SessionHandler.getUser(data.getRequest());
        IBuilder builder = data.getBuilder();
        String kpiPath = data.getParameters().getParameter(KPI_PARAM);
        // Stays null when no KPI path is given, and every later check tests for null first; the
        // list then holds only the fixed rows NONE, RAW, HOUR, DAY, WEEK, MONTH and YEAR.
        KPIDefinition kpiDef = null;
        if (!StringUtil.isNullOrEmpty(kpiPath)) {
            kpiDef = KPIManager.loadDefinition(kpiPath, user);
        }

        // Every row below must print exactly two strings to match these two VARCHAR columns: the
        // granularity's name first, then its key.
        MetaData[] md = MetaDataGenerator.generate(new String[]{"Granularity", "GranularityKey",}, new int[]{Types.VARCHAR, Types.VARCHAR});
        // Builder calls follow a fixed nesting: query begin, dataset start, metadata, then a
        // DataBegin/DataEnd pair for each row, then dataset end and query complete; rows appear in
        // the order they are written, finest first.
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(md);
        builder.DataBegin();
        builder.PrintString(KPIGranularity.NONE.getName());
        builder.PrintString("XLI_KPI_GRAN_NONE");
        builder.DataEnd();

        builder.DataBegin();
        builder.PrintString(KPIGranularity.RAW.getName());
        builder.PrintString("XLI_KPI_GRAN_RAW");
        builder.DataEnd();
        String validateForGranularity = data.getParameters().getParameter("ValidateGranularity");
        // Only a value of "true", in any letter case, turns validation on; a missing, empty or
        // different value takes the else branch.
        if(!StringUtil.isNullOrEmpty(validateForGranularity) && validateForGranularity.equalsIgnoreCase("true") ) {
            // A non-equidistant KPI with the quarter-and-minutes flag gets all five minute rows,
            // the same result as without validation.
            if (kpiDef != null && !kpiDef.isEquidistant() && kpiDef.isQuarterAndMinutesGranularity()) {
                print5(builder);
                print10(builder);
                print15(builder);
                print20(builder);
                print30(builder);
            } else if (kpiDef != null && kpiDef.isEquidistant() && kpiDef.isQuarterAndMinutesGranularity()) {
                // For an equidistant KPI the collection interval string picks the minute rows: "1"
                // or "5" give all five, "10" gives 10, 20 and 30, "15" gives 15 and 30, "20" gives
                // only 20, "30" gives only 30, and any other value gives none. For example,
                // interval "15" skips 5, 10 and 20 and prints just the 15- and 30-minute rows.
                if (kpiDef.getEquidistantDataCollectionInterval().equalsIgnoreCase("1") || kpiDef.getEquidistantDataCollectionInterval().equalsIgnoreCase("5")) {
                    print5(builder);
                    print10(builder);
                    print15(builder);
                    print20(builder);
                    print30(builder);

                } else if (kpiDef.getEquidistantDataCollectionInterval().equalsIgnoreCase("10")) {
                    print10(builder);
                    print20(builder);
                    print30(builder);
                } else if (kpiDef.getEquidistantDataCollectionInterval().equalsIgnoreCase("15")) {
                    print15(builder);
                    print30(builder);
                } else if (kpiDef.getEquidistantDataCollectionInterval().equalsIgnoreCase("20")) {
                    print20(builder);
                } else if (kpiDef.getEquidistantDataCollectionInterval().equalsIgnoreCase("30")) {
                    print30(builder);
                }
            }
        }
        else{
            // Without validation the interval is not read; the quarter-and-minutes flag alone adds
            // all five minute rows.
            if (kpiDef != null && kpiDef.isQuarterAndMinutesGranularity()) {
                print5(builder);
                print10(builder);
                print15(builder);
                print20(builder);
                print30(builder);
            }
        }
        builder.DataBegin();
        builder.PrintString(KPIGranularity.HOUR.getName());
        builder.PrintString("XLI_KPI_GRAN_HOUR");
        builder.DataEnd();

        builder.DataBegin();
        builder.PrintString(KPIGranularity.DAY.getName());
        builder.PrintString("XLI_KPI_GRAN_DAY");
        builder.DataEnd();

        builder.DataBegin();
        builder.PrintString(KPIGranularity.WEEK.getName());
        builder.PrintString("XLI_KPI_GRAN_WEEK");
        builder.DataEnd();

        builder.DataBegin();
        builder.PrintString(KPIGranularity.MONTH.getName());
        builder.PrintString("XLI_KPI_GRAN_MONTH");
        builder.DataEnd();

        // Quarter is offered when either the quarter-and-minutes flag or the quarter-only flag is
        // set, and never when no KPI was loaded.
        if (kpiDef != null && (kpiDef.isQuarterAndMinutesGranularity() || kpiDef.isQuarterGranularity())) {
            builder.DataBegin();
            builder.PrintString(KPIGranularity.QUARTER.getName());
            builder.PrintString("XLI_KPI_GRAN_QUARTER");
            builder.DataEnd();
        }

        builder.DataBegin();
        builder.PrintString(KPIGranularity.YEAR.getName());
        builder.PrintString("XLI_KPI_GRAN_YEAR");
        builder.DataEnd();

        builder.DatasetEnd();
        builder.QueryComplete();
    }

    /**
     * Each print helper writes one complete row, name then key, so it must be called between
     * DatasetStart and DatasetEnd.
     */
    private void print5(IBuilder builder) {
        builder.DataBegin();
        builder.PrintString(KPIGranularity.FIVE_MINUTES.getName());
        builder.PrintString("XLI_KPI_GRAN_5MIN");
        builder.DataEnd();
    }

    private void print10(IBuilder builder) {
        builder.DataBegin();
        builder.PrintString(KPIGranularity.TEN_MINUTES.getName());
        builder.PrintString("XLI_KPI_GRAN_10MIN");
        builder.DataEnd();
    }

    private void print15(IBuilder builder) {
        builder.DataBegin();
        builder.PrintString(KPIGranularity.FIFTEEN_MINUTES.getName());
        builder.PrintString("XLI_KPI_GRAN_15MIN");
        builder.DataEnd();
    }

    private void print20(IBuilder builder) {
        builder.DataBegin();
        builder.PrintString(KPIGranularity.TWENTY_MINUTES.getName());
        builder.PrintString("XLI_KPI_GRAN_20MIN");
        builder.DataEnd();
    }

    private void print30(IBuilder builder) {
        builder.DataBegin();
        builder.PrintString(KPIGranularity.THIRTY_MINUTES.getName());
        builder.PrintString("XLI_KPI_GRAN_30MIN");
        builder.DataEnd();
    }

    /**
     * Name of the request parameter that holds the KPI path read at the start of processRequest.
     */
    private static final String KPI_PARAM = "KPI";
}
