package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ReferenceVariable;

import java.util.Calendar;

/**
 * Variant data retrieved from action queries regarding query template variables.
 * 
 * 
 */
public class IllumQueryTemplateVariantData extends VariantData implements ReferenceVariable
{
    private static final long serialVersionUID = 1L;

    /**
     * Set on every assignment, recording whether the last value came from outside template
     * variables.
     */
    private boolean wasLinked = false;

    private ILogWriter logger;

    private final String name;

    /**
     * string constructor
     * @param logger
     * @param name
     * @param value
     *
     */
    public IllumQueryTemplateVariantData(ILogWriter logger, String name, String value)
    {
        super(value);
        this.logger = logger;
        this.name = name;
    }

    /**
     * calendar constructor
     * @param logger
     * @param name
     * @param value
     * @throws DataConversionException
     */
    public IllumQueryTemplateVariantData(ILogWriter logger, String name, Calendar value) throws DataConversionException
    {
        super(value);
        this.logger = logger;
        this.name = name;
    }

    @Override
    public boolean setVariableValue(VariantData value) throws DataConversionException
    {
        if (this.logger != null)
            this.logger.log(LogLevel.DEBUG, "Modifying IllumQuery template variable " + this.name + " = " + value.stringValue());
        boolean linked = true;
        if (value instanceof IllumQueryTemplateVariantData)
            linked = false;

        this.wasLinked = linked;
        // Stored as a string whatever the source type, so a calendar value loses its type.
        this.set(value.stringValue());
        
        return true;
    }

    /**
     * @return true if this was set from a value that is not another query template variable, false otherwise
     */
    public boolean isLinkValue()
    {
        return wasLinked;
    }

    @Override
    public String toString()
    {
        // Shown as name=value, which is what log messages print.
        return this.name + "=" + super.toString();
    }
}
