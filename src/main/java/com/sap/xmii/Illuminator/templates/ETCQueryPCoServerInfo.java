/*
 * Holds one PCo server name with three separate string sets: selected tags, metadata and
 * secondaries. The getters return the stored sets themselves, and ETCQueryInfo.mergeObjects clears
 * and refills them through those references. Adding a value that is already present, or removing
 * one that is absent, leaves a set unchanged.
 */
package com.sap.xmii.Illuminator.templates;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class ETCQueryPCoServerInfo implements Serializable
{
	private String 							pcoServerName;
	private Set<String>						selectedMetadata = new HashSet<String>();
	private Set<String>						selectedSecondaries = new HashSet<String>();
	private Set<String>						selectedTags = new HashSet<String>();
	
	public String getPcoServerName() 
	{
		return pcoServerName;
	}

	public void setPcoServerName(String pcoServerName) 
	{
		this.pcoServerName = pcoServerName;
	}
	
	public Set<String> getSelectedMetaData()
	{
		return selectedMetadata;
	}
	
	public  Set<String> getSelectedSecondaries()
	{
		return selectedSecondaries;
	}
	
	public void addMetadata(String metadata)
	{
		selectedMetadata.add(metadata);
	}
	
	public void removeMetadata(String metadata)
	{
		selectedMetadata.remove(metadata);
	}
	
	public void addSecondary(String metadata)
	{
		selectedSecondaries.add(metadata);
	}
	
	public void removeSecondary(String metadata)
	{
		selectedSecondaries.remove(metadata);
	}

	public Set<String> getSelectedTags() {
		return selectedTags;
	}
	
	public void clearSelectedTags()
	{
		selectedTags.clear();
	}

	/**
	 * Replaces the set reference, so later changes to the passed set show up here, and passing
	 * null would make getSelectedMetaData return null.
	 */
	public void setSelectedMetadata(Set<String> selectedMetadata) {
		this.selectedMetadata = selectedMetadata;
	}

	public void setSelectedSecondaries(Set<String> selectedSecondaries) {
		this.selectedSecondaries = selectedSecondaries;
	}
	
	
}
