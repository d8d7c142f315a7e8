/*
 * Answers a KPI info request by loading the KPI definition named in the request and writing one
 * dataset with a single row: the KPI's general data, type, target and threshold bands. The column
 * layout is chosen from the KPI type before any output. POSITIVE and NEGATIVE use 16 columns with
 * one set of red, yellow and green bounds, while BIDIRECTIONAL uses 20 columns with upper and
 * lower red and yellow bands around green. The values are then printed in the same order as the
 * chosen columns, so the column list and the print calls must change together.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.ibm.icu.util.TimeZone;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.sdk.KPIType;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.system.SessionHandler;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Map;

public class InfoProcessor extends Processor {
    public InfoProcessor(KPIConnector parent) {
        super(parent);
    }

    @Override
    public void processRequest(QueryData data) throws Exception {
        User user = SessionHandler.getUser(data.getRequest());
        IBuilder builder = data.getBuilder();
        String kpiPath = data.getParameters().getParameter(KPI_PARAM);
        // A missing or empty KPI parameter fails the request with a KPIValidationException before
        // anything is written to the builder.
        if (StringUtil.isNullOrEmpty(kpiPath)) {
            throw new KPIValidationException("NO_KPI_PARAM");
        }
        KPIDefinition kpiDef = KPIManager.loadDefinition(kpiPath, user);
        // Name, creation, modification and custom property values come from this object metadata;
        // description, timezone, type, target and thresholds come from the definition itself.
        ObjectMeta metaData = kpiDef.getMetaData();
        MetaData[] md = null;
        // The first ten columns, Name through Target, are shared by both layouts; only the
        // threshold columns that follow differ.
        if (kpiDef.getKpiType().equals(KPIType.POSITIVE) || kpiDef.getKpiType().equals(KPIType.NEGATIVE)) {
            md = MetaDataGenerator.generate(
                    new String[]{"Name", "Description", "Created", "CreatedBy", "Modified", "ModifiedBy", "Timezone", "CustomProperties",
                            "Type", "Target", "Red_From", "Red_To", "Yellow_From", "Yellow_To", "Green_From",
                            "Green_To"},
                    new int[]{Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                            Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE});
        } else {
            if (kpiDef.getKpiType().equals(KPIType.BIDIRECTIONAL)) {
                md = MetaDataGenerator.generate(
                        new String[]{"Name", "Description", "Created", "CreatedBy", "Modified", "ModifiedBy", "Timezone", "CustomProperties",
                                "Type", "Target", "Upper_Red_From", "Upper_Red_To", "Upper_Yellow_From","Upper_Yellow_To", "Green_From", "Green_To", "Lower_Yellow_From", "Lower_Yellow_To", "Lower_Red_From", "Lower_Red_To"},
                        new int[]{Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
                                Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE, Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE
                              });
            }
        }
        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(md);
        builder.DataBegin();
        builder.PrintString(metaData.getName());
        builder.PrintString(kpiDef.getKpiDescription());
        Timestamp time = metaData.getCreated();
        // A missing timestamp is printed as Long.MIN_VALUE rather than skipped, so the row keeps
        // one value for each column.
        if (time != null) {
            builder.PrintTimestamp(time.getTime());
        } else {
            builder.PrintTimestamp(Long.MIN_VALUE);
        }
        builder.PrintString(metaData.getCreatedBy());
        time = metaData.getModified();
        if (time != null) {
            builder.PrintTimestamp(time.getTime());
        } else {
            builder.PrintTimestamp(Long.MIN_VALUE);
        }
        builder.PrintString(metaData.getModifiedBy());
        // When the definition has no timezone, the ID of the ICU default time zone is printed
        // instead.
        if(kpiDef.getTimezone() != null) {
            builder.PrintString(kpiDef.getTimezone().getID());
        }
        else{
            builder.PrintString(TimeZone.getDefault().getID());
        }

        Map<String, String> customProps = metaData.getCustomProperties();
        // Custom properties are flattened into one string, with ';' passed as the separator, so
        // they fit the single CustomProperties column.
        builder.PrintString(StringUtil.makeNVList(customProps, ";", false));
        builder.PrintString(kpiDef.getKpiType().getName());
        // Any failure to parse the stored target falls back to 100, for example null or a
        // non-numeric text such as "abc"; Double.parseDouble(null) throws a NullPointerException,
        // which the catch also handles.
        double target = 100;
        try {
            target = Double.parseDouble(kpiDef.getTargetValue());
        } catch (Exception e) {
            target = 100;
        }
        builder.PrintDouble(target);
        if (kpiDef.getKpiType().equals(KPIType.POSITIVE) || kpiDef.getKpiType().equals(KPIType.NEGATIVE)) {
            // These six values fill Red_From through Green_To, in column order.
            builder.PrintDouble(kpiDef.getFromValue_Red());
            builder.PrintDouble(kpiDef.getToValue_Red());
            builder.PrintDouble(kpiDef.getFromValue_Yellow());
            builder.PrintDouble(kpiDef.getToValue_Yellow());
            builder.PrintDouble(kpiDef.getFromValue_Green());
            builder.PrintDouble(kpiDef.getToValue_Green());

        } else {
            if (kpiDef.getKpiType().equals(KPIType.BIDIRECTIONAL)) {
                // The plain red and yellow getters fill the Upper_ columns, green sits in the
                // middle, and the LowerYellow and LowerRed getters fill the last four columns.
                builder.PrintDouble(kpiDef.getFromValue_Red());
                builder.PrintDouble(kpiDef.getToValue_Red());
                builder.PrintDouble(kpiDef.getFromValue_Yellow());
                builder.PrintDouble(kpiDef.getToValue_Yellow());
                builder.PrintDouble(kpiDef.getFromValue_Green());
                builder.PrintDouble(kpiDef.getToValue_Green());
                builder.PrintDouble(kpiDef.getFromValue_LowerYellow());
                builder.PrintDouble(kpiDef.getToValue_LowerYellow());
                builder.PrintDouble(kpiDef.getFromValue_LowerRed());
                builder.PrintDouble(kpiDef.getToValue_LowerRed());
            }
        }
        builder.DataEnd();
        builder.DatasetEnd();
        builder.QueryComplete();
    }

    /**
     * Name of the request parameter that holds the KPI path; it is required here, unlike in the
     * granularity list.
     */
    private static final String KPI_PARAM = "KPI";
}
