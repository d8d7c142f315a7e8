/*
 * Handles lifecycle operations for a notification configuration in draft status, as one concrete
 * NotificationState. On activation it looks up every stored configuration with the same name and
 * data server, moves one live sibling version to outdated in the database, and gives the activated
 * configuration a status. Edit keeps the configuration a draft and publish moves it to
 * published-to-PCo. Pause and resume change nothing, and the allowed operations are edit, delete,
 * publish and activate.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.NotificationOperationsEnum;
import com.sap.xmii.rpco.NotificationStatusEnum;
import com.sap.xmii.rpco.manager.PCoNotificationManager;

import java.util.Arrays;
import java.util.List;

public class DraftState extends NotificationState {

    @Override
    public void updateOnActivate(XmiiNotificConf xmiiNotificConf) throws Exception {

        int version = xmiiNotificConf.getVersion();

        PCoNotificationManager manager = getpCoNotificationManager();

        List<XmiiNotificConf> xmiinoticonfs = manager.getNotificationConfigurationsByName(xmiiNotificConf.getName(),
                xmiiNotificConf.getPcodataserver());

        String status = NotificationStatusEnum.CURRENT.getStatusName();

        // the first other version that is current or paused is outdated and its status is taken over
        for (XmiiNotificConf conf : xmiinoticonfs) {
            // The activated configuration is matched by version number, so it is never outdated
            // and its own status is never copied.
            if (conf.getVersion() == version)
                continue;
            // Status is taken over only from a current or paused version; otherwise the default stays.
            String confStatus = conf.getStatus();
            if (confStatus.equalsIgnoreCase(NotificationStatusEnum.CURRENT.getStatusName())
                    || confStatus.equalsIgnoreCase(NotificationStatusEnum.CURRENT_PAUSED.getStatusName())) {
                // Copying the sibling's status keeps a paused line paused: if version 2 is
                // current-paused and version 3 is activated, version 3 becomes current-paused and
                // version 2 becomes outdated.
                status = confStatus;
                conf.setStatus(NotificationStatusEnum.OUTDATED.getStatusName());
                manager.updateNotificationInDB(conf.getId(), conf);
                // Only the first match is moved to outdated, and any later current or paused
                // siblings keep their status.
                break;
            }
        }

        xmiiNotificConf.setStatus(status);
    }

    @Override
    public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) {

        xmiiNotificConf.setStatus(NotificationStatusEnum.DRAFT.getStatusName());
        return false;
    }

    @Override
    public void updateOnPause(XmiiNotificConf xmiiNotificConf) {

    }

    @Override
    public void updateOnPublish(XmiiNotificConf xmiiNotificConf) {
        xmiiNotificConf.setStatus(NotificationStatusEnum.PUBLISHED_TO_PCO.getStatusName());
    }

    @Override
    public void updateOnResume(XmiiNotificConf xmiiNotificConf) {

    }

    @Override
    public boolean isOperationAllowed(String operation) {

        allowedOperations = Arrays.asList(NotificationOperationsEnum.EDIT.getOperationName(),
                NotificationOperationsEnum.DELETE.getOperationName(),
                NotificationOperationsEnum.PUBLISH_TO_PCO.getOperationName(),
                NotificationOperationsEnum.ACTIVATE.getOperationName());
        return super.isOperationAllowed(operation);
    }

}
