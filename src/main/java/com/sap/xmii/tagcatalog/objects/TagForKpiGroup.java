package com.sap.xmii.tagcatalog.objects;

/**
 * Pairs a namespace with a KPI path; both are stored as given, with no checks.
 */
public class TagForKpiGroup {
	private String nameSpace; 
	private String kpiPath; 
	
	public TagForKpiGroup(String nameSpace, String kpiPath) {
		this.nameSpace = nameSpace;
		this.kpiPath = kpiPath;
	}

	/**
	 * @return the nameSpace
	 */
	public String getNameSpace() {
		return nameSpace;
	}

	/**
	 * @param nameSpace the nameSpace to set
	 */
	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	/**
	 * @return the kpiPath
	 */
	public String getKpiPath() {
		return kpiPath;
	}

	/**
	 * @param kpiPath the kpiPath to set
	 */
	public void setKpiPath(String kpiPath) {
		this.kpiPath = kpiPath;
	}
	
}
