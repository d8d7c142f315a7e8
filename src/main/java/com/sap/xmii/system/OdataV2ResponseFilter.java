/*
 * Wraps each response so that calls to setContentLength are ignored, then passes the request and
 * the wrapped response down the chain; init and destroy do nothing.
 */
package com.sap.xmii.system;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class OdataV2ResponseFilter implements Filter{
	
	// Suppresses the content length set on the wrapped response
	private class Olingo2ResponseWrapper extends HttpServletResponseWrapper {
		public Olingo2ResponseWrapper(HttpServletResponse response) {
			super(response);
		}
		/**
		 * Discarding the length here means no Content-Length is set through this call, leaving the
		 * container to decide how the body length is conveyed.
		 */
		@Override
		public void setContentLength(int len) {
		}
	}

	
	public void destroy() {
	}

	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain fc) throws IOException, ServletException {
		// The cast assumes an HTTP response; any other response type fails with a
		// ClassCastException.
		HttpServletResponse response = (HttpServletResponse) res;
		Olingo2ResponseWrapper responseWrapper = new Olingo2ResponseWrapper(response);
		fc.doFilter(req, responseWrapper);
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

}
