/*
 * Runs a loop node's first child repeatedly while CurrentItem is at most MaxIterations and Break
 * is false, writing the advanced CurrentItem after each pass. initialize sets CurrentItem to 0
 * before base initialization, and doExecute turns 0 into 1, so counting starts at 1. In debug mode
 * the limits are read again after each pass so changes made while paused take effect.
 */
package com.sap.xmii.bls.executables.controls;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.BaseControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.executables.controls.dialogs.WhileLoopDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Inputs;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.List;
import java.util.Map;

/**
 * Implements a while loop in the XMII workflow processor.
 */
@ConfigurationDialog(
	dialogClass = WhileLoopDialog.class, 
	localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
@Inputs(names = {WhileLoop.PARAM_BREAK, WhileLoop.PARAM_MAXITER, WhileLoop.PARAM_CURRENT},
		types = {VariantDataTypes.BOOLEAN, VariantDataTypes.INTEGER, VariantDataTypes.INTEGER})
public class WhileLoop extends BaseControl
{
    private static final long serialVersionUID = 1L;
    public static final String TYPE = "WhileRepeater";
    public static final String ACTION_TYPE = "WhileRepeaterAction";
    public static final String PARAM_BREAK = "Break";
    public static final String PARAM_MAXITER = "MaxIterations";
    // Default cap of 256 passes when MaxIterations is not configured.
    public static final long DEFAULTVAL_MAXITER = 256;
    public static final String PARAM_CURRENT = "CurrentItem";
    
	/**
	 * Creates an instance of the WhileLoop control, and sets
	 * defaults and icons so that it can be instantiated
	 * in a worklow.
	 */
    public WhileLoop()
    {
        super(TYPE, ACTION_TYPE);
        setDefaults(PARAM_BREAK, new VariantData(false));
        setDefaults(PARAM_MAXITER, new VariantData(DEFAULTVAL_MAXITER));
        // The configured default is 1, but initialize writes 0 at run start, which doExecute then
        // maps back to 1.
        setDefaults(PARAM_CURRENT, new VariantData(1));
        setIconPath("/com/sap/xmii/bls/executables/controls/icons/WhileRepeater.png");
    }
    
    /**
     * Runs the loop child until Break is set or the current item
     * exceeds MaxIterations. In debug mode the limits are re-read
     * after every iteration.
     */
    @Override
    public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
    {
        List<ISequence> children = getChildNodes();
                
        if (children != null && children.size() > 0)
        {        
            ISequence loopChild = children.get(0);
            
            // allowBreaks decides whether MaxIterations and CurrentItem are re-read inside the
            // loop.
            boolean inDebug =instance.allowBreaks();
            
            VariantData vdMax = getValue(instance, PARAM_MAXITER);
            VariantData vdCurrent = getValue(instance, PARAM_CURRENT);
            VariantData vdBreak = getValue(instance, PARAM_BREAK);

            boolean brk = vdBreak.booleanValue();
            long current = vdCurrent.longValue();
            long max = vdMax.longValue();
            
            
            // Example: after initialize, current is 0 and becomes 1; with max 3 the child runs at
            // 1, 2 and 3, current reaches 4 and the loop ends, leaving CurrentItem at 4.
            if (current == 0)
            {
                current = 1;
                setValue(instance, PARAM_CURRENT, new VariantData(current));
            }
            
            // Success is set before looping, so it is true even when no pass runs.
            setValue(instance, "Success", new VariantData(true));

            // If Break is already true or current exceeds max on entry, the child never runs; a
            // MaxIterations of 0 gives no passes.
            while (current <= max && !brk)
            {
                runner.runSequence(loopChild, instance);
                current++;
                setValue(instance, PARAM_CURRENT, new VariantData(current));
                // Break is read after each child run, so the child can stop the loop by setting
                // it.
                vdBreak = getValue(instance, PARAM_BREAK);
                brk = vdBreak.booleanValue();
                // Outside debug mode max stays as read before the loop; in debug mode current is
                // read back from the variable just written, so edits made while paused are used.
                if (inDebug)
                {
	                vdMax = getValue(instance, PARAM_MAXITER);
	                vdCurrent = getValue(instance, PARAM_CURRENT);
	                current = vdCurrent.longValue();
	                max = vdMax.longValue();
                }
            }
        }
        return true;
    }
    
    @Override
    public Named cloneNamed()
    {
        WhileLoop node = new WhileLoop();
        copy(this, node);
        return node;
    }
    
    @Override
    public void initialize(ITransactionInstance instance, Map<VariableName, VariantData> initParams)
    {
        try
        {
            // CurrentItem is reset before the base initialization; a conversion failure is logged
            // and initialization still continues.
            setValue(instance, PARAM_CURRENT, new VariantData(0));
        }
        catch (DataConversionException e)
        {
            instance.log(LogLevel.ERROR, "Conversion error in while loop initialization.", e);
        }
        
        super.initialize(instance, initParams);
    }

    // Left empty: this control adds no dynamic configuration values.
    @Override
    public void initializeConfiguration(IActionConfiguration configuration) throws Exception
    {

    }
}
