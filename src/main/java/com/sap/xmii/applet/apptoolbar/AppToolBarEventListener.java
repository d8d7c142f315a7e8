package com.sap.xmii.applet.apptoolbar;

import java.util.EventListener;

/**
 * This class is the listener attached to a <code>ApplicationToolBar</code>.
 */
public interface AppToolBarEventListener extends EventListener{

  /**
   * Process the specified event.
   * 
   * @param evt the selected event.
   */
  public void processEvent(AppToolBarEvent evt);

}
