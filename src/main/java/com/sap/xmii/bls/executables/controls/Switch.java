package com.sap.xmii.bls.executables.controls;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.BaseControl;
import com.sap.xmii.bls.engine.IDynamicChildControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.executables.controls.dialogs.SwitchDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.HasDynamicProperties;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IDynamicPropertyLoader;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Inputs;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a switch node that executes a particular child as
 * specified by the input string value. The strings are
 * defined using MatchValue1 ... MatchValueN where N is the
 * number of match values.
 */
@HasDynamicProperties(loader = Switch.class)
@ConfigurationDialog(
	dialogClass = SwitchDialog.class, 
	localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
@Inputs(names = {Switch.INPUT_PARAM, Switch.COUNT_PARAM}, types = {VariantDataTypes.STRING, VariantDataTypes.INTEGER})
@Outputs(names = {Switch.SELECTED_INDEX_PARAM}, types = VariantDataTypes.INTEGER)
public class Switch extends BaseControl implements IDynamicPropertyLoader, IDynamicChildControl
{
    private static final long serialVersionUID = 1L;
	public static final String INPUT_HEADER = "MatchValue";
    public static final String COUNT_PARAM = "MatchCount";
    public static final String SELECTED_INDEX_PARAM = "SelectedMatchIndex";
    public static final String INPUT_PARAM = "InputValue";
    public static final String TYPE = "Switcher";
    public static final String ACTION_TYPE = "SwitcherAction";
    
    /** current number of match values */
    public int count;

	/**
	 * Creates an instance of the Switch control, and sets
	 * defaults and icons so that it can be instantiated
	 * in a worklow.
	 */
	public Switch()
    {
	    super(TYPE, ACTION_TYPE);
	    setDefaults(INPUT_PARAM, new VariantData(""));
	    setDefaults(COUNT_PARAM, new VariantData(0));
	    setIconPath("/com/sap/xmii/bls/executables/controls/icons/Switcher.png");
	    count = 0;
    }

    /**
     * Executes the switch node for the specified transaction instance.
     *    Evaluate based on a matching switch - cases will be handled correctly.
     *    
     *    Expects:
     *    Inputs - value to match case (or Switch if that is a control data link)
     *    Outputs - Case holding point
     *    Conditional child(ren) - correspond positionally to links attached to the control (one child for each), provides switch
     *    
     *    Output: various based on conditional input
     */
	@Override
    public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
    {
	    List<ISequence> children = getChildNodes();
	        
        if (children != null && children.size() > 0)
        {
            VariantData vdCount = getValue(instance, COUNT_PARAM);
            // A MatchCount input that differs from the count set at initialize is fatal for legacy
            // transactions; otherwise it is logged and the initialize count is still used.
            if ((vdCount == null || vdCount.isNull()) || count != vdCount.intValue().intValue())
            {
            	if (instance.isLegacy())
            	{
	            	instance.log(LogLevel.FATAL, "Attempt to link in a different match count.");
	            	throw new TransactionTerminationException("Switch user error", instance.getUser().getName(), "Legacy Compatability", true);
            	}
            	else
            	{
            		instance.log(LogLevel.WARN, "Attempt to link in a different match count. Ignoring request. for transaction : " + instance.getOriginalPath());
            	}
            }
            
            // The offset is count + 1, which reserves one child per match value plus a final
            // default child.
            setOffset(count + 1);
            
            VariantData vdInput = getValue(instance, INPUT_PARAM);
            String input = vdInput.stringValue();
            
            // Matching is exact string equality. If two match values are equal, the later index
            // wins because it overwrites the map entry.
            Map<String,Integer> cases = new HashMap<String,Integer>();
            Integer branch = 0;
            int caseCount = 0;
                      
            for (int i=1; count >= i; i++)
            {
                String name = INPUT_HEADER + i;
                
                VariantData value = getValue(instance, name);
                
                if (value != null && !value.isNull())
                {                    
                    // Match values are 1-based in name but stored as 0-based child indexes; for
                    // example, MatchValue2 selects children.get(1).
                    cases.put(value.stringValue(), Integer.valueOf(i - 1));
                }
                else
                {
                    // no value
                    instance.log(LogLevel.WARN, "Could not match case '" + name + "' missing definition. for transaction : " + instance.getOriginalPath()); 
                }
                
                // caseCount also counts missing definitions, and nothing reads it afterward.
                caseCount++;
            }
             
            if (cases.containsKey(input))
            {
                branch = cases.get(input);
            }
            else
            {
                // A null branch marks no match and selects the default child at index count.
                branch = null;
            }
            
            setValue(instance, "Success", new VariantData(true));

            if (branch != null)
            {
            	// SelectedMatchIndex is 1-based. A matched branch whose child is missing still
            	// reports its index but runs nothing.
            	setValue(instance, SELECTED_INDEX_PARAM, new VariantData(branch.intValue() + 1));
        		if (branch < children.size())
        		{
		            ISequence conditionalChild = children.get(branch);    
		            
		        	runner.runSequence(conditionalChild, instance);    
        		}
            }
            else
            {
            	// With no match, SelectedMatchIndex is count + 1; for example, with 3 match values
            	// it reports 4 and runs children.get(3).
            	branch = Integer.valueOf(count);
	                
            	setValue(instance, SELECTED_INDEX_PARAM, new VariantData(branch.intValue() + 1));
            	
	                // just pick the last branch ...
	            if (count < children.size())
	            {
	            ISequence conditionalChild = children.get(count); 
	                
	            runner.runSequence(conditionalChild, instance);
	            }
            }
        }
       
        return true;
    }

	@Override
    public Named cloneNamed()
    {
	    Switch node = new Switch();
	    copy(this, node);
	    return node;
    }
	
	/**
	 * Creates the required input parameters
	 * for the switch based on the specified count.
	 * 
	 * Creates count inputs for the switch in the framework, e.g. $SwitchName.MatchValueX
	 * 
	 * @param configuration	the action configuration for the control node.
	 * @param count	the number of inputs to create.
	 */
	public static void setDynamicInputs(IActionConfiguration configuration, int count)
	{
		// Existing dynamic values are flushed first, so lowering the count removes the higher
		// MatchValue inputs.
		configuration.flushDynamicValues();
		
		for (int i=1; i<=count; i++)
		{
			configuration.setDynamicValue(INPUT_HEADER + i, new VariantData(""), true);
		}
	}
	
	/**
	 * Offsets the children of the Switch.
	 */
	@Override
	public void offsetChildren(ITransactionInstance instance)
	{
		VariantData count = getInitializationParameters().get(new VariableName(getName(), COUNT_PARAM));
		
		try
		{
	        setOffset(count.intValue().intValue() + 1);
		}
		catch (DataConversionException e)
		{
			instance.log(LogLevel.ERROR, "Switch: Offset Children", e);
		}
	}
	
	@Override
	public void initializeConfiguration(IActionConfiguration configuration) throws Exception
	{
		setDynamicInputs(configuration, getDefault(COUNT_PARAM).intValue());
	}
	
	@Override
	public boolean hasVariable(ITransactionInstance instance, VariableName name)
	{
		boolean result = super.hasVariable(instance, name);
		
		// MatchValueN is treated as present when N is at most MatchCount, even if it was never
		// registered. A non-numeric suffix makes parseLong throw, and that exception is not caught
		// here.
		if (!result && name.name.startsWith(INPUT_HEADER))
		{
		    String indexStr = name.name.substring(INPUT_HEADER.length(), name.name.length());
	        
	        long index = Long.parseLong(indexStr);
            
            VariantData vdCount = getParameters().get(new VariableName(getName(), COUNT_PARAM));
            
            try
            {
	            if (vdCount != null && !vdCount.isNull() && vdCount.longValue() >= index)
	            {
	            	result = true;
	            }
            }
            catch (Exception e)
            {
            	instance.log(LogLevel.ERROR, "Unable to find variable:" + name.name, e);
            }
		}
        
		return result;
	}

	@Override
	public void load(IActionConfiguration configuration)
	{
		if (configuration != null)
		{
			VariantData count = configuration.getStaticInput(COUNT_PARAM);
			
			if (count != null && !count.isNull())
			{
				try
				{
					setDynamicInputs(configuration, count.intValue());
				}
				catch (DataConversionException e) {}
			}
		}
	}
	
	/**
	 * Creates the switch variables for the transaction instance.
	 * 
	 * @param instance	the transaction instance.
	 */
	@Override
	public void initialize(ITransactionInstance instance, Map<VariableName, VariantData> initParams)
	{
		super.initialize(instance, initParams);
		
		VariantData value = getInitializationParameters().get(new VariableName(getName(), COUNT_PARAM));
		
		try
		{
			// count is fixed here for the rest of execution, and one empty string variable is
			// created for each MatchValue.
			count = value.intValue();
			
			for (int i=1; i<=count; i++)
			{
				VariableName variable = new VariableName(getName(), INPUT_HEADER + i);	
				
				instance.setVariable(variable, new VariantData(VariantDataTypes.STRING), false);
			}
		}
		catch (DataConversionException e)
		{
			instance.log(LogLevel.ERROR, "Unable to create initialization parameters.", e);
		}
		catch (InvalidVariableException e)
		{
			instance.log(LogLevel.ERROR, "Unable to create initialization parameters.", e);
		}
	}
}
