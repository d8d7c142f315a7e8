package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common;

/*
 * Class for storing data regarding the version history of an object.
 */
public class VersionHistoryObject implements Comparable {

    private String versionNumber = null;

    private String checkinDate = null;

    private String username = null;

    private String activityName = null;

    private String activityDescription = null;

    public VersionHistoryObject() {
        super();
    }

    /**
     * Returns the activityDescription.
     *
     * @return String
     */
    public String getActivityDescription() {
        return activityDescription;
    }

    /**
     * Returns the checkinDate.
     *
     * @return String
     */
    public String getCheckinDate() {
        return checkinDate;
    }

    /**
     * Returns the username.
     *
     * @return String
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the versionNumber.
     *
     * @return String
     */
    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Sets the activityDescription.
     *
     * @param string
     *            The activityDescription to set
     */
    public void setActivityDescription(String string) {
        activityDescription = string;
    }

    /**
     * Sets the checkinDate.
     *
     * @param string
     *            The checkinDate to set
     */
    public void setCheckinDate(String string) {
        checkinDate = string;
    }

    /**
     * Sets the username.
     *
     * @param string
     *            The username to set
     */
    public void setUsername(String string) {
        username = string;
    }

    /**
     * Sets the versionNumber.
     *
     * @param string
     *            The versionNumber to set
     */
    public void setVersionNumber(String string) {
        versionNumber = string;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Sort in descending order.
     * 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {

        VersionHistoryObject otherObject = (VersionHistoryObject) o;

        int thisVersion = Integer.parseInt(getVersionNumber());
        int otherVersion = Integer.parseInt(otherObject.getVersionNumber());

        if (thisVersion < otherVersion)
            return 1;
        else if (thisVersion == otherVersion)
            return 0;
        else
            return -1;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("VersionHistoryObject [");

        buf.append("versionNumber=").append(versionNumber);
        buf.append(",checkinDate=").append(checkinDate);
        buf.append(",username=").append(username);
        buf.append(",activityName=").append(activityName);
        buf.append(",activityDescription=").append(activityDescription);

        buf.append("]");

        return buf.toString();
    }
}
