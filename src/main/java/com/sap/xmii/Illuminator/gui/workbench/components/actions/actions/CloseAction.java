/*
 * Closes the selected handles after offering to save unsaved edits. Files that are loaded, changed
 * and writable are collected and passed to checkSaveOnFiles. Only when that reports success are
 * all selected handles removed from FileHolder. A save failure shows an ERROR_ON_SAVE warning and
 * leaves everything open. finish() runs on both outcomes, and the save result is returned.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.Collection;
import java.util.HashSet;

public class CloseAction extends IWorkbenchAction {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction#doWork()
	 */
	protected boolean doWork() throws Exception {
		boolean saveSuccess = false;
		{
			// Because this is a set, a handle that appears twice in the selection is offered for
			// saving once.
			Collection checkSaveSet = new HashSet();
			int n = workHandles.length;
			for (int i = 0; i < n; i++) {
				WorkbenchHandle handle = workHandles[i];
				if (handle.isFile()) {
					AbstractFileInfo fileHandle = (AbstractFileInfo) handle;
					// Unloaded, unchanged or read-only files are never offered for saving, but
					// they are still closed when the check succeeds.
					if (fileHandle.isLoaded() && fileHandle.hasChanges() && !fileHandle.isReadOnly()) {
						checkSaveSet.add(fileHandle);
					}
				}
			}

			try {
				saveSuccess = checkSaveOnFiles(checkSaveSet);
			} catch (LHException ex) {
				
				// The locale is set on the exception before getLocalizedMessage is read for the
				// warning text.
				ex.setLocale(Workbench.getLocalizer().getLocale());
				saveSuccess = false;
				WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("ERROR_ON_SAVE",
						ex.getLocalizedMessage()));
			} catch (Throwable e) {
				saveSuccess = false;
				WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("ERROR_ON_SAVE",
						e.getLocalizedMessage()));
			}
		}

		if (saveSuccess) {
			// Every selected handle is removed here, including folders and unchanged files, and
			// not only the files that were checked.
			FileHolder.getInstance().removeFiles(workHandles);
		}
		finish();
		return saveSuccess;

	}
	
	protected String getDisplayClassName() {
		return Workbench.getLocalizer().getLabel("XBUT_CLOSE");
	}
}
