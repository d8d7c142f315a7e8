package com.sap.xmii.Illuminator.common;

import com.sap.xmii.scheduler.JMSUtilities;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SystemInfo;

import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * This class handles the interface with the actual JMS layer.
 * We make this a separate class and singleton so that we can 
 * cache the ConnectionFactory and Queue.
 */
public class QueueMessageSender {
    /* Message Constants */
    private static final Logger LOG = new Logger(QueueMessageSender.class);
    /**
     * The value of this constant differs from its name, unlike the other constants in this class.
     */
    public static final String RUN_PIC_ANALYSIS = "PICAnalysisRunner";
    public static final String UPDATE_KPI_DATASET = "UPDATE_KPI_DATASET";
    public static final String UPDATE_QUARTER_AND_MINTUTE = "UPDATE_QUARTER_AND_MINTUTE";
    public static final String UPDATE_QUARTER = "UPDATE_QUARTER";
    public static final String STORE_KPI_TABLE_NAMES = "STORE_KPI_TABLE_NAMES";
    public static final String UPDATE_PIM =  "UPDATE_PIM";
    public static final String PROPAGATE_AUTH_CHANGES = "PROPAGATE_AUTH_CHANGES";
    public static final String SERVICE = "SERVICE";
    public static final String PARAMS = "PARAMS";
    public static final String FUNCTION = "FUNCTION";
    public static final String SENDER = "SENDER";
    private static QueueMessageSender instance = null;
    private QueueConnectionFactory queueFactory = null;
    private Queue queue = null;


    /**
     * Looks up the queue factory and queue needed for sending messages.
     */
    private QueueMessageSender() {
        try {
            this.queueFactory = JMSUtilities.getQueueFactory();
            if (this.queueFactory == null) {
                throw new IllegalStateException("No queue connection factory");
            }
            // If either lookup fails, the error is logged and rethrown, so no instance is
            // cached and a later call tries the lookups again.
            this.queue = JMSUtilities.getQueue("jmsQueues/XMIIServiceHandlerQueue");
        } catch (Throwable t) {
            LOG.error("Unable to create server update factory and topic references", t);
            throw new IllegalStateException("Unable to create server update factory and topic references", t);
        }
    }

    /**
     * Retrieves the singleton instance.
     * @return This app's singleton instance of the QueueMessageSender
     */
    public static QueueMessageSender getInstance()
    throws Exception {
        // The check and the assignment are not synchronized, so concurrent first calls can each
        // create an instance.
        if (instance == null) {
            instance = new QueueMessageSender();
        }
        return instance;
    }

    /**
     * Sends a message on the service handler queue.
     * @param service String identifier that determines what is updated,
     * or at least where the function is. This should be one of the
     * constants in this class.
     * @param function String identifier determines what action is being
     * taken. This should also be one of the constants in this class.
     * @param params This is optional data that is specific to the
     * service/function combination. Please see documentation for those
     * two parameters and opt not to send null values at this parameter.
     */
    public void sendMessage(String service, String function, Object params)
    throws Exception {
        QueueConnection queueConnection = null;
        QueueSession queueSession = null;
        QueueSender queueSender = null;
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Send JMS Message [service=" + service + ",function=" + function + ",params=" + params + "]");
            }
            // A new connection and session are opened for every message and closed in the finally
            // block; only the factory and queue are reused.
            queueConnection = this.queueFactory.createQueueConnection();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Starting Connection");
            }
            // The connection is started before the session and sender are created.
            queueConnection.start();
            queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Create the sender");
            }
            queueSender = queueSession.createSender(this.queue);

            // The keys SERVICE, FUNCTION, SENDER and PARAMS form the message layout a receiver
            // reads; renaming a constant changes that layout.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(SERVICE, service);
            map.put(FUNCTION, function);
            map.put(SENDER, SystemInfo.SERVER_INFO);
            map.put(PARAMS, params);

            // An ObjectMessage serializes its payload, so params must be Serializable for the send
            // to work.
            ObjectMessage message = queueSession.createObjectMessage();
            message.setObject(map);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Send the message");
            }
            queueSender.send(message);
        } catch (JMSException jmse) {
            LOG.error("Unable to send message", jmse);
            throw jmse;
        } finally {
            try {
                // The session is closed before its connection. If closing the session throws, the
                // connection close is skipped.
                if (queueSession != null ) queueSession.close();
                if (queueConnection != null) queueConnection.close();
            } catch (Exception ignore) {}
        }
    }

}
