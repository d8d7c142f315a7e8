package com.sap.xmii.dataqueue.enums;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the status of a DataBufferJob
 * 
 */
public final class DataBufferJobStatus extends TypeSafeEnum implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final DataBufferJobStatus WAITING = new DataBufferJobStatus(0, "WAITING");
	public static final DataBufferJobStatus SCHEDULED = new DataBufferJobStatus(1, "SCHEDULED");
	public static final DataBufferJobStatus COMPLETED = new DataBufferJobStatus(2, "COMPLETED");
	/**
	 * PROCESSING and PAUSED are not final, so they can be reassigned; the STATS array and
	 * VALUE_MAP keep the objects captured at class initialization.
	 */
	public static DataBufferJobStatus PROCESSING = new DataBufferJobStatus(3, "PROCESSING");
	public static DataBufferJobStatus PAUSED = new DataBufferJobStatus(4, "PAUSED");	
	
	/**
	 * The array position of each status must equal its int value, because get and readResolve
	 * index this array by it.
	 */
	private static final DataBufferJobStatus[] STATS = { WAITING, SCHEDULED,
			COMPLETED, PROCESSING, PAUSED };
	private static final Map VALUE_MAP = new HashMap();

	static {
		VALUE_MAP.put(WAITING.toString(), WAITING);
		VALUE_MAP.put(COMPLETED.toString(), COMPLETED);
		VALUE_MAP.put(SCHEDULED.toString(), SCHEDULED);
		VALUE_MAP.put(PROCESSING.toString(), PROCESSING);
		VALUE_MAP.put(PAUSED.toString(), PAUSED);		
	}

	private DataBufferJobStatus(int value, String name) {
		super(value, name);
	}

	/**
	 * @param value
	 *            the integer index to be queried
	 * @return the DataBufferJobStatus associated with the specified index
	 */
	public static DataBufferJobStatus get(int value) {
		// Values outside 0 to 4 give null.
		if (value > -1 && value < STATS.length)
			return STATS[value];
		return null;
	}

	/**
	 * @return Returns an unmodifiable list of all possible enum values
	 */
	public static List getValues() {
		return Collections.unmodifiableList(Arrays.asList(STATS));
	}

	/**
	 * @return Returns an unmodifiable map containing all possible enums
	 */
	public static Map getValueMap() {
		return Collections.unmodifiableMap(VALUE_MAP);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.dataqueue.enums.TypeSafeEnum#readResolve()
	 */
	protected Object readResolve() throws ObjectStreamException {
		// Returns the shared constant in place of the deserialized copy, keeping one instance per
		// value.
		return STATS[this.toInt()];
	}
}
