/*
 * Adds no behavior of its own: the constructor hands the listener and localizer straight to the
 * shared com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel, so editor code can use it under this
 * package name.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.event.ActionListener;

/**
 * Editor-package subclass of the common OKCancelButtonPanel
 */
public class OKCancelButtonPanel extends com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel {
    public OKCancelButtonPanel(ActionListener parentListener, CommonLocalizer localizer) {
        super(parentListener, localizer);
    }
}
