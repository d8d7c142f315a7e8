package com.sap.xmii.Illuminator.common;

/**
 * This class is used to centralize information about which
 * statistic are available.
 */
public class Statistics {

    /** The current list of available statistics */
    private static final String[] m_Statistics = { "Min","Max","Avg","TWA","SDV","TOT" };

    /** Default conversion factor. */
    public static final int DEFAULT_CONVERSION_FACTOR = 1;

    /**
     * Returns the list of statistics.
     * @return the list of statistics
     */
    public static String[] getStatistics() {
        // The shared internal array is returned, so a caller that writes into it changes the list
        // for every other caller.
        return m_Statistics;
    }

}
