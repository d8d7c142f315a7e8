package com.sap.xmii.dataqueue.enums;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * This is the parent class of all our Type Safe Enum classes. It is NOT meant
 * to be instantiated by clients so it is abstract.
 * 
 */
public abstract class TypeSafeEnum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int value;

	/**
	 * Subclasses give each constant a distinct value, and that value doubles as its index in the
	 * subclass array.
	 */
	protected TypeSafeEnum(int value, String name) {
		this.name = name;
		this.value = value;
	}

	/**
	 * @return An index representing this object
	 */
	public int toInt() {
		return value;
	}

	/**
	 * @return The name of this type safe enum
	 */
	public String toString() {
		return name;
	}

	/**
	 * @param obj
	 * @return True if the specified object is also a TypeSafeEnum AND it
	 *         possesses the same integer index value
	 */
	public boolean equals(Object obj) {
		// Equality uses only the int value, so constants of different subclasses with the same
		// number compare equal, for example DataBufferEntryType.ACTION and
		// DataBufferJobStatus.SCHEDULED.
		if (!(obj instanceof TypeSafeEnum))
			return false;
		// hashCode is not overridden, so equal values can hash differently unless they are the
		// same shared instance.
		return (((TypeSafeEnum) obj).toInt() == this.value);
	}

	/**
	 * This method MUST be implemented by all implementing TypeSafeEnums
	 * (usually it returns: return STATS[this.toInt()];)
	 * 
	 * @return the canonical instance for this value
	 * @throws ObjectStreamException
	 */
	protected abstract Object readResolve() throws ObjectStreamException;
}
