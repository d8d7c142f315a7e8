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

/**
 * A modal dialog showing indexing results. Only Cancel and Help can be used, because the OK button
 * is hidden.
 */
public class IndexingResultsDialog extends WorkbenchOKCancelDialog {

  private SearchResultsPanel resultsPanel = null;

  /**
   * Constructor
   *
   * @param parentFrame The frame on which this dialog depends
   * @param classType   Search filter, file types
   * @param foundFiles  Results, to seed the result values
   */
  public IndexingResultsDialog(JFrame parentFrame,
                               String classType,
                               List foundFiles) {
    super(parentFrame);
    this.setModal(true);
    this.setTitle(localizer.getLabel("XMIT_INDEXING"));

    resultsPanel = new SearchResultsPanel(this, classType, foundFiles,
        true); // loadingIndex = true
    layoutPanel();
    this.setHelpFileName("wb_findhelp");
  }

  /**
   * Place each component on the dialog
   */
  protected void layoutPanel() {
    getContentPane().setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.smallRectangleInsets;

    c.anchor = GridBagConstraints.CENTER;
    c.gridy = 0;
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    getContentPane().add(resultsPanel, c);

    // A top inset of 10 separates the button row from the results panel.
    c.insets = new Insets(10, 0, 2, 0);
    c.gridy++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    getContentPane().add(okPanel, c);
    // The OK button is hidden after it is added, so the dialog is normally closed with Cancel. The
    // OK branch in actionPerformed is still kept.
    okPanel.getOKButton().setVisible(false);
  }

  /**
   * Overrides the ActionListener implementation for this dialog
   *
   * @param e The event that fired this action
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Selected results are loaded only on OK, before the dialog is disposed.
    if (e.getID() == OKCancelButtonPanel.OK_ID) {
      if (this.validateOK()) {
        resultsPanel.loadSelectedResults();
        bWasOKPressed = true;
        this.dispose();
      } else {
        bWasOKPressed = false;
        this.requestFocus();
      }
    }

    else if (e.getID() == OKCancelButtonPanel.CANCEL_ID) {
      bWasOKPressed = false;
      this.dispose();
    }

    else if (e.getID() == OKCancelButtonPanel.HELP_ID) {
      // Help opens the help file given by setHelpFileName and leaves the dialog open.
      HelpServiceUtils.callHelpService(WorkbenchFrame.getServiceConnection(), this.getHelpFileName());
    }
  }

}
