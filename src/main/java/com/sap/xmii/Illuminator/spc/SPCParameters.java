/*
 * Holds the named inputs for SPC calculations in one string-keyed map per instance. Callers store
 * values with setParameter and read them back either raw or through typed getters. The typed
 * getters expect the stored value to be a String and convert it: to an int with Integer.parseInt,
 * to a double with SPCUtil.parseDouble, to an array by splitting, or to a boolean through
 * VariantData. A missing key gives each getter's default (null, an empty array, 0, 0.0 or false)
 * rather than an error. clearParameters empties the map so the same instance can be filled again;
 * the public constants are the key strings callers are meant to use.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.HashMap;

/**
 * Object to hold the parameters used for SPC calculations.
 */
public class SPCParameters
{
    /**
     * Used only for the debug traces in setParameter and clearParameters; nothing else in the
     * class logs.
     */
    private static final Logger LOG = new Logger(SPCParameters.class, LogCategory.SPC);

    /**
     * These constants are only key strings for the params map. Nothing in this class checks that a
     * key passed to setParameter or a getter is one of them, so a misspelled key is stored or
     * looked up like any other and a getter then returns its default.
     */
    public static final String CHART_NAME                         = "ChartName";
    public static final String CHART_TYPE                         = "ChartType";
    public static final String REVERSE_POINT_ORDER                = "ReversePointOrder";
    public static final String SHOW_SUPPRESSED_POINTS             = "ShowSuppressedPoints";
    public static final String TIMESTAMP_COLUMN                   = "TimestampColumn";
    public static final String VALUE_COLUMNS                      = "ValueColumns";
    public static final String ATTRIBUTE_COLUMNS                  = "AttributeColumns";
    public static final String ID_COLUMNS                         = "IDColumns";
    public static final String SUBGROUP_SIZE                      = "SubgroupSize";
    public static final String UPPER_CHART_TYPE                   = "UpperChartType";
    public static final String LOWER_CHART_TYPE                   = "LowerChartType";
    public static final String HISTOGRAM_CELL_COUNT               = "HistogramCellCount";
    public static final String HISTOGRAM_SIGNMA_LIMITS            = "HistogramSigmaLimits";
    public static final String LAMBDA                             = "Lambda";
    public static final String BOXWHISKER_TYPE                    = "BoxWhiskerType";
    public static final String BOXWHISKER_CENTER_TYPE             = "BoxWhiskerCenterType";
    public static final String WHISKER_LOWER_LIMIT                = "WhiskerLowerLimit";
    public static final String WHISKER_UPPER_LIMIT                = "WhiskerUpperLimit";
    public static final String BOX_UPPER_LIMIT                    = "BoxUpperLimit";
    public static final String BOX_LOWER_LIMIT                    = "BoxLowerLimit";

    /**
     * Several enable keys further down begin with these same strings (for example
     * "UpperWERunAlarmEnabled"), but this class never builds a key from a prefix itself; every
     * lookup uses the exact string it is given.
     */
    public static final String PREFIX_UPPER_CHART                 = "Upper";
    public static final String PREFIX_LOWER_CHART                 = "Lower";

    public static final String SAMPLE_SIZE                        = "SampleSize";
    public static final String SAMPLE_SIZE_COLUMN                 = "SampleSizeColumn";

    public static final String UPPER_SPEC_LIMIT                   = "USL";
    public static final String LOWER_SPEC_LIMIT                   = "LSL";
    public static final String TARGET                             = "Target";
    /**
     * Both source keys pair with a parameter key below that ends in a period, unlike every other
     * key here; this class stores and reads all of them as plain map keys with no special
     * handling.
     */
    public static final String SPEC_LIMIT_QUERY                   = "SpecificationLimitSource";
    public static final String LOWER_SPEC_LIMIT_QUERY             = "LowerSpecificationLimitSource";
    public static final String SPEC_LIMIT_PARAMETER               = "SpecificationLimitParam.";
    public static final String LOWER_SPEC_LIMIT_PARAMETER         = "LowerSpecificationLimitParam.";
    public static final String UPPER_SPEC_LIMIT_COLUMN            = "USLColumn";
    public static final String LOWER_SPEC_LIMIT_COLUMN            = "LSLColumn";
    public static final String TARGET_COLUMN                      = "TargetColumn";

