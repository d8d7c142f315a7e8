package com.sap.lhcommon.common;

import java.util.ArrayList;
import java.util.List;

import com.sap.lhcommon.exceptions.DataConversionException;

/**
 * A named value with the metadata of a transaction parameter: a description, the minimum and
 * maximum of its range, the source of its reference document and further named metadata.
 */
public class DescribedVariantData extends NamedVariantData implements Described
{
    private static final long serialVersionUID = 1L;

    private String description = "";
    private double minimum = 0.0;
    private double maximum = 0.0;
    private String source = "";
    private List<NamedVariantData> extendedMetadata = new ArrayList<NamedVariantData>();

    /**
     * Takes a copy of the value.
     */
    public DescribedVariantData(String name, VariantData value) throws DataConversionException
    {
        super(name, value);
    }

    public DescribedVariantData(String name, String value)
    {
        super(name, value);
    }

    public DescribedVariantData(String name, Object value) throws DataConversionException
    {
        super(name, value);
    }

    /**
     * Copies the value and its metadata.
     */
    public DescribedVariantData(DescribedVariantData other) throws DataConversionException
    {
        super(other.getName(), (VariantData) other);
        copyMetadata(other);
    }

    private void copyMetadata(DescribedVariantData other)
    {
        this.description = other.description;
        this.minimum = other.minimum;
        this.maximum = other.maximum;
        this.source = other.source;
        this.extendedMetadata = new ArrayList<NamedVariantData>(other.extendedMetadata);
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Double getMinimum()
    {
        return Double.valueOf(this.minimum);
    }

    public void setMinimum(double minimum)
    {
        this.minimum = minimum;
    }

    public Double getMaximum()
    {
        return Double.valueOf(this.maximum);
    }

    /**
     * Sets the maximum (the name is spelled as its callers spell it).
     */
    public void setMaximim(double maximum)
    {
        this.maximum = maximum;
    }

    /**
     * Returns the expression that the reference document of an XML value comes from.
     */
    public String getSource()
    {
        return this.source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    /**
     * Returns the java.sql.Types code of the value's type.
     */
    public int getSqlType()
    {
        return getType().getSqlType();
    }

    public List<NamedVariantData> getExtendedMetadata()
    {
        return this.extendedMetadata;
    }

    /**
     * Returns the extended metadata item of the given name, or null.
     */
    public NamedVariantData getExtendedMetadata(String name)
    {
        for (NamedVariantData item : this.extendedMetadata)
        {
            if (item.getName() != null && item.getName().equals(name))
                return item;
        }
        return null;
    }

    public void addExtendedMetadata(List<NamedVariantData> items)
    {
        if (items != null)
            this.extendedMetadata.addAll(items);
    }

    /**
     * Returns a copy of the value and its metadata under the new name.
     */
    @Override
    public NamedVariantData cloneNamed(String newName)
    {
        DescribedVariantData copy = new DescribedVariantData(newName, (String) null);
        copy.copyFrom(this);
        copy.copyMetadata(this);
        return copy;
    }
}
