/*
 * Static helpers that build XML documents describing data-buffer messages and convert filter lists
 * between text and int arrays. getDocumentFromList wraps one brief node per message, followed by a
 * SequenceStatus element. getJCOMessageDocument builds a fuller single-message document and swaps
 * in localized text for two duplicate status codes. Every field value passes through
 * getEncodedValue before it is set. convertStringList and getMessageInt turn comma lists of
 * numbers or labels into ints, and convertIntList joins ints back into a comma list.
 */
package com.sap.xmii.xacute.actions.sap.databuffer;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.databuffer.info.JCoMessage;
import com.sap.xmii.databuffer.info.JCoMessageCategory;
import com.sap.xmii.databuffer.info.JCoMessageDetailInfo;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataBufferUtils {
	/**
	 * A fixed document in the same JCOMessageList shape that getDocumentFromList produces, though
	 * without the MessageUID, MessageNumber and SequenceStatus elements.
	 */
	protected static final String DEFAULT_QUERY_SAMPLE = "<JCOMessageList><JCOMessage><MessageId>1</MessageId><JcoServerName>SERVER_NAME</JcoServerName><MessageName>MESSAGE_NAME</MessageName><Category>CATEGORY</Category><MessageType>1</MessageType><Status>4</Status><DocNumber>DOCNUMBER</DocNumber></JCOMessage></JCOMessageList>";
	private static final Logger LOG = new Logger(DataBufferUtils.class, LogCategory.XACUTE);

	/**
	 * Joins the values with commas and no spaces, for example {1, 3, 7} gives "1,3,7"; an empty
	 * array gives an empty string.
	 */
	public static String convertIntList(int[] list) {
		StringBuffer buf = new StringBuffer();

		for (int i = 0, n = list.length; i < n; i++) {
			if (i > 0)
				buf.append(",");

			buf.append(list[i]);
		}

		return (buf.toString());
	}

	/**
	 * A null list still produces a JCOMessageList root whose only child is SequenceStatus; null
	 * entries in the list are skipped because the brief node builder returns null for them.
	 */
	public static Document getDocumentFromList(List<JCoMessage> list, JCoMessageCategory jcoMsgCategory) {
		Document doc = XMLHandler.createDocument();
		Element eMsgList = doc.createElement("JCOMessageList");
		if (list != null) {

			for (Iterator<JCoMessage> i = list.iterator(); i.hasNext();) {
				JCoMessage msg = i.next();
				Node eMsg = getBriefJCOMessageNode(doc, msg, jcoMsgCategory);
				if (eMsg != null)
					eMsgList.appendChild(eMsg);
			}
		}
		Element eSequenceStatus = doc.createElement("SequenceStatus");
		// A null category, or a status other than 1 or 2, leaves SequenceStatus present but empty.
		if (jcoMsgCategory != null) {
			// category status 1 is open, 2 is closed
			if (jcoMsgCategory.getStatus() == 1) {
				XMLHandler.setNodeValue(eSequenceStatus, "Open");
			} else if (jcoMsgCategory.getStatus() == 2) {
				XMLHandler.setNodeValue(eSequenceStatus, "Closed");
			}
		}

		// Appended after all message nodes, so SequenceStatus is always the root's last child.
		eMsgList.appendChild(eSequenceStatus);

		doc.appendChild(eMsgList);

		return doc;
	}

	/**
	 * Every element is created and appended even when its value is null, in which case
	 * getEncodedValue gives empty text, so all message nodes share the same child set.
	 */
	private static Node getBriefJCOMessageNode(Document doc, JCoMessage msg, JCoMessageCategory jcoMsgCategory) {
		if (msg == null)
			return null;
		LOG.debug("getBriefJCOMessageNode: " + msg.toString());
		Element eMsg = doc.createElement("JCOMessage");

		Element eMessageId = doc.createElement("MessageId");
		XMLHandler.setNodeValue(eMessageId, getEncodedValue(msg.getMessageId()));
		eMsg.appendChild(eMessageId);

		Element eMessageUID = doc.createElement("MessageUID");
		XMLHandler.setNodeValue(eMessageUID, getEncodedValue(msg.getMessageUID()));
		eMsg.appendChild(eMessageUID);

		Element eJcoServerName = doc.createElement("JcoServerName");
		XMLHandler.setNodeValue(eJcoServerName, getEncodedValue(msg.getJcoServerName()));
		eMsg.appendChild(eJcoServerName);

		Element eMessageName = doc.createElement("MessageName");
		XMLHandler.setNodeValue(eMessageName, getEncodedValue(msg.getMessageName()));
		eMsg.appendChild(eMessageName);

		Element eCategory = doc.createElement("Category");
		XMLHandler.setNodeValue(eCategory, getEncodedValue(msg.getCategory()));
		eMsg.appendChild(eCategory);

		// Appended even when left empty, so consumers always find a MessageNumber element.
		Element eMessageNumber = doc.createElement("MessageNumber");
		// the message number is only filled for category type 2
		if (jcoMsgCategory != null && jcoMsgCategory.getCategoryType() == 2) {
			XMLHandler.setNodeValue(eMessageNumber, getEncodedValue(msg.getMessageNumber()));
		}
		eMsg.appendChild(eMessageNumber);

		Element eMessageType = doc.createElement("MessageType");
		XMLHandler.setNodeValue(eMessageType, getEncodedValue(msg.getMessageType()));
		eMsg.appendChild(eMessageType);

		Element eStatus = doc.createElement("Status");
		XMLHandler.setNodeValue(eStatus, getEncodedValue(msg.getStatus()));
		eMsg.appendChild(eStatus);

		Element eDocNum = doc.createElement("DocNumber");
		XMLHandler.setNodeValue(eDocNum, getEncodedValue(msg.getDocNumber()));
		eMsg.appendChild(eDocNum);

		return eMsg;
	}

	/**
	 * A null message gives null rather than an empty document.
	 */
	public static Document getJCOMessageDocument(JCoMessageDetailInfo msg) {
		if (msg == null)
			return null;
		Document doc = XMLHandler.createDocument();

		Element eMsg = doc.createElement("JCOMessage");
		doc.appendChild(eMsg);

		Element eMessageId = doc.createElement("MessageId");
		XMLHandler.setNodeValue(eMessageId, getEncodedValue(msg.getMessageId()));
		eMsg.appendChild(eMessageId);

		Element eMessageUID = doc.createElement("MessageUID");
		XMLHandler.setNodeValue(eMessageUID, getEncodedValue(msg.getMessageUID()));
		eMsg.appendChild(eMessageUID);

		Element eJcoServerName = doc.createElement("JcoServerName");
		XMLHandler.setNodeValue(eJcoServerName, getEncodedValue(msg.getJcoServerName()));
		eMsg.appendChild(eJcoServerName);

		Element eMessageName = doc.createElement("MessageName");
		XMLHandler.setNodeValue(eMessageName, getEncodedValue(msg.getMessageName()));
		eMsg.appendChild(eMessageName);

		Element eCategory = doc.createElement("Category");
		// The encoded category is kept in a variable because the duplicate-number message below
		// takes it as its argument.
		String category = getEncodedValue(msg.getCategory());
		XMLHandler.setNodeValue(eCategory, category);
		eMsg.appendChild(eCategory);

		Element eMessageType = doc.createElement("MessageType");
		XMLHandler.setNodeValue(eMessageType, getEncodedValue(msg.getMessageType()));
		eMsg.appendChild(eMessageType);

		Element eStatus = doc.createElement("Status");
		XMLHandler.setNodeValue(eStatus, getEncodedValue(msg.getStatus()));
		eMsg.appendChild(eStatus);

		Element eStatusText = doc.createElement("StatusText");
		String statusText = getEncodedValue(msg.getStatusText());
		String localizedStatusText = "";
		// Only these two exact codes are replaced with localized text; any other status text is
		// written unchanged.
		if (statusText.equals("XMSG_DUPLICATE_MESSAGE_NUMBER")) {
			localizedStatusText = Workbench.getLocalizer().getMessage("XMSG_DUPLICATE_MESSAGE_NUMBER", new Object[] { category });
			XMLHandler.setNodeValue(eStatusText, localizedStatusText);
		} else if (statusText.equals("XMSG_DUPLICATE_MESSAGE_UID")) {
			localizedStatusText = Workbench.getLocalizer().getMessage("XMSG_DUPLICATE_MESSAGE_UID");
			XMLHandler.setNodeValue(eStatusText, localizedStatusText);
		} else {
			XMLHandler.setNodeValue(eStatusText, statusText);
		}
		eMsg.appendChild(eStatusText);

		Element eDocNum = doc.createElement("DocNumber");
		XMLHandler.setNodeValue(eDocNum, getEncodedValue(msg.getDocNumber()));
		eMsg.appendChild(eDocNum);

		Element eDocCount = doc.createElement("DocCount");
		// DocCount and PacketID are turned into text with String.valueOf and then encoded like the
		// string fields.
		XMLHandler.setNodeValue(eDocCount, getEncodedValue(String.valueOf(msg.getDocCount())));
		eMsg.appendChild(eDocCount);

		Element eFunction = doc.createElement("Function");
		// Function repeats the message name already written to MessageName.
		XMLHandler.setNodeValue(eFunction, getEncodedValue(msg.getMessageName()));
		eMsg.appendChild(eFunction);

		Element ePacketID = doc.createElement("PacketID");
		XMLHandler.setNodeValue(ePacketID, getEncodedValue(String.valueOf(msg.getPacketID())));
		eMsg.appendChild(ePacketID);

		Element eProcessingTimeStamp = doc.createElement("ProcessingTimeStamp");
		XMLHandler.setNodeValue(eProcessingTimeStamp, getEncodedValue(msg.getProcessingTimeStamp()));
		eMsg.appendChild(eProcessingTimeStamp);

		Element eReceivedTime = doc.createElement("ReceivedTime");
		XMLHandler.setNodeValue(eReceivedTime, getEncodedValue(msg.getReceivedTime()));
		eMsg.appendChild(eReceivedTime);

		return doc;
	}

	/**
	 * Parses a comma list where each entry is a number or a known label, for example
	 * "1,Failed,Duplicate" gives {1, 3, 7}. An empty list gives an empty array, which filters
	 * nothing.
	 */
	public static int[] convertStringList(String stringList) {
		if (stringList == null)
			return (null);
		if (stringList.length() == 0)
			return (new int[0]);

		// split drops trailing empty entries, so "1,2," gives two values, while a middle gap as in
		// "1,,2" gives an empty entry that maps to -1.
		String[] delimMsgStatus = stringList.split(",");
		int[] intList = new int[delimMsgStatus.length];

		for (int i = 0, n = delimMsgStatus.length; i < n; i++) {
			try {
				// Entries are not trimmed: " 3" fails integer parsing and also matches no label,
				// so it becomes -1.
				intList[i] = Integer.valueOf(delimMsgStatus[i]);
			} catch (NumberFormatException ex) {
				intList[i] = getMessageInt(delimMsgStatus[i]);
			}
		}

		return (intList);
	}

	/**
	 * The labels form two groups with overlapping values: RFC, IDOC and Web Service map to 1 to 3,
	 * and Received through Duplicate map to 1 to 7. The caller's list decides the meaning,
	 * matching is exact and case-sensitive, and any other text gives -1.
	 */
	public static int getMessageInt(String value) {
		int retVal = -1;
		if (value.equals("RFC"))
			retVal = 1;
		else if (value.equals("IDOC"))
			retVal = 2;
		else if (value.equals("Web Service"))
			retVal = 3;
		else if (value.equals("Received"))
			retVal = 1;
		else if (value.equals("Processed"))
			retVal = 2;
		else if (value.equals("Failed"))
			retVal = 3;
		else if (value.equals("No Rule Defined"))
			retVal = 4;
		else if (value.equals("Running"))
			retVal = 5;
		else if (value.equals("Categorised"))
			retVal = 6;
		else if (value.equals("Duplicate"))
			retVal = 7;

		return retVal;
	}

	public static String returnEmptyIfNull(Object object) {
		if (object == null) {
			return "";
		} else {
			String str = String.valueOf(object).trim();
			// Trimmed text that is empty or starts with a digit is returned as is, for example "
			// 42a " gives "42a"; anything else goes through xmlEncodeName.
			if (str.length() == 0 || Character.isDigit(str.charAt(0)))
				return str;
			else
				return LHUtilFunctions.xmlEncodeName(str);
		}

	}
	
	/**
	 * Encodes the value for XML and parses it back, so that only characters valid in XML text remain.
	 */
	private static String getEncodedValue(Object value) {
		if (value == null) {
			return "";
		}
		
		String str = String.valueOf(value).trim();
		// Encoding the value and parsing it inside a Root element lets the XML parser turn the
		// encoding back into text, so only text that parses as XML content is returned.
		String encodedValue = IllumWebUtil.sapEncodeXML(str);
		
		Document doc = null;
		try {
			doc = XMLHandler.createDocument("<Root>" + encodedValue + "</Root>");
		}
		catch (Exception e) {
			LOG.error("Error occurred when creating XML document with value " + encodedValue, e);
			// A parse failure is logged and gives an empty string, so one bad field does not stop
			// the document being built.
			return "";
		}
		
		// Only the first child node is read; an empty value parses to a Root element with no
		// children, so the null check returns an empty string.
		Node valueNode = doc.getDocumentElement().getChildNodes().item(0);
		if (valueNode == null) {
			return "";
		}
		String decodedValue = valueNode.getNodeValue();
		return decodedValue;
	}
	
}
