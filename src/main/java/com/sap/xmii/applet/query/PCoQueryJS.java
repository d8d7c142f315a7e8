/*
 * Declares the accessor contract that PCoQuery implements on top of DataQueryJS, pairing a getter
 * and a setter for each tag, aggregate, SQL-part and time-zone setting. PCoQuery stores each value
 * as a template property. Most keys match the accessor names, but the time-zone pairs use
 * UserTimeZone, SourceSystemTimeZone and TimeZone. PCoQuery's sort expression accessors are not
 * declared here.
 */
package com.sap.xmii.applet.query;

public interface PCoQueryJS extends DataQueryJS {

    String getSelectedTags();

    void setSelectedTags(String selectedTags);

    String getSelectedTagsDisplayName();

    void setSelectedTagsDisplayName(String selectedTagsDisplayName);

    String getSelectedTagsValue();

    void setSelectedTagsValue(String selectedTagsValue);

    String getSelectedTagsTime();

    void setSelectedTagsTime(String selectedTagsTime);

    String getSelectedAggregates();

    void setSelectedAggregates(String selectedAggregates);

    /**
     * PCoQuery returns 0 when the stored value does not parse as an integer.
     */
    int getIntegralFactor();

    void setIntegralFactor(int integralFactor);

    String getTagQuality();

    void setTagQuality(String tagQuality);

    String getSelectedSecondaries();

    void setSelectedSecondaries(String selectedSecondaries);

    String getSelectedMetadata();

    void setSelectedMetadata(String selectedMetadata);

    // Methods for accessing the xml data tag content
    String getQuery();

    void setQuery(String value);

    void setQueryParams(String value);

    String getQueryParams();

    void setColumns(String value);

    String getColumns();

    void setDateColumn(String value);

    String getDateColumn();

    void setJoinExpr(String value);

    String getJoinExpr();

    void setFilterExpr(String value);

    String getFilterExpr();

    void setGroupingExpr(String value);

    String getGroupingExpr();

    void setTables(String value);

    String getTables();

    void setUseUserTimeZone(boolean userTz);

    boolean getUseUserTimeZone();

    void setUseSourceSystemTimeZone(boolean sourceSystemTz);

    boolean getUseSourceSystemTimeZone();

    void setSourceSystemTimeZone(String tz);

    String getSourceSystemTimeZone();

}
