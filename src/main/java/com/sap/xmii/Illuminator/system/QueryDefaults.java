package com.sap.xmii.Illuminator.system;

/**
 * This class contains all the default values
 * related to the request execution
 */
public final class QueryDefaults
{
    //common
    public static final int DEFAULT_DURATION = 60;
    /**
     * Presumably combined with DEFAULT_TIME_UNIT_VALUE; the code shown does not link the two.
     */
    public static final String DEFAULT_TIME_UNIT = "M";
    public static final long DEFAULT_TIME_UNIT_VALUE = 60L;

    //page
    public static final int DEFAULT_ROW_COUNT = 60;
    public static final int MIN_ROW_COUNT = 1;

    //format
    public static final String DEFAULT_NUMBER_FORMAT = "0.00";
    /**
     * A SimpleDateFormat pattern with a literal T, for example 2020-01-31T13:05:00.
     */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * A single quote is placed on each side of a formatted date.
     */
    public static final String DEFAULT_DATE_PREFIX = "'";
    public static final String DEFAULT_DATE_SUFFIX = "'";
}
