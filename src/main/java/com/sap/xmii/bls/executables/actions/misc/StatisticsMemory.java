/*
 * Holds the running count, total, minimum, maximum, average and sample standard deviation for one
 * Statistics action, stored as its accompaniment data under the action's name. Each addValue or
 * reset recomputes the figures and then pushes them into every registered StatisticsMemoryHelpers,
 * which expose them as variables; the setters change single fields without that push.
 */
package com.sap.xmii.bls.executables.actions.misc;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.bls.sdk.IAccompanimentData;

import java.util.ArrayList;
import java.util.Iterator;

public class StatisticsMemory implements IAccompanimentData
{
	private static final long serialVersionUID = 1L;
	/**
	 * The UID for this particular class.
	 */
	public static final String UID = "23D2A189-5DB3-45c5-A818-927D87D777CD";

	private final String name;
	private long cnt;
	private double tot;
	private double min;
	private double max;
	private double avg;
	private double sdv;
	/**
	 * Sum of the squares of all added values, kept so the standard deviation can be found without
	 * storing the values themselves.
	 */
	private double totSqrd;
	private boolean reset;
	private double value;
	private ArrayList<StatisticsMemoryHelpers> helpers;
	
	private StatisticsMemory(StatisticsMemory copy)
	{
		this.name = copy.name;
		this.min = copy.min;
		this.max = copy.max;
		this.avg = copy.avg;
		this.sdv = copy.sdv;
		this.tot = copy.tot;
		this.cnt = copy.cnt;
		this.totSqrd = copy.totSqrd;
	}
	
	public StatisticsMemory(String name, double value, boolean reset)
	{
		this.name = name;
		// The figures are cleared and then the first value is counted, so a new memory starts with
		// a count of one.
		this.reset();
		this.addValue(value);
	}
	
	void addHelper(StatisticsMemoryHelpers helper)
	{
		if(this.helpers == null)
		{
			helpers = new ArrayList<StatisticsMemoryHelpers>();
		}
		helpers.add(helper);
	}
	
	private void updateHelpersValue()
	{
		if(this.helpers == null)
		{
			return;
		}
		Iterator<StatisticsMemoryHelpers> it = this.helpers.iterator();
		while(it.hasNext())
		{
			StatisticsMemoryHelpers helper = it.next();
			helper.updateValue();
		}
	}

	@Override
	public void dispose() {}

	@Override
	public String getUniqueId()
	{
		return UID;
	}
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	public void reset()
	{
		// Starting min at the largest double and max at its negative makes the first added value
		// replace both.
		this.min = Double.MAX_VALUE;
		this.max = -Double.MAX_VALUE;
		this.avg = 0;
		this.sdv = 0;
		this.tot = 0;
		this.cnt = 0;
		this.totSqrd = 0;
		this.value = 0;
		this.reset = false;
		this.updateHelpersValue();
	}
	
	public void addValue(double value)
	{
		this.value = value;
		this.cnt++;
		this.tot += value;
		this.totSqrd += (value*value);
		if(value < this.min)
		{
			this.min = value;
		}
		if(value > this.max)
		{
			this.max = value;
		}
		
		this.avg = this.tot/this.cnt;
		
		if(this.cnt <= 1)
		{
			this.sdv = 0;
		}
		else
		{
			// Sample standard deviation from running sums: sqrt((sum of squares -
			// n*mean^2)/(n-1)). For 2 and 4: n=2, mean 3, sum of squares 20, (20-18)/1=2, about
			// 1.414. With a single value the divisor would be zero, so 0 is used instead.
			this.sdv = Math.sqrt((this.totSqrd-(this.cnt*Math.pow(this.avg, 2)))/(this.cnt-1));
		}
		this.updateHelpersValue();
	}

	public long getCount()
	{
		return cnt;
	}

	public double getTotal() 
	{
		return tot;
	}

	public double getMin() 
	{
		return min;
	}

	public double getMax() 
	{
		return max;
	}

	public double getAverage() 
	{
		return avg;
	}

	public double getStdDev() 
	{
		return sdv;
	}

	public boolean getReset()
	{
		return this.reset;
	}

	@Override
	public Named cloneNamed()
	{
		return new StatisticsMemory(this);
	}

	public void setMin(double value)
	{
		this.min = value;
	}
	public void setMax(double value)
	{
		this.max = value;
	}
	
	public void setAvg(double value)
	{
		this.avg = value;
	}
	public void setStdDev(double value)
	{
		this.sdv = value;
	}
	public void setTotal(double value)
	{
		this.tot = value;
	}
	public void setCount(long value)
	{
		this.cnt = value;
	}
	public void setReset(boolean value)
	{
		// Only true triggers a full reset; false leaves the memory unchanged.
		if(value)
		{
			this.reset();
		}
	}
	
	public void setValue(double value)
	{
		this.value = value;
	}
	
	public double getValue()
	{
		return this.value;
	}
}
