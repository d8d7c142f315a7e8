package com.sap.xmii.bls.engine;

import com.sap.xmii.bls.engine.debugging.DebugSessionManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Receives the commands published on jmsTopics/XMIITransactionControlTopic (terminate, pause,
 * step, continue, variable changes ...). Every node gets each command; the node on which the
 * transaction runs hands it to the instance through DebugSessionManager.executeCommand, the
 * others find no running instance and ignore it.
 */
public class TransactionControlListener implements MessageListener {

    private static final Logger LOG = new Logger(TransactionControlListener.class, LogCategory.XACUTE);

    public void onMessage(Message message) {
        try {
            TransactionControl control = (TransactionControl) ((ObjectMessage) message).getObject();
            boolean processed = DebugSessionManager.executeCommand(control.getCommand(), control.getTransactionId(),
                    control.getUserName(), control.getParameters());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Transaction control command " + control.getCommand() + " for " + control.getTransactionId()
                        + (processed ? " passed to the running instance" : " has no running instance on this node"));
            }
        }
        catch (Throwable t) {
            LOG.error("Unable to process the transaction control message " + message, t);
        }
    }
}
