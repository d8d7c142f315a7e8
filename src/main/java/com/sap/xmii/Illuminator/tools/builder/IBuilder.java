package com.sap.xmii.Illuminator.tools.builder;

import com.sap.xmii.Illuminator.common.IDataConsumer;

import java.util.TimeZone;

/**
 *  This interface outlines the behavior that all builders must have to
 *  generate the result.
 */
public interface IBuilder extends IDataConsumer {

    /**
     * Returns the current count of rows, written to the result set in the current moment.
     * @return The current count of rows.
     */
    long getRowCount();

    /**
     * The method, which is called to write a timestamp to the result set.
     * @param timestamp The long representation of the timestamp, which is to be written.
     * @param tz The TimeZone of the <code>timestamp</code>.
     */
    void PrintTimestamp(long timestamp, TimeZone tz);
}
