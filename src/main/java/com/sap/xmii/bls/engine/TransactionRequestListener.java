package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.xmii.bls.engine.loggers.RunnerLogger;
import com.sap.xmii.bls.exceptions.TransactionRunException;
import com.sap.xmii.bls.sdk.PersistenceType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Runs the asynchronous transactions that TransactionInstance sends to
 * jmsQueues/XMIITransactionRequest. The payload carries the runtime image with the transaction id
 * the caller was already given, so the instance loaded here keeps that id and its log entry; it is
 * executed directly, because running an asynchronous instance would only queue it again.
 */
public class TransactionRequestListener implements MessageListener {

    private static final Logger LOG = new Logger(TransactionRequestListener.class, LogCategory.XACUTE);

    public void onMessage(Message message) {
        try {
            JMSTransactionPayload payload = (JMSTransactionPayload) ((ObjectMessage) message).getObject();
            TransactionRuntimeImage image = payload.getInstance();
            ILogWriter logger = new RunnerLogger(image.getTransactionName(), image.getLogLevel(),
                    image.getRunner() != RunnerType.DEFAULT);
            execute(TransactionManager.load(image, logger, false, false));
        }
        catch (Throwable t) {
            LOG.error("Unable to run the asynchronous transaction request " + message, t);
        }
    }

    /**
     * Executes the instance. A failed run is persisted here as the synchronous runner does, since
     * execute stores the instance only when it completes.
     */
    private void execute(TransactionInstance instance) throws Exception {
        try {
            instance.execute();
        }
        catch (TransactionRunException e) {
            LOG.error("Unable to run transaction '" + instance.getOriginalPath() + "':" + instance.getTransactionId(), e);
            if (instance.getPersistence() == PersistenceType.ALWAYS_PERSIST) {
                TransactionManager.finalizeInstance(instance);
            }
            else if (instance.getPersistence() == PersistenceType.ON_ERROR_PERSIST) {
                TransactionManager.forcePersistenceInstance(instance);
            }
        }
    }
}
