/*
 * Modal dialog, placed relative to the workbench frame, that shows a label and an editable field
 * holding the target URL, plus the test result for a display template. When docType is iChart or
 * iSPCChart the given image is shown under the URL row with the template name in the title; for
 * any other type a localized not-renderable message is shown instead. docType must be non-null
 * because equals is called on it.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog to display the results of testing a display template
 */
public class DisplayTemplateTestResultsDialog extends WorkbenchDialog {
  public DisplayTemplateTestResultsDialog(String templateName, ImageIcon image, int width, int height, String targetURL, String docType) {
    super(WorkbenchFrame.getInstance());
    this.setLocationRelativeTo(WorkbenchFrame.getInstance());
    this.setModal(true);

    JTextField liveURLField = new WorkbenchTextField(50);
    JLabel urlLabel = localizer.getJLabel("XFLD_URL", liveURLField);
    JPanel urlPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallSquareInsets;
    c.weightx = 0.0;
    urlPanel.add(urlLabel, c);
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    urlPanel.add(liveURLField, c);
    liveURLField.setText(targetURL);

    if (docType.equals("iChart") || docType.equals("iSPCChart")) {
      // Adds a 20 by 50 margin around the image, e.g. a 400x300 image gives 420x350.
      this.setSize(width + 20, height + 50);
      this.setTitle(localizer.getLabel("XTIT_EX_IMAGE") + " " + templateName);

      this.getContentPane().setLayout(new BorderLayout());

      // "First" and "Center" are the string values of the BorderLayout page-start and center
      // constraints, so the URL row sits above the image.
      this.getContentPane().add(urlPanel, "First");
      this.getContentPane().add(new JLabel(image), "Center");
    } else {
      setTitle("Cannot Display");
      setSize(300, 200);

      this.getContentPane().setLayout(new GridBagLayout());

      GridBagConstraints d = new GridBagConstraints();
      d.insets = ActionUtilities.standardRectangleInsets;
      d.gridy = 0;
      d.gridwidth = 2;
      d.weightx = 1.0;
      d.fill = GridBagConstraints.HORIZONTAL;
      this.getContentPane().add(urlPanel, d);
      d.gridy = 1;
      d.weightx = 1.0;
      d.weighty = 1.0;
      d.fill = GridBagConstraints.BOTH;
      // Wrapping the text in HTML lets the JLabel break the message over several lines instead of
      // one long line.
      JLabel label = new JLabel("<HTML><P>" + localizer.getMessage("DISPLAY_TYPE_CANNOT_BE_RENDERED") + "</P></HTML>");
      this.getContentPane().add(label, d);
    }
    // pack resizes to the preferred size of the contents, replacing the size set in either branch.
    this.pack();
  }
}
