/*
 * Pairs a project name with a language so the pair can serve as a hash map key, with equality and
 * hashing based on both fields. Both fields are set only in the constructor, and the language is
 * normalised there.
 */
package com.sap.xmii.Illuminator.localization;

import com.sap.lhcommon.util.StringUtil;

import java.io.Serializable;

public class ResourceKey implements Serializable {

	private String project = null;
	private String language = null;

	public ResourceKey(String project, String language) {
		if(project == null ) {
			throw new IllegalArgumentException("Project must not be null");
		}
		// A null or empty language is stored as "default", so a key built with null equals one
		// built with "default".
		if(StringUtil.isNullOrEmpty(language)) {
			language = "default";
		}
		this.project = project;
		this.language = language;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (obj == this) {
			return true;
		}

		if (obj instanceof ResourceKey) {
			ResourceKey key = (ResourceKey) obj;
			// The comparison is case-sensitive, so "EN" and "en" give different keys.
			return key.project.equals(this.project) && key.language.equals(this.language);
			
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The two hashes are added, so keys with project and language swapped get the same hash;
		// equals still tells them apart.
		return this.project.hashCode() + this.language.hashCode();
	}

	/**
	 * Returns the project.
	 * @return String
	 */
	public String getProject() {
		return project;
	}

	/**
	 * Returns the language.
	 * @return String
	 */
	public String getLanguage() {
		return language;
	}
}
