package com.sap.xmii.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * The <code>QueryModel</code> class contains the required information to be
 * serialized/deserialized between the protocol streams and the application
 * code.
 */
public class QueryModel extends DataModel
{
    public QueryModel()
    {
    }

    /**
     * 
     * @param header
     */
    public QueryModel(Header header)
    {
        super(header);
    }

    /** Contains the query data associated with this model. */
    private Map<String, String> data = new HashMap<String, String>();

    /**
     * 
     * @return <code>Map</code> of data
     */
    public Map<String, String> getData()
    {
        return data;
    }
}
