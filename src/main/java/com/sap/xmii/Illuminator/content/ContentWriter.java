/*
 * Starts a low-priority daemon thread that rebuilds every project's content on disk by calling
 * ContentManager.blowout with an empty root; any failure is only logged as a warning.
 */
package com.sap.xmii.Illuminator.content;

import com.sap.xmii.system.Logger;

public class ContentWriter implements Runnable {

    /** Logger definition */
    private final static Logger LOG = new Logger(ContentWriter.class);


    public final static void blowout(){
        Thread thread = new Thread(  new ContentWriter(), "XMIIContentWriter");
        // One step below the caller's priority, but never below the minimum.
        thread.setPriority( Math.max( Thread.MIN_PRIORITY, Thread.currentThread().getPriority()-1));
        thread.setDaemon( true);
        thread.start();
    }

//+ - - - - - - - - - - Implementation of Runnable interface - - - - - - - - - - -
    @Override
    public void run() {
        try{
            LOG.system("Blowout of user content starting...");
            ContentManager.blowout( "");
            LOG.system("Blowout of user content completed");
        }catch( Exception e){
            LOG.warn("Unable to blow out user content, " + e);
        }
    }
}
