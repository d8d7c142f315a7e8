package com.sap.xmii.storage.credentials;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The type Credential.
 */
@SuppressWarnings({ "squid:S1118" })
public class Credential implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username = null;
	private String password = null;
	private Map<String, String> properties = null;

	/**
	 * Instantiates a new Credential.
	 *
	 * @param username the username
	 * @param password the password
	 */
	public Credential(String username, String password) {
		// The one-argument form starts with an empty, mutable property map, so getPropertyNames
		// returns an empty array.
		this(username, password, new HashMap<String, String>());
	}

	/**
	 * Instantiates a new Credential.
	 *
	 * @param username   the username
	 * @param password   the password
	 * @param properties the properties
	 */
	public Credential(String username, String password, Map<String, String> properties) {
		this.username = username;
		this.password = password;
		// The given map is stored as is, so changes made later by the caller show through
		// getProperty.
		this.properties = properties;
	}

	/**
	 * Gets username.
	 *
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Gets password.
	 *
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Gets property names.
	 *
	 * @return the property names
	 */
	public String[] getPropertyNames() {
		if(properties == null) {
			return new String[0];
		}
			
		return properties.keySet().toArray(new String[0]);
	}

	/**
	 * Gets property.
	 *
	 * @param name the name
	 * @return the property
	 */
	public String getProperty(String name) {
		if(properties == null) {
			return null;
		}
		
		return properties.get(name);
	}
	
	@Override
	public boolean equals(Object o) {
		// Two credentials are equal when both username and password match, with null equal only to
		// null; properties are ignored.
		boolean match = false;
		
		if(o instanceof Credential) {
			Credential c = (Credential)o;
			if(this.username == null) {
				match = c.getUsername() == null ? true : false;
			}
			else {
				match = this.username.equals(c.getUsername());
			}
			if(match) {
				if(this.password == null) {
					match = c.getPassword() == null ? true : false;
				}
				else {
					match = this.password.equals(c.getPassword());
				}
			}
		}

		// equals is overridden but hashCode is not, so equal credentials can land in different
		// hash buckets.
		return match;
	}

}
