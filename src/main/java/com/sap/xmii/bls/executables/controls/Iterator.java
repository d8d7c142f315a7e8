/*
 * Walks the list held in Source and runs the first child sequence once per element, setting
 * CurrentItem before each pass and ItemCount to the list size up front. Break is re-read after
 * each pass, so the child can stop the walk. An empty list resets ItemCount, CurrentItem and
 * LastErrorMessage instead. A TransactionTerminationException is rethrown; any other failure is
 * logged and its message is stored in LastErrorMessage, and the node still returns true.
 * initialize clears CurrentItem and LastErrorMessage before the base initialization, and
 * convertTypes coerces ItemCount to long.
 */
package com.sap.xmii.bls.executables.controls;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.BaseControl;
import com.sap.xmii.bls.engine.INodeRunner;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.exceptions.TransactionTerminationException;
import com.sap.xmii.bls.sdk.DetectNameChanges;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Inputs;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implementation of iterating logic block.
 * 
 */
@Inputs(names = { "ItemCount", "CurrentItem", "Break", "Source" },
		types = { VariantDataTypes.INTEGER, VariantDataTypes.STRING, VariantDataTypes.BOOLEAN, VariantDataTypes.LIST })
@Outputs(names = { "LastErrorMessage" }, types = { VariantDataTypes.STRING })
@DetectNameChanges(names = { "Source" })
public class Iterator extends BaseControl
{
	private static final long serialVersionUID = 1L;
	/** Type name of the node. */
	public final static String TYPE = "Iterator";
	/** Action type of the node. */
	public final static String ACTION_TYPE = "IteratorAction";
	/** Name of parameter with break signal. */
	public final static String BREAK_PARAM = "Break";
	/** Name of parameter with number of iterated elements. */
	public final static String ITEM_COUNT_PARAM = "ItemCount";
	/**
	 * Name of parameter with current step result.
	 */
	public final static String CURRENT_ITEM_PARAM = "CurrentItem";
	/**
	 * Name of parameter with input source.
	 */
	public final static String SOURCE_PARAM = "Source";
	/**
	 * Name of parameter with last error message
	 */
	public final static String LAST_ERROR_MESSAGE = "LastErrorMessage";

	/**
	 * Creates an iterator with default attributes.
	 */
	public Iterator()
	{
		super(Iterator.TYPE, Iterator.ACTION_TYPE);
		try
		{
			// If building the LIST default fails, the fallback is a LIST-typed VariantData created
			// without an initial value.
			this.setDefaults(SOURCE_PARAM, VariantData.createVariantDataByType(VariantDataTypes.LIST, ""));
		}
		catch (DataConversionException e)
		{
			this.setDefaults(SOURCE_PARAM, new VariantData(VariantDataTypes.LIST));
		}
		this.setDefaults(BREAK_PARAM, new VariantData(false));

		setIconPath("/com/sap/xmii/xacute/actions/resources/icons/Repeater.png");
	}

	@Override
	public boolean shouldExecuteLink(VariableName link)
	{
		// Every link is reported as executable, whatever its name.
		return true;
	}

	@Override
	public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
	{
		List<ISequence> children = getChildNodes();
		if (children != null)
		{
			if (children.size() > 0)
			{
				ISequence loopChild = children.get(0);
				boolean inDebug = instance.allowBreaks();
				VariantData vdSource = getValue(instance, SOURCE_PARAM);
				VariantData vdBreak = getValue(instance, Iterator.BREAK_PARAM);
				getValue(instance, LAST_ERROR_MESSAGE);

				// Break is read before the first element, so a value of true up front skips the
				// walk.
				boolean brk = vdBreak.booleanValue();
				List<PrimitiveVariantData> sourceList = new ArrayList<PrimitiveVariantData>();
				try
				{
					sourceList = vdSource.listValue();
					if (sourceList.size() > 0)
					{
						ListIterator<PrimitiveVariantData> iter = sourceList.listIterator();
						
						// Success and ItemCount are written only for a non-empty list; for
						// example, a list of 3 items sets ItemCount 3 and runs the child at most 3
						// times.
						this.setValue(instance, "Success", new VariantData(true));

						this.setValue(instance, Iterator.ITEM_COUNT_PARAM, new VariantData(sourceList.size()));
						
						while (iter.hasNext() && !brk)
						{
							// Each element is wrapped in a new VariantData before it is stored as
							// CurrentItem.
							VariantData value = new VariantData(iter.next());
							this.setValue(instance, Iterator.CURRENT_ITEM_PARAM, value);
							runner.runSequence(loopChild, instance); // only the first child is run
							// Re-reading Break after each pass lets the child stop the walk;
							// remaining elements are skipped.
							vdBreak = getValue(instance, Iterator.BREAK_PARAM);
							brk = vdBreak.booleanValue();
						}
					}
					else
					{
						// An empty list resets the outputs but does not write Success.
						setValue(instance, Iterator.ITEM_COUNT_PARAM, new VariantData(0));
						setValue(instance, Iterator.CURRENT_ITEM_PARAM, new VariantData());
						setValue(instance, LAST_ERROR_MESSAGE, new VariantData(""));

					}

					if (inDebug)
					{
						vdSource = getValue(instance, SOURCE_PARAM);
						vdBreak = getValue(instance, Iterator.BREAK_PARAM);
						sourceList = vdSource.listValue();
						brk = vdBreak.booleanValue();
					}
				}
				catch (TransactionTerminationException t)
				{
					// Termination is passed on so the transaction can stop; every other exception
					// is only logged and recorded below.
					throw t;
				}
				catch (Exception e)
				{
					instance.log(LogLevel.ERROR, "Error during iterator execution.", e);
					// LastErrorMessage holds the localized message of the failure, and execution
					// continues with a true result.
					setValue(instance, LAST_ERROR_MESSAGE, new VariantData(e.getLocalizedMessage()));
				}
			}
		}


		return true;
	}

	@Override
	public void initialize(ITransactionInstance instance, Map<VariableName, VariantData> initParams)
	{
		try
		{
			// Outputs are reset before the base initialization; failures here are logged and do
			// not stop it.
			setValue(instance, CURRENT_ITEM_PARAM, new VariantData());
			setValue(instance, LAST_ERROR_MESSAGE, new VariantData(""));
		}
		catch (DataConversionException e)
		{
			instance.log(LogLevel.ERROR, "Conversion error in while loop initialization.", e);
		}
		catch (Exception e)
		{
			instance.log(LogLevel.ERROR, "Conversion error in while loop initialization.", e);
		}
		super.initialize(instance, initParams);
	}

	@Override
	public Named cloneNamed()
	{
		Iterator node = new Iterator();
		BaseControl.copy(this, node);
		return node;
	}

	/**
	 * Converts the item count parameter to long.
	 * 
	 * @return the given parameters
	 */
	@Override
	protected Map<VariableName, VariantData> convertTypes(Map<VariableName, VariantData> parameters)
	{
		try
		{
			VariableName name = new VariableName(this.getName(), ITEM_COUNT_PARAM);
			if (parameters != null)
			{
				VariantData value = parameters.get(name);
				if (value != null)
				{
					// ItemCount is converted to LONG in place. A null map or a missing entry is
					// left as it is, and conversion failures are ignored.
					value.changePrimaryType(VariantDataTypes.LONG, true);
				}
			}
		}
		catch (DataConversionException e)
		{
		}
		return parameters;
	}
}
