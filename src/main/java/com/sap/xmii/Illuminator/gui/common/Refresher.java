package com.sap.xmii.Illuminator.gui.common;

/**
 * <b>Refresher</b> is a class that can be used to automatically refresh a class that implements
 * IRefreshableApplet at a given interval.
 */
public class Refresher {

   //default refresh rate
   public static final int DEFAULT_REFRESH_RATE = 60;

   //default auto-refresh mode
   public static final boolean DEFAULT_AUTOREFRESH_MODE = false;

   //refresh rate
   private int nRefreshRate;

   //Auto refresh mode
   private boolean bAutoRefresh;

   // The applet that is to be refreshed
   private IRefreshableApplet targetApplet;

   /**
    * True between activate and deactivate; rate or mode changes restart the thread only while it
    * holds.
    */
   private boolean bActive = false;
   /**
    * Set false by deactivate and never reset, so after the first deactivate no restart triggers a
    * final refresh.
    */
   private boolean bRefreshOnStop = true;

   private RefreshThread rt;

   /**
     * Creates a refresher for an applet.  This constructor uses the default refresh rate of <i>DEFAULT_REFRESH_RATE</i>
    */
   public Refresher(IRefreshableApplet targetApplet) {
     // Rate 60 seconds with auto-refresh off, so activate starts no thread until auto-refresh is
     // turned on.
     this(targetApplet, DEFAULT_REFRESH_RATE, DEFAULT_AUTOREFRESH_MODE);
   }

   /**
     * Creates a refresher for an applet.  The given refresh rate is used with the default
     * auto-refresh mode.
    */
   public Refresher(IRefreshableApplet targetApplet, int RefreshRate) {
     // The refresher uses RefreshRate with auto-refresh off.
     this(targetApplet, RefreshRate, DEFAULT_AUTOREFRESH_MODE);
   }

   /**
     * Creates a refresher for an applet with a given refresh rate and given auto-refresh mode
    */
   public Refresher(IRefreshableApplet targetApplet, int RefreshRate, boolean InitialRefreshMode) {
      this.targetApplet = targetApplet;
      nRefreshRate      = RefreshRate;
      bAutoRefresh      = InitialRefreshMode;
   }

   /**
     * Change the refresh rate
    */
   public void setRefreshRate(int newRefreshRate) {
      nRefreshRate = newRefreshRate;
      // Restarting makes the new rate take effect at once, and, unless deactivated before, also
      // performs one immediate refresh.
      if (bActive) {
         //restart the refresh thread
         stopThread();
         startThread();
      }
   }
   
   /**
     * Get the refresh rate
    */
   public int getRefreshRate() {
      return nRefreshRate;
   }

   /**
     * Change the auto-refresh mode
    */
   public void setAutoRefresh(boolean newAutoRefresh) {
      bAutoRefresh = newAutoRefresh;
      if (bActive) {
         //restart the refresh thread
         stopThread();
         startThread();
      }
   }

   /**
     * Get the autorefresh mode
    */
   public boolean isAutoRefresh() {
      return bAutoRefresh;               
   }

   /**
     * Sets the refresher to active mode
    */
   public void activate() {
      bActive = true;
      startThread();
   }

   /**
     * Sets the refresher to inactive mode.  The repeated refresh from the thread is stopped
     * without a final refresh.
    */
   public void deactivate() {
      bActive = false;
      bRefreshOnStop = false;
      stopThread();
   }

   private void startThread() {
      // A thread runs only with auto-refresh on and a positive rate; zero or negative rate means
      // manual refresh only.
      if ((bAutoRefresh) && (nRefreshRate > 0)) {
         rt = new RefreshThread();
         rt.start();
      }
   }

   private void stopThread() {
      if (rt != null) {
         // Interrupt wakes the sleep, which ends the loop via the catch.
         rt.interrupt();
         // Cleared so a second stop does nothing and does not refresh twice.
         rt = null;
         if (bRefreshOnStop)
            forceRefresh();
      }
   }

   public void forceRefresh() {
      targetApplet.refresh();
   }

   private final class RefreshThread extends Thread {

      /**
       * Refresh runs on this background thread, not on the caller's thread.
       */
      public void run() {
         try {
            while (true) {
              // The rate is in seconds: 60 gives a 60000 ms sleep. Very large rates overflow the
              // int product and turn negative, making sleep throw and ending the thread.
              Thread.sleep(nRefreshRate*1000);
              targetApplet.refresh();
            }
         } catch (Exception e) {
           //interrupted or failed: end the thread
         }
      }
   }

}
