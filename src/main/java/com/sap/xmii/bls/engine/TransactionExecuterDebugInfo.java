/*
 * Logs how long a named transaction ran: the constructor strips the ".trx" suffix from the name
 * and keeps an EventTimer, and cleanup writes the name and the timer's text to the logger when one
 * is set.
 */
package com.sap.xmii.bls.engine;

import com.sap.xmii.system.Logger;

public class TransactionExecuterDebugInfo {

	private final static boolean RENAME_THREADS = false;

	private final String threadName;
	private final EventTimer startTime;
	private final String transactionName;
	private Logger log;

	public TransactionExecuterDebugInfo(String transactionName, Logger log) {
		this(transactionName, new EventTimer(true), log);
	}

	public TransactionExecuterDebugInfo(String transactionName, EventTimer startTime, Logger log) {
		this.startTime = startTime;
		this.log = log;
		// The name must contain ".trx", or lastIndexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException; for example, "a.trx" becomes "a".
		this.transactionName = transactionName.substring(0, transactionName.lastIndexOf(".trx"));
		threadName = RENAME_THREADS ? Thread.currentThread().getName() : null;
	}

	public void cleanup() {
		if (log != null) {
			log.info("Transaction [" + transactionName + "] ran in [" + startTime.toString() + "]");
		}
		// put back the thread's original name
		if (threadName != null)
			Thread.currentThread().setName(threadName);
	}
}
