/*
 * Turns a mode name into a request processor by matching it, ignoring case, against a fixed list
 * of class names in this package. It then calls the matching class's public no-argument
 * constructor by reflection. The same list is what getModes returns for ModeList to show.
 * createRequest returns null when the name is null or unknown, or when class lookup or
 * construction fails.
 */
package com.sap.xmii.Illuminator.services.wsMessageListener;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class WSMessageListenerFactory {
    private WSMessageListenerFactory(){
    }
    
    private static final String WSMESSAGELISTENER_PACKAGE = "com.sap.xmii.Illuminator.services.wsMessageListener.";

    public static final String WSMESSAGELISTENER_SERVER_CLASS = "WSMessageListenerServer";
    
    public static final String ACKNOWLEDGEMENT_CLASS = "Acknowledgement";
    public static final String CLOSE_SEQUENCE_CLASS  = "CloseSequence";
    public static final String DELETE_EMPTY_SEQUENCES_CLASS  = "DeleteEmptySequences";

    public static final String MODE_LIST_CLASS    = "ModeList";

    /**
     * The order here is the order ModeList prints. Each entry must be a simple class name inside
     * WSMESSAGELISTENER_PACKAGE for createRequest to find it.
     */
    private static final String [] CLASSES =  {
       WSMessageListenerFactory.WSMESSAGELISTENER_SERVER_CLASS, 
       WSMessageListenerFactory.ACKNOWLEDGEMENT_CLASS, 
       WSMessageListenerFactory.CLOSE_SEQUENCE_CLASS,
       WSMessageListenerFactory.DELETE_EMPTY_SEQUENCES_CLASS,
       WSMessageListenerFactory.MODE_LIST_CLASS
    };

    public static String[] getModes() {
       return CLASSES;
    }

    public static IRequestProcessor createRequest( String name ) {
        IRequestProcessor req = null;
        // For example, closesequence matches CLOSE_SEQUENCE_CLASS and yields
        // com.sap.xmii.Illuminator.services.wsMessageListener.CloseSequence.
        String classname = getClass(name);
        if (classname == null)
            return req;

        // Empty type and argument arrays select and call the no-argument constructor, and
        // getConstructor finds it only when it is public.
        Class [] intArgsClass = new Class[] {};
        Object [] intArgs = new Object[] {};		
        try {
             Class builderDefinition = Class.forName(classname);
             Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
             req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
        } catch (ClassNotFoundException e) { 

        } catch (NoSuchMethodException e) {
            
        }
        return req;
    }

    private static String getClass(String name) {
        if (name == null)
            return null;
        String className = null;
        for (int i = 0; i < CLASSES.length; i++)
            if (CLASSES[i].equalsIgnoreCase(name)) {
                className = WSMESSAGELISTENER_PACKAGE + CLASSES[i];
                break;
            }
        return className;
    }

    /**
     * Any reflection failure, including an exception thrown by the constructor itself, leaves the
     * result null.
     */
    private static Object createObject(Constructor constructor, Object [] arguments) {
        Object object = null;
        try {
            object = constructor.newInstance(arguments);
        } catch (InstantiationException e) {
            
        } catch (IllegalAccessException e) {
            
        } catch (IllegalArgumentException e) {
            
        } catch (InvocationTargetException e) {
            
        }
        return object;
    }
 
}
