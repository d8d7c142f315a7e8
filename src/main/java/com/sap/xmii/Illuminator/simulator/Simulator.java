/*
 * Plain holder tying one simulator instance name to its tag collection and group collection; all
 * three fields stay null until their setters are called, and SimulatorManager.get sets only the
 * two collections.
 */
package com.sap.xmii.Illuminator.simulator;

public class Simulator {
    private TagCollection tCollection;
    private GroupCollection gCollection;
    private String instanceName;

    public TagCollection getTagCollection() {
        return tCollection;
    }

    public void setTagCollection(TagCollection collection) {
        tCollection = collection;
    }

    public GroupCollection getGroupCollection() {
        return gCollection;
    }

    public void setGroupCollection(GroupCollection collection) {
        gCollection= collection;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
