package com.sap.xmii.bls.gui.workbench;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.TransactionActions;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.components.WorkbenchFileChooser;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.sdk.TransactionStates;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.utils.ISelectedObjectListener;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.w3c.dom.Document;

/**
 * Debug Toolbar which can be used to control the BLS Debug Calls: terminate or
 * restart, pause, continue, step, create and delete breakpoints, close the
 * debugger and export the debug session. A Text Field displays the current
 * status.
 */
public class BLSDebugToolBar extends JToolBar {

  private static final long serialVersionUID = 1L;

  /**
   * Button for Pause control.
   */
  private JButton pauseButton;

  /**
   * Button for Terminate Control.
   */
  private JButton terminateButton;

  /**
   * Button for Continue control.
   */
  private JButton continueButton;

  /**
   * Button for Step control.
   */
  private JButton stepButton;

  /**
   * Button to create a Breakpoint
   */
  private JButton createBkptButton;

  /**
   * Button to delete a Breakpoint
   */
  private JButton deleteBkptButton;

  /**
   * Button to delete all Breakpoints
   */
  private JButton deleteAllBkptButton;

  /**
   * Button to close the Debugger
   */
  private JButton closeButton;

  /**
   * Button to export states
   */
  private JButton exportStatusButton;

  /**
   * the model
   */
  private TransactionInfo trxFile;

  /**
   * timeout is set to 5min first.
   */
  private int timeout = 300000; // set to 5 min

  /**
   * Tracks whether the last status was DEBUG_BREAK, so the toolbar repaints only when that
   * changes.
   */
  private boolean enabled = false;

  /**
   * TextField displaying the current debug status
   */
  private JTextField statusLabel;

  /**
   * Action for Restart BLS
   */
  private Action restartAction;

  /**
   * Action for Terminate BLS
   */
  private Action terminateAction;

  /**
   * Action for Continue BLS
   */
  private Action continueAction;

  /**
   * Action for Step BLS
   */
  private Action stepAction;

  /**
   * Constructor to create an Instance of the ToolBar
   * 
   * @param trxFile
   *          the TransactionModel for which this Toolbar is needed.
   */
  public BLSDebugToolBar(TransactionInfo trxFile) {
    super(JToolBar.HORIZONTAL);
    this.trxFile = trxFile;
    createLayoutObjects();
    layoutObjects();
    // Create is enabled only for a selected Action that has no breakpoint yet, and Delete only for
    // one that has; any other selection disables both.
    this.trxFile.getModel().addSelectionObjectListener(new ISelectedObjectListener() {

      public void fireSelectedObjectChanged(Transaction trx, Step elem) {
        boolean selection = false;
        boolean hasBreakpoint = false;
        // Only Action steps can carry breakpoints, so other step kinds leave both breakpoint
        // buttons disabled.
        if (elem != null && elem instanceof com.sap.xmii.xacute.core.Action) {
          selection = true;
          Breakpoint bpt = trx.getBreakpoint(elem.getName());
          hasBreakpoint = bpt != null;
        }
        createBkptButton.setEnabled(selection && !hasBreakpoint);
        deleteBkptButton.setEnabled(selection && hasBreakpoint);
      }
    });
  }

  /**
   * Allocates buttons
   */
  private void createLayoutObjects() {
    // Terminate Button
    terminateAction = new TerminateAction();
    // Restart has no button of its own; setStatus puts it on terminateButton once debugging is no
    // longer running.
    restartAction = new RestartAction();
    terminateButton = new JButton(terminateAction);

    // Pause Button
    pauseButton = new JButton(new PauseAction());

    // Continue Button
    continueAction = new ContinueAction();
    continueButton = new JButton(continueAction);

    // Step Button
    stepAction = new StepAction();
    stepButton = new JButton(stepAction);

    // Create Bkpt Button
    createBkptButton = new JButton(new CreateBreakpointAction());

    // Delete Bkpt Button
    deleteBkptButton = new JButton(new DeleteBreakpointAction());

    // Delete All Bkpt Button
    deleteAllBkptButton = new JButton(new DeleteAllBreakpointAction());

    // Close Button
    closeButton = new JButton(new CloseAction());

    // Status Text Field
    statusLabel = new JTextField(15);
    // The status field is display only; setStatus is what writes to it.
    statusLabel.setEditable(false);

    // Export Session Button
    exportStatusButton = new JButton(new ExportSessionAction());
  }

