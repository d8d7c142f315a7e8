package com.sap.xmii.bls.util;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogEntry;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the XML Rowsets documents returned for a transaction, parses Message nodes back out of
 * such documents, and copies variable maps and lists.
 */
public class TransactionUtils {
	private final static String VERSION = VersionInfo.getFullVersion();
	public final static String SUCCESS_MESSAGE = "TRANSACTION EXECUTED OK";
	public final static String FAILURE_MESSAGE = "TRANSACTION EXECUTION FAILED";
	public final static String RUNNING_MESSAGE = "TRANSACTION RUNNING EXECUTION";
	public final static String PAUSED_MESSAGE = "TRANSACTION IS PAUSED";
	public final static String PENDING_MESSAGE = "TRANSACTION PENDING EXECUTION";
	public final static String TERMINATED_MESSAGE = "TRANSACTION EXECUTION TERMINATED";
	public final static String ABANDONED_MESSAGE = "DEBUG TRANSACTION ABANDONED";
	public final static String BREAK_MESSAGE = "DEBUG TRANSACTION BREAK";
	public final static String DEBUGGING_MESSAGE = "DEBUGGING TRANSACTION";
    private static Logger LOG = new Logger(TransactionUtils.class);

	/**
	 * This method only includes a predefined set of XML nodes in the output.
	 * 
	 * @param transactionId
	 *            The ID of the confirmed transaction.
	 * @param contents
	 *            The contents of the output message.
	 * @return The complete output message.
	 */
	private static String embedNodesAsString(long transactionId, StringBuilder contents, String charSet)
	{
		// If the current time cannot be read, the three date attributes are written empty and the
		// message is still produced.
		String now = "";
		try
		{
			now = VariantData.now().stringValue();
		}
		catch (Exception e)
		{
		}

		if(charSet == null)
		    charSet = Charset.defaultCharset().name();
		// This is only an initial capacity; the builder grows if the estimate is short, so the
		// numbers affect performance, not correctness.
		StringBuilder buffer = new StringBuilder(charSet.length() + now.length() * 3 + VERSION.length() + contents.length() + 10 + 150);
		buffer.append("<?xml version=\"1.0\" encoding=\"");
		buffer.append(charSet);
        buffer.append("\" ?>");		
		buffer.append("<Rowsets DateCreated=\""); //$NON-NLS-1$
		buffer.append(now);
		buffer.append("\" EndDate=\""); //$NON-NLS-1$
		buffer.append(now);
		buffer.append("\" StartDate=\""); //$NON-NLS-1$
		buffer.append(now);
		buffer.append("\" Version=\""); //$NON-NLS-1$
		buffer.append(VERSION);
		buffer.append("\" TransactionID=\""); //$NON-NLS-1$
		buffer.append(transactionId);
		buffer.append("\">"); //$NON-NLS-1$
		buffer.append(contents);
		buffer.append("</Rowsets>"); //$NON-NLS-1$

		return buffer.toString();
	}
	
