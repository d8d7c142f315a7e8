/*
 * Exposes four queue operations as business-logic actions: delete, read, list and put. Each is a
 * static method that takes the action instance plus named inputs. Every method first requires a
 * non-null, non-empty queue name. Without one it logs an error, sets no output and returns false.
 * Work on the queue itself is handed to QueueManager, and results come back through named action
 * outputs.
 */
package com.sap.xmii.bls.executables.actions.queue;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.queue.QueueItemInfo;
import com.sap.xmii.xacute.queue.QueueManager;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class QueueActions
{
	@Action(name = "QueueDelete", icon = "/com/sap/xmii/bls/executables/actions/queue/icons/QueueDelete.png")
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean delete(IActionInstance action,
								 @Input(name = "QueueName") String qname,
								 @Input(name = "ID") String id)
			throws Exception
	{
		boolean bResult = false;
		
		// An empty string counts the same as a missing name. The ID is not checked here, so a null
		// or empty ID goes straight to QueueManager.
		if ((qname != null) && (qname.length() > 0))
		{
			// True only means this call returned; any exception it throws leaves the method
			// through its throws clause instead of being logged.
			QueueManager.delete(qname, id);
			bResult = true;
		}
		else
			action.log(LogLevel.ERROR, "QueueDelete Error: No Queue Specified");
		
		return bResult;
	}
	
	@Action(name = "QueueGet", icon = "/com/sap/xmii/bls/executables/actions/queue/icons/QueueGet.png")
	@Outputs(names = "Message", types = VariantDataTypes.XML)
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean get(IActionInstance action,
							  @Input(name = "QueueName") String qname,
							  @Input(name = "ID") String id)
			throws Exception
	{
		boolean bResult = false;
		XMLDataType xmldt = null;
		
		if ((qname != null) && (qname.length() > 0))
		{
			xmldt = QueueManager.getXml(qname, id);
			bResult = true;
		}
		else
			action.log(LogLevel.ERROR, "QueueGet Error: No Queue Specified");
		
		// The Message output is set only on success, so a missing queue name leaves it unset
		// rather than empty.
		if (bResult)
			action.setActionResult("Message", xmldt);
		
		return bResult;
	}
	
	@Action(name = "QueueList", icon = "/com/sap/xmii/bls/executables/actions/queue/icons/QueueList.png")
	@Outputs(names = "MessageList", types = VariantDataTypes.XML)
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean list(IActionInstance action,
							   @Input(name = "QueueName") String qname,
							   @Input(name = "MaxItems", defaultValue = "500") int nMax)
			throws Exception
	{
		boolean bResult = false;
		// The result document is built before the queue name is checked, but it is published only
		// when the name was valid.
		Document ox = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element rowset = IllumXmlUtilities.addRowset(ox);
		// Declares the two columns, ID as CHAR and Date as TIMESTAMP; each row below adds items
		// under these same names.
		IllumXmlUtilities.addMetaDataItem(ox, rowset, "ID", "ID", Types.CHAR, 0, 0);
		IllumXmlUtilities.addMetaDataItem(ox, rowset, "Date", "Date", Types.TIMESTAMP, 0, 0);
		
		if ((qname != null) && (qname.length() > 0))
		{
			// nMax caps how many items are fetched and defaults to 500 when the input is not
			// given.
			List<QueueItemInfo> list = QueueManager.getQueue(qname, nMax);
			Iterator<QueueItemInfo> it = list.iterator();
			
			while (it.hasNext())
			{
				QueueItemInfo qii = it.next();
				Element row = IllumXmlUtilities.addRow(ox, rowset);
				IllumXmlUtilities.addItem(ox, row, "ID", qii.name);
				// The modified time, taken in milliseconds, is written at second precision with no
				// fraction or zone marker.
				IllumXmlUtilities.addItem(ox, row, "Date", TimeUtil.timeToFormattedString(qii.dateModified.getTime(),
						"yyyy-MM-dd'T'HH:mm:ss"));
			}
			
			bResult = true;
		}
		else
			action.log(LogLevel.ERROR, "QueueList Error: No Queue Specified");
		
		if (bResult)
			action.setActionResult("MessageList", new XMLDataType(ox, false, false));
		
		return bResult;
	}
	
	@Action(name = "QueuePut", icon = "/com/sap/xmii/bls/executables/actions/queue/icons/QueuePut.png")
	@ConfigurationDialog(localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
	public static boolean put(IActionInstance action,
							  @Input(name = "QueueName") String qname,
							  @Input(name = "ID") String id,
							  @Input(name = "Message", asRef = false) XMLDataType xml)
			throws Exception
	{
		boolean bResult = false;
		
		if ((qname != null) && (qname.length() > 0))
		{
			// The message is checked only after the queue name passes; an empty message is logged
			// and nothing is queued.
			if (!xml.isEmpty())
			{
				QueueManager.putXml(qname, id, xml, "Xacute");
				bResult = true;
			}
			else
				action.log(LogLevel.ERROR, "QueuePut Error: Message Is Empty");
		}
		else
			action.log(LogLevel.ERROR, "QueuePut Error: No Queue Specified");
		
		return bResult;
	}
}
