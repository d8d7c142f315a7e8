/*
 * Static helpers that fill dialog components by reflection: each public method packs its parameter
 * types and arguments and hands them to populate. populate loads a class by name at run time and
 * calls that class's static method of the same name, so the class must be loadable whenever these
 * run.
 */
package com.sap.xmii.bls.sdk;

import com.sap.xmii.storage.connections.RemoteConnectionType;

import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Used by actions for dialog definition.
 */
public class ConfigurationDialogUtils {
    
        public static void populateAccompanimentDataList(
                        final IActionConfiguration config, final String componentTypeName, final JComponent component) throws Exception {

                final Class<?>[] params = { IActionConfiguration.class, String.class, JComponent.class };
                final Object[] args = { config, componentTypeName, component };
                populate("populateAccompanimentDataList", params, args);
        }
        
        
        public static void populateCredentialAlias(
            final JComboBox combo) throws Exception {

        final Class<?>[] params = { JComboBox.class };
        final Object[] args = { combo };
        populate("populateCredentialAlias", params, args);
    }
    
       public static void populateConnectionAlias(
            final JComboBox combo, final RemoteConnectionType rcType) throws Exception {

        final Class<?>[] params = { JComboBox.class, RemoteConnectionType.class};
        final Object[] args = { combo, rcType };
        populate("populateConnectionAlias", params, args);
    }
       
       /** 
        * Populate statement.
        * 
        * @param methodName the methodName.
        * @param params the parameter types.
        * @param args the arguments.
        * @throws Exception on error.
        */
       private static final void populate(final String methodName, final Class<?>[] params, final Object[] args) throws Exception {
           // getMethod matches the declared parameter types exactly, and invoke with a null target
           // works only for a static method; lookup and target failures propagate as exceptions to
           // the caller.
           final Class<?> clazz = Class.forName("com.sap.xmii.bls.executables.actions.common.DialogUtil");
           final Method method = clazz.getMethod(methodName, params);
           method.invoke(null, args);

       }

}
