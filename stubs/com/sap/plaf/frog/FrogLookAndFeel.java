// Stand-in for SAP's Swing look and feel, Frog (com.sap.plaf.frog.FrogLookAndFeel).
package com.sap.plaf.frog;

import java.awt.Color;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * SAP's look and feel is not available here: this one says it is not supported, so
 * UIManager refuses to install it and the callers fall back to the system look and feel.
 */
public class FrogLookAndFeel extends LookAndFeel {

    /** Returns the background of frames in the look and feel that is installed. */
    public static Color getFrameBackground() {
        return UIManager.getColor("control");
    }

    public String getName() {
        return "Frog";
    }

    public String getID() {
        return "Frog";
    }

    public String getDescription() {
        return "SAP look and feel (not available)";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    public boolean isSupportedLookAndFeel() {
        return false;
    }
}
