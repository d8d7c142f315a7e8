/*
 * Runs the first child sequence once for each counter value from From toward To in increments of
 * Step, publishing the counter as CurrentItem before each pass. The sign of Step picks the
 * direction: up while the counter is at most To, down while it is at least To. After each pass
 * Break is re-read, so the child can end the loop. When the instance allows breaks, From, To and
 * Step are also re-read after each pass.
 */
package com.sap.xmii.bls.executables.controls;

import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.bls.engine.BaseControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.executables.controls.dialogs.ForNextRepeaterDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Inputs;

import java.util.List;

/**
 * Implementation of loop block with three integer inputs: From, To and Step.
 * 
 */
@ConfigurationDialog(dialogClass = ForNextRepeaterDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
@Inputs(names = { "From", "To", "Step", "Break", "CurrentItem" },
		types = { VariantDataTypes.INTEGER, VariantDataTypes.INTEGER, VariantDataTypes.INTEGER, VariantDataTypes.BOOLEAN, VariantDataTypes.INTEGER })
public class ForNextRepeater extends BaseControl
{
	private static final long serialVersionUID = 1L;
	/**
	 * type name of node
	 */
	public final static String TYPE = "ForNextRepeater";
	/**
	 * action type
	 */
	public final static String ACTION_TYPE = "ForNextRepeaterAction";
	/**
	 * start value of the loop counter
	 */
	public final static String FROM_PARAM = "From";
	/**
	 * end value of the loop counter
	 */
	public final static String TO_PARAM = "To";
	/**
	 * increment of the loop counter
	 */
	public final static String STEP_PARAM = "Step";
	/**
	 * value creates state of break during loop
	 */
	public final static String BREAK_PARAM = "Break";
	/**
	 * current value of the loop counter
	 */
	public final static String CURRENT_ITEM_PARAM = "CurrentItem";

	/**
	 * Default constructor which Initializes block with default parameters and
	 * icon.
	 */
	public ForNextRepeater()
	{
		super(ForNextRepeater.TYPE, ForNextRepeater.ACTION_TYPE);
		// With these defaults (From 0, To 0, Step 1) a configured loop makes exactly one pass,
		// with CurrentItem 0.
		setDefaults(FROM_PARAM, new VariantData(0));
		setDefaults(TO_PARAM, new VariantData(0));
		setDefaults(STEP_PARAM, new VariantData(1));
		setDefaults(BREAK_PARAM, new VariantData(false));
		setIconPath("/com/sap/xmii/bls/executables/controls/icons/ForNextRepeater.png");
	}

	@Override
	public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
	{
		// Without a child nothing runs and Success is not written.
		List<ISequence> children = getChildNodes();
		if (children != null)
		{
			if (children.size() > 0)
			{
				ISequence loopChild = children.get(0);
				int i = 0;
				boolean inDebug = instance.allowBreaks();
				VariantData vdFrom = this.getValue(instance, FROM_PARAM);
				VariantData vdTo = this.getValue(instance, TO_PARAM);
				VariantData vdStep = this.getValue(instance, STEP_PARAM);
				VariantData vdBreak = this.getValue(instance, BREAK_PARAM);

				int from = vdFrom.intValue();
				int to = vdTo.intValue();
				int step = vdStep.intValue();
				// Break is checked before the first pass, so a value of true up front skips every
				// pass.
				boolean brk = vdBreak.booleanValue();

				// Success is set before looping, even when the bounds allow no pass.
				this.setValue(instance, "Success", new VariantData(true));

				// A positive step counts up; for example From 1, To 10, Step 3 gives passes 1, 4,
				// 7 and 10.
				if (step > 0)
				{
					for (i = from; i <= to && !brk; i += step)
					{
						this.setValue(instance, "CurrentItem", new VariantData(i));
						runner.runSequence(loopChild, instance);

						// Re-reading Break after each child run lets the child stop the loop; the
						// current pass always finishes first.
						vdBreak = this.getValue(instance, BREAK_PARAM);
						brk = vdBreak.booleanValue();

						// The counter i is not reset, so a new From has no effect once looping has
						// started; new To and Step values apply to the next test and increment.
						if (inDebug)
						{
							vdFrom = this.getValue(instance, FROM_PARAM);
							vdTo = this.getValue(instance, TO_PARAM);
							vdStep = this.getValue(instance, STEP_PARAM);

							from = vdFrom.intValue();
							to = vdTo.intValue();
							step = vdStep.intValue();
						}
					}
				}
				else
				{
					// A zero or negative step counts down; for example From 5, To 1, Step -2 gives
					// passes 5, 3 and 1.
					for (i = from; i >= to && !brk; i += step)
					{
						this.setValue(instance, "CurrentItem", new VariantData(i));
						runner.runSequence(loopChild, instance);
						vdBreak = this.getValue(instance, BREAK_PARAM);
						brk = vdBreak.booleanValue();

						if (inDebug)
						{
							vdFrom = this.getValue(instance, FROM_PARAM);
							vdTo = this.getValue(instance, TO_PARAM);
							vdStep = this.getValue(instance, STEP_PARAM);
							from = vdFrom.intValue();
							to = vdTo.intValue();
							step = vdStep.intValue();
						}
					}
				}
			}
		}

		return true;
	}

	@Override
	public Named cloneNamed()
	{
		ForNextRepeater node = new ForNextRepeater();
		BaseControl.copy(this, node);
		return node;
	}
}
