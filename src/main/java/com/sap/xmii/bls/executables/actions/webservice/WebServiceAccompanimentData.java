/*
 * Holds a name and a SoapService as accompanying data for an action. cloneNamed creates a new
 * holder that shares the same SoapService reference, and dispose drops this holder's reference so
 * getSoapService returns null afterwards.
 */
package com.sap.xmii.bls.executables.actions.webservice;

import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.webservice.SoapService;
import com.sap.xmii.bls.sdk.IAccompanimentData;

public class WebServiceAccompanimentData implements IAccompanimentData {

	private static final long serialVersionUID = 1L;

	private String name;
	private SoapService soapService;

	public WebServiceAccompanimentData(String name, SoapService soapService) {
		super();
		this.name = name;
		this.soapService = soapService;
	}

	public void dispose() {
		this.soapService = null;
	}

	public String getUniqueId() {
		// Fixed identifier, the same for every instance regardless of name or service.
		return "9970649A-93D9-11DD-99EC-087255D89593"; //$NON-NLS-1$
	}

	public Named cloneNamed() {
		return new WebServiceAccompanimentData(name, soapService);
	}

	public String getName() {
		return name;
	}

	public SoapService getSoapService() {
		return soapService;
	}

}
