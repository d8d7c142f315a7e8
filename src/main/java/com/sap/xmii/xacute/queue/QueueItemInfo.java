package com.sap.xmii.xacute.queue;

import com.sap.lhcommon.xml.XMLDataType;

import java.sql.Timestamp;

/**
 * This class is a wrapper for data regarding a specific message within the queue.
 *
 */
public class QueueItemInfo {
    /**
     * Null until the two-argument constructor sets it from a millisecond value; the no-argument
     * constructor leaves it null.
     */
    public Timestamp dateModified = null;
    public String name;
    public String queueName;
    public String content;
    public XMLDataType xmlContent;

    public QueueItemInfo() {

    }

    public QueueItemInfo (String Name, long ModDate)
    {
        name = Name;
        dateModified = new Timestamp(ModDate);
    }
}
