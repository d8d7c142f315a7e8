package com.sap.xmii.applet.grid.base;

/**
 * Container for value objects. This is distinct from raw objects in the table model.
 * The {@link #stringValue} will always be the value displayed in a cell.  The 
 * {@link #objectValue} will be used when the value must be converted to another
 * data type.  The {@link #contextValue} is used where the interpretation of the 
 * {@link #objectValue} depends on data elsewhere as well.
 * 
 * This class also implements the capability of natural ordering through {@link Comparable} 
 * if the embedded value is also {@link Comparable}.
 */
public class CellValue implements Comparable<CellValue>
{
    private String stringValue;

    private Object objectValue;

    private Object contextValue;

    public CellValue(String display, Object data)
    {
        this(display, data, null);
    }

    public CellValue(String display, Object data, Object contextValue)
    {
        this.stringValue = display;
        this.objectValue = data;
        this.contextValue = contextValue;
    }

    /**
     * Get the string value used to display this cell.
     * 
     * @return The string value
     */
    public String getStringValue()
    {
        // Null display text becomes an empty string, so display code never has to test for null.
        if (stringValue == null)
        {
            return "";
        }
        return stringValue;
    }

    /**
     * Return the object value.
     * @return The object value
     */
    public Object getObjectValue()
    {
        return objectValue;
    }

    /**
     * If the contextValue was set, returns it, otherwise returns the object
     * value.
     * 
     * @return The context value, or the object value if no context value is set
     */
    public Object getContextValue()
    {
        // Null means no context was given, so callers always get a usable value unless the object
        // value is null too.
        if (contextValue == null)
        {
            return objectValue;
        }
        return contextValue;
    }

    /**
     * Return the string value. Because {@link javax.swing.JTable} is using the to-string
     * value to format cells, we interpose here.
     */
    @Override
    public String toString()
    {
        // JTable shows this text in the cell, so it must match getStringValue.
        if (stringValue == null)
        {
            return "";
        }
        return stringValue;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        if (!(o instanceof CellValue))
        {
            return false;
        }
        // A cell with a null object value is never equal to another cell, even one that also holds
        // null, though it is still equal to itself.
        if (objectValue != null)
        {
            return objectValue.equals(((CellValue) o).objectValue);
        }
        return false;

    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public int compareTo(CellValue cv)
    {
        if (cv == this)
        {
            return 0;
        }
        // Two null object values compare as equal, which is not matched by equals above.
        if (objectValue == null && cv.objectValue == null)
        {
            return 0;
        }
        if (objectValue == null)
        {
            // Nulls always sort before non-null
            return -1;
        }
        if (cv.objectValue == null)
        {
            // Nulls always sort before non-null
            return 1;
        }
        // Both values must be Comparable; the left value's compareTo decides, so mixed types such
        // as an Integer against a String throw ClassCastException.
        if (objectValue instanceof Comparable && cv.objectValue instanceof Comparable)
        {
            return ((Comparable) objectValue).compareTo(cv.objectValue);
        }
        // At least one object does not implement comparable
        if (objectValue instanceof Comparable)
        {
            return -1;
        }
        if (cv.objectValue instanceof Comparable)
        {
            return 1;
        }
        return getStringValue().compareTo(cv.getStringValue());
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash uses only the object value, matching equals.
        result = prime * result + ((objectValue == null) ? 0 : objectValue.hashCode());
        return result;
    }
}
