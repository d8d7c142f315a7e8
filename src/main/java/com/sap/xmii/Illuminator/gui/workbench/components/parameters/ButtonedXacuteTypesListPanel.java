/*
 * Edits a single ordered list through a text field and Add, Delete, Replace, Move Up and Move Down
 * buttons, reaching the list's model through list.getList().getWorkbenchListModel(). Selecting an
 * entry copies its string form into the field through valueChanged, so Add and Replace work from
 * whatever the field then holds. When the field is empty and a source list has been given with
 * setSourceList, Add takes that list's selected elements instead. Focus given to the panel is
 * passed on to the inner list.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *	In the Illuminator design, this class represents a list and an input field
 *  plus a set of buttons tied to this list
 */
public class ButtonedXacuteTypesListPanel extends JPanel implements SourceListListener,
FocusListener, ListSelectionListener
{//Begin class ButtonedXacuteTypesListPanel
  
  /**
   * Only stored and returned by its accessors; valueChanged copies the selection into the field
   * whatever this flag holds.
   */
  private boolean listSelectionSentToField = false;
  
  /**
   * Null until setSourceList is called; while null, Add uses the field text alone.
   */
  private JList sourceList = null;
  
  private ScrollableWorkbenchList list;
  private JTextField field;
  
  /**
   * Filled only by getButtons, which setEnabled calls.
   */
  private	Collection col = new ArrayList();
  private JButton addButton;
  private JButton deleteButton;
  private JButton replaceButton;
  private JButton moveUpButton;
  private JButton moveDownButton;
  /**
   * create a new ButtonedXacuteTypesListPanel
   */
  public ButtonedXacuteTypesListPanel()
  {//Begin ButtonedXacuteTypesListPanel()
  
    list = new ScrollableWorkbenchList();
    list.getList().setAllowChange(true);
    list.getList().addListSelectionListener(this);
    // The panel listens to its own focus so that focusGained can pass focus on to the inner list.
    addFocusListener(this);

   field = new WorkbenchTextField(10);

    
   addButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
   deleteButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
   replaceButton = new TinyButton(Workbench.getLocalizer().getLabel("XMIT_REPLACE_IN_TEXT"));
   moveUpButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
   moveDownButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
   addButton.addActionListener(new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        String text = field.getText();
        
        if(sourceList != null){
          // An empty field falls back to the source list's selected elements, joined into one
          // string by WorkbenchUtils.
          if(text == null || text.length() == 0){
            text = WorkbenchUtils.selectedListElementsToString(sourceList);
          }
        }
        // Text whose first comma comes after position 0 goes through stringToArray and the
        // resulting array is added. Text with no comma, or starting with one, is added as one
        // entry.
        if(text.indexOf(",") > 0){
          list.getList().getWorkbenchListModel().add(WorkbenchUtils.stringToArray(text));
        } else {
          list.getList().getWorkbenchListModel().add(text);
        }
      }
    });
   
   deleteButton.addActionListener(new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        boolean deleted = false;
        
        if ( !deleted ) {

          int[] selectedIndices;
          selectedIndices = list.getList().getSelectedIndices();
          // The selection is cleared afterwards, so no entry stays selected at the removed
          // positions.
          list.getList().getWorkbenchListModel().removeIndices(selectedIndices);
          list.getList().setSelectedIndex( -1 );
          
        }
      }
    });
   
   replaceButton.addActionListener(new AbstractAction(){
      public void actionPerformed(ActionEvent e){
        String text = field.getText();
        // An empty field does nothing. Otherwise only the first selected index is replaced even
        // when several are selected, and with no selection the text is appended.
        if (text == null || text.length() <= 0){

        } else {
          int[] indices = list.getList().getSelectedIndices();
          if (indices.length > 0){
            list.getList().getWorkbenchListModel().replace(indices[0], text);
          } else {
            list.getList().getWorkbenchListModel().add(text);
          }
        }        
      }
    });
   
   // setAction also takes the button text from the action's NAME, so these two buttons get their
   // labels from the action constructors.
   moveUpButton.setAction(new MoveUpListAction());
   moveDownButton.setAction(new MoveDownListAction());  
   
   list.setMinimumSize(new Dimension(100, 100));
   list.setPreferredSize(new Dimension(150, 200));

   if (LookAndFeelInitializer.isFrogLookAndFeel()) {
     // frog look
     field.setBorder(BorderFactory.createLineBorder(Color.lightGray));
   }
    
   setLayout(new GridBagLayout());
    
   // Rows: the list spans all three columns and takes extra space; Add, Delete and Replace take
   // one column each; the move buttons sit in a nested panel across three columns; the field spans
   // the bottom row.
   GridBagConstraints c = new GridBagConstraints();
   c.insets = ActionUtilities.smallSquareInsets;
   c.gridy = 0;
   c.anchor = GridBagConstraints.CENTER;
   c.gridwidth = 3;
   c.fill = GridBagConstraints.BOTH;
   c.weightx = 1;
   c.weighty = 1;
   add(list, c);
    
  c.gridy++;
  c.gridwidth = 1;
  c.weightx = 0.33;
  c.weighty = 0;
  c.fill = GridBagConstraints.HORIZONTAL;
  add(addButton, c);
  add(deleteButton, c);
  add(replaceButton, c);
  
  c.gridy++;
  c.gridwidth = 3;
  c.weightx = 1;
  c.weighty = 0;
  c.fill = GridBagConstraints.HORIZONTAL;
  
  JPanel movePanel = new JPanel(new GridBagLayout());
  GridBagConstraints d = new GridBagConstraints();
  d.insets = new Insets(0, 4, 0, 4);
  d.fill = GridBagConstraints.HORIZONTAL;
  d.weightx = 0.5;
  
  movePanel.add(moveUpButton, d);
  movePanel.add(moveDownButton, d);
  add(movePanel, c);
  
  c.gridy++;
  c.gridwidth = 3;
  c.weightx = 1;
  c.fill = GridBagConstraints.HORIZONTAL;
  add(field, c);
    
  }//End ButtonedXacuteTypesListPanel()
  
  public void setSourceList(JList list){
    this.sourceList = list;
  }
  
  public WorkbenchList getWorkbenchList(){
    return list.getList();
  }
  
  public List getList(){
    return list.getList().getWorkbenchListModel().getRows();
  }
  
  /**
   * Wraps the given list in a new WorkbenchListModel and installs it, replacing the previous model
   * and its rows.
   */
  public void setList(List newlist){
    list.getList().setModel(new WorkbenchListModel(newlist));
  }
  
  public void setListModel(ListModel newlistModel){
    list.getList().setModel(newlistModel);
  }
  
  public JTextField getField()
  {//Begin getField()
    return field;
  }//End getField()
  
  /**
   * Each call appends all five buttons to col again and returns col itself; setEnabled calls this
   * every time it runs.
   */
  public Collection getButtons(){
    if(col == null){
      col = new ArrayList();
    }
    col.add(addButton);
    col.add(deleteButton);
    col.add(replaceButton);
    col.add(moveUpButton);
    col.add(moveDownButton);
    return col;
  }
 
   /**
    * Returns the list whose selection is used when the input field is empty
    */
   public JList getSourceList(){
     return sourceList;
   }
   
   /**
    * Does nothing in this panel
    */
  public void populateFromSourceList(){
    
    
    
  }
  
  private final class MoveUpListAction extends AbstractAction
  {
  //Begin class MoveUpListAction()
    public MoveUpListAction()
    {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
    }

    public void actionPerformed(ActionEvent e)
    {
      // getSelectedValues gives the selected entries in index order. moveUp's result for entry i
      // is stored at position i, and those results become the new selection, so the moved entries
      // stay selected.
      Object[] selectedItems = list.getList().getSelectedValues();
      if(selectedItems != null){
        int [] newSelectedIndices = new int[selectedItems.length];
        int n = selectedItems.length;
        for(int i = 0 ; i < n ; i++){
          newSelectedIndices[i] = list.getList().getWorkbenchListModel().moveUp(selectedItems[i]);
        }
        list.getList().setSelectedIndices(newSelectedIndices);
      }
    }


  }//End class MoveUpListAction()
  
  private final class MoveDownListAction extends AbstractAction
  {
  //Begin class MoveDownListAction()
    public MoveDownListAction()
    {
      putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
    }

    public void actionPerformed(ActionEvent e)
    {
      Object[] selectedItems = list.getList().getSelectedValues();
      if(selectedItems != null){
        int [] newSelectedIndices = new int[selectedItems.length];
        int n = selectedItems.length;
        // Walks the selected entries from last to first, the reverse of MoveUpListAction, so
        // entries further down are moved before those above them.
        for(int i = n - 1 ; i >= 0 ; i--){
          newSelectedIndices[i] = list.getList().getWorkbenchListModel().moveDown(selectedItems[i]);
        }
        list.getList().setSelectedIndices(newSelectedIndices);
      }
    }


  }//End class MoveDownListAction()
  
  //overwrites setEnabled() and sets pendant components also enabled or disabled
  public void setEnabled(boolean bool){
    super.setEnabled( bool );
    list.getList().setEnabled( bool );
    list.setEnabled(bool);
    field.setEditable(bool);
    field.setEnabled(bool);
    // Buttons are reached through getButtons, so each call here also appends the five buttons to
    // col before walking it.
    Iterator i = getButtons().iterator();
    while(i.hasNext()){
      JComponent comp = (JComponent)i.next();
      comp.setEnabled(bool);
    }
  }
  
  
  
  public void focusGained(FocusEvent e)
  {//Begin focusGained()
    // Passes the panel's focus on to the inner list, so keyboard input goes to the list rather
    // than the panel.
    list.getList().grabFocus();
    list.getList().requestFocus();
  }//End focusGained()

  public void focusLost(FocusEvent e)
  {//Begin focusLost()
    
  }//End focusLost()
  
  public void valueChanged(ListSelectionEvent e){
    Object selectedObject = getWorkbenchList().getSelectedValue();
    // The field is overwritten on every selection change, including a cleared selection, where
    // getSelectedValue returns null.
    field.setText(WorkbenchUtils.getStringForObject(selectedObject));
  }

  public boolean isListSelectionSentToField() {
    return listSelectionSentToField;
  }

  public void setListSelectionSentToField(boolean listSelectionSentToField) {
    this.listSelectionSentToField = listSelectionSentToField;
  }
  
}//End class ButtonedXacuteTypesListPanel
