package com.sap.xmii.alerts.core;

/**
 * Cleanup Manager for Alerts<br>
 * 
 */

public class AlertCleanupManager {
    
}
