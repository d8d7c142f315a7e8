/*
 * Loads parameter values from InputParams and exposes them as an ordered string array.
 */
package com.sap.xmii.Illuminator.tools.parameterParser;

import com.sap.xmii.Illuminator.system.InputParams;

public interface IQueryParameters
{
    public boolean hasParams();

    public String[] getParams();

    public void processInput( InputParams input );
}
