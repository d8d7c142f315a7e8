/*
 * Evaluates a configurable number of numbered boolean inputs, combined with AND or OR, writes the
 * result to Output and then runs the first child sequence when it is true or the second when it is
 * false. InputCount sets how many inputs exist. load and setDynamicInputs rebuild Input1..InputN
 * in the configuration from that count, and initialize creates matching instance variables. Before
 * execution, convertTypes coerces those inputs to boolean, and hasVariable accepts Inputk while k
 * is within the count.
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
import com.sap.xmii.bls.executables.controls.dialogs.ConditionalDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.HasDynamicProperties;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IDynamicPropertyLoader;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.Inputs;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.List;
import java.util.Map;

/**
 * Implementation of conditional substitution block.
 * 
 */
@HasDynamicProperties(loader = Conditional.class)
@ConfigurationDialog(dialogClass = ConditionalDialog.class, localizationType = ConfigurationDialogLabelLocalizationType.BUILT_IN)
@Inputs(names = { "Output", "InputCount", "LogicalAnd" },
		types = { VariantDataTypes.BOOLEAN, VariantDataTypes.INTEGER, VariantDataTypes.BOOLEAN })
public class Conditional extends BaseControl implements IDynamicPropertyLoader
{
	private static final long serialVersionUID = 1L;

	final static public String INPUT_HEADER = "Input";
	final static public String COUNT_PARAM = "InputCount";
	final static public String LOGIC_TYPE_PARAM = "LogicalAnd";
	final static public String OUTPUT_PARAM = "Output";

	public final static String TYPE = "Conditional";
	public final static String ACTION_TYPE = "ConditionalAction";

	public Conditional()
	{
		super(Conditional.TYPE, Conditional.ACTION_TYPE);
		// The defaults give one input, Input1 false, in OR mode, so a fresh block outputs false.
		setDefaults("Output", new VariantData(false));
		setDefaults(COUNT_PARAM, new VariantData(1));
		setDefaults("Input1", new VariantData(false));
		setDefaults(LOGIC_TYPE_PARAM, new VariantData(false));
		setIconPath("/com/sap/xmii/bls/executables/controls/icons/Conditional.png");
		setOffset(2);
	}

	@Override
	public boolean doExecute(INodeRunner runner, ITransactionInstance instance) throws Exception
	{
		List<ISequence> children = getChildNodes();
		if (children != null)
		{
			// With no child sequences the block does nothing: Output is not written and no inputs
			// are read.
			if (children.size() > 0)
			{
				VariantData vdIsAnd = this.getValue(instance, LOGIC_TYPE_PARAM);
				// A missing or null LogicalAnd means OR mode.
				boolean isAnd = false;
				if (vdIsAnd != null && !vdIsAnd.isNull())
				{
					isAnd = vdIsAnd.booleanValue();
				}

				VariantData vdInputs = this.getValue(instance, COUNT_PARAM);
				long inputs = 0;
				if (vdInputs != null && !vdInputs.isNull())
				{
					inputs = vdInputs.longValue();
				}
				// A missing or zero count is repaired to one input and written back. Input1 is
				// defaulted to false so the loop reads a defined value. A negative count skips the
				// loop, giving true for AND and false for OR.
				if (inputs == 0)
				{
					inputs = 1;
					this.setValue(instance, COUNT_PARAM, new VariantData(1));
					VariantData firstVal = this.getValue(instance, INPUT_HEADER + "1");
					if (firstVal == null || firstVal.isNull())
					{
						this.setValue(instance, INPUT_HEADER + "1", new VariantData(false));
					}
				}

				// The start value is the identity of the chosen operation: true for AND, false for
				// OR.
				boolean conditionSucceeded = true;

				if (!isAnd)
				{
					conditionSucceeded = false;
				}

				// For example, with InputCount 3, AND mode, Input1 true and Input2 false, the loop
				// stops at Input2, Output becomes false, and the second child runs if one exists.
				for (long i = 1; inputs >= i; i++)
				{
					VariantData input = this.getValue(instance, Conditional.INPUT_HEADER + i);
					if (isAnd)
					{
						try
						{
							// In AND mode a null, false or unconvertible input ends the loop with
							// false.
							if (input == null || input.isNull())
							{
								conditionSucceeded = false;
								break;
							}
							else if (!input.booleanValue())
							{
								conditionSucceeded = false;
								break;
							}
						}
						catch (Exception e)
						{
							conditionSucceeded = false;
							break;
						}
					}
					else
					{
						try
						{
							// In OR mode the first true input ends the loop. Null inputs and
							// failed conversions are skipped.
							if (input != null && !input.isNull() && input.booleanValue())
							{
								conditionSucceeded = true;
								break;
							}
						}
						catch (Exception e)
						{
						}
					}
				}

				this.setValue(instance, Conditional.OUTPUT_PARAM, new VariantData(conditionSucceeded));
				// Success is set to true whichever branch is taken.
				this.setValue(instance, "Success", new VariantData(true));

				ISequence conditionalChild = null;
				if (conditionSucceeded)
				{
					if (children.size() > 0)
					{
						conditionalChild = children.get(0);
					}
				}
				else
				{
					// With a false result and only one child, no sequence runs, and the method
					// still returns true.
					if (children.size() > 1)
					{
						conditionalChild = children.get(1);
					}
				}

				if (conditionalChild != null)
				{
					runner.runSequence(conditionalChild, instance);
				}
			}
		}

		return true;
	}

