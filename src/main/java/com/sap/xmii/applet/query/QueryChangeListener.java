/*
 * Callback pair for query content edits and date range changes.
 */
package com.sap.xmii.applet.query;

public interface QueryChangeListener {

    void queryContentsChanged(final QueryChangedEvent event);

    void queryDateRangeChanged(final QueryChangedEvent event);

}