  /**
   * layout ToolBar
   */
  private void layoutObjects() {
    // Terminate Button
    add(terminateButton);

    addSeparator();

    // Pause Button
    add(pauseButton);

    // Continue Button
    add(continueButton);

    // Step Button
    add(stepButton);

    addSeparator();

    // Create Bkpt
    add(createBkptButton);

    // Delete Bkpt
    add(deleteBkptButton);

    // Delete All Bkpt
    add(deleteAllBkptButton);

    addSeparator();

    // Close Button
    add(closeButton);

    // Export Current Status
    add(exportStatusButton);

    addSeparator();

    // Status
    add(statusLabel);

  }

  /**
   * Action to be performed while the Terminate Button is pressed. Provide its
   * inner ( nested) class.
   */
  private class TerminateAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public TerminateAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_TERMINATE"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/stop.png", 16, 16);

      putValue(SMALL_ICON, icon);

    }

    /**
     * Each debug command goes to the server with the shared timeout of 300000 ms (5 min) for the
     * current debug session.
     */
    public void actionPerformed(ActionEvent e) {
      TransactionUtilities.TerminateTransaction(HostConnection.getServiceConnection(), timeout, trxFile.getTransaction()
                                                                                                        .getDebugSession());
    }
  }

  /**
   * Action to be performed while the Pause Button is pressed. Provide its inner
   * ( nested) class.
   */
  private class PauseAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public PauseAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_PAUSE"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/media_pause.png", 16, 16);
      putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e) {
      TransactionUtilities.PauseTransaction(HostConnection.getServiceConnection(), timeout, trxFile.getTransaction()
                                                                                                   .getDebugSession());
    }

  }

  /**
   * Action to be performed while the Continue Button is pressed. Provide its
   * inner ( nested) class.
   */
  private class ContinueAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public ContinueAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_CONTINUE"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/media_play_green.png", 16, 16);
      putValue(SMALL_ICON, icon);

    }

    public void actionPerformed(ActionEvent e) {

      TransactionUtilities.ContinueTransaction(HostConnection.getServiceConnection(), timeout, trxFile.getTransaction()
                                                                                                      .getDebugSession());
    }

  }

  /**
   * Action to be performed while the Step Button is pressed. Provide its inner
   * ( nested) class.
   */
  private class StepAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public StepAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_STEP"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/step.png", 16, 16);

      putValue(SMALL_ICON, icon);

    }

    public void actionPerformed(ActionEvent e) {
      TransactionUtilities.StepTransaction(HostConnection.getServiceConnection(), timeout, trxFile.getTransaction()
                                                                                                  .getDebugSession());
    }
  }

  /**
   * Action to be performed while the Create Breakpoint Button is pressed.
   * Provide its inner ( nested) class.
   */
  private class CreateBreakpointAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public CreateBreakpointAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_CREATE_BREAKPOINT"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/breakpoint_add.png", 16, 16);

      putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e) {
      // With no Action selected, nothing happens.
      com.sap.xmii.xacute.core.Action action = trxFile.getModel().GetSelectedAction();
      if (action == null)
        return;

      // Breakpoints require a saved transaction, so untitled ones stop here with an error.
      if (trxFile.isUntitled()) {
        WorkbenchOptionPane.showErrorDialog(BLSDebugToolBar.this, Workbench.getLocalizer().getError(
            "CANNOT_CREATE_BKPTS_WITH_UNSAVED_TRX"));
        return;
      }

      CreateBreakpointDialog dialog = new CreateBreakpointDialog(Workbench.getLocalizer().getLabel("XTIT_CREATE_BREAKPOINT"),
                                                                 trxFile.getTransaction());
      // determine if breakpoint for selected action
      String actionName = action.getName();
      // An existing breakpoint is opened for editing; otherwise the dialog is fixed to the
      // selected action so the new breakpoint cannot go to a different one.
      Breakpoint bp = trxFile.getTransaction().getBreakpoint(actionName);
      if (bp != null) {
        dialog.setBreakpoint(bp);
      }
      else {
        dialog.setSelectedAction(action.getName());
        dialog.setActionNameEditable(false);
      }

      // The dialog blocks here, and bWasOKPressed is read only after it closes.
      dialog.setVisible(true);

      // Button states are flipped by hand because the selection listener fires only when the
      // selection changes.
      if (dialog.bWasOKPressed) {
        bp = dialog.getBreakpoint();
        trxFile.addBreakPointToBreakpointPanel(bp);
        createBkptButton.setEnabled(false);
        deleteBkptButton.setEnabled(true);
      }
    }

  }

  /**
   * Action to be performed while the Delete Breakpoint Button is pressed.
   * Provide its inner ( nested) class.
   */
  private class DeleteBreakpointAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public DeleteBreakpointAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_DELETE_BREAKPOINT"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/breakpoint_delete.png", 16, 16);

      putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e) {
      com.sap.xmii.xacute.core.Action action = trxFile.getModel().GetSelectedAction();
      if (action == null)
        return;

      // determine if breakpoint for selected action
      String actionName = action.getName();
      Breakpoint bp = trxFile.getTransaction().getBreakpoint(actionName);

      // Leaves quietly when the selected action has no breakpoint, so no confirmation is shown.
      if (bp == null)
        return;
      
      int option = WorkbenchOptionPane.showConfirmDialog(BLSDebugToolBar.this, Workbench.getLocalizer().getMessage(
          "CONFIRM_BRKPT_DELETE"));
      // Any answer but Yes, including closing the dialog, keeps the breakpoint.
      if (option != JOptionPane.YES_OPTION)
        return;
      trxFile.deleteBreakPointInBreakpointPanel(bp);

      createBkptButton.setEnabled(true);
      deleteBkptButton.setEnabled(false);

    }

  }

  /**
   * Action to be performed while the Delete All Breakpoint Button is pressed.
   * Provide its inner ( nested) class.
   */
  private class DeleteAllBreakpointAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public DeleteAllBreakpointAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_DELETE_ALL_BREAKPOINT"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/breakpoints_delete.png", 16, 16);

      putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e) {
      int option = WorkbenchOptionPane.showConfirmDialog(BLSDebugToolBar.this, Workbench.getLocalizer().getMessage(
          "CONFIRM_BRKPTS_DELETE"));
      if (option != JOptionPane.YES_OPTION)
        return;
      // Removes all breakpoints but leaves the create and delete buttons as they were, so they may
      // not match the current selection until it changes.
      trxFile.deleteAllBreakPointsInBreakpointPanel();
    }

  }

  /**
   * Action to be performed while the Close Button is pressed. Provide its inner
   * ( nested) class.
   */
  private class CloseAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public CloseAction() {
      this.putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_CLOSE"));
      Icon icon = WorkbenchIcons.CLOSE_ICON;
      this.putValue(SMALL_ICON, icon);
    }

    public void actionPerformed(ActionEvent e) {
      // Leaves debug mode and clears the action states before closing, so the editor does not keep
      // showing debug markers.
      trxFile.setDebugMode(false);
      trxFile.getTransaction().clearActionState();
      trxFile.getModel().refreshFrame();
      CentralDisplay.getInstance().closePane();
    }

  }

  /**
   * Action to be performed while the Export Session Button is pressed. Provide
   * its inner ( nested) class.
   */
  private class ExportSessionAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public ExportSessionAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_EXPORT_SESSION"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/Illuminator/images/ICON_SYSTEM_SAVE.gif", 16, 16);

      putValue(SMALL_ICON, icon);

    }

    public void actionPerformed(ActionEvent e) {
      // Execution not in background at all
      long debugSessionId;
      // Local timeout of 300000 ms (5 min) for the status fetch; it is not tied to the shared
      // timeout field.
      int actTimeout = 300000; // 5min standard timeout
      try {
        debugSessionId = trxFile.getTransaction().getDebugSession();
        // Default name is built from the transaction file name and the session id, for example a
        // session id of 42 gives "<name>_DebugSession_42.xml".
        String filename = FileConstants.getFileName(trxFile.getFileName()) + "_DebugSession_" + debugSessionId + ".xml";
        WorkbenchFileChooser chooser = WorkbenchFileChooser.getInstance();
        chooser.setSelectedFile(filename);
        chooser.setShowRunInBackground(false);

        int returnVal = chooser.showSaveDialog(WorkbenchFrame.getInstance());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          // Fetch the current debug session status
          Document result = ClientCatalogUtilities.checkDebugTransactionStatus(HostConnection.getServiceConnection(),
                                                                               actTimeout, debugSessionId, true, 0);

          File selectedFile = chooser.getSelectedFile();
          // Choosing a directory saves the default file name inside it, creating the directory
          // path first if needed.
          if (selectedFile.isDirectory()) {
            selectedFile.mkdirs();
            File file2 = new File(selectedFile, filename);
            selectedFile = file2;
          }

          String fn = selectedFile.getAbsolutePath();
          // Asks before overwriting only if the file already has content; a missing or empty file
          // is written without asking.
          if (!chooser.shouldAutoOverwrite()) {
            try {
              byte[] bytes = ClientCatalogUtilities.LocalFileSystemLoadBinary(fn);
              if (bytes != null && bytes.length > 0) {
                int option = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
                                                                                                          .getMessage("FILE_EXISTS_OVERWRITE",
                                                                                                                      new Object[] { selectedFile.getAbsolutePath() }));
                if (option != JOptionPane.YES_OPTION) {
                  return;
                }
              }
            }
            catch (FileNotFoundException fnfe) {
              ConsoleLogger.debug("FileNotFound On Overwrite check" + fnfe.getLocalizedMessage());
            }
            catch (Exception ex) {
              ConsoleLogger.warn("Error on local file check: " + ex.getLocalizedMessage());
            }
          }
          try {
            // The finally block turns the hourglass off even when the save fails.
            GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
            ClientCatalogUtilities.LocalFileSystemSave(fn, XMLHandler.outputXMLDoc(result));
          }
          finally {
            GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
          }
        }

      }
      catch (Exception ex) {
        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
        return;
      }

    }

  }

  /**
   * Action to be performed while the Restart Button is pressed. Provide its
   * inner ( nested) class.
   */
  private class RestartAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public RestartAction() {
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_RESTART"));

      Icon icon = WorkbenchIcons.LoadImageIcon(this, "/com/sap/xmii/bls/gui/workbench/icons/debug_reset.png", 16, 16);

      putValue(SMALL_ICON, icon);
    }

    /**
     * Restarts by clearing the action states and running the current file again with the values
     * shown here, passing the transaction's context as its parameters.
     */
    public void actionPerformed(ActionEvent e) {
      // Clears the action state and executes the transaction again in debug mode
      trxFile.getTransaction().clearActionState();
      trxFile.getModel().refreshFrame();

      Map<String, Object> extraMap = new HashMap<String, Object>();
      extraMap.put("ExecutionMode", 2);
      extraMap.put("LogLevel", LogLevel.DEBUG);
      extraMap.put("ParameterList", trxFile.getTransaction().getContext());
      TransactionActions.doAction(FileHolder.getInstance().getCurrentFile(),
                                  9, extraMap);
    }

  }

  /**
   * Sets the Status to be display in the status TextField and enablesKey
   * Buttons
   * 
   * @param status
   *          the new Status
   */
  public void setStatus(TransactionStates status) {
    // bEnable is true only for DEBUG_BREAK; it feeds the repaint check at the end.
    boolean bEnable = false;

    if (status == TransactionStates.DEBUG_BREAK)
      bEnable = true;

    statusLabel.setText(Workbench.getLocalizer().getMessage(status.getLocalizerKey()));

    // Continue and Step work only while halted at a break, Pause only while running; statuses not
    // listed keep the current states of these three buttons.
    if (status == TransactionStates.DEBUG_BREAK) {
      continueButton.setEnabled(true);
      stepButton.setEnabled(true);
      pauseButton.setEnabled(false);
    }
    else if (status == TransactionStates.DEBUGGING) {
      continueButton.setEnabled(false);
      stepButton.setEnabled(false);
      pauseButton.setEnabled(true);
    }
    else if (status == TransactionStates.DEBUG_SUCCEEDED || status == TransactionStates.DEBUG_TERMINATED) {
      continueButton.setEnabled(false);
      stepButton.setEnabled(false);
      pauseButton.setEnabled(false);
    }
    // While running or halted the first button terminates; in any other status it restarts.
    if (status == TransactionStates.DEBUG_BREAK || status == TransactionStates.DEBUGGING) {
      terminateButton.setAction(terminateAction);
      exportStatusButton.setEnabled(false);
    }
    else {
      terminateButton.setAction(restartAction);
      exportStatusButton.setEnabled(true);
    }

    // This overrides the export state just set, so export is enabled only after the session
    // succeeded or was terminated.
    boolean bExportEnabled = (status == TransactionStates.DEBUG_SUCCEEDED || status == TransactionStates.DEBUG_TERMINATED);
    exportStatusButton.setEnabled(bExportEnabled);

    // Repaints only when the halted state changes.
    if (enabled != bEnable) {
      enabled = bEnable;
      repaint();
    }

  }

  public Action getContinueAction() {
    return continueAction;
  }

  public Action getRestartAction() {
    return restartAction;
  }

  public Action getStepAction() {
    return stepAction;
  }

  /**
   * Puts the breakpoint buttons in the state for a selected action without a breakpoint.
   */
  public void EnableCreateBreakpointButton()
  {
    createBkptButton.setEnabled(true);
    deleteBkptButton.setEnabled(false);
  }

  /**
   * Puts the breakpoint buttons in the state for a selected action that already has a breakpoint.
   */
  public void DisableCreateBreakpointButton()
  {
    createBkptButton.setEnabled(false);
    deleteBkptButton.setEnabled(true);
  }
  
}
