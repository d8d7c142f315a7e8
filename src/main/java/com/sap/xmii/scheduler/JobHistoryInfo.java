package com.sap.xmii.scheduler;

import java.sql.Timestamp;

/**
 *  description of a Job History record
 */

public class JobHistoryInfo {

    private long jobId;
    private Timestamp runtime;
    private Timestamp plannedRuntime;
    private long duration;
    private JobRunStatus status;
    private String text;
    private String system;
    private String threadName;
 
    /**
     * Construct a Job History record
     * @param jobId The ID of the job
     * @param runtime The actual runtime of the job
     * @param plannedRuntime The planned runtime of the job
     * @param duration The duration of that job
     * @param status The success/failure status of the run
     * @param text Any relevant text information about the job
     * @param system The system the job ran on
     * @param threadName The name of the thread that ran the job
     */

    public JobHistoryInfo(long jobId, Timestamp runtime, Timestamp plannedRuntime, long duration, JobRunStatus status, 
    						String text, String system, String threadName) {
        this.jobId = jobId;
        this.runtime = runtime;
        this.duration = duration;
        this.plannedRuntime = plannedRuntime;
        this.status = status;
        this.text = text;
        this.system = system;
        this.threadName = threadName;
    }

    /** get the job duration */
    public long getDuration()       { return duration;   }

    /** get the job id */
    public long getJobId() { return jobId;   }
    
    /** get the runtime */
    public Timestamp getRuntime() { return runtime;    }

    /** get the status */
    public JobRunStatus getStatus() { return status;    }

    /** get the system */
    public String getSystem() { return system;    }

    /** get the text */
    public String getText() { return text;    }

    /** get the thread name */
    public String getThreadName() { return threadName;    }

    /**
     * Planned runtime is not included in this text.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("JobHistory ");
        buf.append("[jobId=")   .append(jobId);
        buf.append(",runtime=") .append(runtime);
        buf.append(",duration=").append(duration);
        buf.append(",status=")    .append(status);
        buf.append(",system=")    .append(system);
        buf.append(",threadName=")    .append(threadName);
        buf.append(",text=")    .append(text);
        buf.append("]");
        return buf.toString();
    }

	/**
	 * @return the plannedRuntime
	 */
	public Timestamp getPlannedRuntime() {
		return plannedRuntime;
	}

	/**
	 * @param plannedRuntime the plannedRuntime to set
	 */
	public void setPlannedRuntime(Timestamp plannedRuntime) {
		this.plannedRuntime = plannedRuntime;
	}
}
