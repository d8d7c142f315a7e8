package com.sap.xmii.common.ui;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * An "invertable" map allowing presentation of a map from one type to another.
 */
public class MnemonicMap implements Map {
    /**
     * The underlying map.
     */
    private Map charMap = new HashMap();

    /**
     * The reverse map.
     */
    private Map textMap = new HashMap();

    /** @see java.util.Map#size() */
    public int size() {
        // charMap and textMap hold the same pairs in opposite directions. Every mutator must
        // update both, or lookups drift apart.
        return this.charMap.size();
    }

    /** @see java.util.Map#clear() */
    public void clear() {
        this.charMap.clear();
        this.textMap.clear();
    }

    /** @see java.util.Map#isEmpty() */
    public boolean isEmpty() {
        return this.charMap.isEmpty();
    }

    /** @see java.util.Map#containsKey(java.lang.Object) */
    public boolean containsKey(final Object key) {
        return this.charMap.containsKey(key);
    }

    /** @see java.util.Map#containsValue(java.lang.Object) */
    public boolean containsValue(final Object value) {
        return this.textMap.containsKey(value);
    }

    /** @see java.util.Map#values() */
    public Collection values() {
        // Returns the reverse map's keys, the same objects as the forward map's values.
        return this.textMap.keySet();
    }

    /** @see java.util.Map#putAll(java.util.Map) */
    public void putAll(final Map t) {
        for (final Iterator i = t.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();

            // Invert the order here --- because our map is reversed
            this.textMap.put(entry.getValue(), entry.getKey());
            this.charMap.put(entry.getKey(), entry.getValue());
        }
    }

    /** @see java.util.Map#entrySet() */
    public Set entrySet() {
        return this.charMap.entrySet();
    }

    /** @see java.util.Map#keySet() */
    public Set keySet() {
        return this.charMap.keySet();
    }

    /** @see java.util.Map#get(java.lang.Object) */
    public Object get(final Object key) {
        return this.charMap.get(key);
    }

    /**
     * Get the character value for a given text.
     * 
     * @param text
     *            The text key to use when looking up the character value.
     * @return The character associated with thet key.
     */
    public Character getMnemonic(final String text) {
        return ((Character) this.textMap.get(text));
    }

    /**
     * Get the text value for a given character.
     * 
     * @param mnemonic
     *            The character value to use in looking up the text.
     * @return The key for the value.
     */
    public String getText(final Character mnemonic) {
        return ((String) this.charMap.get(mnemonic));
    }

    /** @see java.util.Map#remove(java.lang.Object) */
    public Object remove(final Object key) {
        final Object val = this.charMap.get(key);

        this.charMap.remove(key);
        this.textMap.remove(val);

        return (val);
    }

    /** @see java.util.Map#put(java.lang.Object, java.lang.Object) */
    public Object put(final Object key, final Object value) {
        // Returns the key rather than the previous value, unlike the Map contract. A key
        // previously paired with another value leaves that stale entry in textMap.
        this.charMap.put(key, value);
        this.textMap.put(value, key);

        return (key);
    }

    /**
     * Put a value into the map.
     * 
     * @param value
     *            The character value to assocate with the text.
     * @param key
     *            The text to associate with the character.
     * @return The key that was input.
     */
    public Object put(final char value, final String key) {
        // Both the character and the text are stored upper-case, with English rules used for the
        // text, so 'a' and "file" are stored as 'A' and "FILE". Lookups must use upper-case.
        final Character chValue = new Character(Character.toUpperCase(value));
        
        this.textMap.put(key.toUpperCase(Locale.ENGLISH), chValue);
        this.charMap.put(chValue, key.toUpperCase(Locale.ENGLISH));
        
        return (key);
    }
    
    
    /**
     * Put a value into the map.
     * 
     * @param value
     *            The int combination keycode with masks, to associate with the text.
     * @param key
     *            The text to associate with the character.
     * @return The key that was input.
     */
    public Object put( final int value, final String key) {
        // A value of zero or below stores a space as the mnemonic, so all such texts share the ' '
        // key in charMap, and the last one put wins.
        Character chValue = new Character(' ');

        if (value > 0) {
            chValue = new Character(Character.toUpperCase(MnemonicUtils.getCharForMnemonic(value)));
        }

        this.textMap.put(key.toUpperCase(Locale.ENGLISH), chValue);
        this.charMap.put(chValue, key.toUpperCase(Locale.ENGLISH));
    
        return (key);    
    }
}
