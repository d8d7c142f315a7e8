/*
 * Copies the web URL of the first selected handle to the system clipboard when that handle is a
 * file, wrapped in an ObjectTransferable with the FileTree label and COPY mode.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

public class CopyLinkAction extends IWorkbenchAction {

	public CopyLinkAction() {
		this.putValue(NAME, Workbench.getLocalizer().getLabel("XMIT_COPY_LINK"));
	}

	protected boolean doWork() throws Throwable {
		if (workHandles != null && workHandles.length > 0) {
			if (workHandles[0].isFile()) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				String targetURL = WorkbenchUtils.getWebURL((AbstractFileInfo)workHandles[0]);
				clipboard.setContents(new ObjectTransferable(
						"FileTree", ObjectTransferable.COPY, targetURL), null);
			}
		}
		// Folders and every handle after the first are ignored, and the selection is cleared
		// before finish() runs.
		workHandles = null;
		finish();
		return true;
	}

}
