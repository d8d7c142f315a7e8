/*
 * Shows the KPI expression editor in a modal, resizable dialog that is tied to the
 * KPIAttributePanel given at construction. The constructor stores that panel and then calls
 * initialize, which builds a KPIExpressionEditorPanel around this dialog and binds Escape to close
 * it. Closing always goes through dispose: from Escape, from any event sent to actionPerformed, or
 * from the window's close button.
 */
package com.sap.xmii.kpi.gui;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * 
 * KPIExpressionEditorDialog class
 * 
 * Modal dialog that hosts the KPI expression editor panel
 *
 */
public class KPIExpressionEditorDialog 
  extends WorkbenchDialog implements ActionListener
{
  private Window parentWindow;
  private KPIExpressionEditorPanel expressionEditorPanel;
  private KPIAttributePanel parentPanel;
  
  /**
   * Parameterized constructor
   */
  public KPIExpressionEditorDialog(KPIAttributePanel parentPanel)
  {
    super();
    
    // The parent panel is stored before initialize runs, so getParentPanel already returns it
    // while the editor panel is being built around this dialog.
    this.parentPanel = parentPanel;
    
    initialize();
  }
  
  public void initialize()
  {
    // Sets modal
    this.setModal(true);
    
    // Sets title, size, resizable, and DefaultCloseOperator
    this.setTitle(this.localizer.getLabel("XBUT_EDIT_EXPRESSION"));
    this.setSize(750, 630);
    this.setResizable(true);
    this.setDefaultCloseOperation(WorkbenchDialog.DISPOSE_ON_CLOSE);
      
    // Set up the expression editor panel
    expressionEditorPanel = new KPIExpressionEditorPanel(this);
    // Setting the preferred, maximum, current and minimum sizes to the same 600 by 300 keeps the
    // editor panel that size inside the 750 by 630 dialog, even when the dialog is resized.
    expressionEditorPanel.setPreferredSize(new Dimension(600, 300));
    expressionEditorPanel.setMaximumSize(new Dimension(600, 300));
    expressionEditorPanel.setSize(new Dimension(600, 300));
    expressionEditorPanel.setMinimumSize(new Dimension(600, 300));
    
    expressionEditorPanel.setVisible(true);

    // Add components to the dialog
    getContentPane().setLayout(new GridBagLayout());
    getContentPane().add(expressionEditorPanel, ActionUtilities.getAllSpace());

    // Sets up escape button
    expressionEditorPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
    
    // The key binding uses WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog wherever focus is
    // inside it, not only when the editor panel has focus.
    expressionEditorPanel.getActionMap().put("escape", new AbstractAction() 
    {
      @Override
      public void actionPerformed(ActionEvent e) 
      {
        dispose();
      }
    });
    
    // Set up the accessible name and description
    this.getAccessibleContext().setAccessibleName(
      this.localizer.getLabel("XTIT_LINK_EDITOR"));
    this.getAccessibleContext().setAccessibleDescription(
      "Setup Links Between Actions");
  }

  /**
   * @return the parentWindow
   */
  public Window getParentWindow()
  {
    // This stays null until setParentWindow is called, because the constructor never sets it.
    return parentWindow;
  }

  /**
   * @param parentWindow the parentWindow to set
   */
  public void setParentWindow(Window parentWindow)
  {
    this.parentWindow = parentWindow;
  }

  /**
   * @return the expression editor panel
   */
  public KPIExpressionEditorPanel getLinkEditor()
  {
    return expressionEditorPanel;
  }

  /**
   * Every event delivered here closes the dialog, the same as pressing Escape.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    dispose();
  }

  public KPIAttributePanel getParentPanel()
  {
    return parentPanel;
  }

  public void setParentPanel(KPIAttributePanel parentPanel)
  {
    this.parentPanel = parentPanel;
  }
}
