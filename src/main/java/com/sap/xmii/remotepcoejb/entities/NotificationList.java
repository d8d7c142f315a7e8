package com.sap.xmii.remotepcoejb.entities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the XML document in which notifications are exported and imported; one
 * notification element per configuration, with its children nested.
 */
@XmlRootElement(name = "NotificationList")
@XmlAccessorType(XmlAccessType.FIELD)
public class NotificationList {

    @XmlElement(name = "notification")
    private List<XmiiNotificConf> notifications = new ArrayList<XmiiNotificConf>();

    public List<XmiiNotificConf> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<XmiiNotificConf> notifications) {
        this.notifications = notifications;
    }

    public void addNotification(XmiiNotificConf notification) {
        notifications.add(notification);
    }
}
