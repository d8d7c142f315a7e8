/*
 * Checks queue names and message ids, then passes reads, listings, writes and deletes of XML queue
 * messages to QueueDAO. Every method is static and synchronized on the class, so no two of them
 * run at once through this class. Each method logs any exception, including its own validation
 * errors, and rethrows it unchanged. Messages are stored as formatted XML text and parsed back
 * into an XMLDataType on read.
 */
package com.sap.xmii.xacute.queue;

import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.sqlj.QueueDAO;

import java.util.List;

public class QueueManager {

    private static final Logger LOG = new Logger(QueueDAO.class);

    /**
     * Get queue message.
     * @param queueName - a name of the queue from which message is retrieved.
     * @param id - message unique identifier within queue.
     * @return Document message
     */
    public static synchronized XMLDataType getXml(String queueName, String id) throws Exception{
        try {
            // An empty name is rejected just like a null one.
            if(queueName == null || queueName.length() == 0)
                throw new LHException("NO_QUEUE_NAME_SELECTED");

            if(id == null || id.length() == 0)
                throw new LHException("ID_IS_EMPTY");

            QueueItemInfo info = QueueDAO.select(queueName,id);

            if(info == null)
                throw new LHException("QUEUE_ITEM_DOES_NOT_EXIST");

            // A row that exists but has empty content gets its own error instead of being parsed.
            if(info.content == null || info.content.length() == 0)
                throw new LHException("QUEUE_ITEM_CONTENT_DOES_NOT_EXIST");

            return new XMLDataType(XMLHandler.createDocument(info.content));
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    public static synchronized List getQueue(String queueName, int maxItems) throws Exception{
        try {
            if(queueName == null || queueName.length() == 0)
                throw new LHException("NO_QUEUE_NAME_SELECTED");

            // maxItems is not checked here; zero or negative values go to QueueDAO as given.
            return QueueDAO.getQueue(queueName, maxItems);
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    public static synchronized void putXml(String queueName, String id, XMLDataType xml, String userName) throws Exception{
        try {
            if(queueName == null || queueName.length() == 0)
                throw new LHException("NO_QUEUE_NAME_SELECTED");

            // This method reports a missing id as NO_QUEUE_ID_SELECTED, while getXml and delete
            // use ID_IS_EMPTY.
            if(id == null || id.length() == 0)
                throw new LHException("NO_QUEUE_ID_SELECTED");

            // A null xml throws here, before any existing message is deleted.
            String content = xml.getFormattedContent();

            // When no message exists, old stays null, so a failed insert restores nothing.
            boolean exists = QueueDAO.messageExists(queueName,id);
            QueueItemInfo old = null;

            if(exists)
            {
                LOG.info("Queue message " + queueName + "." + id +" exists.  Overwriting..");
                // Overwrite is delete then insert; if the insert fails after the delete, the old
                // content is inserted again.
                old = QueueDAO.select(queueName, id);
                QueueDAO.delete(queueName, id);
            }

            try {
                QueueDAO.insert(queueName,id,content, userName);
            } catch (Exception insertEx) {
                // If this restore insert throws, its exception leaves the catch block in place of
                // insertEx.
                if(old != null && old.content != null)
                    QueueDAO.insert(queueName,id,old.content, userName);
                // The caller sees the original insert failure even when the old content was
                // restored.
                throw insertEx;
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    public static synchronized void delete(String queueName, String id) throws Exception{
        try {
            if(queueName == null || queueName.length() == 0)
                throw new LHException("NO_QUEUE_NAME_SELECTED");

            if(id == null || id.length() == 0)
                throw new LHException("ID_IS_EMPTY");

            // Unlike getXml, this does not check that the message exists first.
            QueueDAO.delete(queueName, id);
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
            throw ex;
        }
    }
}
