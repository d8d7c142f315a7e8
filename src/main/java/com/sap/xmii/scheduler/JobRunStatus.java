/*
 * Models a job run outcome as two shared instances, FAILED at index 0 and SUCCESSFUL at index 1,
 * kept in an array so an int code maps back to its instance.
 */
package com.sap.xmii.scheduler;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * Enumeration of job status
 */
public class JobRunStatus implements Serializable {

    public static final JobRunStatus FAILED = new JobRunStatus(0, "FAILED");
    public static final JobRunStatus SUCCESSFUL = new JobRunStatus(1, "SUCCESSFUL");
    private static final JobRunStatus[] STATUS = {FAILED, SUCCESSFUL};

    /**
     * A code outside 0 to 1 throws an index exception, which is caught, so get(2) or get(-1)
     * returns null.
     */
    public static JobRunStatus get(int status) {
        try {
            return STATUS[status];
        } catch (Throwable t) {
            return null;
        }
    }
    private int intValue;
    private String text;

    private JobRunStatus(int value, String text) {
        this.intValue = value;
        this.text = text;
    }

    public int intValue() {
        return intValue;
    }

    public boolean equals(JobRunStatus o) {
        if (o == null) {
            return false;
        }
        return (o.intValue() == intValue);
    }

    public String toString() {
        return text;
    }

    /**
     * Replaces a deserialized copy with the shared constant of the same index, so comparing with
     * == still works.
     */
    private Object readResolve() throws ObjectStreamException {
        return STATUS[intValue];
    }
}
