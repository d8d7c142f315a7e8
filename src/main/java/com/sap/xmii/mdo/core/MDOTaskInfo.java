package com.sap.xmii.mdo.core;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A lifecycle task of an MDO definition, run by the MDO worker on a schedule. Its settings are
 * the task mode ("TaskMode"), the post transaction and its inputs ("PostTrx", "PostTrxInputs"),
 * the delete query and its inputs ("DeleteQuery", "DeleteQueryInputs") and the task inputs
 * ("TaskInputParams"). The input maps are written, in the definition's XML and in the job's
 * parameters, in the name=value,name=value form that the worker reads back.
 */
public class MDOTaskInfo extends TaskInfo {

	private static Logger LOG = new Logger(MDOTaskInfo.class);

	private static final String[] MAP_KEYS = { "PostTrxInputs", "DeleteQueryInputs", "TaskInputParams" };

	public static String getWorkerClassName() {
		return "com.sap.xmii.mdo.scheduler.MDOWorker";
	}

	/**
	 * The worker that runs this task; KPI tasks name their own.
	 */
	public String getWorkerClass() {
		return getWorkerClassName();
	}

	/**
	 * Passes the MDO file ("filepath") and the task's settings to the worker.
	 */
	@Override
	public void defineJob(Job job, long fileId) throws Exception {
		job.setWorkerClassName(getWorkerClass());

		// The Workbench builds its jobs with the definition's path and no file id; the server
		// looks the file up by its id.
		String mdoFile = job.getFullPath();
		if (StringUtil.isNullOrEmpty(mdoFile)) {
			try {
				DBFileInfo fileInfo = FileManager.selectFileInfo(fileId);
				if (fileInfo != null) {
					mdoFile = FileConstants.getFullPath(fileInfo.getPath().getFullPath(), fileInfo.getFileName());
				}
			} catch (Exception ex) {
				LOG.debug("Could not read the file of the task", ex);
				mdoFile = null;
			}
		}
		if (StringUtil.isNullOrEmpty(mdoFile)) {
			throw new LHException("Could Not Determine MDO For Job " + job.toString());
		}
		job.getParameters().put("filepath", mdoFile);

		Iterator<Map.Entry<String, Object>> iter = extraMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String value = toText(entry.getValue());
			if (value != null) {
				job.getParameters().put(entry.getKey(), value);
			}
		}
	}

	@Override
	protected void mapToXml(Document document, Element rootElement) {
		Element eWorker = document.createElement("worker");
		Iterator<Map.Entry<String, Object>> iter = extraMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			Element eNode = document.createElement(entry.getKey());
			String value = toText(entry.getValue());
			if (!StringUtil.isNullOrEmpty(value)) {
				XMLHandler.setNodeValue(eNode, value);
			}
			eWorker.appendChild(eNode);
		}
		rootElement.appendChild(eWorker);
	}

	/**
	 * Reads the settings back; the input maps become maps again, empty when they were not set.
	 */
	@Override
	protected void mapFromXml(Element taskElement, boolean local) {
		Element eWorker = XMLHandler.getChildElementByTagName(taskElement, "worker");
		if (eWorker != null) {
			NodeList eChildren = eWorker.getChildNodes();
			for (int i = 0; i < eChildren.getLength(); i++) {
				Node eNode = eChildren.item(i);
				if (eNode instanceof Element) {
					String value = XMLHandler.getNodeValue(eNode);
					extraMap.put(eNode.getNodeName(), value == null ? "" : value);
				}
			}
		}
		for (int i = 0; i < MAP_KEYS.length; i++) {
			String text = (String) extraMap.get(MAP_KEYS[i]);
			try {
				extraMap.put(MAP_KEYS[i], new VariantData(text == null ? "" : text).mapValue());
			} catch (Exception ex) {
				LOG.error("Could not read the task setting " + MAP_KEYS[i] + ": " + text, ex);
				extraMap.put(MAP_KEYS[i], new HashMap<String, Object>());
			}
		}
	}

	/**
	 * A setting as text: maps in the name=value,name=value form, other values as their text.
	 */
	private static String toText(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Map) {
			try {
				return new VariantData((Map<?, ?>) value).stringValue();
			} catch (Exception ex) {
				LOG.error("Could not write the task setting " + value, ex);
				return null;
			}
		}
		return String.valueOf(value);
	}
}
