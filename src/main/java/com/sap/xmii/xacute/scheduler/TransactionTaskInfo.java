/*
 * Converts a transaction task's extra map into scheduler Job parameters and back, and saves it to
 * or loads it from XML. defineJob writes each context input as a string parameter, followed by the
 * transaction's full path found from a file id, the persistence and the log level. populateTask
 * reverses this and treats every parameter left after removing those three fixed keys as a context
 * input. mapToXml and mapFromXml store the map under a worker element, with strings as element
 * text and the Context as a nested Context element.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransactionTaskInfo extends TaskInfo
{
	
	public static String getWorkerClassName() {
		return "com.sap.xmii.scheduler.XacuteWorker";
	}

	/**
	 * The worker class, context inputs and transaction path are set only when the map has a
	 * context; persistence and log level are copied either way.
	 */
	public void defineJob(Job job, long fileId) throws Exception {
		if (extraMap.containsKey(TransactionScheduleEditorPanel.CONTEXT_KEY)) {
			job.setWorkerClassName(getWorkerClassName());
			
			Context ctx = (Context) extraMap.get(TransactionScheduleEditorPanel.CONTEXT_KEY);
			Iterator<ContextItem> iter = ctx.iterator();
			while (iter.hasNext()) {
				ContextItem item = iter.next();
				String name = item.getName();
				Object obj = item.getValue();
				String value = "";
				// VariantData values use stringValue; any other value goes through String.valueOf,
				// so a null value becomes the text null.
				if(obj instanceof VariantData) {
					value = ((VariantData) obj).stringValue();
				}else{
					value = String.valueOf(obj);
				}
				job.getParameters().put(name, value);
			}
			
			String trx = null;
			
			// A lookup exception and missing file info both leave trx null and end in the
			// LHException below.
			try {
				DBFileInfo fileInfo = FileManager.selectFileInfo(fileId);
				if (fileInfo != null)
					trx = FileConstants.getFullPath(fileInfo.getPath().getFullPath(), fileInfo.getFileName());
			} catch (Exception ex) {
				trx = null;
			}
			
			if (StringUtil.isNullOrEmpty(trx))
				throw new LHException("Could Not Determine Transaction For Job " + job.toString());
			
			// Put after the inputs, so an input named transaction is overwritten by the path.
			job.getParameters().put("transaction", trx);
		}
		
		String persistenceType = (String)extraMap.get("persistence");
		if( !StringUtil.isNullOrEmpty(persistenceType) ) {
			job.getParameters().put("persistence", persistenceType);
		}
		
		String logLevel = (String)extraMap.get("logLevel");
		if( !StringUtil.isNullOrEmpty(logLevel) ) {
			job.getParameters().put("logLevel", logLevel);
		}
	}

	/**
	 * persistence and logLevel are removed from the job parameters and kept only in the extra map,
	 * becoming null there when absent. transaction is removed so it does not become a context
	 * item, then put back.
	 */
	public void populateTask(Job job, User user) throws Exception {
		super.populateTask(job, user);
		
		Map<String, String> jobParams = job.getParameters();
		
		String persistenceType = jobParams.remove("persistence");
		extraMap.put("persistence", persistenceType);
		
		String logLevel = jobParams.remove("logLevel");
		extraMap.put("logLevel", logLevel);
		
		String targetFilename = jobParams.remove("transaction");
		
		Context ctx = new Context();
		
		Iterator itr = jobParams.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String paramName = (String) entry.getKey();
			String paramValue = (String) entry.getValue();
			
			// Inputs are rebuilt with plain String values, whatever type they had before
			// defineJob.
			ContextItem item = new ContextItem();
			item.setName(paramName);
			item.setValue(paramValue);
			ctx.add(item);
		}
		
		jobParams.put("transaction", targetFilename);
		
		extraMap.put(TransactionScheduleEditorPanel.CONTEXT_KEY, ctx);
	}
	
	protected void mapFromXml(Element taskElement, boolean local)
	{
		Element eWorker = XMLHandler.getChildElementByTagName(taskElement, "worker");
		NodeList eChildren = eWorker.getChildNodes();

		int n = eChildren.getLength();
		for( int i = 0 ; i < n ; i++ )
		{
			Node eNode = eChildren.item(i);
			String key = eNode.getNodeName();
			String value = XMLHandler.getNodeValue(eNode);
			// A child with text becomes a string entry named by its tag. Any child without text is
			// searched for a Context element, which is stored under CONTEXT_KEY whatever the
			// child's tag name.
			if(!StringUtil.isNullOrEmpty(value))
				extraMap.put(key,value);
			else
			{
				Element eContext = XMLHandler.getChildElementByTagName((Element)eNode, "Context");
				if(eContext!=null)
				{
					Context ctx = new Context();
					// The local flag chooses which component catalog is used to load the context.
					ctx.LoadFromNode(local?ComponentCatalogManager.getLocalInstance():ComponentCatalogManager.getRemoteInstance(), eContext);
					extraMap.put(TransactionScheduleEditorPanel.CONTEXT_KEY,ctx);
				}
			}

		}
	}

	/**
	 * One element is written for each map entry, named by its key. A null or empty string gives an
	 * empty element, which mapFromXml reads back as the context branch; finding no Context there,
	 * it drops that key.
	 */
	protected void mapToXml(Document parentDocument, Element entryElement)
	{
		Element eWorker = parentDocument.createElement("worker");
		entryElement.appendChild(eWorker);
		for(Iterator iter = extraMap.entrySet().iterator();iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry)iter.next();
			Element eNode = parentDocument.createElement(String.valueOf(entry.getKey()));
			Object value = entry.getValue();
			if( value instanceof String )
			{
				if( !StringUtil.isNullOrEmpty( (String)value ) )
					XMLHandler.setNodeValue(eNode, (String)value);
			}
			else if(value instanceof Context)
			{
				Element eContext = ((Context)value).saveToNode(parentDocument, "Context");
				if(eContext!=null)
					eNode.appendChild(eContext);
			}
			eWorker.appendChild(eNode);
		}
	}
}
