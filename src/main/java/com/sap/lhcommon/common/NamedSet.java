package com.sap.lhcommon.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ordered collection of named objects in which each name occurs once. Adding an object whose
 * name is already present replaces the earlier one in its place. Names are compared exactly.
 */
public class NamedSet<T extends Named> implements Iterable<T>, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    private ArrayList<T> items = new ArrayList<T>();

    public NamedSet()
    {
    }

    /**
     * Adds the object, or replaces the one of the same name.
     */
    public void add(T item)
    {
        int index = indexOf(item.getName());
        if (index >= 0)
            this.items.set(index, item);
        else
            this.items.add(item);
    }

    /**
     * Returns the object of the given name, or null.
     */
    public T get(String name)
    {
        int index = indexOf(name);
        return (index >= 0) ? this.items.get(index) : null;
    }

    public T get(int index)
    {
        return this.items.get(index);
    }

    public boolean contains(String name)
    {
        return indexOf(name) >= 0;
    }

    /**
     * Returns the position of the object of the given name, or -1.
     */
    public int indexOf(String name)
    {
        for (int i = 0; i < this.items.size(); i++)
        {
            String itemName = this.items.get(i).getName();
            if (itemName == null ? name == null : itemName.equals(name))
                return i;
        }
        return -1;
    }

    public boolean remove(String name)
    {
        int index = indexOf(name);
        if (index < 0)
            return false;
        this.items.remove(index);
        return true;
    }

    public boolean remove(T item)
    {
        return this.items.remove(item);
    }

    public int size()
    {
        return this.items.size();
    }

    public void clear()
    {
        this.items.clear();
    }

    public Iterator<T> iterator()
    {
        return this.items.iterator();
    }

    /**
     * Returns the objects by name, in the order of the set.
     */
    public Map<String, T> toMap()
    {
        Map<String, T> map = new LinkedHashMap<String, T>();
        for (T item : this.items)
        {
            map.put(item.getName(), item);
        }
        return map;
    }

    /**
     * Returns a new set holding the same objects.
     */
    @Override
    @SuppressWarnings("unchecked")
    public NamedSet<T> clone()
    {
        try
        {
            NamedSet<T> copy = (NamedSet<T>) super.clone();
            copy.items = new ArrayList<T>(this.items);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
