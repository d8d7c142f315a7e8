package com.sap.xmii.scheduler;

import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.Logger;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * A scheduled job handled by the Scheduler.
 */
public class Job implements Serializable {

    private static final Logger LOG = new Logger(Job.class);
   
    private long id = -1;
    private long fileId = -1;
    private String fullPath = null;
    private String name         = null;
    private String description  = null;
    
    //if enabled this job can be executed
    private boolean enabled = false;
    //the date and time the job last ran
    private Date lastRunTime;
    //the datetime when this job should run again
    private Date nextRunTime;
    //the pattern by which we've calculate the next time
    private CronTime cronTime   = null;
    /** Java class name of this job's runtime object */
	private String workerClassName;
    
    private JobState state = JobState.STOPPED;
    
    private Map<String, String> parameters = new HashMap<String, String>();  // name/value pairs
    
    //created info is set when job is created
    private Timestamp created = null;
    private String createdBy = null;
    
    //modified info is set when job is updated/modified
    private Timestamp modified = null;
    private String modifiedBy = null;
    
    private boolean forceRun = false;
    private String serverName = null; // server on which job ran
    private String threadName = null; // name of the thread that ran the job
    private String credentialAlias = null;
    
    /**
     * Constructor
     */
    public Job() {
        //uninitialized
    }
    
    /** Return the id for this work item */
    public long getId() { return id; }

    /** Set the ID for this job */
    public void setId(long id) { this.id = id; }

    /** Return the name for this work item */
    public String getName() { return name;   }
    
    /** Set the name for this work item */
    public void setName(String name) { this.name = name;   }
    
    /**
     * Returns an optional description for this item
     * @return a description
     */
    public String getDescription() { return description;   }

    /** 
     * Set the optional description for this item 
     * @param description 
     * @see {@link #getDescription()}
     */
    public void setDescription(String description) { this.description = description;   }

    /**
     * Returns a human readable cron pattern 
     * @see {@link #setPattern(String)}
     * @return the cron pattern of this schedule, or null if none is set
     */
    public String getPattern() { 
    	return (cronTime == null ? null : cronTime.toString());
    }
    
    /**
     * Sets a human readable cron pattern 
     * @see {@link #getPattern()}
     * @param pattern a human readable cron pattern
     * @see CronTime
     * @throws CronException if schedule is invalid
     */
    public void setPattern(String pattern) throws CronException { 
    	cronTime = new CronTime(pattern);
    }
    
    /**
     * Clears the pattern for this job.
     */
    public void clearPattern() {
    	cronTime = null;
    }
    
    /** get the Java class name for this job's runtime object */
    public String getWorkerClassName() { return workerClassName;   }

    /** set the Java class name for this job's runtime object */
    public void setWorkerClassName(String workerClassName) { this.workerClassName = workerClassName;  }

    /** get the current running state for this work item */
    public JobState getState() { return state;    } 

    /** set the current running state for this work item */
    public void setState(JobState state) { this.state = state;    }     

    /**
     * Returns the Map of Name/Value pairs for this job
     * @return the Map of Name/Value pairs
     */
    public Map<String, String> getParameters() { return parameters;    }

    /**
     * Set the Map of Name/Value pairs for this job
     * @param parameters a Map of key/value Strings
     */
    public void setParameters(Map<String, String> parameters) { this.parameters = parameters;    }

    /** is this job enabled to run */
    public boolean isEnabled() { return enabled;    }

    /** set this job as enabled */
    public void setEnabled(boolean value) { this.enabled = value;    }
    
    public Timestamp getCreatedDate()  { return created; 	 }
    public String getCreatedBy()       { return createdBy; 	 }
    public void setCreated(Timestamp created, String user) { 
        this.created = created; 
        this.createdBy = user;
    }

    public Timestamp getModifiedDate() { return modified;    }
    public String getModifiedBy()       { return modifiedBy; }
    public void setModified(Timestamp modified, String user) { 
        this.modified = modified; 
        this.modifiedBy = user;
    }
    
    /** the last time the job actually ran */
    public Date getLastRunTime() { return lastRunTime;    }
    
    /** the last time the job actually ran */
    public Timestamp getLastRunTimestamp() {
    	if (lastRunTime == null) return null;
    	return new Timestamp(lastRunTime.getTime());
    }
    
     /** the last time the job actually ran */
    public void setLastRunTime(Timestamp ts) { 
        lastRunTime = ts; 
    }
    
     /** the time when the job is next scheduled to run. */
    public Date getNextRunTime() {    return nextRunTime;  }

    /**
     * the time when the job is next scheduled to run.
     * @param nextRunTime the time to run at.
     */
    public void setNextRunTime(Timestamp nextRunTime) { 
    	
    	if (nextRunTime != null)
    		this.nextRunTime = new java.util.Date(nextRunTime.getTime());
    	else
    		this.nextRunTime = null;
    	
    }
    
