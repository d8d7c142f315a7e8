/*
 * Plain mutable holder for a user name, an int flag and a message; the name starts as an empty
 * string, the flag as -1, and the message as null.
 */
package com.sap.xmii.webide.core;

public class WEBIDEUserDetails {

	private String userName;
	private int isWebId = -1;

	private String message;

	public WEBIDEUserDetails() {
		userName = "";
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getIsWebId() {
		return isWebId;
	}

	public void setIsWebId(int isWebId) {
		this.isWebId = isWebId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
