/*
 * Pairs a severity with display text for one KPI monitor message; both fields are set together by
 * the constructor and can be replaced through the setters.
 */
package com.sap.xmii.kpi.core;

import com.sap.xmii.bls.sdk.KPIMonitorMessageSeverity;

public class KPIMonitorMessage{
    
    private KPIMonitorMessageSeverity severity;
    private String displayMessage;
    
    
    public KPIMonitorMessage(KPIMonitorMessageSeverity severity, String message) {
      this.severity = severity;
      this.displayMessage = message;
    }
    public KPIMonitorMessageSeverity getSeverity() {
      return severity;
    }
    public void setSeverity(KPIMonitorMessageSeverity severity) {
      this.severity = severity;
    }
    public String getDisplayMessage() {
      return displayMessage;
    }
    public void setDisplayMessage(String displayMessage) {
      this.displayMessage = displayMessage;
    }
    
    
    
}
