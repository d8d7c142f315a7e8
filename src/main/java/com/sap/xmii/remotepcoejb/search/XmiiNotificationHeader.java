package com.sap.xmii.remotepcoejb.search;

import java.io.Serializable;

/**
 * The list columns of one notification, as a search or a data-server listing returns them
 * without the notification's children. It goes to the browser as JSON field by field.
 */
public class XmiiNotificationHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String description;
    private String pcodataserver;
    private String status;
    private int version;

    public XmiiNotificationHeader(long id, String name, String description, String pcodataserver,
            String status, int version) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.pcodataserver = pcodataserver;
        this.status = status;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getPcodataserver() {
        return pcodataserver;
    }
}
