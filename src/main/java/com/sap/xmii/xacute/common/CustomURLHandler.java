/*
 * HTTP protocol handler that puts its cookies on each connection it opens as one Cookie request
 * header.
 */
package com.sap.xmii.xacute.common;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.Cookie;

import sun.net.www.protocol.http.Handler;

public class CustomURLHandler extends Handler{
	Cookie [] cookies = null;

	public CustomURLHandler(Cookie [] cookies) {
		super();
		this.cookies = cookies;
	}

	protected URLConnection openConnection(URL u) {
		URLConnection conn = null;
		try{
			conn = super.openConnection(u);
			String sessionId = null;
			// With null cookies the connection is returned without a Cookie header.
			if (cookies != null) {
				StringBuffer buf = new StringBuffer();
				for(int i=0,n=cookies.length;i<n;i++)
				{
					// Pairs are joined by "; ", so cookies a=1 and b=2 give "a=1; b=2".
					if (i > 0) buf.append("; ");
					if(cookies[i].getName().equals("JSESSIONID")) 
						sessionId = cookies[i].getValue();
					buf.append(cookies[i].getName()+"="+cookies[i].getValue());
				}
				conn.setRequestProperty("Cookie", buf.toString());
			}			
		}catch(IOException e){
			ConsoleLogger.error(e);
		}
		return conn;
	}
	
}
