/*
 * Holds one parameter of a virtual tag's transaction as four strings that are set only by the
 * constructors, since the class has no setters. The three-argument constructor leaves the tag id
 * null, and toString is the only member that reads the tag id back.
 */
package com.sap.xmii.tagcatalog.objects;

/**
 * A parameter of the transaction behind a virtual tag (XMII_TAG_TRX): its name, its type (one of
 * TransactionParamType, or INPUT) and its value.
 */
public class VirtualTagTransactionParameter {
	/**
	 * Null when the three-argument constructor is used; no getter exposes it.
	 */
	private String tagId;
	private String paramName;
	private String paramType;
	private String paramValue;

	public VirtualTagTransactionParameter(String paramName, String paramType, String paramValue) {
		this(null, paramName, paramType, paramValue);
	}

	public VirtualTagTransactionParameter(String tagId, String paramName, String paramType, String paramValue) {
		this.tagId = tagId;
		this.paramName = paramName;
		this.paramType = paramType;
		this.paramValue = paramValue;
	}

	public String getParamName() {
		return paramName;
	}

	public String getParamType() {
		return paramType;
	}

	public String getParamValue() {
		return paramValue;
	}

	@Override
	public String toString() {
		// Null fields print as the text null, so a parameter with no tag id still formats.
		StringBuffer buffer = new StringBuffer();
		buffer.append("VIRTUALTAGTRANSACTIONPARAMETER [tagId=").append(tagId);
		buffer.append(",paramName=").append(paramName);
		buffer.append(",paramType=").append(paramType);
		buffer.append(",paramValue=").append(paramValue);
		buffer.append("]");
		return buffer.toString();
	}
}
