/*
 * Receives a web-service message payload, works out its name and unique ID, classifies it as
 * received, categorised or duplicate, and stores it through JCoServerManager against the listener
 * server registered as "XMIIMESSAGELISTENER". The HTTP entry point reads the request body as
 * UTF-8, can check that it is well-formed XML, and reads the sequence parameters before handing
 * off to processRequestData. processRequestData calls lookupMessageNameAndID, which fills a
 * missing name or ID by validating the payload against stored schemas and evaluating configured
 * XPath expressions. Both processRequest overloads then try a category match for plain received
 * messages, save the message, notify the processor for uncategorised received messages and record
 * monitoring counts. Only the HTTP overload writes a one-row MessageID dataset to the response.
 */
package com.sap.xmii.Illuminator.services.wsMessageListener;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.databuffer.info.JCoMessage;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.info.WSServerProps;
import com.sap.xmii.databuffer.util.JCoConstants;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.databuffer.util.JNDIHelper;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.util.XMLValidator;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;

/**
 * The Class WSMessageListenerServer processes the query posted to the WSMessage listener service and
 * writes the received message into the database.
 * The message ID of the stored message is returned in the response.
 */
public class WSMessageListenerServer implements IRequestProcessor {
	/**
	 * Shared by all instances; every debug call is guarded by isDebugEnabled, so its message
	 * strings are only built when debug logging is on.
	 */
	private static final Logger LOG = new Logger(WSMessageListenerServer.class, LogCategory.SERVICE);

