/*
 * Holds repeater variable content as XML-typed variant data and lets it serve as a reference
 * variable. Both set and setVariableValue replace the stored XML, and convertFromXml derives
 * scalar values from the text of that XML node when asked.
 */
package com.sap.xmii.bls.util;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.bls.sdk.ReferenceVariable;

/**
 * The class storing the content of Repeater-typed variables. Such variables are always bound as reference variables.
 * 
 *
 */
public class RepeaterVariantData extends VariantData implements ReferenceVariable {

    public static final long serialVersionUID = 0;
    
    /**
     * Generates new RepeaterVariantData instance.
     */
    public RepeaterVariantData() throws DataConversionException {
        // Starts with the XML type, so xmlValue() holds the data that later conversions read.
        super(VariantDataTypes.XML);
    }
    
    public void set( XMLDataType xmlValue ) {
        super.resetValue(xmlValue);
    }

    protected boolean convertFromXml (VariantDataTypes toType, boolean force) throws DataConversionException {
        
        boolean succeeded = false;
        
        
        // Converts only when the bit for toType is not already set in the inherited types mask;
        // otherwise the method returns false and leaves the value untouched.
        if ((this.types & toType.getBitValue()) == 0) {
            // The scalar cases parse this extracted text through ConversionUtil; for example, text
            // "42" converted to INTEGER stores Integer 42.
            String val = XMLUtil.extractText(this.xmlValue().getNode());
            
            switch (toType) {
                case BOOLEAN :
                    setValue (new Boolean (ConversionUtil.stringToBoolean (val)));
                    succeeded = true;
                    break;
                case BYTE :
                    setValue (new Byte (ConversionUtil.stringToByte(val)));
                    succeeded = true;
                    break;
                case INTEGER :
                    setValue (new Integer (ConversionUtil.stringToInteger(val)));
                    succeeded = true;
                    break;
                // Binary conversion is handed to the base class instead of parsing the text.
                case BINARY :
                    succeeded = super.convertFromXml (toType, force);
                    break;
                case STRING :
                    setValue (val);
                    succeeded = true;
                    break;
                case CALENDAR :
                    setValue (ConversionUtil.stringToCalendar (val));
                    succeeded = true;
                    break;
                case LONG :
                    setValue (new Long (ConversionUtil.stringToLong(val)));
                    succeeded = true;
                    break;
                case FLOAT :
                    setValue (new Float (ConversionUtil.stringToFloat(val)));
                    succeeded = true;
                    setValue(val);
                    break;
                case DOUBLE :
                    setValue (new Double (ConversionUtil.stringToDouble(val)));
                    succeeded = true;
                    break;
                case SHORT :
                    setValue (new Short (ConversionUtil.stringToShort(val)));
                    succeeded = true;
                    break;

            }

        }
        // Types not listed in the switch, such as XML itself, leave succeeded false.
        return succeeded;
    }

    /**
     * Copies the XML value of the given variant into this one through set, and reports false as
     * the change flag.
     */
    public boolean setVariableValue (VariantData value) throws DataConversionException {
        this.set(value.xmlValue());
        return false;
    }
}
