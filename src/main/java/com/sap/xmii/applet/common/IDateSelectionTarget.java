/*
 * Declares what a date range control needs from its target: reading and updating start and end
 * dates, scrolling, refreshing and redrawing.
 */
package com.sap.xmii.applet.common;

import com.sap.xmii.applet.query.DataQuery;

/** Implemented by objects that respond to date range selection.
 */
public interface IDateSelectionTarget {
    void setAutoRefresh(boolean autoRefresh);

    boolean isAutoRefresh();

    void refresh();

    void updateStartDate(long newDate);

    void updateEndDate(long newDate);

    long currentStartDate();

    long currentEndDate();

    DataQuery getQueryObject();

    void redrawTimeControl();

    void scrollDate(double delta);

    void updateDateToCurrentTime();
}
