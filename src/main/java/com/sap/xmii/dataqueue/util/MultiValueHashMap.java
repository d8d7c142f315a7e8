package com.sap.xmii.dataqueue.util;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This Class provides a Map interface, which can be used to map an object to
 * multiple values.
 * Usage:
 * MultiValueHashMap map = new MultiValueHashMap();
 * map.put("key", "testobject1");
 * map.put("key", "testobject2");
 * 
 * Result will be:
 * { "key" => {"testobject1", "testobject2" } }
 * 
 * @see java.util.HashMap
 *
 */
public class MultiValueHashMap extends HashMap {
	public MultiValueHashMap() {
		super();
	}
	
	public MultiValueHashMap(int capacity) {
		super(capacity);
	}
	
	public MultiValueHashMap(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}
	
	public MultiValueHashMap(Map map) {
		super();
		putAll(map);
	}
	
	
	/**
	 * see java.util.HashMap#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		if(value == null) {
    		throw new NullPointerException();
    	}

    	// see java.util.Map.containsValue(java.lang.Object)
    	Collection values = values();
    	Iterator itr = values.iterator();
    	
    	while(itr.hasNext()) {
    		// Each stored value is a List built by put.
    		List values2 = (List)itr.next() ;
    		
    		if (values2 != null) {
        		// A whole List passed as the value matches when it equals a stored list; otherwise
        		// the value is looked up as an element of each list.
        		if(values2.equals(value)) {
            		return true;
            	}
            	if (values2.contains(value)) {
                	return true;
                }
    		}
    	}
    	
    	return false;
	}
	
	
	public Object put(Object key, Object value) {
		return put(key, value, Vector.class, -1);
	}
	
	public Object put(Object key, Object value, int position) {
		return put(key, value, Vector.class, position);
	}
	
	public Object put(Object key, Object value, Class multiValueClass) {
		return put(key, value, multiValueClass, -1);
	}
	
	/**
	 * This method is used to add a value to the map.
	 * @param key Key, which is mapped to the object 
	 * @param value The object, which should be added to the key
	 * @param multiValueClass Class which contains the values. Mostly java.util.List or one of his subclasses.
	 * @param position The position for the object in the value array. -1 = append, 0-n = insert object at position  
	 * @return Object
	 */
	public Object put(Object key, Object value, Class multiValueClass, int position) {
    	
    	// receive the current value
        List oldValue = (List)super.get(key);
         
        
        // The first value for a key creates the container from multiValueClass, which needs a
        // public no-argument constructor and must produce a List.
        if(oldValue == null) {
            try {
                oldValue = (List)multiValueClass.newInstance();
            } catch (IllegalAccessException eae) {
            	ConsoleLogger.error("put", eae);
            } catch (InstantiationException inste) {
            	ConsoleLogger.error("put", inste);
            }
        }
        
        // A value already present under the key is not added again, so one key holds each value at
        // most once.
        if (!oldValue.contains(value)) {
        	// A position of 0 up to the list size inserts there; a larger position makes the List
        	// throw IndexOutOfBoundsException.
        	if (position > -1) {
        		oldValue.add(position, value);
        	}
        	else {
        		oldValue.add(value);
        	}
        }
 
        // The result is the same list on a repeated key, or null for a new key.
        return super.put(key, oldValue); 
     }
	
	
	public void putAll(java.util.Map t) {
		// Values from another MultiValueHashMap are already lists and replace the whole entry;
		// values from a plain map go through put and are added to the lists.
		Iterator i = t.entrySet().iterator();
		while (i.hasNext()) {
			java.util.Map.Entry e = (java.util.Map.Entry)i.next();
			if (t instanceof MultiValueHashMap) {
				super.put(e.getKey(), e.getValue());
			}
			else {
				put(e.getKey(), e.getValue());
			}
		}
	}
}
