package com.sap.lhcommon.common;

/**
 * A query parameter of a template: its name, its value and whether it belongs to the query or
 * to the display part of the template. Parameters are equal when their names are, and sort by
 * name.
 */
public class ParameterData implements Comparable<ParameterData>
{
    private String paramName;
    private String paramValue;
    private boolean display;
    private boolean query;

    public ParameterData()
    {
    }

    public String getParamName()
    {
        return this.paramName;
    }

    public void setParamName(String paramName)
    {
        this.paramName = paramName;
    }

    public String getParamValue()
    {
        return this.paramValue;
    }

    public void setParamValue(String paramValue)
    {
        this.paramValue = paramValue;
    }

    public boolean isDisplay()
    {
        return this.display;
    }

    public void setDisplay(boolean display)
    {
        this.display = display;
    }

    public boolean isQuery()
    {
        return this.query;
    }

    public void setQuery(boolean query)
    {
        this.query = query;
    }

    public int compareTo(ParameterData other)
    {
        String a = (this.paramName == null) ? "" : this.paramName;
        String b = (other.paramName == null) ? "" : other.paramName;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ParameterData))
            return false;
        String other = ((ParameterData) obj).paramName;
        return (this.paramName == null) ? other == null : this.paramName.equals(other);
    }

    @Override
    public int hashCode()
    {
        return (this.paramName == null) ? 0 : this.paramName.hashCode();
    }
}
