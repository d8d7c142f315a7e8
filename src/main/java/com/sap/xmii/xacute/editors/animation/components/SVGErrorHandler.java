/*
 * Batik ErrorHandler that reports SVG transcoding problems. When a parent frame is set, each
 * severity shows an error dialog with a localized message whose key depends on the severity, plus
 * the exception's localized message. Without a frame, the exception is written to ConsoleLogger
 * instead.
 */
package com.sap.xmii.xacute.editors.animation.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Frame;

import org.apache.batik.transcoder.ErrorHandler;
import org.apache.batik.transcoder.TranscoderException;

public class SVGErrorHandler implements ErrorHandler {

    private Frame parentFrame;

    /**
     * Leaves the frame null, so every report goes to the console log and no dialog is shown.
     */
    public SVGErrorHandler(){
        this.parentFrame= null;
    }

    public SVGErrorHandler(Frame parentFrame){
        this.parentFrame = parentFrame;
    }

    public void error(TranscoderException ex) {
        if(parentFrame == null){
            ConsoleLogger.error(ex);
            return;
        }
        WorkbenchOptionPane.showErrorDialog(
                parentFrame,
                Workbench.getLocalizer().getError("ERROR_IN_SVG",ex.getLocalizedMessage()));
    }

    public void fatalError(TranscoderException ex) {
        if(parentFrame == null){
            ConsoleLogger.error(ex);
            return;
        }
        WorkbenchOptionPane.showErrorDialog(
                parentFrame,
                Workbench.getLocalizer().getError("FATAL_ERROR_IN_SVG", ex.getLocalizedMessage()));
    }

    /**
     * A warning is also logged at error level and shown in an error dialog; only the message key
     * differs from the other two methods.
     */
    public void warning(TranscoderException ex) {
        if(parentFrame == null){
            ConsoleLogger.error(ex);
            return;
        }
        WorkbenchOptionPane.showErrorDialog(
                parentFrame,
                Workbench.getLocalizer().getError("WARNING_IN_SVG", ex.getLocalizedMessage()));
    }

}