	/**
	 * processRequest for the WSMessageListener service.
	 * 
	 * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
	 */
	public void processRequest(QueryData data) { 
		
		// "Name" and "MessageUID" may be absent; lookupMessageNameAndID then tries to fill
		// whichever is missing from the payload.
		String messageName = data.getParameters().getParameter("Name"); 
		String messageID = data.getParameters().getParameter("MessageUID");	   	
		// The returned instance is not kept; the call is made for its effect before the static
		// getServer lookup.
		JCoServerManager.getInstance();
		// The server's ID is used for the category lookup and the save, and its name for
		// monitoring.
		JCoServerInfo server = JCoServerManager.getServer("XMIIMESSAGELISTENER");
		Date nowDate = new Date();
        // One timestamp is taken per request and passed through processRequestData into the
        // JCoMessage constructor.
        Timestamp now = new Timestamp(nowDate.getTime());
        
		if (LOG.isDebugEnabled()) {
			LOG.debug("Processing webservice message " + messageName);
		}
		
		// Becomes true only when the category match below succeeds; later it decides whether the
		// processor is notified and is passed to monitoring.
		boolean categorized = false;
		// Declared outside the try so the steps after the outer catch can tell whether a message
		// object was built.
		JCoMessage wsMessage = null;
		
		try { 
			// An empty body throws from getPayload with status 406 already set, so control goes
			// straight to the outer catch.
			String sRawContent = getPayload(data);
			
			// Validation is switched on through WSMessageListenerAttributes; getPayload has
			// already rejected an empty body, so the null and length checks only guard the call.
			if (WSMessageListenerAttributes.INSTANCE.shouldValidateXml() && sRawContent != null && sRawContent.length() > 0){
				if (!XMLUtil.isValidXML(sRawContent)) {
					// Should return HTTP 406 - Not Acceptable
					data.getResponse().setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
					// The 406 status is set before throwing because the outer catch only hands the
					// exception to ErrorHandler.
					throw new LHException("INVALID_XML_PAYLOAD");
				}
			}
			String sequenceName = data.getParameters().getParameter("SequenceName"); 
			String messageNumber = data.getParameters().getParameter("MessageNumber");
			String isLastMessage = data.getParameters().getParameter("LastMessage");
			boolean lastMessage = false;

			// Only text that StringUtil accepts as boolean and that Boolean.valueOf reads as true
			// sets lastMessage; for example "TRUE" gives true, while "false", a missing value or
			// text that is not boolean leaves it false.
			if (StringUtil.isNullOrEmpty(isLastMessage)){
				lastMessage = false;
			} else if (StringUtil.isBooleanEquivalant(isLastMessage)){
				if (Boolean.valueOf(isLastMessage)){
					lastMessage = true;
				}else{
					lastMessage = false;
				}
			}
			
			// LHException for a bad sequence or number combination, or SQLException, goes to the
			// outer catch with wsMessage still null, so the method returns before notification and
			// monitoring.
			wsMessage = processRequestData(messageName, messageID, sRawContent, sequenceName,messageNumber, lastMessage,server,now);
			
			try {
			
				// Only messages still at RECEIVED are matched against a configured category;
				// duplicates and sequence-categorised messages keep what processRequestData set.
				if (wsMessage != null && wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_RECEIVED) {
					String category = JCoServerManager.getMessageCategory(server.getJcoServerId(), 
							wsMessage.getMessageName(), JCoConstants.JCOMESSAGE_TYPE_WEBSERVICE);
					
					// A null category leaves the status at RECEIVED and categorized false, so the
					// processor is notified further down.
					if (category != null) {
						// Categorize the message
						wsMessage.setCategory(category);
						wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_CATEGORISED);
						wsMessage.setCategoryType(JCoConstants.JCOMESSAGE_QUEUE_TYPE_CATEGORY);
						categorized = true;
					}
				}
				
				if (LOG.isDebugEnabled()) {
					LOG.debug("Writing webservice message for " + messageName + " to db, " + wsMessage);
				}
				
				// Save errors are caught here and end the request before the response with the
				// message ID is built below.
				JCoServerManager.saveWSMessage(wsMessage, server.getJcoServerId());
				
				data.getMessageStore().addMessage("Sucessfully wrote webservice message " + messageName);
			} catch (Exception e1) {
				LOG.error("Error while sending webservice message to WSMessageServer", e1);
				data.getMessageStore().addMessage("Error while receiving webservice message " + messageName);
				ErrorHandler.handleError(this, e1.getLocalizedMessage(), null);
				// Returning here also skips notification and monitoring, even though wsMessage is
				// not null.
				return;
			}
			
			// Output the MessageID in response.
			
			data.getBuilder().QueryBegin();

			// The response is one dataset with a single BIGINT column, MessageID, holding one row.
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {"MessageID"},
					new int[] {Types.BIGINT});

			data.getBuilder().DatasetStart();
			data.getBuilder().ProcessMetaData(metaData);

