package com.sap.xmii.Illuminator.gui.workbench.populators;

import java.util.Map;

/**
 * Populator that is used to populate the method combo box
 * 
 * 
 */
public class ETCMethodPopulator implements IPopulator {
	/**
	 * The fixed list of aggregation methods, returned without depending on template state.
	 */
	private static final String methods[] =
		new String[] { "Min", "Max", "Average", "Integral", "AverageTW", "StandardDeviation" };

	/**
	 * Populates the Method drop down using the method values provided above
	 * 
	 * @param vholder
	 *            The ValueHolder that contains the template information
	 * @param args
	 *            The parameters of the component needed for the populator to
	 *            work
	 * @return the Object array (i.e. String) for a combo box
	 */
	public Object[] get(ValueHolder vholder, Map args, boolean hasDescription) throws Exception {
		// Returns the shared static array itself. A caller that changes it changes it for every
		// later call.
		return methods;
	}

}
