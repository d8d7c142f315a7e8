/*
 * Wraps a scrollable selection list with a Clear button below it, which runs the list's
 * clearSelectionAction. Both constructors build the same layout and apply the given selection mode
 * to the inner list. The second sizes the list to a given dimension instead of a fixed 100x100
 * minimum and 150x200 preferred size.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 *	In the Illuminator design, this class represents a selection list
 *  plus a button tied to this list
 */
public class ButtonedSelectListPanel extends JPanel implements FocusListener
{//Begin class ButtonedSelectListPanel
  
  private ScrollableWorkbenchList list = new ScrollableWorkbenchList();
  private JButton clearButton;
  
  
  public ButtonedSelectListPanel(int selectionModel)
  {//Begin ButtonedSelectListPanel()
    
    list.getList().setAllowChange(false);
    list.getList().setSelectionMode(selectionModel);
    
    // The action is set first because setAction takes the button's text from the action. The
    // localized Clear label set afterwards then replaces it.
    clearButton = new TinyButton();
    clearButton.setAction(list.getList().clearSelectionAction);
    clearButton.setName(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
    clearButton.setText(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));


    list.setMinimumSize(new Dimension(100, 100));
    list.setPreferredSize(new Dimension(150, 200));

    setLayout(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallSquareInsets;
    c.gridy = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    // The list fills row 0 and all spare space; the button goes on the row below and stretches
    // only horizontally.
    add(list, c);
    
    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 0.33;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(clearButton, c);
    
  }//End ButtonedSelectListPanel()
  
  public ButtonedSelectListPanel(int selectionModel, Dimension preferredDimension)
  {//Begin ButtonedSelectListPanel()
    
    list.getList().setAllowChange(false);
    list.getList().setSelectionMode(selectionModel);
    
    clearButton = new TinyButton();
    clearButton.setAction(list.getList().clearSelectionAction);
    clearButton.setName(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
    clearButton.setText(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));


    // The given size serves as both the minimum and the preferred size.
    list.setMinimumSize(preferredDimension);
    list.setPreferredSize(preferredDimension);

    setLayout(new GridBagLayout());
    
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallSquareInsets;
    c.gridy = 0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1;
    c.weighty = 1;
    add(list, c);
    
    c.gridy++;
    c.gridwidth = 1;
    c.weightx = 0.33;
    c.weighty = 0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(clearButton, c);
    
  }

  public WorkbenchList getList()
  {//Begin getList()
    return list.getList();
  }//End getList()
  
  
  /**
   * Passes focus on to the inner list. This only takes effect once the panel is registered as a
   * focus listener on some component, and neither constructor registers it.
   */
  public void focusGained(FocusEvent e)
  {//Begin focusGained()
    list.getList().grabFocus();
    list.getList().requestFocus();
  }//End focusGained()

  public void focusLost(FocusEvent e)
  {//Begin focusLost()
    
  }//End focusLost()
  
  

}//End class ButtonedSelectListPanel
