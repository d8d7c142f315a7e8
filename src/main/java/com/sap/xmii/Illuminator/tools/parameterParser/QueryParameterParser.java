package com.sap.xmii.Illuminator.tools.parameterParser;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.logging.LHException;

/**
 * The QueryParameterParser takes a Query string and uses the provided
 * QueryParameters data structure to replace dynamic Query parameter
 * placeholders in the Query.<br>
 * The format of the placeholders is: [Param.<i>number</i>]<br>
 * The counting of the <i>number</i> begins with 1, thus [Param.1] is the first
 * parameter, [Param.2] the second,...<br>
 * 
 * @see QueryParameters
 */

public class QueryParameterParser
{

    /**
     * Replaces the date and the dynamic Query parameters, URL-encoding the
     * substituted values.
     * 
     * @param sQuery
     *            Input Query string, containing dynamic Query parameters
     * @param QueryParams
     *            Dynamic Query parameters
     * @param sStartDate
     *            Start Date substitution string
     * @param sEndDate
     *            End Date substitution string
     * @throws LHException
     * @return Query string with replaced parameters
     */
    public static String parseWithEncoding( String sQuery,
            IQueryParameters QueryParams, String sStartDate, String sEndDate )
            throws LHException
    {

        // Null query input is rejected; a null parameter object only skips the [Param.n] step.
        String sResult = null;

        if (sQuery != null)
        {
            // Dates are replaced before [Param.n], so a date value containing "[Param.1]" would
            // itself be substituted next.
            sResult = replaceDateParams( sQuery, sStartDate, sEndDate, true );

            if (QueryParams != null)
            {
                String[] params = QueryParams.getParams();

                sResult = buildString( sResult, params, true );
            }
        } else
        {
            throw new LHException( "PARSE_ERROR" );
        }

        return sResult;
    }

    /**
     * Replaces the date and the dynamic Query parameters without encoding.
     * 
     * @param sQuery
     *            Raw Query string with parameters but without replaced Date
     *            placeholders
     * @param QueryParams
     *            Dynamic Query parameters
     * @param sStartDate
     *            Start Date substitution string
     * @param sEndDate
     *            End Date substitution string
     * @throws LHException
     * @return Query string with replaced parameters
     */
    public static String parse( String sQuery, IQueryParameters QueryParams,
            String sStartDate, String sEndDate ) throws LHException
    {
        // Same as parseWithEncoding but values are inserted as given.
        String sResult = null;

        if (sQuery != null)
        {
            sResult = replaceDateParams( sQuery, sStartDate, sEndDate, false );

            if (QueryParams != null)
            {
                String[] params = QueryParams.getParams();

                sResult = buildString( sResult, params, false );
            }
        } else
        {
            throw new LHException( "PARSE_ERROR" );
        }

        return sResult;
    }

    /**
     * Replaces only [Param.n] placeholders; [SD] and [ED] are left untouched.
     */
    public static String parse( String sQuery, IQueryParameters QueryParams )
            throws LHException
    {
        String sResult = sQuery;

        if (sQuery != null)
        {
            // With null parameters the query comes back unchanged.
            if (QueryParams != null)
            {
                String[] params = QueryParams.getParams();
                sResult = buildString( sQuery, params, false );
            }
        } else
        {
            throw new LHException( "PARSE_ERROR" );
        }

        return sResult;
    }

    /**
     * Replaces [Param.1] through [Param.n] for n = params.length; indexes are 1-based, so
     * [Param.1] takes params[0].
     */
    private static String buildString( String input, String[] params,
            boolean bEncode ) throws LHException
    {
        int nItems = params.length;

        String sResult = input;

        // Placeholders above the array length, e.g. [Param.33] with 32 values, stay in the text.
        for (int i = 1; i <= nItems; ++i)
        {
            String paramString = "[Param." + i + "]";

            String sValue = params[i - 1];

            // Presence is checked in the original input, not in sResult, so text that an earlier
            // value inserted is not tested here.
            int nParamPos = input.indexOf( paramString, 0 );

            // A placeholder with no value is an error; absent placeholders may have null values.
            if (nParamPos >= 0 && sValue == null)
                throw new LHException( "PARSE_ERROR" );

            if (nParamPos >= 0)
            {
                if (bEncode)
                {
                    // Encode the String that is to be put into the Query
                    sResult = LHUtilFunctions.stringReplace( sResult,
                            paramString, IllumWebUtil.urlEncode( sValue ) );
                } else
                    sResult = LHUtilFunctions.stringReplace( sResult,
                            paramString, sValue );
            }
        }
        return sResult;
    }

    /**
     * Replaces the entries [SD] for Start Date and [ED] for End Date with
     * the given date strings.
     * 
     * @param sInput
     *            Query string containing the above place holders
     * @return Query string with replaced Dates
     * 
     */
    public static String replaceDateParams( String sInput, String sStartDate,
            String sEndDate, boolean bEncode )
    {
        // Replaces every [SD] and then every [ED]; bEncode URL-encodes both date strings first.
        String sResult = null;

        if (bEncode)
        {
            sResult = LHUtilFunctions.stringReplace( sInput, "[SD]",
                    IllumWebUtil.urlEncode( sStartDate ) );
            sResult = LHUtilFunctions.stringReplace( sResult, "[ED]",
                    IllumWebUtil.urlEncode( sEndDate ) );
        } else
        {
            sResult = LHUtilFunctions.stringReplace( sInput, "[SD]",
                    sStartDate );
            sResult = LHUtilFunctions
                    .stringReplace( sResult, "[ED]", sEndDate );
        }

        return sResult;
    }

    /**
     * Private constructor does not allow instances
     */
    private QueryParameterParser()
    {
    }
}
