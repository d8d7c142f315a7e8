/*
 * Fixed set of job states, each a shared instance pairing an int code with a display name. The
 * code doubles as the index into the lookup array, so get and deserialization both map an int back
 * to the one shared instance.
 */
package com.sap.xmii.scheduler;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class JobState implements Serializable {

	public static final JobState STOPPED    = new JobState(0,"STOPPED");
    public static final JobState PENDING    = new JobState(1,"PENDING");
	public static final JobState SCHEDULED  = new JobState(2,"SCHEDULED"); 
	public static final JobState RUNNING    = new JobState(3,"RUNNING");
	public static final JobState UNMAPPED   = new JobState(4,"UNMAPPED");
	public static final JobState COMPLETED  = new JobState(5,"COMPLETED");

	private static final JobState[] JOBSTATES = {
		STOPPED,
		PENDING,
		SCHEDULED,
		RUNNING,
		UNMAPPED,
		COMPLETED,
	};

	/**
	 * Returns null for any index outside 0 to 5, such as get(6) or get(-1), because the
	 * array-bounds exception is swallowed.
	 */
	public static JobState get( int state ) { 
		JobState retval = null;
		try { 
			retval = JOBSTATES[ state ];
		} catch ( Throwable t ) { }
		return retval;
	}

	private int	   intValue;
	private String text;

	private JobState(int value, String text) {
		this.intValue = value;
		this.text = text;
	}
 
	public int intValue() {
		return intValue;
	}

	public boolean equals( JobState o ) { 

		if( o == null )
			return false;
		else 
			return(o.intValue()==this.intValue);

	}

	public String toString() {
		return text;
	}

	/**
	 * Replaces a deserialized copy with the shared constant that has the same code, so identity
	 * comparisons keep working after serialization.
	 */
	private Object readResolve() throws ObjectStreamException {
		return JOBSTATES[intValue];
	}

}