    /**
     * Shared by every job: whether a fall-back DST change recomputes the next time, and whether it
     * is reported in GMT.
     */
    public static boolean performAdjustment = true;
    public static boolean forceGMT = false;
    /**
     * Called by a cron event to determine what the next run time for this job should be.
     * This method is not thread safe.
     */
    public void determineNextRunTime() {
       
    	boolean debug = LOG.isDebugEnabled();
    	
    	boolean dstFlagOnLastRun = false;
    	boolean dstFlagOnNextRun = false;
    	
        Calendar currentCal = Calendar.getInstance();
        Date currentTime = currentCal.getTime(); 

        if (debug) {
        	StringBuilder buf = new StringBuilder();
        	buf.append("BEGIN determineNextRunTime " + this.getName());
        	buf.append("currentTime=" + currentTime + ", ");
        	if (lastRunTime != null)
        		buf.append("lastRuntime=" + lastRunTime + " (" + lastRunTime.getTime() + "), ");
        	else
        		buf.append("lastRuntime=" + lastRunTime + ", ");
        	if (nextRunTime != null)
        		buf.append("nextRuntime=" + nextRunTime + " (" + nextRunTime.getTime() + "), ");
        	else
        		buf.append("nextRuntime=" + nextRunTime + ", ");
        	buf.append("forceGMT=" + forceGMT);	
        	LOG.debug(buf);
        }

        // The previous next run time is copied before being cleared, so it can become the last run
        // time at the end.
        Date saveNRT = null;
        boolean hasLastRunTime = lastRunTime != null;
        
        if (nextRunTime != null)
        	saveNRT = new java.util.Date(nextRunTime.getTime());
        nextRunTime = null;
        //CronTime will determine the next time to run
        if (enabled && cronTime != null) {

        	TimeZone serverTimeZone = TimeZone.getDefault();

        	// Computed from the current clock, not from the last run, so missed runs are skipped,
        	// not caught up.
        	Calendar nextRunTimeAsCalendar = cronTime.nextRunTime(currentCal, false, false, null);
        	
        	if (LOG.isDebugEnabled())
        			LOG.debug("NRT from CronTime: "  + 
        					" NRT as date: " + nextRunTimeAsCalendar.getTime() + 
        					" (" + nextRunTimeAsCalendar.getTimeInMillis() + ")" +
        					" NRT as cal: " + nextRunTimeAsCalendar
        			);
        
        	nextRunTimeAsCalendar.getTimeZone();
        	// DST flags are compared in the server's default zone, before any GMT override is
        	// applied.
        	dstFlagOnNextRun = serverTimeZone.inDaylightTime(nextRunTimeAsCalendar.getTime());
            if (hasLastRunTime)
            	dstFlagOnLastRun = serverTimeZone.inDaylightTime(lastRunTime);

            if (forceGMT)
            	nextRunTimeAsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
            
        	// Only a change of DST state between last and next run matters; with no last run there
        	// is nothing to compare.
        	if (hasLastRunTime && (dstFlagOnLastRun != dstFlagOnNextRun)) {
        	
        		if (dstFlagOnLastRun && !dstFlagOnNextRun) {
        		
        			if (LOG.isInfoEnabled())
        				LOG.info(this.getName() + ": DST flag has changed for 'fall back', action taken as NRT is now in the future." +
        					"  Adjustment will be performed." +
        					"  LRT: " + saveNRT +
        					" NRT as date: " + nextRunTimeAsCalendar.getTime() + 
    					" (" + nextRunTimeAsCalendar.getTimeInMillis() + ")" + 
    					" NRT as cal: " + nextRunTimeAsCalendar
        				);

        			// The adjustment repeats the same call with the same current calendar, so any
        			// different result depends on CronTime itself.
        			if (performAdjustment)
        				nextRunTimeAsCalendar = cronTime.nextRunTime(currentCal, false, false, null);
        			
                    if (forceGMT)
                    	nextRunTimeAsCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                
        			if (performAdjustment && LOG.isInfoEnabled())
        				LOG.info(this.getName() + ": DST Adjustment performed, NRT is (date): " + nextRunTimeAsCalendar.getTime() +
        						" (" + nextRunTimeAsCalendar.getTimeInMillis() + ")" + 
        						" NRT as cal: " + nextRunTimeAsCalendar
        				);
        			
        		} else if (!dstFlagOnLastRun && dstFlagOnNextRun) {
        			if (LOG.isWarnEnabled())
        				LOG.warn("DST flag has changed for job " + this.getName() + 
        					" but no action taken as NRT is now in the past"
        				);
        		}
        	}

        	nextRunTime = nextRunTimeAsCalendar.getTime();
        }
        
        // Set even when no new next time was computed, so a disabled job still records its former
        // next run time.
        lastRunTime = saveNRT;

        if (nextRunTime != null) {
        	// Integer division happens before widening to double, so minutes are whole, for
        	// example 125500 ms gives 2 minutes and 5 seconds.
        	double nrtAndCurrentDiffMin = (nextRunTime.getTime() - currentTime.getTime()) / 1000L / 60L;
        	double nrtAndCurrentDiffSec = (nextRunTime.getTime() - currentTime.getTime()) / 1000L % 60L;
        	if (LOG.isDebugEnabled()) 
        		LOG.debug("Difference between NRT and Current Time (minutes, seconds): " + nrtAndCurrentDiffMin + ", " + nrtAndCurrentDiffSec);
        	// Only the seconds remainder is tested; an interval that is negative but a whole
        	// number of minutes, such as exactly -60 s, reports 0 and is not logged.
        	if (nrtAndCurrentDiffSec < 0) {
        		LOG.error("next run time is in the past for job " + this.getName() + " " + nrtAndCurrentDiffSec);
        	}
        }

        if (debug) {
        	StringBuilder buf = new StringBuilder();
        	buf.append("END determineNextRunTime " + this.getName());
        	buf.append("currentTime=" + new java.util.Date() + ", ");
        	buf.append("dstFlagOnLastRun=" + dstFlagOnLastRun + ", ");
        	buf.append("dstFlagOnNextRun=" + dstFlagOnNextRun + ", ");
        	if (lastRunTime != null)
        		buf.append("lastRuntime=" + lastRunTime + " (" + lastRunTime.getTime() + "), ");
        	else
        		buf.append("lastRuntime=" + lastRunTime + ", ");
        	if (nextRunTime != null)
        		buf.append("nextRuntime=" + nextRunTime + " (" + nextRunTime.getTime() + "), ");
        	else
        		buf.append("nextRuntime=" + nextRunTime + ", ");
        	buf.append("forceGMT=" + forceGMT);	
        	LOG.debug(buf.toString());
        }
    }
     
