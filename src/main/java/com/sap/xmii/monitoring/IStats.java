package com.sap.xmii.monitoring;

import java.io.Serializable;

/**
 * Marker interface for monitoring statistics.
 */
public interface IStats extends Serializable {
}
