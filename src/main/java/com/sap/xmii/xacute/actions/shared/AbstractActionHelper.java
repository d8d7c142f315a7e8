/*
 * Creates action configuration dialogs by reflection and loads action icons. getInstance chooses
 * constructor parameter types from the parent window's type and calls the target dialog class's
 * (window, Object, Transaction, Step) constructor. Instantiation failures are logged, or shown for
 * a missing constructor, and null is returned. determineIconFromAction calls the action's
 * no-argument LoadIcon method and falls back to null.
 */
package com.sap.xmii.xacute.actions.shared;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Image;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class AbstractActionHelper  {

    protected static final Logger LOG = new Logger( AbstractActionHelper.class, LogCategory.XACUTE );

    public static AbstractActionDialog getInstance(Window parentWindow,
                                                   Object actionObject,
                                                   Class targetClass,
                                                   Transaction t,
                                                   Step s) {

        AbstractActionDialog actionDialog = null;
        try {
            if (actionDialog != null && !targetClass.equals(DefaultActionDialog.class)) {
                actionDialog.setTransaction(t);
                actionDialog.setStep(s);
                actionDialog.setAction(actionObject);
            } else {
                try {

                    // A new dialog instance is constructed on each call.
                    Constructor actionDialogConstructor = null;
                    Class windowClass = null;

                    // Without a parent, a new JFrame is used as the owner and carries the action's
                    // icon. That icon may be null when none could be loaded.
                    if (parentWindow == null) {
                        JFrame dummyFrame = new JFrame();
                        Image img = determineIconFromAction(actionObject);
                        dummyFrame.setIconImage(img);
                        parentWindow = dummyFrame;
                    }

                    if (parentWindow == null) {
                        windowClass = JFrame.class;

                    } else if (parentWindow instanceof JFrame) {
                        windowClass = JFrame.class;

                    } else if (parentWindow instanceof JDialog) {
                        windowClass = JDialog.class;

                    }

                    // getConstructor matches only public constructors with these exact parameter
                    // types. A dialog class that declares (Frame, Object, Transaction, Step) is
                    // not found for a JFrame parent.
                    Class[] getConstructorArgs = {windowClass, Object.class, Transaction.class, Step.class};
                    actionDialogConstructor = targetClass.getConstructor(getConstructorArgs);

                    Object[] constructorArgs = {parentWindow, actionObject, t, s};
                    actionDialog = (AbstractActionDialog) actionDialogConstructor.newInstance(constructorArgs);
                } catch (SecurityException e) {
                    ConsoleLogger.error(e);

                }
            }

        } catch (InstantiationException e) {
            ConsoleLogger.error(e);

        } catch (IllegalAccessException e) {
            ConsoleLogger.error(e);

        } catch (NoSuchMethodException e) {
            // A missing constructor is shown to the user, while the other failures are only
            // logged. Either way null is returned.
            WorkbenchOptionPane.showErrorDialog(null, e);


        } catch (InvocationTargetException e) {
            ConsoleLogger.error(e);
            // The wrapped exception thrown by the dialog constructor is logged in addition to the
            // wrapper.
            Throwable cause = e.getCause();
            if ( cause != null) {
                ConsoleLogger.error(cause);
                Throwable targetException = e.getTargetException();

                if (targetException != null)
                    ConsoleLogger.error(targetException);
            }


        }


        return actionDialog;
    }

    /**
     * This method tries to load an icon from the action.
     *
     * @param actionObject
     *
     * @return the icon, or null if none could be loaded
     */
    public static Image determineIconFromAction(Object actionObject) {
        try {
            Class[] classes = new Class[0];
            // The action must declare a public no-argument LoadIcon method returning an Image.
            Method m = actionObject.getClass().getMethod("LoadIcon", classes);
            Object[] objects = new Object[0];
            Image icon = (Image) m.invoke(actionObject, objects);
            final Object source = icon.getSource();

            // Images whose source is this offscreen class are treated as having no icon. Any other
            // failure, such as a null icon or the class lookup failing, goes to the generic catch
            // and returns null.
            if (source.getClass().equals(Class.forName("sun.awt.image.OffScreenImageSource")))
                return null;
            else {
                return icon;
            }
        } catch (NoSuchMethodException ex) {
            // A missing LoadIcon is only logged as a warning, because icons are optional.
            LOG.systemWarning("determineIconFromAction: no method found for " + actionObject.getClass().getName());
            return null;
        } catch (Exception ex) {
            ConsoleLogger.error(ex);
            return null;
        }
    }
}
