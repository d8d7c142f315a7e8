/*
 * Holds one row of the JCo message table as filled by JCoMessageDetailDAO.populate. Both
 * timestamps are kept as epoch milliseconds and the server only as its numeric ID. The readable
 * server name is looked up in getServerName from a fixed static ID-to-name table, so the setter
 * named for the name actually takes the ID column. Instances are plain mutable beans whose only
 * shared state is that table, which is only read after class loading.
 */
package com.sap.xmii.monitoring;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class JCoMessageDetailStats implements IStats {
    private static final long serialVersionUID = -6711443303209757324L;

	private long messageID = 0;
    /**
     * Epoch milliseconds taken from the RECEIVEDDATETIME timestamp; the Timestamp object itself is
     * not kept.
     */
    private long receivedDateTimeInMillis;
    /**
     * Raw JCOSERVERID value; getServerName treats 0 as no server.
     */
    private long jcoServerID = 0;
    /**
     * Only a cache, overwritten on every getServerName call; no setter writes it directly.
     */
    private String serverName = null;
    private int messageType = 0;
    private String messageName = null;
    private long processedDateTimeInMillis;
    private String docNumber = null;
    private String category = null;
    private int status = 0;
    private String messageUID = null;
    /**
     * Filled once when the class loads and only read afterwards; its keys are the values stored in
     * jcoServerID.
     */
    private final static Map<Long,String> serverNameID = new HashMap<Long,String>();

    static {
      serverNameID.put(1001L,"XMIIMESSAGELISTENER");
      serverNameID.put(1002L,"XMIIRFC01");
      serverNameID.put(1003L,"XMIIRFC02");
      serverNameID.put(1004L,"XMIIRFC03");
      serverNameID.put(1005L,"XMIIRFC04");
      serverNameID.put(1006L,"XMIIRFC05");
      serverNameID.put(1007L,"XMIIRFC06");
      serverNameID.put(1008L,"XMIIRFC07");
      serverNameID.put(1009L,"XMIIRFC08");
      serverNameID.put(1010L,"XMIIRFC09");
      serverNameID.put(1011L,"XMIIRFC10");
      serverNameID.put(1012L,"XMIIIDOC01");
      serverNameID.put(1013L,"XMIIIDOC02");
      serverNameID.put(1014L,"XMIIIDOC03");
      serverNameID.put(1015L,"XMIIIDOC04");
      serverNameID.put(1016L,"XMIIIDOC05");
      serverNameID.put(1017L,"XMIIIDOC06");
      serverNameID.put(1018L,"XMIIIDOC07");
      serverNameID.put(1019L,"XMIIIDOC08");
      serverNameID.put(1020L,"XMIIIDOC09");
      serverNameID.put(1021L,"XMIIIDOC10");
      serverNameID.put(1022L,"XMIISRFC01");
      serverNameID.put(1023L,"XMIISRFC02");
      serverNameID.put(1024L,"XMIISRFC03");
      serverNameID.put(1025L,"XMIISRFC04");
      serverNameID.put(1026L,"XMIISRFC05");
      serverNameID.put(1027L,"XMIISRFC06");
      serverNameID.put(1028L,"XMIISRFC07");
      serverNameID.put(1029L,"XMIISRFC08");
      serverNameID.put(1030L,"XMIISRFC09");
      serverNameID.put(1031L,"XMIISRFC10");
    }

    
    
	public long getMessageID() {
		return messageID;
	}
	public void setMessageID(long messageID) {
		this.messageID = messageID;
	}
	public long getReceviedDateTimeInMillis() {
		return receivedDateTimeInMillis;
	}
	/**
	 * The timestamp must be non-null because its time is read directly, with no fallback as in
	 * setProcessedDateTime.
	 */
	public void setReceivedDateTime(Timestamp receivedDateTime) {
		this.receivedDateTimeInMillis = receivedDateTime.getTime();	
	}
	/**
	 * Resolves the stored ID on each call: 0 gives null, and an ID missing from serverNameID also
	 * gives null because HashMap.get returns null; for example 1012 yields XMIIIDOC01, while 2000
	 * yields null.
	 */
	public String getServerName() {
		if ( jcoServerID == 0){
			serverName = null;	
		}else{
			serverName = serverNameID.get(jcoServerID);
		}
		return serverName;
	}
	
	
	/**
	 * Takes the numeric server ID, not a name; the DAO passes the JCOSERVERID column here.
	 */
	public void setServerName(long jcoServerID) {
		this.jcoServerID = jcoServerID;
	}
	public int getMessageType() {
		return messageType;
	}
	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}
	public String getMessageName() {
		return messageName;
	}
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}
	public long getProcessedDateTimeInMillis() {
		return processedDateTimeInMillis;
	}

	/**
	 * A SQL NULL processing time arrives as null from getTimestamp and is stored as 0, so callers
	 * see epoch zero instead of an exception.
	 */
	public void setProcessedDateTime(Timestamp processedDateTime) {
		if ( processedDateTime == null ){
			processedDateTime = new Timestamp(0);
		}
		this.processedDateTimeInMillis = processedDateTime.getTime();
	}
	public String getDocNumber() {
		return docNumber;
	}
	public void setDocNumber(String docNumber) {
		this.docNumber = docNumber;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMessageUID() {
		return messageUID;
	}
	public void setMessageUID(String messageUID) {
		this.messageUID = messageUID;
	}
	/**
	 * Prints the raw jcoServerID and the millisecond values, not the resolved server name or
	 * formatted dates.
	 */
	@Override
	public String toString() {
        StringBuffer buf = new StringBuffer("JCOMESSAGEDETAILSTATS ");
        buf.append("[messageID=").append(this.messageID);
        buf.append(",receivedDateTimeInMillis=").append(this.receivedDateTimeInMillis);
        buf.append(",jcoServerID=").append(this.jcoServerID);
        buf.append(",messageType=").append(this.messageType);
        buf.append(",messageName=").append(this.messageName);
        buf.append(",processedDateTimeInMillis=").append(this.processedDateTimeInMillis);
        buf.append(",docNumber=").append(this.docNumber);
        buf.append(",category=").append(this.category);
        buf.append(",status=").append(this.status);
        buf.append(",messageUID=").append(this.messageUID);
        buf.append("]");
        return buf.toString();
    }

}
