/*
 * Shows a list of found files in a modal dialog built around a SearchResultsPanel, with the OK
 * button hidden. actionPerformed dispatches on the event ID. OK, once validateOK passes, loads the
 * selected results, sets bWasOKPressed and disposes. Cancel clears the flag and disposes. Help
 * opens the wb_findhelp topic through the help service.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.common.ui.dialogs.OKCancelButtonPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;

public class SearchResultsDialog
    extends WorkbenchOKCancelDialog {

  private SearchResultsPanel resultsPanel = null;

  public SearchResultsDialog(JFrame parentFrame, String classType, List foundFiles) {
    super(parentFrame);
    setModal(true);
    setTitle(localizer.getLabel("XMIT_FIND_IN_TREE"));
    // The panel gets this dialog, the searched class type and the found files.
    resultsPanel = new SearchResultsPanel(this, classType, foundFiles, true);
    layoutPanel();
    // This is the name that the HELP_ID branch passes to the help service.
    setHelpFileName("wb_findhelp");

  }

  protected void layoutPanel() {
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallRectangleInsets;
    c.anchor = GridBagConstraints.CENTER;
    c.gridy = 0;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(resultsPanel, c);
    // A top inset of 10 separates the button row from the results panel.
    c.insets = new Insets(10, 0, 2, 0);
    c.gridy++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    getContentPane().add(okPanel, c);
    // The OK button is hidden only after okPanel is added; the other buttons stay visible.
    okPanel.getOKButton().setVisible(false);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getID() == OKCancelButtonPanel.OK_ID) {
      if (validateOK()) {
        resultsPanel.loadSelectedResults();
        bWasOKPressed = true;
        dispose();
      } else {
        bWasOKPressed = false;
        // A failed check leaves the dialog open and returns focus to it.
        this.requestFocus();
      }
    } else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
      bWasOKPressed = false;
      dispose();
    } else if (e.getID() == OKCancelButtonPanel.HELP_ID) {
      HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), getHelpFileName());
    }
  }
}
