package com.sap.xmii.xacute.common;

import com.sap.lhcommon.util.KeyedEntry;

import java.util.ArrayList;

/**
 * The KeyedArrayList class extends and adds some convenience functions to the Java 2 ArrayList. 
 * 
 * @see             java.util.ArrayList
 * @see             com.sap.lhcommon.util.KeyedEntry
 */
public class KeyedArrayList extends ArrayList{
	/**
	 * Every element must be a KeyedEntry, otherwise these getters throw ClassCastException.
	 */
	public final KeyedEntry getKeyedEntry(int i){
		return (KeyedEntry)(super.get(i));
	}
	
	public final String getKey(int i){
		return ((KeyedEntry)(super.get(i))).getKey();
	}
	
	public final Object getEntry(int i){
		return ((KeyedEntry)(super.get(i))).getEntry();
	}
	
	/**
	 * Only valid when the stored entry is an Object array; anything else throws
	 * ClassCastException.
	 */
	public final Object[] getEntryList(int i){
		return ((Object[])((KeyedEntry)(super.get(i))).getEntry());
	}
}
