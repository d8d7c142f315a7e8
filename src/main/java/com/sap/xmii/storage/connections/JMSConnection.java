/*
 * Sends text messages to a JMS queue, reads one text message from a queue, and publishes text
 * messages to a topic, resolving each through a JNDI context built from the connection properties.
 * Every public operation follows the same sequence: validate the arguments, build a fresh context,
 * look up the connection factory, obtain or create the destination, open and start a connection
 * with the queue credential, open a non-transacted session, do the work, then close the session,
 * connection and context in nested finally blocks. Nothing stays open between calls; only the
 * properties, the two credentials and the shared logger persist. The queue credential must be set
 * before any operation runs, because all three read it without a null check.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.xmii.bls.executables.actions.jms.JMSActionException;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.system.DualLogger;
import com.sap.xmii.system.Logger;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Holds configuration only and reports JMS as its connection type; every JMS resource is opened
 * and closed inside a single method call.
 */
public class JMSConnection implements RemoteConnection {

	private static final long serialVersionUID = 1L;
	private static final Logger CLASSLOG = new Logger(JMSConnection.class);
	/**
	 * Static, so whichever constructor ran most recently decides the writer that every instance
	 * logs through.
	 */
	private static transient DualLogger log;
	
	/**
	 * Supplies the JNDI provider class, the provider URL and the JNDI name of the connection
	 * factory used by every operation.
	 */
	private JMSConnProperties properties = null;
	/**
	 * Optional; constructContext adds principal and credentials to the JNDI environment only when
	 * this is non-null.
	 */
	private Credential contextCredential = null;
	/**
	 * Used to open both queue and topic connections; its username and password go straight to the
	 * factory's create call.
	 */
	private Credential queueCredential = null;

	public JMSConnection(JMSConnProperties properties) {
		this.properties = properties;
		// Writes the static logger through the instance reference, replacing it for every
		// instance.
		this.log = new DualLogger(CLASSLOG, null);
	}
	
	public JMSConnection(JMSConnProperties properties, ILogWriter writer) {
		this.properties = properties;
		this.log = new DualLogger(CLASSLOG, writer);
	}

	@Override
	public RemoteConnectionType getConnectionType() {
		return RemoteConnectionType.JMS;
	}
	
	/**
	 * Wraps the pair in a new Credential, so a later call replaces the earlier credential rather
	 * than modifying it.
	 */
	public void setContextCredentials(String username, String password) {
		contextCredential = new Credential(username, password);
	}
	
	public void setContextCredentials(Credential credential) {
		contextCredential = credential;
	}
	
	public void setQueueCredentials(String username, String password) {
		queueCredential = new Credential(username, password);
	}
	
	public void setQueueCredentials(Credential credential) {
		queueCredential = credential;
	}
	
