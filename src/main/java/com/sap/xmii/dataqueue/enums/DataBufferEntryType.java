package com.sap.xmii.dataqueue.enums;

import java.io.ObjectStreamException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the different types of DataBuffers that exist. These are the options
 * and their definitions: QUERY = buffers store the query and the row count that
 * needs to be streamed. ACTION = buffers store some action to take periodically
 * until successful.
 */
public final class DataBufferEntryType extends TypeSafeEnum {
	
	private static final long serialVersionUID = 1L;
	public static final DataBufferEntryType QUERY = new DataBufferEntryType(0, "QUERY");
	public static final DataBufferEntryType ACTION = new DataBufferEntryType(1,	"ACTION");

	/**
	 * The array position of each type must equal its int value: QUERY at 0 and ACTION at 1.
	 */
	private static final DataBufferEntryType[] TYPES = { QUERY, ACTION };
	private static final Map VALUE_MAP = new HashMap();
	
	static {
		// Keys are the type names, so "ACTION" looks up ACTION; a new type needs an entry here as
		// well as in TYPES.
		VALUE_MAP.put(QUERY.toString(), QUERY);
		VALUE_MAP.put(ACTION.toString(), ACTION);
	}

	/**
	 * Construct a new data buffer type (private)
	 * 
	 * @param value
	 * @param name
	 */
	private DataBufferEntryType(int value, String name) {
		super(value, name);
	}

	/**
	 * Helper function for obtaining a type from its index value
	 * 
	 * @param type
	 * @return the type at the given index, or null if out of range
	 */
	public static DataBufferEntryType get(int type) {
		// Only 0 and 1 are valid; any other value, including negatives, gives null.
		if (type > -1 && type < TYPES.length)
			return TYPES[type];
		return null;
	}
	
	/**
	 * @return Returns an unmodifiable list of all possible enum values
	 */
	public static List getValues() {
		return Collections.unmodifiableList(Arrays.asList(TYPES));
	}
	/**
	 * @return Returns an unmodifiable map containing all possible enums
	 */
	public static Map getValueMap() {
		return Collections.unmodifiableMap(VALUE_MAP);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xmii.dataqueue.enums.TypeSafeEnum#readResolve()
	 */
	protected Object readResolve() throws ObjectStreamException {
		// Returns the shared constant in place of the deserialized copy, so == checks between
		// types stay valid.
		return TYPES[this.toInt()];
	}

}
