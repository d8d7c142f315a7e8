/*
 * Describes a workbench page backed by a built-in editor component rather than a catalog file. A
 * caller sets editorType, and load then creates the matching component once and wraps it in a
 * scroll pane that getFilePanel returns. save forwards only to the navigation editors, and destroy
 * drops both references so the next load builds a fresh component. The same editorType number also
 * selects the help topic returned by getHelpFileName.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.components.DynamicPageGenerator;
import com.sap.xmii.Illuminator.gui.workbench.components.LinkEditor;
import com.sap.xmii.Illuminator.gui.workbench.components.NavigationEditor;
import com.sap.xmii.Illuminator.gui.workbench.components.ScheduleViewer;
import com.sap.xmii.xacute.properties.editors.RuntimePropertyPanel;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

// for pages without IFileListener
// e.g. NavigationEditor, RuntimePropertyPanel, 
public class EditorFileInfo extends AbstractFileInfo {

    private Component displayComponent = null;
    private JScrollPane pane = null;
    // 0: dynamic page generator, 1: link editor, 2: local navigation,
    // 3: runtime properties, 4: shared navigation, 5: scheduler
    private int editorType = -1;
    private String sClass = "Editor";

    /**
     * Marked temporary through setTemporary, and FileHolder's deleted-file checks skip files whose
     * isTemporary is true; editorType stays -1 until setEditorType is called.
     */
    public EditorFileInfo() {
        // temporary by default
        this.setTemporary(true);
    }

    public EditorFileInfo(String fullName) {
        // temporary by default
        this.setTemporary(true);
        this.setFullName(fullName);
    }

    public void createNewFile() throws Exception {

    }

    public String getClassType() {
        return this.sClass;
    }

    @Override
    public String getHelpFileName() {
        // Types outside 0 to 5, including the initial -1, fall through and yield null; runtime
        // properties (3) map to the shared memory topic, and both navigation types (2 and 4) share
        // one topic.
        String target = null;
        switch(editorType) {
            case 0:
                target = "adm_dynamicpagegen";
                break;
            case 1:
                target = "adm_linkedit";
                break;
            case 2:
                target = "adm_navigation";
                break;
            case 3:
                target = "adm_sharedmemory";
                break;
            case 4:
                target = "adm_navigation";
                break;
            case 5:
                target = "adm_scheduler";
                break;
        }

        return target;
    }

    public Icon getIcon() {
        return null;
    }

    public void load() throws Exception {

        // An existing component is reused, so repeated loads keep the editor's state until destroy
        // clears it; with an editorType outside 0 to 5 no component is built and the pane wraps
        // null.
        if (displayComponent == null) {
            switch (editorType) {
                case 0:
                    displayComponent = new DynamicPageGenerator();
                    break;
                case 1:
                    displayComponent = new LinkEditor(this);
                    break;
                case 2:
                    // The local navigation page (2) passes 2 to NavigationEditor, while the shared
                    // one (4) passes 1.
                    displayComponent = new NavigationEditor(2, this);
                    break;
                case 3:
                    displayComponent = new RuntimePropertyPanel();
                    break;
                case 4:
                    displayComponent = new NavigationEditor(1, this);
                    break;
                case 5:
                    this.displayComponent = new ScheduleViewer(this);
                    break;
            }

        }

        // A new scroll pane is made on every call, even when the component is reused.
        pane = new JScrollPane(displayComponent);

    }

    public void save() throws Exception {
        // Only local (2) and shared (4) navigation persist anything, and only once load has
        // created a NavigationEditor; the other types save nothing.
        switch(editorType) {
            case 0:
                // cannot save
                break;
            case 1:
                break;
            case 2:
                if (displayComponent instanceof NavigationEditor) {
                    ((NavigationEditor) displayComponent).processFinalSave();
                }
                break;
            case 3:
                break;
            case 4:
                if (displayComponent instanceof NavigationEditor) {
                    ((NavigationEditor) displayComponent).processFinalSave();
                }
                break;
        }

    }

    public void test() throws Exception {

    }

    public void destroy() {
        pane = null;
        displayComponent = null;
    }

    public String getActionComponentName() {
        return null;
    }

    public Object getFileListener(String listener) {
        return null;
    }

    public int getType() {
        // Every editor page reports the dummy type, whatever its editorType.
        return IFileInfo.DUMMY_TYPE;
    }

    public void setEditorType(int editorType) {
        this.editorType = editorType;
    }

    /**
     * Returns null before load and after destroy.
     */
    public JComponent getFilePanel() {
        return pane;
    }

}
