/*
 * Exposes one figure of a StatisticsMemory as a named transaction variable; the statistics action
 * creates one helper per StatisticMemoryHelperType and registers each under the action's name plus
 * the type's fragment. The constructor registers the helper with its parent and copies the current
 * figure, after which the parent calls updateValue on every add or reset. Writes go through
 * setVariableValue into the matching parent setter, and reads go through convertTo, which reloads
 * the figure from the parent before converting, so the parent holds the figures.
 */
package com.sap.xmii.bls.executables.actions.misc;

import com.sap.lhcommon.common.Nameable;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.ReferenceVariable;

public class StatisticsMemoryHelpers extends NamedVariantData implements Nameable, ReferenceVariable
{
	
	private static final long serialVersionUID = 1L;
	private final StatisticMemoryHelperType type;
	private StatisticsMemory parent;
	
	public StatisticsMemoryHelpers(StatisticsMemory parent, StatisticMemoryHelperType type) throws DataConversionException
	{
		super(type.getName(parent),type.getDefaultValue());
		this.type = type;
		this.parent = parent;
		this.parent.addHelper(this);
		this.updateValue();

	}

	@Override
	public void setName(String name)
	{
		// Sets the inherited name field, so renaming changes only this variable's name, never the
		// parent memory's.
		this.name = name;
	}

	@Override
	public boolean setVariableValue(VariantData value) throws DataConversionException
	{
		// The parent is updated first, then this variant's own value is set to what was written. A
		// true Reset clears every figure and refreshes all helpers; a write to Count stores the
		// long value.
		switch(this.type)
		{
			case MINIMUM:
			{
				this.parent.setMin(value.doubleValue());
				break;
			}
			case MAXIMUM:
			{
				this.parent.setMax(value.doubleValue());
				break;
			}
			case AVERAGE:
			{
				this.parent.setAvg(value.doubleValue());
				break;
			}
			case STANDARD_DEV:
			{
				this.parent.setStdDev(value.doubleValue());
				break;
			}
			case TOTAL:
			{
				this.parent.setTotal(value.doubleValue());
				break;
			}
			case COUNT:
			{
				this.parent.setCount(value.longValue());
				break;
			}
			case RESET:
			{
				this.parent.setReset(value.booleanValue());
				break;
			}
			case VALUE:
			{
				this.parent.setValue(value.doubleValue());
				break;
			}
		}
		this.set(value);
		return true;
	}

	@Override
	protected boolean convertTo(VariantDataTypes type, boolean force) throws DataConversionException {
		// Loads the current parent figure into the matching field and records its type, so a Count
		// read as text starts from the long count. The type bookkeeping is narrowed to that
		// primary type before the base class does the conversion.
		VariantDataTypes primaryType = null;
		switch(this.type)
		{
			case MINIMUM:
			{
				this.dblVal = this.parent.getMin();
				primaryType = VariantDataTypes.DOUBLE;
				break;
			}
			case MAXIMUM:
			{
				this.dblVal = this.parent.getMax();
				primaryType = VariantDataTypes.DOUBLE;
				break;
			}
			case AVERAGE:
			{
				this.dblVal = this.parent.getAverage();
				primaryType = VariantDataTypes.DOUBLE;
				break;
			}
			case STANDARD_DEV:
			{
				this.dblVal = this.parent.getStdDev();
				primaryType = VariantDataTypes.DOUBLE;
				break;
			}
			case TOTAL:
			{
				this.dblVal = this.parent.getTotal();
				primaryType = VariantDataTypes.DOUBLE;
				break;
			}
			case COUNT:
			{
				this.lngVal = this.parent.getCount();
				primaryType = VariantDataTypes.LONG;
				break;
			}
			case RESET:
			{
				this.blnVal = this.parent.getReset();
				primaryType = VariantDataTypes.BOOLEAN;
				break;
			}
			case VALUE:
			{
				this.dblVal = this.parent.getValue();
				primaryType = VariantDataTypes.DOUBLE;
				break;
			}
			default:
				break;
		}
		if(primaryType != null)
		{
			this.initialType = primaryType;
			this.types = primaryType.getBitValue();
			this.clearAllBut(primaryType);
		}
		boolean succeeded = super.convertTo(type, force);
		return succeeded;
	}
	
	void updateValue()
	{
		// Copies just the raw field for this type; unlike convertTo it leaves the type bookkeeping
		// alone.
		switch(this.type)
		{
			case MINIMUM:
			{
				this.dblVal = this.parent.getMin();
				break;
			}
			case MAXIMUM:
			{
				this.dblVal = this.parent.getMax();
				break;
			}
			case AVERAGE:
			{
				this.dblVal = this.parent.getAverage();
				break;
			}
			case STANDARD_DEV:
			{
				this.dblVal = this.parent.getStdDev();
				break;
			}
			case TOTAL:
			{
				this.dblVal = this.parent.getTotal();
				break;
			}
			case COUNT:
			{
				this.lngVal = this.parent.getCount();
				break;
			}
			case RESET:
			{
				this.blnVal = this.parent.getReset();
				break;
			}
			case VALUE:
			{
				this.dblVal = this.parent.getValue();
				break;
			}
			default:
				break;
		}
	}

}
