/*
 * Event object whose source is the DataQuery that changed.
 */
package com.sap.xmii.applet.query;

import java.util.EventObject;

public class QueryChangedEvent extends EventObject {

    public QueryChangedEvent(final DataQuery query) {
        super(query);
    }
}
