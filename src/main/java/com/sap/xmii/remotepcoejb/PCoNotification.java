package com.sap.xmii.remotepcoejb;

import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.remotepcoejb.search.SearchNotifCriteria;
import com.sap.xmii.remotepcoejb.search.XmiiNotificationHeader;

import java.util.List;

import javax.ejb.Local;

/**
 * Business interface of the session bean that stores remote PCo notification configurations
 * (XMII_NOTIFIC_CONF and its XMII_NOTI_* children). The caller runs each call inside its own
 * JTA transaction. A configuration is identified by its id, or by its name and PCo data server
 * together with a version.
 */
@Local
public interface PCoNotification {

    XmiiNotificConf createNotificationConfiguration(XmiiNotificConf xmiiNotificConf);

    /**
     * Overwrites the stored configuration of the given id with the given one, children included.
     */
    XmiiNotificConf updateNotificationConfiguration(long notiConfId, XmiiNotificConf xmiiNotificConf);

    void deleteNotificationConfiguration(long notiConfId);

    /**
     * Deletes the child rows of the configuration, so that an update can store them again.
     */
    void deleteChildren(long notiConfId);

    XmiiNotificConf getNotificationConfigurationById(long notiConfId);

    List<XmiiNotificConf> getAllNotificationConfigurations();

    /**
     * The highest version of the name on the data server, or null when there is none.
     */
    XmiiNotificConf getLatestNotification(String notiConfName, String pcoDataServer);

    /**
     * Every version of the name on the data server.
     */
    List<XmiiNotificConf> getNotificationConfigurationsByName(String notiConfName, String dataServerName);

    List<XmiiNotificConf> getNotificationsByNameAndDataServer(String notiConfName, String dataServerName);

    List<XmiiNotificConf> getNotificationConfigurationsByStatus(String status);

    List<XmiiNotificationHeader> getNotificationConfigurationsByDataServer(String dataServerName,
            String notificationType);

    /**
     * True when a configuration with the upper-case name already exists on the data server.
     */
    boolean checkForDuplicates(String notiConfNameUp, String dataServerName);

    List<XmiiNotificConf> searchNotifications(SearchNotifCriteria searchCriteria);

    /**
     * Like searchNotifications, but one header per notification name and data server.
     */
    List<XmiiNotificationHeader> browseNotifications(SearchNotifCriteria searchCriteria);

    /**
     * The given number of configurations the user changed last, newest first.
     */
    List<XmiiNotificConf> getLatestNotificationsForUser(String user, int numberOfNotifications);

    List<XmiiNotificConf> getNotifications(String name, int version);
}
