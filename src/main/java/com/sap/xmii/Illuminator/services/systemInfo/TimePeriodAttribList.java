/*
 * Lists every configured time period as a single nine-column dataset, sorted by name under the
 * session locale. The metadata is built first, and each period then becomes one row whose values
 * follow the same column order. Any exception after QueryBegin is recorded as a fatal message, and
 * QueryComplete is still called.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.localization.NamedObjectComparator;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.Illuminator.time.TimePeriodManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Class that builds a list of all
 * time periods configured in Illuminator system.
 */
public class TimePeriodAttribList implements IRequestProcessor {

    /**
     * Handles the request and builds the Time List.
     *
     * @param data information from the request servlet
     */
    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        // The nine names and the nine types are matched by position. They must also match the
        // order of the PrintString calls in the loop below.
        MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{
                "Name", "Description",
                "Day", "StartTime", "Duration", "DurationUnits", "StartDate", "EndDate", "Format"},
                new int[]{
                        Types.CHAR, Types.CHAR,
                        Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR,
                        Types.CHAR, Types.CHAR, Types.CHAR
                });

        builder.QueryBegin();

        try {
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);

            // Collections.sort below sorts this returned list in place.
            List<TimePeriod> timePeriods = TimePeriodManager.list();

            //sort via localized name, using the session locale
            Locale locale = SessionHandler.getLocale(data.getRequest());
            NamedObjectComparator comparator = new NamedObjectComparator(locale);
            Collections.sort(timePeriods, comparator);

            for (TimePeriod timePeriod : timePeriods) {
                builder.DataBegin();
                builder.PrintString(timePeriod.getName());
                // Null optional fields are printed as "---" rather than as null. Name and Format
                // are printed exactly as returned.
                builder.PrintString(timePeriod.getDescription() == null ? "---" : timePeriod.getDescription());
                builder.PrintString(timePeriod.getDay() == null ? "---" : timePeriod.getDay());
                builder.PrintString(timePeriod.getStartTimeString() == null ? "---" : timePeriod.getStartTimeString());
                builder.PrintString(timePeriod.getDuration() == null ? "---" : timePeriod.getDuration());
                builder.PrintString(timePeriod.getDurationUnit() == null ? "---" : timePeriod.getDurationUnit());
                builder.PrintString(timePeriod.getStartDate() == null ? "---" : timePeriod.getStartDate());
                builder.PrintString(timePeriod.getEndDate() == null ? "---" : timePeriod.getEndDate());
                builder.PrintString(timePeriod.getFormat());
                builder.DataEnd();
            }

            builder.DatasetEnd();
        } catch (Exception e) {
            // The message includes the exception's toString text, which gives its class name and
            // detail.
            data.getMessageStore().addFatalMessage("Unable to retreive timer periods, " + e);
        }

        // Kept outside the try so the query is closed even when listing or sorting fails.
        builder.QueryComplete();
    }
}
