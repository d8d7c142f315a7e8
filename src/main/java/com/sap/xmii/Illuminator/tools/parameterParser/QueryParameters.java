package com.sap.xmii.Illuminator.tools.parameterParser;

import com.sap.xmii.Illuminator.system.InputParams;

public class QueryParameters implements IQueryParameters
{
    /**
     * Fixed capacity; getParams always returns an array of this length, so buildString tries all
     * 32 placeholders.
     */
    private final int MAX_PARAMS = 32;

    // Array that contains all Query Parameters (String)
    private String[] strParamValues = new String[MAX_PARAMS];

    /**
     * Set once any Param.n is present and never reset, even by a later processInput call.
     */
    private boolean bHadParams = false;

    public QueryParameters()
    {
    }

    public QueryParameters( InputParams input )
    {
        processInput( input );
    }

    public boolean hasParams()
    {
        return bHadParams;
    }

    /**
     * Return the parameter string array
     * 
     * @return the parameter String array
     */
    public String[] getParams()
    {
        // Returns the internal array, so callers' changes affect this object.
        return strParamValues;
    }

    /**
     * Initialize the Parameter array from the input parameters. Reads
     * Param.1 up to Param.32; missing parameters are stored as empty strings.
     * 
     * @param input
     */
    public void processInput( InputParams input )
    {
        String curname;

        // Slot i holds Param.(i+1), e.g. slot 0 holds Param.1.
        for (int i = 0; i < MAX_PARAMS; i++)
        {
            curname = "Param." + (i + 1);

            strParamValues[i] = input.getParameter( curname );

            if (strParamValues[i] == null)
            {
                // Missing values become "", so buildString never sees null from this class.
                strParamValues[i] = "";
            } else
            {
                bHadParams = true;
            }
        }
    }
}
