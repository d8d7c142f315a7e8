/*
 * Lets the user define one URL query parameter as a key and a value, and builds the resulting
 * "key=value" string. setDataProvider fills the value combo box from a query template: its column
 * list plus one entry per template parameter. The user may also type free text, which a key
 * listener pushes into the selection. Listeners on the key field and the combo box keep OK enabled
 * only while both hold text. performOK encodes the pair into urlString, and getUrlString returns
 * it.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;

public class ConfigureURLParameterDialog extends WorkbenchOKCancelDialog {
  private JLabel keyLabel;
  private JTextField keyField;
  private JLabel valueLabel;
  private JComboBox valueComboBox;
  private String urlString;
  /**
   * Used to split a template path into folder and file name at its last occurrence.
   */
  private static final String QUERY_OBJECT_PATH_SEPARATOR = "/";

  public ConfigureURLParameterDialog(String queryTemplate) {
    createLayoutObjects();
    layoutObjects();
    setDataProvider(queryTemplate);
  }

  private void createLayoutObjects() {
    keyLabel = Workbench.getLocalizer().getJLabel("XFLD_KEY", keyField);
    valueLabel = Workbench.getLocalizer().getJLabel("XFLD_VALUE", valueComboBox);
    valueComboBox = new JComboBox<>();
    // Editable so the user can enter a value that is not one of the listed items.
    valueComboBox.setEditable(true);
    valueComboBox.setEnabled(true);
    valueComboBox.getEditor().getEditorComponent().addKeyListener(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
        // Allows arbitrary string to be added
        valueComboBox.setSelectedItem(valueComboBox.getEditor().getItem().toString());
      }

      @Override
      public void keyPressed(KeyEvent e) {
      }
    });
    valueComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent event) {
        setOKButtonStatus();
      }
    });
    keyField = new JTextField();
    keyField.getDocument().addDocumentListener(new DocumentListener() {

      public void removeUpdate(DocumentEvent event) {
        setOKButtonStatus();
      }


      public void insertUpdate(DocumentEvent event) {
        setOKButtonStatus();
      }


      // Attribute changes do not alter the text, so the button state is left as it is.
      public void changedUpdate(DocumentEvent event) {
      }
    });
    // OK starts disabled because both fields start empty.
    okPanel.setOKButtonEnabled(false);
  }

  private void setOKButtonStatus() {
    // Both the key text and the combo box's editor text must be non-empty. The editor is read
    // rather than the selected item, so text the user has typed counts.
    if (!StringUtil.isNullOrEmpty(keyField.getText()) && !StringUtil.isNullOrEmpty(valueComboBox.getEditor().getItem().toString())) {
      okPanel.setOKButtonEnabled(true);
    } else {
      okPanel.setOKButtonEnabled(false);
    }
  }

  private void layoutObjects() {
    setSize(300, 150);
    setTitle(Workbench.getLocalizer().getLabel("XTIT_ADD_URL_PARAMETER"));
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints layoutConstraints = new GridBagConstraints();
    layoutConstraints.insets = ActionUtilities.standardSquareInsets;

    layoutConstraints.gridwidth = 1;
    layoutConstraints.anchor = GridBagConstraints.LINE_START;
    // Row numbering starts at 1. Each label shares its row with its field, and the OK panel spans
    // all three columns of the last row.
    layoutConstraints.gridy = 1;
    layoutConstraints.weightx = 0.1;
    layoutConstraints.weighty = 1.0;
    layoutConstraints.fill = GridBagConstraints.NONE;
    getContentPane().add(keyLabel, layoutConstraints);

    layoutConstraints.weightx = 0.9;
    layoutConstraints.gridwidth = 2;
    layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(keyField, layoutConstraints);


    layoutConstraints.gridy++;
    layoutConstraints.weightx = 0.1;
    layoutConstraints.weighty = 1.0;
    layoutConstraints.gridwidth = 1;
    layoutConstraints.fill = GridBagConstraints.NONE;
    getContentPane().add(valueLabel, layoutConstraints);

    layoutConstraints.weightx = 0.9;
    layoutConstraints.gridwidth = 2;
    layoutConstraints.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(valueComboBox, layoutConstraints);

    layoutConstraints.gridy++;
    layoutConstraints.weightx = 1.0;
    layoutConstraints.weighty = 1.0;
    layoutConstraints.gridwidth = 3;
    getContentPane().add(okPanel, layoutConstraints);
    okPanel.setHelpButtonEnabled(false);
  }

  protected boolean performOK()
    throws Exception {
    // Example: key "a b" and typed value "x&y" give "a+b=x%26y". Choosing a column item shown as
    // Col1 gives "<Col1>" as the value, without encoding.
    String key = URLEncoder.encode(keyField.getText(), "UTF-8");
    String value = (valueComboBox.getSelectedItem()).toString();
    // Column Described Item case
    if (valueComboBox.getSelectedItem() instanceof ColumnDescribedItem) {
      value = "<" + value + ">";
    }
    // Arbitrary string case
    else {
      value = URLEncoder.encode(value, "UTF-8");
    }
    // The entire string is constructed here in proper format
    urlString = key + "=" + value;
    // Returning true accepts the input; nothing here rejects it.
    return true;
  }

  public void setDataProvider(String queryTemplateName) {
    // A null or empty template name leaves the combo box untouched.
    if (!StringUtil.isNullOrEmpty(queryTemplateName)) {
      valueComboBox.removeAllItems();
      try {
        List<ColumnDescribedItem> results = ClientCatalogUtilities.GetQueryColumnList(queryTemplateName);
        Iterator it = results.iterator();
        while (it.hasNext()) {
          valueComboBox.addItem(it.next());
        }
      } catch (Exception e1) {
        ConsoleLogger.error(e1);
      }
      // Check whether queryTemplate parameters exist and add to combobox
      int lastIndex = queryTemplateName.lastIndexOf(QUERY_OBJECT_PATH_SEPARATOR);
      // Example: "Folder/Sub/MyQuery" splits into folder "Folder/Sub" and file "MyQuery". A name
      // without "/" skips the parameter lookup.
      if (lastIndex > -1) {
        // Split query folder and file names
        String folderName = queryTemplateName.substring(0, lastIndex);
        String fileName = queryTemplateName.substring(lastIndex + 1);
        TemplateInfo templateInfo = null;
        try {
          Document document =
            ClientCatalogUtilities.GenericSearch(HostConnection.getServiceConnection(), "Query",
              fileName, folderName);
          AbstractFileInfo[] files = ClientCatalogUtilities.ParseFileListDocument(document, true, "List");
          // Only the first entry of the search result is used.
          templateInfo = (TemplateInfo)files[0];
          templateInfo.load();
        } catch (Exception e) {
          ConsoleLogger.error(e);
        }
        // An exception thrown before the assignment above leaves templateInfo null, and then no
        // parameter items are added.
        if (templateInfo != null) {
          Collection names = templateInfo.getPropertyManager().getNames();
          Iterator it = names.iterator();
          // Items are numbered by how many "Param." names have been seen so far, in the
          // collection's iteration order, not by the number in each name. For example, the second
          // "Param." name found becomes Param.2, with the ParamDescription.2 text.
          int paramIndex = 1;
          while (it.hasNext()) {
            String parameter = (String)it.next();
            if (parameter.startsWith("Param.")) {
              String description = templateInfo.getValue("ParamDescription." + paramIndex);
              //Create ColumnDescribedItem for parameter values
              ColumnDescribedItem item = new ColumnDescribedItem("Param." + paramIndex, description, "", "", "", "");
              valueComboBox.addItem(item);
              paramIndex++;
            }
          }
        }
      }
    }
  }

  /**
   * Null until performOK or setUrlString sets it.
   */
  public String getUrlString() {
    return urlString;
  }

  public void setUrlString(String urlString) {
    this.urlString = urlString;
  }
}
