/*
 * Schedules a recurring job on a java.util.Timer that deletes buffered JCo messages and then
 * alerts according to stored cleanup rules. It also converts cleanup rules to and from XML for
 * export and import. One lazily created instance holds the run interval, which is read from the
 * RunInterval system property in hours and converted to milliseconds, and the time of the last
 * successful run. start schedules that instance with no initial delay, and stop cancels it and
 * clears the static reference. A cancelled TimerTask cannot be scheduled again, so
 * resetCleanUpThread must get a fresh instance, which rereads the property. fromXML rebinds
 * imported rules to local servers, and importCleanUpRules then updates or inserts each rule by
 * name.
 */
package com.sap.xmii.databuffer.util;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.databuffer.exception.JCOException;
import com.sap.xmii.databuffer.info.JCoCleanupRules;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JCoMessageCleanup extends TimerTask {

	private static final Logger LOG = new Logger(JCoMessageCleanup.class);

	private static JCoMessageCleanup instance;

	private long runInterval;

	private Timestamp lastRunTime;

	private JCoMessageCleanup() {
		SystemProperties sysprops = SystemPropertyManager.getSystemProperties();
		// The property is in hours, so 24 becomes 24 * 60 * 60 * 1000 = 86,400,000 ms; a value of
		// 0 leaves the interval at 0, which start rejects.
		runInterval = ((sysprops.getIntProperty("RunInterval")) * 60 * 60 * 1000L);
	}

	/**
	 * Returns the single instance of this class
	 * 
	 * @return JCoMessageCleanup
	 */
	public synchronized static JCoMessageCleanup getInstance() {
		// The method is synchronized, so concurrent callers share one instance; after stop clears
		// it, the next call builds a new one.
		if (instance == null) {
			instance = new JCoMessageCleanup();
		}
		return instance;
	}

	/**
	 * Starts the Timer
	 */
	public void start() throws IllegalStateException {
		Timer cleanupTimer = new Timer();
		// Timer.schedule needs a positive period, so a zero or negative interval is refused here
		// with an IllegalStateException carrying the value.
		if (runInterval > 0) {
			try {			
				// The static instance is scheduled, with delay 0, so the first cleanup runs at
				// once; Timer throws IllegalStateException if that task was already scheduled or
				// cancelled.
				cleanupTimer.schedule(instance, 0, runInterval);
				LOG.debug("Sucessfully started Cleanup server");
			} catch (IllegalStateException iStateException) {
				LOG.error("Cannot start cleanup server", iStateException);
				throw iStateException;
			}
		} else {
			LOG.error("Cannot start cleanup server");
			throw new IllegalStateException("Cannot start cleanup server with " + runInterval + " time interval");
		}
	}

	/**
	 * Runs the cleanup task
	 */
	public void run() {

		try {

			// Messages are deleted before alerts; an SQLException here skips the alert cleanup and
			// the timestamp update.
			JCoDAO.deleteMessages();

			LOG.info("Deleted buffered messages from database according to cleanup rules");
			
			AlertManager.deleteAlertsUsingAllCleanupRule();
			
			LOG.info("Deleted Alerts from database according to Alert Cleanup Rules");

			// Record the current time
			Date nowDate = new Date();
			// This is reached only when both deletions succeed, so getLastRunTime keeps the
			// previous success, or null before any.
			lastRunTime = new Timestamp(nowDate.getTime());

		} catch (SQLException sqlException) {
			LOG.error("Failed to delete messages from database according to cleanup rules", sqlException);
		} catch (ServiceLocatorException e) {
			LOG.error("Failed to delete Alerts from database according to cleanup rules", e);
		}

	}

	/**
	 * Deletes the given messages from database
	 * 
	 * @param MessageIDList
	 */
	public static void deleteMessage(ArrayList MessageIDList) {

		try {
			// Only the given IDs are deleted, independent of the timer; a database failure is
			// logged and not passed to the caller.
			JCoDAO.deleteMessages(MessageIDList);

			LOG.info("Deleted buffered messages from database according to cleanup rules");

		} catch (SQLException sqlException) {
			LOG.error("Failed to delete messages from database according to cleanup rules", sqlException);
		}

	}

	public static Map<Long, JCoCleanupRules> getCleanupRuleList() {
		Map<Long, JCoCleanupRules> cleanupRuleList = null;
		try {
			// On an SQLException the null start value is returned, so callers must handle null as
			// well as an empty map.
			cleanupRuleList = JCoDAO.readCleanupRuleMap();
		} catch (SQLException sException) {
			LOG.error("Error while reading cleanup rule list", sException);
		}
		return cleanupRuleList;
	}

	/**
	 * Stops the cleanup thread
	 */
	public void stop() {

		try {

			// Cancel the timer task
			cancel();

			// Clearing the reference makes getInstance build a new task, which a later start can
			// schedule.
			instance = null;

			LOG.debug("Sucessfully stopped the Cleanup Server");

		} catch (Exception e) {
			LOG.error("Error in stopping JCo message cleanup server", e);

		}

	}

	/**
	 * Returns the runInterval.
	 * 
	 * @return long
	 */
	public synchronized long getRunInterval() {
		return runInterval;
	}

	/**
	 * Sets the runInterval.
	 * 
	 * @param runInterval
	 *            The runInterval to set
	 */
	public synchronized void setRunInterval(long runInterval) {
		// Only the field changes: an already scheduled timer keeps its period, and a new instance
		// from getInstance reads the property again.
		this.runInterval = runInterval;
	}

	/**
	 * Returns the time when the cleanupserver was last run.
	 * 
	 * @return Timestamp
	 */
	public synchronized Timestamp getLastRunTime() {
		return lastRunTime;
	}

	/**
	 * Converts the cleanup rules to an XML document
	 * 
	 * @param cleanUpRuleMap
	 * @return XML Document containing the cleanup rules
	 */
	public static Document toXML(Map cleanUpRuleMap) throws Exception {
		// Each map value becomes one JCOCleanUpRule element and the keys are ignored; the
		// attribute names match the ones fromXML reads back.
		Document doc = XMLUtil.createDocument();
		Element rootElement = doc.createElement("JCOCleanUpRules");
		rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
		doc.appendChild(rootElement);
		Iterator i = cleanUpRuleMap.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			JCoCleanupRules rule = (JCoCleanupRules) entry.getValue();
			Element element = doc.createElement("JCOCleanUpRule");
			element.setAttribute("RuleName", rule.getRuleName());
			element.setAttribute("RuleDescription", rule.getRuleDescription());
			element.setAttribute("ServerName", rule.getJcoServerName());
			element.setAttribute("MessageType", Integer.toString(rule.getMessageType()));
			element.setAttribute("MessageName", rule.getMessageName());
			element.setAttribute("OlderBy", Long.toString(rule.getOlderBy()));
			element.setAttribute("ProcessingStatus", Integer.toString(rule.getProcessingStatus()));
			element.setAttribute("Enabled", rule.getEnabled());
			element.setAttribute("RunInterval", Long.toString(rule.getRunInterval()));
			element.setAttribute("JCOServer", Long.toString(rule.getJcoServerID()));

			rootElement.appendChild(element);
		}

		return doc;
	}

	/**
	 * Reads cleanup rules from an XML document. Rules whose server is not
	 * known locally are assigned to the local servers in turn.
	 * 
	 * @param doc
	 * @return List of cleanup rules
	 */
	public static ArrayList<JCoCleanupRules> fromXML(Document doc) throws Exception {
		ArrayList<JCoCleanupRules> cleanUpRules = new ArrayList<JCoCleanupRules>();
		JCoCleanupRules rule = null;
		XPathEvaluator eval = new XPathEvaluator(doc);
		NodeList nodes = eval.selectList("//JCOCleanUpRules/JCOCleanUpRule");
		// Argument 1 selects RFC servers and 2 IDoc servers, matching message types 1 and 2 below;
		// each counter indexes its list.
		ArrayList rfcServerList = JCoDAO.getServerNames(1);
		ArrayList idocServerList = JCoDAO.getServerNames(2);
		int rfcServerCount = 0, idocServerCount = 0;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			Map map = XMLUtil.AttributesToProperties(node.getAttributes());
			// Counters wrap to zero so that rules without a matching server are spread round-robin
			// over the local servers. With an empty server list such a rule keeps its original
			// server name.
			if (rfcServerCount == rfcServerList.size()) {
				rfcServerCount = 0;
			}
			if (idocServerCount == idocServerList.size()) {
				idocServerCount = 0;
			}
			String jcoServerName = (String) map.get("ServerName");
			String messageName = (String) map.get("MessageName");
			// MessageType, OlderBy, ProcessingStatus and RunInterval must be numeric; a missing or
			// bad value throws NumberFormatException and aborts the whole import.
			int messageType = Integer.parseInt((String) map.get("MessageType"));
			long olderBy = Long.parseLong((String) map.get("OlderBy"));
			int processingStatus = Integer.parseInt((String) map.get("ProcessingStatus"));
			String enabled = (String) map.get("Enabled");
			long runInterval = Long.parseLong((String) map.get("RunInterval"));
			String ruleName = (String) map.get("RuleName");
			// A rule that already names a local server of its own type is kept unchanged and does
			// not advance either counter.
			if ((rfcServerList.contains(jcoServerName) && messageType == 1) || (idocServerList.contains(jcoServerName) && messageType == 2)) {
				rule = new JCoCleanupRules(jcoServerName, messageType, messageName, olderBy, processingStatus, enabled, runInterval);
				rule.setRuleName(ruleName);
				rule.setRuleDescription((String) map.get("RuleDescription"));
				cleanUpRules.add(rule);
			} else {
				// Example: with RFC servers [A, B] and three type-1 rules naming an unknown
				// server, the rules get A, B, then A again after the counter wraps.
				switch (messageType) {
				case 0:
					// Rule for all types: one RFC rule here, one IDoc rule below
					rule = new JCoCleanupRules(rfcServerList.isEmpty() ? jcoServerName : (String) rfcServerList.get(rfcServerCount), 1, messageName, olderBy, processingStatus, enabled, runInterval);
					rfcServerCount++;
					rule.setRuleName((String) map.get("RuleName") + "_RFC");
					rule.setRuleDescription((String) map.get("RuleDescription"));
					cleanUpRules.add(rule);
					jcoServerName = idocServerList.isEmpty() ? jcoServerName : (String) idocServerList.get(idocServerCount);
					messageType = 2;
					ruleName = ruleName + "_IDOC";
					idocServerCount++;
					break;
				case 1:
					jcoServerName = rfcServerList.isEmpty() ? jcoServerName : (String) rfcServerList.get(rfcServerCount);
					rfcServerCount++;
					break;
				case 2:
					jcoServerName = idocServerList.isEmpty() ? jcoServerName : (String) idocServerList.get(idocServerCount);
					idocServerCount++;
					break;
				}
				// Any other type skips every case and is added with its original server name and
				// rule name.
				rule = new JCoCleanupRules(jcoServerName, messageType, messageName, olderBy, processingStatus, enabled, runInterval);
				rule.setRuleName(ruleName);
				rule.setRuleDescription((String) map.get("RuleDescription"));
				cleanUpRules.add(rule);
			}
		}
		return cleanUpRules;
	}

	public static final void importCleanUpRules(ArrayList cleanUpRuleList) throws JCOException {
		for (int i = 0; i < cleanUpRuleList.size(); i++) {
			JCoCleanupRules cleanUpRule = (JCoCleanupRules) cleanUpRuleList.get(i);
			String ruleName = cleanUpRule.getRuleName();
			String existingRuleName = null;
			try {
				// The name lookup decides between update and insert; for an update the stored rule
				// ID is copied so the existing row is replaced.
				existingRuleName = JCoDAO.cleanUpRuleExists(ruleName);
				if (existingRuleName != null) {
					cleanUpRule.setCleanupRuleID((JCoDAO.getCleanupRule(existingRuleName).getCleanupRuleID()));
					JCoDAO.updateCleanupRule(cleanUpRule);
				} else {
					JCoDAO.addCleanupRule(cleanUpRule);
				}
			} catch (SQLException sqe) {
				LOG.error("Error while importing JCO Servers" + sqe.getMessage());
				// The first failure stops the loop, and the rules before it have already been
				// passed to JCoDAO.
				throw new JCOException(sqe.getMessage());
			}
		}
	}

	public static final void updateRunInterval(String runInterval) {
		// The input is hours, so "2" becomes 7,200,000 ms; this only writes the stored value and
		// leaves the running timer alone, and a non-numeric string throws NumberFormatException.
		long runIntval = Long.parseLong(runInterval) * 1 * 60 * 60 * 1000L;
		try {
			JCoDAO.setCleanupRunInterval(runIntval);
		} catch (SQLException sqe) {
			LOG.error("Error updating the Run Interval " + sqe.getMessage());
		}
	}

	public static final synchronized void resetCleanUpThread() {

		JCoMessageCleanup cleanUp = getInstance();
		// stop nulls the static instance, so the getInstance call below returns a new task instead
		// of the cancelled one, which could not be scheduled again.
		cleanUp.stop();

		cleanUp = JCoMessageCleanup.getInstance();
		cleanUp.start();

	}

}
