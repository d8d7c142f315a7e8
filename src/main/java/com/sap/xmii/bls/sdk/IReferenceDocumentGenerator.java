/*
 * Contract for reference document generation from an action configuration: initialize and generate
 * return success flags, alongside clear and showGenerationDialog, which takes an AWT parent
 * window.
 */
package com.sap.xmii.bls.sdk;

import java.awt.Window;

public interface IReferenceDocumentGenerator {

	public abstract void clear(IActionConfiguration configuration);

	public abstract boolean generate(IActionConfiguration configuration);

	public abstract void showGenerationDialog(Window parentWindow, IActionConfiguration configuration);

	public abstract boolean initialize(IActionConfiguration configuration);
}