    /**
     * Control-limit keys follow the same shape as the specification-limit keys above: fixed
     * values, a source key, a parameter key ending in a period, and then per-limit column keys.
     */
    public static final String UPPER_CONTROL_LIMIT                = "UCL";
    public static final String CENTER_CONTROL_LIMIT               = "CL";
    public static final String LOWER_CONTROL_LIMIT                = "LCL";
    public static final String CONTROL_LIMIT_QUERY                = "ControlLimitSource";
    public static final String CONTROL_LIMIT_PARAMETER            = "ControlLimitParam.";

    public static final String UPPER_CONTROL_LIMIT_COLUMN         = "UCLColumn";
    public static final String CENTER_CONTROL_LIMIT_COLUMN        = "CLColumn";
    public static final String LOWER_CONTROL_LIMIT_COLUMN         = "LCLColumn";
    public static final String CALCULATE_CONTROL_LIMITS           = "CalculateControlLimits";
    public static final String UPPER_SIGMA_COEFFICIENT            = "UpperSigmaCoefficient";
    public static final String LOWER_SIGMA_COEFFICIENT            = "LowerSigmaCoefficient";


    // WE PARAMETERS
    public static final String WE_UPPER_CONTROL_LIMIT_ALARM        = "UpperWEControlLimitAlarmEnabled";
    /**
     * Every alarm group from here down has the same layout: an Upper and a Lower enable flag, a
     * shared Length and Limit pair, and then Length/Limit pairs split by chart (UpperChart or
     * LowerChart) and, for most rules, by side or zone. When adding a rule, keep all the pairs so
     * that each chart and side has its own key.
     */
    public static final String WE_LOWER_CONTROL_LIMIT_ALARM        = "LowerWEControlLimitAlarmEnabled";
    public static final String WE_CONTROL_LIMIT_ALARM_LENGTH       = "WEControlLimitAlarmLength";
    public static final String WE_CONTROL_LIMIT_ALARM_LIMIT        = "WEControlLimitAlarmLimit";
    public static final String WE_UPPER_CHART_UCL_ALARM_LENGTH     = "WEUpperChartUCLAlarmLength";
    public static final String WE_UPPER_CHART_UCL_ALARM_LIMIT      = "WEUpperChartUCLAlarmLimit";
    public static final String WE_UPPER_CHART_LCL_ALARM_LENGTH     = "WEUpperChartLCLAlarmLength";
    public static final String WE_UPPER_CHART_LCL_ALARM_LIMIT      = "WEUpperChartLCLAlarmLimit";
    public static final String WE_LOWER_CHART_UCL_ALARM_LENGTH     = "WELowerChartUCLAlarmLength";
    public static final String WE_LOWER_CHART_UCL_ALARM_LIMIT      = "WELowerChartUCLAlarmLimit";
    public static final String WE_LOWER_CHART_LCL_ALARM_LENGTH     = "WELowerChartLCLAlarmLength";
    public static final String WE_LOWER_CHART_LCL_ALARM_LIMIT      = "WELowerChartLCLAlarmLimit";

    public static final String WE_UPPER_ALTERNATING_ALARM          = "UpperWEAlternatingAlarmEnabled";
    public static final String WE_LOWER_ALTERNATING_ALARM          = "LowerWEAlternatingAlarmEnabled";
    public static final String WE_ALTERNATING_ALARM_LENGTH         = "WEAlternatingAlarmLength";
    public static final String WE_ALTERNATING_ALARM_LIMIT          = "WEAlternatingAlarmLimit";
    public static final String WE_UPPER_CHART_ALTERNATING_ALARM_LENGTH     = "WEUpperChartAlternatingAlarmLength";
    public static final String WE_UPPER_CHART_ALTERNATING_ALARM_LIMIT      = "WEUpperChartAlternatingAlarmLimit";
    public static final String WE_LOWER_CHART_ALTERNATING_ALARM_LENGTH     = "WELowerChartAlternatingAlarmLength";
    public static final String WE_LOWER_CHART_ALTERNATING_ALARM_LIMIT      = "WELowerChartAlternatingAlarmLimit";

