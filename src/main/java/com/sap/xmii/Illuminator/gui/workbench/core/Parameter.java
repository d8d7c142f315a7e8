package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.CalendarPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedColorListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.DescribedItemRadioButton;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderAreaPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JAddableList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JSingleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.LoadDeletePasteListLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.LoadPasteButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RadioButtonPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RefreshableComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.SourceListComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchColorTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchNumericTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.modifiers.IStatusModifier;
import com.sap.xmii.Illuminator.gui.workbench.populators.IPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.ColorDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.ComboBoxListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.NumberDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.ParamDocumentListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.TemplateListDataListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.TemplateTableDataListener;
import com.sap.xmii.Illuminator.gui.workbench.utils.ValueTypes;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.calendar.DateEvent;
import com.sap.xmii.applet.calendar.DateListener;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.applet.common.ColorPanel;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.applet.dialogs.DescribedItem;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.ContextEditor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Holds per-parameter configuration filled in through setters, the lazily created label and
 * widget, and the one listener that links the widget to a ValueHolder. An instance is not bound to
 * a single holder: the holder can be swapped with setValueHolder or supplied through the parent
 * category, and most reads go through getValueHolder on every call.
 */
public class Parameter {

    /**
     * Built once by assignTemplateListener from displayTypeCode and then cast to DocumentListener,
     * ListDataListener, ActionListener and so on in populateDisplayComponent, so its concrete
     * class must implement the interface matching the widget that createDisplayComponent built for
     * the same code. It stays null for separators, hidden fields, context editors and whenever no
     * ValueHolder was available when it was first assigned.
     */
    private ParameterListener parameterListener = null;

    /**
     * Read only by getTemplate, which supplies the fallback ValueHolder when holder is null; set
     * by the constructors or setParentCategory.
     */
    private ICategory parentCategory;

    private String name = "";
    /**
     * Starts at -1 and changes only through setDisplayType, setDisplayTypeCode or the copying
     * constructor; the initializer of displayType below does not set it, so a Parameter whose type
     * was never set keeps -1 in both switches that read this code.
     */
    private int displayTypeCode = -1;
    private String displayType = "JTextField";
    private String displayLabel = "";
    /**
     * Keys read from this map include Size, Height, Width, Columns, AllowDecimals, UniqueData,
     * DisallowNoSelection, SendToField, AllowBlankListEntries, IncrementOnBlanks, ReturnType,
     * Class, URLType, SelectionMode and RefreshOnFocusLostListener; each value is cast to String
     * when read.
     */
    private Map displayArgsMap = new HashMap();
    /**
     * When true, combo boxes store and restore the position of the chosen entry instead of the
     * entry itself; populateComboBox and getDisplayComponentValue shift that position by one when
     * a blank first entry is present.
     */
    private boolean indexIsValue = false;
    private String toolTipText = "";
    private boolean enabled = true;
    private IPopulator populator = null;
    /**
     * Passed unchanged to the populator, and also read here for clearvalueondisable,
     * AddBlankElement and ShowUserValue. shouldAddBlankElement and shouldShowUserValue call get on
     * it directly, so it must not be null when a combo box is populated.
     */
    private Map populatorArgs = new HashMap();
    private String subPanelName = "";
    /**
     * Names rather than objects: fireParameterChange resolves each one through
     * ValueHolder.getFileListener every time a change fires.
     */
    private String[] listeners = new String[0];
    /**
     * Used as the selectable values when no populator is set. Null and an empty array differ: a
     * null array with no populator is replaced by WorkbenchUtils.emptyList, while an empty array
     * is used as it is.
     */
    private String[] defaultValues = new String[0];
    /**
     * Parallel to defaultValues: entry i is the integer code stored for the option at position i.
     * The mapping in populateComboBox and getDisplayComponentValue is used only when both arrays
     * have the same non-zero length.
     */
    private String[] defaultStatusValues = new String[0];
    /**
     * Replaced by the result of every refreshComponents call; the list, radio and combo branches
     * of populateDisplayComponent rebuild their models from it.
     */
    private Object[] selectableValues = new Object[0];
    /**
     * Label and widget are both created lazily, by getDisplayLabelComponent and
     * getDisplayComponent, and then kept for the life of the Parameter.
     */
    private JLabel displayLabelComponent = null;
    private JComponent displayComponent = null;
    /**
     * When set, decides visibility on each refresh and whenever a parameter this one listens to
     * fires a change; without it the parameter is made visible on every refresh.
     */
    private IStatusModifier statusModifier = null;

    /**
     * Different "standard" widths that can be used
     */
    public static final int STD_WIDTH = 150;
    /**
     * LARGE_WIDTH is the normal width of single-line fields and XTRALARGE_WIDTH the one used when
     * the Size display arg is WIDE.
     */
    public static final int LARGE_WIDTH = 200;
    public static final int XTRALARGE_WIDTH = 300;

    /**
     * Different "standard" heights that can be used
     */
    public static final int STD_HEIGHT = 23;
    public static final int MED_HEIGHT = 70;
    public static final int LARGE_HEIGHT = 125;
    public static final int XTRALARGE_HEIGHT = 155;

    /**
     * Leaves holder and parentCategory null, so getValueHolder returns null until setValueHolder
     * or setParentCategory is called: getValue then returns an empty string and setValue does
     * nothing.
     */
    public Parameter() {
    }

    /**
     * Unlike setValueHolder, does not build the listener; that happens on the first
     * getDisplayComponent call.
     */
    public Parameter(ValueHolder valueHolder) {
        holder = valueHolder;
    }

    /**
     * only set the parent, so the listeners that
     * lists may want to add have access to parent
     *
     * @param category
     */
    public Parameter(ICategory category) {
        // The holder stays null, so values are read from and written to the category's file when
        // that file is a TemplateInfo.
        parentCategory = category;
    }

    /**
     * basically a low level clone
     *
     * @param category
     * @param parameter
     */
    public Parameter(ICategory category, Parameter parameter) {
        // Arrays and maps are taken by reference from the source, so populatorArgs, displayArgsMap
        // and the arrays are shared and a change made through one Parameter is seen by the other.
        // The holder, the enabled and visible flags, the widgets and the listener are not copied,
        // so the copy starts enabled and visible and builds its own widget.
        this.name = parameter.getName();
        this.indexIsValue = parameter.isIndexIsValue();
        this.displayType = parameter.getDisplayType();
        // Copied directly rather than derived through setDisplayType, so a code set with
        // setDisplayTypeCode that does not match the type name carries over unchanged.
        this.displayTypeCode = parameter.getDisplayTypeCode();
        this.displayLabel = parameter.getDisplayLabel();
        this.populator = parameter.getPopulator();
        this.populatorArgs = parameter.getPopulatorArgs();
        this.listeners = parameter.getListeners();
        this.selectableValues = parameter.getSelectableValues();
        this.defaultValues = parameter.getDefaultValues();
        this.defaultStatusValues = parameter.getDefaultStatusValues();
        // getToolTipText returns localized text, substituting the label when the tip is empty, so
        // the copy stores that result and its own getter passes it through the localizer a second
        // time.
        this.toolTipText = parameter.getToolTipText();
        this.displayArgsMap = parameter.getDisplayArgs();
        this.subPanelName = parameter.getSubPanelName();
        this.statusModifier = parameter.getStatusModifier();
        this.parentCategory = category;
    }

    /**
     * Returns the displayLabel.
     *
     * @return String
     */
    public String getDisplayLabel() {
        return this.displayLabel;
    }

    /**
     * Sets the displayLabel.
     *
     * @param displayLabel The displayLabel to set
     */
    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    /**
     * Returns the displayType.
     *
     * @return String
     */
    public String getDisplayType() {
        return this.displayType;
    }

    /**
     * Sets the displayType.
     *
     * @param displayType The displayType to set
     */
    public void setDisplayType(String displayType) {
        // Maps type names to the ValueTypes codes used by createDisplayComponent and
        // assignTemplateListener; null and unknown names fall back to TEXTFIELD, the text field.
        // "ColorPanel" and "ColorButton" share COLOR.
        this.displayType = displayType;
        if (displayType == null) {
            displayTypeCode = ValueTypes.TEXTFIELD;
        } else if (displayType.equals("JTextField")) {
            displayTypeCode = ValueTypes.TEXTFIELD;
        } else if (displayType.equals("JTextArea")) {
            displayTypeCode = ValueTypes.TEXTAREA;
        } else if (displayType.equals("ColorPanel") || displayType.equals("ColorButton")) {
            displayTypeCode = ValueTypes.COLOR;
        } else if (displayType.equals("JCalendar")) {
            displayTypeCode = ValueTypes.CALENDAR;
        } else if (displayType.equals("JCheckBox")) {
            displayTypeCode = ValueTypes.CHECKBOX;
        } else if (displayType.equals("JComboBox")) {
            displayTypeCode = ValueTypes.COMBOBOX;
        } else if (displayType.equals("JEditableComboBox")) {
            displayTypeCode = ValueTypes.EDITABLE_COMBOBOX;
        } else if (displayType.equals("JAddableList")) {
            displayTypeCode = ValueTypes.ADDABLE_LIST;
        } else if (displayType.equals("JSingleSelectList")) {
            displayTypeCode = ValueTypes.SINGLE_SELECT_LIST;
        } else if (displayType.equals("JMultipleSelectList")) {
            displayTypeCode = ValueTypes.MULTIPLE_SELECT_LIST;
        } else if (displayType.equals("JNumericTextField")) {
            displayTypeCode = ValueTypes.NUMERIC_TEXTFIELD;
        } else if (displayType.equals("ButtonedListPanel")) {
            displayTypeCode = ValueTypes.BUTTONED_LIST_PANEL;
        } else if (displayType.equals("ButtonedColorListPanel")) {
            displayTypeCode = ValueTypes.BUTTONED_COLOR_LIST_PANEL;
        } else if (displayType.equals("JSeparator")) {
            displayTypeCode = ValueTypes.SEPARATOR;
        } else if (displayType.equals("Hidden")) {
            displayTypeCode = ValueTypes.HIDDEN;
        } else if (displayType.equals("JPasswordField")) {
            displayTypeCode = ValueTypes.PASSWORDFIELD;
        } else if (displayType.equals("RadioButtonPanel")) {
            displayTypeCode = ValueTypes.RADIO_BUTTON_PANEL;
        } else if (displayType.equals("FileLoaderPanel")) {
            displayTypeCode = ValueTypes.FILE_LOADER_PANEL;
        } else if (displayType.equals("FileLoaderAreaPanel")) {
            displayTypeCode = ValueTypes.FILE_LOADER_AREA_PANEL;
        } else if (displayType.equals("JAddableComboBox")) {
            displayTypeCode = ValueTypes.ADDABLE_COMBO_BOX;
        } else if (displayType.equals("SourceListComboBox")) {
            displayTypeCode = ValueTypes.SRCLIST_COMBO_BOX;
        } else if (displayType.equals("SingleSelectListPanel")) {
            displayTypeCode = ValueTypes.SINGLE_SELECT_LIST_PANEL;
        } else if (displayType.equals("MultipleSelectListPanel")) {
            displayTypeCode = ValueTypes.MULTIPLE_SELECT_LIST_PANEL;
        } else if (displayType.equals("JCalendarPanel")) {
            displayTypeCode = ValueTypes.CALENDAR_PANEL;
        } else if (displayType.equals("JNoFormatNumericTextField")) {
            displayTypeCode = ValueTypes.NO_FORMAT_NUMERIC_FIELD;
        } else if (displayType.equals("ContextEditorPanel")) {
            displayTypeCode = ValueTypes.CONTEXT_EDITOR_PANEL;
        } else if (displayType.equals("RefreshableComboBox")) {
            displayTypeCode = ValueTypes.REFRESHABLE_COMBO_BOX;
        } else if (displayType.equals("LoadPasteButtonPanel")) {
            displayTypeCode = ValueTypes.LOAD_PASTE_BUTTON_PANEL;
        } else if (displayType.equals("LoadDeletePasteListLoaderPanel")) {
            displayTypeCode = ValueTypes.LOAD_DELETE_PASTE_LIST_LOADER_PANEL;
        } else {
            ConsoleLogger.warn("invalid param type for param " + getName());
            displayTypeCode = ValueTypes.TEXTFIELD;
        }
    }

