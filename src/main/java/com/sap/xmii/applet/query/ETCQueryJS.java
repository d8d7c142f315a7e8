package com.sap.xmii.applet.query;

/**
 * JavaScript methods exposed for ETC Query
 * 
 *
 */
public interface ETCQueryJS extends DataQueryJS {

	/**
	 * Used to get the list of selected objects for ETC
	 * @return String ... list of selected objects
	 */
	String getSelectedObjects();

	/**
	 * Used to set the list of selected objects for ETC
	 * @param selectedObjects
	 */
	void setSelectedObjects(String selectedObjects);

	/**
	 * Used to return list of selected metadata objects as xml
	 * @return
	 */
	String getSelectedMetadataAndSecondary();

	/**
	 * Used to set list of selected metadata objects which is XML
	 * @param metadataXML
	 */
	void setSelectedMetadataAndSecondary(String metadataXML);

	/**
	 * Used to get the list of selected properties of ETC
	 * @return String
	 */
	String getSelectedProperties();

	/**
	 * Used to set list of selected properties which is XML
	 * @param proppertiesXML
	 */
	void setSelectedProperties(String proppertiesXML);

}