    /**
     * The IZC and OZC constant names map to full "InsideZoneC" and "OutsideZoneC" key strings; the
     * stored key is always the string value, not the constant name.
     */
    public static final String WE_UPPER_INSIDE_ZONE_C_ALARM        = "UpperWEInsideZoneCAlarmEnabled";
    public static final String WE_LOWER_INSIDE_ZONE_C_ALARM        = "LowerWEInsideZoneCAlarmEnabled";
    public static final String WE_INSIDE_ZONE_C_ALARM_LENGTH       = "WEInsideZoneCAlarmLength";
    public static final String WE_INSIDE_ZONE_C_ALARM_LIMIT        = "WEInsideZoneCAlarmLimit";
    public static final String WE_UPPER_CHART_IZC_ALARM_LENGTH     = "WEUpperChartInsideZoneCAlarmLength";
    public static final String WE_UPPER_CHART_IZC_ALARM_LIMIT      = "WEUpperChartInsideZoneCAlarmLimit";
    public static final String WE_LOWER_CHART_IZC_ALARM_LENGTH     = "WELowerChartInsideZoneCAlarmLength";
    public static final String WE_LOWER_CHART_IZC_ALARM_LIMIT      = "WELowerChartInsideZoneCAlarmLimit";

    public static final String WE_UPPER_OUTSIDE_ZONE_C_ALARM       = "UpperWEOutsideZoneCAlarmEnabled";
    public static final String WE_LOWER_OUTSIDE_ZONE_C_ALARM       = "LowerWEOutsideZoneCAlarmEnabled";
    public static final String WE_OUTSIDE_ZONE_C_ALARM_LENGTH      = "WEOutsideZoneCAlarmLength";
    public static final String WE_OUTSIDE_ZONE_C_ALARM_LIMIT       = "WEOutsideZoneCAlarmLimit";
    public static final String WE_UPPER_CHART_OZC_ALARM_LENGTH     = "WEUpperChartOutsideZoneCAlarmLength";
    public static final String WE_UPPER_CHART_OZC_ALARM_LIMIT      = "WEUpperChartOutsideZoneCAlarmLimit";
    public static final String WE_LOWER_CHART_OZC_ALARM_LENGTH     = "WELowerChartOutsideZoneCAlarmLength";
    public static final String WE_LOWER_CHART_OZC_ALARM_LIMIT      = "WELowerChartOutsideZoneCAlarmLimit";

    public static final String WE_UPPER_RUN_ALARM                  = "UpperWERunAlarmEnabled";
    public static final String WE_LOWER_RUN_ALARM                  = "LowerWERunAlarmEnabled";
    public static final String WE_RUN_ALARM_LENGTH                 = "WERunAlarmLength";
    public static final String WE_RUN_ALARM_LIMIT                  = "WERunAlarmLimit";
    public static final String WE_UPPER_CHART_ABOVECL_RUN_ALARM_LENGTH     = "WEUpperChartAboveCLRunAlarmLength";
    public static final String WE_UPPER_CHART_ABOVECL_RUN_ALARM_LIMIT      = "WEUpperChartAboveCLRunAlarmLimit";
    public static final String WE_UPPER_CHART_BELOWCL_RUN_ALARM_LENGTH     = "WEUpperChartBelowCLRunAlarmLength";
    public static final String WE_UPPER_CHART_BELOWCL_RUN_ALARM_LIMIT      = "WEUpperChartBelowCLRunAlarmLimit";
    public static final String WE_LOWER_CHART_ABOVECL_RUN_ALARM_LENGTH     = "WELowerChartAboveCLRunAlarmLength";
    public static final String WE_LOWER_CHART_ABOVECL_RUN_ALARM_LIMIT      = "WELowerChartAboveCLRunAlarmLimit";
    public static final String WE_LOWER_CHART_BELOWCL_RUN_ALARM_LENGTH     = "WELowerChartBelowCLRunAlarmLength";
    public static final String WE_LOWER_CHART_BELOWCL_RUN_ALARM_LIMIT      = "WELowerChartBelowCLRunAlarmLimit";

