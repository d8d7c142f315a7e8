/*
 * Edits an ImageScaler action in a Swing dialog with width and height number fields and an
 * image-type combo of the MIME types from ActionUtilities. createLayoutObjects builds the widgets
 * that layoutMainPanel places in two titled panels above the inherited okPanel, so it has to run
 * first. setAction fills the widgets from the action and performOK writes them back; the encoded
 * input image is neither shown nor changed here.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Namespace for image scaler Action dialog-related classes and methods.
 */
public class ImageScalerDialog extends AbstractActionDialog {

  // - - - - - - - - - - - - - - - - - - - - Private Member variables - - - - - - - - - - - - - - - - - - - -

  private JNumericTextField widthField, heightField;
  private JComboBox imageTypeField;

  // - - - - - - - - - - - - - - - - - - - - - Constructors - - - - - - - - - - - - - - - - - - - - -

  public ImageScalerDialog(final JFrame parentFrame, final Object actionObject, final Transaction transaction,
                           final Step selectedAction) 
  {
    super(parentFrame, actionObject, transaction, selectedAction);
  }

  public ImageScalerDialog(final JDialog parentFrame, final Object actionObject, final Transaction transaction,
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
    // 250 pixels high for two numeric rows plus the format panel.
    setSize(400, 250);
    setTitle(Workbench.getLocalizer().getLabel("XTIT_IMAGE_SCALER_DIALOG"));
  }

  /**
   * Creates the GUI elements.
   */
  @Override
  public void createLayoutObjects() {
    widthField = new JNumericTextField(8);
    heightField = new JNumericTextField(8);
    imageTypeField = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);
  }

  /**
   * Lays out the Main panel of this dialog.
   */
  @Override
  public void layoutMainPanel() {
    final JPanel mainPanel = new GroupPanel(new GridBagLayout());
    mainPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_IMAGE_SCALING_PROPS")));

    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.insets = ActionUtilities.standardSquareInsets;

    // width
    c.anchor = GridBagConstraints.LINE_START;
    // Label 0.1, field 0.9 of spare width; no row here has a third column, so gridwidth stays at
    // its default of 1 throughout.
    c.weightx = 0.1;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_WIDTH", widthField, KeyEvent.VK_W), c);
    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(widthField, c);

    // height
    c.gridy++;
    // Reset because the same constraints object still carries the field's weightx and fill from
    // the row above.
    c.weightx = 0.1;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_HEIGHT", heightField, KeyEvent.VK_H), c);
    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(heightField, c);

    final JPanel imageFormatPanel = new GroupPanel(new GridBagLayout());
    imageFormatPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_IMAGE_FORMAT")));
    GridBagConstraints d = new GridBagConstraints();
    d.gridy = 0;
    d.insets = ActionUtilities.standardSquareInsets;
    d.anchor = GridBagConstraints.LINE_START;
    d.weightx = 0.1;
    d.fill = GridBagConstraints.NONE;
    imageFormatPanel.add(
      Workbench.getLocalizer().getJLabel("XFLD_IMAGE_TYPE", imageTypeField, KeyEvent.VK_I), d);
    d.weightx = 0.9;
    d.fill = GridBagConstraints.HORIZONTAL;
    imageFormatPanel.add(imageTypeField, d);

    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints e = new GridBagConstraints();
    e.insets = ActionUtilities.standardSquareInsets;
    e.gridy = 0;
    // Both panels take weighty 1.0 and split extra height evenly.
    e.weightx = 1.0;
    e.weighty = 1.0;
    e.fill = GridBagConstraints.BOTH;
    getContentPane().add(mainPanel, e);

    e.gridy++;
    e.weightx = 1.0;
    e.weighty = 1.0;
    e.fill = GridBagConstraints.BOTH;
    getContentPane().add(imageFormatPanel, e);

    e.gridy++;
    e.weightx = 1.0;
    // The OK panel gets no extra height and keeps its preferred size at the trailing edge.
    e.weighty = 0.0;
    e.fill = GridBagConstraints.NONE;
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
    // There is no validation: whatever the combo and getInt yield is stored, and true is returned.
    final ImageScaler actionObj = (ImageScaler) getAction();
    actionObj.setImageFormat((String) imageTypeField.getSelectedItem());

    actionObj.setWidth(widthField.getInt());
    actionObj.setHeight(heightField.getInt());
    return true;
  }

  /**
   * fill dialog with parameters fron the current action
   * @param obj action object
   */
  @Override
  public void setAction(final Object obj) {
    // obj is ignored; the dialog reads from getAction().
    final ImageScaler actionObj = (ImageScaler) getAction();
    // A format missing from IMAGE_MIME_TYPES leaves the combo's selection as it was, since the
    // combo is not editable.
    imageTypeField.setSelectedItem(actionObj.getImageFormat());
    // Width 100 shows as "100" and is read back by getInt in performOK.
    widthField.setText(String.valueOf(actionObj.getWidth()));
    heightField.setText(String.valueOf(actionObj.getHeight()));
  }

}
