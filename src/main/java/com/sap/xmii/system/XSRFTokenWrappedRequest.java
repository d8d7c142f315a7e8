package com.sap.xmii.system;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request with extra parameters, such as the XSRF token that an OData client sends in its
 * header, placed where the XSRF check reads the token from. An extra parameter hides a request
 * parameter of the same name.
 */
public class XSRFTokenWrappedRequest extends HttpServletRequestWrapper {

	private final Map<String, String[]> extraParams;

	public XSRFTokenWrappedRequest(HttpServletRequest request, Map<String, String[]> extraParams) {
		super(request);
		this.extraParams = extraParams;
	}

	/**
	 * The first value of the extra parameter of that name, or else the request's parameter.
	 */
	@Override
	public String getParameter(String name) {
		String[] values = extraParams.get(name);
		if (values != null) {
			return values.length > 0 ? values[0] : null;
		}
		return super.getParameter(name);
	}
}
