package com.sap.xmii.scheduler;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;
import com.sap.xmii.system.ServiceLocatorException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;

/**
 * Lookup helpers for the JMS queues and the queue connection factory.
 */
public class JMSUtilities {
    private static final Logger LOG = new Logger(JMSUtilities.class, LogCategory.SCHEDULER);
    
    private static QueueConnectionFactory queueFactory = null;
    private final static String XMII_QUEUE_CONNECTION_FACTORY = "jmsFactory/XMIIQueueConnectionFactory";
    
    private static Map<String, Queue> queueMap = null;
    public static final String START_TASK_RUNNER_REQUEST_QUEUE = "jmsQueues/XMIISendTaskRunnerRequest";
    public static final String RUN_JOB_REQUEST_QUEUE = "jmsQueues/XMIIRunJobRequest";
    public static final String RUN_ASYNC_TRX_QUEUE = "jmsQueues/XMIITransactionRequest";
    public static final String RUN_PIC_ANALYSIS_QUEUE = "jmsQueues/XMIIPICAnalysisRunner";
    
    public static final String XMII_SERVICEHANDLER_QUEUE = "jmsQueues/XMIIServiceHandlerQueue";
    // queues loaded up front when the queue map is first created
    public static final String[] MII_QUEUES = new String[] {
    	START_TASK_RUNNER_REQUEST_QUEUE,
    	RUN_JOB_REQUEST_QUEUE,
    	RUN_ASYNC_TRX_QUEUE
    };

    /**
     * Get the object representing the queue with the given sQueue name
     * @param sQueue The name of the queue, example: "jmsQueues/XMIISendTaskRunnerRequest"
     * @return The appropriate Queue object for use with JMS
     */
	public static Queue getQueue(String sQueue) throws ServiceLocatorException {
    	// A null name yields null without touching the map or the locator.
    	if (null == sQueue) return null;
    	// The map is built lazily on the first call; a failure while prefilling leaves it null so
    	// the next call tries again.
    	if (null == queueMap) {
    		try {
    			// The lock is taken on the caller's name string, so two callers with different
    			// names are not excluded from each other.
    			synchronized (sQueue) {
		    		queueMap = new ConcurrentHashMap<String, Queue>();
		    		//just prefill queueMap
		    		int n = MII_QUEUES.length;
		    		for (int i=0; i<n; i++) {
		    			queueMap.put(MII_QUEUES[i], loadQueueManually(MII_QUEUES[i]));
		    		}
    			}
    		} catch (ServiceLocatorException ex) {
    			LOG.error("Could not instantiate queue "+sQueue, ex);
    			//leave queueMap as null for trying again...
    			queueMap = null;
    		}
    	}
    	// With no map, every call goes to the locator directly and nothing is cached.
    	if (null == queueMap) {
    		return loadQueueManually(sQueue);
    	} else {
	    	Queue result = queueMap.get(sQueue);
	    	if (null == result) {
	    		// A name missing from the map is looked up once and cached; a null result is put
	    		// into a ConcurrentHashMap, which throws.
	    		result = loadQueueManually(sQueue);
	    		queueMap.put(sQueue, result);
	    	}
	    	return result;
    	}
    }
    
	private static Queue loadQueueManually(String queue) throws ServiceLocatorException {
		return ServiceLocator.getInstance().getQueue(queue);
	}

    /**
     * Get the object representing the queue connection factory
     * @return QueueConnectionFactory
     */
	public static QueueConnectionFactory getQueueFactory() {
        // A failed lookup leaves the factory null, so the next call retries; callers must handle a
        // null return.
        if (null == queueFactory) {
            try {
                // Locks on the interned constant name, so all callers share one monitor, but the
                // null check above sits outside it.
                synchronized (XMII_QUEUE_CONNECTION_FACTORY) {
                	queueFactory = loadQueueFactoryManually();
                }
            } catch (Exception ex) {
                LOG.error("Could not instantiate queue factory", ex);
                queueFactory = null;
            }
        }
        return queueFactory;
    }

	private static QueueConnectionFactory loadQueueFactoryManually() throws ServiceLocatorException {
		return ServiceLocator.getInstance().getQueueConnectionFactory(
		    XMII_QUEUE_CONNECTION_FACTORY);
	}
}
