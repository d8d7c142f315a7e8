/*
 * Defines eight entry statuses as fixed constants, each pairing an index with a name. Lookups go
 * by index through STATS or by name through VALUE_MAP. On deserialization, each object is swapped
 * for the constant at its index, so there is one instance per status.
 */
package com.sap.xmii.dataqueue.enums;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataBufferEntryStatus extends TypeSafeEnum implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final DataBufferEntryStatus INITIAL = new DataBufferEntryStatus(0, "INITIAL");
  public static final DataBufferEntryStatus FAILED = new DataBufferEntryStatus(1, "FAILED");
	public static final DataBufferEntryStatus WAITING = new DataBufferEntryStatus(2, "WAITING");
	public static final DataBufferEntryStatus RESUBMITTED = new DataBufferEntryStatus(3, "RESUBMITTED");
	public static final DataBufferEntryStatus ERROR = new DataBufferEntryStatus(4, "ERROR");
	public static final DataBufferEntryStatus COMPLETED_WITH_ERRORS = 
    new DataBufferEntryStatus(5, "COMPLETED_WITH_ERRORS");
  public static final DataBufferEntryStatus EXPIRED = new DataBufferEntryStatus(6, "EXPIRED");
  public static final DataBufferEntryStatus PAUSED = new DataBufferEntryStatus(7, "PAUSED");
  
	/**
	 * Array position must equal each constant's index, because get and readResolve both index it
	 * by value, so a new status goes at the end with the next number.
	 */
	private static final DataBufferEntryStatus[] STATS = { 
			INITIAL, FAILED, WAITING, RESUBMITTED, ERROR, COMPLETED_WITH_ERRORS, EXPIRED, PAUSED};
	
	/**
	 * Keyed by each constant's name from toString and filled once in the static block below.
	 */
	private static final Map VALUE_MAP = new HashMap();

	static {
		VALUE_MAP.put(INITIAL.toString(), INITIAL);
		VALUE_MAP.put(FAILED.toString(), FAILED);
    VALUE_MAP.put(WAITING.toString(), WAITING);
		VALUE_MAP.put(RESUBMITTED.toString(), RESUBMITTED);
		VALUE_MAP.put(ERROR.toString(), ERROR);
		VALUE_MAP.put(COMPLETED_WITH_ERRORS.toString(), COMPLETED_WITH_ERRORS);
    VALUE_MAP.put(EXPIRED.toString(), EXPIRED);
    VALUE_MAP.put(PAUSED.toString(), PAUSED);
	}

	private DataBufferEntryStatus(int value, String name) {
		super(value, name);
	}

	/**
	 * Returns null outside 0 to 7, so get(8) and get(-1) both give null, while get(5) gives
	 * COMPLETED_WITH_ERRORS.
	 */
	public static DataBufferEntryStatus get(int value) {
    if (value > -1 && value < STATS.length)
      return STATS[value];
		return null;
	}

	public static List getValues() {
		return Collections.unmodifiableList(Arrays.asList(STATS));
	}

	public static Map getValueMap() {
		return Collections.unmodifiableMap(VALUE_MAP);
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.dataqueue.enums.TypeSafeEnum#readResolve()
	 */
	protected Object readResolve() throws ObjectStreamException {
	  // Replaces a deserialized copy with the shared constant of the same index, so == checks
	  // against the constants still hold.
	  return STATS[this.toInt()];
	}
}
