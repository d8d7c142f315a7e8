/*
 * Edits an ImageCreator action in a Swing dialog with a width field, a height field, a
 * background-color text field with a color button, and an image-type combo of the MIME types from
 * ActionUtilities. createLayoutObjects builds the widgets that layoutMainPanel then places in two
 * titled panels above the inherited okPanel, so it has to run first or the fields would still be
 * null. setAction copies the action's current values into the widgets. performOK copies them back
 * and returns false when the color string fails the button's check.
 */
package com.sap.xmii.xacute.actions.animation;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Namespace for image creator Action dialog-related classes and methods.
 */
public class ImageCreatorDialog extends AbstractActionDialog implements ActionListener {

  // - - - - - - - - - - - - - - - - - - - - Private Member variables - - - - - - - - - - - - - - - - - - - -

  private JNumericTextField widthField, heightField;
  private JComboBox imageTypeField;
  private JTextField colorField;
  private ColorButton colorButton;

  // - - - - - - - - - - - - - - - - - - - - - Constructors - - - - - - - - - - - - - - - - - - - - -

  public ImageCreatorDialog(final JFrame parentFrame, final Object actionObject, final Transaction transaction,
                            final Step selectedAction) 
  {
    super(parentFrame, actionObject, transaction, selectedAction);
  }

  public ImageCreatorDialog(final JDialog parentFrame, final Object actionObject, final Transaction transaction,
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
    // 300 pixels high, more than the scaler dialog's 250, to fit the extra color row.
    setSize(400, 300);
    setTitle(Workbench.getLocalizer().getLabel("XTIT_IMAGE_CREATOR_DIALOG"));
  }

  /**
   * Creates the GUI elements.
   */
  @Override
  public void createLayoutObjects() {
    widthField = new JNumericTextField(8);
    heightField = new JNumericTextField(8);
    imageTypeField = new JComboBox(ActionUtilities.IMAGE_MIME_TYPES);
    colorField = new WorkbenchTextField(8);
    // The button is given colorField, so both work on the same text; performOK and setAction go
    // through the button, not the field.
    colorButton = new ColorButton(colorField, false, HostConnection.isAccessible());
  }

  /**
   * Lays out the Main panel of this dialog.
   */
  @Override
  public void layoutMainPanel() {
    final JPanel mainPanel = new GroupPanel(new GridBagLayout());
    mainPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_IMAGE_CREATION_PROPS")));
    // Every row shares this one constraints object, so each row must reset the gridwidth, weightx
    // and fill that the previous cell changed.
    GridBagConstraints c = new GridBagConstraints();

    c.gridy = 0;
    c.insets = ActionUtilities.standardSquareInsets;

    // width
    c.anchor = GridBagConstraints.LINE_START;
    // Labels take 0.1 and fields 0.9 of spare width, so widening the dialog mostly widens the
    // field; gridx stays RELATIVE, so each add goes to the next cell of the row.
    c.weightx = 0.1;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_X_HORIZ", widthField, KeyEvent.VK_X),c);
    c.weightx = 0.9;
    // Spanning two columns lines the field up with the color field plus color button of the row
    // below.
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(widthField, c);

    // height
    c.gridy++;
    c.weightx = 0.1;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_Y_VERT", heightField, KeyEvent.VK_Y),c);
    c.weightx = 0.9;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(heightField, c);

    // back color
    c.gridy++;
    c.weightx = 0.1;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_BG_COLOR", colorField, KeyEvent.VK_C),c);
    // Spare width in this row goes 0.1 : 0.4 : 0.5 to label, color field and button; weighty 0.2
    // is set here and never reset, so it carries over to the button.
    c.weightx = 0.4;
    c.weighty = 0.2;
    c.fill = GridBagConstraints.BOTH;
    mainPanel.add(colorField, c);

    c.weightx = 0.5;
    c.weighty = 0.2;
    c.fill = GridBagConstraints.BOTH;
    mainPanel.add(colorButton, c);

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
    e.weightx = 1.0;
    // Both panels get weighty 1.0, so extra height is split evenly between them.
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
    // weighty 0 and fill NONE keep the OK panel at its preferred size, anchored to the trailing
    // edge.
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
    // Format, width and height are written before the color check, so if the color is rejected
    // they stay changed on the action while the error dialog is shown and false is returned.
    final ImageCreator actionObj = (ImageCreator) getAction();
    actionObj.setImageFormat((String) imageTypeField.getSelectedItem());
    actionObj.setWidth(widthField.getInt());
    actionObj.setHeight(heightField.getInt());
    // Read before the check so the error message can show the rejected text.
    String colorString = colorButton.getColorString();
    if (colorButton.checkColorString()) {
      actionObj.setBackgroundColor(colorString);
    } else {
      WorkbenchOptionPane.showErrorDialog(this, localizer.getError("INVALID_COLOR_STRING_PARAM", colorString));
      return false;
    }


    return true;
  }

  /**
   * fill dialog with parameters fron the current action
   * @param obj action object
   */
  @Override
  public void setAction(final Object obj) {
    // The obj argument is not read; values come from getAction().
    final ImageCreator actionObj = (ImageCreator) getAction();
    // On an uneditable JComboBox, a format not in IMAGE_MIME_TYPES leaves the selection unchanged,
    // so a stored value such as image/x-unknown shows the first list entry, and performOK would
    // then write that entry back.
    imageTypeField.setSelectedItem(actionObj.getImageFormat());
    // Numbers go in as text, e.g. width 100 becomes "100", which performOK reads back with getInt.
    widthField.setText(String.valueOf(actionObj.getWidth()));
    heightField.setText(String.valueOf(actionObj.getHeight()));
    colorButton.setColor(actionObj.getBackgroundColor());
  }

}
