/*
 * A Swing panel that edits one VariantData value, showing an input widget chosen by the value's
 * type: a checkbox, calendar panel, numeric field, password editor, list editor, map table or text
 * area. setValue copies the incoming value and calls updateType. updateType converts the held
 * value to the target type, falling back to an initial or default value when conversion fails,
 * then builds the widget and lays it out. layoutObjects attaches a listener matched to the type,
 * and each listener is constructed with this editor. The fields currentType, displayComponent and
 * dataListener must agree: removal casts the widget according to currentType, so listeners are
 * detached before either field changes.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.CalendarPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.calendar.DateListener;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.ChangeDataListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.DataListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.DateDataListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.DocumentDataListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.ListModelListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.MapEditorPanel;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.MapTableDataListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.PasswordDataListener;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.PasswordEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class VariantDataEditor
    extends JPanel
{
	/**
	 * Owner window handed to the CalendarPanel and ListEditor constructors, so it must be set
	 * before updateType builds those widgets.
	 */
	private Window parentWindow = null;
	/**
	 * Starts as an empty-string variant; if it reports type STRING, isCurrentValueNullOrEmpty
	 * treats it as empty and updateType replaces it with the initial value for the requested type.
	 */
	private VariantData currentValue = new VariantData("");
	private DataListener dataListener = null;
	/**
	 * Non-null from the start, so setEnabled and the listener methods can use it before any type
	 * is applied; NULL and BINARY types reuse this same static panel.
	 */
	private JComponent displayComponent = WorkbenchUtils.emptyPanel;
    private VariantDataTypes currentType = VariantDataTypes.UNKNOWN;
    private final static String DISPLAY_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Only changed through setDirty; nothing in this class sets it when the user edits the value.
     */
    private boolean isDirty = false;

    public boolean isDirty() { return this.isDirty; }
    public void setDirty(boolean val) { this.isDirty = val; }

    /**
     * Builds the widget for iType from the empty starting value, then lays it out again.
     */
    public VariantDataEditor(Window iParentWindow, VariantDataTypes iType)
    {
		// Comes first because updateType passes parentWindow to the calendar and list widgets it
		// creates.
		setParentWindow(iParentWindow);
        updateType(iType);
        layoutObjects();
    }

	/**
	 * initialValue must be non-null, because its own type is read to choose the widget.
	 */
	public VariantDataEditor(Window iParentWindow, VariantData initialValue)
	{
		setParentWindow(iParentWindow);
		setValue(initialValue.getType(), initialValue);
		layoutObjects();
	}

    /**
	 * populate the panel with input objects
	 */
	private void layoutObjects()
    {
        // The old listener is detached before the children are removed; addDataListeners at the
        // end attaches one for the current widget, so this method can be called again after any
        // type change.
        removeDataListeners();
		removeAll();
		setLayout(new GridBagLayout());
		// Both weights are 1.0 and the anchor is the top-left corner, so the single child takes
		// all spare space and sits at the top-left when it is not stretched.
		GridBagConstraints z = new GridBagConstraints();
		z.weightx = 1.0D;
		z.weighty = 1.0D;
		z.anchor = GridBagConstraints.FIRST_LINE_START;
        ConsoleLogger.debug("displayComponent is " + displayComponent);
		// Text areas come from the XML and default branches of updateType; they are wrapped in a
		// scroll pane with a permanent vertical bar and a 250x100 preferred size, and fill both
		// directions.
		if (displayComponent instanceof JTextArea)
        {
			JScrollPane pane = new JScrollPane(displayComponent,
                                               JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			pane.setPreferredSize(new Dimension(250, 100));
			z.fill = GridBagConstraints.BOTH;
			add(pane, z);
		}
        else if (displayComponent instanceof CalendarPanel)
        {
            z.fill = GridBagConstraints.NONE;
            displayComponent.setPreferredSize(
                new Dimension(350, 23));
			add(displayComponent, z);
		}
        else if (displayComponent instanceof JPanel)
        {
			z.fill = GridBagConstraints.BOTH;
			add(displayComponent, z);
		}
        else
        {
			// Any other widget, such as the checkbox, gets a fixed 350x23 preferred size that
			// replaces the size set in updateType, and is not stretched.
			z.fill = GridBagConstraints.NONE;
			displayComponent.setPreferredSize(new Dimension(350, 23));
			add(displayComponent, z);
        }
        addDataListeners();
    }

	/**
	 * True for a null reference, a null variant, or a STRING whose raw text is null or only
	 * whitespace: "  " gives true, "0" gives false. Every other type gives false.
	 */
	private boolean isCurrentValueNullOrEmpty()
    {
		if ((currentValue == null) || (currentValue.isNull())) { return true; }
		switch (currentValue.getType())
        {
            case STRING:
				try
                {
					String str = (String)currentValue.getRawObject();
					return ((str == null) || (str.trim().equals("")));
				}
                catch (DataConversionException e) {}
            default:
				return false;
        }
	}

    /**
     * Converts the held value to iType and builds the matching widget. Each branch tries the
     * conversion first and, on any Throwable, logs it and stores a fallback value: an initial
     * variant, false, the current time, or an empty list or map. The new widget is then laid out,
     * which reattaches the listener.
     */
    public void updateType(VariantDataTypes iType)
    {
        // Must run while currentType still names the old widget, because removal casts according
        // to currentType; with the new type the cast would fail and the old listener would stay
        // attached.
        removeDataListeners();
        currentType = iType;
        // An empty value is replaced by the type's initial value before the branches below try to
        // convert it. For example, a blank STRING switched to INTEGER becomes the initial integer,
        // so "" is never parsed.
        if (isCurrentValueNullOrEmpty())
        {
            try {
                // Restore the value anyway!!!
                setCurrentValue(WorkbenchUtils.createNewInitialVariant(iType));
            } catch (DataConversionException e) {
                // If no initial value can be built for the type, the no-argument VariantData is
                // used.
                setCurrentValue(new VariantData());
            }
        }
        switch (iType)
        {
            // No editor for these types: the empty panel is shown and the held value is left
            // unchanged.
            case NULL:
            case BINARY:
                displayComponent = WorkbenchUtils.emptyPanel;
                break;
            case BOOLEAN:
                {
                    final JCheckBox box =
                        new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_TRUE_FALSE"));
                    try
                    {
                                            // Restore the value anyway!!!
                        currentValue =
                            WorkbenchUtils.createNewInitialVariant("boolean",
                                                                   currentValue);
                        box.setSelected(currentValue.booleanValue());
                    }
                    catch (Throwable ex)
                    {
                        ConsoleLogger.error(ex.getMessage());
                        // On any failure the held value becomes false, so the checkbox always
                        // starts in a defined state.
                        currentValue = new VariantData(false);
                        try {
                            box.setSelected(currentValue.booleanValue());
                        } catch (DataConversionException e) {
                            ConsoleLogger.error(ex.getMessage());
                        }
                    }
                    //adding property change listener to take the associated label's name
                    box.addPropertyChangeListener("labeledBy", new PropertyChangeListener(){
                        public void propertyChange(PropertyChangeEvent evt) {
                            JLabel associatedLabel = ((JLabel)evt.getNewValue());
                            // A null new value, meaning the label was detached, leaves the
                            // accessible name unchanged.
                            if(associatedLabel!=null){
                                box.getAccessibleContext().setAccessibleName(associatedLabel.getText());
                            }
                        }
                    });
                    displayComponent = box;
                }
                break;
            case CALENDAR:
                {
                    // The panel starts at the current time and is then moved to the held value's
                    // calendar.
                    CalendarPanel calendarPanel =
                        new CalendarPanel(parentWindow, Calendar.getInstance(),
                                          Workbench.getLocalizer().getLocale(),
                                          DISPLAY_DATE_FORMAT, false);
                    try
                    {
                        Calendar cal = currentValue.calendarValue();
                        calendarPanel.setCalendar(cal);
                        // Replaces the held value with a variant built from the converted
                        // Calendar, so a value stored in another form is kept as a calendar from
                        // here on.
                        currentValue = new VariantData(cal);
                    }
                    catch (Throwable ex) {
                        ConsoleLogger.error(ex.getMessage());
                        // If the value cannot be read as a calendar, it becomes the current time.
                        currentValue = VariantData.now();
                        try {
                                            calendarPanel.setCalendar(currentValue.calendarValue());
                        } catch (DataConversionException e) {
                            ConsoleLogger.error(ex.getMessage());
                        } }
                    displayComponent = calendarPanel;
                    // This 250x23 size is replaced by 350x23 when layoutObjects runs.
                    displayComponent.setPreferredSize(
                        new Dimension(250, 23));
                }
                break;
            case FLOAT:
            case DOUBLE:
                {
                    // The same field class is used for the integer types; the only difference in
                    // the constructor call is the final argument, true here and false there.
                    JNoFormatNumericTextField field =
                        new JNoFormatNumericTextField(0.0, 15, 100, true);
                    try
                    {
                        if (iType == VariantDataTypes.DOUBLE)
                        {
                            double val = currentValue.doubleValue();
                            // A valid number is shown, but the held value keeps its original form;
                            // only a number rejected by GUIUtilities.isValid is replaced by the
                            // initial value. So a STRING holding "2.5" is shown as 2.5, and
                            // validateData fails until the held value's type becomes DOUBLE.
                            if ((GUIUtilities.isValid(val)))
                                field.setText(val);
                            else
                            {
                                    // Restore the value anyway!!!
                                currentValue =
                                    WorkbenchUtils.createNewInitialVariant(iType);
                                field.setText(currentValue.doubleValue());
                            }
                        }
                        else
                        {
                            float val = currentValue.floatValue();
                            if ((GUIUtilities.isValid(val)))
                                field.setText(val);
                            else
                            {
                                // Restore the value anyway!!!
                                currentValue =
                                    WorkbenchUtils.createNewInitialVariant(iType);
                                field.setText(currentValue.floatValue());
                            } } }
                    catch (Throwable ex) {
                        ConsoleLogger.error(ex.getMessage());
                        try {
                                            // Restore the value anyway!!!
                            currentValue =
                                WorkbenchUtils.createNewInitialVariant(iType);
                            // This fallback reads doubleValue for FLOAT as well, and shows it as
                            // text.
                            field.setText(String.valueOf(currentValue.doubleValue()));
                        } catch (DataConversionException e) {
                            ConsoleLogger.error(ex.getMessage());
                        } }
                    field.setPreferredSize(new Dimension(250, 22));
                    displayComponent = field;
                }
                break;
            case BYTE:
            case SHORT:
            case LONG:
            case INTEGER:
                {
                    JNoFormatNumericTextField field =
                        new JNoFormatNumericTextField(0.0, 15, 100, false);
                    try
                    {
                        // LONG is handled by the final else branch. Each branch only displays the
                        // converted number and does not replace the held value.
                        if (iType == VariantDataTypes.BYTE)
                        {
                            byte val = currentValue.byteValue();
                            field.setText(String.valueOf(val));
                        }
                        else if (iType == VariantDataTypes.SHORT)
                        {
                            short val = currentValue.shortValue();
                            field.setText(String.valueOf(val));
                        }
                        else if (iType == VariantDataTypes.INTEGER)
                        {
                            int val = currentValue.intValue();
                            field.setText(String.valueOf(val));
                        }
                        else
                        {
                            long val = currentValue.longValue();
                            field.setText(String.valueOf(val));
                        } }
                    catch (Throwable ex) {
                        ConsoleLogger.error(ex.getMessage());
                        try {
                            // Restore the value anyway!!!
                            currentValue =
                                WorkbenchUtils.createNewInitialVariant(iType);
                            // The fallback reads longValue for all four integer types.
                            long val = currentValue.longValue();
                            field.setText(String.valueOf(val));
                        } catch (DataConversionException e) {
                            ConsoleLogger.error(ex.getMessage());
                        } }
                    field.setPreferredSize(new Dimension(250, 22));
                    displayComponent = field;
                }
                break;
            case PASSWORD:
                {
                    // The held value is not converted; a null PasswordData or a failed read shows
                    // an empty field.
                    String pwd = "";
                    if (currentValue != null)
                    {
                        try
                        {
                            PasswordData pwdData = currentValue.passwordValue();
                            if (pwdData != null)
                                pwd = pwdData.toString();
                        }
                        catch (Throwable e)
                        {
                            ConsoleLogger.error(e.getMessage());
                            pwd = "";
                        }
                    }
                    displayComponent = new PasswordEditor(pwd, 15);
                    displayComponent.setPreferredSize(new Dimension(250, 22));
                }
                break;
            case LIST:
                {
                    List<PrimitiveVariantData> list = null;
                    // When the held value cannot be read as a list, it becomes an empty list. A
                    // null result from listValue also falls back to a new empty list.
                    try { list = currentValue.listValue(); }
                    catch (Throwable ex) {
                        ConsoleLogger.error(ex.getMessage());
                        try
                        {
                            currentValue = new VariantData(new ArrayList());
                            list = currentValue.listValue();
                        } catch (DataConversionException e) {
                            ConsoleLogger.error(ex.getMessage());
                        }
                    }
                    if (list == null)
                        list = new ArrayList<PrimitiveVariantData>();
                    // The editor is given the list returned by listValue.
                    ListEditor panel = new ListEditor(parentWindow, list);
                    displayComponent = panel;
                    displayComponent.setPreferredSize(new Dimension(325, 150));
                    break;
                }
            case MAP:
                {
                    Map<String, PrimitiveVariantData> map = null;
                    try
                    {
                        // As in the list branch, a failed read stores an empty map, and a null
                        // result is replaced by a new empty HashMap.
                        map = currentValue.mapValue();
                    }
                    catch (Throwable ex)
                    {
                        ConsoleLogger.error(ex.getMessage());
                        try
                        {
                            currentValue = new VariantData(new HashMap());
                            map = currentValue.mapValue();
                        } catch (DataConversionException e) {
                            ConsoleLogger.error(ex.getMessage());
                        }
                    }
                    if (map == null)
                        map = new HashMap<String, PrimitiveVariantData>();
                    MapTableModel model = new MapTableModel(map, false);
                    displayComponent = new MapEditorPanel(model);
                    displayComponent.setPreferredSize(new Dimension(325, 100));
                    break;
                }
            // XML text is taken from xmlValue when possible: an empty document shows "", and
            // otherwise the formatted content is shown. If xmlValue throws or returns null,
            // stringValue is used instead. A bare UTF-8 XML declaration, with or without a
            // trailing CRLF, counts as empty. A null variant shows "". The held value is not
            // converted to XML.
            case XML:
                {
                    String str = "";
                    if (!currentValue.isNull()) {
                        try {
                            boolean found = false;
                            try
                            {
                                XMLDataType xmlValue = currentValue.xmlValue();
                                if (xmlValue != null)
                                {
                                    if (xmlValue.isEmpty())
                                    {
                                        str = "";
                                        found = true;
                                    }
                                    else
                                    {
                                        str = xmlValue.getFormattedContent();
                                        found = true;
                                    }
                                }
                            }
                            catch (Exception ex)
                            {
                                // A failure here is not logged; the stringValue fallback below
                                // runs instead.
                                found = false;
                            }
                            if (!found)
                            {
                                str = currentValue.stringValue();
                                if (StringUtil.isNullOrEmpty(str) ||
                                    str.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>") ||
                                    str.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"))
                                {
                                    str = "";
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            ConsoleLogger.error(e.getMessage());
                            str = "";
                        }
                    }
                    JTextArea field = new CustomTextArea();
                    field.setText(str);
                    displayComponent = field;
                }
                break;
            default:
                {
                    // STRING, UNKNOWN and any other type without its own branch are edited as
                    // plain text; a failed stringValue leaves the area empty.
                    String txt = "";
                    try {
                        txt = currentValue.stringValue();
                    } catch (Throwable e) {
                        ConsoleLogger.error(e.getMessage());
                    }
                    JTextArea field = new CustomTextArea();
                    field.setText(txt);
                    displayComponent = field;
                }
                break;
        }
        // Applies the text direction of the workbench locale to the new widget.
        GUIUtilities.checkAndApplyOrientation(displayComponent, Workbench.getLocalizer().getLocale());
        // Lays out the new widget and attaches the listener that matches the new type.
        layoutObjects();
        // The new widget is created enabled, so it takes the panel's current enabled state here.
        displayComponent.setEnabled(isEnabled());
        // The old value is passed as null, so the event fires on every type update and carries the
        // new widget.
        firePropertyChange("displayComponent", null, displayComponent);
    }

    /**
     * Takes a schema type name; a name that cannot be mapped is logged and the editor falls back
     * to STRING.
     */
    public void updateType(String type)
    {
        try {
            updateType(VariantDataTypes.getTypeFromSchema(type));
        } catch (DataConversionException e) {
            updateType(VariantDataTypes.STRING);
            ConsoleLogger.error(e);
        }
    }

	/**
	 * Chooses the listener class from currentType and casts displayComponent to the widget
	 * updateType built for that type, so the two must match. Each listener is constructed with
	 * this editor. The old dataListener reference is overwritten here and is detached only by
	 * removeDataListeners.
	 */
	public void addDataListeners()
    {
		if (displayComponent == null) { return; }
		switch (currentType)
        {
            case NULL:
            case BINARY:
				dataListener = null;
				break;
            case BOOLEAN:
				dataListener = new ChangeDataListener(this);
				((JCheckBox)displayComponent).addItemListener((ItemListener)dataListener);
				break;
            case CALENDAR:
				dataListener = new DateDataListener(this);
				((CalendarPanel)displayComponent).addDateListener((DateListener)dataListener);
				break;
            case PASSWORD:
				dataListener = new PasswordDataListener(this);
				((JTextComponent)displayComponent).getDocument().
                    addDocumentListener((PasswordDataListener)dataListener);
				break;
            // The listener is attached to the model of the list editor's inner editor, not to the
            // panel itself.
            case LIST:
				dataListener = new ListModelListener(this);

				((ListEditor)displayComponent).getEditor().getModel().
                    addListDataListener((ListModelListener)dataListener);
				break;
            case MAP:
                {
                    MapTableModel model =
                        ((MapEditorPanel)displayComponent).getMapTableModel();
                    dataListener = new MapTableDataListener(this);
                    model.addTableModelListener((TableModelListener)dataListener);
                }
                break;
		default:
				// All remaining types, including the numeric fields, XML and STRING, are treated
				// as text components whose document is watched; the listener is also given
				// currentType.
				dataListener = new DocumentDataListener(this, currentType);

				((JTextComponent)displayComponent).getDocument()
				    .addDocumentListener((DocumentListener)dataListener);
        }
	}

	/**
	 * Does nothing when no listener is attached. Any failure, such as a ClassCastException when
	 * currentType no longer matches the widget, is logged, and the reference is cleared anyway.
	 */
	public void removeDataListeners()
    {
		if ((displayComponent != null) && (dataListener != null))
        {
			try
            {
				switch (currentType)
                {
                    case NULL:
                    case BINARY:
						break;
                    case BOOLEAN:
						((JCheckBox)displayComponent).removeItemListener((ItemListener)dataListener);

						break;
                    case CALENDAR:
						((CalendarPanel)displayComponent).removeDateListener((DateListener)dataListener);

						break;
                    case PASSWORD:
						Document doc = ((JTextComponent)displayComponent).getDocument();
						doc.removeDocumentListener((PasswordDataListener)dataListener);

						break;
                    case LIST:
						((ListEditor)displayComponent).getEditor().getModel()
                            .removeListDataListener((ListDataListener)dataListener);
						break;
                    case MAP:
						((MapEditorPanel)displayComponent).getMapTableModel()
                            .removeTableModelListener((TableModelListener)dataListener);
						break;
                default:
						// Reuses the doc variable declared in the PASSWORD case: the whole switch
						// block is one scope, and this assignment gives it a value on this path.
						doc = ((JTextComponent)displayComponent).getDocument();
						doc.removeDocumentListener((DocumentListener)dataListener);
                }
			}
            catch (Throwable ex) { ConsoleLogger.error(ex); }
			dataListener = null;
		}
	}

	/**
	 * Returns the held object itself, not a copy.
	 */
	public VariantData getCurrentValue() { return currentValue; }

	/**
	 * Stores a copy made by VariantData's copy constructor. If copying fails, the warning is
	 * logged and the previous value is kept, but the event still reports the argument as the new
	 * value.
	 */
	public void setCurrentValue(VariantData currentValue)
    {
		VariantData original = this.currentValue;
		try { this.currentValue = new VariantData(currentValue); }
        catch (DataConversionException e) { ConsoleLogger.warn(e); }
		firePropertyChange("currentValue", original, currentValue);
	}

	public Component getDisplayComponent() { return displayComponent; }

	/**
	 * Passes the state on to the widget; displayComponent is never null, because it starts as the
	 * empty panel and every branch of updateType assigns a widget.
	 */
	public void setEnabled(boolean value)
    {
		super.setEnabled(value);
		getDisplayComponent().setEnabled(value);
	}

	public void setParentWindow(Window newParentWindow) { parentWindow = newParentWindow; }

	/**
	 * For every type except PASSWORD and XML, the data is valid only when the held value's type
	 * equals the editor's type. For example, an INTEGER editor holding a STRING-typed value fails.
	 * PASSWORD defers to the password editor's own check. XML fails only when the held value is
	 * STRING-typed.
	 */
	public boolean validateData()
    {
		if (!currentType.equals(VariantDataTypes.PASSWORD) && !currentType
			.equals(VariantDataTypes.XML))
        {
            return currentType.equals(currentValue.getType());
        }
        switch (currentType)
        {
            case PASSWORD:
				return ((PasswordEditor)displayComponent).validatePassword();
            case XML:
				if (currentValue.getType().equals(VariantDataTypes.STRING)) {
                    return false;
                }
				return true;
        }
        return true;
    }

    /**
     *
     * This will set the value of the VariantData held by this object
     * and set the type of the panel to the one named by the schema type
     * name. A null or empty value sets the type to NULL. If the type
     * cannot be determined, a warning is logged and nothing is set.
     *
     * @param typeName The schema type name for the variant
     * @param value The value to set
     */
    public void setValue(String typeName, VariantData value)
    {
        // When value is null or a null variant, typeName is not looked up and the type becomes
        // NULL.
        try
        {
            VariantDataTypes targetType = null;
            if (value != null && !value.isNull())
            {
                targetType = VariantDataTypes.getTypeFromSchema(typeName);
            }
            else
            {
                targetType = VariantDataTypes.NULL;
            }
            setValue(targetType, value);
        }
        catch (DataConversionException e)
        {
            ConsoleLogger.warn(e);
        }
    }

	/**
	 * Runs under this object's monitor: detach the listener, store a copy of value, rebuild the
	 * widget for type, then attach a listener. If copying value throws, the warning is logged,
	 * updateType is skipped, and the old widget stays without a listener.
	 */
	public void setValue(VariantDataTypes type, VariantData value)
    {
		try
        {
			synchronized(this)
            {
				removeDataListeners();
				setCurrentValue(new VariantData(value));
				updateType(type);
				addDataListeners();
			}
		}
        catch (DataConversionException e) { ConsoleLogger.warn(e); }
	}
}
