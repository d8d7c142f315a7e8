/*
 * Constants shared across the BLS engine: an hours-to-milliseconds factor, the output wildcard,
 * log mode names, XML schema namespace attributes, JMS resource names, debugger operation names
 * and the storage prefixes that start variable names.
 */
package com.sap.xmii.bls.engine;

/**
 * This class holds constant values used in BLS
 */
public class TransactionConstants {

	/**
	 * 60 * 60 * 1000 = 3,600,000 milliseconds per hour; multiplying an hour count by this gives
	 * milliseconds.
	 */
	public static final long HOURS_TO_MILLI_FACTOR = 60 * 60 * 1000;
	
	public static final String OUTPUT_WILDCARD = "*";
	
	// Types of logging
	public static final String LOG_DEBUG = "DEBUG";
	/**
	 * TRACEDEBUG is also the name RunnerType uses to select the basic debug runner.
	 */
	public static final String LOG_TRACE = "TRACEDEBUG";
	
	public static final String XML_ATTRIB_VERSION = "Version";
	
	// Root schema attributes
	public static final String XSD_TYPE_ATTRIBUTE = "xmlns:xsd";
	public static final String XSI_TYPE_ATTRIBUTE = "xmlns:xsi";
	public static final String XSD_TYPE_URI = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI_TYPE_URI = "http://www.w3.org/2001/XMLSchema-instance";
	
	//JMS Constants
	public static final String JMS_QUEUE_FACTORY = "jmsfactory/default/XMIIQueueConnectionFactory";
	public static final String JMS_QUEUE = "jmsQueues/XMIITransactionRequest";
	public static final String JMS_TOPIC_FACTORY = "jmsfactory/default/XMIITopicConnectionFactory";
	public static final String JMS_TOPIC = "jmsTopics/XMIITransactionControlTopic";
	
	//Debugging operations
	public static final String TRANSACTION_OPERATION_TERMINATE = "Terminate";
	public static final String TRANSACTION_OPERATION_CREATEDEBUG = "CreateDebugSession";
	public static final String TRANSACTION_OPERATION_BREAK = "Break";
	public static final String TRANSACTION_OPERATION_STEP = "Step";
	public static final String TRANSACTION_OPERATION_MOD_VARS = "ModVars";
	public static final String TRANSACTION_OPERATION_MOD_BREAKS = "ModBreaks";
	public static final String TRANSACTION_OPERATION_CONTINUE = "Continue";
	
	/**
	 * Storage prefixes form the first segment of variable names; Transaction builds Local.<name>
	 * and Transaction-scoped names from these when copying properties into the variable cache.
	 */
	public static final String STORAGE_TRANSACTION = "Transaction";
	public static final String STORAGE_LOCAL = "Local";
	public static final String STORAGE_GLOBAL = "Globals";
	public static final String STORAGE_INLINE = "Inline";
	public static final String STORAGE_PERSISTENT = "Persistent";
}
