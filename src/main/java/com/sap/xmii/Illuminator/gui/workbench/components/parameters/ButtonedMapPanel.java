/*
 * Edits an ordered list of key/value pairs in a two-column table, with Add, Delete and Replace
 * buttons and key and value text fields below it. The inner table model keeps keys and values in
 * two parallel lists where index i of each forms row i, so every change must touch both lists at
 * the same index. Selecting a row copies its pair into the fields. The buttons read the fields and
 * the table selection and call put, deleteRows or replace on the model, and each of those fires a
 * table-data change. setModel loads pairs from a Map, and the model's getModel builds a new
 * HashMap from the rows.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 *	In the Illuminator design, this class represents a key/value table
 *  plus a set of buttons and input fields tied to this table
 */
public class ButtonedMapPanel extends JPanel
{//Begin class ButtonedMapPanel
  private JTable table;
  private JTextField keyField;
  private JTextField valueField;
  
  /**
   * Starts empty and is filled only by getButtons(). setEnabled() walks this collection and also
   * sets the three buttons directly, whether or not getButtons() has been called.
   */
  private Collection<JButton> col = new ArrayList();
  private JButton addButton;
  private JButton deleteButton;
  private JButton replaceButton;
  
  public ButtonedMapPanel()
  {//Begin ButtonedMapPanel()
    // The selection listener below reads keyField and valueField, which are only assigned further
    // down; the table starts with no rows, so no selection event can fire before they exist.
    table = new WorkbenchTable( new MapTableModel());
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        MapTableModel model = (MapTableModel)table.getModel();
        int idx = table.getSelectedRow();
        // A cleared selection (index -1) empties both fields; with several rows selected,
        // getSelectedRow gives the lowest one, so the fields show that row.
        if (idx < 0){
          keyField.setText("");
          valueField.setText("");
        } else {
          // getKey and getValue return Object, so String.valueOf shows a null key or value as the
          // text "null".
          keyField.setText(String.valueOf(model.getKey(idx)));
          valueField.setText(String.valueOf(model.getValue(idx)));
        }   
        
      }
    });
    
    keyField = new WorkbenchTextField(10);
    valueField = new WorkbenchTextField(10);

    addButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
    deleteButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
    replaceButton = new TinyButton(Workbench.getLocalizer().getLabel("XMIT_REPLACE_IN_TEXT"));
    
    addButton.addActionListener(new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        
        MapTableModel model = (MapTableModel)table.getModel();
        String keytext = keyField.getText();
        String valuetext = valueField.getText();
        // A key that StringUtil.isEmpty rejects stops the add with a warning; the value text is
        // not checked.
        if(StringUtil.isEmpty(keytext)){
          WorkbenchOptionPane.showWarningDialog(ButtonedMapPanel.this, Workbench.getLocalizer().getMessage("NO_KEY_DEF"));
          return;
        }
        
        // An existing key is only overwritten after the user answers Yes, and put then changes the
        // value in that key's row rather than adding a second row: with rows (a,1),(b,2), adding
        // a=5 and confirming gives (a,5),(b,2).
        if(model.getKeys().contains(keytext)){
          int result = WorkbenchOptionPane.showConfirmDialog(ButtonedMapPanel.this, Workbench.getLocalizer().getMessage("OVERRIDE_KEY_CONFIRM", new Object[]{keytext}));
          if(result == JOptionPane.YES_OPTION){
            model.put(keytext, valuetext);  
          }
        } else model.put(keytext, valuetext);
      }
    });
    
    deleteButton.addActionListener(new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        boolean deleted = false;
        
        if ( !deleted ) {

         MapTableModel model = (MapTableModel)table.getModel();
          
          // An empty selection yields an empty array, and deleteRows then removes nothing but
          // still fires a data change.
          int[] selectedRows = table.getSelectedRows();
          
          model.deleteRows(selectedRows);
          
        }
      }
    });
    
    replaceButton.addActionListener(new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        MapTableModel model = (MapTableModel)table.getModel();
        String keytext = keyField.getText();
        String valuetext = valueField.getText();

        if(StringUtil.isEmpty(keytext)){
          WorkbenchOptionPane.showWarningDialog(ButtonedMapPanel.this, Workbench.getLocalizer().getMessage("NO_KEY_DEF"));
          return;
        }
        
        // With rows selected, the selected rows are removed and the new pair is inserted at the
        // first of them. With none selected, put either updates the row holding that key or
        // appends a new row.
        int[] idx = table.getSelectedRows();
        if(idx.length > 0){
          model.replace(idx, keytext, valuetext);
        } else {
          model.put(keytext, valuetext);
        }      
      }
    });
    table.setMinimumSize(new Dimension(100, 100));
    table.setPreferredScrollableViewportSize(new Dimension(150, 200));

    // Only under the frog look-and-feel do the two fields get a light gray line border.
    if(LookAndFeelInitializer.isFrogLookAndFeel()){
      // frog look
      keyField.setBorder(BorderFactory.createLineBorder(Color.lightGray));
      valueField.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    }

    // Grid rows: the scrolled table spans two columns and takes all extra space, the button strip
    // comes below it, and the key and value fields sit at the bottom.
    setLayout(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallSquareInsets;
    c.gridy = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    add(new JScrollPane(table), c);
    
    // The three buttons share their own panel with equal weights, so they split the row width
    // evenly.
    JPanel addPanel = new JPanel(new GridBagLayout());
    GridBagConstraints d = new GridBagConstraints();
    d.insets = new Insets(0, 4, 0, 4);
    d.fill = GridBagConstraints.HORIZONTAL;
    d.weightx = 0.333;
    addPanel.add(addButton, d);
    addPanel.add(deleteButton, d);
    addPanel.add(replaceButton, d);

    c.gridy++;
    c.gridwidth = 2;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(addPanel, c);

    c.gridy++;
    c.gridwidth = 3;
    c.weightx = 1;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;

    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Each field takes one column with equal weight, so key and value split the bottom row under
    // the two-column-wide table.
    add(keyField, c);
    add(valueField, c);
  }//End ButtonedMapPanel()
  
  public JTextField getKeyField()
  {//Begin getKeyField()
    return keyField;
  }//End getKeyField()
  
  
  
  
  //overwrites setEnabled() and sets pendant components also enabled or disabled
  public void setEnabled(boolean bool){
    super.setEnabled( bool );
    table.setEnabled( bool );
    keyField.setEditable(bool);
    keyField.setEnabled(bool);
    valueField.setEditable(bool);
    valueField.setEnabled(bool);
    Iterator <JButton> i = col.iterator();
    while(i.hasNext()){
      JComponent comp = (JComponent)i.next();
      comp.setEnabled(bool);
    }
    addButton.setEnabled(bool);
    deleteButton.setEnabled(bool);
    replaceButton.setEnabled(bool);
  }
  
  /**
   * Each call appends the three buttons to col again and returns col itself, which is the same
   * collection setEnabled walks.
   */
  public Collection<JButton> getButtons(){
    if(col == null){
      col = new ArrayList();
    }
    col.add(addButton);
    col.add(deleteButton);
    col.add(replaceButton);
    return col;
  }
  
  /**
   * Replaces all rows with the map's entries in the map's iteration order; the cast holds because
   * the constructor installs a MapTableModel.
   */
  public void setModel(Map map){
    ((MapTableModel)table.getModel()).setModel(map);
  }
  
  /**
   * Row i is keys.get(i) with values.get(i). put, replace, deleteRows and setModel change both
   * lists together and fire a data change, while setValueAt writes one list and fires nothing.
   */
  private class MapTableModel extends AbstractTableModel implements IWorkbenchTableModel{
    private List<Object> keys = null;
    private List<Object> values = null;
    
    
    public MapTableModel(){
      keys = new ArrayList<Object>();
      values = new ArrayList<Object>();
    }
    private String[] columns = {Workbench.getLocalizer().getLabel("XCOL_KEY"),
                                Workbench.getLocalizer().getLabel("XCOL_VALUE")
    };



    public String getColumnName( int column )
    {
      return columns[ column ];
    }

    // assume that the number of columns is static
    public int getColumnCount()
    {
      return columns.length;
    }

    public int getRowCount()
    {
      return keys.size();
    }

    /**
     * Builds a fresh HashMap from the rows, so row order is not kept; if two rows hold equal keys,
     * the later row's value wins.
     */
    public Map getModel()
    {
      Map map = new HashMap();
      int n = keys.size();
      for(int i = 0 ; i < n ; i++){
        map.put(keys.get(i), values.get(i));
      }
      return map;
    }
    
    /**
     * Returns the live list, not a copy; the add button calls contains on it, which compares keys
     * with equals.
     */
    public List getKeys(){
      return keys;
    }
    
    public List getValues(){
      return values;
    }

    /**
     * Both lists are cleared before copying, so an empty map leaves an empty table.
     */
    public void setModel( Map model )
    {
      keys.clear();
      values.clear();
      Iterator<Map.Entry> i = model.entrySet().iterator();
      while(i.hasNext()){
        Map.Entry entry = i.next();
        keys.add(entry.getKey());
        values.add(entry.getValue());
      }
      fireTableDataChanged();
    }

    public Object getValueAt( int rowIndex, int columnIndex )
    {
      if (rowIndex < 0)
        return null;

      if (columnIndex < 0 || columnIndex > columns.length)
        return null;

      // Column 0 reads keys and any other column that passed the check reads values; only negative
      // rows are screened, so a row past the end throws from List.get.
      if (columnIndex == 0){
        return keys.get(rowIndex);
      } else {
        return values.get(rowIndex);
      }
    }

    public void setValueAt( Object oValue, int rowIndex, int columnIndex )
    {
      if (rowIndex < 0)
        return;
      if (columnIndex < 0 || columnIndex > columns.length)
        return;

      if(columnIndex == 0){
        keys.set(rowIndex, oValue);
      } else {
        values.set(rowIndex, oValue);
      }
    }
    
    
    public void deleteRows(int[] rows){
      // remove by index from the highest row down so keys and values stay paired
      int[] sortedRows = rows.clone();
      Arrays.sort(sortedRows);
      // Example: rows {3,1,1} sort to {1,1,3}; the loop removes row 3, then row 1, and skips the
      // second 1 because it equals previous. Indexes outside 0 to size-1 are ignored.
      int previous = -1;
      for(int i = sortedRows.length - 1 ; i >= 0 ; i--){
        int row = sortedRows[i];
        if(row != previous && row > -1 && row < keys.size()){
          keys.remove(row);
          values.remove(row);
        }
        previous = row;
      }
      fireTableDataChanged();
    }
    
    public void put(Object key, Object value){
      // Matching uses equals, so a String key from the text field matches an equal stored String
      // and that row keeps its position.
      if(keys.contains(key)){
        int idx = keys.indexOf(key);
        values.set(idx, value);
      } else {
        keys.add(key);
        values.add(value);
      }
      fireTableDataChanged();
    }
    
    public void replace(int[] idx, String keytext, String valuetext){
      // An empty index array just appends the pair.
      if(idx.length == 0){
        keys.add(keytext);
        values.add(valuetext);
      } else {
        // JTable returns selected rows in ascending order, so idx[0] is the lowest. Every deleted
        // row is at or above it, so it stays a valid insert position: rows a,b,c,d with 1 and 2
        // selected become a,d, then a,new,d.
        deleteRows(idx);
        keys.add(idx[0], keytext);
        values.add(idx[0], valuetext);
      }
      fireTableDataChanged();
    }
    
    public Object getKey(int idx){
      // Out-of-range indexes, including -1, give null instead of throwing.
      if(idx > -1 && idx < keys.size()){
        return keys.get(idx);
      } else return null;
    }
    public Object getValue(int idx){
      if(idx > -1 && idx < values.size()){
        return values.get(idx);
      } else return null;
    }

  }




}//End class ButtonedMapPanel
