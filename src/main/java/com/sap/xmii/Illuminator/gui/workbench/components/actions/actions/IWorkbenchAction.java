/*
 * Runs a workbench command through a fixed lifecycle, reporting progress and errors to the shared
 * status bar. actionPerformed picks the files to work on from the component that fired the event
 * and then calls execute. execute wraps the subclass's doWork, turning each kind of exception into
 * a dialog and a status line. finish closes the status-bar session, reports elapsed time, shows
 * any collected error messages and clears per-run state; it can be reached from a cancel, from
 * execute, or from a background ActionThreadCreator that a subclass starts in doWork.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.FileTree;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.Message;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.LayoutStatusBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 *
 * Abstract Action class that is used for all Actions that must be executed from the Workbench
 */
public abstract class IWorkbenchAction extends AbstractAction implements ActionListener {

	/**
	 * Files the action works on; null means none chosen yet, and finish resets it to null.
	 */
	protected WorkbenchHandle[] workHandles = null;

	/**
	 * Set by the cancel button or a CancelActionException; finish reads it before success to
	 * choose the cancelled message.
	 */
	protected boolean cancelExecution = false;

	/**
	 * Result of the last doWork, or false after any caught exception; finish uses it to choose
	 * between the completed and completed-with-errors messages.
	 */
	protected boolean success = true;


  public void execute(){
	  // Error messages are per run: the list is created once and emptied at the start of every
	  // later run.
	  if (errorMessages == null){
		  errorMessages = new ArrayList<Message>();
	  }else{
		  errorMessages.clear();
	  }


	  // Opens the status-bar session that finish closes with endSession.
	  WorkbenchFrame.getStatusBar().readySession(this);

	  // Locking on the shared status bar lets only one action run its doWork at a time.
	  synchronized (WorkbenchFrame.getStatusBar()) {

		  // Start time for the elapsed milliseconds shown by finish; for example, a start of 1000
		  // and a finish at 3500 reports "2500".
		  iStart = System.currentTimeMillis();

		  try{
  			  WorkbenchFrame.getStatusBar().appendText(
  					      Workbench.getLocalizer().getMessage("PROCESSING_ACTION_IN_WORKBENCH", new Object[]{ getDisplayClassName() }));

              // Subclasses that start a background thread return here before their work ends and
              // call finish themselves later.
              success = doWork();

		  	}catch (CancelActionException ex){

		  		ConsoleLogger.debug("CancelActionException caught");

		  		cancelExecution = true;

		  		// The cancelled message is chosen from cancelExecution, so setting success after
		  		// this call does not change it.
		  		finish();

		  		success = false;

		  	}catch(EndActionException ex){

		  		// The exception's text is shown and logged as is, and finish is not called on this
		  		// path.
		  		WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), ex.getMessage());

		  		WorkbenchFrame.getStatusBar().appendText(ex.getMessage());

		  		success = false;

		  	}catch (LHException e) {
		  		e.setLocale(

		  				Workbench.getLocalizer().getLocale());


		  		// Without a localized message, the error is looked up by the exception's key
		  		// instead.
		  		if (e.getLocalizedMessage() != null){

		  			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
		  		}else{
  		            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),Workbench.getLocalizer().getError(e.getKey()));

		  		}


		  		WorkbenchFrame.getStatusBar().appendText( Workbench.getLocalizer().getError(e.getKey()), e);
            ConsoleLogger.error(e.getLocalizedMessage());

		  		success = false;
		  	}catch(Throwable e){
		  		WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
		  		WorkbenchFrame.getStatusBar().appendText(e.getLocalizedMessage(), e);
		  		ConsoleLogger.error(e.getLocalizedMessage(), e);

		  		success = false;
		  	}finally{

		  		// Runs on every path, so a failed or cancelled doWork never leaves the busy cursor
		  		// on.
		  		GUIUtils.turnOffHourglass (WorkbenchFrame.getInstance()) ;

		  		GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
		  	}

	  }

  }

  /**
 * @return true if successful, false otherwise.
 */
