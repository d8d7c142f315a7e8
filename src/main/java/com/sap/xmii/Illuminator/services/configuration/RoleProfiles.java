/*
 * Binds the shared profile import and export flow to the ROLE profile type.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

/**Processes request for Role profiles*/
public class RoleProfiles extends Profiles implements IRequestProcessor
{
	protected String getProfileType()
	{
		return "ROLE";
	}
}
