/*
 * Shows a modal dialog with a one-line message label above a scrolling detail text area and the
 * inherited OK/Cancel button panel below. Both constructors build the label-and-area panel once
 * and install it through setDisplayPanel, which rebuilds the content pane with the given panel on
 * top and okPanel beneath; showLogPanel restores that original panel. actionPerformed records
 * which button closed the dialog in action and bWasOKPressed, and resetOK clears both so a shown
 * dialog can be reused.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.core.Message;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Dialog for displaying a detail message.
 */
public class DisplayDetailDialog extends WorkbenchOKCancelDialog {
  /**
   * Stays -1 until a button event arrives; OK sets it to 1 and Cancel to 2.
   */
  public int action = -1;

  private ScrollableTextArea area = new ScrollableTextArea(
      10, 20);
  private JLabel msgLabel = new JLabel();
  private JPanel logPanel = null;
  private JPanel displayPanel = null;

  public DisplayDetailDialog(Frame parentFrame, String title,
                             String msg, String detailMessage) {
    super(parentFrame);
    setModal(true);
    setTitle(title);
    getContentPane().setLayout(new GridBagLayout());

    logPanel = createLogPanel();
    setDisplayPanel(logPanel);
    msgLabel.setText(msg);
    area.setText(detailMessage);
    // Moving the caret to the start keeps a long detail text scrolled to its first line instead of
    // its end.
    area.getTextArea().setCaretPosition(0);

    setSize(620, 200);
  }

  /**
   * Creates an instance.
   *
   * @param parentFrame WorkbenchMainFrame
   * @param msg         Message
   */
  public DisplayDetailDialog(Frame parentFrame, Message msg) {
    super(parentFrame);
    setModal(true);
    if (msg.isError)
      setTitle(Workbench.getLocalizer().getLabel("XTIT_ERROR_MESSAGE"));
    else
      setTitle(Workbench.getLocalizer().getLabel("XFLD_MESSAGE"));
    getContentPane().setLayout(new GridBagLayout());

    logPanel = createLogPanel();
    setDisplayPanel(logPanel);
    msgLabel.setText(msg.message);
    area.setText(msg.detailMessage);

    // Only this constructor centers the dialog over its parent; the other keeps the default
    // position.
    setLocationRelativeTo(parentFrame);
    area.getTextArea().setCaretPosition(0);

    setSize(620, 200);
  }

  public JTextArea getArea() {
    return area.getTextArea();
  }

  /**
   * Appends the given String to the display
   *
   * @param str String
   */
  public synchronized void appendMessage(String str) {
    getArea().append(str + '\n');
    // The caret is moved back to the top after every append, so the view does not follow new lines
    // down.
    getArea().getCaret().setDot(0);
  }

  /**
   * Creates a log panel to show messages.
   */
  private JPanel createLogPanel() {
    JPanel logPanel = new JPanel(new GridBagLayout());
    GridBagConstraints f = new GridBagConstraints();
    f.insets = new Insets(2, 2, 2, 2);
    f.gridy = 0;
    f.weightx = 1.0;
    // The weights 0.2 and 0.8 split spare height so the text area gets four times as much as the
    // label.
    f.weighty = 0.2;
    f.fill = GridBagConstraints.BOTH;
    logPanel.add(msgLabel, f);
    f.gridy = 1;
    f.weightx = 1.0;
    f.weighty = 0.8;
    f.fill = GridBagConstraints.BOTH;
    logPanel.add(area, f);
    return logPanel;
  }

  public void setAreaEnabled(boolean val) {
    area.setEnabled(val);
  }

  @Override
  protected boolean validateOK() {
    return true;
  }

  /**
   * Replaces the current display panel with the given one.
   *
   * @param newPanel JPanel
   */
  public void setDisplayPanel(JPanel newPanel) {
    displayPanel = newPanel;
    // Clearing first keeps an earlier panel and button panel from staying alongside the new ones
    // in the grid.
    getContentPane().removeAll();
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.CENTER;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridy = 0;
    getContentPane().add(displayPanel, c);
    c.gridy = 1;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    getContentPane().add(okPanel, c);
    // Re-running layout and repaint is needed because the components may change while the dialog
    // is already showing.
    invalidate();
    validate();
    repaint();
    requestFocus();
  }

  public void showLogPanel() {
    setDisplayPanel(logPanel);
  }

  public void resetOK() {
    action = -1;
    bWasOKPressed = false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Any other event ID is ignored.
    if (e.getID() == OKCancelButtonPanel.OK_ID) {
      action = 1;
      // validateOK here always returns true, so OK always disposes the dialog.
      if (this.validateOK()) {
        bWasOKPressed = true;
        this.dispose();
      } else {
        bWasOKPressed = false;
        this.requestFocus();
      }
    } else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
      action = 2;
      bWasOKPressed = false;
      this.dispose();
    }
  }

  public void setTextAreaEditable(boolean val) {
    this.area.getTextArea().setEditable(val);
  }

}
