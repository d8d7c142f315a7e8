package com.sap.xmii.databuffer.util;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bls.engine.TransactionExecuter;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.databuffer.info.JCoMessageBasicInfo;
import com.sap.xmii.databuffer.info.JCoProcessingRules;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.storage.connections.JRAUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Processes the received messages of a message listener server when JNDIHelper announces them on
 * jmsQueues/XMIIRunMessageProcessingRequest. The uncategorised messages in status received are
 * taken oldest first; each is claimed (status running), matched against the server's processing
 * rules and handed with the rule's parameters to the rule's transaction. The message ends as
 * processed, failed or without rule, and the monitoring statistics count the failures. Unless the
 * server allows parallel processing, a node leaves the server alone while another one is working
 * on one of its messages, which keeps the messages in order.
 */
public class MessageProcessingListener implements MessageListener {

	private static final Logger LOG = new Logger(MessageProcessingListener.class, LogCategory.MESSAGE_LISTENER);

	public void onMessage(Message message) {
		try {
			process((JCoServerInfo) ((ObjectMessage) message).getObject());
		} catch (Throwable t) {
			LOG.error("Unable to process the messages announced by " + message, t);
		}
	}

	private void process(JCoServerInfo server) throws Exception {
		long serverId = server.getJcoServerId();
		while (server.isAllowParallelProcessing() || !JCoDAO.isMessageBeingProcessed(serverId)) {
			JCoMessageBasicInfo jcoMessage = JCoDAO.nextReceivedMessageBasicInfo(serverId);
			if (jcoMessage == null) {
				return;
			}
			if (JCoDAO.markAsRunning(jcoMessage.getMessageId())) {
				processMessage(server, jcoMessage);
			}
		}
	}

	private void processMessage(JCoServerInfo server, JCoMessageBasicInfo jcoMessage) throws Exception {
		long messageId = jcoMessage.getMessageId();
		String serverName = server.getJcoServerName();
		JCoProcessingRules rule = JCoDAO.readProcessingRules(server.getJcoServerId(), jcoMessage.getMessageName(),
				jcoMessage.getMessageType());
		if (rule == null || StringUtil.isNullOrEmpty(rule.getTransaction())) {
			JCoDAO.updateMessageStatus(messageId, JCoConstants.JCOMESSAGE_STATUS_NORULEDEFINED, "No processing rule defined");
			MonitoringDataManager.processMessageNoRule(serverName);
			return;
		}
		try {
			Map<String, String> outputs = JRAUtil.executeTransaction(jcoMessage, rule, SessionHandler.LOCAL_ADMIN_USER);
			String details = outputs.get(TransactionExecuter.TRANSACTION_STATUS_DETAILS);
			if (TransactionStates.SUCCEEDED.getName().equals(outputs.get(TransactionExecuter.TRANSACTION_STATUS))) {
				JCoDAO.updateMessageStatus(messageId, JCoConstants.JCOMESSAGE_STATUS_PROCESSESED, details);
			} else {
				JCoDAO.updateMessageStatus(messageId, JCoConstants.JCOMESSAGE_STATUS_FAILED, details);
				MonitoringDataManager.processMessageError(serverName);
			}
		} catch (Exception e) {
			LOG.error("Unable to process message " + messageId + " of server " + serverName, e);
			JCoDAO.updateMessageStatus(messageId, JCoConstants.JCOMESSAGE_STATUS_FAILED, e.getMessage());
			MonitoringDataManager.processMessageException(serverName);
		}
	}
}
