package com.sap.xmii.xacute.components;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A group of custom tags deployed from one assembly (a row of XMII_CUSTTAG_GROUP): its name and
 * namespace, the tags it defines, the jars it depends on and whether its classes are loaded on
 * this node.
 */
@Entity
@Table(name="XMII_CUSTTAG_GROUP")
public class CustomTagGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private long id;

	@Column(name = "GROUPNAME")
	private String strName;

	@Column(name = "NAMESPACE")
	private String nameSpace;

	private List<CustomTag> customTagList = new ArrayList<CustomTag>();
	private List<String> dependencyList = new ArrayList<String>();

	/**
	 * 1 when a class loader for the namespace exists on this node, 0 otherwise.
	 */
	private int status = 0;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public List<CustomTag> getCustomTagList() {
		return customTagList;
	}

	public void setCustomTagList(List<CustomTag> customTagList) {
		this.customTagList = customTagList;
	}

	public List<String> getDependencyList() {
		return dependencyList;
	}

	public void setDependencyList(List<String> dependencyList) {
		this.dependencyList = dependencyList;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
