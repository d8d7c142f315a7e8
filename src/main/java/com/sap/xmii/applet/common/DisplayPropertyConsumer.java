package com.sap.xmii.applet.common;

/** Marker interface for all display/property consumers.
 */
public interface DisplayPropertyConsumer {
}
