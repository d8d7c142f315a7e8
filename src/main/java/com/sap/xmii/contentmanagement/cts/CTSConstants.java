package com.sap.xmii.contentmanagement.cts;

/**
 * Names and paths shared by the CTS export of configuration files.
 */
public interface CTSConstants
{
    /**
     * The ApplicationType is used by the CTS to identify XMIIs configuration files
     */
    public static final String CTS_APP_TYPE = "XMII";
    /**
     * The description proposed for the CTS export.
     */
    public static final String CTS_DESCRIPTION_PROPOSAL = "MII Configuration Files Export";
    /**
     * If not defaulted, this is the filename of the config files
     */
    public static final String CTS_CONFIG_ZIP = "xmiibackup.mii-configs";

    /**
     * The extension that a MII config files has.
     */
    public static final String CTS_PROJECT_ZIP_EXT = ".mii-configs";
    /**
     * The is the name of the deployment archive containing all the files
     * exported.
     */
    public static final String CTS_CONFIG_SDA = "xmii_config.sda";
    /**
     * The is the name of the deployment archive containing all the files
     * exported.
     */
    public static final String CTS_PROJECT_SDA = "xmii_project.sda";
    /**
     * The path to the deployment descriptor that describes the content of the
     * SDA.
     */
    public static final String CTS_CONFIG_SDA_DD_PATH = "/com/sap/xmii/xacute/resources/sda-dd.xml";
    /**
     * The deployment descriptor is named to reflect the content of the SDA.
     */
    public static final String CTS_CONFIG_SDA_DD_NAME = "sda-dd.xml";
    /**
     * ObjectType is used by the CTS for identifying the object contained in the
     * SDA.
     */
    public static final String CTS_OBJECT_TYPE = "sda";
    /**
     * The resourceId is a free text field designed to help identify the content
     * of the object.
     */
    public static final String CTS_RESOURCE_ID = "backup";
    /**
     * Temp folder property
     */
    public static final String TEMP_FOLDER_PROPERTY = "java.io.tmpdir";
	/**
     * Separator property
     */
    public static final String SEPARATOR_PROPERTY = "file.separator";
}
