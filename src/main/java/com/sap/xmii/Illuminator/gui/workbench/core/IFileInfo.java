/*
 * Contract for one workbench file: its identity (type code, subtype, class type, folder and
 * names), its lifecycle operations (create, load, save, save as, rename, delete, test), change
 * tracking with listeners, and the Swing panels, icon and menus the workbench shows for it. The
 * integer constants are the codes FileInfoFactory switches on to pick an implementation. Lifecycle
 * methods declare Throwable, so callers must be ready to handle any failure, not only checked
 * exceptions.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface IFileInfo {
    /**
     * FileInfoFactory passes this same value, as a literal -1, when it cannot resolve a class
     * name.
     */
    public static final int UNKNOWN_TYPE = -1;
    public static final int DISPLAY_TEMPLATE_TYPE = 1;
    public static final int QUERY_TEMPLATE_TYPE = 2;
    public static final int TRANSACTION_TYPE = 3;
    public static final int ANIMATED_OBJECT_TYPE = 4;
    public static final int USER_CONTENT_TYPE = 5;
    /**
     * Shares TemplateInfo with DISPLAY_TEMPLATE_TYPE and QUERY_TEMPLATE_TYPE in the factory.
     */
    public static final int TEMPLATE_OBJECT_TYPE = 6;
    public static final int SVG_OBJECT_TYPE = 7;
    public static final int REF_DOC_TYPE = 8;
    public static final int REF_SCHEMA_TYPE = 9;
    public static final int GLOBAL_MEMORY_TYPE = 10;
    public static final int MDO_ONDEMAND_DEFINITION_TYPE = 11;
    public static final int VALUE_MAP_TYPE = 12;
    public static final int DUMMY_TYPE = 13; // Used for any other types that may be opened in the Resource Manager Editor Tab
    public static final int MDO_PERSISTENT_DEFINITION_TYPE = 14;
    public static final int KPI_BASE_DEFINITION_TYPE = 15;
    public static final int KPI_COMPOSITE_DEFINITION_TYPE = 16;
    public static final int MDO_JOINED_DEFINITION_TYPE = 17;
    public static final int ALERT_DEFINITION_TYPE = 18;
    /**
     * The factory has no branch for this code, so it always ends up as DefaultObjectInfo.
     */
    public static final int KPI_QUERY_TYPE = 19;
    public static final int SSCE_EXTN_TYPE = 20;
    /**
     * Codes run from 1 to 21 with no gaps, so a new type needs the next free number plus branches
     * in each FileInfoFactory chain that should recognise it.
     */
    public static final int VALUE_HELP_TYPE = 21;

    public String getClassType();

    public int getType();

    public String getSubType();

    public String getActionComponentName();

    public void setFolder(WorkbenchFolder folder);

    public WorkbenchFolder getFolder();

    public void setFileName(String name);

    public String getFileName();

    public String getFullName();

    public void setFullName(String name);

    public boolean isLoaded();

    public boolean isReadOnly();

    public void createNewFile() throws Throwable;

    public void load() throws Throwable;

    public void save() throws Throwable;

    public String saveAs(String fileName) throws Throwable;

    public void delete() throws Throwable;

    public void test() throws Throwable;

    /**
     * Returns an AbstractFileInfo rather than void, so callers should continue with the returned
     * object.
     */
    public com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo rename(String fileName) throws Throwable;

    public List getProperties();

    public Object getFileListener(String propId);

    public void setHasChanges(boolean hasChanges);

    public boolean hasChanges();

    public void addHasChangesListener(FileInfoChangeListener listener);

    public javax.swing.Icon getIcon();

    public JComponent getFilePanel();

    public JComponent getFocusableComponent();

    public JComponent getActionPanel(ActionTree actionTree);

    public WorkbenchFolder getOriginalFolder();

    public void setOriginalFolder(WorkbenchFolder folder);

    public List getMenus();

    public boolean isUntitled();

    public void setUntitled(boolean isUntitled);

    public void destroy();

    public void setFilePanelEnabled(boolean bool);

    public boolean hasSchedulerPanel();

    public void displaySchedulerPanel();
}
