package com.sap.xmii.Illuminator.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A role of a user with its priority and its attributes. Roles sort by priority, so that when the
 * attributes of all roles of a user are laid over one another the role with the highest priority
 * value comes last and wins.
 */
public class Role implements Serializable, Comparable<Role>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The priority a role has when none is stored for it.
	 */
	public static final int DEFAULT_PRIORITY = 50;

	private String name;
	private int priority = DEFAULT_PRIORITY;
	private Map<String, String> attributes = new HashMap<String, String>();

	public Role(String name)
	{
		this.name = name;
	}

	public Role(String name, int priority, Map<String, String> attributes)
	{
		this.name = name;
		this.priority = priority;
		if (attributes != null)
			this.attributes.putAll(attributes);
	}

	public String getName()
	{
		return name;
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * Returns the live attribute map of the role.
	 */
	public Map<String, String> getAttributes()
	{
		return attributes;
	}

	/**
	 * Adds the given attributes; an attribute already present is replaced.
	 */
	public void addAllAttributes(Map<String, String> attribs)
	{
		attributes.putAll(attribs);
	}

	public int compareTo(Role other)
	{
		return (priority < other.priority) ? -1 : ((priority == other.priority) ? 0 : 1);
	}

	public String toString()
	{
		return name + "[" + priority + "]";
	}
}
