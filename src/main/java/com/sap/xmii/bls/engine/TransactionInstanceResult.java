package com.sap.xmii.bls.engine;

/**
 * What one run of a transaction instance hands back from its thread: whether the root node
 * executed successfully and the timer started when execution began.
 */
public class TransactionInstanceResult {

    private boolean success = false;
    private EventTimer duration = null;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public EventTimer getDuration() {
        return duration;
    }

    public void setDuration(EventTimer duration) {
        this.duration = duration;
    }
}