    /**
     * This method only includes a predefined set of XML nodes in the output.
     * 
     * @param transactionId
     *            The ID of the confirmed transaction.
     * @param contents
     *            The contents of the output message.
     * @return The complete output message.
     */
    private static byte[] embedNodes(long transactionId, StringBuilder contents, String charSet)
    {
        // Both the XML declaration and the byte conversion fall back to the platform default
        // charset when charSet is null, so the declared encoding always matches the bytes.
        String buffer = embedNodesAsString(transactionId, contents, charSet);
        if(charSet == null)
            charSet = Charset.defaultCharset().name();
        try {
            // If the name is not a supported encoding the caller gets null instead of an
            // exception, so callers of every byte[] builder here must handle a null result.
            return buffer.getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

	/**
	 * Returns null when messages is null; an empty list still yields a full document with an empty
	 * Messages element.
	 */
	public static String createOutputMessagesAsString(long transactionId, List<LogEntry> messages, String charSet)
	{
		if (messages == null)
		{
			return null;
		}
		final String LOG_LVL_ATTR = "level";
		final String TAG_MESSAGE = "Message"; //$NON-NLS-1$
		final String TAG_MESSAGES = "Messages"; //$NON-NLS-1$

		int constantCharSize = messages.size() * 30;
		constantCharSize += messages.size() * 100;
		constantCharSize += 20;

		StringBuilder buffer = new StringBuilder(
				messages.isEmpty() ? 0 : messages.size() * (32 + messages.get(0).getMessage().length()));
		buffer.append("<" + TAG_MESSAGES + ">");
		for (LogEntry message : messages)
		{
			buffer.append("<" + TAG_MESSAGE + " " + LOG_LVL_ATTR + "=\""); // <Message level="
			buffer.append(message.getLevel().toString()); // <Message level="INFO
			buffer.append("\" >"); // <Message level="INFO">
			// The level appears twice, once as the attribute and once as a bracketed prefix of the
			// text, e.g. level="INFO" followed by "[INFO] text".
			buffer.append("[" + message.getLevel().toString() + "] "); // <Message level="INFO">[INFO]
			buffer.append(LHUtilFunctions.xmlEncode(message.getMessage())); // <Message level="INFO">[INFO]Transaction
																			// executed OK
			buffer.append("</" + TAG_MESSAGE + ">"); // <Message level="INFO">[INFO]Transaction executed OK</Message>
		}
		buffer.append("</" + TAG_MESSAGES + ">"); // <Messages><Message level="INFO">[INFO]Transaction executed
													// OK</Message></Messages>, etc....

		return embedNodesAsString(transactionId, buffer, charSet);
	}

	/**
	 * Same markup as createOutputMessagesAsString, encoded to bytes; null messages gives null, and
	 * an unsupported charset also gives null.
	 */
	public static byte[] createOutputMessages(long transactionId, List<LogEntry> messages, String charSet)
	{
		if (messages == null)
		{
			return null;
		}
		final String LOG_LVL_ATTR = "level";
		final String TAG_MESSAGE = "Message"; //$NON-NLS-1$
		final String TAG_MESSAGES = "Messages"; //$NON-NLS-1$

		int constantCharSize = messages.size() * 30;
		constantCharSize += messages.size() * 100;
		constantCharSize += 20;

		StringBuilder buffer = new StringBuilder(
				messages.isEmpty() ? 0 : messages.size() * (32 + messages.get(0).getMessage().length()));
		buffer.append("<" + TAG_MESSAGES + ">");
		for (LogEntry message : messages)
		{
			buffer.append("<" + TAG_MESSAGE + " " + LOG_LVL_ATTR + "=\""); // <Message level="
			buffer.append(message.getLevel().toString()); // <Message level="INFO
			buffer.append("\" >"); // <Message level="INFO">
			buffer.append("[" + message.getLevel().toString() + "] "); // <Message level="INFO">[INFO]
			buffer.append(LHUtilFunctions.xmlEncode(message.getMessage())); // <Message level="INFO">[INFO]Transaction
																			// executed OK
			buffer.append("</" + TAG_MESSAGE + ">"); // <Message level="INFO">[INFO]Transaction executed OK</Message>
		}
		buffer.append("</" + TAG_MESSAGES + ">"); // <Messages><Message level="INFO">[INFO]Transaction executed
													// OK</Message></Messages>, etc....

		return embedNodes(transactionId, buffer, charSet);
	}

	/**
	 * Plain messages get no level attribute. A null array fails on messages.length, so callers
	 * must pass at least an empty array.
	 */
	public static byte[] createOutputMessages(long transactionId, String[] messages, String charSet)
	{
		final String TAG_MESSAGE = "Message"; //$NON-NLS-1$
		final String TAG_MESSAGES = "Messages"; //$NON-NLS-1$
		int constantCharSize = messages.length * 30;
		constantCharSize += messages.length * 100;
		constantCharSize += 20;
		StringBuilder buffer = new StringBuilder(messages.length == 0 ? 0 : messages.length * (32 + messages[0].length()));
		buffer.append("<" + TAG_MESSAGES + ">");
		for (String message : messages)
		{
			buffer.append("<" + TAG_MESSAGE + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			String encodedMessage = LHUtilFunctions.xmlEncode(message);
			buffer.append(encodedMessage);
			buffer.append("</" + TAG_MESSAGE + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append("</" + TAG_MESSAGES + ">");
		return embedNodes(transactionId, buffer, charSet);
	}

	/**
	 * An empty array gives a document with only the Rowsets header attributes and an empty
	 * Messages element, which carries just the transaction ID.
	 */
	public static byte[] getIdMessage(long transactionId, String charSet)
	{
		String[] messages = new String[0];
		return createOutputMessages(transactionId, messages, charSet);
	}

	public static byte[] getSuccessMessage(long transactionId, String charSet)
	{
		final String[] messages = new String[]{SUCCESS_MESSAGE};
		return createOutputMessages(transactionId, messages, charSet);
	}

	public static byte[] getFailureMessage(long transactionId, String reason, String charSet)
	{
		int constCharSize = (reason.length());
		constCharSize += 25; // tag <FatalError> and encoding overhead
		StringBuilder buffer = new StringBuilder(constCharSize);
		buffer.append("<FatalError>");
		buffer.append(LHUtilFunctions.xmlEncode(reason));
		buffer.append("</FatalError>");
		return embedNodes(transactionId, buffer, charSet);
	}

	/**
	 * Unlike the message builders, this one writes no bracketed level prefix in the element text;
	 * reason and messages must not be null.
	 */
	public static byte[] getFailureMessage(long transactionId, String reason, List<LogEntry> messages, String charSet)
	{
		int constCharSize = (reason.length());
		constCharSize += 35; // tag <FatalError> and encoding overhead
		constCharSize += messages.isEmpty() ? 0 : (32 + messages.get(0).getMessage().length()) * messages.size(); // per xml message the
																						// constant character length plus
																						// the characters of the messages
																						// themselves
		constCharSize += 11; // <Messages></Messages>
		StringBuilder buffer = new StringBuilder();
		buffer.append("<FatalError>");
		buffer.append(LHUtilFunctions.xmlEncode(reason));
		buffer.append("</FatalError>");
		buffer.append("<Messages>");
		for (LogEntry message : messages)
		{
			buffer.append("<Message level=\"");
			buffer.append(message.getLevel().toString());
			buffer.append("\" >");
			String encodedMessage = LHUtilFunctions.xmlEncode(message.getMessage());
			buffer.append(encodedMessage);
			buffer.append("</Message>");
		}
		buffer.append("</Messages>");
		return embedNodes(transactionId, buffer, charSet);
	}

	public static byte[] getEmptyOutputMessage(long transactionId, String charSet)
	{
		int constCharSize = 56;

		// The capacity is the length of the fixed tags plus the digits of the ID, e.g. ID 12345
		// gives 36 + 5 = 41.
		StringBuilder buffer = new StringBuilder(36 + new Long(transactionId).toString().length());
		buffer.append("<Rowset TrxID=\"").append(transactionId).append("\">");
		buffer.append("  <Row/>");
		buffer.append("</Rowset>");
		return embedNodes(transactionId, buffer, charSet);
	}

	/**
	 * Writes one Column per value with its metadata, then a single Row whose child element names
	 * are the encoded value names, in the same order as the columns.
	 */
	public static byte[] getOutputMessage(long transactionId, NamedSet<DescribedVariantData> values, String charSet)
	{
		// each column node has 6 properties: Description, MaxRange, MinRange,
		// Name, SQLDataType, and SourceColumn
		int constCharSize = 19;
		constCharSize += 9;
		int constACharSize = 72;
		constACharSize += 14;
		constACharSize += 50;
		constACharSize += 14;
		constACharSize += 50;
		constACharSize *= values.size();

		constCharSize = constACharSize + 15 * values.size();
		constCharSize += 15;
		StringBuilder buffer = new StringBuilder(constCharSize);
		buffer.append("<Rowset TrxID=\"").append(transactionId).append("\">");
		buffer.append("<Columns>");
		for (int i = 0; i < values.size(); i++)
		{
			DescribedVariantData value = values.get(i);
			buffer.append("<Column Description=\"");
			if (value.getDescription() != null)
			{
				buffer.append(LHUtilFunctions.xmlEncode(value.getDescription()));
			}
			buffer.append("\" MaxRange=\"");
			// A missing maximum or minimum is written as "0", so a range of zero cannot be told
			// apart from no range.
			if (value.getMaximum() != null)
			{
				buffer.append(value.getMaximum().toString());
			}
			else
			{
				buffer.append("0");
			}
			buffer.append("\" MinRange=\"");
			if (value.getMinimum() != null)
			{
				buffer.append(value.getMinimum().toString());
			}
			else
			{
				buffer.append("0");
			}
			buffer.append("\" Name=\""); //$NON-NLS-1$
			// Name and SourceColumn both come from the value name, encoded with xmlEncodeName
			// because it is also used as an element name in the Row.
			buffer.append(LHUtilFunctions.xmlEncodeName(value.getName()));
			buffer.append("\" SQLDataType=\""); //$NON-NLS-1$
			buffer.append(value.getType().getSqlType());
			buffer.append("\" SourceColumn=\""); //$NON-NLS-1$
			buffer.append(LHUtilFunctions.xmlEncodeName(value.getName()));
			buffer.append("\" />");
		}
		buffer.append("</Columns><Row>");
		// When stringValue cannot convert the value, the element is written empty and processing
		// goes on, so one bad value does not fail the whole row.
		for (DescribedVariantData value : values)
		{
			buffer.append("<"); //$NON-NLS-1$
			buffer.append(LHUtilFunctions.xmlEncodeName(value.getName()));
			buffer.append(">"); //$NON-NLS-1$
			try
			{
				buffer.append(LHUtilFunctions.xmlEncode(value.stringValue()));
			}
			catch (DataConversionException e)
			{
				// the element is left empty
			}
			buffer.append("</"); //$NON-NLS-1$
			buffer.append(LHUtilFunctions.xmlEncodeName(value.getName()));
			buffer.append(">"); //$NON-NLS-1$
		}
		buffer.append("</Row>");
		buffer.append("</Rowset>");

		return embedNodes(transactionId, buffer, charSet);
	}
	
	/**
	 * Never returns null: empty or null content gives an empty list, and content that cannot be
	 * parsed is returned as a single entry holding the raw text.
	 */
	public static List<String> parseMessages(String content)
	{
		List<String> messages = null;

		if (true == !StringUtil.isNullOrEmpty(content))
		{
			Document doc = null;
			Element root = null;
			NodeList nodes;

			try 
			{
				doc = XMLHandler.createDocument(content);
				root = doc.getDocumentElement();
				// getElementsByTagName finds Message elements at any depth below the root, not
				// only direct children.
				nodes = root.getElementsByTagName("Message");
				
				if(nodes != null)
				{
					int nodeLength =  nodes.getLength();
					messages = new ArrayList<String>(nodeLength);
					
					for(int i = 0; i < nodeLength; i++)
					{
						messages.add(XMLHandler.getNodeValue(nodes.item(i)));
					}
				}
			}
			catch (Exception e) 
			{
				// A failure partway through the loop throws away the messages collected so far, so
				// the result is either every message or the raw content alone.
				if(null == messages)
				{
					messages = new ArrayList<String>(1);
				}
				
				messages.clear();
				messages.add(content); 
			}
		}

		if(null == messages)
		{
			messages = new ArrayList<String>(0);
		}

		return messages;
	}
	
    /**
     * <p>This is a deep copy of the passed in Map as it iterates through
     * the Map it adds a clone of the original element to the new Map. If you
     * add in another custom class you must add it in here.</p>
     * @param original - the original Map to copy
     * @return new copy of Map with different variable instances.
     */
    public static HashMap<VariableName, VariantData> deepCopyMap (HashMap<VariableName, VariantData> original)
    {
        // Keys are cloned as well as values. An entry whose key or value cannot be cloned is left
        // out of the result, and only a stack trace is printed.
        if(null == original) return null;
            
        HashMap<VariableName, VariantData> newMap = new HashMap<VariableName, VariantData>();
        
        Iterator<Map.Entry<VariableName, VariantData>> iter = original.entrySet().iterator();
        
        while(iter.hasNext())
        {
            Map.Entry<VariableName, VariantData> entry = iter.next();
            try
            {
                VariableName newName = (VariableName)entry.getKey().clone();
                VariantData newData = entry.getValue().cloneData();
                newMap.put(newName, newData);
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            } 
            catch (DataConversionException e) 
            {
                e.printStackTrace();
            }

        }
        return newMap;
    }

    /**
     * <p>This is a deep copy of the passed in Map as it iterates through
     * the Map it adds a clone of the original element to the new Map. If you
     * add in another custom class you must add it in here.</p>
     * @param original - the original Map to copy
     * @return new copy of Map with different variable instances.
     */
    public static HashMap<String, VariantData> deepCopySMap (HashMap<String, VariantData> original)
    {
        if(null == original) return null;
            
        HashMap<String, VariantData> newMap = new HashMap<String, VariantData>();
        
        Iterator<Map.Entry<String, VariantData>> iter = original.entrySet().iterator();
        
        while(iter.hasNext())
        {
            Map.Entry<String, VariantData> entry = iter.next();
            try
            {
                // String keys are immutable, so the same instance is reused rather than copied.
                String newName = entry.getKey();
                VariantData newData = entry.getValue().cloneData();
                newMap.put(newName, newData);
            } 
            catch (DataConversionException e) 
            {
                e.printStackTrace();
            }

        }
        return newMap;
    }
    
    /**
     * <p>This is a deep copy of the passed in Map as it iterates through
     * the Map it adds a clone of the original element to the new Map. If you
     * add in another custom class you must add it in here.</p>
     * @param original - the original Map to copy
     * @return new copy of Map with different variable instances.
     */
    @SuppressWarnings("unchecked")
	public static Map deepCopyAllMap (Map original)
    {
        // Strings, Integers and unknown types are shared with the original map; only VariableName
        // keys and VariantData values are cloned.
        if(null == original) return null;
            
        Map newMap = new HashMap();
        
        Iterator<Map.Entry> iter = original.entrySet().iterator();
        
        while(iter.hasNext())
        {
            Map.Entry entry = iter.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            try
            {
                Object newKey = null;
                if(key instanceof String)
                {
                    newKey = (String) key;
                }
                else if (key instanceof VariableName)
                {
                    newKey = ((VariableName)key).clone();
                }
                else
                {
                    newKey = key;//we can't replicate these
                }
                
                Object newValue = null;
                if(value instanceof String)
                {
                    newValue = value;
                }
                
                else if(value instanceof VariantData)
                {
                	newValue = ((VariantData)value).cloneData();
                }
                
                else if(value instanceof Integer)
                {
                	// Unboxing followed by autoboxing may return the same cached Integer instance,
                	// which does no harm because Integer is immutable.
                	newValue = ((Integer)value).intValue();
                }
                
                else
                {
                    newValue = value;
                }
                
                // When a clone or conversion throws, put is skipped, so the entry is missing from
                // the copy and only logged.
                newMap.put(newKey, newValue);
            }
            catch (DataConversionException e) 
            {
            	LOG.error("could not convert value " + value + " for key " + key, e);
            } catch (CloneNotSupportedException e) {
            	LOG.error("could not clone value " + value + " for key " + key, e);
			}
        }
        return newMap;
    }
    
    /**
     * <p>This is a deep copy of the passed in List as it iterates through
     * the List it adds a clone of the original element to the new List. If you
     * add in another custom class you must add it in here.</p>
     * @param original - the original List to copy
     * @return new copy of List with different variable instances.
     */
    @SuppressWarnings("unchecked")
	public static List deepCopyList (List original)
    {
        // Unlike the map copies, an element that fails to clone is still added, as null, so the
        // list keeps its size and order.
        if(null == original) return null;
            
        List newList = new ArrayList();
        
        Iterator iter = original.iterator();
        
        while(iter.hasNext())
        {
            Object obj = iter.next();
            Object newObj = null;
            
            if(obj instanceof String)
            {
                newObj = (String)obj;
            }
            else if(obj instanceof VariantData)
            {
                try {
                    newObj = ((VariantData)obj).cloneData();
                } catch (DataConversionException e) {
                    e.printStackTrace();
                }
            }
            else if(obj instanceof ILink)
            {
                // ILink elements are copied through their copy method; any other type that is not
                // listed is shared with the original list.
                newObj = ((ILink)obj).copy();
            }
            else
            {
                newObj = obj;
            }
            newList.add(newObj);
        }
        return newList;
    }

}
