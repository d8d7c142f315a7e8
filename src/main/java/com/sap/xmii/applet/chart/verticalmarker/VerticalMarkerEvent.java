/*
 * Carries a marker change to listeners: the event source is the marker itself, and the type says
 * which change happened.
 */
package com.sap.xmii.applet.chart.verticalmarker;

import java.util.EventObject;

public class VerticalMarkerEvent extends EventObject
{
    enum VerticalMarkerEventType
    {
        CREATED,
        DRAGGING,
        MOVED,
        DELETED,
        UNKNOWN
    }

    private VerticalMarkerEventType type = VerticalMarkerEventType.UNKNOWN;
    public VerticalMarkerEvent(Object source, VerticalMarkerEventType type)
    {
        super(source);
        // A null type keeps the default UNKNOWN.
        if(type != null)
            this.type = type;
    }

    /**
     * Casting fails if the source is not a VerticalMarker.
     */
    public VerticalMarker getMarker() {return (VerticalMarker)this.getSource();}
    public VerticalMarkerEventType getType() {return type;}
}
