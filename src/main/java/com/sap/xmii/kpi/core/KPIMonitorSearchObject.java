/*
 * Holds one KPI search criterion: a name, an integer mode, dimension name/value pairs and an
 * ordered list of child criteria of the same type, so criteria can form a tree. The parent and
 * current file ids and the hierarchy string play no part in equality. equals walks the tree
 * recursively, and hashCode uses only fields that equals always compares, so equal objects hash
 * alike.
 */
package com.sap.xmii.kpi.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class KPIMonitorSearchObject {
	private String kpiName = "";
	private int mode = 0;
	
	/**
	 * Order matters here, because equals compares children position by position, so the same
	 * children in another order make two objects unequal.
	 */
	private ArrayList<KPIMonitorSearchObject> childKPIObjectList = new ArrayList<KPIMonitorSearchObject>();
	private Map<String, String> dimensionsMap = new HashMap<String, String>();
	
	private long parentKPIFileId = 0;
	
	private long currentKPIFileId = 0;
	
	private String kpiHierarchy; 
	
	@Override
	public String toString() {
		return this.kpiName;
	}

	@Override
	public int hashCode() {
		// The child list adds only its size, so trees with the same name, mode and child count
		// share a hash even when their children differ.
		int result = (kpiName == null) ? 0 : kpiName.hashCode();
		result = 31 * result + mode;
		result = 31 * result + ((childKPIObjectList == null) ? 0 : childKPIObjectList.size());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if( obj instanceof KPIMonitorSearchObject){
			KPIMonitorSearchObject searchObj = (KPIMonitorSearchObject)obj;
			
			if(!searchObj.getKpiName().equals(this.getKpiName()))
			{
				return false;
			}
			
			if(searchObj.getMode() != this.getMode())
			{
				return false;	
			}
			
			// Differing child counts fail before the element-by-element walk.
			if(this.getChildKPIObjectList().size() != searchObj.getChildKPIObjectList().size()){
				return false;
			}
				
				 for ( int i = 0; i < this.getChildKPIObjectList().size(); i++ ) {
					 KPIMonitorSearchObject value = this.getChildKPIObjectList().get(i);
					 KPIMonitorSearchObject newValue = searchObj.getChildKPIObjectList().get(i);
					 // A null child on either side makes the objects unequal, even when both sides
					 // hold null at that index.
					 if ( value != null && newValue != null && value.equals(newValue)){
						 continue;
					 }
					 else{
						 return false;
					 }
				 }
				 
				 // Only this object's keys are walked, so keys found only in the other map are
				 // never compared; e.g. {plant=A} compared against {plant=A, line=2} gives true
				 // from this side.
				 Set<String> keySet = this.getDimensionsMap().keySet();
				 
				 for ( String key : keySet ) {
					 String value = this.getDimensionsMap().get(key);
					 String newValue = searchObj.getDimensionsMap().get(key);
					 // A null value on either side counts as a mismatch.
					 if ( value != null && newValue != null && value.equals(newValue)){
						 continue;
					 }
					 else{
						 return false;
					 }
				 }
				
			
			return true;
		}
		// Any other type falls back to identity comparison from Object.
		return super.equals(obj);
	}

	public String getKpiName() {
		return kpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public ArrayList<KPIMonitorSearchObject> getChildKPIObjectList() {
		return childKPIObjectList;
	}

	public void setChildKPIObjectList(
			ArrayList<KPIMonitorSearchObject> childKPIObjectList) {
		this.childKPIObjectList = childKPIObjectList;
	}

	public Map<String, String> getDimensionsMap() {
		return dimensionsMap;
	}

	public void setDimensionsMap(Map<String, String> dimensionsMap) {
		this.dimensionsMap = dimensionsMap;
	}

	public long getParentKPIFileId() {
		return parentKPIFileId;
	}

	public void setParentKPIFileId(long parentKPIFileId) {
		this.parentKPIFileId = parentKPIFileId;
	}

	public long getCurrentKPIFileId() {
		return currentKPIFileId;
	}

	public void setCurrentKPIFileId(long currentKPIFileId) {
		this.currentKPIFileId = currentKPIFileId;
	}

	public String getKpiHierarchy() {
		return kpiHierarchy;
	}

	public void setKpiHierarchy(String kpiHierarchy) {
		this.kpiHierarchy = kpiHierarchy;
	}
	
	
}
