/*
 * Runs one query-template request on its own thread: run calls readMIIFeedIntoResult with the
 * stored arguments and keeps the result for getResult.
 */
package com.sap.hana.mii.client;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.mii.protocol.handler.MIIContext;

import java.io.IOException;

import javax.xml.ws.http.HTTPException;

public class MIIHTTPRequestThread extends Thread {
	MIIHTTPClient miiClient;
	MIIContext miiContext; 
	String miiService;
	String reqId;
	MIIResult miiResultSet;
	
	/**
	 * The miiService argument is stored and passed on to the feed request.
	 */
	public MIIHTTPRequestThread(MIIHTTPClient client, MIIContext context, String miiService, String reqId) {
		this.miiClient = client;
		this.miiContext = context;
		this.miiService = miiService;
		this.reqId = reqId;
		
		miiResultSet = null;
	}

	public MIIResult getResult() {
		return miiResultSet;
	}

	/**
	 * HTTP, protocol and I/O errors only print a stack trace, leaving the result null; call
	 * getResult after join to read the finished value.
	 */
	public void run() {
		try {
			miiResultSet = miiClient.readMIIFeedIntoResult(reqId, miiService, miiContext);
        } catch (HTTPException e) {
    		e.printStackTrace();
        } catch (ProtocolHandlerException e) {
		    e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }  
	}
	
}
