/*
 * Wraps a DescribedVariantData as a transaction property and adds a read-only flag and XML schema
 * settings (URI, element and a validation flag). Name, description, limits, source, type and
 * extended metadata are read through from the wrapped value. setValue swaps in a new value but
 * carries the old metadata across. cloneNamed builds a new property around a clone of the value.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.Described;
import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;

import java.util.List;

public class TransactionProperty implements Described {
    /**
     * Reported by isReadOnly and copied by cloneNamed; setValue does not consult it.
     */
    private final boolean readonly;
    private DescribedVariantData value;
    private String schemaUri;
    private String schemaElement;
    private boolean schemaValidation;

    @Override
    public String getDescription() {
        return this.value.getDescription();
    }

    public List<NamedVariantData> getExtendedMetadata() {
        return this.value.getExtendedMetadata();
    }

    public NamedVariantData getExtendedMetadata(String name) {
        return this.value.getExtendedMetadata(name);
    }

    public Double getMaximum() {
        return this.value.getMaximum();
    }

    public Double getMinimum() {
        return this.value.getMinimum();
    }

    @Override
    public String getName() {
        return this.value.getName();
    }

    public String getSource() {
        return this.value.getSource();
    }

    public int getSqlType() throws DataConversionException {
        return this.value.getSqlType();
    }

    public VariantDataTypes getType() {
        return this.value.getType();
    }

    public boolean isReadOnly() {
        return this.readonly;
    }

    /**
     * Returns the same object as getDescribedValue, typed as its VariantData base.
     */
    public VariantData getValue() {
        return getDescribedValue();
    }

    public DescribedVariantData getDescribedValue() {
        return this.value;
    }

    public String getSchemaUri() {
        return schemaUri;
    }

    public String getSchemaElement() {
        return schemaElement;
    }

    public boolean getSchemaValidation() {
        return schemaValidation;
    }

    public TransactionProperty(boolean readonly, DescribedVariantData value, String schemaUri, String schemaElement, boolean schemaValidation) {
        this.readonly = readonly;
        this.value = value;
        this.schemaUri = schemaUri;
        this.schemaElement = schemaElement;
        this.schemaValidation = schemaValidation;
    }

    /**
     * Wraps the given value in a new DescribedVariantData under the old name, then copies
     * description, max, min, source and extended metadata onto it. If conversion fails it returns
     * false, and the old value stays because the field is only reassigned after the constructor
     * succeeds.
     */
    public boolean setValue(VariantData value) {
        // The metadata is captured first because this.value is replaced below.
        String name = this.value.getName();
        String description = this.value.getDescription();
        Double max = this.value.getMaximum();
        Double min = this.value.getMinimum();
        String source = this.value.getSource();
        List<NamedVariantData> extended = this.value.getExtendedMetadata();

        try {
            this.value = new DescribedVariantData(name, value);
        }

        catch (DataConversionException e) {
            return false;
        }

        this.value.setDescription(description);
        this.value.setMaximim(max);
        this.value.setMinimum(min);
        this.value.setSource(source);
        this.value.addExtendedMetadata(extended);

        return true;
    }

    @Override
    public Named cloneNamed() {
        // Only the wrapped value is cloned; the schema strings and flags are copied as they are.
        return new TransactionProperty(this.readonly, (DescribedVariantData) this.value.cloneNamed(), this.schemaUri, this.schemaElement, schemaValidation);
    }

    @Override
    public String toString() {
        // Builds one bracketed line such as [name=...,desc=...,readonly=false,value=...];
        // getType() must be non-null here.
        StringBuilder builder = new StringBuilder();

        builder.append("[name=").append(this.getName());
        builder.append(",desc=").append(this.getDescription());
        builder.append(",source=").append(this.getSource());
        builder.append(",max=").append(this.getMaximum());
        builder.append(",min=").append(this.getMinimum());
        builder.append(",type=").append(this.getType().getName());
        builder.append(",uri=").append(this.getSchemaUri());
        builder.append(",elem=").append(this.getSchemaElement());
        builder.append(",validation=").append(this.getSchemaValidation());
        builder.append(",readonly=").append(this.readonly);
        builder.append(",value=").append(this.value.toString()).append("]");

        return builder.toString();
    }
}
