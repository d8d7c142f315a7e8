package com.sap.xmii.Illuminator.connectors.XML;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * This class is used by the XML Connector to access XML Connector specific properties
 */
final public class Parameters
{

    private InputParams input;
    private String sStartDate;
    private String sEndDate;

    /**
     * Constructor
     * @param data - The Query Data
     */
    protected Parameters(QueryData data)
    {
        input = data.getParameters();
        long lbegin = data.getQueryTimes().getStartTime();
        long lend = data.getQueryTimes().getEndTime();
        setDateStrings(lbegin, lend);
    }

    /**
      * Retrieve the URL parameter
      * @return The Value of the URL parameter
      */
    protected String getURL()
    {
        String sURL = input.getParameter("URL");
        return sURL;
    }

    /**
      * Retrieve the Transform parameter
      * @return The Value of the Transform parameter
      */
    protected String getTransform()
    {
        String sTransform = input.getParameter("Transform");
        return sTransform;
    }

    /**
     * Retrieve the DateFormat parameter
     * @return The DateFormat of this Connector
     */
    protected String getDateFormat()
    {
        String sDateFormat = input.getParameter("DateFormat");
        return sDateFormat;
    }

    /**
     * Retrieve the NumberFormat parameter
     * @return The NumberFormat of this Connector
     */
    protected String getNumberFormat()
    {
        String sFormat = input.getParameter("NumberFormat");
        return sFormat;
    }

    /**
     * Retrieve the Mode parameter
     * @return The  Mode of this Connector
     */
    protected String getMode()
    {
        String sEMode = input.getParameter("Mode");
        if (sEMode == null)
        {
            sEMode = "";
        }
        return sEMode;
    }

    /**
      * Retrieve the Start Date for this Query
      * @return The Value of the  Start Date parameter
      */
    protected String getStartDate()
    {
        return sStartDate;
    }

    /**
      * Retrieve the End Date for this Query
      * @return The Value of the  End Date parameter
      */
    protected String getEndDate()
    {
        return sEndDate;
    }

    /**
      * Sets the DateStrings for this query 
      * @param lbegin - The beginning Date
      * @param lend - The Ending Date
      */
    protected void setDateStrings(long lbegin, long lend)
    {
        sStartDate = TimeUtil.timeToFormattedString(lbegin, getDateFormat());
        sEndDate = TimeUtil.timeToFormattedString(lend, getDateFormat());
    }

    /**
      * Overridden clone method.
      * @return Nothing, this method is not supported
      * @exception CloneNotSupportedException when method is called
      */
    public final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

}
