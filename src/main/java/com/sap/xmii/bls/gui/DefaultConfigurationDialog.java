/*
 * Builds a Swing form with one editor per supported static input of an action configuration and
 * writes the edited values back. load() reads each static input and replaces a null value with a
 * default. It skips binary, list, map, null and unknown types, wraps each remaining value in a
 * ConfigurableValue whose widget matches its type, stores it in the data map under its display
 * label, and adds a label and widget row to the grid. validateOK() converts every entry through
 * getValue() without saving, and saveData() converts again and writes each result under its
 * parameter name, so load() must run first. populateAccompanimentDataList is a standalone helper
 * that fills a combo box or list.
 */
package com.sap.xmii.bls.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.bls.engine.InputValidatorWrapper;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.ConfigurationDialogLabelLocalizationType;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.InvalidVariableValueException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Default implementation of a configuration dialog.
 */
public class DefaultConfigurationDialog extends BaseConfigurationDialog {
  private static final long serialVersionUID = 1L;
  
  /**
   * Keyed by display label, not parameter name; filled by load() and read by validateOK() and
   * saveData().
   */
  private Map<String, ConfigurableValue>  data = new HashMap<String, ConfigurableValue>();
  
  /**
   * Pairs one widget with the type it was built for; getValue() reads the widget back using that
   * same type.
   */
  private final class ConfigurableValue implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Used as the width of numeric fields and as both the row and column count of the XML text
     * area.
     */
    private static final int COLUMNS = 10;
    
    private final String        name;
    private final String        paramName;
    private JComponent  swingComponent;
    /**
     * Fixed from the initial value; it decides both which widget is created and how getValue()
     * converts its contents.
     */
    private VariantDataTypes   valueType;
    private InputValidatorWrapper validator;
    
