// Stand-in for the SAP System Landscape Directory client API (com.sap.sld.api.wbem.sap.SLDElementNames).
package com.sap.sld.api.wbem.sap;

/**
 * The names of the CIM classes (C_), properties (P_) and association roles (ROLE_) of the SLD
 * model.
 */
public class SLDElementNames {

    public static final String C_SAP_ApplicationSystem = "SAP_ApplicationSystem";
    public static final String C_SAP_ApplicationSystemHost = "SAP_ApplicationSystemHost";
    public static final String C_SAP_ApplicationSystemHTTPServicePort = "SAP_ApplicationSystemHTTPServicePort";
    public static final String C_SAP_ComputerSystem = "SAP_ComputerSystem";
    public static final String C_SAP_HTTPServicePort = "SAP_HTTPServicePort";
    public static final String C_SAP_InstalledProduct = "SAP_InstalledProduct";
    public static final String C_SAP_InstalledProductOnApplicationSystem = "SAP_InstalledProductOnApplicationSystem";
    public static final String C_SAP_StandaloneDotNetSystem = "SAP_StandaloneDotNetSystem";

    public static final String P_Caption = "Caption";
    public static final String P_CreationClassName = "CreationClassName";
    public static final String P_Name = "Name";
    public static final String P_SystemCreationClassName = "SystemCreationClassName";
    public static final String P_SystemName = "SystemName";
    public static final String P_URL = "URL";

    public static final String ROLE_Antecedent = "Antecedent";
    public static final String ROLE_Dependent = "Dependent";
    public static final String ROLE_Product = "Product";
    public static final String ROLE_System = "System";

    private SLDElementNames() {
    }
}
