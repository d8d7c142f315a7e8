/*
 * Sorts the keys of each selected resource bundle file. A file that is not loaded is first loaded
 * and added to the holder, then each file is made current with a forced refresh and passed to
 * UserContentHelper.sortKeys. Each failure is reported for that file through an error dialog and
 * the status bar, and the loop then goes on to the next file.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.helpers.UserContentHelper;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

public class ResourceBundleSortKeysAction extends IWorkbenchAction
{

    /*
     * (non-Javadoc)
     * @see com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction#doWork()
     */
    protected boolean doWork() throws Throwable
    {
        // A null selection ends the action with EndActionException.
        if (workHandles == null)
            throw new EndActionException("No files found");

        int n = workHandles.length;
        for (int i=0; i<n; i++)
        {
            // Folders in the selection are skipped.
            if (workHandles[i].isFile())
            {
                try
                {
                    AbstractFileInfo fileHandle = (AbstractFileInfo) workHandles[i];
                    if (!fileHandle.isLoaded())
                    {
                        fileHandle.load();
                        FileHolder.getInstance().addFile(fileHandle);
                    }
                    FileHolder.getInstance().setCurrentFile( fileHandle, FileHolder.FORCE_REFRESH );
                    // If the current file is not a UserContentInfo, the cast throws, and the catch
                    // below reports it like any other failure.
                    UserContentHelper.sortKeys((UserContentInfo)FileHolder.getInstance().getCurrentFile());
                }
                catch (Throwable et)
                {
                    WorkbenchOptionPane.showErrorDialog( WorkbenchFrame.getInstance(), et );
                    WorkbenchFrame.getStatusBar().appendText(et.getLocalizedMessage(), et);
                }
            }
        }
        
        return success;
    }
}
