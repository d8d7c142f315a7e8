/*
 * Declares the resolution, totalizer factor and indexed tag name and value accessors that TagQuery
 * implements over DataQueryJS.
 */
package com.sap.xmii.applet.query;

public interface TagQueryJS extends DataQueryJS {

    void setResolution(int value);

    int getResolution();

    void setTotalizerFactor(double value);

    double getTotalizerFactor();

    void setTagName(int index, String value);

    String getTagName(int index);

    void setTagValue(int index, String value);

    String getTagValue(int index);

}
