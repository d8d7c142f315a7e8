/*
 * Provides process-wide access to JNDI resources through one instance, built when the class loads,
 * that holds a single InitialContext. Each getter looks a name up in that context and casts the
 * result to the expected type: JMS queues, topics and their factories, data sources, mail
 * sessions, destination services and the user transaction. A failed lookup or cast is logged and
 * rethrown as ServiceLocatorException, except that getUserTransaction tolerates a naming failure
 * on its first name.
 */
package com.sap.xmii.system;

import com.sap.security.core.server.destinations.api.DestinationService;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.mail.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

/**
 * This class collects and provides the infrastructure services.
 */
public class ServiceLocator {

	private static final Logger LOG = new Logger(ServiceLocator.class);
	private InitialContext ic;
	/**
	 * Assigned once in the static block; it stays null if creating the InitialContext fails, and
	 * getInstance then returns null.
	 */
	private static ServiceLocator me;
	
	static {
		// A constructor failure is logged as fatal instead of propagating, so class loading still
		// succeeds.
		try {
			me = new ServiceLocator();
		} catch (ServiceLocatorException se) {
			LOG.fatal(se);
		}
	}
    
    private ServiceLocator() throws ServiceLocatorException {
        try {
            ic = new InitialContext();
        }    
        catch (Exception ne) {
        	LOG.error("Unable to create service locator.",ne);
            throw new ServiceLocatorException(ne);
        }
    }

    public static ServiceLocator getInstance() {
        return me;
    }
    
    public InitialContext getInitialContext() {
    	return ic;
    }
    
    /**
     * Replaces the context used by every later lookup through the shared instance.
     */
    public void setInitialContext(InitialContext ctx) {
    	ic = ctx;
    }
    
    public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName) throws ServiceLocatorException {
        QueueConnectionFactory factory = null;
     
        try {
            // The cast sits inside the try, so an object of the wrong type is reported as
            // ServiceLocatorException, just like a missing name.
            factory = (QueueConnectionFactory) ic.lookup(qConnFactoryName);     
        }    
        catch (Exception e) {
        	LOG.error("Unable to lookup queue connection factory '" + qConnFactoryName + "' in context",e);
            throw new ServiceLocatorException(e);
        }   
        return factory;
    }

    public Queue getQueue(String queueName) throws ServiceLocatorException {
        Queue queue = null;
    
        try {
            queue = (Queue) ic.lookup(queueName);
        }
        catch (Exception e) {
        	LOG.error("Unable to lookup queue '" + queueName + "' in context",e);
            throw new ServiceLocatorException(e);
        }
        return queue;
    }
    
    public TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName) throws ServiceLocatorException {
        TopicConnectionFactory factory = null;
     
        try {
            factory = (TopicConnectionFactory) ic.lookup(topicConnFactoryName);     
        }    
        catch (Exception e) {
        	LOG.error("Unable to lookup topic connection factory '" + topicConnFactoryName + "' in context",e);
            throw new ServiceLocatorException(e);
        }   
        return factory;
    }

    public Topic getTopic(String topicName) throws ServiceLocatorException {
        Topic topic = null;
    
        try {
            topic = (Topic) ic.lookup(topicName);
        }
        catch (Exception e) {
        	LOG.error("Unable to lookup topic '" + topicName + "' in context",e);
            throw new ServiceLocatorException(e);
        }    
        return topic;
    }
      
    public DataSource getDataSource(String dataSourceName) throws ServiceLocatorException {
    	DataSource dataSource = null;
    	    	
    	try {        	
    		// The caller supplies the full JNDI name; nothing is prefixed or cached, so each call
    		// performs a fresh lookup.
    		dataSource = (DataSource) ic.lookup(dataSourceName);
    	}
    	catch (Exception e) {
    		LOG.error("Unable to lookup data source '" + dataSourceName + "' in context",e);
    		throw new ServiceLocatorException(e);
    	}
    	return dataSource;
    }
    
    public UserTransaction getUserTransaction() throws ServiceLocatorException {
    	UserTransaction transaction = null;
    	
    	try {
    		// Only a NamingException here falls through to the java:comp/UserTransaction name, and
    		// a failure on that second name is rethrown.
    		transaction = (UserTransaction) ic.lookup("UserTransaction");    		    	
    	}
    	catch (NamingException e) {
    		LOG.info("Unable to lookup transaction manager 'UserTransaction' in context, " + e.getMessage());
    	}
    	
    	if(transaction == null) {
	    	try {
	    		transaction = (UserTransaction) ic.lookup("java:comp/UserTransaction");
	    	}
	    	catch (Exception e) {
	    		LOG.error("Unable to lookup transaction manager 'java:comp/UserTransaction' in context",e);
	    		throw new ServiceLocatorException(e);
	    	}
    	}
    	
    	return transaction;
    }
    
    public DestinationService getDestinationService(String destinationServiceName) throws ServiceLocatorException {
    	DestinationService service = null;
    	
    	try {
    		// Uses the same pattern as the other getters, with the caller-supplied name looked up
    		// as given.
    		service = (DestinationService) ic.lookup(destinationServiceName);
    	}catch (Exception e) {
    		LOG.error("Unable to lookup destination service:" + destinationServiceName,e);
    		throw new ServiceLocatorException(e);
    	}

    	return service;
    }
	
	public Session getMailSession(String sessionName) throws ServiceLocatorException {
    	Session session = null;
    	
    	try {        	
    		session = (Session)ic.lookup(sessionName);
    	}
    	catch (Exception e) {
    		LOG.error("Unable to lookup mail session '" + sessionName + "' in context",e);
    		throw new ServiceLocatorException(e);
    	}
    	return session;
    }  

}
