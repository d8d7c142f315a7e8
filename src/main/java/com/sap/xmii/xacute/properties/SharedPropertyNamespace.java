/*
 * Holds the project, namespace and property name parsed from one of two inputs: a project plus a
 * dot-separated namespace, or a single slash path whose first segment is the project. Both
 * constructors keep the raw input as the original full path and take the text after the last
 * separator as the property name. Each then calls checkDynamic, which marks the name as dynamic
 * when it contains "[" followed later by "]" and keeps the text before "[" as the static name.
 */
package com.sap.xmii.xacute.properties;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;

/**
 * Splits a shared property path into project, namespace and property name.
 */
public class SharedPropertyNamespace {
	public static final int NAMESPACE = 0;
	public static final int FILEPATH = 1;

	private String project;
	private String namespace;
	private String propertyName;

	private String originalFullPath;

	private String dynamicName;

	/**
	 * A null or empty project is stored as "". For example, ("P", "a.b.c") gives namespace "a.b.c"
	 * and property name "c". A namespace with no dot becomes its own property name.
	 */
	public SharedPropertyNamespace(String project, String namespace) {
		if (StringUtil.isNullOrEmpty(project))
			this.project = "";
		else
			this.project = project;

		if (namespace == null) {
			namespace = "";
		}
		String name = "";
		int idx = namespace.lastIndexOf(".");

		if (idx > -1) {
			name = namespace.substring(idx + 1);
		} else {
			name = namespace;
		}

		this.setOriginalFullPath(namespace);
		this.setNamespace(namespace);
		this.setPropertyName(name);

		if (namespace.indexOf('.') > -1) {
			namespace = namespace.replace('.', '/');
		}
		checkDynamic();
	}

	/**
	 * For example, "P/a/b" gives project "P", property name "b", and a namespace made by passing
	 * "a/b" to encodeNamespace and then turning slashes into dots. A path with no slash becomes
	 * the project, with an empty namespace and an empty name.
	 */
	public SharedPropertyNamespace(String filepath) {
		if (filepath == null)
			filepath = "";

		int projectIdx = filepath.indexOf("/");
		String ns = null;

		if (projectIdx > -1) {
			this.project = filepath.substring(0, projectIdx);
			ns = filepath.substring(projectIdx + 1, filepath.length());
			ns = SharedPropertyUtilities.encodeNamespace(ns);

			if (ns.indexOf('/') > -1) {
				ns = ns.replace('/', '.');
			}
		} else {
			this.project = filepath;
			ns = "";
		}

		String name = "";
		int idx = filepath.lastIndexOf("/");
		if (idx > -1) {
			name = filepath.substring(idx + 1);
		}

		this.setOriginalFullPath(filepath);
		this.setPropertyName(name);
		this.setNamespace(ns);
		checkDynamic();
	}

	/**
	 * Show the details.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append(" propertyName=").append(this.getPropertyName()).append("\n");
		buf.append(" namespace=").append(this.namespace).append("\n");
		buf.append(" originalFullPath=").append(this.getOriginalFullPath())
				.append("\n");

		buf.append(" project=").append(this.getProject()).append("\n");
		return buf.toString();
	}

	public String getProject() {
		return project;
	}

	public String getNamespace() {
		return this.namespace;
	}

	/**
	 * Method setNamespace.
	 * 
	 * @param namespace
	 *            The namespace of the property. This is a dot separated
	 *            hierarchical value.
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Get the property name.
	 * 
	 * @return The property name.
	 */
	public String getPropertyName() {
		return this.propertyName;
	}

	/**
	 * Set the property name.
	 * 
	 * @param propertyName
	 *            The new name of the property.
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getOriginalFullPath() {
		return this.originalFullPath;
	}

	public void setOriginalFullPath(String fullPath) {
		this.originalFullPath = fullPath;
	}

	/**
	 * This is a plain prefix test on text, so "a.b" also counts as part of "a.bc", and an empty
	 * namespace is part of every namespace.
	 */
	public boolean isPartOf(SharedPropertyNamespace otherns) {
		if (otherns == null)
			return false;

		return otherns.getNamespace().startsWith(this.getNamespace());
	}

	/**
	 * Only checkDynamic sets this flag, and nothing resets it.
	 */
	boolean hasDynamicLink = false;

	/**
	 * For example, "Temp[1]" is marked dynamic with static name "Temp". The "]" is searched for
	 * from the position of "[" onward. For names that are not dynamic, staticName stays null.
	 */
	private void checkDynamic() {
		if (!StringUtil.isNullOrEmpty(propertyName)) {
			int begin = propertyName.indexOf("[");
			int end = propertyName.indexOf("]", begin);
			if (begin > -1 && end > -1) {
				hasDynamicLink = true;

				staticName = propertyName.substring(0, begin);
			}
		}
	}

	public boolean isDynamic() {
		return hasDynamicLink;
	}

	String staticName;

	public String getStaticName() {

		return staticName;
	}

}
