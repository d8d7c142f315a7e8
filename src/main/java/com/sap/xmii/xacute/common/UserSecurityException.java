package com.sap.xmii.xacute.common;

import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;

public class UserSecurityException extends LHException {

	/**
	 * Construct a new UserSecurityException
	 * @param e Throwable: the cause
	 */
	public UserSecurityException(Throwable e) {
		super(e);
	}
	/**
	 * Construct a new UserSecurityException
	 * @param messageID
	 * @param arg first argument
	 */
	public UserSecurityException(String messageID,Object arg) {
		super(messageID,arg);
	}

	/**
	 * Construct a new UserSecurityException
	 * @param messageID
	 * @param arg1 first argument
	 * @param arg2 second argument
	 */
	public UserSecurityException(String messageID, Object arg1, Object arg2) {
		super(messageID,arg1,arg2);
	}

	/**
	 * Construct a new UserSecurityException
	 * @param messageID String
	 * @param messageParams Object[]
	 */
	public UserSecurityException(String messageID, Object[] messageParams) {
		super(messageID, messageParams);
	}

	/**
	 * Construct a new UserSecurityException
	 * @param errorCode int Error Code
	 * @param messageID String
	 * @param messageParams Object[]
	 */
	public UserSecurityException(int errorCode, String messageID,Object[] messageParams) {

		super(errorCode, messageID,messageParams);
	}

	/**
	 * Construct a new UserSecurityException
	 * @param messageID String
	 */
	public UserSecurityException(String messageID) {
		super(messageID);
	}

	/**
	 * The message ID takes two arguments: the user's name and the service that user lacks. A null
	 * user throws NullPointerException before the exception is built.
	 */
	public UserSecurityException(User user,String service){
		super("USER_DOES_NOT_HAVE_SERVICE",user.getName(),service);
	}

}
