/*
 * Handles lifecycle operations for a notification configuration in modified status. On activation
 * it marks every other stored version with the same name and data server that is current or
 * current-paused as outdated, saves each one, and then makes this configuration current. Edit
 * keeps the configuration modified and publish moves it to published-to-PCo. Pause and resume
 * change nothing.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.rpco.NotificationOperationsEnum;
import com.sap.xmii.rpco.NotificationStatusEnum;
import com.sap.xmii.rpco.manager.PCoNotificationManager;

import java.util.Arrays;
import java.util.List;

public class ModifiedState extends NotificationState {

    @Override
    public void updateOnActivate(XmiiNotificConf xmiiNotificConf) throws Exception {

        int version = xmiiNotificConf.getVersion();

        PCoNotificationManager manager = getpCoNotificationManager();

        List<XmiiNotificConf> xmiinoticonfs = manager.getNotificationConfigurationsByName(xmiiNotificConf.getName(),
                xmiiNotificConf.getPcodataserver());

        // Unlike the draft path, this loop has no break and copies no status. With version 1
        // current-paused and version 2 current, activating version 3 outdates both, and version 3
        // becomes current, not paused.
        for (XmiiNotificConf conf : xmiinoticonfs) {
            if (conf.getVersion() == version)
                continue;

            if (conf.getStatus().equalsIgnoreCase(NotificationStatusEnum.CURRENT.getStatusName())
                    || conf.getStatus().equalsIgnoreCase(NotificationStatusEnum.CURRENT_PAUSED.getStatusName())) {
                conf.setStatus(NotificationStatusEnum.OUTDATED.getStatusName());
                manager.updateNotificationInDB(conf.getId(), conf);
            }
        }

        xmiiNotificConf.setStatus(NotificationStatusEnum.CURRENT.getStatusName());

    }

    @Override
    public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) {

        xmiiNotificConf.setStatus(NotificationStatusEnum.MODIFIED.getStatusName());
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

        // The list is set on each call, before the parent check runs.
        allowedOperations = Arrays.asList(NotificationOperationsEnum.EDIT.getOperationName(),
                NotificationOperationsEnum.DELETE.getOperationName(),
                NotificationOperationsEnum.PUBLISH_TO_PCO.getOperationName(),
                NotificationOperationsEnum.ACTIVATE.getOperationName());
        return super.isOperationAllowed(operation);
    }

}
