package com.sap.xmii.databuffer.util;

import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.NamingException;

public class JNDIHelper {
	
	private static final Logger LOG = new Logger(JNDIHelper.class);
	
	private QueueConnectionFactory queueFactory;
	private Queue queue;
	private static JNDIHelper me;

	/**
	 * Sends the processing message to process the JCo message.
	 * @param jMessage
	 * @return true if the message was sent
	 * @throws NamingException
	 * @throws JMSException
	 */
	public static boolean sendProcessingMessage(JCoServerInfo jMessage) throws NamingException, JMSException {
		//We do all initialization in constructor
		return getInstance().sendMessage(jMessage);
	}
	
	/**
	 * Returns the JNDIHelper instance
	 * @return the shared JNDIHelper
	 */
	public synchronized static JNDIHelper getInstance(){
		// Lazily created. If the JNDI lookups fail, they are retried on the next call; until they
		// succeed, sendMessage throws NullPointerException, not JMSException.
		if(me == null || me.queueFactory == null || me.queue == null){
			me = new JNDIHelper();
		}
		return me;
	}
	
	private JNDIHelper(){
		try {
			ServiceLocator locator = ServiceLocator.getInstance();
			queueFactory = locator.getQueueConnectionFactory("jmsFactory/XMIIQueueConnectionFactory");
			queue = locator.getQueue("jmsQueues/XMIIRunMessageProcessingRequest");
		}
		catch (Throwable t) {
			LOG.error("Unable to create JCO message processing factory and queue references",t);
		}
	}
	
	/**
	 * Sends the Message to JMSQueue
	 * @param jMessage
	 * @return true if the message was sent
	 * @throws NamingException
	 * @throws JMSException
	 */
	private boolean sendMessage(JCoServerInfo jMessage) throws NamingException, JMSException{
		boolean status = false;
		long start = System.currentTimeMillis();
		QueueConnection connection = null;
		QueueSession qsession = null;
		try {
			connection = queueFactory.createQueueConnection();
			// A non-transacted session with auto-acknowledge, so the send takes effect without a
			// commit.
			qsession = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
			QueueSender sender = qsession.createSender(queue);

			ObjectMessage jmsmessage = qsession.createObjectMessage();
			jmsmessage.setObject(jMessage);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Sending execute request for Message " + jMessage);
			}
			sender.send(jmsmessage);

			status = true;
		} catch (JMSException jmse) {
			// A JMSException is logged and reported as false rather than thrown.
			LOG.error("Unable to send execute request for Message " + jMessage + ", " + jmse);
		} finally {
			// The session is closed before the connection, and each close failure is only logged
			// so the other close still runs.
			if (qsession != null) {
				try {
					qsession.close();
				} catch (JMSException e) {
					LOG.warn("Unable close queue session");
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					LOG.warn("Unable to close JMS connection");
				}
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Took " + (System.currentTimeMillis() - start) + "ms to send the processing message");
		}

		return status;
	}
}
