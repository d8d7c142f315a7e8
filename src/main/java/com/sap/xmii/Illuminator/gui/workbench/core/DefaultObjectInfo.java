/*
 * Describes a catalog object that the workbench does not open or edit; its own messages say such
 * files can only be imported and deleted. load, createNewFile, save and saveAs each throw an
 * Exception carrying that message, while test and destroy do nothing. Either constructor
 * identifies the object, by full name or by folder plus file name, and records a type and a class
 * type string. It reports a plain document icon, the "TextLoader" action component, no help file
 * and no file listener.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.Icon;

public class DefaultObjectInfo extends AbstractFileInfo {

    /**
     * Both constructors overwrite this default with their doctype argument.
     */
    private String sClass = "Content";

    /**
     * @param fullname The full name of the catalog object
     * @param type     The type of catalog object
     * @param doctype  The class type of the object
     */
    public DefaultObjectInfo(String fullname, int type, String doctype) {
        setFullName(fullname);
        this.setType(type);
        sClass = doctype;
    }

    public DefaultObjectInfo(WorkbenchFolder f, String name, int type, String doctype) {
        setFileName(name);
        setFolder(f);
        this.setType(type);
        sClass = doctype;
    }

    public void load() throws Exception {
        throw new Exception("Files of this type cannot be loaded in the Workbench, just imported and deleted.");
    }

    public void createNewFile() throws Exception {
        throw new Exception("Files of this type cannot be created in the Workbench, just imported and deleted.");
    }

    public void save() throws Exception {
        throw new Exception("Files of this type cannot be created in the Workbench, just imported and deleted.");
    }

    public String saveAs(String newFileName) throws Exception {
        throw new Exception("Files of this type cannot be created in the Workbench, just imported and deleted.");
    }

    public void test() throws Exception {

    }

    public String getClassType() {
        return sClass;
    }

    public void setClassType(String t) {
        this.sClass = t;
    }

    public javax.swing.Icon getIcon() {
        return WorkbenchIcons.PLAIN_DOCUMENT_ICON;

    }

    /**
     * Reports the unknown type regardless of the value the constructors pass to setType.
     */
    public int getType() {
        return IFileInfo.UNKNOWN_TYPE;
    }

    public Object getFileListener(String listener) {
        return null;
    }

    public void destroy() {

    }

    public String getActionComponentName() {
        return "TextLoader";
    }

    @Override
    public String getHelpFileName() {
        return null;
    }
}
