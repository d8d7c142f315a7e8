/*
 * Wraps one servlet invocation as a Runnable so it can execute on another thread. The worker
 * stores either the output bytes or the thrown exception, and the starting thread reads them
 * through the getters once isRunning reports false.
 */
package com.sap.xmii.common.threading;

import com.sap.xmii.servlet.ServletRunner;

import javax.servlet.http.HttpServletRequest;

public class RequestRunner implements Runnable{

	private HttpServletRequest request = null;
	private String servletName;
	private String parameters;
	private byte[] data = null;
	private Exception error;
	/**
	 * Written by the worker and read by another thread; volatile, and true until the worker finishes.
	 */
	private volatile boolean running = true;

	
	public RequestRunner(HttpServletRequest request, String servletName, String parameters){
		this.request = request;
		this.servletName = servletName;
		this.parameters = parameters;
	}
	
	@Override
	public void run() {
		running = true;
		try {
			data = ServletRunner.run(request, servletName, parameters);
		} catch (Exception e) {			
			error = e;
		}
		// Cleared only after data or error has been stored, so a thread that reads false through
		// this volatile field also sees those earlier writes.
		running = false;		
	}
	
	public byte[] getOutput(){
		return data;
	}
	
	public Exception getError(){
		return error;
	}
	
	public boolean isRunning(){
		return running;
	}
}
