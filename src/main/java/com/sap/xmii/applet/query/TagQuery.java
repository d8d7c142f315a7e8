/*
 * Wraps a tag query template whose settings are string properties in the DataQuery base. It holds
 * a numeric resolution and totalizer factor, plus tag names and values under 1-based indexed keys
 * such as "TagName.1". setTagNames and getTagNames convert between a compact array and those
 * numbered slots. isTimeBasedQuery and isMultiRowsets classify the current mode.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TagQuery extends DataQuery implements TagQueryJS {

    //////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////////////////////////////////////
    public static final String TEMPLATE_TYPE_NAME = "TagQuery";
    /**
     * Upper bound of the tag slots that setTagNames clears and getTagNames scans.
     */
    public static final int MAX_TAGS = 128;

    public static final String MODE_HISTORY = "History";
    public static final String MODE_HISTORYEVENT = "HistoryEvent";
    public static final String MODE_CURRENT = "Current";
    public static final String MODE_STATISTICS = "Statistics";
    public static final String MODE_GROUPLIST = "GroupList";
    public static final String MODE_TAGLIST = "TagList";

    /**
     * Comma-separated lists of statistics, each entry being one of STATISTICS_LABELS.
     */
    public static final String TIMEWEIGHTED_STATISTICS_METHOD = "MIN,MAX,TWA";
    public static final String ARITHMETIC_STATISTICS_METHOD = "MIN,MAX,AVG";
    public static final String TIMEWEIGHTED_VARIABILITY_METHOD = "TWA,SDV";
    public static final String ARITHMETIC_VARIABILITY_METHOD = "AVG,SDV";

    public static final String[] STATISTICS_LABELS = {"MIN", "MAX", "AVG", "TWA", "SDV"};

    //////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////////////
    public TagQuery(final String templateName, final Map<String, String> templateProperties) {
        super(templateName, templateProperties);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //  Public Methods
    //////////////////////////////////////////////////////////////////////////////////////
    public String getQueryType() {
        return TEMPLATE_TYPE_NAME;
    }

    public int getResolution() {
        return LHUtilFunctions.parseIntegerParameter(getProperty("Resolution"));
    }

    public void setResolution(int value) {
        setProperty("Resolution", String.valueOf(value));
    }

    public double getTotalizerFactor() {
        return LHUtilFunctions.parseDoubleParameter(getProperty("TotalizerFactor"));
    }

    public void setTotalizerFactor(double value) {
        setProperty("TotalizerFactor", String.valueOf(value));
    }

    /**
     * The key is "TagValue." plus the index with no range check, so index 3 reads "TagValue.3".
     */
    public String getTagValue(int index) {
        return getProperty("TagValue." + index);
    }

    public void setTagValue(int index, String value) {
        setProperty("TagValue." + index, value);
    }

    public String getTagName(int index) {
        return getProperty("TagName." + index);
    }

    public void setTagName(int index, String value) {
        setProperty("TagName." + index, value);
    }

    /**
     * Blanks all MAX_TAGS slots first so a shorter list leaves no stale names behind. For example,
     * after setting {"A","B","C"} and then {"X"}, slots 2 and 3 are "" and only "X" remains.
     * names[0] goes to slot 1.
     */
    public void setTagNames(String[] names) {
        // Reset Val
        for (int ii = 1; ii <= MAX_TAGS; ii++) {
            setProperty("TagName." + ii, "");
        }

        // Set new Vals
        for (int ii = 1; ii <= names.length; ii++) {
            setProperty("TagName." + ii, names[ii - 1]);
        }
    }


    /**
     * Scans slots 1 to MAX_TAGS in order and skips those that StringUtil.isEmpty rejects, so gaps
     * collapse: slots "A", "", "B" give {"A","B"}.
     */
    public String[] getTagNames() {
        List<String> tagList = new ArrayList<String>();
        for (int ii = 1; ii <= MAX_TAGS; ii++) {
            String tag = getTagName(ii);
            if (!StringUtil.isEmpty(tag))
                tagList.add(tag);
        }
        return tagList.toArray(new String[0]);
    }

    /**
     * True for History, HistoryEvent and Statistics in any case, or for any mode ending in WRITE
     * after upper-casing, such as "CurrentWrite". && binds tighter than ||, so the null check only
     * guards toUpperCase. Locale.ENGLISH keeps the case mapping independent of the default locale.
     */
    public boolean isTimeBasedQuery() {
        String mode = getMode();
        return MODE_HISTORY.equalsIgnoreCase(mode) || MODE_HISTORYEVENT.equalsIgnoreCase(mode) ||
                MODE_STATISTICS.equalsIgnoreCase(mode) || mode != null && mode.toUpperCase(Locale.ENGLISH).endsWith("WRITE");
    }

    /**
     * Only History, HistoryEvent and Current, matched ignoring case, return true. A null mode
     * returns false.
     */
    public boolean isMultiRowsets() {
        String mode = getMode();
        return MODE_HISTORY.equalsIgnoreCase(mode) || MODE_HISTORYEVENT.equalsIgnoreCase(mode) ||
                MODE_CURRENT.equalsIgnoreCase(mode);
    }

}
