package com.sap.lhcommon.collection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList whose set(index, value) grows the list with null elements as far as the index
 * when the index lies beyond its end, instead of failing.
 */
public class GrowingArrayList<T> extends ArrayList<T>
{
    private static final long serialVersionUID = 1L;

    public GrowingArrayList()
    {
    }

    public GrowingArrayList(int initialCapacity)
    {
        super(initialCapacity);
    }

    public GrowingArrayList(Collection<? extends T> items)
    {
        super(items);
    }

    @Override
    public T set(int index, T value)
    {
        while (size() <= index)
        {
            add(null);
        }
        return super.set(index, value);
    }
}
