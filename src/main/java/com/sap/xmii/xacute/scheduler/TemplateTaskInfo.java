/*
 * Concrete task that runs a query template through a fixed worker class. defineJob resolves the
 * template file from the file id into the QueryTemplate parameter and copies extraMap into the job
 * parameters. mapToXml writes extraMap as children of a worker element, and mapFromXml reads them
 * back. compare decides whether two tasks count as the same.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * POJO to hold information about query templates - the standard VisualQuery Cache process
 */
public class TemplateTaskInfo extends TaskInfo
	implements Serializable
{

	public TemplateTaskInfo()
	{
		super();
	}

	////***********************************************
	// ABSTRACT METHOD IMPLEMENTATIONS
	////***********************************************

	@Override
	public void defineJob(Job job, long fileId)
		throws Exception
	{
		job.setWorkerClassName(getWorkerClassName());

		/** IMPORTANT NOTE: WARN DO NOT ADD INVALID CHARACTERS TO THE PATH! 
		 * USE getFullPath ONLY! */
		String templateFile = null;
		DBFileInfo fileInfo = null;
		try
		{
			fileInfo = FileManager.selectFileInfo(fileId);
			if( fileInfo!=null )
			{
				// Builds the full path from the folder path and the file name with its last
				// extension cut off. A name without a dot makes substring throw, which ends in the
				// exception below.
				templateFile = FileConstants.getFullPath(fileInfo.getPath().getFullPath(), fileInfo.getFileName().substring(0, fileInfo.getFileName().lastIndexOf('.')));
			}
			// Replaces everything after the last '/' with the stored file name, extension
			// included. If no file info was found, templateFile is still null here, so this step
			// throws and the catch leaves it null.
			templateFile = templateFile.substring(0, templateFile.lastIndexOf('/')+1) + fileInfo.getFileName();
		} catch( Exception ex )
		{
			templateFile = null;
		}

		// Any failure to resolve the path aborts the job definition with this exception.
		if( StringUtil.isNullOrEmpty(templateFile) )
		{
			throw new LHException("Could Not Determine Query For Job " + job.toString());
		}

		job.getParameters().put("QueryTemplate", templateFile );
		
		// Every non-null extraMap value must be a String; any other type makes the cast throw
		// ClassCastException.
		Iterator iter = extraMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			job.getParameters().put( String.valueOf(entry.getKey()), (String) value );
		}
	}
	
	public static String getWorkerClassName()
	{
		return "com.sap.xmii.Illuminator.services.queryCaching.AutoQueryCachingWorker";
	}

	@Override
	protected void mapFromXml(Element taskElement, boolean local)
	{
		int pointer = 0;
		// Expects a worker child. Each child of it with a non-empty value becomes one extraMap
		// entry, keyed by its element name.
		Element eWorker = XMLHandler.getChildElementByTagName(taskElement, "worker");
		NodeList eChildren = eWorker.getChildNodes();
		int n = eChildren.getLength();
		for( int i=0; i<n; i++)
		{
			Node eNode = eChildren.item(i);
			String key = eNode.getNodeName();
			String value = XMLHandler.getNodeValue(eNode);
			if (!StringUtil.isNullOrEmpty(value))
			{
				this.extraMap.put(key, value);
			} else 
			{
				// MAP VISUALIZATION PARAMETERS
				NodeList taskElementChildren = eNode.getChildNodes();
				for (int x = 0; x < taskElementChildren.getLength(); x++)
				{
					Node paramNode = taskElementChildren.item(x);
					extraMap.put(paramNode.getNodeName(), XMLHandler.getNodeValue(paramNode));
				}
			}
		}
	}

	@Override
	protected void mapToXml(Document document, Element rootElement)
	{
		// Only non-null, non-empty String values are written, one element per key, so grouped
		// entries read by mapFromXml come back out flat.
		Element eWorker = document.createElement("worker");
		Element eNode = null;
		Iterator iter  = extraMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			if(value != null){
	            if (value instanceof String && !value.equals(""))
	            {
	            	eNode = document.createElement(String.valueOf(entry.getKey()));
					if(!StringUtil.isNullOrEmpty((String)value))
						XMLHandler.setNodeValue(eNode, (String) value);
	            }
			}
			if(eNode!=null)
				eWorker.appendChild(eNode);
		}
		rootElement.appendChild(eWorker);
	}
	/**
	 * Returns 0 when the names match, or when the alias, the pattern (ignoring case) and every
	 * value keyed in task2's extra map match this task's; otherwise returns -1. Keys present only
	 * in this task are not checked, and no positive result is ever returned.
	 */
	public int compare( TaskInfo task2) {
		if( task2.getName().equals(this.getName())){
			return 0;
		}
		if( task2.getCredentialAlias().equals(this.getCredentialAlias()) && task2.getPattern().equalsIgnoreCase(this.getPattern())){
			Map extraMap = task2.getExtraMap();
			Map task1ExtraMap = this.getExtraMap();
			Set keySet = extraMap.keySet();
			Iterator it = keySet.iterator(); 
			while(it.hasNext()){
				Object entry = it.next();
				Object task1Entry = task1ExtraMap.get(entry);
				Object task2Entry = extraMap.get(entry);
				boolean compareResult = task2Entry.equals(task1Entry);
				if(!compareResult)
					return -1;
			}
			return 0;
		}
		return -1;
	}

}