    public static final String WE_UPPER_SPECIFICATION_LIMIT_ALARM    = "UpperWESpecificationLimitAlarmEnabled";
    public static final String WE_LOWER_SPECIFICATION_LIMIT_ALARM    = "LowerWESpecificationLimitAlarmEnabled";
    public static final String WE_SPECIFICATION_LIMIT_ALARM_LENGTH   = "WESpecificationLimitAlarmLength";
    public static final String WE_SPECIFICATION_LIMIT_ALARM_LIMIT    = "WESpecificationLimitAlarmLimit";
    public static final String WE_UPPER_CHART_USL_ALARM_LENGTH       = "WEUpperChartUSLAlarmLength";
    public static final String WE_UPPER_CHART_USL_ALARM_LIMIT        = "WEUpperChartUSLAlarmLimit";
    public static final String WE_UPPER_CHART_LSL_ALARM_LENGTH       = "WEUpperChartLSLAlarmLength";
    public static final String WE_UPPER_CHART_LSL_ALARM_LIMIT        = "WEUpperChartLSLAlarmLimit";
    public static final String WE_LOWER_CHART_USL_ALARM_LENGTH       = "WELowerChartUSLAlarmLength";
    public static final String WE_LOWER_CHART_USL_ALARM_LIMIT        = "WELowerChartUSLAlarmLimit";
    public static final String WE_LOWER_CHART_LSL_ALARM_LENGTH       = "WELowerChartLSLAlarmLength";
    public static final String WE_LOWER_CHART_LSL_ALARM_LIMIT        = "WELowerChartLSLAlarmLimit";

    public static final String WE_UPPER_TREND_ALARM                = "UpperWETrendAlarmEnabled";
    public static final String WE_LOWER_TREND_ALARM                = "LowerWETrendAlarmEnabled";
    public static final String WE_TREND_ALARM_LENGTH               = "WETrendAlarmLength";
    public static final String WE_TREND_ALARM_LIMIT                = "WETrendAlarmLimit";
    public static final String WE_UPPER_CHART_TREND_ALARM_LENGTH           = "WEUpperChartTrendAlarmLength";
    public static final String WE_UPPER_CHART_TREND_ALARM_LIMIT            = "WEUpperChartTrendAlarmLimit";
    public static final String WE_LOWER_CHART_TREND_ALARM_LENGTH           = "WELowerChartTrendAlarmLength";
    public static final String WE_LOWER_CHART_TREND_ALARM_LIMIT            = "WELowerChartTrendAlarmLimit";

    public static final String WE_UPPER_ZONE_A_ALARM               = "UpperWEZoneAAlarmEnabled";
    public static final String WE_LOWER_ZONE_A_ALARM               = "LowerWEZoneAAlarmEnabled";
    public static final String WE_ZONE_A_ALARM_LENGTH              = "WEZoneAAlarmLength";
    public static final String WE_ZONE_A_ALARM_LIMIT               = "WEZoneAAlarmLimit";
    public static final String WE_UPPER_CHART_UZA_ALARM_LENGTH             = "WEUpperChartUpperZoneAAlarmLength";
    public static final String WE_UPPER_CHART_UZA_ALARM_LIMIT              = "WEUpperChartUpperZoneAAlarmLimit";
    public static final String WE_UPPER_CHART_LZA_ALARM_LENGTH             = "WEUpperChartLowerZoneAAlarmLength";
    public static final String WE_UPPER_CHART_LZA_ALARM_LIMIT              = "WEUpperChartLowerZoneAAlarmLimit";
    public static final String WE_LOWER_CHART_UZA_ALARM_LENGTH             = "WELowerChartUpperZoneAAlarmLength";
    public static final String WE_LOWER_CHART_UZA_ALARM_LIMIT              = "WELowerChartUpperZoneAAlarmLimit";
    public static final String WE_LOWER_CHART_LZA_ALARM_LENGTH             = "WELowerChartLowerZoneAAlarmLength";
    public static final String WE_LOWER_CHART_LZA_ALARM_LIMIT              = "WELowerChartLowerZoneAAlarmLimit";


