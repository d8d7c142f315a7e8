package com.sap.xmii.bls.executables.actions.misc;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.expressioneval.UnitConversion;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.bls.sdk.VariableName;

/**
 * Static entry points for the miscellaneous actions: calculation, statistics and unit conversion.
 */
public class MiscActions
{
	/**
	 * @lhbase {@lh:guid=MiscActions::calculation}
	 * @lhbase {@lh:description=<p>The simplest of Actions to calculate a result for later use.</p>}
	 * @lhbase {@lh:shortdescription=<p>Passes arguments on to be used later.</p>}
	 * @lhbase {@lh:friendlyname=Calculation}
	 *
	 * @lhupc {@lh:action.id=calculation}
	 *
	 * @lhparam {@lh:direction=Input} {@lh:localized.name=Result} {@lh:type=DOUBLE} {@lh:desc=<p>Input Variable To Use For Calculating.</p>}
	 */
	@Action(name="Calculation",
			icon="/com/sap/xmii/bls/executables/actions/misc/icons/Calculation.png")
	public static void calculation(@Input(name="Result") double result)
	{
		//All Inputs Required: no input checks or error reporting
	}
	
	/**
	 * @lhbase {@lh:guid=MiscActions::statistics}
	 * @lhbase {@lh:description=<p>The place to go to get simple statistics. Cumulative calculations will be done for Count, Total, Min, Max, Average, and StandardDeviation. Each Statistics action keeps its own memory as Accompaniment data under the action name, so it can be used independently of other Statistic calculations.</p> <p>Input: Value, the only parameter taken into account when calculating the descriptive statistics. Reset, used to re-initialize the statistics without adding the value.</p>}
	 * @lhbase {@lh:shortdescription=<p>Takes value arguments and computes simple statistics from those values.</p>}
	 * @lhbase {@lh:friendlyname=Statistics}
	 *
	 * @lhupc {@lh:action.id=statistics}
	 *
	 * @lhparam {@lh:direction=Input} {@lh:localized.name=DataValue} {@lh:type=DOUBLE} {@lh:desc=<p>The value that will be taken into account in all of the statistics except for Count and Reset.</p>}
	 * @lhparam {@lh:direction=Input} {@lh:localized.name=Reset} {@lh:type=BOOLEAN} {@lh:desc=<p>Re-initializes the memory without accounting for the value in the calculation.</p>}
	 * @lhparam {@lh:direction=Output} {@lh:localized.name=Count} {@lh:type=INTEGER} {@lh:include.default=false} {@lh:desc=<p>Number of items that affected the total.}
	 * @lhparam {@lh:direction=Output} {@lh:localized.name=Total} {@lh:type=DOUBLE} {@lh:include.default=false} {@lh:desc=<p>Sum of all the DataValue parameters since the last reset.}
	 * @lhparam {@lh:direction=Output} {@lh:localized.name=Min} {@lh:type=DOUBLE} {@lh:include.default=false} {@lh:desc=<p>The minimum value the DataValue parameter took of all items since the last reset.</p>}
	 * @lhparam {@lh:direction=Output} {@lh:localized.name=Max} {@lh:type=DOUBLE} {@lh:include.default=false} {@lh:desc=<p>The maximum value the DataValue parameter took of all items since the last reset.</p>}
	 * @lhparam {@lh:direction=Output} {@lh:localized.name=Average} {@lh:type=DOUBLE} {@lh:include.default=false} {@lh:desc=<p>Simple average of all DataValue parameters since the last reset.</p>}
	 * @lhparam {@lh:direction=Output} {@lh:localized.name=StdDev} {@lh:type=DOUBLE} {@lh:include.default=false} {@lh:desc=<p>Simple Standard Deviation of all DataValue parameters since the last reset.</p>}
	 */
	@Action(name="Statistics",
			icon="/com/sap/xmii/bls/executables/actions/misc/icons/Statistics.png")
	@Outputs(names={"Count",
					"Total",
					"Min",
					"Max",
					"Average",
					"StdDev"},
			 types={VariantDataTypes.INTEGER,
			 	    VariantDataTypes.DOUBLE,
			 	    VariantDataTypes.DOUBLE,
			 	    VariantDataTypes.DOUBLE,
			 	    VariantDataTypes.DOUBLE,
			 	    VariantDataTypes.DOUBLE})
	public static void statistics(IActionInstance action, @Input(name="Reset") boolean reset, @Input(name="DataValue") double value) throws InvalidVariableException, BlsException, DataConversionException
	{
		// Running statistics persist between runs as accompaniment data keyed by the action name,
		// so each Statistics action keeps its own memory.
		IAccompanimentData accompData = action.getAccompanimentData(action.getName());
		StatisticsMemory memory = null;
		if(accompData instanceof StatisticsMemory)
		{
			memory = (StatisticsMemory) accompData;
		}
		if(memory == null)
		{
			// On the first run, a true Reset still adds the value, because the constructor resets
			// and then adds unconditionally. So the first call always counts one value.
			memory = new StatisticsMemory(action.getName(), value, reset);
			for(StatisticMemoryHelperType type : StatisticMemoryHelperType.values())
			{
				// This registers one reference variable per statistic, named
				// "<action>.<fragment>". The variables read live values from the memory, so they
				// are created only once, together with the memory.
				action.getTransactionInstance().setVariable(new VariableName(action.getName(),type.getFragment()), new StatisticsMemoryHelpers(memory,type), true);
			}
			action.setAccompanimentData(memory, true);
		}
		else
		{
			// On later runs, Reset clears the memory without counting the value, and the outputs
			// stay at their reset state.
			if(reset)
			{
				memory.reset();
			}
			else
			{
				memory.addValue(value);
			}
		}
		
	}
	
	/**
	 * @lhbase {@lh:guid=MiscActions::unitConvert}
	 * @lhbase {@lh:description=<p>The action used to convert a value from the From unit of measure to a new To unit of measure and store the result in Result.}
	 * @lhbase {@lh:shortdescription=<p>Converts Variables from unit to unit.</p>}
	 * @lhbase {@lh:friendlyname=UnitConverter}
	 *
	 * @lhupc {@lh:action.id=unitConvert}
	 *
	 * @lhparam {@lh:direction=Input} {@lh:localized.name=Value} {@lh:type=DOUBLE} {@lh:desc=<p>The value to be converted.}
	 */
	@Action(name="UnitConverter",
			icon="/com/sap/xmii/bls/executables/actions/misc/icons/UnitConverter.png")
	@Outputs(names={"Result"},
			types={VariantDataTypes.DOUBLE})
	public static boolean unitConvert(IActionInstance action,
									   @Input(name="Value") double value,
									   @Input(name="To") String to,
									   @Input(name="From") String from)
			 throws InvalidVariableException,DataConversionException
	{
		boolean succeeded = false;
			// A NaN multiplier signals that no conversion exists between the two units. In that
			// case Result is not set and the method returns false.
			double multiplier = UnitConversion.getInstance().getMultiplier(from, to);
			if(Double.isNaN(multiplier))
			{
				action.log(LogLevel.ERROR,"Unit Conversion From " + from + " to " + to + " Failed - No Conversion Available");
			}
			else
			{
				action.setActionResult("Result", (value *  multiplier));
				succeeded = true;
			}
		return succeeded;
	}
}
