/*
 * Opens one of several tool editors, chosen by the editorType given to the constructor. Each
 * editor is a dummy-type EditorFileInfo titled with a localized label. doWork creates the file,
 * tags it with editorType, loads it, registers it in FileHolder and makes it the current file.
 * Type 4 titles the editor with a project name taken from the file browser's first selected
 * handle.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.EditorFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

public class EditorPageGeneratorAction extends IWorkbenchAction {
    /**
     * doWork handles the values 0 to 5; the constructor replaces the initial -1.
     */
    int editorType = -1;
    EditorFileInfo file = null;

    public EditorPageGeneratorAction(int editorType) {
        this.editorType = editorType;
    }


    protected boolean doWork() throws Throwable {
        if (editorType == 0) {
            file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_DYN_PAGE_GENERATOR"), IFileInfo.DUMMY_TYPE, null);
        } else if (editorType == 1) {
            file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_LINK_EDITOR"), IFileInfo.DUMMY_TYPE, null);
        } else if (editorType == 2) {
            file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_NAVIGATION_EDITOR"), IFileInfo.DUMMY_TYPE, null);
        } else if (editorType == 3) {
            file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_SHARED_MEMORY"), IFileInfo.DUMMY_TYPE, null);
        } else if (editorType == 4) {
            // Type 4 works from the file browser selection. An empty selection shows a prompt and
            // returns false without opening anything.
            WorkbenchHandle[] list = FileBrowser.getInstance().getSelectedHandles();
            if(list.length ==0) {
                WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("SELECT_A_PROJECT"));
                return false;
            }
            // The project name is the text before the first "/". For example, "Proj/Web/page.irpt"
            // gives "Proj", a path with no "/" is used whole, and the title becomes the label plus
            // " - Proj".
            String projectName="";
            String fullPath = list[0].getFullPath();
            if(fullPath.indexOf("/") > -1)
                projectName = fullPath.substring(0, fullPath.indexOf("/"));
            else
                projectName=fullPath;
            //Deployed resources cannot be opened in the navigation editor
            if(editorType == 4 && "Deployed".equals(list[0].getState())) {
                // A deployed selection is refused with a message, and doWork returns false.
                WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getError("TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE"));
                return false;
            }

            file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_NAVIGATION_EDITOR") + " - " + projectName, IFileInfo.DUMMY_TYPE, null);
        } else if (editorType == 5) {
          file = (EditorFileInfo) FileInfoFactory.getFileObject(Workbench.getLocalizer().getLabel("XTIT_SCHEDULER"), IFileInfo.DUMMY_TYPE, null);
        }
        // The editor type is set before load().
        file.setEditorType(editorType);
        file.load();
        FileHolder.getInstance().addFile(file);
        // FORCE_REFRESH is passed so the newly added editor is shown as the current file.
        FileHolder.getInstance().setCurrentFile(file, FileHolder.FORCE_REFRESH);

        return success;
    }
}
