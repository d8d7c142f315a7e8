package com.sap.xmii.storage.connections;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * JMSDeliveryMode acts as a bridge for the valid JMS delivery mode
 *
 */
public enum JMSDeliveryMode {
	
	/**
	 * The integer values are passed unchanged as the delivery mode in send and publish calls, so
	 * changing them changes what is sent to the provider.
	 */
	PERSISTENT("Persistent", 2),
	NONPERSISTENT("Non-Persistent", 1);
	
	private final String name;
	private final int value;
	
	JMSDeliveryMode(String name, int value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * @return The integer value associated with the delivery mode
	 */
	public final int value() {
		return this.value;
	}
	
	/**
	 * @return The name associated with the delivery mode
	 */
	public final String getName() {
		return this.name;
	}
	
	/**
	 * @return The name associated with the delivery mode
	 */
	@Override
	public final String toString() {
		return this.name;
	}
	
	/**
	 * Looks up the delivery mode using the given delivery mode value.
	 * 
	 * @param val
	 * @return the JMS delivery mode associated to the given value or null if not found
	 */
	public static final JMSDeliveryMode lookup(int val) {
		
		// Loop over each type
		for (JMSDeliveryMode type : JMSDeliveryMode.values()) {
			if (type.value() == val) {
				return type; 
			}
		}
		return null;
	}
	
	/**
	 * Looks up the delivery mode using the name of that delivery mode
	 * 
	 * @param name
	 * @return the JMS delivery mode associate to the name or null if not found
	 */
	public static final JMSDeliveryMode lookup(String name) {
		
		if (name == null) {
			return null;
		}
		
		// Loop over each type
		for (JMSDeliveryMode type : JMSDeliveryMode.values()) {
			if (type.getName().equalsIgnoreCase(name)) {
				return type; 
			}
		}
		return null;
	}
	
	/**
	 * @return An array of the names of the modes.
	 */
	public static final String[] getNames() {
		List<String> names = new ArrayList<String>();
		
		for (JMSDeliveryMode type : JMSDeliveryMode.values()) {
			names.add(type.getName());
		}
		
		return names.toArray(new String[0]);
	}
	
}