protected abstract boolean doWork() throws Throwable;


  protected void finish() {
	  GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());

	  JMenuBar menuBar = WorkbenchFrame.getInstance().getJMenuBar();
	  // Re-enables the menu bar that actionPerformed disabled at the start of the run.
	  menuBar.setEnabled(true);

	  workHandles = null;
	  // Detaches every cancel-button listener added by ActionThreadCreator constructors during
	  // this run, so later clicks do not reach them.
	  for (ActionThreadCreator creator : cancelListeners) {
		  creator.cancelButton.removeActionListener(creator);
	  }
	  cancelListeners.clear();

	  String endMessage = "";
	  if (cancelExecution) {
		  endMessage = Workbench.getLocalizer().getMessage("ACTION_CANCELLED",
                                                             new Object[] { getDisplayClassName(),
                                                                            String.valueOf(System.currentTimeMillis() - iStart)
                                                                          });
	  } else if (success) {
		  endMessage = Workbench.getLocalizer().getMessage("ACTION_COMPLETED", new Object[] {getDisplayClassName(),
                                                                                             String.valueOf(System.currentTimeMillis() - iStart)
                                                                                            });
	  } else {
		  endMessage = Workbench.getLocalizer().getMessage("ACTION_COMPLETED_ERRORS", new Object[] {getDisplayClassName(),
                                                                                                    String.valueOf(System.currentTimeMillis() - iStart)
                                                                                                   });
      }

      WorkbenchFrame.getStatusBar().refreshLayout(false);
      // Closes the session opened by readySession in execute.
      WorkbenchFrame.getStatusBar().endSession(this);

      WorkbenchFrame.getStatusBar().appendText(endMessage);


	  if(HostConnection.isAccessible()){
	      WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), endMessage);
	  }


      if (errorMessages == null){
              return;
      } //no error messages to generate
      int iMsgs = errorMessages.size();
      // One collected error is shown alone; several are joined one per line into a single dialog,
      // for example three errors give a three-line message.
      if (iMsgs == 1){

          Message message = errorMessages.get(0);
          String msg = String.valueOf(errorMessages.get(0));
          WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),msg);
      }else if (iMsgs > 1){

    	  StringBuffer msgs = new StringBuffer();

          for (Iterator i = errorMessages.iterator(); i.hasNext();){
              Message msg = (Message) i.next();
              msgs.append(String.valueOf(msg));
              msgs.append("\n");
            }
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), msgs.toString());
      }
      // Cleared here so the next run starts as not cancelled.
      cancelExecution = false;
  }

  public void setWorkHandles(WorkbenchHandle[] objects) {
    this.workHandles = objects;
  }

  public void setWorkHandle(WorkbenchHandle obj) {
    this.workHandles = new WorkbenchHandle[] { obj };
  }

  public void setLastSelectedTreePath(TreePath path){
      this.lastSelectedTreePath = path;
  }

  private Component focusedComponent = null;

  /**
   * Uses the event's source as the component to take the files from; the source must be a
   * Component.
   */
  public void actionPerformed(ActionEvent e) {

	  JMenuBar menuBar = WorkbenchFrame.getInstance().getJMenuBar();

      menuBar.setEnabled(false);

	  focusedComponent = (Component)e.getSource();


	  //When the main canvas has the focus, work on the current file.
	  Component mainCanvasFocus = MainBrowserPane.getInstance().getFocusableComponent();
	  // A file tree supplies its own selection; a tab pane or the main canvas means the file
	  // currently open.
	  if(focusedComponent instanceof FileTree){
	      workHandles = ((FileTree)focusedComponent).getSelectedHandles();
	  }else if (focusedComponent instanceof WorkbenchTabbedPane){
	      setWorkHandle(FileHolder.getInstance().getCurrentFile());
	  }else if (focusedComponent.equals(mainCanvasFocus)){
              setWorkHandle(FileHolder.getInstance().getCurrentFile());

      }


	  // Defaults the parent window to the main frame when no caller set one.
	  if (parentWindow == null){
	      parentWindow = WorkbenchFrame.getInstance();
	  }

	  //A click on the status bar's cancel button finishes the action as cancelled
	  if (e.getSource() == WorkbenchFrame.getStatusBar().getCancelButton()) {

		  cancelExecution = true;

		  finish();
	  } else {

		   // Handles found above, or set earlier by a caller, take priority. The browser selection
		   // is used only as a fallback. Handles are cleared when a run finishes, so the next run
		   // does not reuse them.
		   if(workHandles == null){

		       setWorkHandles(FileBrowser.getInstance().getSelectedHandles());
		   }

		   // Records the browser's selected path on every run, whatever handles were chosen.
		   setLastSelectedTreePath(FileBrowser.getInstance().getSelectionPath());


           execute();

	  }


  }

  /**
   * Background worker whose cancel-button clicks flag the action as cancelled and interrupt the
   * worker.
   */
  protected class ActionThreadCreator extends ThreadCreator implements ActionListener{

	  JButton cancelButton = null;

	  public ActionThreadCreator(){
			 cancelButton = WorkbenchFrame.getStatusBar().getCancelButton();

			 // The listener is added in each constructor and removed when the action finishes.
			 cancelButton.addActionListener(this);
			 cancelListeners.add(this);

	  }

	  /**
	   * Uses the given button in place of the status bar's cancel button; the listener is
	   * registered the same way.
	   */
	  public ActionThreadCreator(JButton cancelButton){
		 this.cancelButton = cancelButton;

		 this.cancelButton.addActionListener(this);
		 cancelListeners.add(this);

	  }

	  /**
	   * Returns null here; subclasses override it with the work to run.
	   */
	  public Object construct(){
		  return null;
	  }

	  public void actionPerformed(ActionEvent e){
		  if(e.getSource() == cancelButton){
			  cancelExecution = true;

			  // Only interrupts the worker; ending the action is left to the worker's own
			  // completion code.
			  interrupt();
		  }
	  }

	  /**
	   * With threads true the worker runs in the background and start returns at once; otherwise
	   * start waits for it to finish.
	   */
	  public void start(){
		  GUIUtils.turnOnHourglass(WorkbenchFrame.getInstance());

	       if(threads){
				   super.start();
		      }else{
				   super.startAndWait();
		      }

	  }
  }

  /**
   * Check if the given fileHandle is loaded and changed,
   * If changed, prompt to save it.
   * @param fileHandle   IFileInfo to use for checking if saving is needed
   *                     based on if loaded and hasChanges are true
   * @return boolean - true iff the user chose to save the changes and the file was saved,
   *                   false otherwise
   */
  protected static boolean checkSaveOnFile(IFileInfo fileHandle )
      throws Throwable
  {
      // A null, unloaded or unchanged file is never prompted for and gives false; only a YES
      // answer followed by a save gives true.
      if (fileHandle == null) return false;
      // only if loaded and hasChanges, prompt to change
      if (fileHandle.isLoaded() && fileHandle.hasChanges()) {
          int dialogResult = WorkbenchOptionPane.showConfirmDialog(WorkbenchFrame.getInstance(),
                  Workbench.getLocalizer().getMessage("SAVE_CHANGES_PATH", new Object[] { fileHandle.getFullName() }));
          if (JOptionPane.YES_OPTION == dialogResult) {
              // Any failure while saving is passed to the caller.
              fileHandle.save();
              return true;
          } else {
              return false;
          }
      }
      return false;
  }

  /**
   * Checks the given files for unsaved changes through WorkbenchUtils.
   * @param files Collection of IFileInfo objects
   * @return boolean - the result of WorkbenchUtils.checkSaveOnFiles
   */
  protected static boolean checkSaveOnFiles(Collection files)
      throws Throwable
  {
      return WorkbenchUtils.checkSaveOnFiles( files);
  }

  private long iStart = 0l;

  /**
   * Workers created during the current run, held so that finish can detach them from their cancel
   * buttons.
   */
  private final List<ActionThreadCreator> cancelListeners = new ArrayList<ActionThreadCreator>();


  /**
   * Error messages collected during one run and shown together by finish; null until the first
   * execute.
   */
  protected List<Message> errorMessages = null;

  protected void addMessage(String msg) {
      // The argument is a localizer key, not display text; the result goes only to the status bar
      // and is never shown by finish.
      msg = Workbench.getLocalizer().getMessage(msg);
      Message mMsg = LayoutStatusBar.createMessage(msg,"",false);
      WorkbenchFrame.getStatusBar().appendText(mMsg);
  }

  protected void addMessage(String msg, String detail, boolean isError) {
      Message mMsg = LayoutStatusBar.createMessage(msg, detail, isError);
      WorkbenchFrame.getStatusBar().appendText(mMsg);
      // Only error messages are collected for the dialogs shown by finish.
      if (isError) {
          errorMessages.add(mMsg);
      }
  }

  protected void addErrorMessage(String msg, String detail) {
	  // The message is shown in the status bar and also collected for finish.
	  Message mMsg = LayoutStatusBar.createMessage(msg, "", true);
      WorkbenchFrame.getStatusBar().appendText(mMsg);
      errorMessages.add(mMsg);
  }

  protected void addErrorMessage(Throwable t) {
      Message mMsg = null;
      if (t instanceof LHException){
          ((LHException)t).setLocale(
                        Workbench.getLocalizer().getLocale());
      }
      // An interrupted worker is reported with the cancelled text, as a non-error, and is not
      // collected.
      if (t instanceof InterruptedException){
    	  String endMessage = Workbench.getLocalizer().getMessage("ACTION_CANCELLED",
                                                                   new Object[] { getDisplayClassName(),
                                                                                  String.valueOf(System.currentTimeMillis() - iStart)
                                                                                });

          mMsg = LayoutStatusBar.createMessage(endMessage,
                                               endMessage,
                                               false);
      }else{
          // Other throwables show their message, with the stack trace as detail, and are collected
          // for finish.
          mMsg = LayoutStatusBar.createMessage(t.getMessage(), StringUtil.getStackAsString(t), true);
          errorMessages.add(mMsg);
      }
      WorkbenchFrame.getStatusBar().appendText(mMsg);
  }

  protected void addErrorMessage(String msg, Throwable t) {
      Message mMsg = null;
      if (t instanceof LHException){
          ((LHException)t).setLocale(
                        Workbench.getLocalizer().getLocale());
      }
      // Same rules as the single-argument form, but the caller's text becomes the message.
      if (t instanceof InterruptedException){
          String endMessage = Workbench.getLocalizer().getMessage("ACTION_CANCELLED",
                                                                  new Object[] { getDisplayClassName(),
                                                                                 String.valueOf(System.currentTimeMillis() - iStart)
                                                                                });

          mMsg = LayoutStatusBar.createMessage(msg,
                                               endMessage,
                                               false);
      }else{
          mMsg = LayoutStatusBar.createMessage(msg, StringUtil.getStackAsString(t), true);
          errorMessages.add(mMsg);
      }
      WorkbenchFrame.getStatusBar().appendText(mMsg);
  }

  protected String getDisplayClassName() {
      String name = null;
      // Falls back from the action's NAME to the class name and then to a localized label, taking
      // the first one that is not null.
      name = (String) getValue(Action.NAME);
      if (name == null)
    	  name = Utils.getFinalClassName(this);
      if (name == null)
    	  name = Workbench.getLocalizer().getLabel("XMEN_ACTION");
      return name;
  }


  private Component parentWindow = null;

  /**
   * Default true, so workers run in the background unless a caller turns it off.
   */
  private boolean threads = true;

  private TreePath lastSelectedTreePath = null;

  public void setParentWindow(Component parentWindow){
      this.parentWindow = parentWindow;
  }

  public Component getParentWindow(){
      return parentWindow;
  }

  public void setThreads(boolean threadFlag){
      threads = threadFlag;
  }

  public boolean isThreads(){
      return threads;
  }

  public TreePath getLastSelectedTreePath(){
      return lastSelectedTreePath;
    }

    /**
     * Used by worker completion code to check construct's result: an interruption counts as an
     * error with no dialog, any other Throwable shows an error dialog, and any other value gives
     * false.
     */
    public static boolean checkObjectForError(Object obj) {
		if (obj instanceof InterruptedException){
			ConsoleLogger.debug("Cancelled..");
			return true;
		}else if (obj instanceof Throwable){
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)obj);
			return true;
		}
		return false;

  }


}
