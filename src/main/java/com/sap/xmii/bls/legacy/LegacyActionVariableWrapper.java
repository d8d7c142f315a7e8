/*
 * Presents one legacy action as a transaction variable with a name, a 16×16 icon and a list of
 * named sub-values. Only values whose type is in the allowed type set are listed. getSubValues
 * asks the wrapped NewActionWrapper for the legacy action. If there is one and it is IMappable,
 * its inputs and then its outputs are read through the current transaction. If there is none, the
 * wrapper's static inputs, dynamic inputs, static outputs and dynamic outputs are read in that
 * order. Once a name has been added, later sources with the same name are skipped, and values that
 * fail conversion are dropped silently.
 */
package com.sap.xmii.bls.legacy;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.xacute.core.IMappable;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;

public class LegacyActionVariableWrapper implements ITransactionVariable
{
    /**
     * Source of the icon, the legacy action, the current transaction and the static and dynamic
     * values.
     */
    private NewActionWrapper wrapper;
    /**
     * Allowed value types. A value is listed only if its VariantData type is in this set, so an
     * empty set always yields an empty list.
     */
    private Set<VariantDataTypes> types;
    private final String name;
    
    public LegacyActionVariableWrapper(NewActionWrapper wrapper, String name, Set<VariantDataTypes> types)
    {
        super();
        this.name = name;
        this.wrapper = wrapper;
        this.types = types;
    }
    public ImageIcon getIcon()
    {
        // The icon comes from the wrapper's LoadIcon and is scaled to 16×16 pixels using the fast
        // scaling hint.
        Image iconPath = wrapper.LoadIcon();
        return new ImageIcon(iconPath.getScaledInstance(16, 16, Image.SCALE_FAST));
    }
    public String getName()
    {
        return name;   
    }
    /**
     * Builds a new list on each call. It holds no cache, so repeated calls reflect the wrapper's
     * current values.
     */
    public List<NamedVariantData> getSubValues()
    {
        List<NamedVariantData> values = new ArrayList<NamedVariantData>();
        // Records names that are already accepted. A name is added here only after its value
        // passes the type filter. If the first occurrence has a disallowed type, a later source
        // with the same name can still be listed.
        Set<String> names = new HashSet<String>();
        
        Object legAction = wrapper.getLegacyAction();
        if(legAction != null)
        {
            // A legacy action that exists but is not IMappable takes neither branch, and the
            // method returns an empty list.
            if( legAction instanceof IMappable)
            {
                IMappable mappable = (IMappable)legAction;
                Transaction currentTrx = wrapper.getCurrentTransaction();
                // Each input is read with Get on the current transaction and wrapped in
                // VariantData. If the wrapping throws DataConversionException, only that name is
                // skipped.
                for(String name : mappable.Inputs(currentTrx))
                {
                    try
                    {
                        if(!names.contains(name))
                        {
                            Object val =  mappable.Get(currentTrx, name);    
                            VariantData value = new VariantData(val);
                            if(types.contains(value.getType()))
                            {
                                values.add(new NamedVariantData(name, value));
                                names.add(name);
                            }
                        }
                    }
                    catch (DataConversionException e)
                    {}
                }
                // Outputs come after inputs. A property that appears in both lists and was already
                // accepted as an input is not listed twice.
                for(String name : mappable.Outputs(currentTrx))
                {
                    try
                    {
                        if(!names.contains(name))
                        {
                            Object val =  mappable.Get(currentTrx, name);    
                            VariantData value = new VariantData(val);
                            if(types.contains(value.getType()))
                            {
                                values.add(new NamedVariantData(name, value));
                                names.add(name);
                            }
                        }
                    }
                    catch (DataConversionException e)
                    {}
                }
            }
        }
        else
        {
            // Static values come from getStaticInput and getStaticOutput. Dynamic inputs and
            // outputs both come from getDynamicValue. The four loops run in a fixed order that
            // decides which source wins for a shared name.
            for(String name : wrapper.getStaticInputNames())
            {
                try
                {
                    if(!names.contains(name))
                    {
                        VariantData value =  wrapper.getStaticInput(name);    
                        if(types.contains(value.getType()))
                        {
                            values.add(new NamedVariantData(name, value));
                            names.add(name);
                        }
                    }
                }
                catch (DataConversionException e)
                {}
            }
            for(String name : wrapper.getDynamicInputNames())
            {
                try
                {
                    if(!names.contains(name))
                    {
                        VariantData value =  wrapper.getDynamicValue(name);    
                        if(types.contains(value.getType()))
                        {
                            values.add(new NamedVariantData(name, value));
                            names.add(name);
                        }
                    }
                }
                catch (DataConversionException e)
                {}
            }
            
            for(String name : wrapper.getStaticOutputNames())
            {
                try
                {
                    if(!names.contains(name))
                    {
                        VariantData value =  wrapper.getStaticOutput(name);    
                        if(types.contains(value.getType()))
                        {
                            values.add(new NamedVariantData(name, value));
                            names.add(name);
                        }
                    }
                }
                catch (DataConversionException e)
                {}
            }
            
            // This reads through the same getDynamicValue as the dynamic input loop, so a name
            // accepted there is skipped here.
            for(String name : wrapper.getDynamicOutputNames())
            {
                try
                {
                    if(!names.contains(name))
                    {
                        VariantData value =  wrapper.getDynamicValue(name);    
                        if(types.contains(value.getType()))
                        {
                            values.add(new NamedVariantData(name, value));
                            names.add(name);
                        }
                    }
                }
                catch (DataConversionException e)
                {}
            }
        }
        // The result is never null. It is empty when nothing matches the type set.
        return values;
    }
}
