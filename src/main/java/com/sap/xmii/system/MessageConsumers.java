package com.sap.xmii.system;

import com.sap.xmii.Illuminator.common.ServiceHandlerQueueListener;
import com.sap.xmii.Illuminator.common.ServiceUpdateListener;
import com.sap.xmii.bls.engine.TransactionControlListener;
import com.sap.xmii.bls.engine.TransactionRequestListener;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.databuffer.util.MessageProcessingListener;
import com.sap.xmii.dataqueue.BufferJobRequestListener;
import com.sap.xmii.scheduler.RunJobRequestListener;
import com.sap.xmii.scheduler.TaskRunnerRequestListener;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Servlet lifecycle hook that receives the application's JMS messages. On start it opens one
 * queue and one topic connection through the factories that the senders use, registers the
 * consumer of each queue and topic and starts both connections; a factory, queue or topic that
 * cannot be looked up is logged and the others are served all the same. Each work queue gets
 * several consumers, so a long job does not hold up the next one. On stop both connections are
 * closed.
 */
public final class MessageConsumers implements ServletContextListener
{
    private static final Logger LOG = new Logger(MessageConsumers.class);

    /** Consumers per work queue: the jobs of one queue that may run at the same time. */
    private static final int QUEUE_CONSUMERS = 4;

    private QueueConnection queueConnection;
    private TopicConnection topicConnection;

    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        LOG.system("Starting the JMS message consumers...");
        ServiceLocator locator = ServiceLocator.getInstance();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try
        {
            queueConnection = locator.getQueueConnectionFactory("jmsFactory/XMIIQueueConnectionFactory").createQueueConnection();
            listen(queueConnection, "jmsQueues/XMIIRunJobRequest", new RunJobRequestListener(), QUEUE_CONSUMERS, loader);
            listen(queueConnection, "jmsQueues/XMIISendTaskRunnerRequest", new TaskRunnerRequestListener(), 1, loader);
            listen(queueConnection, "jmsQueues/XMIITransactionRequest", new TransactionRequestListener(), QUEUE_CONSUMERS, loader);
            listen(queueConnection, "jmsQueues/XMIIBufferJobRequest", new BufferJobRequestListener(), QUEUE_CONSUMERS, loader);
            listen(queueConnection, "jmsQueues/XMIIRunMessageProcessingRequest", new MessageProcessingListener(), QUEUE_CONSUMERS, loader);
            listen(queueConnection, "jmsQueues/XMIIServiceHandlerQueue", new ServiceHandlerQueueListener(), 1, loader);
            queueConnection.start();
        }
        catch (Exception e)
        {
            LOG.error("Unable to start the JMS queue consumers", e);
        }
        try
        {
            topicConnection = locator.getTopicConnectionFactory("jmsFactory/XMIITopicConnectionFactory").createTopicConnection();
            listen(topicConnection, "jmsTopics/XMIIServiceHandlerTopic", new ServiceUpdateListener(), 1, loader);
            listen(topicConnection, "jmsTopics/XMIITransactionControlTopic", new TransactionControlListener(), 1, loader);
            topicConnection.start();
        }
        catch (Exception e)
        {
            LOG.error("Unable to start the JMS topic consumers", e);
        }
    }

    /**
     * Registers the listener on the named queue (jmsQueues/...) or topic with the given number of
     * sessions; a failure is logged and leaves the other destinations alone.
     */
    private void listen(Connection connection, String name, MessageListener listener, int consumers, ClassLoader loader)
    {
        try
        {
            Destination destination = name.startsWith("jmsQueues/")
                ? (Destination) ServiceLocator.getInstance().getQueue(name)
                : (Destination) ServiceLocator.getInstance().getTopic(name);
            for (int i = 0; i < consumers; i++)
            {
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                session.createConsumer(destination).setMessageListener(new Consumer(listener, loader));
            }
            LOG.system("Listening on " + name);
        }
        catch (Exception e)
        {
            LOG.error("Unable to listen on " + name, e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        close(queueConnection);
        close(topicConnection);
        queueConnection = null;
        topicConnection = null;
    }

    private void close(Connection connection)
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (JMSException e)
            {
                LOG.error("Unable to close the JMS connection", e);
            }
        }
    }

    /**
     * Hands a message to the listener with the application's class loader as the thread's context
     * class loader, as a container does for its message beans, so that the message payload and the
     * classes named in it resolve against the application. A unit of work that the listener left
     * open is rolled back when the message has been handled.
     */
    private static final class Consumer implements MessageListener
    {
        private final MessageListener listener;
        private final ClassLoader loader;

        Consumer(MessageListener listener, ClassLoader loader)
        {
            this.listener = listener;
            this.loader = loader;
        }

        public void onMessage(Message message)
        {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try
            {
                listener.onMessage(message);
            }
            finally
            {
                XMIIDataSource.endOpenUnit();
                thread.setContextClassLoader(previous);
            }
        }
    }
}
