/*
 * Wraps an XML query template whose URL and Transform settings are string properties in the
 * DataQuery base, each getter reading the key its setter writes. The constructor rewrites a plain
 * "Query" mode to this type's own name. isTimeBasedQuery returns a constant false, so this query
 * never counts as depending on a time range.
 */
package com.sap.xmii.applet.query;

import java.util.Map;

public class XMLQuery extends DataQuery implements XMLQueryJS {

    //////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////////////////////////////////////
    public static final String TEMPLATE_TYPE_NAME = "XMLQuery";

    //////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////////////
    public XMLQuery(final String templateName, final Map<String, String> templateProperties) {
        super(templateName, templateProperties);

        // A "Query" mode is replaced by the XMLQuery mode
        if (getMode().equals("Query")) {
            setMode(XMLQuery.TEMPLATE_TYPE_NAME);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //  Public Methods
    //////////////////////////////////////////////////////////////////////////////////////
    public String getQueryType() {
        return TEMPLATE_TYPE_NAME;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Properties
    //////////////////////////////////////////////////////////////////////////////////////
    public String getURL() {
        return getProperty("URL");
    }

    public void setURL(final String value) {
        setProperty("URL", value);
    }

    public String getTransform() {
        return getProperty("Transform");
    }

    public void setTransform(final String value) {
        setProperty("Transform", value);
    }


    public boolean isTimeBasedQuery() {
        return false;
    }
}
