/*
 * Extends Properties with a key enumeration in sorted order: entries are copied in through
 * setProperties, and sortedKeys takes the keys this table holds itself, sorts them and walks them
 * with an inner enumerator.
 */
package com.sap.xmii.Illuminator.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;

public class SortedProperties extends Properties
{

	public SortedProperties() {
	}
    
    public SortedProperties(Properties props) {
        // Passing props to super makes them defaults, which keySet does not include; the copy
        // below also stores them as own entries so sortedKeys sees them.
        super(props);
        setProperties(props);
    }

    /**
     * Copies all entries of the given properties into this object.
     */
    public void setProperties(Properties props)
    {
        if ( props != null)
        {
            Enumeration en = props.keys();
            while (en.hasMoreElements())
            {
                Object key = en.nextElement();
                Object value = props.get(key);
                put(key, value);
            }
        }
    }

    /**
     * Returns the property names in sorted order.
     */
    public Enumeration sortedKeys()
    {
        Set keySet = keySet();
        Object[] objects = keySet.toArray();
        String[] names = new String[objects.length];
        int length = names.length;
        for (int i =0; i < length; i++)
        {
            // A key that is not a String fails this cast with ClassCastException.
            names[i] = (String)objects[i];
        }
        // Natural String order is case-sensitive, so "B" sorts before "a".
        Arrays.sort(names);
        return new SortedEnumerator(names);
    }

    /**
     * Walks the array built by sortedKeys, so keys added later are not seen.
     */
    private final class SortedEnumerator implements Enumeration
    {
        String[] array;
        int count;

        SortedEnumerator(String [] s)
        {
            array = s;
            count = 0;
        }

        public boolean hasMoreElements()
        {
            return count < array.length;
        }

        public Object nextElement()
        {
            synchronized (array)
            {
                if (count < array.length)
                    return array[count++];
            }
            // Reached once count equals the array length, as Enumeration requires.
            throw new NoSuchElementException("SortedEnumerator");
        }

    }
        
}
