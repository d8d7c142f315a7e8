package com.sap.xmii.scheduler;

import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * Receives the scheduler requests on jmsQueues/XMIISendTaskRunnerRequest. The text names the
 * request and the "user" property the user it is made for: CronManager.SCHEDULER_CHECK compares
 * the expected scheduler state with the running nodes (CronManager.checkScheduler), and
 * CronManager.START_SCHEDULER_TASK starts the task runner on the node that receives it. Since
 * each queue message reaches one node only, exactly one node starts the scheduler.
 */
public class TaskRunnerRequestListener implements MessageListener {

    private static final Logger LOG = new Logger(TaskRunnerRequestListener.class, LogCategory.SCHEDULER);

    public void onMessage(Message message) {
        try {
            String request = ((TextMessage) message).getText();
            String user = message.getStringProperty("user");
            if (CronManager.SCHEDULER_CHECK.equals(request)) {
                CronManager.checkScheduler(user);
            }
            else if (CronManager.START_SCHEDULER_TASK.equals(request)) {
                CronManager.getInstance().startOnNode(user);
            }
            else {
                LOG.warn("Unknown scheduler request " + request);
            }
        }
        catch (Throwable t) {
            LOG.error("Unable to process the scheduler request " + message, t);
        }
    }
}
