package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common;

/**
 * An activation request a user sent to the build service: its id and its last known status.
 */
public class ActivationRequestInfo {
    private long requestId;
    private String status;

    public ActivationRequestInfo(long requestId, String status) {
        this.requestId = requestId;
        this.status = status;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
