package com.sap.xmii.common.ui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.common.ui.focus.FocusPolicyManager;
import com.sap.xmii.common.ui.focus.FocusUtils;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Class containing common or frequently used GUI utility methods.
 */
public class GUIUtilities {

    /** form handling - popup menu via the F10 key **/
    public static final int POPUP_KEYCODE = KeyEvent.VK_F10;
    /** form handling - popup (context) menu via key **/
    public static final int MENU_KEYCODE = KeyEvent.VK_CONTEXT_MENU;

    // *******************************************************************************************
    // common initialization functions
    // *******************************************************************************************

    public static void addDefaultBehaviors( final Container container, final CommonLocalizer localizer) {

        // Tutor descriptions are only added in accessible mode. Orientation, focus setup and
        // mnemonics are applied every time, in this order.
        if (FocusPolicyManager.isAccessibleMode()) {
            AccessibilityUtilities.setupTutorMessages(localizer, container);
        }

        checkAndApplyOrientation(container, localizer.getLocale());
   
        FocusUtils.setupFocusables(container);
    
        MnemonicUtils.setupMnemonics(localizer, container);
    }

    // *******************************************************************************************
    // GUI helper functions
    // *******************************************************************************************

    public static void checkAndApplyOrientation(final Component comp, final Locale locale) {

        // A null component or locale is ignored. Any failure while applying the orientation is
        // logged rather than thrown.
        if (comp == null) { return; }

        if (locale == null) { return; }
        
        try {
            final ComponentOrientation localeOrientation = ComponentOrientation.getOrientation(locale);

            comp.applyComponentOrientation(localeOrientation);
        } catch (Throwable ex) {
            ConsoleLogger.error("component orientation application failed", ex);
        }    
    }

    /**
     * Advances gridy by one and lays the components left to right from column 0, incrementing
     * gridx per component. This mutates the caller's constraints.
     * A negative array length is impossible, so the loop below always runs. Components must be
     * non-empty, because components[0] is read unconditionally.
     */
    public static void addRow(final JPanel panel, final Component[] components,
            final GridBagConstraints c) {
        c.gridx = 0;
        c.gridy++;
        panel.add(components[0], c);
        if (components.length > -1) {
            for (int i = 1, n = components.length; i < n; i++) {
                c.gridx++;
                panel.add(components[i], c);
            }
        }
    }
    
    public static int getMaxFontHeight(final Font f) {
    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
    	return fm.getHeight();
    }

    public static int getAveFontWidth(final Font f) {
    	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
    	// The sum of the widths of the 26 capital letters and 10 digits is divided by 36, giving
    	// integer mean glyph width. For example, a total of 360 px gives 10.
    	return fm.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789") / 36;        
    }

    public static int getStringWidth(final Font f, final FontRenderContext frc, final String str) {
    	Toolkit.getDefaultToolkit().getFontMetrics(f);
    	// The width is truncated to an int. The metrics lookup above does not affect the result.
    	return (int)f.getStringBounds(str, frc).getWidth();        
    }
    
    public static BufferedImage createImage(final Component component) {
        return createImage(component, BufferedImage.TYPE_INT_RGB);
    }

    public static BufferedImage createImage(final Component component, final int imageType) {
        // Fails when the component has zero width or height, since BufferedImage requires both to
        // be positive. The image is filled with the new graphics' default color before painting.
        final BufferedImage img = new BufferedImage(component.getWidth(), component.getHeight(), imageType);
        final Graphics2D grap = img.createGraphics();

        grap.fillRect(0, 0, img.getWidth(), img.getHeight());

        component.paint(grap);
        return img;
    }

    /*
     * Determine whether NAN or other IEEE 754 invalid values
     * valid: true, invalid: false
     */
    public static boolean isValid(final double dValue) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative value.
        // Infinities count as valid.
        return !Double.isNaN(dValue) && dValue != Double.MIN_VALUE;
    }


}