	@Override
	public Named cloneNamed()
	{
		Conditional node = new Conditional();
		BaseControl.copy(this, node);
		// The cached key is copied if present. If cloning fails it stays null, and convertTypes
		// rebuilds it when next called.
		if (countVariable != null)
		{
			try
			{
				node.countVariable = (VariableName) this.countVariable.clone();
			}
			catch (CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		return node;
	}

	/**
	 * converts the input count to long and the dynamic inputs to boolean
	 */
	@Override
	protected Map<VariableName, VariantData> convertTypes(Map<VariableName, VariantData> parameters)
	{
		// The count key is built lazily from the block name and cached for later calls.
		if (countVariable == null)
		{
			countVariable = new VariableName(this.getName(), Conditional.COUNT_PARAM);
		}
		VariantData vdLen = parameters.get(countVariable);
		long len = 0;
		try
		{
			// A failed conversion leaves the stored value unchanged, and len stays 0 if longValue
			// also fails, so no inputs are converted.
			vdLen.changePrimaryType(VariantDataTypes.LONG, true);
			parameters.put(countVariable, vdLen);
		}
		catch (DataConversionException e)
		{
		}

		try
		{
			len = vdLen.longValue();
		}
		catch (DataConversionException e)
		{
		}

		// Inputs absent from the map are skipped, and inputs that cannot become boolean keep their
		// original type.
		for (int i = 1; i <= len; i++)
		{
			VariableName name = new VariableName(this.getName(), Conditional.INPUT_HEADER + i);
			if (parameters.containsKey(name))
			{
				try
				{
					parameters.get(name).changePrimaryType(VariantDataTypes.BOOLEAN, true);
				}
				catch (DataConversionException e)
				{
				}
			}
		}
		return parameters;
	}

	/**
	 * initializes configuration with the default number of dynamic inputs
	 */
	@Override
	public void initializeConfiguration(IActionConfiguration configuration) throws Exception
	{
		setDynamicInputs(configuration, this.getDefault(COUNT_PARAM).intValue());
	}

	/**
	 * initializes configuration of block with given number of items
	 * 
	 * @param configuration
	 *            - block configuration
	 * @param count
	 *            - number of dynamic inputs
	 */
	public static void setDynamicInputs(IActionConfiguration configuration, int count)
	{
		// Flushing first means a smaller count removes stale entries: going from 3 to 2 drops
		// Input3.
		configuration.flushDynamicValues();

		for (int i = 1; i <= count; i++)
		{
			configuration.setDynamicValue(INPUT_HEADER + i, new VariantData(false), true);
		}
	}

	@Override
	public boolean hasVariable(ITransactionInstance instance, VariableName name)
	{
		boolean result = super.hasVariable(instance, name);
		if (!result)
		{
			// This is reached only when the base class does not know the name. The text after
			// Input is parsed as a decimal index, so Input4 counts as present when InputCount is 5
			// or more.
			if (name.name.startsWith(INPUT_HEADER))
			{
				String indexStr = name.name.substring(Conditional.INPUT_HEADER.length(), name.name.length());
				long index = Long.parseLong(indexStr);
				// The count comes from the block's stored parameters, not from the running
				// instance's value.
				VariantData vdCount = this.getParameters().get(new VariableName(this.getName(), Conditional.COUNT_PARAM));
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
		}
		return result;
	}

	private VariableName countVariable;

	@Override
	public void load(IActionConfiguration configuration)
	{
		if (configuration != null)
		{
			// A null or unconvertible static count leaves the existing dynamic inputs untouched.
			VariantData count = configuration.getStaticInput(COUNT_PARAM);
			if (count != null && !count.isNull())
			{
				try
				{
					setDynamicInputs(configuration, count.intValue());
				}
				catch (DataConversionException e)
				{

				}
			}
		}
	}

	@Override
	public void initialize(ITransactionInstance instance, Map<VariableName, VariantData> initParams)
	{
		super.initialize(instance, initParams);
		// Each input from 1 to the initialization count is created as a string-typed variable, and
		// convertTypes later coerces it to boolean. A count that cannot be converted is logged and
		// no inputs are created.
		VariantData value = this.getInitializationParameters().get(new VariableName(this.getName(), Conditional.COUNT_PARAM));
		try
		{
			long count = value.longValue();
			for (int i = 1; i <= count; i++)
			{
				VariableName variable = new VariableName(this.getName(), Conditional.INPUT_HEADER + i);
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
