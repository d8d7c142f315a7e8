package com.sap.xmii.dataqueue.submitter;

import com.sap.xmii.dataqueue.DataBufferJob;
import com.sap.xmii.dataqueue.exceptions.DataBufferEntrySubmitterException;
import com.sap.xmii.system.Logger;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;

/**
 * An implementation of the DataBufferEntrySubmitter interface for JMS Enqueue
 *
 */
public class JMSSubmitter implements DataBufferEntrySubmitter {
 private static final Logger LOG = new Logger(JMSSubmitter.class);

 private QueueConnectionFactory queueFactory = null;
 private Queue queue = null;
 private InitialContext naming = null;
 private QueueSession qsession = null;
 private QueueConnection connection = null;

 /** JMS Queue Sender */
 private QueueSender qsender = null;

 /** JMS Queue Session */
 private QueueSession publisher = null;
  
  /**
   * A lookup failure is logged and swallowed; the lookup is retried by submitForExecution, which
   * fails until the factory and queue are found.
   */
  public JMSSubmitter()
  {    
    lookup();
  }

  private synchronized void lookup()
  {
    try
    {
      this.naming = new InitialContext();
      this.queueFactory = (QueueConnectionFactory)this.naming.lookup("jmsFactory/XMIIQueueConnectionFactory");
      this.queue = (Queue)this.naming.lookup("jmsQueues/XMIIBufferJobRequest");
    }
    catch (Throwable t) {
      JMSSubmitter.LOG.error("Unable to create server update factory and topic references", t);
    }
  }

	@Override
	public void submitForExecution(DataBufferJob job) 
	  throws DataBufferEntrySubmitterException {
    QueueConnection connection = null;
    try
    {
      if (queueFactory == null || queue == null)
        lookup();
      // A new connection is opened for each job and closed after sending, or after a failure.
      connection = queueFactory.createQueueConnection();
      connection.start();
      
      // This local variable hides the qsession field; closing the connection closes this session.
      QueueSession qsession = null;
      qsession = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);      
      QueueSender sender = qsession.createSender(queue);
      ObjectMessage message = qsession.createObjectMessage();
      // The job is sent as a serialized object, so DataBufferJob must be Serializable.
      message.setObject(job);
      sender.send(message);
      
      if (JMSSubmitter.LOG.isDebugEnabled())
        JMSSubmitter.LOG.debug("Sending execute request for job " + job);
    }
    catch (JMSException jmse) {
      // JMS failures are logged and rethrown, so callers see that the job was not submitted.
      JMSSubmitter.LOG.error("Unable to send execute request for job " + job + ", " + jmse);
      throw new DataBufferEntrySubmitterException("Unable to send execute request for job " + job, jmse);
    } finally {
			try {
				if (qsession != null) {
					qsession.close();
				}
			} catch (Exception e) {}
			try {
				// Closing the connection also closes its sessions and senders.
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {}
		}					  	  
	}
}
