/*
 * Builds the file-info object that represents one workbench file by picking an AbstractFileInfo
 * subclass from a numeric type code or from a class-name string. Two overloads map IFileInfo type
 * constants to subclasses: one from a full name, one from a folder and file name. The
 * folder-and-name-only overload reads a class name from the given name, may trim the name to its
 * file part, and then hands off to the class-name overload. A type or class name that matches no
 * branch yields a DefaultObjectInfo.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.common.FileConstants;

/**
 * Holds no state; every method is static and returns a new object on each call.
 */
public class FileInfoFactory {

    /**
     * Picks the subclass by comparing type against IFileInfo constants in order. subType reaches
     * only the template, user content, reference/SVG, value help and default constructors. Here
     * value help is chosen by VALUE_HELP_TYPE and DUMMY_TYPE gives an EditorFileInfo, which the
     * folder overload below does not do.
     */
    public static AbstractFileInfo getFileObject(String fullname, int type, String subType) {
        // The three template kinds share TemplateInfo, which receives type so it can tell them
        // apart.
        if (type == IFileInfo.TEMPLATE_OBJECT_TYPE || type == IFileInfo.DISPLAY_TEMPLATE_TYPE
                || type == IFileInfo.QUERY_TEMPLATE_TYPE) {
            return (new TemplateInfo(fullname, type, subType));
        } else if (type == IFileInfo.TRANSACTION_TYPE) {
            return (new TransactionInfo(fullname));
        } else if (type == IFileInfo.ANIMATED_OBJECT_TYPE) {
            return (new AnimatedObjectInfo(fullname));
        } else if (type == IFileInfo.USER_CONTENT_TYPE) {
            return (new UserContentInfo(fullname, type, subType));
        } else if (type == IFileInfo.REF_SCHEMA_TYPE
                || type == IFileInfo.REF_DOC_TYPE
                || type == IFileInfo.SVG_OBJECT_TYPE) {
            // Reference schemas, reference documents and SVG objects all become XacuteFileInfo,
            // with type and subType kept.
            return (new XacuteFileInfo(fullname, type, subType));
        } else if (type == IFileInfo.GLOBAL_MEMORY_TYPE) {
            return (new MemoryInfo(fullname));
        } else if (type == IFileInfo.VALUE_MAP_TYPE) {
            return (new ValueMappingInfo(fullname));
        } else if (type == IFileInfo.SSCE_EXTN_TYPE) {
            return (new SSCEExtnMappingInfo(fullname));
        } else if (type == IFileInfo.DUMMY_TYPE) {
            return (new EditorFileInfo(fullname));
        } else if (type == IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE) {
            return (new MDOPersistentDefinitionInfo(fullname));
        } else if (type == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE) {
            return (new MDOOnDemandDefinitionInfo(fullname));
        } else if (type == IFileInfo.MDO_JOINED_DEFINITION_TYPE) {
            return (new MDOJoinedDefinitionInfo(fullname));
        } else if (type == IFileInfo.KPI_BASE_DEFINITION_TYPE) {
            return (new BaseKPIDefinitionInfo(fullname));
        } else if (type == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE) {
            return (new CompositeKPIDefinitionInfo(fullname));
        } else if (type == IFileInfo.ALERT_DEFINITION_TYPE) {
            return (new AlertDefinitionInfo(fullname));
        } else if (type == IFileInfo.VALUE_HELP_TYPE) {
            return (new ValueHelpInfo(fullname, type, subType));
        }
        else {
            // Any code not matched above, including unknown ones, ends here with type and subType
            // passed through.
            return (new DefaultObjectInfo(fullname, type, subType));
        }
    }

    // The file name may be a full path name; extract the file name from it.
    public static AbstractFileInfo getFileObject(WorkbenchFolder folder, String fileName, int type, String subType) {
        // The name is cut to its file part for non-web folders and for projects; only a web folder
        // that is not a project keeps fileName exactly as passed.
        if (!folder.isWebFolder() || folder.isProject()) {
            fileName = FileConstants.getFileName(fileName);
        }
        // subType is tested before type, so "i5ValueHelp" wins over any type code: a template type
        // with that subType still yields ValueHelpInfo. Calling equals on the literal means a null
        // subType just fails the test.
        if ("i5ValueHelp".equals(subType)) {
            return new ValueHelpInfo(folder, fileName, type, subType);
        } else if (type == IFileInfo.TEMPLATE_OBJECT_TYPE
                || type == IFileInfo.DISPLAY_TEMPLATE_TYPE
                || type == IFileInfo.QUERY_TEMPLATE_TYPE) {
            return (new TemplateInfo(folder, fileName, type, subType));
        } else if (type == IFileInfo.TRANSACTION_TYPE) {
            return (new TransactionInfo(folder, fileName));
        } else if (type == IFileInfo.ANIMATED_OBJECT_TYPE) {
            return (new AnimatedObjectInfo(folder, fileName));
        } else if (type == IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE) {
            return (new MDOPersistentDefinitionInfo(folder, fileName));
        } else if (type == IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE) {
            return (new MDOOnDemandDefinitionInfo(folder, fileName));
        } else if (type == IFileInfo.MDO_JOINED_DEFINITION_TYPE) {
            return (new MDOJoinedDefinitionInfo(folder, fileName));
        } else if (type == IFileInfo.USER_CONTENT_TYPE) {
            return (new UserContentInfo(folder, fileName, type, subType));
        } else if (type == IFileInfo.REF_SCHEMA_TYPE
                || type == IFileInfo.REF_DOC_TYPE
                || type == IFileInfo.SVG_OBJECT_TYPE) {
            return (new XacuteFileInfo(folder, fileName, type, subType));
        } else if (type == IFileInfo.GLOBAL_MEMORY_TYPE) {
            return (new MemoryInfo(folder, fileName));
        } else if (type == IFileInfo.VALUE_MAP_TYPE) {
            return (new ValueMappingInfo(folder, fileName));
        } else if (type == IFileInfo.SSCE_EXTN_TYPE) {
            return (new SSCEExtnMappingInfo(folder, fileName));
        } else if (type == IFileInfo.KPI_BASE_DEFINITION_TYPE) {
            return (new BaseKPIDefinitionInfo(folder, fileName));
        } else if (type == IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE) {
            return (new CompositeKPIDefinitionInfo(folder, fileName));
        } else if (type == IFileInfo.ALERT_DEFINITION_TYPE) {
            return (new AlertDefinitionInfo(folder, fileName));
        } else {
            // DUMMY_TYPE, and VALUE_HELP_TYPE without the "i5ValueHelp" subType, have no branch of
            // their own in this overload and land here.
            return (new DefaultObjectInfo(folder, fileName, type, subType));
        }
    }


