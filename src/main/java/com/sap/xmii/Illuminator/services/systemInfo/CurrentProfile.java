/*
 * Exposes the admin CurrentProfile processor unchanged under the systemInfo package.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

public class CurrentProfile extends com.sap.xmii.Illuminator.services.admin.CurrentProfile {

}
