package com.sap.xmii.applet.common;

/** Marker interface for scriptable classes */
public interface JScriptable 
{
}
