package com.sap.xmii.applet.common;

import com.sap.xmii.applet.query.DataQuery;

/** Methods that are available to control the applet.
 */
public interface BaseAppletJS extends JSUtilities {
    /** Refreshes the applet.
     */
    void refresh();

    /** Refreshes the applet asynchronously.
     */
    void refreshAsync();

    /** Sets the query template.
     @param queryTemplate the new query template.
     @throws Exception if the queryTemplate is invalid or cannot be set in the query object.
     */
    void setQueryTemplate(String queryTemplate) throws Exception;

    /** Sets the display template.
     @param displayTemplate the new display template.
     @throws Exception if the display template cannot be set.
     */
    void setDisplayTemplate(String displayTemplate) throws Exception;

    /** Gets the property value for the specified property name.
     @param propertyName the name of the desired property.
     @return the value of the property object.
     */
    String getPropertyValue(String propertyName);

    /** Sets the value for a property.
     @param propertyName the name of the property to set.
     @param propertyValue the value to assign to the property.
     @return true if the value was set successfully, false otherwise.
     */
    boolean setPropertyValue(String propertyName, String propertyValue);

    /** Gets the XML content for the query template.
     @return the XML content for the query template.
     */
    String getQueryTemplate();

    /** Gets the XML content for the display template.
     @return the XML content for the display template.
     */
    String getDisplayTemplate();

    /** Gets the query template applet parameter object.
     @return the query template applet parameter object.
     */
    DataQuery getQueryObject();
    /**
     * Reports whether CSV export writes a byte order mark ahead of the data, which some
     * spreadsheet tools need to detect the encoding.
     */
    boolean isUseBOMForCSV();
    void setUseBOMForCSV(boolean useBOMForCSV);

    /** Saves the data to a CSV (Comma Separated Value) file.
     */
    void saveAsCSVFile();

    /** Shows detailed data.
     */
    void showDetail();

    /** Shows detailed data using a GET request to the server.
     */
    void showDetailUsingGet();

    /** Shows detailed data in a XML format.
     */
    void showXMLDetail();

    /** Shows help information about the applet.
     */
    void showHelp();

    /** Shows statistical data.
     */
    void showStatistics();

    /** Shows current/last data queried.
     */
    void showCurrent();

    /** Prints the chart.
     */
    void doPrint();


    /** Loads an image.
     @param imageName the image name to load.
     */
    void showImage(String imageName);

    /** Sets the enabled status of the selection event.
     @param enabled true if the selection event is enabled, false otherwise.
     */
    void setSelectionEventEnabled(boolean enabled);

    /** Gets the enabled status of the selection event.
     @return true if the selection event is enabled, false otherwise.
     */
    boolean getSelectionEventEnabled();

    /** Sets the enabled status of the update event.
     @param enabled true if the update event is enabled, false otherwise.
     */
    void setUpdateEventEnabled(boolean enabled);

    /** Gets the enabled status of the update event.
     @return true if the update event is enabled, false otherwise.
     */
    boolean getUpdateEventEnabled();

    /** Sets the status of the first update.
     @param isFirstUpdate true if this is the first update, false otherwise.
     */
    void setFirstUpdate(boolean isFirstUpdate);

    /** Generic accessor for the applet parameters.
     @param paramName the parameter name.
     @return the value of the parameter.
     */
    String[] getParameterValues(String paramName);

    // Error Handling methods.
    /** Determines if there is an error message present.
     @return true if there is an error message, false otherwise.
     */
    boolean hasErrorMessage();

    /** Returns the current error message.
     @return the current error message; null if there is no message.
     */
    String getErrorMessage();

    /** Determines if the chart has any results.
     @return true if the chart has results, false otherwise.
     */
    boolean hasResults();

    /** Determines if the chart is initialized.
     @return true if the chart is initialized, false otherwise.
     */
    boolean isInitialized();

    /** Determines if the chart is started.
     * @return true if the chart is started, false otherwise.
     */
    boolean isStarted();

    /**
     * Starts an update without blocking the caller; withNotify selects whether listeners are told
     * once the update finishes.
     */
    void updateAsync(boolean withNotify);
    /**
     * Variant of the asynchronous update that takes a short flag value in place of a boolean to
     * control notification.
     */
    void updateAsync(short notifyFlag);

    /**
     * Returns the name of the user on whose behalf the applet runs.
     */
    String getUserName();

}