	/**
	 * Sends one text message, either to a queue found by JNDI or, when skipLookup is true, to one
	 * created by name through the session; any failure surfaces as a JMSActionException.
	 */
	public void writeToQueue(JMSDeliveryMode deliveryMode, long messageExpiration, int priority, JMSAckType ackType, String queueName, boolean skipLookup, String message) throws JMSActionException {
	
		log.log(LogLevel.DEBUG, "Validating input parameters.");
		
		// Errors are collected so that one exception reports every bad argument; for expiration -5
		// and priority 12 the message holds both sentences separated by a newline.
		String inputParamErrors = "";
		if (messageExpiration < 0) {
			if (inputParamErrors.length() > 0) {
				inputParamErrors += "\n";
			}
			inputParamErrors += "Message Expiration must be greater than or equal to zero.";
		}
		if (priority < 0 || priority > 9) {
			if (inputParamErrors.length() > 0) {
				inputParamErrors += "\n";
			}
			inputParamErrors += "Priority must be between zero and nine.";
		}
		if (inputParamErrors.length() > 0) {
			throw new JMSActionException(inputParamErrors);
		}
		
		Context context = null;
		
		try {
	
			log.log(LogLevel.DEBUG, "Get JMS server context");
			// A new context is built on every call, so changed credentials or properties take
			// effect on the next send.
			context = constructContext();
			if (context == null) {
				throw new JMSActionException("Context was null, check JMS server connection settings.");
			}
			
			QueueConnectionFactory queueConnectionFactory = null;
			Queue queue = null;
			QueueConnection queueConnection = null;
			QueueSession queueSession = null;
			QueueSender queueSender = null;
			TextMessage textMessage = null;
			
			log.log(LogLevel.DEBUG, "Lookup the connection factory.");
			try {
				// A wrong object type under that name fails the cast inside the try and is
				// reported as a missing factory.
				queueConnectionFactory = (QueueConnectionFactory) context.lookup(properties.getJNDIFactoryContext());	
			} catch (Exception x) {
				throw new JMSActionException("Could not find Queue Connection Factory [" + properties.getJNDIFactoryContext() + "].", x);	
			}
			if (queueConnectionFactory == null) {
				throw new JMSActionException("Problem connecting to connection factory.  Result was null.");	
			}
			
			log.log(LogLevel.DEBUG, "Lookup the queue.");
			// When the lookup is skipped, queue stays null here and is filled in later, because
			// creating a queue by name requires an open session.
			if (!skipLookup) {
				try {
					queue = (Queue) context.lookup(queueName);	
				} catch (NamingException x) {
					// On a naming failure a second context is built and the lookup repeated only
					// to print its stack trace; the exception thrown still wraps the first
					// failure.
					Context ctx = constructContext();
					try {
						ctx.lookup(queueName);
					} catch (NamingException e) {
						e.printStackTrace();
					}
					throw new JMSActionException("Could not find Queue [" + queueName + "].", x);	
				} catch (Exception x) { 
					throw new JMSActionException("Could not find Queue [" + queueName + "].", x);
				}
				if (queue == null) {
					throw new JMSActionException("Could not find Queue [" + queueName + "].  Result was null.");
				}
			}
			
			try {
				log.log(LogLevel.DEBUG, "Create/start queue connection.");
				queueConnection = queueConnectionFactory.createQueueConnection(queueCredential.getUsername(), queueCredential.getPassword());
				// The connection is started before the session exists; start is what lets its
				// consumers and senders begin delivery.
				queueConnection.start();
				
				try {
					log.log(LogLevel.DEBUG, "Create queue session.");
					// The false argument makes the session non-transacted, so ackType.value() is
					// taken as the acknowledge mode.
					queueSession = queueConnection.createQueueSession(false, ackType.value());  // transactions not yet supported

					//Create queue if the JNDI lookup was skipped
					if (skipLookup) {
						log.log(LogLevel.DEBUG, "JNDI lookup skipped; destination needs to be created");
						// The session's createQueue takes the name as-is, with no JNDI involved.
						queue = queueSession.createQueue(queueName);
						if (queue == null) {
							throw new JMSActionException("Could not create Queue [" + queueName + "].  Result was null.");
						}
					}
					
					try {
						log.log(LogLevel.DEBUG, "Send message to queue.");
						queueSender = queueSession.createSender(queue);
						
						textMessage = queueSession.createTextMessage(message);
						
						// Delivery mode, priority and expiration are passed per message;
						// expiration is the time-to-live in milliseconds, and 0 means the message
						// does not expire.
						queueSender.send(textMessage, deliveryMode.value(), priority, messageExpiration);
						
						log.log(LogLevel.DEBUG, "Message sent:  " + message);
						
					} catch (JMSException x) {
						// Each enclosing catch block takes any Exception, so this error is wrapped
						// again as "Error creating queue session." and then as "JMS Exception",
						// with the original JMS failure deepest in the cause chain.
						throw new JMSActionException("Error sending message.", x);
					} catch (Exception x) {
						throw new JMSActionException("Error sending message.", x);
					}	
				} catch (JMSException x) {
					throw new JMSActionException("Error creating queue session.", x);
				} catch (Exception x) {
					throw new JMSActionException("Error creating queue session.", x);
				} finally {
					// Close failures are only logged, so an exception already in flight from the
					// send is not replaced by one from the cleanup.
					try {
						if (queueSession != null) {
							queueSession.close();
						}
					} catch (JMSException x) {
						log.log(LogLevel.ERROR, "Error closing queue session:  " + x.getMessage());
					} catch (Exception x) {
						log.log(LogLevel.ERROR, "Error closing queue session:  " + x.getMessage());
					}	
				}
			} catch (JMSException x) {
				throw new JMSActionException("JMS Exception", x);
			} catch (Exception x) {
				throw new JMSActionException("Exception", x);
			} finally {
				// Runs after the session's finally block, so the session is always closed before
				// its connection.
				try {
					if (queueConnection != null) {
						queueConnection.close();
					}
				} catch (JMSException x) {
					log.log(LogLevel.ERROR, "Error closing queue connection:  " + x.getMessage());
				} catch (Exception x) {
					log.log(LogLevel.ERROR, "Error closing queue connection:  " + x.getMessage());
				}
			}
		} finally {
			// The context is closed last, and only when it was created; a null context still
			// reaches here after its exception is thrown.
			try {
				if (context != null) {
					context.close();
				}	
			} catch (NamingException x) {
				log.log(LogLevel.ERROR, "Error closing JMS context:  " + x.getMessage());
			} catch (Exception x) {
				log.log(LogLevel.ERROR, "Error closing JMS context:  " + x.getMessage());
			}
		}
	}
	