			data.getBuilder().DataBegin();
			// If processRequestData threw, wsMessage is still null here, but that throw skips this
			// code and goes to the outer catch. Only a non-null message from processRequestData
			// reaches the response; its ID is written only when the save above succeeded.
			data.getBuilder().PrintLong(wsMessage.getMessageId());
			data.getBuilder().DataEnd();
			data.getBuilder().DatasetEnd();
			data.getBuilder().QueryComplete();
			
		} catch (Throwable ex) {
			// Catching Throwable routes failures from reading, validation, processRequestData and
			// response building to ErrorHandler; execution then continues, so if building the
			// response fails after a save, the notification and monitoring below still run.
			ErrorHandler.handleError(this, ex);
		}
		
		if (wsMessage == null) {
			// The message could not be created; the error has already been handled
			return;
		}
		
		// Messages that were categorised are not announced; a failed notification is only logged
		// because the message is already saved.
		if (!categorized && wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_RECEIVED) {
			try {					
				JNDIHelper.sendProcessingMessage(server);
			} catch (Exception e) {
				LOG.error("Unable to notify mesasge processor of new messages", e);
			}
		}
		// Only RECEIVED and DUPLICATE statuses are reported, the last argument marking a
		// duplicate; a CATEGORISED message, whether from a sequence or from the match above, is
		// not counted here.
		if (wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_RECEIVED) {
			MonitoringDataManager.receiveMessage(server.getJcoServerName(), categorized, false);
		} else if (wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_DUPLICATE) {
			MonitoringDataManager.receiveMessage(server.getJcoServerName(), categorized, true);
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("Completed webservice message " + messageName);
		}
	}
	
	/**
	 * Reads the whole request body as UTF-8 text; an empty body sets status 406 and throws
	 * LHException("NO_MESSAGE_IN_REQUEST").
	 */
	private String getPayload(QueryData data) throws IOException{
		String sRawContent = null;
		
		InputStreamReader sr = new InputStreamReader(data.getRequest().getInputStream(),"UTF-8");
			
		char[] cBuf = new char[16384];
		StringBuffer sbContent = new StringBuffer();	
		int nChars = 0;
			
		// Each read returns at most 16384 characters, and the loop ends when read returns -1 at
		// end of stream; a 40000-character body needs at least three reads.
		do {
			nChars = sr.read(cBuf);					
			if(nChars > 0) {
				sbContent.append(cBuf, 0, nChars);
			}
		} while(nChars > 0);	

		sRawContent = sbContent.toString();

		if(StringUtil.isNullOrEmpty(sRawContent)) {
			// Should return HTTP 406 - Not Acceptable
			data.getResponse().setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
			throw new LHException("NO_MESSAGE_IN_REQUEST");
		}
		
		sr.close();
		
		return sRawContent;
	}
	
	/*
	 * lookupMessageNameAndID : looks up the message name and id for a JCoServer of type webservice.
	 * For the lookup to succeed, the schema (.xsd) for one of the configured paths must exist in the DB
	 * and the payload must validate against it.
	 */
	private JCoMessage lookupMessageNameAndID(JCoServerInfo server,String sRawContent,
			JCoMessage wsMessage,String messageName,String messageID){
		
		// Values the caller supplied are applied first and are never overwritten; the schema
		// search runs only when the name or the ID is still missing.
		if (!StringUtil.isNullOrEmpty(messageName)){
			wsMessage.setMessageName(messageName);
		}
		
		if (!StringUtil.isNullOrEmpty(messageID)){
			wsMessage.setMessageUID(messageID);
		}
		
		if(StringUtil.isNullOrEmpty(messageName) 
				|| StringUtil.isNullOrEmpty(messageID)){
			

			try{
				// Entries are tried in the map's iteration order. A key K becomes the schema path
				// convertPath("DB", K) + ".xsd", and the first schema that validates and yields
				// the missing value ends the loop.
				Map<String, WSServerProps> wsServerProperties = server.getWSServerProperties();
				Iterator i = wsServerProperties.entrySet().iterator();
				
				while (i.hasNext()) {
				      Map.Entry entry = (Map.Entry) i.next();
				      
				      // A failure here is outside the per-schema try, so it reaches the outer
				      // catch and ends the whole search.
				      String schemaPath = WorkbenchUtils.convertPath("DB",(String)entry.getKey()) + ".xsd";
				      WSServerProps wsServerPropsObject = (WSServerProps)entry.getValue();
				      
				      // Entries whose schema file does not exist in the DB are skipped without
				      // logging.
				      if ((!StringUtil.isNullOrEmpty(schemaPath)) && (DBFileActionHandler.exists(WebUtil.decode(schemaPath)))){
				    	  if (LOG.isDebugEnabled()) {
				    		  LOG.debug("Lookup message name [schema: " + schemaPath + 
				    				  	", messageNameXPath=" + wsServerPropsObject.getMessageNameXPath() + 
				    				  	", messageUIDXPath=" + wsServerPropsObject.getMessageUIDXPath() + "]");
							}
				    	  
				    	  XMLValidator validator = null;
				    	  try{
				    		  validator = new XMLValidator();

				    		  String xsdContent = DBFileActionHandler.loadString(WebUtil.decode(schemaPath));
				    		  InputSource xsdSource = new InputSource(new StringReader(xsdContent));
				    		  // Setting the system ID gives the parser a base for resolving
				    		  // relative references inside the schema.
				    		  xsdSource.setSystemId(schemaPath);

				    		  InputSource xmlSource = new InputSource(new StringReader(sRawContent));

				    		  validator.validate(xsdSource,xmlSource);
				    		  
				    		  String msg = validator.getMessagesAsString();
				    		  // Any validation message at all counts as a failed match and moves
				    		  // on to the next schema.
				    		  if (!StringUtil.isNullOrEmpty(msg)){
				    			  continue;
				    		  }
				    		  
				    		  XMLDataType xmlData = new XMLDataType();
				    		  xmlData.assignXml(sRawContent);

				    		  // Create a new context, pick up the XMLContent and set its value to xmlContent
				    		  Context ctx = new Context("Schema");
				    		  // The parsed payload is exposed as the Schema.XMLContent item so
				    		  // that the configured XPath expressions, evaluated against this
				    		  // context, can refer to it.
				    		  ctx.add(0, new ContextItem(ctx.getName() + ".XMLContent", xmlData));

				    		  if (StringUtil.isNullOrEmpty(messageName)){

				    			  VariantData varName = TransactionUtilities.evaluateExpression(ctx, wsServerPropsObject.getMessageNameXPath());

				    			  // A null or empty name result moves on to the next schema
				    			  // without trying the UID expression.
				    			  if (!varName.isNull()){
				    				  messageName = varName.stringValue();
				    				  
				    				  if (!StringUtil.isNullOrEmpty(messageName)){
				    					  wsMessage.setMessageName(messageName);
				    					  // The caller already supplied the UID, so a found name
				    					  // completes the lookup.
				    					  if (!StringUtil.isNullOrEmpty(messageID)){
				    						  break;
				    					  }

				    					  // Here, the messageName is set and the messageID is still missing
				    					  varName = TransactionUtilities.evaluateExpression(ctx, wsServerPropsObject.getMessageUIDXPath());

				    					  if (!varName.isNull()){
				    						  messageID = varName.stringValue();
				    						  // The UID is set even if it evaluates to empty text,
				    						  // and the loop stops whether or not a UID was found.
				    						  wsMessage.setMessageUID(messageID);
				    					  }

				    					  // Here messageName is set from the schema, and messageID too if it was found
				    					  break;
				    				  }

				    			  }
				    		  }else{
				    			  // messageName is already set
				    			  if (StringUtil.isNullOrEmpty(messageID)){
				    				  VariantData varName = TransactionUtilities.evaluateExpression(ctx, wsServerPropsObject.getMessageUIDXPath());

				    				  if (!varName.isNull()){
				    					  messageID = varName.stringValue();

				    					  // In this branch a null or empty UID lets the loop try
				    					  // the next schema.
				    					  if (!StringUtil.isNullOrEmpty(messageID)){
				    						  wsMessage.setMessageUID(messageID);
				    						  break;
				    					  }
				    				  }
				    			  }
				    		  }
				    	  }
				    	  catch(Exception e){
				    		  // A schema that fails to load, validate or evaluate is logged and
				    		  // skipped, so one bad schema does not stop the search.
				    		  LOG.error("message lookup using schema " + schemaPath + " failed",e);
				    		  continue;
				    	  }
				      }
				}// WSServerProperties loop
			}catch (Exception e){
				LOG.error("Unable to lookup message name and ID",e);
			}
		}
				
		// Returns the message that was passed in, possibly with its name or UID still unset when
		// no schema matched.
		return wsMessage;
	}
	
	private JCoMessage processRequestData(String messageName, String messageID,
			String sRawContent, String sequenceName, String messageNumber,
			boolean lastMessage, JCoServerInfo server, Timestamp now) throws SQLException {
				
		JCoMessage wsMessage = new JCoMessage(sRawContent, now);

		// Lookup the message name and ID.
		
		wsMessage = lookupMessageNameAndID(server,sRawContent,wsMessage,messageName,messageID);
		
		if (wsMessage != null){
						
			// Without a UID the sequence parameters are neither checked nor used, and the message
			// is simply RECEIVED.
			if (!StringUtil.isNullOrEmpty(wsMessage.getMessageUID())){
				
								
				// A sequence name needs a positive integer message number: "0", "-3" or "abc"
				// gives INVALID_MESSAGE_NUMBER, a missing number gives NO_MESSAGE_NUMBER, and a
				// number without a sequence gives NO_SEQUENCE_NAME.
				if (!StringUtil.isNullOrEmpty(sequenceName)) {
					// Process sequence and message number
					if (StringUtil.isNullOrEmpty(messageNumber)) {
						throw new LHException("NO_MESSAGE_NUMBER");
	
					} else if (!StringUtil.isInteger(messageNumber)
							|| Integer.parseInt(messageNumber) <= 0) {
						throw new LHException("INVALID_MESSAGE_NUMBER");
					}
				} else if (StringUtil.isNullOrEmpty(sequenceName)
						&& !StringUtil.isNullOrEmpty(messageNumber)) {
					throw new LHException("NO_SEQUENCE_NAME");
				}
				// The duplicate-UID check comes before the message-number check, so a repeated UID
				// is always marked DUPLICATE even when its message number is new.
				boolean messageIDExists = JCoServerManager.transactionIDExists(wsMessage.getMessageUID());
				
				if (messageIDExists) {

					wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_DUPLICATE);
					wsMessage.setStatusText("XMSG_DUPLICATE_MESSAGE_UID");

					if (!StringUtil.isNullOrEmpty(sequenceName)) {
						// Process sequence and message
						// number
						wsMessage.setCategory(sequenceName);
						wsMessage.setCategoryType(JCoConstants.JCOMESSAGE_QUEUE_TYPE_SEQUENCE);
					} else {
                        // Without a sequence, a duplicate is filed under the configured category
                        // only when that lookup returns non-empty text.
                        String category = JCoServerManager.getMessageCategory(server
                                .getJcoServerId(), wsMessage.getMessageName(),
                                JCoConstants.JCOMESSAGE_TYPE_WEBSERVICE);

                        if (!StringUtil.isNullOrEmpty(category)) {
                            wsMessage.setCategory(category);
                            wsMessage.setCategoryType(JCoConstants.JCOMESSAGE_QUEUE_TYPE_CATEGORY);
                        }
                    }
				}else {
					boolean messageNumberExists = false;

					// The checks above already ensure a positive integer here. For example,
					// sequence "S" with an unseen number "5" gives category S, number 5, status
					// CATEGORISED and an OPEN queue, or CLOSED when lastMessage is true.
					if (!StringUtil.isNullOrEmpty(sequenceName)
							&& !StringUtil.isNullOrEmpty(messageNumber)
							&& StringUtil.isInteger(messageNumber)) {

						messageNumberExists = JCoServerManager
								.messageNumberExists(sequenceName, Integer
										.parseInt(messageNumber));

						if (messageNumberExists) {
							wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_DUPLICATE);
							wsMessage.setCategory(sequenceName);
							wsMessage.setCategoryType(JCoConstants.JCOMESSAGE_QUEUE_TYPE_SEQUENCE);
							wsMessage.setStatusText("XMSG_DUPLICATE_MESSAGE_NUMBER");
						} else {
							wsMessage.setCategory(sequenceName);
							wsMessage.setCategoryType(JCoConstants.JCOMESSAGE_QUEUE_TYPE_SEQUENCE);
							wsMessage.setMessageNumber(Integer.parseInt(messageNumber));
							wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_CATEGORISED);
							if (lastMessage) {
								wsMessage.setCategoryStatus(JCoConstants.JCOMESSAGE_QUEUE_STATUS_CLOSED);
							} else {
								wsMessage.setCategoryStatus(JCoConstants.JCOMESSAGE_QUEUE_STATUS_OPEN);
							}
						}
					}

					// If the sequence is null or the message number is null(or doesnt
					// exist)
					if (wsMessage.getStatus() == 0) {
						wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_RECEIVED);
					}
				}
			} else {				
				wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_RECEIVED);
			}
		} else {
            // The replacement message has neither a name nor a UID set.
            wsMessage = new JCoMessage(sRawContent, now);

            wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_RECEIVED);
		}
		
		// The type is set on every path, so saveWSMessage always receives a webservice message.
		wsMessage.setMessageType(JCoConstants.JCOMESSAGE_TYPE_WEBSERVICE);	
		return wsMessage;
	}

	/**
	 * Follows the HTTP flow with the values passed in directly: there is no empty-payload or XML
	 * check and no response dataset. A null isLastMessage is auto-unboxed when passed on, throws
	 * NullPointerException, and is handled by the Throwable catch before any message is built.
	 */
	public void processRequest(String messageName, String messageID,
			String payLoad, String sequenceName, String messageNumber,
			Boolean isLastMessage) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("Processing webservice message " + messageName);
		}

		JCoServerManager.getInstance();
		JCoServerInfo server = JCoServerManager
				.getServer("XMIIMESSAGELISTENER");
		boolean categorized = false;
		JCoMessage wsMessage = null;

		try {
			Date nowDate = new Date();
			Timestamp now = new Timestamp(nowDate.getTime());

			wsMessage = processRequestData(messageName, messageID, payLoad,
					sequenceName, messageNumber, isLastMessage, server,now);
			try {
				if (wsMessage != null
						&& wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_RECEIVED) {
					String category = JCoServerManager.getMessageCategory(
							server.getJcoServerId(), wsMessage.getMessageName(),
							JCoConstants.JCOMESSAGE_TYPE_WEBSERVICE);

					if (category != null) {

						// Categorize the message

						wsMessage.setCategory(category);
						wsMessage.setStatus(JCoConstants.JCOMESSAGE_STATUS_CATEGORISED);
						wsMessage.setCategoryType(JCoConstants.JCOMESSAGE_QUEUE_TYPE_CATEGORY);
						categorized = true;
					}
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Writing webservice message for " + messageName
							+ " to db, " + wsMessage);
				}
				JCoServerManager.saveWSMessage(wsMessage, server.getJcoServerId());
			} catch (Exception e1) {
				LOG.error(
						"Error while sending webservice message to WSMessageServer", e1);
				ErrorHandler.handleError(this, e1.getLocalizedMessage(), null);
				// Returning here skips notification and monitoring for a message that failed to
				// save.
				return;
			}
		} catch (Throwable ex) {
			// Execution continues after handling, and the null check below stops processing when
			// no message was built.
			ErrorHandler.handleError(this, ex);
		}
		if (wsMessage == null) {
			// The message could not be created; the error has already been handled
			return;
		}
		// If Wsmessage is not categorized, alert scheduler of message.
		if (!categorized && wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_RECEIVED) {
			try {
				JNDIHelper.sendProcessingMessage(server);
			} catch (Exception e) {
				LOG.error("Unable to notify mesasge processor of new messages",
						e);
			}
		}
		// As in the HTTP overload, only RECEIVED and DUPLICATE messages are counted, with the last
		// argument marking duplicates.
		if (wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_RECEIVED) {
			MonitoringDataManager.receiveMessage(server.getJcoServerName(),
					categorized, false);
		}else if (wsMessage.getStatus() == JCoConstants.JCOMESSAGE_STATUS_DUPLICATE) {
			MonitoringDataManager.receiveMessage(server.getJcoServerName(),
					categorized, true);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Completed webservice message " + messageName);
		}
	}

}
