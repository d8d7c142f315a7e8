/*
 * Presents a legacy Context as a transaction variable. It has the context's name, an icon chosen
 * from that name, and the context's items as named values. An item is listed only if its type is
 * in the allowed set. Items are read in index order, and null items and items whose value cannot
 * be converted are skipped.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

public class LegacyContextVariableWrapper implements ITransactionVariable
{
    private Context context;
    /**
     * Allowed value types. An empty set yields an empty list.
     */
    private Set<VariantDataTypes> types;
    public LegacyContextVariableWrapper(Context context, Set<VariantDataTypes> types)
    {
        super();
        this.context = context;
        this.types = types;
    }
    public ImageIcon getIcon()
    {
        // "Globals" maps to Globals.png, "Transaction" and "Local" both map to Transaction.png,
        // and a null or any other name maps to Object.png. The file is loaded from the classpath
        // icon folder.
        String image = null;
        String name = context.getName();
        if(name != null)
        {
            if(name.equals("Globals"))
            {
                image ="Globals.png";
            }
            else if (name.equals("Transaction"))
            {
                image = "Transaction.png";
            }
            else if (name.equals("Local"))
            {
                image = "Transaction.png";
            }
        }
        if(image == null)
        {
            image = "Object.png";
        }
        return new ImageIcon( getClass().getResource( "/com/sap/xmii/xacute/editors/transaction/resources/icons/" + image));
    }
    public String getName()
    {
        return context.getName();   
    }
    public List<NamedVariantData> getSubValues()
    {
        List<NamedVariantData> values = new ArrayList<NamedVariantData>();
        // Reads items by index from 0 up to size, so the list keeps the context's order.
        for(int i = 0; i < context.size(); i++)
        {
            ContextItem item = context.getContextItem( i );
            if(item != null)
            {
                try
                {
                    // The type filter is checked after conversion. A value that fails to convert
                    // is dropped without logging.
                    NamedVariantData value = new NamedVariantData( item.getName(), item.getValue() );
                    if(types.contains( value.getType( ) ))
                    {
                        values.add( value );
                    }
                }
                catch(DataConversionException e)
                {
                    
                }
            }
        }
        return values;
    }
}
