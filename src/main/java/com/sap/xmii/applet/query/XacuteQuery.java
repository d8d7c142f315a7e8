/*
 * Wraps a transaction query template. It stores the transaction, folder, output parameter, start
 * and end date mapped parameters, and indexed parameter targets as string properties in the
 * DataQuery base. Each getter reads the key its setter writes. isTimeBasedQuery treats the query
 * as time dependent once either date has been mapped to a parameter.
 */
package com.sap.xmii.applet.query;

import com.sap.lhcommon.util.StringUtil;

import java.util.Map;

public class XacuteQuery extends DataQuery implements XacuteQueryJS {

    //////////////////////////////////////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////////////////////////////////////
    public static final String TEMPLATE_TYPE_NAME = "XacuteQuery";
    public static final String DEFAULT_TEMPLATE = "Defaults/XacuteQuery";

    //////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////////////////
    public XacuteQuery(final String templateName, final Map<String, String> templateProperties) {
        super(templateName, templateProperties);
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //  Public Methods
    //////////////////////////////////////////////////////////////////////////////////////
    public String getQueryType() {
        return TEMPLATE_TYPE_NAME;
    }

    public String getTransaction() {
        return getProperty("Transaction");
    }

    public void setTransaction(String value) {
        setProperty("Transaction", value);
    }

    public String getFolder() {
        return getProperty("Folder");
    }

    public void setFolder(String value) {
        setProperty("Folder", value);
    }

    public String getOutputParameter() {
        return getProperty("OutputParameter");
    }

    public void setOutputParameter(String value) {
        setProperty("OutputParameter", value);
    }

    /**
     * The start and end date mappings are set and read independently, and isTimeBasedQuery
     * consults both.
     */
    public void setStartDateMappedParam(String value) {
        setProperty("StartDateMappedParam", value);
    }

    public String getStartDateMappedParam() {
        return getProperty("StartDateMappedParam");
    }

    // End Date
    public void setEndDateMappedParam(String value) {
        setProperty("EndDateMappedParam", value);
    }

    public String getEndDateMappedParam() {
        return getProperty("EndDateMappedParam");
    }

    // Param Mapper
    public String getMappedParamTarget(int index) {
        return getProperty("MappedParamTarget." + index);
    }

    public void setMappedParamTarget(int index, String value) {
        setProperty("MappedParamTarget." + index, value);
    }

    /**
     * Either mapped date alone is enough: a mapped start date with no end date still returns true.
     * Only when StringUtil.isNullOrEmpty rejects both does it return false.
     */
    public boolean isTimeBasedQuery() {
        if (!StringUtil.isNullOrEmpty(getStartDateMappedParam()))
            return true;
        if (!StringUtil.isNullOrEmpty(getEndDateMappedParam()))
            return true;
        return false;
    }

}
