/*
 * Provides the shared SAP logging Category constants that loggers attach to, each looked up by
 * path through Category.getCategory when the class initializes. Most paths append a sub-path to
 * BASE_APP, so ILLUMINATOR resolves to "/Applications/XMII/Illuminator". A few use the
 * two-argument form with Category.APPLICATIONS as parent. Logger constructors given no category
 * use BASE.
 */
package com.sap.xmii.system;

import com.sap.tc.logging.Category;

public class LogCategory
{

    /**
     * Compile-time constant, so it is already set when the Category fields below initialize;
     * changing it moves every category built from it but not the literal "/XMII/..." ones.
     */
    private static final String BASE_APP = "/Applications/XMII";

    public static final Category BASE = Category.getCategory(BASE_APP);

    public static final Category ILLUMINATOR = Category.getCategory(BASE_APP + "/Illuminator");
    public static final Category CONNECTOR = Category.getCategory(BASE_APP + "/Connector");
    public static final Category SERVICE = Category.getCategory(BASE_APP + "/Service");
    public static final Category TEMPLATE = Category.getCategory(BASE_APP + "/Template");
    public static final Category CONTENT = Category.getCategory(BASE_APP + "/Content");
    public static final Category CONFIG = Category.getCategory(BASE_APP + "/Configuration");
    public static final Category SPC = Category.getCategory(BASE_APP + "/SPC");
    public static final Category ACTIVE_PORTAL = Category.getCategory(BASE_APP + "/ActivePortal");
    public static final Category SCHEDULER = Category.getCategory(BASE_APP + "/Scheduler");
    public static final Category IMPORT_EXPORT = Category.getCategory(BASE_APP + "/Import_Export");
    public static final Category MESSAGE_LISTENER = Category.getCategory(BASE_APP + "/MessageListener");
    public static final Category MONITORING = Category.getCategory(BASE_APP + "/Monitoring");
    /**
     * Unlike its neighbours this uses the two-argument form with Category.APPLICATIONS as parent,
     * while its path still starts with BASE_APP.
     */
    public final static Category PERMISSION_CHECK = Category.getCategory(Category.APPLICATIONS, BASE_APP + "/PermissionCheck");
    public final static Category OLINGOODATA = Category.getCategory(BASE_APP + "/MIIOdata");
    public static final Category XACUTE = Category.getCategory(BASE_APP + "/Xacute");
    /**
     * EVENT, RUNNER and SOAP_RUNNER extend XACUTE's path, e.g. "/Applications/XMII/Xacute/Event",
     * so their paths nest under it.
     */
    public static final Category EVENT = Category.getCategory(BASE_APP + "/Xacute/Event");
    public static final Category RUNNER = Category.getCategory(BASE_APP + "/Xacute/Runner");
    public static final Category SOAP_RUNNER = Category.getCategory(BASE_APP + "/Xacute/SOAPRunner");
    public static final Category CONTENT_MANAGEMENT = Category.getCategory(BASE_APP + "/ContentManagement");
    public static final Category CONTENT_MANAGEMENT_PERFORMANCE = Category.getCategory(BASE_APP + "/ContentManagementPerformance");
    public final static Category TAG_CATALOG = Category.getCategory(BASE_APP + "/TAG_CATALOG");
    public final static Category ALERT = Category.getCategory(BASE_APP + "/ALERT");
    public static final Category PIC = Category.getCategory(BASE_APP + "/PlantInformationCatalog");
    public static final Category PIM = Category.getCategory(BASE_APP + "/PlantInformationMaintenance");
    /**
     * ADS_PRINTING and the HANA_SDA entries pass Category.APPLICATIONS as parent with a literal
     * "/XMII/..." path that does not use BASE_APP; SHIFT and COST below do the same.
     */
    public static final Category ADS_PRINTING = Category.getCategory(Category.APPLICATIONS, "/XMII/ADSPrinting");
    public static final Category HANA_SDA = Category.getCategory(Category.APPLICATIONS, "/XMII/SDA_DEFAULT");
    public static final Category HANA_SDA_PROTOCOL = Category.getCategory(Category.APPLICATIONS, "/XMII/SDA_PROTOCOL");
    public static final Category HANA_SDA_COMMUNICATION = Category.getCategory(Category.APPLICATIONS, "/XMII/SDA_COMMUNICATION");
    public static final Category HANA_SDA_PROTOCOLHANDLER = Category.getCategory(Category.APPLICATIONS, "/XMII/SDA_PROTOCOLHANDLER");
    public static final Category PE = Category.getCategory(BASE_APP + "/ProductionEvent");
    public static final Category KPI_MANAGEMENT = Category.getCategory(BASE_APP + "/KPIManagement");
    public static final Category SHIFT = Category.getCategory(Category.APPLICATIONS, "/XMII/SHIFT");
    public static final Category COST = Category.getCategory(Category.APPLICATIONS, "/XMII/COST");
    /**
     * Same two-argument form, but its path is not under "/XMII".
     */
    public static final Category WEBIDECATALOG = Category.getCategory(Category.APPLICATIONS, "/WEBIDECatalog");

}
