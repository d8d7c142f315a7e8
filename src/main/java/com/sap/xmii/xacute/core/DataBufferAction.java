/*
 * Declares accessors for a buffered action's retention days, retry count and interval, filter,
 * processing type and buffering flags.
 */
package com.sap.xmii.xacute.core;

public interface DataBufferAction {
	int getDaysRetention();

	int getMaxRetryCount();

	long getRetryInterval();

	void setDaysRetention(int daysRetention);

	void setMaxRetryCount(int maxRetryCount);

	void setRetryInterval(long retryInterval);
	
	boolean wasBuffered();
	
	void setWasBuffered(boolean b);
	
	String getFilter();
	
	void setFilter(String filter);
	
	int getProcessingType();
	
	void setProcessingType(int processingType);
	
	boolean getUseDataBuffer();
	
	boolean isRetryImmediately();
	
	void setRetryImmediately(boolean retryImmediately);
}
