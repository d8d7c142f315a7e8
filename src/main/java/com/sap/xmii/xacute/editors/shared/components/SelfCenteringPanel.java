package com.sap.xmii.xacute.editors.shared.components;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * SelfCenteringPanel - Centers a single component on a white background
 */
public class SelfCenteringPanel extends JPanel {
    /**
     * FlowLayout CENTER with 4 pixel gaps keeps the component at its preferred size, centered on
     * white.
     */
    public SelfCenteringPanel(JComponent c) {
        setLayout(new FlowLayout(FlowLayout.CENTER, 4, 4));
        setBackground(Color.WHITE);
        add(c);
    }
}
