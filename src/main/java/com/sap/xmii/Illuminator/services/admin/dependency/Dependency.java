/*
 * Holds one row of the XMII_DEPENDENCIES table: a note number, a component name and four version
 * numbers, with plain getters and setters. getVersionInfo combines the version fields into a new
 * VersionInfo on each call. toString renders every field on one line.
 */
package com.sap.xmii.Illuminator.services.admin.dependency;

import com.sap.xmii.system.VersionInfo;

/**
 * Representation of a dependency in the XMII_DEPENDENCIES table.
 *
 */
public class Dependency {
	int note;
	String component;
	int major;
	int minor;
	/**
	 * DependencyDAO fills this from the SUBMINOR column.
	 */
	int subversion;
	int buildNumber;    

	public int getNote() {
		return note;
	}
	public void setNote(int note) {
		this.note = note;
	}
	public String getComponent() {
		return component;
	}
	public void setComponent(String component) {
		this.component = component;
	}
	public int getMajor() {
		return major;
	}
	public void setMajor(int major) {
		this.major = major;
	}
	public int getMinor() {
		return minor;
	}
	public void setMinor(int minor) {
		this.minor = minor;
	}
	public int getSubversion() {
		return subversion;
	}
	public void setSubversion(int subversion) {
		this.subversion = subversion;
	}
	public int getBuildNumber() {
		return buildNumber;
	}
	public void setBuildNumber(int buildNumber) {
		this.buildNumber = buildNumber;
	}

	/**
	 * Arguments go in the order major, minor, subversion, build. For example, fields 15, 0, 3 and
	 * 7 give new VersionInfo(15, 0, 3, 7).
	 */
	public VersionInfo getVersionInfo() {
		return new VersionInfo(major, minor, subversion, buildNumber);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Note number ").append(note);
		sb.append(", Component=").append(component);
		sb.append(", Major=").append(major);
		sb.append(", Minor=").append(minor);            
		sb.append(", Subversion=").append(subversion);
		sb.append(", BuildNumber=").append(buildNumber);
		return sb.toString();
	}

}
