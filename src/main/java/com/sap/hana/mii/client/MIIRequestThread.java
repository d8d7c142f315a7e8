/*
 * Runs one MIIClient readMIIFeedIntoResult call on its own thread and keeps the result for
 * getResult.
 */
package com.sap.hana.mii.client;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.mii.protocol.handler.MIIContext;

import java.io.IOException;

import javax.xml.ws.http.HTTPException;

public class MIIRequestThread extends Thread {
	MIIClient miiClient;
	MIIContext miiContext; 
		
	String reqId;
	MIIResult miiResultSet;
	
	public MIIRequestThread(MIIClient client, MIIContext context, String reqId) {
		this.miiClient = client;
		this.miiContext = context;
		this.reqId = reqId;
		
		miiResultSet = null;
	}

	/**
	 * Call after join(); null means the request has not finished or threw, because run prints
	 * every exception and stores nothing.
	 */
	public MIIResult getResult() {
		return miiResultSet;
	}

	public void run() {
		try {
			miiResultSet = miiClient.readMIIFeedIntoResult(reqId, miiContext);
        } catch (HTTPException e) {
    		e.printStackTrace();
        } catch (ProtocolHandlerException e) {
		    e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }  
	}
	
}
