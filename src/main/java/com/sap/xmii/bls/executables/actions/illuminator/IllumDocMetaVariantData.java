/*
 * Variable bound to one date attribute of an IllumDocAccompanimentData. Setting it converts the
 * incoming value to a Calendar, writes StartDate or EndDate on the parent document according to
 * its type, and keeps the date as its own value.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.Nameable;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ReferenceVariable;

import java.util.Calendar;

/**
 * Variable that forwards start and end dates to its parent illuminator document
 * 
 * 
 */
public class IllumDocMetaVariantData extends NamedVariantData implements Nameable, ReferenceVariable
{
    private static final long serialVersionUID = 1L;
    /**
     * Document that receives the date writes; it is set once by the constructor.
     */
    private IllumDocAccompanimentData parent;

    private final IllumDocMetaType type;

    /**
     * Sets the date on this variable and on the parent document
     */
    @Override
    public boolean setVariableValue(VariantData value)
    {
        // The value is cast to PrimitiveVariantData. A DataConversionException skips both updates.
        // A null date still clears this variable but leaves the parent's attribute unchanged, and
        // true is returned in every case.
        switch (this.type)
        {
            case StartDate:
            {
                Calendar date = null;
                try
                {
                    date = ((PrimitiveVariantData)value).calendarValue();
                    if (date != null)
                    {
                        parent.setStartDate(date);
                    }
                    this.set(date);
                }
                catch (DataConversionException e)
                {

                } // ignore values that can't be converted
                break;
            }
            case EndDate:
            {
                Calendar date = null;
                try
                {
                    date = ((PrimitiveVariantData)value).calendarValue();
                    if (date != null)
                    {
                        parent.setEndDate(date);
                    }
                    this.set(date);
                }
                catch (DataConversionException e)
                {

                } // ignore values that can't be converted
                break;
            }
        }
        return true;
    }

    /**
     * The constructor is package-private, so only code in this package creates these variables for
     * a parent document.
     */
    IllumDocMetaVariantData(IllumDocAccompanimentData parent, IllumDocMetaType type, String name, VariantData value)
            throws DataConversionException
    {
        super(name, value);

        this.parent = parent;
        this.type = type;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }
}