    /**
     * Returns the name.
     *
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name.
     *
     * @param name The name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the populator used to populate the select
     * box components.
     *
     * @return IPopulator
     */
    public IPopulator getPopulator() {
        return this.populator;
    }

    /**
     * Sets the populator.
     *
     * @param populator The populator to set, used to populate the selectable
     *                  list of components
     */
    public void setPopulator(IPopulator populator) {
        this.populator = populator;
    }

    /**
     * Returns the displayTypeCode.
     *
     * @return int
     */
    public int getDisplayTypeCode() {
        return displayTypeCode;
    }

    /**
     * Sets the displayTypeCode
     * this code categorizes the objects to display
     * in appropriate JComponents
     *
     * @param code The displayTypeCode to set
     */
    public void setDisplayTypeCode(int code) {
        this.displayTypeCode = code;
    }

    /**
     * Returns the toolTipText.
     *
     * @return String
     */
    public String getToolTipText() {
        // The label is written into the field, not just returned, so after the first call an empty
        // tip stays bound to the label text of that moment even if setDisplayLabel changes the
        // label later.
        if (toolTipText == null || toolTipText.length() == 0) {
            toolTipText = getDisplayLabel();
        }

        // The field holds the untranslated text; the localizer is asked on every call.
        return Workbench.getLocalizer().getLabel(toolTipText);
    }

    /**
     * Sets the toolTipText.
     *
     * @param toolTipText The toolTipText to set
     */
    public void setToolTipText(String toolTipText) {
        this.toolTipText = toolTipText;
    }

    /**
     * return the args which are used as parameters to the populators
     *
     * @return Map
     */
    public Map getPopulatorArgs() {
        return this.populatorArgs;
    }

    /**
     * set the args which are used as parameters to the populators
     *
     * @param argsText raw String text to be parsed into Map
     */
    public void setPopulatorArgs(String argsText) {
        // Replaces the whole map with the one parsed by WorkbenchUtils.stringToMap; earlier
        // entries are not merged in.
        this.populatorArgs = WorkbenchUtils.stringToMap(argsText);
    }

    /**
     * set the args which are used as parameters to the populators
     *
     * @param map
     */
    public void setPopulatorArgs(Map map) {
        this.populatorArgs = map;
    }

    /**
     * return the display args
     *
     * @return Map
     */
    public Map getDisplayArgs() {
        return this.displayArgsMap;
    }

    /**
     * Sets the display ArgsMap.
     *
     * @param argsText The display args, passed as text, which will be parsed into a
     *                 Map object
     */
    public void setDisplayArgs(String argsText) {
        // Parsed the same way as the populator args; the previous map is discarded.
        this.displayArgsMap = WorkbenchUtils.stringToMap(argsText);
    }

