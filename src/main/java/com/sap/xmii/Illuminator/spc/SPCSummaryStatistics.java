/*
 * Collects named summary statistics as display strings in a map sorted by name. Callers store
 * values under the key constants through typed add overloads. Booleans and ints become their plain
 * text, doubles become locale-independent decimals or NA, and strings are stored as given. get
 * reads one value back, iterator walks all entries in ascending key order, and clear empties the
 * map so the same instance can be refilled.
 */
package com.sap.xmii.Illuminator.spc;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SPCSummaryStatistics {
    /**
     * Control limit keys for the upper and lower charts come in two sets, plain and CALCULATED, so
     * both kinds can be stored side by side.
     */
    public static final String UPPER_CHART_LCL = "UPPERCHARTLCL";
    public static final String UPPER_CHART_CL = "UPPERCHARTCL";
    public static final String UPPER_CHART_UCL = "UPPERCHARTUCL";
    public static final String UPPER_CHART_CALCULATED_LCL = "UPPERCHARTCALCULATEDLCL";
    public static final String UPPER_CHART_CALCULATED_CL = "UPPERCHARTCALCULATEDCL";
    public static final String UPPER_CHART_CALCULATED_UCL = "UPPERCHARTCALCULATEDUCL";
    public static final String LOWER_CHART_LCL = "LOWERCHARTLCL";
    public static final String LOWER_CHART_CL = "LOWERCHARTCL";
    public static final String LOWER_CHART_UCL = "LOWERCHARTUCL";
    public static final String LOWER_CHART_CALCULATED_LCL = "LOWERCHARTCALCULATEDLCL";
    public static final String LOWER_CHART_CALCULATED_CL = "LOWERCHARTCALCULATEDCL";
    public static final String LOWER_CHART_CALCULATED_UCL = "LOWERCHARTCALCULATEDUCL";
    public static final String PCTNCOHIGH = "PCTNCOHIGH";
    public static final String PCTNCOLOW = "PCTNCOLOW";
    public static final String PCTNCOTOTAL = "PCTNCOTOTAL";
    public static final String PCTNCOPPM = "PCTNCOPPM";
    public static final String CAM = "CAM";
    public static final String CNOMONORM = "CNOMONORM";
    public static final String ESTPCTNCOHIGH = "ESTPCTNCOHIGH";
    public static final String ESTPCTNCOLOW = "ESTPCTNCOLOW";
    public static final String ESTPCTNCOTOTAL = "ESTPCTNCOTOTAL";
    public static final String ESTPCTNCOPPM = "ESTPCTNCOPPM";
    public static final String CHISQUARED = "CHISQUARED";
    public static final String CP = "CP";
    public static final String CPK = "CPK";
    public static final String CPFIX = "CPFIX";
    public static final String CPKFIX = "CPKFIX";
    public static final String CPL = "CPL";
    public static final String CPM = "CPM";
    public static final String CPU = "CPU";
    public static final String CR = "CR";
    public static final String EST_CP = "EST_CP";
    public static final String EST_CPK = "EST_CPK";
    public static final String EST_CPL = "EST_CPL";
    public static final String EST_CPM = "EST_CPM";
    public static final String EST_CPU = "EST_CPU";
    public static final String EST_CR = "EST_CR";
    public static final String EST_ZLSL = "EST_ZLSL";
    public static final String EST_ZUSL = "EST_ZUSL";
    public static final String EST_STANDARD_DEVIATION = "ESTSTANDARDDEVIATION";
    public static final String KURTOSIS = "KURTOSIS";
    /**
     * The lower chart's effective specification keys carry a LOWERCHART_ prefix, while the upper
     * chart ones at UPPER_CHART_LSL and after use the bare EFFECTIVE_ names.
     */
    public static final String LOWER_CHART_LSL = "LOWERCHART_EFFECTIVE_LSL";
    public static final String LOWER_CHART_TARGET = "LOWERCHART_EFFECTIVE_TARGET";
    public static final String LOWER_CHART_USL = "LOWERCHART_EFFECTIVE_USL";
    public static final String MINIMUM_VALUE = "MINIMUMVALUE";
    public static final String MAXIMUM_VALUE = "MAXIMUMVALUE";
    public static final String MEAN = "MEAN";
    public static final String MOVING_RANGE_BAR = "MOVINGRANGEBAR";
    public static final String CHI_SQUARED_NORMAL = "CHISQUAREDNORMAL";
    public static final String TOTAL_SUBGROUPS = "TOTALSUBGROUPS";
    public static final String PP = "PP";
    public static final String PPK = "PPK";
    public static final String PPFIT = "PPFIT";
    public static final String PPKFIT = "PPKFIT";
    public static final String PR = "PR";
    public static final String RANGE_BAR = "RANGEBAR";
    public static final String RANGE = "RANGE";
    public static final String TOTAL_SAMPLES = "TOTALSAMPLES";
    public static final String SHAPIROWILK = "SHAPIROWILK";
    public static final String SHAPIROWILK_SIGNIFICANCE = "SHAPIROWILKSIGNIFICANCE";
    public static final String SKEWNESS = "SKEWNESS";
    public static final String STANDARD_DEVIATION = "STANDARDDEVIATION";
    public static final String STANDARD_DEVIATION_BAR = "STANDARDDEVIATIONBAR";
    public static final String SUBGROUP_MEDIAN = "SUBGROUP_MEDIAN";
    public static final String UPPER_CHART_LSL = "EFFECTIVE_LSL";
    public static final String UPPER_CHART_TARGET = "EFFECTIVE_TARGET";
    public static final String UPPER_CHART_USL = "EFFECTIVE_USL";
    public static final String TOLERANCE = "TOLERANCE";
    public static final String TOTAL_DEFECTS = "TOTALDEFECTS";
    public static final String ZLSL = "ZLSL";
    public static final String ZMIN = "ZMIN";
    public static final String ZUSL = "ZUSL";
    public static final String PPM = "PPM";
    /**
     * Time values go through whichever add overload the caller picks; nothing here fixes their
     * text format.
     */
    public static final String START_TIME = "START_TIME";
    public static final String END_TIME = "END_TIME";
    private static final String MAX_DECIMAL_FORMAT = "0.############";
    /**
     * English symbols keep the decimal separator a dot whatever the default locale. The pattern
     * has no grouping and at most twelve fraction digits: 1234.5 gives 1234.5, 2.0 gives 2, and
     * 1.0/3 gives 0.333333333333. DecimalFormat is not thread-safe, so one instance must not
     * receive concurrent double adds.
     */
    private DecimalFormat dfEnglish = new DecimalFormat("0.############", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * TreeMap keeps keys in natural String order, so iteration is alphabetical, e.g. CP before CPK
     * before MEAN. Adding an existing name replaces its value, and a null name throws
     * NullPointerException.
     */
    private Map<String, String> statistics = new TreeMap<>();

    public SPCSummaryStatistics() {
    }

    public void add(String name, boolean value) {
        this.statistics.put(name, String.valueOf(value));
    }

    public void add(String name, double value) {
        // NaN is stored as the fixed text NA rather than passed to the formatter.
        if (Double.isNaN(value)) {
            this.statistics.put(name, "NA");
        } else {
            this.statistics.put(name, this.dfEnglish.format(value));
        }

    }

    public void add(String name, int value) {
        this.statistics.put(name, String.valueOf(value));
    }

    public void add(String name, String value) {
        this.statistics.put(name, value);
    }

    /**
     * Returns null for a name never added, which is distinct from the NA stored for a NaN double.
     */
    public String get(String name) {
        return this.statistics.get(name);
    }

    public void clear() {
        this.statistics.clear();
    }

    /**
     * The iterator runs over the live entry set, so calling remove on it deletes that statistic
     * from this object.
     */
    public Iterator<Map.Entry<String, String>> iterator() {
        return this.statistics.entrySet().iterator();
    }
}
