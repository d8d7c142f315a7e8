/*
 * Drives periodic refreshes of an IRefreshableApplet. A Swing Timer, created stopped, fires on the
 * event thread every rate seconds once setEnabled(true) is called. Each tick calls the target's
 * refresh, either directly on that thread or, in asynchronous mode, on one background thread that
 * runs queued refreshes in turn.
 */
package com.sap.xmii.applet.util;

import com.sap.xmii.Illuminator.gui.common.IRefreshableApplet;
import com.sap.xmii.applet.common.AppletLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Timer;

public class Refresher implements ActionListener {
	
	public static final int DEFAULT_REFRESH_RATE = 60;
	public static final boolean DEFAULT_AUTOREFRESH_MODE = false;
	
	private Timer timer;
	private IRefreshableApplet target;
	boolean asyncRefresh;
	
	AppletLogger logger;
	
	public Refresher(IRefreshableApplet target) {
		this(target, DEFAULT_REFRESH_RATE);
	}
	
	public Refresher(IRefreshableApplet target, AppletLogger logger) {
		this(target, DEFAULT_REFRESH_RATE);
		this.logger = logger;
	}
	
	public Refresher(IRefreshableApplet target, int rate){
		
		// Converts seconds to milliseconds, so 60 becomes 60000. The initial delay equals the
		// period, so the first refresh comes one full period after start. Coalescing merges ticks
		// that pile up while the event thread is busy.
		int msecs = (rate*1000);
		timer = new Timer(msecs, this);
		timer.setRepeats(true);
		timer.setCoalesce(true);
		timer.setInitialDelay(msecs);
		
		if(target == null){
			throw new IllegalArgumentException("Target must not be null");
		}
		this.target = target;
	}
	
	public void setEnabled(boolean enabled){
		if(enabled){
			timer.start();
		}else{
			timer.stop();
		}
	}
	
	public void setAsynchronous(boolean isAsync){
		this.asyncRefresh = isAsync;
	}
	
	public void setRefreshRate(int rate){
		int msecs = (rate*1000);
		timer.setInitialDelay(msecs);
		timer.setDelay(msecs);
		// A stopped timer takes the new rate but stays stopped; a running one restarts so the new
		// rate counts from now.
		if(timer.isRunning()){
			timer.restart();
		}
	}
	
	/**
	 * With one worker thread, asynchronous refreshes never overlap; later ones wait their turn.
	 */
	private ExecutorService asyncThreadPool = Executors.newSingleThreadExecutor();
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (asyncRefresh) {

			if (logger != null && logger.isTraceOrDebug()) {
				logger.trace("refreshAsync::Begin");
			}

			try {
				AppletUIUtilities.runAsync(asyncThreadPool, new Runnable() {
					public void run() {
						target.refresh();
					}
				});
			} catch (Exception e1) {
				if (logger != null && logger.isTraceOrDebug()) {
					logger.error(e1.getMessage(), e1);
				}
			}

			if (logger != null && logger.isTraceOrDebug()) {
				logger.trace("refreshAsync::End");
			}

		} else {
			target.refresh();
		}
	}
}
