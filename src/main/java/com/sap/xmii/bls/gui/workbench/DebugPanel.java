/*
 * Base bottom panel that cannot be shared or removed, and whose constructor calls the overridable
 * createLayoutComponents hook.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.xmii.Illuminator.gui.workbench.components.desktop.AbstractBottomPanel;

public abstract class DebugPanel extends AbstractBottomPanel {
	public DebugPanel() {
		super.setShareable(false);
		super.setRemovable(false);
		this.createLayoutComponents();
	}

	protected void createLayoutComponents() {
	}
}