    public static AbstractFileInfo getFileObject(WorkbenchFolder folder, String fileName) {
        // fileName could be full path, retrieve class and file name
        String className = FileConstants.getClass(fileName);
        // Same trimming rule as the typed folder overload: skipped only for a web folder that is
        // not a project.
        if (!folder.isWebFolder() || folder.isProject()) {
            fileName = FileConstants.getFileName(fileName);
        }
        return getFileObject(className, folder, fileName);
    }

    /**
     * Matches className against fixed, case-sensitive strings and the TemplateType tests, and
     * picks the numeric type itself where the constructor needs one. The null check comes first,
     * so the equals calls that follow never run on null.
     */
    public static AbstractFileInfo getFileObject(String className, WorkbenchFolder folder, String fileName) {
        if (className == null) {
            return (new DefaultObjectInfo(folder, fileName, IFileInfo.UNKNOWN_TYPE, ""));
        } else if (className.equals("Transaction")) {
            return (new TransactionInfo(folder, fileName));
        } else if (className.equals("AnimatedObject")) {
            return (new AnimatedObjectInfo(folder, fileName));
        } else if ("i5ValueHelp".equals(className)) {
            // The value help object gets VALUE_HELP_TYPE and keeps the class name as its subType.
            return new ValueHelpInfo(folder, fileName, IFileInfo.VALUE_HELP_TYPE, className);
        } else if (className.equals("ReferenceDocument")
                || className.equals("ReferenceSchema")
                || className.equals("SVGObject")) {
            // These constructors take the class name itself rather than a numeric type code.
            return (new XacuteFileInfo(folder, fileName, className));
        } else if (className.equals("Content")
                || className.equals("TransactionDocumentation")) {
            return (new UserContentInfo(folder, fileName, className));
        } else if (TemplateType.isQueryTemplate(className)) {
            return (new TemplateInfo(folder, fileName, IFileInfo.QUERY_TEMPLATE_TYPE, className));
        } else if (TemplateType.isObjectTemplate(className)) {
            return (new TemplateInfo(folder, fileName, IFileInfo.TEMPLATE_OBJECT_TYPE, className));
        } else if (TemplateType.isQueryTemplate(className)) {
            return (new TemplateInfo(folder, fileName, IFileInfo.QUERY_TEMPLATE_TYPE, className));
        } else if (TemplateType.isDisplayTemplate(className)) {
            return (new TemplateInfo(folder, fileName, IFileInfo.DISPLAY_TEMPLATE_TYPE, className));
        } else if (className.equals("GlobalMemory")) {
            return (new MemoryInfo(folder, fileName));
        } else if (className.equals("MDOPersistentDefinition")) {
            return (new MDOPersistentDefinitionInfo(folder, fileName));
        } else if (className.equals("MDOOnDemandDefinition")) {
            return (new MDOOnDemandDefinitionInfo(folder, fileName));
        } else if (className.equals("MDOJoinedDefinition")) {
            return (new MDOJoinedDefinitionInfo(folder, fileName));
        } else if (className.equals("ValueMap")) {
            return (new ValueMappingInfo(folder, fileName));
        } else if (className.equals("SSCEEXTN")) {
            return (new SSCEExtnMappingInfo(folder, fileName));
        } else if (className.equals("BaseKPIDefinition")) {
            return (new BaseKPIDefinitionInfo(folder, fileName));
        } else if (className.equals("CompositeKPIDefinition")) {
            return (new CompositeKPIDefinitionInfo(folder, fileName));
        } else if (className.equals("AlertDefinition")) {
            return (new AlertDefinitionInfo(folder, fileName));
        } else {
            // An unmatched name is treated like a null one: UNKNOWN_TYPE with an empty subType.
            return (new DefaultObjectInfo(folder, fileName, IFileInfo.UNKNOWN_TYPE, ""));

        }
    }

}
