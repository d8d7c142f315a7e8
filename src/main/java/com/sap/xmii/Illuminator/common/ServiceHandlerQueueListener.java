package com.sap.xmii.Illuminator.common;

import com.sap.xmii.common.FileConstants;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.mdo.dao.KPIStoreDAO;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.picanalysis.PICAnalysisUtility;
import com.sap.xmii.tagcatalog.util.CatalogNodeAuthUtil;

import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Does the background work that QueueMessageSender hands to jmsQueues/XMIIServiceHandlerQueue.
 * Each message is a map of SERVICE, FUNCTION, SENDER and PARAMS, and one node does the work:
 * filling the quarter and minute columns of a KPI table, storing the generated table names of
 * all KPIs, running the plant information catalog analysis, and propagating authorization
 * changes of a tag group to the nodes below it.
 */
public class ServiceHandlerQueueListener implements MessageListener {

    private static final Logger LOG = new Logger(ServiceHandlerQueueListener.class);

    public void onMessage(Message message) {
        try {
            Map map = (Map) ((ObjectMessage) message).getObject();
            handle((String) map.get(QueueMessageSender.SERVICE), (String) map.get(QueueMessageSender.FUNCTION),
                    map.get(QueueMessageSender.PARAMS));
        }
        catch (Throwable t) {
            LOG.error("Unable to process the service handler message " + message, t);
        }
    }

    private void handle(String service, String function, Object params) throws Exception {
        if (QueueMessageSender.UPDATE_KPI_DATASET.equals(service)) {
            Map<String, String> table = (Map<String, String>) params;
            KPIStoreDAO.updateDataForQuarterColumn(table.get("TableName"));
            if (QueueMessageSender.UPDATE_QUARTER_AND_MINTUTE.equals(function)) {
                KPIStoreDAO.updateDataForMinuteColumn(table.get("TableName"), table.get("TimeStamp"));
            }
        }
        else if (QueueMessageSender.STORE_KPI_TABLE_NAMES.equals(service)) {
            for (String kpi : FileManager.searchFileByExtension(FileConstants.KPI_EXTENSION)) {
                try {
                    KPIManager.updateKPIMetadata(KPIManager.loadDefinition(kpi, SessionHandler.LOCAL_ADMIN_USER));
                }
                catch (Exception e) {
                    LOG.error("Unable to store the table name of KPI " + kpi, e);
                }
            }
        }
        else if (QueueMessageSender.RUN_PIC_ANALYSIS.equals(service)) {
            if (!PICAnalysisUtility.runAnalysis()) {
                LOG.error("The plant information catalog analysis did not complete");
            }
        }
        else if (QueueMessageSender.UPDATE_PIM.equals(service) && QueueMessageSender.PROPAGATE_AUTH_CHANGES.equals(function)) {
            new CatalogNodeAuthUtil().propagateNodeAuthChanges((Map<String, Object>) params);
        }
        else {
            LOG.warn("No handler for service " + service + ", function " + function);
        }
    }
}
