/*
 * Shows modal dialogs for applets and returns the chosen option as an int. Every public method
 * fills in defaults and forwards to CustomOptionPaneBuilder.showDialog. The confirm overloads
 * chain from fewest to most arguments: the title defaults to the localized question title, the
 * type to QUESTION_MESSAGE, the option set to YES_NO_CANCEL_OPTION and the default option to 0.
 * The BaseApplet overloads take the locale from the applet and resources from BaseApplet.resource,
 * while the others take an explicit Locale and CommonLocalizer.
 */
package com.sap.xmii.applet.common;

import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Component;
import java.awt.Frame;
import java.util.Locale;

import javax.swing.JOptionPane;

public class AppletOptionPane {

    public AppletOptionPane() {
    }

    /**
     * The title is looked up through the applet with key XTIT_QUESTION_DIALOG, so the applet must
     * be non-null even when a different parentComponent is given.
     */
    public static int showConfirmDialog(BaseApplet applet, Component parentComponent,
                                        String msg) {
        return showConfirmDialog(applet, parentComponent, msg,
                applet.getLocalizedString("XTIT_QUESTION_DIALOG"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }
    
    public static int showConfirmDialog(BaseApplet applet, Component parentComponent,
                                        String msg, String title) {
        return showConfirmDialog(applet, parentComponent, msg, title, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
    }

    public static int showConfirmDialog(BaseApplet applet, Component parentComponent,
                                        String msg, String title, int option) {
    	return showConfirmDialog(applet, parentComponent, msg, title, JOptionPane.QUESTION_MESSAGE, option);
    }

    public static int showConfirmDialog(BaseApplet applet, Component parentComponent,
                                        String msg, String title, int type, int option) {
    	return showConfirmDialog(applet, parentComponent, msg, title, type, option, 0);
    }

    /**
     * Terminal confirm overload: the dialog is positioned on parentComponent, while the locale
     * still comes from the applet and the resources from the static BaseApplet.resource.
     */
    public static int showConfirmDialog(BaseApplet applet, Component parentComponent,
                                        String msg, String title, int type, int option, int defaultOption) {
    	return CustomOptionPaneBuilder.showDialog(parentComponent, msg, title, type, option, defaultOption, applet.getLocale(), BaseApplet.resource);
    }

    /**
     * The applet itself serves as the parent component; with OK_CANCEL_OPTION, default 0 selects
     * OK.
     */
    public static int showWarningDialog(BaseApplet applet, String msg) {
        return CustomOptionPaneBuilder.showDialog(applet, msg, applet.getLocalizedString(
                "XTIT_WARNING"), JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, 0, applet.getLocale(), BaseApplet.resource);
    }


    /**
     * Needs no BaseApplet, because the localizer supplies both the title label and the resources
     * passed to the builder.
     */
    public static int showWarningDialog(Component parentComponent, Locale locale, CommonLocalizer localizer, String msg) {
        return CustomOptionPaneBuilder.showDialog(parentComponent, msg, localizer.getLabel(
                "XTIT_WARNING"), JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, 0, locale, localizer);
    }

    /**
     * Displays the exception's localized message under the XTIT_WARNING title with a warning icon,
     * like showWarningDialog.
     */
    public static int showErrorDialog(BaseApplet applet, Exception msg) {
    	return CustomOptionPaneBuilder.showDialog(applet, msg.getLocalizedMessage(), applet.getLocalizedString(
                "XTIT_WARNING"), JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, 0, applet.getLocale(), BaseApplet.resource);
    }

    public static int showErrorDialog(BaseApplet applet, String msg) {
        // Passes YES_NO_OPTION, so the error dialog shows Yes and No, and 0 (Yes) as the default
        // option.
        return CustomOptionPaneBuilder.showDialog(applet, msg, applet.getLocalizedString(
                "XTIT_ERROR_DIALOG"), JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION, 0, applet.getLocale(), BaseApplet.resource);
    }

    /**
     * The caller passes the title ready to display, so no label lookup is made for it here.
     */
    public static int showWarningDialog(Frame frame, String msg, String title, Locale locale, CommonLocalizer localizer) {
        return CustomOptionPaneBuilder.showDialog(frame, msg,
                title, JOptionPane.WARNING_MESSAGE, JOptionPane.OK_CANCEL_OPTION, 0, locale, localizer);

    }
}
