/*
 * Holds one buffered action: an optional configuration name, a transaction name, an opaque byte
 * payload and a filter string, with its ID kept in BufferData and all fields set only by the
 * constructors.
 */
package com.sap.xmii.dataqueue.data;

public class ActionBufferData extends BufferData {
	private static final long serialVersionUID = 1L;

	private String transactionName;
	private String name;
	/**
	 * Both constructors replace this empty default with the caller's array as given, which may be
	 * null.
	 */
	private byte[] action = new byte[0];
	private String filter;

	/**
	 * Name is the optional name of the Data Buffer configuration.
	 * @param name
	 * @param transactionName
	 * @param action
	 * @param filter
	 */
	public ActionBufferData (String name, String transactionName, byte[] action, String filter) {
		super();
		this.name = name;
		this.transactionName = transactionName;
		this.action = action;
		this.filter = filter;
	}
	
	public ActionBufferData (long ID, String tran, String name, byte[] action, String filter) {
		super.setID(ID);
		this.transactionName = tran;
		this.name = name;
		this.action = action;
		this.filter = filter;
	}

	public byte[] getAction() {
		return action;
	}

	public String getName() {
		return name;
	}

	public String getTransactionName() {
		return transactionName;
	}
	
	/**
	 * Only the payload length is printed. A null action counts as 0, so ID 7, name n, transaction
	 * t and 3 bytes give 7:n:t:[3 bytes of opaque data].
	 */
	public String toString() {
		int dataLength = action == null ? 0 : action.length;
		return getID() + ":" + getName() + ":" + 
		getTransactionName() + ":[" + dataLength + " bytes of opaque data]";
	}

	/**
	 * @return Returns the filter.
	 */
	public String getFilter() {
		return filter;
	}
	
	
}
