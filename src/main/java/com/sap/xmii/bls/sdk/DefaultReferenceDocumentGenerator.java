/*
 * A no-op implementation of IReferenceDocumentGenerator: clear and showGenerationDialog do
 * nothing, generate always returns false and initialize always returns true.
 */
package com.sap.xmii.bls.sdk;

import java.awt.Window;

public class DefaultReferenceDocumentGenerator implements IReferenceDocumentGenerator {

	@Override
	public void clear(IActionConfiguration configuration) { }

	@Override
	public boolean generate(IActionConfiguration configuration) {
		return false;
	}

	@Override
	public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) { }

	@Override
	public boolean initialize(IActionConfiguration configuration) {
		return true;
	}

}
