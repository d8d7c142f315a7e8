/*
 * Keeps result-set column metadata in insertion order, with a column-name-to-position index kept
 * in step, so the index returned by addMetaData is the one get and getColumnIndex use.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.xmii.Illuminator.common.MetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection class to hold an array of metadata for a result set.
 *
 */
public class MetaDataCollection  implements Iterable<MetaData> {
	private List<MetaData> list = new ArrayList<MetaData>();
    private Map<String,Integer> columnIndex = new HashMap<String,Integer>();
    /**
     * When true, a column name that is already indexed is rejected by addMetaData.
     */
    private boolean ignoreDuplicates = false;
    
	public MetaDataCollection() {

	}
	
	public boolean isIgnoreDuplicates() {
		return ignoreDuplicates;
	}

	public void setIgnoreDuplicates(boolean ignoreDuplicates) {
		this.ignoreDuplicates = ignoreDuplicates;
	}

	public synchronized MetaData[] getMetaDataArray() {
		return list.toArray(new MetaData[0]);
	}
	
	/**
	 * Returns the new position, or -1 for null or a rejected duplicate. With duplicates allowed,
	 * the index points to the latest entry: adding A, B, A gives 0, 1, 2 and getColumnIndex("A")
	 * is 2.
	 */
	public synchronized int addMetaData(MetaData data) {
		int index = -1;
		if(data != null && !(ignoreDuplicates && columnIndex.containsKey(data.getColumnName()))){
			list.add(data);
			index = list.size() - 1;
			columnIndex.put(data.getColumnName(), index);
		}
		return index;
		
	}
	
	public void setMetaDataCollection(MetaData[] data) {
		if (data == null)
			return;
		for (int i = 0; i < data.length; i++) {
			addMetaData(data[i]);
		}
	}
	
	public void setMetaDataCollection(MetaDataCollection collection) {
		if (collection == null)
			return;
		setMetaDataCollection(collection.getMetaDataArray());
	}
	
	public synchronized int getCount() {
		return list.size();
	}

	@Override
	public synchronized Iterator<MetaData> iterator() {
		return list.iterator();
	}
	
	public synchronized MetaData get(int index) {
		return list.get(index);
	}
	
	/**
	 * Exact-case lookup returning -1 for an unknown name.
	 */
	public synchronized int getColumnIndex(String name){
		if(!columnIndex.containsKey(name))
			return -1;
		return columnIndex.get(name);
	}
	
}