    /**
     * Only an exact, case-sensitive WIDE selects the wider sizes; any other Size value, or a null
     * map, keeps the normal size.
     */
    private boolean isComponentWide() {
        if (this.displayArgsMap != null) {
            Object sizeDefinition = this.displayArgsMap.get("Size");
            if (sizeDefinition != null && sizeDefinition.equals("WIDE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Supplies the fallback ValueHolder; a parent file that is not a TemplateInfo, or no parent at
     * all, yields null.
     */
    private TemplateInfo getTemplate() {
        if (parentCategory != null) {
            IFileInfo file = parentCategory.getParentFile();
            if (file instanceof TemplateInfo) {
                return (TemplateInfo) file;
            }
        }
        return null;
    }

    /**
     * Returns the subPanelName.
     *
     * @return String
     */
    public String getSubPanelName() {
        return subPanelName;
    }

    /**
     * Sets the subPanelName.
     *
     * @param subPanelName The subPanelName to set
     */
    public void setSubPanelName(String subPanelName) {
        this.subPanelName = subPanelName;
    }

    /**
     * Returns the value.
     *
     * @return Object
     */
    public Object getValue() {
        // An empty string, not null, is returned when no holder can be found; a holder that lacks
        // the name returns whatever its getValue gives.
        Object value = "";
        ValueHolder valueHolder = getValueHolder();
        if (valueHolder != null) {
            value = valueHolder.getValue(this.name);
        }
        return value;
    }

    /**
     * Sets the value.
     *
     * @param value The value to set
     */
    public void setValue(Object value) {
        // Stores through setRawValue and then notifies this parameter's listeners; with no holder
        // neither the store nor the notification happens.
        ValueHolder tHolder = getValueHolder();
        if (tHolder != null) {
            tHolder.setRawValue(this.name, value);
            fireParameterChange();
        }
    }

    /**
     * Returns the selectableValues.
     *
     * @return Object[]
     */
    public Object[] getSelectableValues() {
        return this.selectableValues;
    }

    /**
     * Sets the selectableValues.
     *
     * @param selectableValues The selectableValues to set
     */
    public void setSelectableValues(Object[] selectableValues) {
        this.selectableValues = selectableValues;
    }

    /**
     * Returns the listeners.
     *
     * @return String[]
     */
    public String[] getListeners() {
        return this.listeners;
    }

    /**
     * Sets the listeners.
     *
     * @param listenerString The listeners to set, as delimited text
     */
    public void setListeners(String listenerString) {
        // Split by WorkbenchUtils.stringToArray; each resulting name is resolved later in
        // fireParameterChange.
        this.listeners = WorkbenchUtils.stringToArray(listenerString);
    }

    /**
     * Sets the listeners.
     *
     * @param listeners The listeners to set
     */
    public void setListeners(String[] listeners) {
        this.listeners = listeners;
    }

    /**
     * Returns the enabled state
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets the enabled state
     *
     * @param val The state to set
     */
    public void setEnabled(boolean val) {
        this.enabled = val;
    }

    /**
     * return the array of defaultvalues used when select values are
     * empty or null
     *
     * @return String[]
     */
    public String[] getDefaultValues() {
        return this.defaultValues;
    }

    /**
     * set the list of default values
     *
     * @param vals
     */
    public void setDefaultValues(String[] vals) {
        this.defaultValues = vals;
    }

    /**
     * set the list of default values
     *
     * @param vals
     */
    public void setDefaultValues(String vals) {
        // A null string leaves the array null rather than empty, which makes refreshComponents
        // fall back to WorkbenchUtils.emptyList when no populator is set.
        if (vals == null) {
            this.defaultValues = null;
            return;
        }
        this.defaultValues = WorkbenchUtils.stringToArray(vals);
    }

    /**
     * return the status values for the default menu items
     *
     * @return String[]
     */
    public String[] getDefaultStatusValues() {
        return this.defaultStatusValues;
    }

    /**
     * set the default status values
     *
     * @param statusVals
     */
    public void setDefaultStatusValues(String[] statusVals) {
        this.defaultStatusValues = statusVals;
    }

    /**
     * set defaultStatusValues with comma delimited String
     *
     * @param statusVals
     */
    public void setDefaultStatusValues(String statusVals) {
        // Null leaves the array null, which switches off the status-code mapping in the combo box
        // code.
        if (statusVals == null) {
            this.defaultStatusValues = null;
            return;
        }
        this.defaultStatusValues = WorkbenchUtils.stringToArray(statusVals);
    }

    /**
     * fire a paramter change event to any listeners we may have
     */
    public void fireParameterChange() {
        // Uses getValueHolder, so nothing fires when no holder can be found.
        fireParameterChange(this, getValueHolder());
    }

    /**
     * fire a paramter change event to any listeners we may have
     *
     * @param file
     */
    public void fireParameterChange(ValueHolder file) {
        // Notifies the listeners against a holder supplied by the caller instead of this
        // parameter's own.
        fireParameterChange(this, file);
    }

    /**
     * fire a paramter change event to any listeners we may have
     *
     * @param param
     * @param file
     */
    public static void fireParameterChange(Parameter param, ValueHolder file) {
        // Both checks end the call silently; a parameter with a null listener array also returns
        // without effect.
        if (param == null || file == null) {
            return;
        }
        String[] listeners = param.getListeners();
        if (listeners == null) {
            return;
        }
        int n = listeners.length;
        for (int i = 0; i < n; i++) {
            String listener = listeners[i];
            // Null or empty names are skipped without a warning.
            if (listener == null || listener.length() == 0) {
                continue;
            }
            // An unknown name is only logged; the null result matches none of the branches below,
            // so the loop moves on to the next name.
            Object obj = file.getFileListener(listener);
            if (obj == null) {
                ConsoleLogger.warn("Could Not Find Listener For " + listener);
            }

            // A category listener re-evaluates its own status modifier instead of having widgets
            // refreshed.
            if (obj instanceof TemplateCategory) {
                ((TemplateCategory) obj).checkStatusModifier();
            } else if (obj instanceof Parameter) {
                // A parameter listener is refreshed with its own current value against the holder
                // that fired, then given the chance to clear itself, and finally has its
                // visibility flag recomputed from its modifier against that same holder.
                Parameter p = (Parameter) obj;
                p.refreshComponents(p.getValue(), file);
                p.checkClear();
                if (p.getStatusModifier() != null) {
                    boolean value = p.getStatusModifier().checkStatusModifier(file);
                    p.setVisible(value);
                }
            } else if (obj instanceof JComponent) {
                // A plain component is enabled only when the firing parameter's value prints as
                // true in any letter case: Boolean.TRUE or "True" enable it, while "1", "yes" or a
                // null value, which prints as "null", disable it.
                JComponent comp = (JComponent) obj;
                Object paramValue = param.getValue();
                try {
                    //set the listening component to the state of it's listened to value
                    //we need to parse a boolean
                    boolean enabled = Boolean.valueOf(String.valueOf(paramValue));
                    comp.setEnabled(enabled);
                } catch (Exception ex) {
                    ConsoleLogger.error("Could Not Enable Param", ex);
                }
            }
        }
        return;
    }

    /**
     * Used both for display labels and as the widget of HIDDEN parameters.
     */
    private final class WorkbenchLabel extends JLabel {
        public boolean getFocusTraversalKeysEnabled() {
            if (HostConnection.isAccessible()) {
                return super.getFocusTraversalKeysEnabled();
            } else {
                return super.getFocusTraversalKeysEnabled();
            }
        }

        public boolean isFocusable() {
            if (HostConnection.isAccessible()) {
                return super.isFocusable();
            } else {
                return super.isFocusable();
            }
        }

        public boolean isFocusTraversable() {
            if (HostConnection.isAccessible()) {
                return super.isFocusTraversable();
            } else {
                return super.isFocusTraversable();
            }
        }

        public WorkbenchLabel(String string) {
            super(string);
        }
    }

    /**
     * get the label for the components
     *
     * @return JLabel
     */
    public JLabel getDisplayLabelComponent() {
        // Built once, with the localized label text. Separators get no tooltip on their label, but
        // only when the widget already exists at the moment the label is first built.
        if (this.displayLabelComponent == null) {
            this.displayLabelComponent = new WorkbenchLabel(Workbench.getLocalizer().getLabel(this.displayLabel));
            if (!(this.displayComponent instanceof JSeparator)) {
                this.displayLabelComponent.setToolTipText(getToolTipText());
            }
        }

        return this.displayLabelComponent;
    }

    /**
     * Creates the widget only on the first call, but runs assignTemplateListener on every call so
     * an existing listener is handed the current ValueHolder each time the widget is requested.
     */
    public JComponent getDisplayComponent() {
        if (this.displayComponent == null) {
            this.displayComponent = createDisplayComponent();
        }
        assignTemplateListener();
        return this.displayComponent;
    }

    /**
     * refresh the component according the display type
     */
    public void refreshComponents(Object originalValue) {
        // Refreshes against whatever getValueHolder returns now, which may be the parent template.
        refreshComponents(originalValue, getValueHolder());
    }

    /**
     * Refresh the component according the display type.
     *
     * @param originalValue
     * @param valueHolder   The originating ValueHolder while supplied
     */
    public void refreshComponents(final Object originalValue, final ValueHolder valueHolder) {
        // Split into two steps on a ThreadCreator: construct computes the new selectable values,
        // possibly by calling the populator, and finished reads that result back with get() and
        // applies it to the label and widget.
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                Object[] tmpSelectableValues = null;

                // initialize tmpSelectableValues
                if (populator == null && defaultValues == null) {
                    tmpSelectableValues = WorkbenchUtils.emptyList;
                }

                // if the defaults are set, use them
                if (defaultValues != null) {
                    tmpSelectableValues = defaultValues;
                }

                // if a populator is set, use it
                if (populator != null) {
                    // The status bar is cleared first so an error from an earlier load does not
                    // stay visible after a successful one.
                    WorkbenchFrame.getStatusBar().setSingleMessage("");
                    try {
                        tmpSelectableValues = populator.get(valueHolder, populatorArgs, false);
                    } catch (Exception ex) {
                        WorkbenchFrame.getStatusBar().setSingleMessage(ex.getLocalizedMessage());
                        WorkbenchFrame.getStatusBar().addErrorMessage("Cannot Load Parameter " + Parameter.this.getName(), ex);
                        ConsoleLogger.error(ex);
                        // On failure the exception text becomes the only selectable value, so a
                        // combo box or list shows the error message as its single entry instead of
                        // staying empty.
                        tmpSelectableValues = new Object[]{
                            ex.getLocalizedMessage()
                        };
                    }
                }
                return tmpSelectableValues;
            }

            public void finished() {
                // selectableValues is replaced here, after construct has returned and before the
                // widget is populated from it.
                selectableValues = (Object[]) get();

                boolean isReadOnly = false;
                boolean shouldEnable = true;
                // A read-only current file disables the widget regardless of this parameter's
                // enabled flag.
                AbstractFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
                if (currentFile != null) {
                    isReadOnly = currentFile.isReadOnly();
                }

                // Enabled only when all three hold: values were obtained, the file is writable and
                // the enabled flag is set. A populator returning null therefore greys the widget
                // out.
                if (selectableValues != null && !isReadOnly && enabled) {
                    shouldEnable = true;
                } else {
                    shouldEnable = false;
                }

                // getDisplayLabelComponent and getDisplayComponent create the label and widget
                // here if the refresh runs before either was requested.
                getDisplayLabelComponent().setEnabled(shouldEnable);
                getDisplayComponent().setEnabled(shouldEnable);

                if (!shouldEnable) {
                    // Disabled widgets are painted light grey and enabled ones white, replacing
                    // any background the widget set itself.
                    displayComponent.setBackground(Color.LIGHT_GRAY);
                } else {
                    displayComponent.setBackground(Color.WHITE);
                }

                // Visibility is recomputed on every refresh from the status modifier against the
                // holder passed in; a parameter without a modifier is always made visible.
                if (statusModifier != null) {
                    setVisible(statusModifier.checkStatusModifier(valueHolder));
                } else {
                    setVisible(true);
                }

                // The flag just computed is applied to both label and widget; a hidden parameter
                // still has its values filled below.
                boolean isVisible = isVisible();
                getDisplayLabelComponent().setVisible(isVisible);
                getDisplayComponent().setVisible(isVisible);
                GUIUtils.setComponentEnabled(displayComponent, shouldEnable);
                GUIUtils.setComponentEnabled(getDisplayLabelComponent(), shouldEnable);
                // The widget is filled only after enablement and visibility are applied, using the
                // value passed in unless clearing applies.
                populateDisplayComponent(originalValue, valueHolder);
                // redraw the panel
                displayComponent.invalidate();
                displayComponent.repaint();
                displayComponent.validate();
                Container parent = displayComponent.getParent();
                if (parent != null) {
                    parent.invalidate();
                    parent.repaint();
                    parent.validate();
                }
            }
        };
        worker.startAndWait();
    }

    /**
     * Most branches follow one pattern: detach parameterListener, write the value into the widget,
     * reattach it, so the programmatic write is not stored back into the holder or fired as a user
     * change. Branches are tried in order and the first matching type wins, so a widget matching
     * several checks is handled by the earliest.
     */
    private void populateDisplayComponent(Object value, ValueHolder valueHolder) {
        // With clearvalueondisable configured, the passed value is ignored and the holder's
        // current value is used instead, which checkClear has just emptied if this parameter is
        // disabled.
        if (checkClear()) {
            value = getValue();
        }
        // Guards the combo box paths against a null result from the populator; the list and radio
        // paths below use selectableValues directly.
        Object[] currentSelectableValues = WorkbenchUtils.emptyList;
        if (selectableValues != null) {
            currentSelectableValues = selectableValues;
        }

        if (displayComponent == null) {
            // nothing to populate
        } else if (displayComponent instanceof ContextEditor) {
            ContextEditor displayComponent = (ContextEditor) this.displayComponent;
        } else if (displayComponent instanceof CalendarPanel) {
            CalendarPanel calendar = (CalendarPanel) displayComponent;
            // Uses getValueHolder rather than the holder passed to refreshComponents, so the date
            // format comes from this parameter's own holder.
            populateCalendar(calendar, getValueHolder(), this, value);
        } else if (displayComponent instanceof JComboBox) {
            JComboBox box = (JComboBox) displayComponent;
            populateComboBox(box, currentSelectableValues, value);
        } else if (this.displayComponent instanceof ScrollableWorkbenchList) {
            ScrollableWorkbenchList scrollable = (ScrollableWorkbenchList) this.displayComponent;
            // For an addable list the stored value is the whole delimited list: the model is
            // rebuilt from that text, keeping blank entries only when AllowBlankListEntries is
            // true, and the list is then asked to select the empty string.
            if (scrollable.getList() instanceof JAddableList) {
                //disable listener, so we don't threadlock, when we add elements one at a time
                scrollable.getList().getWorkbenchListModel().removeListDataListener((ListDataListener) this.parameterListener);
                scrollable.getList().getWorkbenchListModel().set(((String) value), allowBlankListEntries());
                scrollable.getList().setSelectedValue("", true);
                //reenable listener
                scrollable.getList().getWorkbenchListModel().addListDataListener((ListDataListener) this.parameterListener);
            } else {
                // For selection lists the entries come from selectableValues and the stored value
                // only chooses which one is selected; a null value clears the selection. Reusing
                // an existing WorkbenchListModel keeps the same model object in place.
                scrollable.getList().removeListSelectionListener((ListSelectionListener) this.parameterListener);
                ListModel model = scrollable.getList().getModel();
                if (model instanceof WorkbenchListModel) {
                    WorkbenchListModel wModel = (WorkbenchListModel) model;
                    wModel.removeAll();
                    wModel.addObjects(this.selectableValues);
                } else {
                    scrollable.getList().setModel(new WorkbenchListModel(this.selectableValues));
                }
                if (value != null) {
                    scrollable.getList().setSelectedValue(value, true);
                } else {
                    scrollable.getList().setSelectedIndex(-1);
                }
                scrollable.getList().addListSelectionListener((ListSelectionListener) this.parameterListener);
            }
        } else if (this.displayComponent instanceof JNoFormatNumericTextField) {
            JNoFormatNumericTextField tf = (JNoFormatNumericTextField) this.displayComponent;
            tf.removePropertyChangeListener((PropertyChangeListener) this.parameterListener);
            // Null becomes an empty field; any other object is shown through toString.
            tf.setText(value == null ? "" : value.toString());
            tf.addPropertyChangeListener((PropertyChangeListener) this.parameterListener);
        } else if (this.displayComponent instanceof JNumericTextField) {
            JNumericTextField tf = (JNumericTextField) this.displayComponent;
            tf.removePropertyChangeListener((PropertyChangeListener) this.parameterListener);
            tf.setEnglishValue(value == null ? "" : value.toString());
            tf.addPropertyChangeListener((PropertyChangeListener) this.parameterListener);
        } else if (this.displayComponent instanceof JTextComponent) {
            JTextComponent tf = (JTextComponent) this.displayComponent;
            tf.getDocument().removeDocumentListener((DocumentListener) this.parameterListener);
            tf.setText(value == null ? "" : value.toString());
            tf.getDocument().addDocumentListener((DocumentListener) this.parameterListener);
        } else if (this.displayComponent instanceof ScrollableTextArea) {
            ScrollableTextArea tf = (ScrollableTextArea) this.displayComponent;
            tf.getTextArea().getDocument().removeDocumentListener((DocumentListener) this.parameterListener);
            tf.getTextArea().setText(value == null ? "" : value.toString());
            tf.getTextArea().getDocument().addDocumentListener((DocumentListener) this.parameterListener);
        } else if (this.displayComponent instanceof JCheckBox) {
            ((JCheckBox) this.displayComponent).removeChangeListener((ChangeListener) this.parameterListener);
            // Null unchecks the box, a Boolean is used directly and a String is checked only when
            // it reads true in any letter case; a value of any other type leaves the box as it
            // was.
            if (value == null) {
                ((JCheckBox) this.displayComponent).setSelected(false);
            } else if (value instanceof Boolean) {
                ((JCheckBox) this.displayComponent).setSelected(((Boolean) value).booleanValue());
            } else if (value instanceof String) {
                ((JCheckBox) this.displayComponent).setSelected(Boolean.valueOf((String) value).booleanValue());
            }
            ((JCheckBox) this.displayComponent).addChangeListener((ChangeListener) this.parameterListener);
        } else if (this.displayComponent instanceof ColorPanel) {
            ((ColorPanel) this.displayComponent).getField().getDocument().removeDocumentListener((DocumentListener) this.parameterListener);
            // A String is passed to the button as colour text and a Color object is passed
            // directly; values of other types leave the colour unchanged.
            if (value instanceof String) {
                ((ColorPanel) this.displayComponent).getButton().setColor((String) (value == null ? "" : value));
            } else if (value instanceof Color) {
                ((ColorPanel) this.displayComponent).getButton().setColor((Color) (value == null ? Color.WHITE : value));
            }
            ((ColorPanel) this.displayComponent).getField().getDocument().addDocumentListener((DocumentListener) this.parameterListener);
        } else if (this.displayComponent instanceof ButtonedListPanel) {
            WorkbenchList list = ((ButtonedListPanel) this.displayComponent).getWorkbenchList();
            list.getWorkbenchListModel().removeListDataListener((ListDataListener) this.parameterListener);
            // The value is cast to String; null or empty text empties the list, any other text is
            // split into entries by the model's set method.
            if (StringUtil.isNullOrEmpty(((String) value))) {
                list.getWorkbenchListModel().clear();
            } else {
                list.getWorkbenchListModel().set((String) value, allowBlankListEntries());
            }
            list.getWorkbenchListModel().addListDataListener((ListDataListener) this.parameterListener);
        } else if (this.displayComponent instanceof ButtonedColorListPanel) {
            WorkbenchColorTable table = ((ButtonedColorListPanel) this.displayComponent).getWorkbenchTable();
            table.getModel().removeTableModelListener((TemplateTableDataListener) this.parameterListener);
            // An empty value leaves the table rows as they were instead of clearing them.
            if (StringUtil.isNullOrEmpty(((String) value)) == false) {
                table.getWorkbenchTableModel().setStringValueToTable(((String) value));
            }
            table.getModel().addTableModelListener((TemplateTableDataListener) this.parameterListener);
        } else if (this.displayComponent instanceof FileLoaderPanel) {
            WorkbenchTextField field = ((FileLoaderPanel) this.displayComponent).getFilePathField();
            field.getDocument().removeDocumentListener((DocumentListener) this.parameterListener);
            field.setText(value == null ? "" : value.toString());
            field.getDocument().addDocumentListener((DocumentListener) this.parameterListener);
        } else if (this.displayComponent instanceof LoadPasteButtonPanel) {
            ((LoadPasteButtonPanel) this.displayComponent).setServerName(valueHolder.getValue("Server"));
            WorkbenchTextField field = ((LoadPasteButtonPanel) this.displayComponent).getFilePathField();
            field.getDocument().removeDocumentListener((DocumentListener) this.parameterListener);
            field.setText(value == null ? "" : value.toString());
            field.getDocument().addDocumentListener((DocumentListener) this.parameterListener);
        } else if (this.displayComponent instanceof FileLoaderAreaPanel) {
            JTextArea field = ((FileLoaderAreaPanel) this.displayComponent).getFilePathField();
            field.getDocument().removeDocumentListener((DocumentListener) this.parameterListener);
            field.setText(value == null ? "" : value.toString());
            field.getDocument().addDocumentListener((DocumentListener) this.parameterListener);

        } else if (this.displayComponent instanceof RadioButtonPanel) {
            // The buttons are rebuilt from selectableValues on every refresh, since the panel was
            // built from whatever selectableValues held when it was created.
            RadioButtonPanel panel = (RadioButtonPanel) this.displayComponent;
            panel.removeActionListener((ActionListener) this.parameterListener);
            panel.setupButtonPanel(this.selectableValues);
            panel.setSelectedValue(value);
            panel.addActionListener((ActionListener) this.parameterListener);
        } else if (this.displayComponent instanceof JAddableComboBox) {
            // Same model handling as populateComboBox, with a fresh model each time and an
            // optional blank first entry, but an editable box can also show a value that is not
            // among the options.
            JComboBox box = ((JAddableComboBox) this.displayComponent).getComboBox();
            box.removeActionListener((ActionListener) this.parameterListener);
            box.setModel(new DefaultComboBoxModel(currentSelectableValues));
            if (this.shouldAddBlankElement()) {
                box.insertItemAt("", 0);
            }
            // Example: options {Red, Green} with a blank added give items "", Red, Green; a stored
            // "1" selects position 2, Green, or Red when IncrementOnBlanks is false. A value that
            // is not a number is selected as an item instead and the exception is logged.
            if (this.indexIsValue) {
                //if there is nothing to display, then set to nothing
                if (value == null || value.equals("") || value.equals("null")) {
                    box.setSelectedIndex(-1);
                } else {
                    //we always store the raw index to the parameters valueholder
                    //so the index needs parsing to an int
                    //this will be the index in the original (but not) including
                    //a blank entry, so adjust index accordingly
                    try {
                        Integer index = new Integer(String.valueOf(value));
                        if (box.getItemAt(0).equals("") && shouldIncrementOnBlanks()) {
                            box.setSelectedIndex(index.intValue() + 1);
                        } else {
                            box.setSelectedIndex(index.intValue());
                        }
                    } catch (Exception ex) {
                        box.setSelectedItem(value);
                        ConsoleLogger.error(ex);
                    }
                }
            } else {
                // A value missing from the options is inserted at position 1, right after the
                // blank entry when one was added, and then selected; for options {A, B} and value
                // C the items become "", C, A, B. Non-editable boxes only try to select the value.
                if (box.isEditable()) {
                    boolean isInModel = false;
                    int n = currentSelectableValues.length;
                    for (int i = 0; i < n; i++) {
                        if (currentSelectableValues[i].equals(value)) {
                            isInModel = true;
                            break;
                        }
                    }
                    if (!isInModel) {
                        box.insertItemAt(value, 1);
                    }
                    box.setSelectedItem(value);
                } else {
                    box.setSelectedItem(value);
                }
            }
            box.addActionListener((ActionListener) this.parameterListener);
        } else if (this.displayComponent instanceof JSeparator) {
            //do nothing on Separator
        } else if (this.displayComponent instanceof ButtonedSelectListPanel) {
            // The stored value is a comma-separated list of selected entries, matched to positions
            // with indexOf; for entries [A, B, C] and value "B,C" the indices become [1, 2].
            WorkbenchList list = ((ButtonedSelectListPanel) this.displayComponent).getList();
            list.removeListSelectionListener((ListSelectionListener) this.parameterListener);
            ListModel model = list.getModel();
            if (model instanceof WorkbenchListModel) {
                WorkbenchListModel wModel = (WorkbenchListModel) model;
                wModel.removeAll();
                wModel.addObjects(this.selectableValues);
            } else {
                list.setModel(new WorkbenchListModel(this.selectableValues));
            }
            if (value != null) {
                ArrayList<String> selectedList = WorkbenchUtils.stringToArrayList(value.toString(), ",");

                int n = selectedList.size();
                int[] indices = new int[n];
                int i = 0;
                for(String item : selectedList){
                    indices[i++] = list.getWorkbenchListModel().indexOf(item);
                }
                list.setSelectedIndices(indices);
            } else {
                list.setSelectedIndex(-1);
            }
            list.addListSelectionListener((ListSelectionListener) this.parameterListener);
        } else if (this.displayComponent instanceof LoadDeletePasteListLoaderPanel) {
            // The model is emptied and then filled from the stored comma-separated value, so here
            // the value is the list's contents rather than its selection; selectableValues seed
            // the list only when the existing model is not a WorkbenchListModel. The holder's
            // Server value is passed to the panel first.
            WorkbenchList list = ((LoadDeletePasteListLoaderPanel) this.displayComponent).getList();
            ((LoadDeletePasteListLoaderPanel) this.displayComponent).setServerName(valueHolder.getValue("Server"));
            list.removeListSelectionListener((ListSelectionListener) this.parameterListener);
            ListModel model = list.getModel();
            if (model instanceof WorkbenchListModel) {
                WorkbenchListModel wModel = (WorkbenchListModel) model;
                wModel.removeAll();
            } else {
                list.setModel(new WorkbenchListModel(this.selectableValues));
            }
            if (value != null) {
                String[] selectedList = WorkbenchUtils.stringToArray(value.toString(), ",");
                list.getWorkbenchListModel().add(selectedList);
            }
        } else if (this.displayComponent instanceof RefreshableComboBox) {
            // The inner combo box is filled exactly like a plain JComboBox.
            RefreshableComboBox refreshableBox = (RefreshableComboBox) this.displayComponent;
            JComboBox box = refreshableBox.getComboBox();
            populateComboBox(box, currentSelectableValues, value);
        } else {
            // Any other widget type is logged and left untouched.
            ConsoleLogger.error("Error on population of " + getName() + ", " + this.displayComponent.getClass().getName());
        }
    }

    /**
     * Fills a combo box from the given values and selects the stored value. The model is replaced
     * rather than edited, the listener is detached throughout, and a blank first entry is added
     * unless AddBlankElement is "false". Three storage forms are handled: a position
     * (indexIsValue), an integer status code (defaultStatusValues) or the option itself.
     */
    private void populateComboBox(JComboBox box, Object[] currentSelectableValues, Object value) {
        box.removeActionListener((ActionListener) this.parameterListener);
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(currentSelectableValues);
        box.setModel(comboBoxModel);
        if (this.shouldAddBlankElement()) {
            box.insertItemAt("", 0);
        }
        if (this.indexIsValue) {
            //if there is nothing to display, then set to nothing
            if (value == null || value.equals("") || value.equals("null")) {
                box.setSelectedIndex(-1);
            } else {
                // With no options nothing is selected explicitly.
                if (currentSelectableValues != null && currentSelectableValues.length > 0) {
                    //we always store the raw index to the parameters valueholder
                    //so the index needs parsing to an int
                    //this will be the index in the original (but not) including
                    //a blank entry, so adjust index accordingly
                    try {
                        Integer index = new Integer(String.valueOf(value));
                        if (box.getItemAt(0).equals("") && shouldIncrementOnBlanks()) {
                            box.setSelectedIndex(index.intValue() + 1);
                        } else {
                            box.setSelectedIndex(index.intValue());
                        }
                    } catch (NumberFormatException nfexe) {
                        //A number format error might indicate the value in the combobox is not an index
                        //but a value.
                        //Doing so will execute setSelectedItem to highlight the value in the combobox.
                        box.setSelectedItem(value);
                    }
                    catch (Exception ex) {
                        ConsoleLogger.error(ex);
                        box.setSelectedItem(value);
                    }
                }
            }
        } else {

            // "-1" is what getDisplayComponentValue returns when the blank first entry is chosen,
            // so it maps back to no selection.
            if (String.valueOf(value).equals("-1")) {
                // there is no valid option selected for the combo box
                box.setSelectedIndex(-1);
            }else if (defaultStatusValues != null && defaultStatusValues.length > 0
                        && defaultStatusValues.length == defaultValues.length) {

                Integer intValue = new Integer(String.valueOf(value));

                int selectedIndex = 0;
                for (int i = 0; i < defaultStatusValues.length; i++) {
                    String strStatusValue = defaultStatusValues[i];

                    if (strStatusValue != null && Integer.parseInt(strStatusValue) == intValue.intValue()) {
                        selectedIndex = i;
                        break;
                    }
                }

                // The +1 steps over the blank first entry that shouldAddBlankElement normally
                // adds.
                box.setSelectedIndex(selectedIndex + 1);
            } else if (currentSelectableValues != null && currentSelectableValues.length > 0) {

                // Plain values: the value is selected only if it equals one of the options;
                // otherwise comboBoxValue stays "" and the blank entry is chosen.
                Object comboBoxValue = "";
                for (Object selectableValue : currentSelectableValues) {
                    if (selectableValue.equals(value)) {
                        comboBoxValue = value;
                        break;
                    }
                }

                // With ShowUserValue set, a non-empty value that is not an option is pushed into
                // the model directly; JComboBox.setSelectedItem on a non-editable box ignores an
                // object that is not in the list, while the model accepts it and the box then
                // displays it.
                if (this.shouldShowUserValue() && !StringUtil.isNullOrEmpty(String.valueOf(value)) && String.valueOf(comboBoxValue).equalsIgnoreCase("")) {
                    comboBoxValue = value;
                    box.getModel().setSelectedItem(comboBoxValue);
                } else{
                    box.setSelectedItem(comboBoxValue);
                }
            }
        }
        box.addActionListener((ActionListener) this.parameterListener);
    }


    /**
     * return the value of the component - this value will
     * be the value of the selected component rather then the index
     * of a selected component
     *
     * @return Object
     */
    public Object getDisplayComponentValue() {
        // Reads the widget back into the form the holder stores, mirroring
        // populateDisplayComponent branch by branch. checkClear runs first, so a disabled
        // parameter configured with clearvalueondisable has its holder value emptied even though
        // the widget's content is still returned. Separators and unknown widget types return null.
        if (displayComponent != null) {
            checkClear();
            if (displayComponent instanceof ContextEditor) {
                return ((ContextEditor) displayComponent).getContext();
            } else if (displayComponent instanceof CalendarPanel) {
                CalendarPanel calendar = (CalendarPanel) displayComponent;
                // ReturnType "Calendar" in any letter case returns the Calendar object; anything
                // else, including no ReturnType, returns the date as text in the calendar's own
                // pattern.
                final String returnType = ((String) getDisplayArgs().get("ReturnType"));
                if (returnType == null || !(returnType.equalsIgnoreCase("Calendar"))) {
                    //return the time in the format stored in our valueholder,
                    //so use the pattern of the calendar's date format
                    return TimeUtil.calendarToStringFormatted(calendar.getCurrentCalendar(), ((SimpleDateFormat) calendar.getDateFormat()).toPattern());
                } else {
                    return calendar.getCurrentCalendar();
                }
            }
            if (displayComponent instanceof JComboBox) {
                JComboBox box = (JComboBox) displayComponent;
                // Inverse of the index handling in populateComboBox: with a blank first entry and
                // IncrementOnBlanks on, selected position 2 is returned as 1, and choosing the
                // blank itself gives -1.
                if (this.indexIsValue) {
                    if (box.getItemAt(0).equals("") && shouldIncrementOnBlanks()) {
                        return new Integer(box.getSelectedIndex() - 1);
                    } else {
                        return new Integer(box.getSelectedIndex());
                    }
                }
                // Position 0 is taken to be the blank entry and reported as -1, which
                // populateComboBox turns back into no selection.
                if (box.getSelectedIndex() == 0) {
                    return new Integer(-1);
                }

                // Reverses the status-code mapping: selected position 2 returns
                // defaultStatusValues[1], so with status values {10, 20} the result is 20.
                if (defaultStatusValues != null && defaultStatusValues.length > 0
                    && defaultStatusValues.length == defaultValues.length) {

                    int selectedIndex = box.getSelectedIndex();
                    // The -1 steps back over the blank entry; position 0 never reaches here
                    // because it already returned -1 above.
                    return new Integer(defaultStatusValues[selectedIndex - 1]);
                } else {
                    //in order for the indexIsValue flag to work correctly
                    //we need to pull out the raw model selected from the combobox, otherwise we'll get
                    //the model processed like in a list, (which uses the toString() method to generate a readable name)
                    //a toString() method in the model would really mess us up, since we need the raw
                    //object in our SelectableValues[] array to return to the renderer
                    return box.getSelectedItem();
                }
            } else if (this.displayComponent instanceof ScrollableWorkbenchList) {
                // An addable list reports all its entries as one string; a selection list reports
                // only the selected entries.
                ScrollableWorkbenchList scrollable = (ScrollableWorkbenchList) displayComponent;
                if (scrollable.getList() instanceof JAddableList) {
                    return WorkbenchUtils.listToString(scrollable.getList());
                } else {
                    return WorkbenchUtils.selectedListElementsToString(scrollable.getList());
                }
            } else if (this.displayComponent instanceof ButtonedSelectListPanel) {
                WorkbenchList list = ((ButtonedSelectListPanel) this.displayComponent).getList();
                if (list instanceof JAddableList) {
                    return WorkbenchUtils.listToString(list);
                } else {
                    return WorkbenchUtils.selectedListElementsToString(list);
                }
            } else if (this.displayComponent instanceof LoadDeletePasteListLoaderPanel) {
                WorkbenchList list = ((LoadDeletePasteListLoaderPanel) this.displayComponent).getList();
                if (list instanceof JAddableList) {
                    return WorkbenchUtils.listToString(list);
                } else {
                    return WorkbenchUtils.selectedListElementsToString(list);
                }
            } else if (this.displayComponent instanceof JNoFormatNumericTextField) {
                JNoFormatNumericTextField tf = (JNoFormatNumericTextField) this.displayComponent;
                // Returns the raw text, whereas the JNumericTextField branch below returns the
                // field's getValue.
                return tf.getText();
            } else if (this.displayComponent instanceof JNumericTextField) {
                JNumericTextField tf = (JNumericTextField) this.displayComponent;
                return tf.getValue();
            } else if (this.displayComponent instanceof JTextComponent) {
                JTextComponent tf = (JTextComponent) this.displayComponent;
                return tf.getText();
            } else if (this.displayComponent instanceof ScrollableTextArea) {
                ScrollableTextArea tf = (ScrollableTextArea) this.displayComponent;
                return tf.getTextArea().getText();
            } else if (this.displayComponent instanceof JCheckBox) {
                // Returned as a Boolean, while CheckBoxListener stores the text "true" or "false".
                return ((JCheckBox) this.displayComponent).isSelected();
            } else if (this.displayComponent instanceof ColorPanel) {
                // Returns the button's colour rather than the text in the field.
                return ((ColorPanel) this.displayComponent).getButton().getColor();
            } else if (this.displayComponent instanceof ButtonedListPanel) {
                WorkbenchList list = ((ButtonedListPanel) this.displayComponent).getWorkbenchList();
                return WorkbenchUtils.listToString(list);
            } else if (this.displayComponent instanceof ButtonedColorListPanel) {
                WorkbenchColorTable table = ((ButtonedColorListPanel) this.displayComponent).getWorkbenchTable();
                // The colour table is serialized into one string by WorkbenchUtils.tableToString.
                return WorkbenchUtils.tableToString(table);
            } else if (this.displayComponent instanceof FileLoaderPanel) {
                // Loader panels report their value through toString.
                return ((FileLoaderPanel) this.displayComponent).toString();
            } else if (this.displayComponent instanceof LoadPasteButtonPanel) {
                return ((LoadPasteButtonPanel) this.displayComponent).toString();
            } else if (this.displayComponent instanceof FileLoaderAreaPanel) {
                return ((FileLoaderAreaPanel) this.displayComponent).toString();
            } else if (this.displayComponent instanceof JAddableComboBox) {
                JComboBox box = ((JAddableComboBox) this.displayComponent).getComboBox();
                if (this.indexIsValue) {
                    return new Integer(box.getSelectedIndex());
                }
                return box.getSelectedItem();
            } else if (this.displayComponent instanceof JSeparator) {
                //do nothing on Separator
            } else if (this.displayComponent instanceof RadioButtonPanel) {
                // Returns what the panel reports as selected; RadioButtonGroupListener stores a
                // DescribedItem's value string when the user clicks.
                return ((RadioButtonPanel) this.displayComponent).getSelectedValue();
            } else if (this.displayComponent instanceof RefreshableComboBox) {
                RefreshableComboBox r = (RefreshableComboBox) this.displayComponent;
                JComboBox box = r.getComboBox();
                if (this.indexIsValue) {
                    if (box.getItemAt(0).equals("") && shouldIncrementOnBlanks()) {
                        return new Integer(box.getSelectedIndex() - 1);
                    } else {
                        return new Integer(box.getSelectedIndex());
                    }
                }
                // Same index and item rules as a plain JComboBox, except that the status-code
                // mapping is not applied here.
                return box.getSelectedItem();
            } else {
                ConsoleLogger.error("can't get val " + getName() + ", " + this.displayComponent.getClass().getName());
            }
        }
        return null;
    }

    /**
     * the different field sizes we can display component
     * on a parameter panel
     */
    public static final Dimension smallFieldSize = new Dimension(Parameter.STD_WIDTH, Parameter.STD_HEIGHT);
    /**
     * Sizes pair the width and height constants above; for example fieldSize is 200 by 23 and
     * wideAreaSize 300 by 125. Most widgets receive copies made with new Dimension, while the
     * buttoned list and colour list panels receive the shared objects themselves.
     */
    public static final Dimension fieldSize = new Dimension(Parameter.LARGE_WIDTH, Parameter.STD_HEIGHT);
    public static final Dimension wideFieldSize = new Dimension(Parameter.XTRALARGE_WIDTH, Parameter.STD_HEIGHT);
    public static final Dimension panelSize = new Dimension(Parameter.LARGE_WIDTH, Parameter.MED_HEIGHT);
    public static final Dimension widePanelSize = new Dimension(Parameter.XTRALARGE_WIDTH, Parameter.MED_HEIGHT);
    public static final Dimension smallAreaSize = new Dimension(Parameter.STD_WIDTH, Parameter.LARGE_HEIGHT);
    public static final Dimension areaSize = new Dimension(Parameter.LARGE_WIDTH, Parameter.LARGE_HEIGHT);
    public static final Dimension wideAreaSize = new Dimension(Parameter.XTRALARGE_WIDTH, Parameter.LARGE_HEIGHT);
    public static final Dimension buttonedListPanelAreaSize = new Dimension(265, 180);
    public static final Dimension buttonedColorListPanelAreaSize = new Dimension(215, 150);
    public static final Dimension bigAreaSize = new Dimension(Parameter.XTRALARGE_WIDTH, Parameter.XTRALARGE_HEIGHT);

    /**
     * Builds a new widget for displayTypeCode without storing it; getDisplayComponent keeps the
     * result. Each case picks the widget, its preferred size (wider when Size is WIDE) and, where
     * the widget wraps an inner control, the control the label should point at. The steps after
     * the switch apply the Height and Width override, the tooltip and the accessible name.
     */
    private JComponent createDisplayComponent() {
        JComponent displayComponent = null;
        JComponent focusTargetComp = null;
        switch(displayTypeCode) {

            case ValueTypes.TEXTFIELD: {
                // Columns display arg, 18 when absent or not a number.
                int cols = getDisplayColumns();
                displayComponent = new WorkbenchTextField(cols);
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.TEXTAREA:
                displayComponent = new ScrollableTextArea(10, 8);
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideAreaSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.areaSize));
                }
                // The label points at the inner text area so its focus and accessible name reach
                // the editable part rather than the scroll wrapper.
                focusTargetComp = ((ScrollableTextArea) displayComponent).getTextArea();
                break;
            case ValueTypes.CHECKBOX:
                displayComponent = new WorkbenchCheckBox();
                // Checkboxes always use the small size; Size is not consulted.
                displayComponent.setPreferredSize(new Dimension(Parameter.smallFieldSize));
                break;
            case ValueTypes.CALENDAR: {
                String dateFormat = null;
                // The date format is the holder's DateFormat value at creation time, with the
                // fixed default pattern below when there is none.
                ValueHolder valueHolder = getValueHolder();
                if (valueHolder != null) {
                    dateFormat = valueHolder.getValue("DateFormat");
                }
                if (dateFormat == null) {
                    dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                }
                // The plain calendar starts from the current date and time through a new
                // GregorianCalendar and follows the Size arg.
                CalendarPanel calendar = new CalendarPanel(WorkbenchFrame.getInstance(), new GregorianCalendar(),
                                                           Workbench.getLocalizer().getLocale(), dateFormat, true);
                if (isComponentWide()) {
                    calendar.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    calendar.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
                displayComponent = calendar;
            }
            break;
            case ValueTypes.COLOR: {
                // The colour text field and button are built together and passed to the panel; the
                // field, not the panel, is the label's target.
                JTextField colorField = new WorkbenchTextField(14);
                ColorButton button = new ColorButton(colorField, true, HostConnection.isAccessible());
                ColorPanel panel = new ColorPanel(button, colorField, HostConnection.isAccessible());
                panel.getButton().setText(Workbench.getLocalizer().getLabel("XFLD_COLOR"));
                displayComponent = panel;
                focusTargetComp = colorField;
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.NUMERIC_TEXTFIELD: {
                boolean allowDecimals = false;
                String sAllowDecimals = ((String) getDisplayArgs().get("AllowDecimals"));
                // Decimals are allowed only when AllowDecimals reads true in any letter case.
                allowDecimals = sAllowDecimals != null && sAllowDecimals.equalsIgnoreCase("true");

                displayComponent = new WorkbenchNumericTextField(8, allowDecimals);

                // Numeric fields are one size step smaller than text fields: 200 wide when WIDE,
                // otherwise 150.
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.smallFieldSize));
                }
            }
            break;
            case ValueTypes.SEPARATOR: {
                JSeparator sep = new JSeparator();
                sep.setForeground(Color.BLACK);
                sep.setBackground(Color.BLACK);
                sep.setBorder(BorderFactory.createLineBorder(Color.BLACK));
                // Fixed 200 by 5 separator; the Height and Width override below can still replace
                // this.
                sep.setPreferredSize(new Dimension(200, 5));
                displayComponent = sep;
            }
            break;
            case ValueTypes.HIDDEN:
                // Hidden parameters get an empty label as their widget.
                displayComponent = new WorkbenchLabel("");
                break;
            case ValueTypes.PASSWORDFIELD: {
                int cols = getDisplayColumns();
                // Password fields use the same Columns arg and sizes as plain text fields.
                displayComponent = new JPasswordField(cols);
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.COMBOBOX: {
                JComboBox box = new WorkbenchComboBox();
                // Non-editable, so the user can only choose listed options.
                box.setEditable(false);
                displayComponent = box;
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.EDITABLE_COMBOBOX: {
                JComboBox box = new WorkbenchComboBox();
                displayComponent = box;
                // Editable, so the user can type a value that is not among the options.
                box.setEditable(true);
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.ADDABLE_LIST: {
                ScrollableWorkbenchList list = new ScrollableWorkbenchList(new JAddableList());
                // List options: UniqueData is on unless explicitly "false", while
                // DisallowNoSelection is off unless explicitly "true".
                list.getList().getWorkbenchListModel().setUniqueData(isUniqueData());
                list.getList().setDisallowNoSelection(shouldDisallowNoSelection());
                displayComponent = list;
                focusTargetComp = list.getList();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideAreaSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.areaSize));
                }
            }
            break;
            case ValueTypes.SINGLE_SELECT_LIST: {
                ScrollableWorkbenchList list = new ScrollableWorkbenchList(new JSingleSelectList());
                list.getList().getWorkbenchListModel().setUniqueData(isUniqueData());
                list.getList().setDisallowNoSelection(shouldDisallowNoSelection());
                displayComponent = list;
                focusTargetComp = list.getList();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideAreaSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.areaSize));
                }
            }
            break;
            case ValueTypes.MULTIPLE_SELECT_LIST: {
                ScrollableWorkbenchList list = new ScrollableWorkbenchList(new JMultipleSelectList());
                list.getList().getWorkbenchListModel().setUniqueData(isUniqueData());
                list.getList().setDisallowNoSelection(shouldDisallowNoSelection());
                displayComponent = list;
                focusTargetComp = list.getList();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideAreaSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.areaSize));
                }
            }
            break;
            case ValueTypes.BUTTONED_LIST_PANEL: {
                ButtonedListPanel listPanel = new ButtonedListPanel();
                listPanel.getWorkbenchList().getWorkbenchListModel().setUniqueData(isUniqueData());
                // SendToField is off unless the display arg is "true".
                listPanel.setListSelectionSentToField(shouldSendToField());
                displayComponent = listPanel;
                focusTargetComp = listPanel.getWorkbenchList();
                // The buttoned list panel has a fixed 265 by 180 size regardless of Size; only the
                // Height and Width override below can change it.
                displayComponent.setPreferredSize(Parameter.buttonedListPanelAreaSize);
            }
            break;
            case ValueTypes.RADIO_BUTTON_PANEL: {
                // Built from the current selectableValues; populateDisplayComponent rebuilds the
                // buttons from the refreshed values later.
                RadioButtonPanel panel = new RadioButtonPanel(selectableValues);
                displayComponent = panel;
            }
            break;
            case ValueTypes.FILE_LOADER_PANEL: {
                int columns = getDisplayColumns();
                FileLoaderPanel loaderPanel = new FileLoaderPanel(columns);
                displayComponent = loaderPanel;
                focusTargetComp = loaderPanel.getFilePathField();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }

                if (displayArgsMap != null) {
                    // Class and URLType are handed to the panel even when absent, in which case it
                    // receives null.
                    String classType = (String) displayArgsMap.get("Class");
                    String urlType = (String) displayArgsMap.get("URLType");
                    ((FileLoaderPanel) displayComponent).setClassType(classType);
                    ((FileLoaderPanel) displayComponent).setURLType(urlType);
                    // RefreshOnFocusLostListener names another parameter, resolved once here
                    // through the current holder. Whenever the path field loses focus or the panel
                    // reports a filePath property change, that parameter is refreshed with its own
                    // current value. A name that does not resolve to a Parameter makes both
                    // callbacks do nothing.
                    String focusLostListener = getFocusLostListener();
                    if (!StringUtil.isNullOrEmpty(focusLostListener)) {
                        final Object obj = getValueHolder().getFileListener(focusLostListener);
                        loaderPanel.getFilePathField().addFocusListener(new FocusListener() {
                            public void focusGained(FocusEvent e) {
                            }
                            public void focusLost(FocusEvent e) {
                                if (obj instanceof Parameter) {
                                    ((Parameter) obj).refreshComponents(((Parameter) obj).getValue());
                                }
                            }
                        });

                        loaderPanel.addPropertyChangeListener(
                                new PropertyChangeListener() {
                                    public void propertyChange(PropertyChangeEvent evt) {
                                        if (evt.getPropertyName().equals("filePath")) {
                                            if (obj instanceof Parameter){
                                                ((Parameter) obj).refreshComponents(((Parameter) obj).getValue());
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
            break;
            case ValueTypes.FILE_LOADER_AREA_PANEL: {
                FileLoaderAreaPanel loaderPanel = new FileLoaderAreaPanel();
                // Area loader panels take the area sizes and, unlike FileLoaderPanel, have no
                // focus-lost refresh hook.
                displayComponent = loaderPanel;
                focusTargetComp = loaderPanel.getFilePathField();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideAreaSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.areaSize));
                }

                if (displayArgsMap != null) {
                    String classType = (String) displayArgsMap.get("Class");
                    String urlType = (String) displayArgsMap.get("URLType");
                    ((FileLoaderAreaPanel) displayComponent).setClassType(classType);
                    ((FileLoaderAreaPanel) displayComponent).setURLType(urlType);
                }
            }
            break;
            case ValueTypes.ADDABLE_COMBO_BOX: {
                JAddableComboBox box = new JAddableComboBox();
                displayComponent = box;
                focusTargetComp = box.getComboBox();

                // Duplicate handling follows the UniqueData display arg, on by default.
                box.setUniqueData(isUniqueData());
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.widePanelSize));
                } else {
                    // Addable combo boxes take the panel sizes, 200 or 300 wide by 70 high.
                    displayComponent.setPreferredSize(new Dimension(Parameter.panelSize));
                }
            }
            break;
            case ValueTypes.SRCLIST_COMBO_BOX: {
                // Editable source-list combo, filled like any other JComboBox by populateComboBox.
                JComboBox box = new SourceListComboBox();
                displayComponent = box;
                box.setEditable(true);
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.SINGLE_SELECT_LIST_PANEL: {
                // Single- and multiple-selection list panels differ only in the selection mode
                // passed here.
                ButtonedSelectListPanel listPanel = new ButtonedSelectListPanel(ListSelectionModel.SINGLE_SELECTION);
                listPanel.getList().getWorkbenchListModel().setUniqueData(isUniqueData());
                listPanel.getList().setDisallowNoSelection(shouldDisallowNoSelection());
                displayComponent = listPanel;
                focusTargetComp = listPanel.getList();
                // Select-list panels use a fixed 300 by 155 size regardless of Size.
                displayComponent.setPreferredSize(new Dimension(Parameter.bigAreaSize));
            }
            break;
            case ValueTypes.MULTIPLE_SELECT_LIST_PANEL: {
                ButtonedSelectListPanel listPanel = new ButtonedSelectListPanel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                listPanel.getList().getWorkbenchListModel().setUniqueData(isUniqueData());
                listPanel.getList().setDisallowNoSelection(shouldDisallowNoSelection());
                displayComponent = listPanel;
                focusTargetComp = listPanel.getList();
                displayComponent.setPreferredSize(new Dimension(Parameter.bigAreaSize));
            }
            break;
            case ValueTypes.CALENDAR_PANEL:

                String dateFormat = null;
                ValueHolder valueHolder = getValueHolder();
                if (valueHolder != null) {
                    dateFormat = valueHolder.getValue("DateFormat");
                }
                if (dateFormat == null) {
                    dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
                }
                // Unlike the plain calendar, starts from a Calendar for the localizer's locale and
                // has a fixed 300 by 30 size instead of following Size.
                CalendarPanel calendar = new CalendarPanel(WorkbenchFrame.getInstance(), java.util.Calendar.getInstance(Workbench.getLocalizer().getLocale()),
                                                           Workbench.getLocalizer().getLocale(), dateFormat, true);
                calendar.setPreferredSize(new Dimension(300, 30));
                displayComponent = calendar;
                // The label targets the panel's focusable inner control, the same one
                // setLabelForComponent picks for any CalendarPanel.
                focusTargetComp = calendar.getFocusableComponent();
                break;
            case ValueTypes.NO_FORMAT_NUMERIC_FIELD: {
                boolean allowDecimals = false;
                String sAllowDecimals = ((String) getDisplayArgs().get("AllowDecimals"));
                allowDecimals = sAllowDecimals != null && sAllowDecimals.equalsIgnoreCase("true");

                displayComponent = new JNoFormatNumericTextField(0d, 8, 50, allowDecimals);

                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.smallFieldSize));
                }
            }
            break;
            case ValueTypes.CONTEXT_EDITOR_PANEL: {
                // Starts with an empty Context and a null owner; populateDisplayComponent never
                // sets its contents and getDisplayComponentValue returns its Context.
                ContextEditor panel = new ContextEditor(null, new Context(), false);
                displayComponent = panel;
            }
            break;
            case ValueTypes.REFRESHABLE_COMBO_BOX: {
                RefreshableComboBox panel = new RefreshableComboBox(this);
                displayComponent = panel;
                focusTargetComp = panel.getComboBox();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
            }
            break;
            case ValueTypes.LOAD_DELETE_PASTE_LIST_LOADER_PANEL: {
                final LoadDeletePasteListLoaderPanel listPanel = new LoadDeletePasteListLoaderPanel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                listPanel.getList().getWorkbenchListModel().setUniqueData(isUniqueData());
                listPanel.getList().setDisallowNoSelection(shouldDisallowNoSelection());
                displayComponent = listPanel;
                focusTargetComp = listPanel.getList();
                // Kept final so the property listener below can serialize the list after loads and
                // deletions.
                final WorkbenchList wbList = listPanel.getList();
                displayComponent.setPreferredSize(new Dimension(Parameter.bigAreaSize));

                if (displayArgsMap != null) {
                    String classType = (String) displayArgsMap.get("Class");
                    String urlType = (String) displayArgsMap.get("URLType");
                    // SelectionMode, when present and non-empty, is parsed with Integer.parseInt,
                    // so non-numeric text throws NumberFormatException.
                    String selectionMode = (String) displayArgsMap.get("SelectionMode");
                    ((LoadDeletePasteListLoaderPanel) displayComponent).setClassType(classType);
                    ((LoadDeletePasteListLoaderPanel) displayComponent).setURLType(urlType);
                    if (!StringUtil.isNullOrEmpty(selectionMode)) {
                        ((LoadDeletePasteListLoaderPanel) displayComponent).setSelectionMode(Integer.parseInt(selectionMode));
                    }
                }

                // The panel reports list edits as property changes, and this listener, not the
                // selection listener, writes them to the holder. selectedFile stores the whole
                // list as text; deleteFile first removes the selected entries and clears the
                // selection, then stores what remains. Both then fire the parameter change.
                listPanel.addPropertyChangeListener(
                        new PropertyChangeListener() {
                            public void propertyChange(PropertyChangeEvent evt) {
                                if (evt.getPropertyName().equals("selectedFile")) {
                                    String sListElements = WorkbenchUtils.listModelToString(wbList.getWorkbenchListModel());
                                    getValueHolder().setValue(getName(), sListElements);
                                    fireParameterChange();
                                } else if (evt.getPropertyName().equals("deleteFile")) {
                                    int[] selectedIndices = wbList.getSelectedIndices();
                                    // Entries are removed by the indices selected at the moment of
                                    // the event, and the selection is cleared before the list is
                                    // stored.
                                    wbList.getWorkbenchListModel().removeIndices(selectedIndices);
                                    wbList.clearSelection();
                                    String sListElements = WorkbenchUtils.listModelToString(wbList.getWorkbenchListModel());
                                    getValueHolder().setValue(getName(), sListElements);
                                    fireParameterChange();
                                }
                            }
                        });

            }
            break;
            case ValueTypes.LOAD_PASTE_BUTTON_PANEL: {
                int columns = getDisplayColumns();
                LoadPasteButtonPanel loaderPanel = new LoadPasteButtonPanel(columns);
                displayComponent = loaderPanel;
                focusTargetComp = loaderPanel.getFilePathField();
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }

                if (displayArgsMap != null) {
                    String classType = (String) displayArgsMap.get("Class");
                    String urlType = (String) displayArgsMap.get("URLType");
                    String selectionMode = (String) displayArgsMap.get("SelectionMode");
                    ((LoadPasteButtonPanel) displayComponent).setClassType(classType);
                    ((LoadPasteButtonPanel) displayComponent).setURLType(urlType);
                    if (!StringUtil.isNullOrEmpty(selectionMode)) {
                        ((LoadPasteButtonPanel) displayComponent).setSelectionMode(Integer.parseInt(selectionMode));
                    }
                }
            }
            break;
            case ValueTypes.BUTTONED_COLOR_LIST_PANEL: {
                ButtonedColorListPanel tablePanel = new ButtonedColorListPanel();
                displayComponent = tablePanel;
                focusTargetComp = tablePanel.getWorkbenchTable();
                displayComponent.setPreferredSize(buttonedColorListPanelAreaSize);
            }
            break;
            default:
                // Fallback text field with 14 columns; unlike TEXTFIELD it ignores the Columns
                // display arg.
                displayComponent = new WorkbenchTextField(14);
                if (isComponentWide()) {
                    displayComponent.setPreferredSize(new Dimension(Parameter.wideFieldSize));
                } else {
                    displayComponent.setPreferredSize(new Dimension(Parameter.fieldSize));
                }
                break;
        }

        // Widgets without an inner target use themselves as the label target.
        if (focusTargetComp == null) {
            focusTargetComp = displayComponent;
        }
        //Done with the component definition, from here on only post-creation actions:
        //label, size, tooltip, ...

        //Even for non focusable components call setLabelFor() so that
        //at least the label's accessible name is set
        setLabelForComponent(focusTargetComp);

        // Both Height and Width must be present to override the size chosen above; for Width "250"
        // and Height "40" the widget becomes 250 by 40. Non-numeric text throws
        // NumberFormatException from Integer.valueOf.
        String height = ((String) getDisplayArgs().get("Height"));
        String width = ((String) getDisplayArgs().get("Width"));
        if (height != null && width != null) {
            Dimension targetSize = new Dimension(Integer.valueOf(width).intValue(),
                                                 Integer.valueOf(height).intValue());
            displayComponent.setPreferredSize(targetSize);
        }

        // Separators get no tooltip, but every widget, separators included, takes the tooltip text
        // as its accessible name.
        if (!(displayComponent instanceof JSeparator)) {
            displayComponent.setToolTipText(getToolTipText());
        }
        displayComponent.getAccessibleContext().setAccessibleName(getToolTipText());
        return displayComponent;
    }

    /**
     * Points the label at a target control; a CalendarPanel is replaced by its focusable inner
     * component. A target without its own tooltip borrows the label's text.
     */
    private void setLabelForComponent(JComponent comp) {
        JComponent c = comp;
        if (comp instanceof CalendarPanel) {
            c = ((CalendarPanel) comp).getFocusableComponent();
        }
        getDisplayLabelComponent().setLabelFor(c);
        if (StringUtil.isNullOrEmpty(c.getToolTipText())) {
            c.setToolTipText(getDisplayLabelComponent().getText());
        }
   }


    /**
     * Creates parameterListener the first time a holder is available and hands the current holder
     * to it on every call. The local comp is read only by the numeric case; when no widget exists
     * yet, one is built just to supply that argument and is not kept.
     */
    private void assignTemplateListener() {
        JComponent comp = null;
        if (displayComponent == null) {
            comp = createDisplayComponent();
        } else {
            comp = displayComponent;
        }
        ValueHolder valueHolder = getValueHolder();
        // Without a holder no listener is created; a later call made with a holder creates it
        // then.
        if (valueHolder == null) {
            return;
        }

        // The listener type is fixed by displayTypeCode at first creation; changing the display
        // type afterwards does not replace it.
        if (parameterListener == null) {
            switch(displayTypeCode) {
                case ValueTypes.TEXTFIELD: //JTextField
                case ValueTypes.TEXTAREA: //JTextArea
                case ValueTypes.PASSWORDFIELD: // JPasswordField
                    // Text-style widgets share ParamDocumentListener, which
                    // populateDisplayComponent attaches to their document.
                    parameterListener = new ParamDocumentListener(valueHolder, this);
                    break;
                case ValueTypes.CHECKBOX:
                    parameterListener = new CheckBoxListener();
                    break;
                case ValueTypes.CALENDAR:
                case ValueTypes.CALENDAR_PANEL: //JCalendar
                    parameterListener = new ParamDateListener();
                    break;
                case ValueTypes.COLOR:
                    parameterListener = new ColorDocumentListener(valueHolder, this);
                    break;
                case ValueTypes.NUMERIC_TEXTFIELD: //JNumericTextField, JNoFormatNumericTextField
                case ValueTypes.NO_FORMAT_NUMERIC_FIELD:
                    // For NO_FORMAT_NUMERIC_FIELD the created component is a
                    // JNoFormatNumericTextField, so this cast holds only if that class is a
                    // JNumericTextField.
                    parameterListener = new NumberDocumentListener(valueHolder, this, (JNumericTextField) comp);
                    break;
                case ValueTypes.SEPARATOR: //JSeparator
                case ValueTypes.HIDDEN: //Hidden
                    break;
                case ValueTypes.COMBOBOX: //JComboBox
                case ValueTypes.EDITABLE_COMBOBOX: //JEditableComboBox
                case ValueTypes.ADDABLE_COMBO_BOX: //JAddableComboBox (JEditableComboBox)
                case ValueTypes.SRCLIST_COMBO_BOX: //SourceList JEditableComboBoX
                case ValueTypes.REFRESHABLE_COMBO_BOX:
                    // All combo variants share ComboBoxListener, which populateComboBox and the
                    // JAddableComboBox branch attach as an ActionListener.
                    parameterListener = new ComboBoxListener(valueHolder, this);
                    break;
                case ValueTypes.ADDABLE_LIST: //JAddableList
                    parameterListener = new TemplateListDataListener(valueHolder, this);
                    break;
                case ValueTypes.SINGLE_SELECT_LIST: //JSingleSelectList
                case ValueTypes.MULTIPLE_SELECT_LIST: //JMultipleSelectList
                case ValueTypes.SINGLE_SELECT_LIST_PANEL: //ButtonedSelectListPanel (with JSingleSelectList)
                case ValueTypes.MULTIPLE_SELECT_LIST_PANEL: //ButtonedSelectListPanel (with JMultipleSelectList)
                case ValueTypes.LOAD_DELETE_PASTE_LIST_LOADER_PANEL: //LoadDeletePasteListLoaderPanel
                    // Selection-driven lists use the inner ParamListSelectionListener; the
                    // load/delete panel also writes its contents through its own property
                    // listener.
                    parameterListener = new ParamListSelectionListener();
                    break;
                case ValueTypes.BUTTONED_LIST_PANEL: //ButtonedListPanel
                    parameterListener = new TemplateListDataListener(valueHolder, this);
                    break;
                case ValueTypes.RADIO_BUTTON_PANEL:
                    parameterListener = new RadioButtonGroupListener();
                    break;
                case ValueTypes.CONTEXT_EDITOR_PANEL: // ContextEditor
                    parameterListener = null;
                    break;
                case ValueTypes.BUTTONED_COLOR_LIST_PANEL:
                    parameterListener = new TemplateTableDataListener(valueHolder, this);
                    break;
                default:
                    parameterListener = new ParamDocumentListener(valueHolder, this);
                    break;
            }
        }
        if (parameterListener != null) {
            // For the inner listener classes below this call does nothing, since they look the
            // holder up through getValueHolder on each event.
            parameterListener.setValueHolder(valueHolder);
        }
    }

    /**
     * Explicit holder; when null, getValueHolder falls back to the parent template.
     */
    private ValueHolder holder = null;

    /**
     * return the ValueHolder containing a value we need to get and set
     *
     * @return ValueHolder
     */
    public ValueHolder getValueHolder() {
        // May return null when there is neither an explicit holder nor a TemplateInfo parent.
        if (holder == null) {
            return getTemplate();
        }
        return holder;
    }

    /**
     * set the ValueHolder object that contains the value we need to get and set
     *
     * @param valueHolder
     */
    public void setValueHolder(ValueHolder valueHolder) {
        holder = valueHolder;
        // Also creates parameterListener, or gives the existing one the new holder.
        assignTemplateListener();
    }

    /**
     * Writes the chosen date into the holder as text in the holder's DateFormat, falling back to
     * the same default pattern as createDisplayComponent, then fires the change.
     */
    private class ParamDateListener implements DateListener, ParameterListener {
        public void setValueHolder(ValueHolder holder) {
        }

        public void dateChanged(DateEvent e) {
            ValueHolder valueHolder = getValueHolder();
            java.util.Calendar selectedDate = e.getSelectedDate();

            String dateFormat = null;
            if (valueHolder != null) {
                dateFormat = valueHolder.getValue("DateFormat");
            }
            if (dateFormat == null) {
                dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
            }

            valueHolder.setValue(getName(), TimeUtil.calendarToStringFormatted(selectedDate, dateFormat));
            fireParameterChange();
        }
    }

    private class CheckBoxListener implements ChangeListener, ParameterListener {
        public void setValueHolder(ValueHolder holder) {
        }

        /**
         * The value is stored synchronously as the text "true" or "false", while the change
         * notification, which may refresh other parameters, runs from a ThreadCreator started with
         * start().
         */
        public void stateChanged(ChangeEvent e) {
            final boolean val = ((JCheckBox) e.getSource()).isSelected();
            getValueHolder().setValue(Parameter.this.getName(), String.valueOf(val));

            ThreadCreator worker = new ThreadCreator() {
                public Object construct() {
                    fireParameterChange();
                    return null;
                }
            };
            worker.start();
        }
    }

    private final class RadioButtonGroupListener implements ActionListener, ParameterListener {
        public void setValueHolder(ValueHolder holder) {
        }

        /**
         * A DescribedItem button stores its value string with setRawValue; any other item object
         * is stored through setValue.
         */
        public void actionPerformed(ActionEvent e) {
            Object selectedValue = ((DescribedItemRadioButton) e.getSource()).getDescribedItem();
            if (selectedValue instanceof DescribedItem) {
                String value = ((DescribedItem) selectedValue).getValue();
                getValueHolder().setRawValue(Parameter.this.getName(), value);
            } else {
                getValueHolder().setValue(Parameter.this.getName(), selectedValue);
            }
            fireParameterChange();
        }
    }

    private final class ParamListSelectionListener implements ListSelectionListener, ParameterListener {
        public void setValueHolder(ValueHolder holder) {
        }

        /**
         * The selected entries are joined into one string and stored, unless the widget is a
         * ButtonedSelectListPanel on a TemplateInfo holder, where the change first goes through
         * checkAndShowWarningDialog.
         */
        public void valueChanged(ListSelectionEvent e) {
            Object source = e.getSource();
            final String sListElements = WorkbenchUtils.selectedListElementsToString((JList) source);
            String oldValue = getValueHolder().getValue(Parameter.this.getName());

            if (displayComponent instanceof ButtonedSelectListPanel && getValueHolder() instanceof TemplateInfo) {
                checkAndShowWarningDialog(((TemplateInfo) getValueHolder()).getDocType(), oldValue, sListElements);
            } else {
                getValueHolder().setValue(Parameter.this.getName(), sListElements);
                fireParameterChange();
            }
        }

        /**
         * Only MDOQuery and KPIQuery documents are checked, against their MDO or KPI parameter;
         * other types store the new selection at once. The question is asked only when that
         * dependent parameter has a value, the selection actually changed and
         * WorkbenchUtils.isVirtualServer reports true for it. OK stores the selection and clears
         * the dependent parameter and Mode; cancel puts the old selection back on the list.
         */
        private void checkAndShowWarningDialog(String docType, String oldValue, String newValue) {
            String paramName = null;
            String className = null;
            if (docType.equals("MDOQuery")) {
                paramName = "MDO";
                className = "MDODefinition";
            } else if (docType.equals("KPIQuery")) {
                paramName = "KPI";
                className = "KPIDefinition";
            } else {
                getValueHolder().setValue(Parameter.this.getName(), newValue);
                fireParameterChange();
                return;
            }

            String list = getValueHolder().getValue(paramName);
            boolean isVirtualServer = WorkbenchUtils.isVirtualServer(newValue, className);
            if (StringUtil.isNullOrEmpty(list) || oldValue.equals(newValue) || !isVirtualServer) {
                getValueHolder().setValue(Parameter.this.getName(), newValue);
                fireParameterChange();
            } else {
                int result = WorkbenchOptionPane.showConfirmDialog(displayComponent,
                                                                   Workbench.getLocalizer().getMessage("DELETE_OBJECTS_FOR_CONNECTOR", new String[]{paramName}),
                                                                   Workbench.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"),
                                                                   JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.OK_OPTION) {
                    getValueHolder().setValue(Parameter.this.getName(), newValue);
                    getValueHolder().setValue(paramName, null);
                    getValueHolder().setValue("Mode", null);
                    fireParameterChange();
                } else {
                    ((ButtonedSelectListPanel) displayComponent).getList().setSelectedValue(oldValue, true);
                }
            }
        }
    }

    public ParameterListener getListener() {
        return parameterListener;
    }

    public boolean isIndexIsValue() {
        return indexIsValue;
    }

    public void setIndexIsValue(boolean indexIsValue) {
        this.indexIsValue = indexIsValue;
    }

    /**
     * Loads a stored date into a calendar with its date listener detached. The text is read from
     * param.getValue(), not from the value argument, and parsed with the calendar's current
     * pattern; it is then reformatted with the holder's DateFormat, set on the calendar and
     * written back with param.setValue, which fires the parameter's listeners. An empty or null
     * value switches the format and clears the calendar.
     */
    public static void populateCalendar(CalendarPanel calendar, ValueHolder valueHolder, Parameter param, Object value) {
        calendar.removeDateListener((DateListener) param.getListener());
        String dateFormat = null;
        if (valueHolder != null) {
            dateFormat = valueHolder.getValue("DateFormat");
        }
        // Both a null and an empty DateFormat fall back to the default pattern here.
        if (dateFormat == null || dateFormat.equals("")) {
            dateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        }

        if (value != null && value.toString().length() > 0) {
            //JCalendar requires a date in the "SystemLocale" format, otherwise it will
            //display the date incorrectly
            String oldFormat = ((SimpleDateFormat) calendar.getDateFormat()).toPattern();
            long lStart = TimeUtil.stringToTime((String) param.getValue(), oldFormat);
            String newValue = TimeUtil.timeToFormattedString(lStart, dateFormat);
            calendar.setDateFormat(dateFormat);
            calendar.setDate(new java.util.Date(lStart));
            param.setValue(newValue);
        } else {
            calendar.setDateFormat(dateFormat);
            calendar.setCalendar(null);
        }
        calendar.addDateListener((DateListener) param.getListener());
    }

    /**
     * sets the value of the parameter to "" if the parameter
     * is disabled - this is used to dynamically prevent users from
     * entering values for parameters that have been disabled
     * a side-effect is that this will call setValue(""), removing any
     * value from the corresponding parameter, which may be undesired.
     * <p/>
     * returns off of the clearValueOnDisable value in the populator args
     *
     * @param isEnabled
     * @return whether or not this parameter would be cleared
     */
    public boolean checkClear(boolean isEnabled) {
        // Returns the clearvalueondisable flag itself, not whether anything was cleared: with the
        // arg "true" the result is true for an enabled parameter too, and only a parameter whose
        // enabled flag is false has its value set to an empty string, which also fires its
        // listeners.
        if (populatorArgs == null) {
            return false;
        }

        String clearValue = ((String) populatorArgs.get("clearvalueondisable"));
        if (clearValue == null) {
            return false;
        }

        boolean clearValueOnDisable = Boolean.valueOf(clearValue).booleanValue();
        if (clearValueOnDisable && (isEnabled()) == false) {
            setValue("");
        }
        return clearValueOnDisable;
    }

    /**
     * looks to the displayComponent to see if it's enabled
     * and if not, it will attempt to clear the component
     *
     * @return whether or not this parameter would be cleared
     */
    public boolean checkClear() {
        // Before a widget exists nothing is cleared.
        if (displayComponent == null) {
            return false;
        }
        return checkClear(displayComponent.isEnabled());
    }

    /**
     * returns if parameter should increment indices when shifts in
     * parameters will occur due to values being shifted (1 down) from where
     * they should be, meaning a blank element has been added
     *
     * @return the state based on the DisplayArg IncrementOnBlanks (defaults to true)
     */
    public boolean shouldIncrementOnBlanks() {
        // Any IncrementOnBlanks value other than "false", in any letter case, keeps the default
        // true.
        boolean result = true;
        String incrementOnBlanks = ((String) getDisplayArgs().get("IncrementOnBlanks"));
        if (incrementOnBlanks != null) {
            if (incrementOnBlanks.equalsIgnoreCase("false")) {
                result = false;
            }
        }
        return result;
    }

    /**
     * returns if a parameter should add a blank element
     * when a list of values is used to populate the parameter
     * and this value is stored to the valueholder as an index
     *
     * @return shouldAddBlankElement defaults to true, valid value false
     */
    public boolean shouldAddBlankElement() {
        // Only the exact, case-sensitive "false" suppresses the blank; unlike the display-arg
        // checks, this reads the populator args.
        Object val = populatorArgs.get("AddBlankElement");
        if (val != null) {
            if (val.equals("false")) {
                return false;
            }
        }
        return true;
    }

    /**
     * this param will only be valid for non-indexIsValue params
     *
     * @return set the flag to allow user to populate combo box option with a value not in the option list.
     */
    public boolean shouldShowUserValue(){
        // Only the exact "true" enables it; populateComboBox consults it only when indexIsValue is
        // false and no status-code mapping applies.
        Object val = populatorArgs.get("ShowUserValue");
        if (val != null) {
            if (val.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * On unless the UniqueData display arg is "false" in any letter case.
     */
    protected boolean isUniqueData() {
        String sUniqueData = (String) getDisplayArgs().get("UniqueData");
        return (sUniqueData == null || !(sUniqueData.equalsIgnoreCase("false")));
    }

    protected boolean shouldSendToField(){
        String sSendToField = (String) getDisplayArgs().get("SendToField");
        return(sSendToField != null && sSendToField.equalsIgnoreCase("true"));
    }

    /**
     * Off unless AllowBlankListEntries is "true" in any case; passed to the list model's set
     * method when list text is loaded.
     */
    protected boolean allowBlankListEntries(){
       String sAllowBlankListEntries = (String) getDisplayArgs().get("AllowBlankListEntries");
       return (sAllowBlankListEntries != null && sAllowBlankListEntries.equalsIgnoreCase("true"));
    }

    protected boolean shouldDisallowNoSelection() {
        String tmp = (String) getDisplayArgs().get("DisallowNoSelection");
        return (tmp != null && tmp.equalsIgnoreCase("true"));
    }

    /**
     * Falls back to 18 columns for a missing, empty or non-numeric Columns value such as "abc".
     */
    protected int getDisplayColumns() {
        int cols = 18;
        String sColumns = ((String) getDisplayArgs().get("Columns"));
        try {
            if (sColumns != null && sColumns.length() > 0) {
                cols = Integer.parseInt(sColumns);
            }
        } catch (NumberFormatException e) {
            // return default
        }

        return cols;
    }

    protected String getFocusLostListener() {
        return (String) getDisplayArgs().get("RefreshOnFocusLostListener");
    }

    /**
     * Only a flag: refreshComponents copies it onto the label and widget, and both
     * refreshComponents and fireParameterChange update it from the status modifier.
     */
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // the parameter may have a status modifier (which implements IStatusModifier)
    public IStatusModifier getStatusModifier() {
        return statusModifier;
    }

    public void setStatusModifier(IStatusModifier statusModifier) {
        this.statusModifier = statusModifier;
    }
    
    /**
     * Changes the fallback holder that getValueHolder uses when no explicit holder is set.
     */
    public void setParentCategory(ICategory parent) {
        parentCategory = parent;
    }
}
