/*
 * A Profiles request processor fixed to the "USER" profile type.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

public class UserProfiles extends Profiles implements IRequestProcessor
{
	protected String getProfileType()
	{
		return "USER";
	}
}