	/**
	 * Returns the text of one message, or null when none arrives in time; skipLookUp works as in
	 * writeToQueue.
	 */
	public String readFromQueue(JMSAckType ackType, long readTimeout, String queueName, boolean skipLookUp) throws JMSActionException {
		
		String message = null;
		
		// Validate input parameters
		log.log(LogLevel.DEBUG, "Validating input parameters.");
		String inputParamErrors = "";
		// Only the timeout is checked; the acknowledge mode and queue name go to the provider
		// unvalidated.
		if (readTimeout < 0) {
			if (inputParamErrors.length() > 0) {
				inputParamErrors += "\n";
			}
			inputParamErrors += "Read Timeout must be greater than or equal to zero.";
		}
		if (inputParamErrors.length() > 0) {
			throw new JMSActionException(inputParamErrors);
		}
		
		Context context = null;
		
		try {

			log.log(LogLevel.DEBUG, "Get JMS server context.");
			context = constructContext();
			if (context == null) {
				throw new JMSActionException("Context was null, check JMS server connection settings.");
			}
		
			QueueConnectionFactory queueConnectionFactory = null;
			Queue queue = null;
			QueueConnection queueConnection = null;
			QueueSession queueSession = null;
			QueueReceiver queueReceiver = null;
			TextMessage textMessage = null;
			
			// Get the connection factory
			log.log(LogLevel.DEBUG, "Lookup the connection factory.");
			try {
				queueConnectionFactory = (QueueConnectionFactory) context.lookup(properties.getJNDIFactoryContext());	
			} catch (Exception x) {
				throw new JMSActionException("Could not find Queue Connection Factory [" + properties.getJNDIFactoryContext() + "].", x);
			}
			if (queueConnectionFactory == null) {
				throw new JMSActionException("Problem connecting to connection factory.  Result was null.");	
			}
			
			if (!skipLookUp) {
				log.log(LogLevel.DEBUG, "Lookup the queue.");
				try {
					queue = (Queue) context.lookup(queueName);
				} catch (Exception x) {
					throw new JMSActionException("Could not find Queue [" + queueName + "].", x);	
				}
				if (queue == null) {
					throw new JMSActionException("Could not find Queue [" + queueName + "].  Result was null.");	
				}
			}
			
			try {
				log.log(LogLevel.DEBUG, "Create/start queue connection.");
				queueConnection = queueConnectionFactory.createQueueConnection(queueCredential.getUsername(), queueCredential.getPassword());
				// Receiving depends on this start call; without it the receiver would get nothing
				// and every read would return null.
				queueConnection.start();
				
				try {
					log.log(LogLevel.DEBUG, "Create queue session.");
					queueSession = queueConnection.createQueueSession(false, ackType.value());  // transactions not yet supported
					
					//Create queue if the JNDI lookup was skipped
					if (skipLookUp) {
						log.log(LogLevel.DEBUG, "JNDI lookup was skipped; Creating queue");
						queue = queueSession.createQueue(queueName);
						if (queue == null) {
							throw new JMSActionException("Could not create Queue [" + queueName + "].  Result was null.");
						}	
					}
					
					try {
						log.log(LogLevel.DEBUG, "Receive the message.");
						queueReceiver = queueSession.createReceiver(queue);  // Consumer
						
						// Negative timeouts were rejected earlier, so only 0 takes this branch: a
						// timeout of 0 polls once, while 5000 waits up to five seconds.
						if (readTimeout <= 0) {
							log.log(LogLevel.INFO, "The Read Timeout is less than or equal zero.  The read will not wait for a message.");
							// A message that is not a TextMessage fails this cast and is reported
							// as "Error reading message." wrapped in the outer exceptions.
							textMessage = (TextMessage)queueReceiver.receiveNoWait();
						} else {
							textMessage = (TextMessage)queueReceiver.receive(readTimeout);
						}
						
						// An empty queue or an expired wait is logged but not thrown, so the
						// caller must treat a null return as no message.
						if (textMessage == null) {
							log.log(LogLevel.ERROR, "No message was returned or timoeout occurred before message could be received.");
						} else {
							message = textMessage.getText();
							log.log(LogLevel.DEBUG, "Message read:  " + message);
						}
					} catch (Exception x) {
						throw new JMSActionException("Error reading message.", x);
					}	
					
				} catch (Exception x) {
					throw new JMSActionException("Error creating queue session.", x);
				} finally {
					try {
						if (queueSession != null) {
							queueSession.close();
						}
					} catch (Exception x) {
						log.log(LogLevel.ERROR, "Error closing queue session:  " + x.getMessage());
					}	
				}
			} catch (Exception x) {
				throw new JMSActionException("JMS Exception", x);
			} finally {
				try {
					if (queueConnection != null) {
						queueConnection.close();
					}
				} catch (Exception x) {
					log.log(LogLevel.ERROR, "Error closing queue connection:  " + x.getMessage());
				}
			}
		} finally {
			try {
				if (context != null) {
					context.close();
				}	
			} catch (Exception x) {
				log.log(LogLevel.ERROR, "Error closing JMS context:  " + x.getMessage());
			}
		}
		
		return message;
	}
	
