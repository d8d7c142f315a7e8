/*
 * Holds a deployed jar's name, its dependency list as a single string and a flag for whether it
 * requires security, as a mutable bean whose equality and hash depend only on the jar name.
 */
package com.sap.xmii.xacute.components;

public class DeployedJarInfo {
    private String jarName;
    private String dependencyList;
    private boolean requiresSecurity;

    public String getJarName() {
        return jarName;
    }

    public void setJarName(String jarName) {
        this.jarName = jarName;
    }

    public String getDependencyList() {
        return dependencyList;
    }

    public void setDependencyList(String dependencyList) {
        this.dependencyList = dependencyList;
    }

    public boolean isRequiresSecurity() {
        return requiresSecurity;
    }

    public void setRequiresSecurity(boolean requiresSecurity) {
        this.requiresSecurity = requiresSecurity;
    }

    public boolean equals(Object obj) {
        // Two instances are equal when both carry the same jar name; if this name is null or the
        // other object is not a DeployedJarInfo, equality falls back to identity.
        if (this.jarName != null && obj instanceof DeployedJarInfo) {
            return this.jarName.equals(((DeployedJarInfo)obj).getJarName());
        }
        return super.equals(obj);
    }

    /**
     * The hash rests on jarName alone, as equality does, so objects equal by jarName hash alike.
     */
    public int hashCode() {
        return (jarName != null ? jarName.hashCode() : 0);
    }
}
