package com.sap.xmii.Illuminator.connectors.Simulator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class QueryFactory {

  // These definitions of the EXECMODE to classes.

  private static final String PACKAGE  = "com.sap.xmii.Illuminator.connectors.Simulator";

  private static final String[] MODES = {
          "HistoryEvent", "History", "Current", "Statistics",
          "GroupList", "TagList", "ModeList",  "CurrentWrite"
  };

  private static final String[] CLASSES = {
          "HistoryQuery", "HistoryQuery", "CurrentQuery", "StatsQuery",
          "GroupQuery", "TagQuery", "ModeQuery", "CurrentWriteQuery"
  };

  private static final String[] PCO_MODES = {
          "ModeList", "TagRetrieveQuery", "TagList", "History", "MetadataList", "SecondaryList", "ViewList"
  };

  private static final String[] PCO_MODES_VIEWABLE = {
          "ModeList", "TagRetrieveQuery", "TagList", "MetadataList", "SecondaryList"
  };

  private static final String[] PCO_CLASSES = {
          "PCoModeQuery", "PCoTagRetrieveQuery", "PCoTagQuery", "PCoHistoryQuery", "PCoMetadataListQuery", "PCoSecondaryListQuery", "PCoSimulatorViewListQuery"
  };


  public static String[] getModes(){
    return MODES;
  }

  /**
   * Returns visible pco modes.
   */
  public static String[] getPCoModes(){
    return PCO_MODES_VIEWABLE;
  }

  public static String getModeClass(final String mode){
    for (int i=0; i<MODES.length; i++){
      if ( MODES[i].equalsIgnoreCase(mode) ){
        return PACKAGE + "." + CLASSES[i];
      }
    }
    return null;
  }

  public static String getModeClassForPCo(final String mode){
    for (int i=0; i<PCO_MODES.length; i++){
      if ( PCO_MODES[i].equalsIgnoreCase(mode) ){
        return PACKAGE + "." + PCO_CLASSES[i];
      }
    }
    return null;
  }

  /**
   * This loads the right block of code based on that needed by the
   * execmode specified in the string mode.
   * @param mode the execution mode
   * @return the query, or null if the mode is unknown or cannot be instantiated
   */
  public static Query createQueryType(final String mode, final Simulator connector) {
    Query qtype = null;
    final String className = getModeClass(mode);
    if (className != null) {
      final Class[] intArgsClass = new Class[] { Simulator.class };
      final Object[] intArgs = new Object[] { connector };
      try {
        final Class queryDefinition = Class.forName(className);
        final Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
        qtype = (Query) createObject(intArgsConstructor, intArgs);
      } catch (ClassNotFoundException e) {
        //ignore
      } catch ( NoSuchMethodException e ) {
        //ignore
      }
    }
    return qtype;
  }

  public static Query createPCoQueryType(final String mode, final Simulator connector) {
    Query qtype = null;
    final String className = getModeClassForPCo(mode);
    if (className != null) {
      final Class[] intArgsClass = new Class[] { Simulator.class };
      final Object[] intArgs = new Object[] { connector };
      try {
        final Class queryDefinition = Class.forName(className);
        final Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
        qtype = (Query) createObject(intArgsConstructor, intArgs);
      } catch (ClassNotFoundException e) {
        //ignore
      } catch ( NoSuchMethodException e ) {
        //ignore
      }
    }
    return qtype;
  }


  /**
   *  This is a method that creates an object from its constructor
   *  @param constructor the constructor to invoke
   *  @return the object instance, or null if it could not be created.
   */
  private static Object createObject(final Constructor constructor,final Object[] arguments){
    Object object = null;
    try {
      object = constructor.newInstance(arguments);
    } catch (InstantiationException e) {
      //ignore
    } catch (IllegalAccessException e) {
      //ignore
    } catch (IllegalArgumentException e) {
      //ignore
    } catch (InvocationTargetException e) {
      //ignore
    }
    return object;
  }
}
