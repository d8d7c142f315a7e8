/*
 * Keeps non-fatal messages in a Vector, in insertion order, and holds at most one fatal message
 * apart from them; ErrorHandler fills it, and clear resets both.
 */
package com.sap.xmii.Illuminator.logging;

import java.util.Vector;

/**
 * Container for messages
 */
public class MessageStore {
    private Vector messages;
    private String sFatal;

    public MessageStore() {
    	this.messages = new Vector();
    }

    public void addMessage(String s) {
    	this.messages.addElement(s);
    }

    /**
     * Each call replaces the previous fatal message instead of adding to it.
     */
    public void addFatalMessage(String s) {
    	this.sFatal = s;
    }

    public int countMessages() {
    	return this.messages.size();
    }

    public String getMessage(int i) {
    	return (String) messages.elementAt(i);
    }

    public String getFatalMessage() {
    	return sFatal;
    }

    /**
     * Returns null, not an empty array, when no message is stored.
     */
    public String[] getAllMessages() {
    	if(messages.size() > 0)
    	    return (String[]) messages.toArray(new String[0]);
    	return null;
    }

    public final Object clone() throws CloneNotSupportedException {
    	throw new CloneNotSupportedException();
    }

    public void clear() {
    	this.messages.clear();
    	this.sFatal = null;
    }
}
