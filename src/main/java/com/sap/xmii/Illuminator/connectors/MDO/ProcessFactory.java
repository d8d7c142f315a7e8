/*
 * Maps mode names to Processor subclasses in this package, creates them reflectively, and lists
 * the modes a given MDO definition supports. getClass resolves a mode name to a class name.
 * createProcessor loads that class and calls its one-argument MDOConnector constructor through
 * createObject. getModes picks a fixed list from the definition's mode number and data provider.
 */
package com.sap.xmii.Illuminator.connectors.MDO;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ProcessFactory {
    private static final String PACKAGE = "com.sap.xmii.Illuminator.connectors.MDO.";
    public static final String ADDBATCHINSERT = "AddBatchInsert";
    public static final String ADDBATCHUPDATE = "AddBatchUpdate";
    public static final String ADDBATCHDELETE = "AddBatchDelete";
    public static final String EXECUTEBATCH = "ExecuteBatch";
    public static final String CLEARBATCH = "ClearBatch";
    public static final String SELECT = "Select";
    public static final String UPDATE = "Update";
    public static final String INSERT = "Insert";
    public static final String DELETE = "Delete";
    public static final String INFO = "Info";
    public static final String ATTRIBUTELIST = "AttributeList";
    public static final String MDOLIST = "MDOList";
    public static final String DATASET_DETAILS = "DatasetDetails";
    /**
     * MODES runs parallel to CLASSES: the mode at index i is served by the class at index i. Both
     * arrays must keep the same order and length when a mode is added.
     */
    private static String[] MODES = new String[]{"Info", "AttributeList", "MDOList",
            "Delete", "Select", "Join", "Update", "Insert", "ModeList",
            "AddBatchInsert", "AddBatchUpdate", "AddBatchDelete", "DatasetDetails"};
    private static String[] CLASSES = new String[]{"InfoProcessor", "AttributeListProcessor", "MDOListProcessor",
            "DeleteProcessor", "SelectProcessor", "JoinProcessor", "UpdateProcessor", "InsertProcessor", "ModeProcessor",
            "AddBatchInsertProcessor", "AddBatchUpdateProcessor", "AddBatchDeleteProcessor", "DatasetDetailsProcessor"};

    public ProcessFactory() {
    }

    /**
     * Returns null when the name matches no mode, the class cannot be loaded, it has no public
     * constructor taking an MDOConnector, or construction fails. All of those exceptions are
     * caught without being rethrown, so callers must check for null.
     */
    public static Processor createProcessor(String name, MDOConnector connector) {
        Processor process = null;
        String className = getClass(name);
        if (className != null) {
            Class[] intArgsClass = new Class[]{MDOConnector.class};
            Object[] intArgs = new Object[]{connector};

            try {
                Class queryDefinition = Class.forName(className);
                Constructor intArgsConstructor = queryDefinition.getConstructor(intArgsClass);
                process = (Processor) createObject(intArgsConstructor, intArgs);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
            }
        }

        return process;
    }

    public static String getClass(String mode) {
        if (mode == null) {
            return null;
        } else {
            String className = null;

            // Matching is case-insensitive and takes the first hit: "select" equals "Select" at
            // index 4, which gives the package prefix plus SelectProcessor.
            for (int i = 0; i < MODES.length; ++i) {
                if (MODES[i].equalsIgnoreCase(mode)) {
                    className = "com.sap.xmii.Illuminator.connectors.MDO." + CLASSES[i];
                    break;
                }
            }

            return className;
        }
    }

    /**
     * Any reflective or constructor exception is swallowed here and reaches createProcessor as a
     * null result.
     */
    private static Object createObject(Constructor constructor, Object[] arguments) {
        Object object = null;

        try {
            object = constructor.newInstance(arguments);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException e) {
        }

        return object;
    }

    /**
     * A null definition, or a mode other than 0, 1 or 2, yields only Info, AttributeList and
     * ModeList.
     */
    public static String[] getModes(RuntimeMDODefinition mdoDef) {
        String[] modes = new String[]{"Info", "AttributeList", "ModeList"};
        if (mdoDef == null) {
            return modes;
        } else {
            String dataProvider = mdoDef.getDataProvider();
            int mode = mdoDef.getMode();
            if (mode == 1) {
                modes = new String[]{"Info", "AttributeList", "Select", "ModeList"};
            } else if (mode == 0) {
                // For mode 0 the two lists differ only in Insert, which is offered only when the
                // definition has no data provider.
                if (StringUtil.isNullOrEmpty(dataProvider)) {
                    modes = new String[]{"Info", "AttributeList", "Delete", "Select", "Join", "Update", "Insert", "ModeList", "AddBatchInsert", "AddBatchUpdate", "AddBatchDelete"};
                } else {
                    modes = new String[]{"Info", "AttributeList", "Delete", "Select", "Join", "Update", "ModeList", "AddBatchInsert", "AddBatchUpdate", "AddBatchDelete"};
                }
            } else if (mode == 2) {
                modes = new String[]{"Info", "AttributeList", "Select", "Join", "ModeList"};
            }

            return modes;
        }
    }
}
