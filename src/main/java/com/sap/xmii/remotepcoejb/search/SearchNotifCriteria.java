package com.sap.xmii.remotepcoejb.search;

import java.io.Serializable;
import java.util.List;

/**
 * Filter for a notification search. Each list that is set narrows the result to notifications
 * whose data server, name or status is one of its values; a list left null does not filter.
 */
public class SearchNotifCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> dataServers;
    private List<String> notifNames;
    private List<String> statuses;

    public List<String> getDataServers() {
        return dataServers;
    }

    public void setDataServers(List<String> dataServers) {
        this.dataServers = dataServers;
    }

    public List<String> getNotifNames() {
        return notifNames;
    }

    public void setNotifNames(List<String> notifNames) {
        this.notifNames = notifNames;
    }

    public List<String> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<String> statuses) {
        this.statuses = statuses;
    }
}
