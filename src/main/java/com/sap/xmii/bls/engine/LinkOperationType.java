package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.executables.links.AppendAfterXmlLink;
import com.sap.xmii.bls.executables.links.AppendXmlLink;
import com.sap.xmii.bls.executables.links.AssignLink;
import com.sap.xmii.bls.executables.links.AssignXmlLink;
import com.sap.xmii.bls.executables.links.RemoveXmlLink;
import com.sap.xmii.bls.executables.links.ReplaceXmlLink;

/**
 * This enumeration consists of all possible link actions
 * it holds the action names and their corresponding link classes
 */
public enum LinkOperationType {
	/**
	 * UNKNOWN has an empty name and no class, so createInstance on it always returns null; getLink
	 * returns it when no other name matches.
	 */
	UNKNOWN("", null),
	ASSIGN("Assign", AssignLink.class),
	ASSIGN_XML("AssignXml", AssignXmlLink.class),
	APPEND_XML("AppendXml", AppendXmlLink.class),
	APPEND_AFTER_XML("AppendAfterXml", AppendAfterXmlLink.class),
	REPLACE_XML("ReplaceXml", ReplaceXmlLink.class),
	REMOVE_XML("RemoveXml", RemoveXmlLink.class);
	
	private final String name;
	private Class<? extends ILink> clazz;
	
	LinkOperationType(final String name, final Class<? extends ILink> clazz) {
		this.name = name;
		this.clazz = clazz;
	}
	
	/**
	 * Get the name of the action
	 * @return the name of the action
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Get the class of the action
	 * @return the class of the action
	 */
	public Class<? extends ILink> getType() {
		return this.clazz;
	}
	
	/**
	 * Given the name of an action, get the corresponding operation type
	 * @param actionName
	 * @return the operation type of the action, or UNKNOWN
	 */
	public static LinkOperationType getLink(String actionName) {
		// Matching is exact and case-sensitive, so "assign" maps to UNKNOWN, and a null actionName
		// also ends at UNKNOWN because equals(null) is false.
		for(LinkOperationType status : values()) {
			if (status.getName().equals(actionName))
				return status;
		}
		return UNKNOWN;
	}
	
	/**
	 * Returns null for UNKNOWN or when construction or initialize throws; callers must check for
	 * null, since the failure is only logged, and only when a logger is given.
	 */
	public ILink createInstance(
			ILogWriter logger,
			String action,
			String to,
			String from,
			LinkType ioType,
			boolean legacy
	) {
		ILink output = null;
		if (this.clazz != null) {
			try {
				// Each call builds a fresh link through the class's no-argument constructor, so
				// every link class listed above needs one.
				output = this.clazz.newInstance();
				output.initialize(action, to, from, ioType, legacy);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(LogLevel.ERROR, "Could not initialize link.", e);
				}
			}
		}
		return output;
	}
}
