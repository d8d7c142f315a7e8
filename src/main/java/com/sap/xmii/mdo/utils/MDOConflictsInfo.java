/*
 * Holds the outcome of an MDO conflict check: an integer behavior code plus update and delete
 * messages, each a map from a message key to the attributes involved. It can render either map as
 * localized text. The no-argument constructor leaves behavior at -1 and both maps null, so the
 * maps must be set before the string getters are used.
 */
package com.sap.xmii.mdo.utils;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.mdo.core.MDOAttribute;

import java.util.List;
import java.util.Map;

/**
 * Manage list of messages 
 *
 */
public class MDOConflictsInfo {
	
	// hold MDO behavior
	private int behavior=-1;
	// hold list of update messages
	private Map<String, List<MDOAttribute>> updateMessages;
	// hold list of delete messages
	private Map<String, List<MDOAttribute>> deleteMessages;

	public MDOConflictsInfo() {
	}

	public MDOConflictsInfo(int behaviour,
			Map<String, List<MDOAttribute>> updateMessages,
			Map<String, List<MDOAttribute>> deleteMessages) {
		super();
		this.behavior = behaviour;
		this.updateMessages = updateMessages;
		this.deleteMessages = deleteMessages;		
	}

	public int getBehavior() {
		return behavior;
	}

	public void setBehavior(int behavior) {
		this.behavior = behavior;
	}

	public Map<String, List<MDOAttribute>> getUpdateMessages() {
		return updateMessages;
	}

	public void setUpdateMessages(Map<String, List<MDOAttribute>> updateMessages) {
		this.updateMessages = updateMessages;
	}

	public Map<String, List<MDOAttribute>> getDeleteMessages() {
		return deleteMessages;
	}

	public void setDeleteMessages(Map<String, List<MDOAttribute>> deleteMessages) {
		this.deleteMessages = deleteMessages;
	}
	
	public String getDeleteMessagesString() {		
		return getMessageString(deleteMessages);
	}
	
	public String getUpdateMessagesString() {		
		return getMessageString(updateMessages);
	}
	
	/**
	 * Each entry gives one line: the key's localized message, then its attribute names in brackets
	 * when the list is non-empty. For a key K with attributes A and B, this yields the localized K
	 * followed by "  [ A, B ]" and a newline. An empty or null list gives just the message and the
	 * newline.
	 */
	private String getMessageString(Map<String, List<MDOAttribute>> msgs) {
		// create buffer
		StringBuffer buf = new StringBuffer();
		// for each message
		for (Map.Entry<String, List<MDOAttribute>> entry : msgs.entrySet()){
			// show localized message
			buf.append(Workbench.getLocalizer().getMessage(entry.getKey()));
			// list participating attributes
			List<MDOAttribute> attrs=entry.getValue();
			if (attrs!=null && attrs.size()>0) {
				buf.append("  [ ");
				int i=0;
				for (MDOAttribute attr : attrs) {
					// i only counts names written so far, so no separator appears before the first
					// name.
					if (i>0) {
						buf.append(", ");					
					}
					buf.append(attr.getName());
					i++;
				}
				buf.append(" ]");
			}			
			buf.append("\n");
		}
		// return buffer
		return buf.toString();
	}
	
}
