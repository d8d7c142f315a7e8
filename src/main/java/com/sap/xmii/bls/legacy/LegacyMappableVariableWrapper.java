package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

/** Class for wrapping a prior version BLS legacy variable
 */
public class LegacyMappableVariableWrapper implements ITransactionVariable
{
    private IMappable mappable;
    private final String name;
    /**
     * Only values whose variant type is in this set are returned. A null set makes getSubValues
     * throw once it meets a non-null value.
     */
    private Set<VariantDataTypes> types;
    private Transaction transaction;
    
    /** Creates a new instance of LegacyMappableVariableWrapper using the specified underlying 
     * implementation of IMappable.
     * @param mappable The underlying implementation of IMappable to be wrapped.
     * @param name The name of the wrapper.
     * @param transaction The transaction containing the variables to wrap.
     * @param types The variant data types to return. Null values are skipped.
     */
    public LegacyMappableVariableWrapper(IMappable mappable, String name, 
            Transaction transaction, Set<VariantDataTypes> types)
    {
        this.name = name;
        this.mappable = mappable;
        this.types = types;
        this.transaction = transaction;
    }

    public ImageIcon getIcon()
    {
        // Builds a new icon on every call from a classpath resource.
        return new ImageIcon(getClass().getResource("/com/sap/xmii/xacute/editors/transaction/" + 
                "resources/icons/Object.png"));
    }

    public String getName()
    {
        return name;
    }

    public List<NamedVariantData> getSubValues()
    {
        // Inputs are collected first and outputs second. A name that appears in both is added
        // twice.
        List<NamedVariantData> values = new ArrayList<NamedVariantData>();
        
        for (String input : mappable.Inputs(transaction))
        {
            Object value = mappable.Get(transaction, input);
            // Null values are skipped before conversion, and conversion failures are dropped
            // silently.
            if (value == null)
                continue;
            try
            {
                NamedVariantData val = new NamedVariantData(input, value);
                if (types.contains(val.getType()))
                {
                    values.add(val);
                }
            }
            catch (DataConversionException dcex)
            {
                
            }
        }
        
        for (String output : mappable.Outputs(transaction))
        {
            Object value = mappable.Get(transaction, output);
            if (value == null)
                continue;
            try
            {
                NamedVariantData val = new NamedVariantData(output, value);
                if (types.contains(val.getType()))
                {
                    values.add(val);
                }
            }
            catch (DataConversionException dcex)
            {
                
            }
        }
        
        return values;
    }
    
}
