/*
 * Declares the URL and Transform accessors that XMLQuery implements over DataQueryJS.
 */
package com.sap.xmii.applet.query;

public interface XMLQueryJS extends DataQueryJS {

    void setURL(final String value);

    String getURL();

    void setTransform(final String value);

    String getTransform();


}