    public static final String WE_UPPER_ZONE_B_ALARM               = "UpperWEZoneBAlarmEnabled";
    public static final String WE_LOWER_ZONE_B_ALARM               = "LowerWEZoneBAlarmEnabled";
    public static final String WE_ZONE_B_ALARM_LENGTH              = "WEZoneBAlarmLength";
    public static final String WE_ZONE_B_ALARM_LIMIT               = "WEZoneBAlarmLimit";
    public static final String WE_UPPER_CHART_UZB_ALARM_LENGTH             = "WEUpperChartUpperZoneBAlarmLength";
    public static final String WE_UPPER_CHART_UZB_ALARM_LIMIT              = "WEUpperChartUpperZoneBAlarmLimit";
    public static final String WE_UPPER_CHART_LZB_ALARM_LENGTH             = "WEUpperChartLowerZoneBAlarmLength";
    public static final String WE_UPPER_CHART_LZB_ALARM_LIMIT              = "WEUpperChartLowerZoneBAlarmLimit";
    public static final String WE_LOWER_CHART_UZB_ALARM_LENGTH             = "WELowerChartUpperZoneBAlarmLength";
    public static final String WE_LOWER_CHART_UZB_ALARM_LIMIT              = "WELowerChartUpperZoneBAlarmLimit";
    public static final String WE_LOWER_CHART_LZB_ALARM_LENGTH             = "WELowerChartLowerZoneBAlarmLength";
    public static final String WE_LOWER_CHART_LZB_ALARM_LIMIT              = "WELowerChartLowerZoneBAlarmLimit";

    /**
     * The ALTCL constant names map to keys spelled "AltCenterLine"; as with every other constant,
     * lookups match the string value exactly.
     */
    public static final String WE_UPPER_ALTCL_ALARM                        = "UpperWEAltCenterLineAlarmEnabled";
    public static final String WE_LOWER_ALTCL_ALARM                        = "LowerWEAltCenterLineAlarmEnabled";
    public static final String WE_ALTCL_ALARM_LENGTH                       = "WEAltCenterLineAlarmLength";
    public static final String WE_ALTCL_ALARM_LIMIT                        = "WEAltCenterLineAlarmLimit";
    public static final String WE_UPPER_CHART_ALTCL_ALARM_LENGTH           = "WEUpperChartAltCenterLineAlarmLength";
    public static final String WE_UPPER_CHART_ALTCL_ALARM_LIMIT            = "WEUpperChartAltCenterLineAlarmLimit";
    public static final String WE_LOWER_CHART_ALTCL_ALARM_LENGTH           = "WELowerChartAltCenterLineAlarmLength";
    public static final String WE_LOWER_CHART_ALTCL_ALARM_LIMIT            = "WELowerChartAltCenterLineAlarmLimit";

    /**
     * These two flags stand apart from the alarm groups and have no Upper/Lower or per-chart
     * variants.
     */
    public static final String ENABLE_SPECIFICATION_LIMIT_TRANSITIONS      = "EnableSpecificationLimitTransitions";
    public static final String USE_SUBGROUP_AVG                            = "UseSubGroupAvg";

    /**
     * Collection storage for all passed in SPC parameters.
     */
    private HashMap params = new HashMap();

    /**
     * Update or set a given parameter.
     * 
     * @param name
     * @param value
     */
    public void setParameter ( String name, Object value )
    {
        // The guard skips building the concatenated message when debug logging is off. Inside the
        // message a null name or value prints as "null".
        if ( LOG.isDebugEnabled () )
            LOG.debug ( "SPC Parameter [name=" + name + ",value=" + value + "]" );
        // A second call with the same name replaces the earlier value. The raw HashMap accepts any
        // Object, including null keys and values, but the String-based getters below cast what
        // they find, so non-String values are only safe to read back through getParameter or
        // getBooleanParameter.
        params.put ( name, value );
    }

