/*
 * Base for schedule editor panels, each producing its pattern string.
 */
package com.sap.xmii.xacute.scheduler;

import javax.swing.JPanel;

public abstract class EditorPanel extends JPanel {
    protected abstract String getPattern();
}