    /**
     * If the value cannot be converted to its own type, the catch blocks leave the widget at its
     * empty or unchecked state instead of failing.
     */
    public ConfigurableValue (final String paramName, final String name, final VariantData value, final IActionConfiguration config) {
      this.name = name;
      this.paramName = paramName;
      valueType = value.getType();
      
      switch (valueType) {
        case BOOLEAN: {
            JCheckBox comp = new JCheckBox();
            try { comp.setSelected(value.booleanValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }
        case BYTE: {
            JNoFormatNumericTextField comp = new JNoFormatNumericTextField(0.0, COLUMNS, COLUMNS, false);
            try { comp.setText(value.byteValue().byteValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }
        case DOUBLE:
        case FLOAT: {
            // Only the DOUBLE and FLOAT case passes true as the last argument.
            JNoFormatNumericTextField comp = new JNoFormatNumericTextField(0.0, COLUMNS, COLUMNS, true);
            try { comp.setText(value.doubleValue().doubleValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }

        // INTEGER and LONG share a widget filled through longValue(), but getValue() reads them
        // back separately as int or long.
        case INTEGER:
        case LONG: {
            JNoFormatNumericTextField comp = new JNoFormatNumericTextField(0.0, COLUMNS, COLUMNS, false);
            try { comp.setText(value.longValue().longValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }
        case SHORT: {
            JNoFormatNumericTextField comp = new JNoFormatNumericTextField(0.0, COLUMNS, COLUMNS, false);
            // SHORT is filled from the string form, unlike the other numeric cases.
            try { comp.setText(value.stringValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }
        case STRING: {
            JTextField comp = new JTextField();
            try { comp.setText(value.stringValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }
        case XML: {
            JTextArea comp = new JTextArea();
            comp.setRows(COLUMNS);
            comp.setColumns(COLUMNS);
            try { comp.setText(value.stringValue()); } catch (DataConversionException e) { }
            swingComponent = comp;
            break;
          }
        // Any other type gets a plain text field whose text getValue() trims.
        default: {
          // Other types are not supported by builtin dialog. They should be ignored in load().
            JTextField comp = new JTextField();
            try { comp.setText(value.stringValue()); } catch (DataConversionException e) { }
            swingComponent = comp;     
            break;
          }
      }
      
      // The component name is the display label, the same key used in the data map.
      swingComponent.setName(this.name);
      // One validator per parameter, applied at the end of every getValue() call.
      validator = new InputValidatorWrapper (config, paramName);
    }
      
    public String getName() { return name; }
    public String getParameterName() { return paramName; }
    
    /**
     * Called by both validateOK() and saveData(), so every edit is converted and validated twice:
     * once on OK and once on save.
     */
    public VariantData getValue() throws DataConversionException, InvalidVariableValueException {
      VariantData value = null;
      
      switch (valueType) {
        case BOOLEAN: {
            JCheckBox comp = (JCheckBox) swingComponent;
            value = new VariantData(comp.isSelected());
            break;
          }
        case BYTE: {
            JNoFormatNumericTextField comp = (JNoFormatNumericTextField) swingComponent;
            int val = comp.getInt();
            // Clamps instead of overflowing: an entry of 300 becomes 127 and -200 becomes -128.
            if (val > Byte.MAX_VALUE) {
              val = Byte.MAX_VALUE;
            } else if (val < Byte.MIN_VALUE) {
              val = Byte.MIN_VALUE;
            }
            value = new VariantData((byte) val);
            break;
          }
        case DOUBLE: {
            JNoFormatNumericTextField comp = (JNoFormatNumericTextField) swingComponent;
            value = new VariantData(comp.getDouble());
            break;
          }
        case FLOAT: {
            JNoFormatNumericTextField comp = (JNoFormatNumericTextField) swingComponent;
            value = new VariantData(comp.getFloat());
            break;
          }
        case INTEGER: {
            JNoFormatNumericTextField comp = (JNoFormatNumericTextField) swingComponent;
            value = new VariantData(comp.getInt());
            break;
          }
            
        case LONG: {
            JNoFormatNumericTextField comp = (JNoFormatNumericTextField) swingComponent;
            value = new VariantData(comp.getLong());
            break;
          }
        case SHORT: {
            JNoFormatNumericTextField comp = (JNoFormatNumericTextField) swingComponent;
            int val = comp.getInt();
            // Clamps to the short range: 40000 becomes 32767 and -40000 becomes -32768.
            if (val > Short.MAX_VALUE) {
              val = Short.MAX_VALUE;
            } else if (val < Short.MIN_VALUE) {
              val = Short.MIN_VALUE;
            }
            value = new VariantData((short) val);
            break;
          }
        case STRING: {
            JTextField comp = (JTextField) swingComponent;
            String text = comp.getText();
            // Inside this case the type is always STRING, so the text is kept exactly as typed,
            // including spaces.
            if (valueType != VariantDataTypes.STRING)
              text = text.trim();
            value = new VariantData(text);
            break;
          }
        case XML: {
            JTextArea comp = (JTextArea) swingComponent;
            String sVal = comp.getText();
            // This is the same bare header that load() inserts for a null XML input, so an XML
            // field left untouched fails validation until it is edited.
            if ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".equals(sVal)) {
              throw new InvalidVariableValueException("An XML header is not a valid value.");
            }
            value = VariantData.createVariantDataByType(VariantDataTypes.XML, sVal);
            break;
          }
        default:
            // Other types are not supported by builtin dialog. They should be ignored in load().
            JTextField comp = (JTextField) swingComponent;
            String text = comp.getText();
            // Non-string types are trimmed: "  abc " becomes "abc".
            if (valueType != VariantDataTypes.STRING)
              text = text.trim();
            value = new VariantData(text);
            break;
      }
      
      // Perform Input validation.
      validator.validate(value);
      return value;
    }
    
    public JComponent getSwingComponent () {
      return swingComponent;
    }
  };
  
  public DefaultConfigurationDialog() {
    // The size passed here is replaced when load() sizes and packs the dialog.
    super(600, 200);
  }
  
  /**
   * Each call adds new rows and data entries, so it is meant to run once per dialog.
   */
  @Override
  public void load() {
    JPanel mainPanel = new JPanel(new GridBagLayout());
    
    // Construct the main layout.
    getContentPane().setLayout(new GridBagLayout());
   
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;
    
    c.gridy = 0;
    c.weightx = 1.0;
    // The input panel takes 0.9 of the vertical weight and leaves 0.1 for the button row added at
    // the end.
    c.weighty = 0.9;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(mainPanel, c);
    
    c.gridy = 0;
    c.insets = ActionUtilities.standardSquareInsets;
    
    // Counts only inputs that actually get a row; it drives the size chosen below.
    int itemsCount = 0;
    List<String> names = getConfiguration().getStaticInputNames();
    final ConfigurationDialogLabelLocalizationType localizationType = getLocalizationType ();
    
    for (String input : names) {
      VariantData value = getConfiguration().getStaticInput(input);
      
      // A null reference and a null non-XML value both become an empty STRING value and are
      // therefore edited in a text field.
      if ((value == null) || value.isNull()) {
        if ((value != null) && (value.getType() == VariantDataTypes.XML)) {
          try {
            value = VariantData.createVariantDataByType(VariantDataTypes.XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          } catch (DataConversionException e) {
            // If the XML value cannot be created, the header is kept as a plain string, which then
            // gets a text field.
            value = new VariantData("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
          }
        } else {
          value = new VariantData("");
        }
      }        
      
      // Ignore unsupported data types.
      if ( (value.getType() != VariantDataTypes.BINARY) && 
           (value.getType() != VariantDataTypes.LIST) &&
           (value.getType() != VariantDataTypes.MAP) &&
           (value.getType() != VariantDataTypes.NULL) &&
           (value.getType() != VariantDataTypes.UNKNOWN) ) {
        // Rows start at 1 within the panel, one per supported input.
        itemsCount++;
        c.gridy ++;
        
        String name = null;
        
        switch (localizationType) {
          // Upper-casing with an English locale keeps the key stable regardless of the default
          // locale, for example input "timeout" looks up "XFLD_TIMEOUT".
          case BUILT_IN: name = getLocalizer().getLabel("XFLD_" + input.toUpperCase(Locale.ENGLISH));
                         break;
          default: name = input;
                   break;
        }
        
        final ConfigurableValue configurableValue = new ConfigurableValue(input, name, value, getConfiguration());
        // If two inputs produce the same label, the later one replaces the earlier here, so only
        // it is validated and saved, though both widgets are shown.
        data.put(name, configurableValue);
        
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(new JLabel (configurableValue.getName() + ":"), c);
        
        // XML areas sit in a scroll pane and may grow vertically; all other widgets stretch
        // horizontally only.
        switch (value.getType()) {
            case XML:
              c.weightx = 1.0;
              c.weighty = 0.3;
              c.fill = GridBagConstraints.BOTH;
              mainPanel.add(new WorkbenchScrollPane(configurableValue.getSwingComponent()), c);
              break;
              
            default:
              c.weightx = 1.0;
              c.fill = GridBagConstraints.HORIZONTAL;
              mainPanel.add(configurableValue.getSwingComponent(), c);
        }      
      }
    }
    
    // More than 12 rows gives 800x768, exactly one gives 600x125, otherwise 80 per row, for
    // example 5 rows give 600x400.
    if (itemsCount > 12) {
      setSize(800, 768);
    } else if (itemsCount == 1) {
      setSize(600, 125);
    } else {
      setSize(600, itemsCount * 80);
    }
    
    // Add OK and Cancel buttons.
    c.gridy++;
    c.weightx = 1.0;
    c.weighty = 0.1;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.LINE_END;
    
    // Adds the OK and Cancel buttons in the row below the last input, right-aligned.
    createOKCancelPanel(this, c);
    pack();
    
    Dimension size = getSize(); 
    // pack() sizes the window to its preferred layout; 80 pixels of width and 20 of height are
    // then added as margin.
    setSize(size.width + 80, size.height+20);
  }

  @Override
  public void saveData() {
    // Each entry is converted and saved on its own: a failure is logged and only that input is
    // skipped, and the rest are still written.
    for (Map.Entry<String, ConfigurableValue> entry : data.entrySet()) {
      try {
        ConfigurableValue value = entry.getValue();
        getConfiguration().setStaticInput(value.getParameterName(), value.getValue());
      } catch (DataConversionException ex) {
        ConsoleLogger.error(ex);
      } catch (NullPointerException ex) {
        ConsoleLogger.error(ex);
      } catch (InvalidVariableValueException ex) {
        ConsoleLogger.error(ex);
      }
    }
  }
  
  /**
   * Fills a JComboBox or JList with the accompaniment data names for the given id; any other
   * component type is left untouched.
   */
  public static void populateAccompanimentDataList (final IActionConfiguration config, final String guid, final JComponent comp) {
    try {
      List<String> names = config.getAccompanimentDataNames(guid);
      
      if (comp instanceof JComboBox) {
        JComboBox combo = (JComboBox) comp;
        // A leading empty entry lets the user choose no name; selection index -1 leaves nothing
        // preselected.
        combo.addItem("");
        
        for (String name : names) {
          combo.addItem(name);
        }
        
        combo.setSelectedIndex(-1);
      } else if (comp instanceof JList) {
        JList list = (JList) comp;
        
        DefaultListModel model = new DefaultListModel();
        model.addElement("");
        
        for (String name : names) {
          model.addElement(name);
        }
        
        list.setModel(model);
        list.setSelectedIndex(-1);
      }
    } catch (final Exception e) {
      // Any failure, including fetching the names, is only logged, so the component keeps whatever
      // items were added before it.
      ConsoleLogger.error("Unable to load session list", e);
    }
  }

  @Override
  protected boolean validateOK() {
    // Check value for each variable.
    for (Map.Entry<String, ConfigurableValue> entry : data.entrySet()) {
      ConfigurableValue value = entry.getValue();
      try {
        value.getValue(); 
      } catch (InvalidVariableValueException ex) {
        WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("INVALID_VALUE_FOR_FIELD", entry.getKey(), ex.getMessage()));
        return false;
      } catch (Exception ex) {
        WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("INVALID_VALUE_FOR_TYPE_FOR_FIELD", entry.getKey(), value.valueType.getName()));
        return false;
      }
    }
    
    return true;
  }
}