    /**
     * Equality is by name alone; a job with a null name throws here when compared. hashCode is not
     * overridden to match.
     */
    public boolean equals(Object o) {
        if (! (o instanceof Job) ) return false;
     
        Job job = (Job)o;
     
        //they are the same if they have the same job name
        if (! job.getName().equals(name) ) return false;
     
        return true;
    }
     
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // The parameters are copied so the run-as password can be left out of the text without
        // changing the job's own map.
        Map<String,String> newParams = new java.util.HashMap<String,String>();
        if (parameters != null) {
	        newParams.putAll(parameters);
	        newParams.remove("runAsPassword");
        }
        buf.append("Job ");
        buf.append("[name=")        .append(name);
        buf.append(",description=") .append(description);
        buf.append(",filePath=")     .append(fullPath);
        buf.append(",enabled=")     .append(enabled);
        buf.append(",state=")       .append(state);
        buf.append(",lastruntime=") .append(lastRunTime);
        buf.append(",nextruntime=") .append(nextRunTime);
        buf.append(",cronTime=")    .append(cronTime);
        buf.append(",workerClassName=")  .append(workerClassName);
        buf.append(",parameters=")    .append(newParams);
        buf.append(",created=")     .append(created);
        buf.append(",createdBy=")   .append(createdBy);
        buf.append(",modified=")    .append(modified);
        buf.append(",modifiedBy=")  .append(modifiedBy);
        buf.append(",fileId=")    .append(fileId);
        buf.append(']');
        return buf.toString();
    }
    
	/**
	 * @return the fileId
	 */
	public long getFileId() {
		return fileId;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	public String getFullPath() {
		return fullPath;
	}
	
	public void setFullPath(String path, String fileName) {
		this.fullPath = FileConstants.getFullPath(path, fileName);
	}
	
	public void setFullPath(String fullpath) {
		this.fullPath = fullpath;
	}
	
	public String getCredentialAlias() {
		return credentialAlias;
	}

	public void setCredentialAlias(String credentialAlias) {
		this.credentialAlias = credentialAlias;
	}

	// Compare the job passed to this job and flag the difference
	public byte[] compareTo(Job o) {
		byte[] result = new byte[4];
		if (o != null) {
			if (this.getDescription() != null && ! this.getDescription().equals(o.getDescription()))
				// Disagreement in description fields
				result[0] = 1;				
			
			if (this.getFullPath() != null && ! this.getFullPath().equals(o.getFullPath()))
				// Disagreement in path fields
				result[1] = 1;
			
			if (this.getPattern() != null && ! this.getPattern().equals(o.getPattern()))
				// Disagreement in pattern 
				result[2] = 1;
			
			if (this.getCredentialAlias() != null && ! this.getCredentialAlias().equals(o.getCredentialAlias()))
				// Disagreement in credential alias 
				result[3] = 1;
		}
		return result;				
	}

	/** Denotes that this job should be run regardless of whether it is already running 
	 * on any MII server in the landscape
	 */
	public boolean isForceRun() {
		return forceRun;
	}

	public void setForceRun(boolean forceRun) {
		this.forceRun = forceRun;
	}

	/** @return Name of server on which the job ran. */
	public String getServerName() {
		return serverName;
	}

	/** @param serverName Name of server on which the job ran */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/** @return Name of the thread that ran the job. */
	public String getThreadName() {
		return threadName;
	}

	/** @param threadName Name of the thread that ran the job. */
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
}
