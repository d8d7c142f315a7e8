/*
 * Holds a start and end time in milliseconds and spreads timestamps evenly between them by row
 * number.
 */
package com.sap.xmii.Illuminator.simulator;

public class DateTimeTag extends Tag {

    private long lStartTime;
    private long lEndTime;

    public DateTimeTag() {
        super("DateTime");
    }

    public void setTimes(long lStart, long lEnd) {
        lStartTime = lStart;
        lEndTime = lEnd;
    }

    public long getStartTime() {
        return lStartTime;
    }

    public long getEndTime() {
        return lEndTime;
    }

    public long getTimeStamp(int nRow, int nRows) {
        if (nRows <= 0) nRows = 1;//to prevent divide by zero
        // Multiplies before dividing, in long arithmetic: start 1000, end 2000, nRows 4, row 2
        // gives 1000 + 2000/4 = 1500.
        return (lStartTime + (nRow * (lEndTime - lStartTime)/nRows));
    }

}
