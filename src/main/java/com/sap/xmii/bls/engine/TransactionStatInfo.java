/*
 * Plain holder that callers fill through the setters and read back through the getters; no method
 * checks, converts or derives any value, so each field holds exactly what was last set.
 */
package com.sap.xmii.bls.engine;

/**
 * Timing statistics of one action or link destination of a transaction run, as the transaction
 * log statistics query returns them: average, maximum, minimum and total time and the number of
 * executions.
 */
public class TransactionStatInfo {

    /**
     * The three ids are primitives, so an object never given one reports 0 rather than null.
     */
    private long rootId;
    private long parentId;
    private long trxId;
    /**
     * Unlike the numbers, both strings stay null until their setters are called.
     */
    private String actionName;
    private String destination;
    /**
     * Nothing ties average to total and count: total 10.0 with count 4 does not set average to 2.5
     * unless a caller does.
     */
    private double average;
    private double max;
    private double min;
    private long count;
    private double total;

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getTrxId() {
        return trxId;
    }

    public void setTrxId(long trxId) {
        this.trxId = trxId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
