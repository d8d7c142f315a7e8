package com.sap.xmii.common.ui.focus;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class is implementing the FocusListener interface. An instance of this class is added as focuslistener to a JPanel.
 * For showing the focus it replaces the panel's border with a dashed focus border, keeping a title if there is one.
 *
 */
public class GroupFocusListener implements FocusListener {

    // original border of the panel
    private Border panelBorder = null;

    /**
     * The constructor remembers the current border of the component
     *
     * @param showFocusComp
     */
    public GroupFocusListener(JComponent showFocusComp) {
            // The border is captured once at construction; focusLost restores this value even if
            // the border changed in the meantime.
            panelBorder = showFocusComp.getBorder();
    }


    /**
     * Is called if the component attached to this listener gets the focus
     *
     * @param e from the component to show the focus
     */
    public void focusGained(FocusEvent e) {
        JComponent comp = (JComponent) e.getSource();
        try {
            // A source that is not a JPanel throws ClassCastException, which is swallowed here, so
            // no focus border is shown for it.
            JPanel panel = (JPanel)comp;
            Border origBorder = panel.getBorder();
            // The title is kept by wrapping the dashed border in a new titled border.
            if(origBorder instanceof TitledBorder) {
                String title = ((TitledBorder)origBorder).getTitle();
                panel.setBorder(BorderFactory.createTitledBorder(FocusUtils.smallFocusedBorder, title));
            }
            else {
                panel.setBorder(FocusUtils.smallFocusedBorder);
            }
        } catch (RuntimeException e1) { }
    }

    /**
     * @param e set the old border
     */
    public void focusLost(FocusEvent e) {
        JComponent comp = (JComponent) e.getSource();

        try {
            comp.setBorder(panelBorder);
		} catch (RuntimeException e1) {
			ConsoleLogger.error(e1);
		}
    }

}
