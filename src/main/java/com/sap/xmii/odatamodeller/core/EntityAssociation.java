/*
 * Describes one navigation from an entity to a target entity: its names, multiplicity, relation
 * type and the column pairs that join the two. Plain data holder with no logic; every getter
 * returns the stored reference and every field stays at its Java default until set.
 */
package com.sap.xmii.odatamodeller.core;

import java.util.List;

public class EntityAssociation {
	private long id;
	/**
	 * Target entity, kept both by id and by name.
	 */
	private long toEntityId;
	private String toEntityName;
	private String associationName;
	private String navigationName;
	private MultiplicityTypes multiplicity;
	private RelationTypes relationType;
	
	
	/**
	 * Column pairs that make up this association; null until setAssociationlinks is called.
	 */
	private List<EntityAssociationLinks> associationlinks;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public long getToEntityId() {
		return toEntityId;
	}
	public void setToEntityId(long toEntityId) {
		this.toEntityId = toEntityId;
	}
	public String getToEntityName() {
		return toEntityName;
	}
	public void setToEntityName(String toEntityName) {
		this.toEntityName = toEntityName;
	}
	
	public String getAssociationName() {
		return associationName;
	}
	public void setAssociationName(String associationName) {
		this.associationName = associationName;
	}
	public String getNavigationName() {
		return navigationName;
	}
	public void setNavigationName(String navigationName) {
		this.navigationName = navigationName;
	}
	public List<EntityAssociationLinks> getAssociationlinks() {
		return associationlinks;
	}
	public void setAssociationlinks(List<EntityAssociationLinks> associationlinks) {
		this.associationlinks = associationlinks;
	}
	public MultiplicityTypes getMultiplicity() {
		return multiplicity;
	}
	public void setMultiplicity(MultiplicityTypes multiplicity) {
		this.multiplicity = multiplicity;
	}
	public RelationTypes getRelationType() {
		return relationType;
	}
	public void setRelationType(RelationTypes relationType) {
		this.relationType = relationType;
	}
	
	
}
