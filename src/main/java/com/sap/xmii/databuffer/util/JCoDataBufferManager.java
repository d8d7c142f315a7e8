package com.sap.xmii.databuffer.util;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.databuffer.info.JCoMessage;
import com.sap.xmii.databuffer.info.JCoMessageCategory;
import com.sap.xmii.databuffer.info.JCoMessageDetailInfo;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class JCoDataBufferManager {
	
	private final static Logger LOG = new Logger(JCoDataBufferManager.class);
	
	/**
	 * Returns the message to the user with the following field as specified
	 * @param messageUID
	 * @param messageName
	 * @param serverName
	 * @param messageType
	 * @param messageCategory
	 * @param startDate
	 * @param endDate
	 * @param messageStatus
	 * @return List of messages from database
	 */
	public static ArrayList<JCoMessage> readMessageFromBuffer(String messageUID,String messageName,String serverName,int[] messageType,String messageCategory,Timestamp startDate,Timestamp endDate,int[] messageStatus){
		// Passes 999999999 as the row limit, so in practice every matching row is returned.
		return readMessageFromBuffer(messageUID,messageName,serverName,messageType,messageCategory,startDate,endDate,messageStatus,999999999);
	}

	/**
	 * Returns the message to the user with the following field as specified
	 * @param messageUID
	 * @param messageName
	 * @param serverName
	 * @param messageType
	 * @param messageCategory
	 * @param startDate
	 * @param endDate
	 * @param messageStatus
	 * @param rowCount
	 * @return List of messages from database
	 */
	public static ArrayList<JCoMessage> readMessageFromBuffer(String messageUID,String messageName,String serverName,int[] messageType,String messageCategory,Timestamp startDate,Timestamp endDate,int[] messageStatus,int rowCount){
		try{		
			// On a SQLException this returns null rather than an empty list, so callers must check
			// for null before iterating.
			return JCoDAO.readMessageList(messageUID,messageName,serverName,messageType,messageCategory,startDate,endDate,messageStatus,rowCount);
		}catch(SQLException sqlException){
			LOG.error("Error while reading messagelist from data buffer",sqlException);
			return null;
		}
	}


	/**
	 * Reads the message from the database table<br>
	 * messageID is the bufferID. messageUID is the packetID/TID
	 * @param messageID
	 * @param messageUID
	 */
	public static JCoMessage readMessageFromBuffer(long messageID,String messageUID){
		// Stays null when the read fails, so a null result can mean either no such message or a
		// database error.
		JCoMessage message = null;
		try{
			message = JCoDAO.readMessage(messageID,messageUID);
		}catch(SQLException sqlException){
			LOG.error("Error while reading message from data buffer",sqlException);
		}
		return message;
	}
	
	/**
	 * Reads the message from the database table but unlike readMessage doesn't reads the BLOB<br>
	 * messageID is the bufferID. messageUID is the packetID/TID
	 * @param messageID
	 * @param messageUID
	 */
	public static JCoMessageDetailInfo readMessageInfoFromBuffer(long messageID,String messageUID){
		// Like readMessageFromBuffer, a null return covers both a missing row and a logged
		// SQLException.
		JCoMessageDetailInfo message = null;
		try{
			message = JCoDAO.readMessageDetailInfo(messageID,messageUID);
		}catch(SQLException sqlException){
			LOG.error("Error while reading message from data buffer",sqlException);
		}
		return message;
	}
	
	/**
	 * Returns the messagelist with same packet id
	 * @return ArrayList of messages with data
	 */
	public static ArrayList<JCoMessage> readMessageListFromBufferWithSamePacketID(long packetID){
		try{		
			// Returns null on a database error, not an empty list.
			return JCoDAO.getMessagesWithSamePacketID(packetID);
		}catch(SQLException sqlException){
			LOG.error("Error while reading message list from data buffer",sqlException);			
			return null;
		}
	}
	
	
public static final String getMessageContent(long messageId){
	String xml;
	try {
		// Returns null if the read fails; the error is only logged.
		xml = JCoDAO.getMessageContent(messageId);
		return xml;
		
	} catch (SQLException sqlException) {
		LOG.error("Error while reading message list from data buffer",sqlException);			
		return null;
	} 
		
	}
	
	/**
	 * Updates the status of the message in the database table
	 * @param messageID
	 * @param processingStatus
	 */
	public static void updateMessageStatus(long messageID,int processingStatus, String processingStatusText){
		try{			
			// Failures are logged and swallowed, so the caller is never told the status was not
			// written.
			JCoDAO.updateMessageStatus(messageID, processingStatus, processingStatusText);
		}catch(SQLException sqlException){
			LOG.error("Error while updating message status to data buffer",sqlException);
		}
	}
	
	/**
	 * Deletes the message from the buffer
	 * @param messageID
	 */
	public static void deleteMessage(long messageID){
		try{			
			// A failed delete is only logged; the caller cannot tell it failed.
			JCoDAO.deleteMessage(messageID);
		}catch(SQLException sqlException){
			LOG.error("Error while deleting message",sqlException);
		}		
	}
	
	public static JCoMessageCategory getCategoryDetails(String categoryName){
		try{
			// A null or empty name returns null without touching the database.
			if(StringUtil.isNullOrEmpty(categoryName))
				return null;
			JCoMessageCategory messageCategory = JCoDAO.getCategoryDetails(categoryName);
			return messageCategory;
		}catch(SQLException sqlException){
			LOG.error("Error while getting category status",sqlException);
		}
		return null;
	}
}
