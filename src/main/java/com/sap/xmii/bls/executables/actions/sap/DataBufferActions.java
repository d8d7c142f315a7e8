/*
 * Exposes five business-logic actions over a JCo message data buffer: querying stored messages by
 * filters, reading one message with its content, updating a message's status, posting a new
 * message through a web-service message listener, and deleting a message. Each static method
 * receives its inputs through annotated parameters and calls JCoDataBufferManager or related
 * helpers. It then writes outputs onto the IActionInstance with setActionResult, under the names
 * its @Outputs annotation declares. Query and read let failures propagate as exceptions, while
 * update, post and delete catch them, log them and return false.
 */
package com.sap.xmii.bls.executables.actions.sap;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.services.wsMessageListener.WSMessageListenerServer;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.databuffer.info.JCoMessage;
import com.sap.xmii.databuffer.info.JCoMessageCategory;
import com.sap.xmii.databuffer.info.JCoMessageDetailInfo;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.util.JCoDataBufferManager;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.databuffer.util.JNDIHelper;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.sap.databuffer.DataBufferUtils;
import com.sap.xmii.xacute.actions.sap.databuffer.DeleteDataBufferMessage;
import com.sap.xmii.xacute.actions.sap.databuffer.PostDataBufferMessage;
import com.sap.xmii.xacute.actions.sap.databuffer.QueryDataBuffer;
import com.sap.xmii.xacute.actions.sap.databuffer.ReadDataBufferMessage;
import com.sap.xmii.xacute.actions.sap.databuffer.UpdateDataBufferMessage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Document;

public class DataBufferActions {
	/**
	 * Used only by the read action, to log the parse failure's stack trace at debug level.
	 */
	private static final Logger LOG = new Logger(DataBufferActions.class);

	// This is an empty calendar value that will be used for "to" and "from" dates
	public static final Calendar EMPTY_CALENDAR = new GregorianCalendar(0, 0, 0, 0, 0, 0);

	/**
	 * Returns matching messages as an XML list document, along with a suggested start date two
	 * days before now. Empty name, UID, server and category filters are handed on as null rather
	 * than as empty strings. Type and status are given to DataBufferUtils.convertStringList as
	 * received.
	 */
	@Action(name = "QueryDataBuffer",
            icon = "/com/sap/xmii/xacute/actions/resources/icons/query_msg.png")
	@Outputs(names = {"BufferListDoc", "DefaultStartDate"}, types = {VariantDataTypes.XML, VariantDataTypes.CALENDAR})
	@MimicLegacyConfiguration(actionClass = QueryDataBuffer.class)
	public static void dataBufferQuery(IActionInstance action,
			@Input(name = "EndDate", populateIfNeeded = false) Calendar end,
			@Input(name = "MessageCategory") String category,
			@Input(name = "MessageName") String name, 
			@Input(name = "MessageUID") String messageUID,  
			@Input(name = "MessageStatus") String status,
			@Input(name = "MessageType") String type,
			@Input(name = "ServerName") String server,
			@Input(name = "StartDate", populateIfNeeded = false) Calendar start,
			@Input(name = "RowCount", defaultValue = "10000") int rowCount
	    )throws InvalidVariableException, DataConversionException {
		// Computed from the current time: run at noon on the 10th, this gives noon on the 8th.
		// Calendar.add with DAY_OF_YEAR rolls back across month and year boundaries. If the
		// conversion fails, defaultDate stays null and that null is what DefaultStartDate
		// receives.
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_YEAR, -2);
		VariantData defaultDate = null;
		try{
			defaultDate = new VariantData(cal);
		}catch(DataConversionException e){
		}

		if(name.length()==0)
			name=null;
		if(messageUID.length()==0)
			messageUID=null;
        if(server.length()==0)
            server=null;
        if(category.length()==0)
            category=null;
		Timestamp startTs = null;
		Timestamp endTs = null;
		// A start or end that the action does not hold (an unset date is not populated, and
		// arrives as the type's default), or that equals EMPTY_CALENDAR, counts as unset, like
		// null, so the date bound stays null.
		if(start != null && !start.equals(EMPTY_CALENDAR) && action.containsActionVariable("StartDate"))
			startTs = new Timestamp(start.getTimeInMillis());
		if(end != null && !end.equals(EMPTY_CALENDAR) && action.containsActionVariable("EndDate"))
			endTs = new Timestamp(end.getTimeInMillis());