	/**
	 * Publishes one text message to a topic; unlike the queue methods it offers no way to skip the
	 * JNDI lookup, so the topic must be bound there.
	 */
	public void publishTopic(JMSDeliveryMode deliveryMode, long messageExpiration, int priority, JMSAckType ackType, String topicName, String message) throws JMSActionException {
		
		log.log(LogLevel.DEBUG, "Validating input parameters.");
		
		String inputParamErrors = "";
		// Same rules as writeToQueue: expiration must be zero or more and priority must lie from 0
		// to 9.
		if (messageExpiration < 0) {
			if (inputParamErrors.length() > 0) {
				inputParamErrors += "\n";
			}
			inputParamErrors += "Message Expiration must be greater than or equal to zero.";
		}
		if (priority < 0 || priority > 9) {
			if (inputParamErrors.length() > 0) {
				inputParamErrors += "\n";
			}
			inputParamErrors += "Priority must be between zero and nine.";
		}
		if (inputParamErrors.length() > 0) {
			throw new JMSActionException(inputParamErrors);
		}
		
		Context context = null;
		
		try {

			log.log(LogLevel.DEBUG, "Get JMS server context.");
			context = constructContext();
			if (context == null) {
				throw new JMSActionException("Context was null, check JMS server connection settings.");
			}
			
			TopicConnectionFactory topicConnectionFactory = null;
			Topic topic = null;
			TopicConnection topicConnection = null;
			TopicSession topicSession = null;
			TopicPublisher topicPublisher = null;
			TextMessage textMessage = null;
			
			// Get the connection factory
			log.log(LogLevel.DEBUG, "Lookup the connection factory.");
			try {
				// The same JNDI factory name serves queues and topics, so here it must resolve to
				// a TopicConnectionFactory or the cast fails.
				topicConnectionFactory = (TopicConnectionFactory) context.lookup(properties.getJNDIFactoryContext());	
			} catch (Exception x) {
				throw new JMSActionException("Could not find Topic Connection Factory [" + properties.getJNDIFactoryContext() + "].", x);
			}
			if (topicConnectionFactory == null) {
				throw new JMSActionException("Could not find Topic Connection Factory [" + properties.getJNDIFactoryContext() + "].  Result was null.");	
			}
			
			// Get the topic
			log.log(LogLevel.DEBUG, "Lookup the topic.");
			try {
				topic = (Topic) context.lookup(topicName);
			} catch (Exception x) {
				throw new JMSActionException("Could not find Topic [" + topicName + "].", x);	
			}
			if (topic == null) {
				throw new JMSActionException("Could not find Topic [" + topicName + "].  Result was null.");	
			}
			
			try {
				log.log(LogLevel.DEBUG, "Create/start topic connection.");
				// Authenticates with the queue credential, as the queue methods do; the context
				// credential is used only for JNDI.
				topicConnection = topicConnectionFactory.createTopicConnection(queueCredential.getUsername(), queueCredential.getPassword());
				topicConnection.start();
				
				try {
					log.log(LogLevel.DEBUG, "Create topic session.");
					// Non-transacted, with ackType.value() as the acknowledge mode, matching the
					// queue methods.
					topicSession = topicConnection.createTopicSession(false, ackType.value());  // transactions not yet supported
					
					try {
						log.log(LogLevel.DEBUG, "Publish the message.");
						
						topicPublisher = topicSession.createPublisher(topic);  // Publisher
						textMessage = topicSession.createTextMessage(message);
						// The message goes to whatever subscribers are active at publish time,
						// with the same mode, priority and time-to-live arguments as a queue send.
						topicPublisher.publish(textMessage, deliveryMode.value(), priority, messageExpiration); 
						
						log.log(LogLevel.DEBUG, "Message published:  " + message);
					} catch (Exception x) {
						throw new JMSActionException("Error publishing message.", x);
					}	
					
				} catch (Exception x) {
					throw new JMSActionException("Error creating topic session.", x);
				} finally {
					// Session close errors are logged and dropped, so the publish failure, if any,
					// is what the caller sees.
					try {
						if (topicSession != null) {
							topicSession.close();
						}
					} catch (JMSException x) {
						log.log(LogLevel.ERROR, "Error closing topic session:  " + x.getMessage());
					} catch (Exception x) {
						log.log(LogLevel.ERROR, "Error closing topic session:  " + x.getMessage());
					}	
				}
			} catch (Exception x) {
				throw new JMSActionException("JMS Exception", x);
			} finally {
				try {
					if (topicConnection != null) {
						topicConnection.close();
					}
				} catch (Exception x) {
					log.log(LogLevel.ERROR, "Error closing topic connection:  " + x.getMessage());
				}
			}
		} finally {
			try {
				if (context != null) {
					context.close();
				}	
			} catch (Exception x) {
				log.log(LogLevel.ERROR, "Error closing JMS context:  " + x.getMessage());
			}
		}
	}
	
	/**
	 * Builds the JNDI environment from the provider class, URL and optional context credential,
	 * and returns null instead of throwing when the InitialContext cannot be created.
	 */
	private Context constructContext() {

		Context context = null;
		Properties contextProperties = new Properties();
		contextProperties.put(Context.INITIAL_CONTEXT_FACTORY, properties.getJNDIContextProvider());
		contextProperties.put(Context.PROVIDER_URL, properties.getURL());
		// Without a context credential the environment carries no security entries, and the
		// provider's own default applies.
		if (contextCredential != null) {
			contextProperties.put(Context.SECURITY_PRINCIPAL, contextCredential.getUsername());
			contextProperties.put(Context.SECURITY_CREDENTIALS, contextCredential.getPassword());
		}
		
		// Get JMS server context with given information
		try {
			// Any failure leaves context null after logging; each caller checks for null and
			// throws "Context was null", so the root cause appears only in the log.
			context = new InitialContext(contextProperties);
		} catch (NamingException x) {
			log.log(LogLevel.ERROR, "NamingException getting InitialContext:  " + x.getMessage());
		} catch (Exception x) {
			log.log(LogLevel.ERROR, "Exception getting InitialContext:  " + x.getMessage());
		}
		
		return context;		
	}
	
}
