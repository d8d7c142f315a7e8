/*
 * Operations each notification lifecycle state implements: one hook per user action that rewrites
 * the given configuration's status, and a check of whether an operation name is allowed in that
 * state.
 */
package com.sap.xmii.rpco.states;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;

public interface INotificationState {

    public boolean updateOnEdit(XmiiNotificConf xmiiNotificConf) throws Exception;

    public void updateOnPublish(XmiiNotificConf xmiiNotificConf);

    public void updateOnActivate(XmiiNotificConf xmiiNotificConf) throws Exception;

    public void updateOnPause(XmiiNotificConf xmiiNotificConf);

    public void updateOnResume(XmiiNotificConf xmiiNotificConf);

    public boolean isOperationAllowed(String operation);

}
