package com.sap.xmii.Illuminator.gui.irpt;

import java.util.Map;

// Interface for co-relating the parameters with the function call.
public interface ICustomTagConnection {
	/**
	 * Expected to call caller.callback for each parameter to be resolved from attribMap.
	 */
	void resolveParameter(String tagName, ICallbackHandler caller,
			Map<String, Object> attribMap);
}
