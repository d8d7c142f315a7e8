/*
 * Carries one toolbar action to listeners as an EventObject: the source component, an integer type
 * code from the constants below, an optional value and a modifier bit set. ApplicationToolBar
 * builds these in its action and refresh-rate handlers and hands each one to the registered
 * AppToolBarEventListener objects.
 */
package com.sap.xmii.applet.apptoolbar;

import java.util.EventObject;

/**
 * This class is responsible for handling events fired from the <code>ApplicationToolBar</code>.
 */
public class AppToolBarEvent extends EventObject{

  ////////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////// Constants /////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////
  private static final long serialVersionUID =1L;

  /**
   * Bit flags that can be combined with bitwise OR, e.g. SHIFT_MASK|CTRL_MASK = 3. Their values
   * equal the AWT ActionEvent masks, so the toolbar passes ActionEvent.getModifiers() through
   * unchanged.
   */
  public static final int SHIFT_MASK=1;
  public static final int CTRL_MASK=2;
  public static final int META_MASK=4;
  public static final int ALT_MASK=8;

  /**
   * Type codes are distinct but not sequential (2 and 3 are unused), so compare against the
   * constants rather than testing ranges.
   */
  public static final int HELP=0;
  public static final int PRINT=1;
  public static final int REFRESH_RATE=4;
  public static final int EXPORT_HTML=5;
  public static final int EXPORT_CSV=6;
  public static final int EXPORT_XML=9;
  public static final int CURRENT_VALUES=7;
  public static final int STATISTICS=8;
  public static final int LOGGING=10;
  public static final int PRINT_PREVIEW=11;

  ////////////////////////////////////////////////////////////////////////////////////
  /////////////////////////////// Members ////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////
  private int eventType=-1;
  /**
   * The toolbar sets this to an Integer rate for REFRESH_RATE, a Boolean for LOGGING and null for
   * the other types.
   */
  private Object eventValue=null;
  private int modifiers=0;
  
  ////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////// Construction ///////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////  
  public AppToolBarEvent(Object source, int type, Object val){
  	// Delegates with modifiers 0, meaning no modifier key was held.
  	this(source, type, val, 0); 
  }

  public AppToolBarEvent(Object source, int type, Object val, int modifiers){
    super(source);
    eventType=type;
    eventValue=val;
    this.modifiers=modifiers;
  }

  ////////////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////// Methods ///////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the event type.
   * 
   * @return the event type.
   */
  public int getType(){ 
	return eventType;
  }
  
  /**
   * Returns the event value.
   * 
   * @return the event value.
   */

  public Object getValue(){
    return eventValue;
  }

  /**
   * Returns the event modifiers.
   * 
   * @return the event modifiers.
   */
  public int getModifiers(){
    return modifiers;
  }

  public String toString(){
    return "Source: " + getSource() + ", Type: " + eventType + ", Value: " + eventValue +
           ", Modifiers: " + modifiers;
  }

}
