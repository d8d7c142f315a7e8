/*
 * Edits the image format of an SVGRenderer action through one combo box of the MIME types from
 * ActionUtilities; the XML input is not edited here. createLayoutObjects builds the combo that
 * layoutMainPanel places in a titled panel above the inherited okPanel. setAction and performOK
 * move the format between the action and the combo.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Namespace for SVG renderer Action dialog-related classes and methods.
 */
public class SVGRendererDialog extends AbstractActionDialog {

  // - - - - - - - - - - - - - - - - - - - - Private Member variables - - - - - - - - - - - - - - - - - - - -

  private JComboBox imageTypeField;

  // - - - - - - - - - - - - - - - - - - - - - Constructors - - - - - - - - - - - - - - - - - - - - -

  public SVGRendererDialog(final JFrame parentFrame, final Object actionObject, final Transaction transaction,
                           final Step selectedAction) 
  {
    super(parentFrame, actionObject, transaction, selectedAction);
  }

  public SVGRendererDialog(final JDialog parentFrame, final Object actionObject, final Transaction transaction,
                           final Step selectedAction) 
  {
    super(parentFrame, actionObject, transaction, selectedAction);
  }

  // - - - - - - - - - - - - - - - - - - - - - Layouting-related - - - - - - - - - - - - - - - - - - - -

  /**
   * Prepares the dialog layout such as dialog sizes and title.
   */
  @Override
  public void prepareDialog() {
    // 200 pixels high, enough for one row plus the OK panel.
    setSize(400, 200);
    setTitle(Workbench.getLocalizer().getLabel("XTIT_SVG_RENDERER_DIALOG"));
  }

  /**
   * Creates the GUI elements.
   */
  @Override
  public void createLayoutObjects() {
    imageTypeField = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);
  }

  /**
   * Lays out the Main panel of this dialog.
   */
  @Override
  public void layoutMainPanel() {
    final JPanel mainPanel = new GroupPanel(new GridBagLayout());
    mainPanel.setBorder(new TitledBorder(Workbench.getLocalizer().getLabel("XGRP_IMAGE_FORMAT")));

    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.insets = ActionUtilities.standardSquareInsets;

    // No anchor is set, so label and combo sit at the default CENTER of their cells; spare width
    // goes 0.1 to the label and 0.9 to the combo.
    c.weightx = 0.1;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_IMAGE_TYPE", imageTypeField, KeyEvent.VK_I), c);

    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(imageTypeField, c);

    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints e = new GridBagConstraints();
    e.insets = ActionUtilities.standardSquareInsets;
    e.gridy = 0;
    e.weightx = 1.0;
    // weighty 1.0 lets the format panel take all extra height, while the OK panel below gets 0.
    e.weighty = 1.0;
    e.fill = GridBagConstraints.BOTH;
    getContentPane().add(mainPanel, e);

    e.gridy++;
    e.weightx = 1.0;
    e.weighty = 0.0;
    e.fill = GridBagConstraints.NONE;
    // LINE_END puts the OK panel at the trailing edge, the right side in left-to-right layouts.
    e.anchor = GridBagConstraints.LINE_END;

    getContentPane().add(okPanel, e);
  }

  // - - - - - - - - - - - - - - - - - - - - - Aux Methods - - - - - - - - - - - - - - - - - - - - - - -

  /**
   * updates action parameters according to the values set in the dialog.
   * @return true, if no errors occured.
   */
  @Override
  public boolean performOK() {
    final SVGRenderer actionObj = (SVGRenderer) getAction();
    // No validation: the selected item is stored as is and true is returned.
    actionObj.setImageFormat((String) imageTypeField.getSelectedItem());
    return true;
  }

  /**
   * fill dialog with parameters fron the current action
   * @param obj action object
   */
  @Override
  public void setAction(final Object obj) {
    // obj is ignored; the format comes from getAction().
    final SVGRenderer actionObj = (SVGRenderer) getAction();
    final String imageFormat = actionObj.getImageFormat();
    // If the stored format is not in the list, the uneditable combo keeps its current selection,
    // and a later performOK stores that selection instead.
    imageTypeField.setSelectedItem(imageFormat);
  }

}