		// RowCount falls back to 10000 when not supplied. The same category, which may be null,
		// also selects the category details used to build the result document.
		List<JCoMessage> list = JCoDataBufferManager.readMessageFromBuffer(messageUID, name, server, DataBufferUtils.convertStringList(type), category, startTs, endTs, DataBufferUtils.convertStringList(status), rowCount);
		JCoMessageCategory jcoMsgCategory = JCoDataBufferManager.getCategoryDetails(category);
		action.setActionResult("BufferListDoc", new XMLDataType(DataBufferUtils.getDocumentFromList(list, jcoMsgCategory)));
		action.setActionResult("DefaultStartDate", defaultDate);
	}

	/**
	 * Looks up one message by id or UID and returns its metadata as JCOMessage and its content as
	 * a string. When ConvertToXML is true, it also returns the content parsed as XML. It returns
	 * true on success; otherwise it throws.
	 */
	@Action(name = "ReadDataBufferMessage",
            icon = "/com/sap/xmii/xacute/actions/resources/icons/read_msg.png")
	@Outputs(names = {"MessageDocumentXML", "JCOMessage", "MessageDocumentAsString"}, types = { VariantDataTypes.XML, VariantDataTypes.XML, VariantDataTypes.STRING })
	@MimicLegacyConfiguration(actionClass = ReadDataBufferMessage.class)
	public static boolean dataBufferRead(IActionInstance action,
			@Input(name = "MessageId") String id, 
			@Input(name = "MessageUID") String messageUID,
			@Input(name = "ConvertToXML", defaultValue = "true") boolean convertToXml) throws Exception {

		boolean succeeded = false;
		XMLDataType xmlMessage = null;
		XMLDataType jcoMessage = null;

		// Without a MessageId the message is read by its UID alone. A non-numeric MessageId throws
		// NumberFormatException; unlike the update and delete actions, this action lets errors
		// propagate.
		long messageId = StringUtil.isNullOrEmpty(id) ? 0 : Long.parseLong(id);
		// A lookup that finds nothing ends the action with a "Message Not Found" exception.
		JCoMessageDetailInfo msg = JCoDataBufferManager.readMessageInfoFromBuffer(messageId, messageUID);

		if (msg == null) {
			throw new Exception("Message Not Found");
		}
		
		Document jcoMessageDetail = DataBufferUtils.getJCOMessageDocument(msg);
		jcoMessage = new XMLDataType(jcoMessageDetail);

		Document doc = null;
		// Content is fetched by the id of the record that was found, not by the input id, so a
		// lookup by UID alone still reads the right content.
		String xmlStr = JCoDataBufferManager.getMessageContent(msg.getMessageId());
		if (convertToXml){
			// Formatting is on by default; the transaction attribute FormatXMLOnConversion, when
			// present, overrides it. Stripping removes every tab, carriage return and line feed,
			// including those inside text values, so "<a>x\ty</a>" becomes "<a>xy</a>". The
			// stripped string is also what MessageDocumentAsString returns.
			boolean formatXML = true;
			NamedSet<TransactionAttribute> trxAttributes = action.getTransactionInstance().getTransaction().getAttributes(action);
			if (trxAttributes != null && trxAttributes.get("FormatXMLOnConversion") != null) {
				formatXML = trxAttributes.get("FormatXMLOnConversion").getValue().booleanValue();
			}
			if (formatXML && xmlStr != null){
				xmlStr = xmlStr.replaceAll("\t","");
				xmlStr = xmlStr.replaceAll("\n","");
				xmlStr = xmlStr.replaceAll("\r","");
			}
			if(action.isLevelActive(LogLevel.DEBUG))
			{
				action.log(LogLevel.DEBUG, "xmlStr: "+xmlStr);
			}

			if (!StringUtil.isNullOrEmpty(xmlStr)){
				try
				{
					// XML message
					InputStream is = new ByteArrayInputStream(xmlStr.getBytes("UTF-8"));
					// The string is parsed from its UTF-8 bytes. A parse failure only logs a
					// warning and then falls back to an empty document, so the action still
					// returns true with unparsable content.
					doc = XMLUtil.parse(is,false,true,false,false);
				}
				catch(Exception ex)
				{
					action.log(LogLevel.WARN, "Failed to create IDOC document");
					if(LOG.isDebug()) LOG.debug("Failed to create IDOC document",ex);
				}
			}

			if (doc == null) {
				// fall back to an empty document
				doc = XMLHandler.createDocument();
			}

			xmlMessage = new XMLDataType(doc, false, true);
			if(jcoMessage == null) {
				jcoMessage = new XMLDataType();
			}
			
			action.setActionResult("MessageDocumentXML", xmlMessage);
			action.setActionResult("MessageDocumentAsString", xmlStr);
		}
		else{
			// Without conversion, the XML output is an empty value and the string output is the
			// raw content, unstripped.
			action.setActionResult("MessageDocumentXML", new XMLDataType());
			action.setActionResult("MessageDocumentAsString", xmlStr);
		}
		action.setActionResult("JCOMessage", jcoMessage);
		succeeded = true;
		return succeeded;
	}

	/**
	 * Sets the status and status text of a message. A status of 1 also notifies the data buffer
	 * processor for that message's JCo server. A non-numeric id, or any other failure, is logged
	 * with the action name, and the method returns false.
	 */
	@Action(name = "UpdateDataBufferMessage",
            icon = "/com/sap/xmii/xacute/actions/resources/icons/update_msg.png")
	@Outputs(names = {"Output"}, types = { VariantDataTypes.XML })
	@MimicLegacyConfiguration(actionClass = UpdateDataBufferMessage.class)
	public static boolean dataBufferUpdate(IActionInstance action,
			@Input(name = "MessageId") String id,
			@Input(name = "MessageStatus") int status,
			@Input(name = "MessageStatusText") String text) throws InvalidVariableException{

		boolean succeeded = false;

		try{
			// The status is written before the notification step, so if that step throws, the
			// change has already been made but the action returns false.
			JCoDataBufferManager.updateMessageStatus(Long.valueOf(id), status, text);
			if (1 == status) {
				// The message is read again here to learn its JCo server id, since the status
				// update takes only the message id.
				JCoMessage msg = JCoDataBufferManager.readMessageFromBuffer(Long.valueOf(id).longValue(), null);
				JCoServerInfo info = JCoServerManager.getServer(msg.getJcoServerId());
				// notify the data buffer processor
				JNDIHelper.sendProcessingMessage(info);

			}
			succeeded = true;
		}catch (NumberFormatException e) {
			action.log(LogLevel.ERROR, action.getName() + ":" + e.getLocalizedMessage());
		}
		catch(Exception e){
			action.log(LogLevel.ERROR, action.getName() + ":" + e.getLocalizedMessage());
		}

		return succeeded;
	}

    /**
     * Hands a message to WSMessageListenerServer.processRequest. LastErrorMessage is empty on
     * success and holds the exception message on failure.
     */
    @Action(name = "PostDataBufferMessage",
			icon = "/com/sap/xmii/xacute/actions/resources/icons/post_message.png")
	@Outputs(names = {"LastErrorMessage"}, types = VariantDataTypes.STRING)
	@MimicLegacyConfiguration(actionClass = PostDataBufferMessage.class)
	public static boolean dataBufferPost(IActionInstance action,
			@Input(name = "MessageName") String messageName,
			@Input(name = "MessageUId") String messageUId,
			@Input(name = "PayLoad") XMLDataType payLoad,
			@Input(name = "PayLoadAsString") String payLoadAsString,
			@Input(name = "SequenceName") String sequenceName,
			@Input(name = "MessageNumber") String messageNumber,
			@Input(name = "LastMessage") Boolean lastMessage) throws InvalidVariableException, DataConversionException {

        boolean succeeded = false;
        String errMsg = "";
        try
        {
			WSMessageListenerServer messageListenerServer = new WSMessageListenerServer();
			// A null or empty MessageNumber leaves this at 0. Zero or negative numbers are passed
			// on as an empty string, so "-3" becomes "", while "5" is passed unchanged.
			// Non-numeric text such as "abc" throws NumberFormatException, which is caught below.
			int messageNumberIntValue = 0;
			if (null != messageNumber && !"".equalsIgnoreCase(messageNumber)) {
				messageNumberIntValue = Integer.parseInt(messageNumber);
			}
			if (messageNumberIntValue <= 0) {
				messageNumber = "";
			}
			
			// The string payload takes precedence; the XML payload is serialised only when the
			// string is null or empty. If the XML has no document, the string stays as it was.
			if (StringUtil.isNullOrEmpty(payLoadAsString)) {
				Document xmlDoc = payLoad.getDocument();
				if (xmlDoc != null) {
					payLoadAsString = XMLUtilities.documentToString(xmlDoc);
				}
			}

			messageListenerServer.processRequest(messageName, messageUId, payLoadAsString, sequenceName, messageNumber, lastMessage);
			succeeded = true;
        }catch (NumberFormatException e) {
        	errMsg = e.getMessage();
        	action.log(LogLevel.ERROR, action.getName() + ":" + e.getLocalizedMessage());
        } catch(Exception e){
        	action.log(LogLevel.ERROR, action.getName() + ":" + e.getLocalizedMessage());
        	errMsg = e.getMessage();
        }
        // Set on both paths, so a prior run's error is replaced by "" after a success.
        action.setActionResult("LastErrorMessage", errMsg);

        return succeeded;
    }

	/**
	 * Deletes one message by id. A non-numeric id, or any failure while deleting, is logged with
	 * its message, and the method returns false.
	 */
	@Action(name = "DeleteDataBufferMessage",
            icon = "/com/sap/xmii/xacute/actions/resources/icons/delete_msg.png")
	@Outputs(names = {"Output"}, types = { VariantDataTypes.XML })
	@MimicLegacyConfiguration(actionClass = DeleteDataBufferMessage.class)
	public static boolean dataBufferDelete(IActionInstance action,
			@Input(name = "MessageId") String id) throws InvalidVariableException{

		boolean succeeded = false;

		try
		{
			JCoDataBufferManager.deleteMessage(Long.valueOf(id));
			succeeded = true;
		}
		catch(Exception ex)
		{
			action.log(LogLevel.ERROR, "DeleteDataBufferMessage Error: "+ex.getMessage());
		}

		return succeeded;
	}
}
