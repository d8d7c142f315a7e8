package com.sap.xmii.Illuminator.common;

import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;
import com.sap.xmii.system.SystemInfo;

import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * This class handles the interface with the actual JMS layer.
 * We make this a separate class and singleton so that we can 
 * cache the ConnectionFactory and Topic.
 */
public class ServiceUpdateMessageSender {
    /* Message Constants */
    public static final String SERVER = "SERVER";
    public static final String CATALOG = "CATALOG";
    public static final String SCHEDULER = "SCHEDULER";
    public static final String CONTENT = "CONTENT";
    public static final String UNIT_CONVERSION = "UNITCONVERSION";
    public static final String JDBC_DRIVER = "JDBC_DRIVER";
    public static final String PDF_FONTS = "PDF_FONTS";
    public static final String SYS_PROPS = "SYS_PROPS";
    public static final String RESOURCE_BUNDLE = "RESOURCE_BUNDLE";
    public static final String NWDI_PROPS = "NWDI_PROPS";
    public static final String ENCRYPT_CONFIG = "ENCRYPT_CONFIG";
    public static final String VALUE_MAPPING = "VALUE_MAPPING";
    public static final String JCO_RESET = "JCO_RESET";
    public static final String JCO_SERVER = "JCO_SERVER";
    public static final String TRANSACTION = "TRANSACTION";
    public static final String MONITORING = "MONITORING";
    public static final String CUSTOMTAG_RELOAD = "TAG_RELOAD";
    public static final String CLEAR_DS_CACHE = "CLEAR_DS_CACHE";
    public static final String TEMPLATE_CACHE = "TEMPLATE_CACHE";
    public static final String CACHE_MANAGER = "CACHE_MANAGER";
    public static final String CHANGE_THREADING_MODE = "CHANGE_THREADING_MODE";
    public static final String CLEAR_KPI_CACHE = "CLEAR_KPI_CACHE";
    public static final String RUN_GC = "RUN_GC";
    public static final String MDO = "MDO";
    public static final String UME_CACHING = "UME_CACHING";
    public static final String ENCODING = "ENCODING";
    /**
     * The value of this constant differs from its name, unlike most of the constants in this
     * class.
     */
    public static final String START_SIOP_SDA_ADAPTER = "START_STOP_SDA_ADAPTER";
    public static final String SERVICE = "SERVICE";
    public static final String PARAMS = "PARAMS";
    public static final String FUNCTION = "FUNCTION";
    public static final String SENDER = "SENDER";
    private static final Logger LOG = new Logger(ServiceUpdateMessageSender.class);
    private static ServiceUpdateMessageSender instance = null;
    
    /**
     * The factory and topic are static, but they are set only by the constructor, so they stay
     * null until getInstance succeeds.
     */
    private static TopicConnectionFactory factory = null;
    private static Topic topic = null;

    /**
     * Creates the static elements needed for generating update messages.
     */
    private ServiceUpdateMessageSender() throws Exception {
        // Like QueueMessageSender, a lookup failure propagates out of getInstance and leaves
        // instance null, so the next call tries again.
        factory = ServiceLocator.getInstance().getTopicConnectionFactory("jmsFactory/XMIITopicConnectionFactory");
        topic = ServiceLocator.getInstance().getTopic("jmsTopics/XMIIServiceHandlerTopic");
    }
    
    /**
     * Retrieves the singleton instance.
     * @return This app's singleton instance of the ServiceUpdateMessageSender
     */
    public static ServiceUpdateMessageSender getInstance() throws Exception {
        // The check and the assignment are not synchronized, so concurrent first calls can each
        // create an instance and repeat the lookups.
        if (instance == null) {
            instance = new ServiceUpdateMessageSender();
        }
        return instance;
    }
    
    /**
     * Sends a message on the ServiceUpdate.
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
        TopicSession tsession = null;
        TopicConnection connection = null;
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Send JMS Message [service=" + service + ",function=" + function + ",params=" + params + "]");
            }
            // Each publish opens and closes its own connection and session; only the factory and
            // topic are cached.
            connection = factory.createTopicConnection();
            connection.start();
            tsession = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            TopicPublisher publisher = tsession.createPublisher(topic);

            // The payload uses the same four keys as QueueMessageSender, so one message layout
            // serves both queue and topic.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(SERVICE, service);
            map.put(FUNCTION, function);
            map.put(SENDER, SystemInfo.SERVER_INFO);
            map.put(PARAMS, params);

            // The map and params are serialized into an ObjectMessage, so params must be
            // Serializable.
            ObjectMessage message = tsession.createObjectMessage();
            message.setObject(map);
            // Publishing to a topic delivers the message to every current subscriber, unlike a
            // queue, where one consumer receives it.
            publisher.publish(message);
        } catch (JMSException jmse) {
            // A JMSException is logged here and then propagates to the caller, like other
            // exceptions.
            LOG.error("Unable to send message", jmse);
            throw jmse;
        } finally {
            try {
                // The session is closed before the connection; any exception during cleanup is
                // ignored.
                if (tsession != null) tsession.close();
                if (connection != null) connection.close();
            } catch (Exception ignore) {}
        }
    }
    
}