    /**
     * Retrieve a given parameter.
     * 
     * @param name
     * @return Object stored for a given name.
     */
    public Object getParameter ( String name )
    {
        // Returns null both when the name was never set and when it was set to null; the two cases
        // cannot be told apart here.
        return params.get ( name );
    }

    /**
     * Retrieve a given parameter.
     * 
     * @param name
     * @return String representation for a stored parameter.
     */
    public String getStringParameter ( String name )
    {
        // A value stored as anything other than a String, such as an Integer passed to
        // setParameter, makes this cast throw ClassCastException instead of converting it.
        return ( String ) params.get ( name );
    }

    /**
     * Get the string representation broken down into a string array using the
     * passed in delimiter to determine array break downs
     * 
     * @param name
     * @param delimiter
     * @return String[] built from the string representation with the delimiter
     *         determining array break downs. An empty string array will be
     *         returned if the parameter is not found.
     */
    public String[] getStringArray ( String name, String delimiter )
    {
        // Reuses getStringParameter, so the same cast rule applies: a non-String value throws
        // before any splitting happens.
        String value = getStringParameter ( name );
        // A missing key gives a zero-length array, so callers can loop over the result without a
        // null check.
        if ( value == null )
            return new String[ 0 ];
        // String.split treats the delimiter as a regular expression, so characters such as "." or
        // "|" must be escaped to split literally. Trailing empty pieces are dropped: "a,b,," split
        // on "," gives ["a", "b"], while "a,,b" gives ["a", "", "b"].
        return value.split ( delimiter );
    }

    /**
     * Retrieve a given parameter.
     * 
     * @param name
     * @return int representation of a stored parameter. Default of 0 is
     *         returned.
     */
    public int getIntParameter ( String name )
    {
        // Like getStringParameter, this casts the stored value, so a non-String value throws
        // ClassCastException rather than being converted.
        String value = ( String ) params.get ( name );
        // Only an absent or null value maps to 0; a stored value of "0" and a missing key give the
        // same result.
        if ( value == null )
            return 0;
        // Integer.parseInt accepts only a plain optionally signed whole number: "12" gives 12,
        // while "12.5", " 12" or an empty string throw NumberFormatException to the caller, which
        // this method does not catch.
        return Integer.parseInt ( value );
    }

    /**
     * Retrieve a given parameter.
     * 
     * @param name
     * @return double representation of a stored parameter. Default of 0.0 is
     *         returned.
     */
    public double getDoubleParameter ( String name )
    {
        // Applies the same String cast and the same null-to-default rule as getIntParameter.
        String value = ( String ) params.get ( name );
        if ( value == null )
            return 0.0;
        // Conversion is handed to SPCUtil.parseDouble, so whatever text formats and failures that
        // method handles decide the result for any non-null value.
        return SPCUtil.parseDouble ( value );
    }

    /**
     * Retrieve a given parameter.
     * 
     * @param name
     * @return boolean representation of a stored parameter. Default of false is
     *         returned. This will only return true if the
     *         VariantData.booleanValue() returns true.
     */
    public boolean getBooleanParameter ( String name )
    {
        // Unlike the other typed getters, this one passes the raw stored Object, which may be
        // null, to VariantData without a cast. It therefore takes non-String values as well as
        // Strings.
        try {
            VariantData value = new VariantData ( params.get ( name ) );
            return value.booleanValue ();
        }
        catch ( Exception e ) {
            return false;
        }
    }

    /**
     * Clear all stored parameters from the collection.
     */
    public void clearParameters ()
    {
        // The debug message is a fixed string, so the guard only avoids the logging call itself.
        if ( LOG.isDebugEnabled () )
            LOG.debug ( "Clear SPC transform parameters!" );
        // Empties the existing map rather than replacing it, so every key set before this call
        // reads as missing afterwards and getters return their defaults until the key is set
        // again.
        params.clear ();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString ()
    {
        // Prints every stored key and value through HashMap.toString, in the map's iteration
        // order, which is not the order the parameters were set.
        return "SPCINPUTPARAMS [" + params.toString () + "]";
    }
}
