/*
 * Edits a list of scheduler jobs stored as XML content, with a job list and New/Delete/Help/Deploy
 * buttons on the left and fields for the selected job on the right. populate parses the XML into
 * Job objects held by a list model. Selecting a row calls setJob, which copies that job into the
 * fields and picks a transaction or query extra panel. Field listeners write edits back into the
 * selected job and fire change events that mark the parent file as changed. Saving and deploying
 * both validate every job first and then serialize the list with JobUtils.toXML. The shared
 * listenersEnabled flag must be off while fields are filled by code, or the fields would write
 * back into the job.
 */
package com.sap.xmii.xacute.scheduler.template;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.CronTime;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobState;
import com.sap.xmii.scheduler.JobUtils;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.scheduler.PatternEditorDialog;
import com.sap.xmii.xacute.scheduler.ShowExampleDialog;
import com.sap.xmii.xacute.scheduler.TemplateTaskInfo;
import com.sap.xmii.xacute.scheduler.TransactionTaskInfo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import org.w3c.dom.Document;

/**
 * Owns one job list model and one set of editor fields; the right-hand fields always show
 * whichever row is selected in jobList.
 */
@SuppressWarnings("unchecked")
public class ScheduleTemplateEditorPanel extends JPanel {
  private static final long serialVersionUID = 5131537904920978654L;

  private JList jobList;

  /**
   * Holds the Job objects themselves; the JList displays only their names through
   * SchedulerListModel.getElementAt.
   */
  private SchedulerListModel jobListModel;

  /**
   * Created on the first add, so it stays null until a listener is registered; fireJobListChange
   * treats null as no listeners.
   */
  private List<JobListChangeListener> changeListeners;

  private JTextField nameField;

  private JTextArea descriptionField;

  private JComboBox credentialAliasBox;

  private FileLoaderPanel associatedFileField;

  private JTextField patternField;

  private JButton patternEditorButton;

  private JButton exampleScheduleButton;

  private JLabel validityLabel;

  private JButton newButton;

  private JButton deleteButton;

  private JButton deployJobsButton;

  private JButton helpButton;

  /**
   * Gates the field listeners; when false, typing in the right panel does not touch any job, for
   * example when nothing is selected or the file is read-only.
   */
  protected boolean rightPanelEnabled = true;

  /**
   * Starts at -1 so the first measured label width replaces it; only layoutRightPanel raises it,
   * from the credential alias label.
   */
  protected int maxLabelWidth = -1;

  protected static final int standardWidth = 350;

  protected static final Insets standardInsets = new Insets(4, 8, 4, 8);

  /**
   * Type-specific panel chosen by setJob, either the transaction panel or the query caching panel;
   * layoutRightPanel places it under the common fields.
   */
  private AbstractEditorPanel extraPanel;

  /**
   * Null when the no-argument constructor is used on its own; every use checks for null, and with
   * no file, change marking and the read-only handling are skipped.
   */
  private AbstractFileInfo parentFile;

  /**
   * Runs the no-argument constructor first so all components exist before the file's read-only
   * state and content are applied.
   */
  public ScheduleTemplateEditorPanel(AbstractFileInfo file) {
    this();
    parentFile = file;
    // For a read-only file, setEnabledBasedOnReadOnly(false) turns off every control.
    // setRightPanelEnabled and setExtraPanelEnabled then keep forcing false for this file.
    parentFile.setFilePanelEnabled(true);
    if (parentFile.isReadOnly()) {
      setEnabledBasedOnReadOnly(false);
      setRightPanelEnabled(false);
    }
    // Only UserContentInfo carries stored content; other file types start with an empty job list.
    if (file instanceof UserContentInfo) {
      String incoming = ((UserContentInfo) file).getContent();
      populate(incoming);
    }
    // Gives the file picker the project of the edited file as its base.
    associatedFileField.setBaseProject(file.getProject());
  }

  /**
   * Builds every component and wires its listener, then lays out the panel and loads credential
   * aliases; the right panel starts disabled until a job is selected.
   */
  public ScheduleTemplateEditorPanel() {
    jobListModel = new SchedulerListModel();
    jobList = new JList(jobListModel);
    jobList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Any add, remove or change in the model refreshes the Delete button and marks the parent file
    // changed.
    jobListModel.addListDataListener(new ListDataListener() {
      private void update(ListDataEvent e) {
        updateButtonState();
      }

      public void contentsChanged(ListDataEvent e) {
        update(e);
      }

      public void intervalAdded(ListDataEvent e) {
        update(e);
      }

      public void intervalRemoved(ListDataEvent e) {
        update(e);
      }
    });
    // Fires when refreshJobList swaps the list model, so button state also follows model
    // replacement and not only content events.
    jobList.addPropertyChangeListener("model", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        updateButtonState();
      }
    });
    // Loads the selected job into the fields. Adjusting events are skipped so a drag loads only
    // once. Events while listeners are off are skipped so that code-driven reselection, as in
    // refreshJobList, does not reload fields during an edit.
    jobList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
          return;
        if (!ScheduleTemplateEditorPanel.this.listenersEnabled)
          return;
        int idx = jobList.getSelectedIndex();
        if (idx > -1) {
          Job job = jobListModel.getJobAt(idx);
          setJob(job);
        }
        else {
          setJob(null);
        }
      }
    });
    // Width in text columns, shared by the name field and the file loader.
    int textFieldWidth = 30;
    nameField = new JTextField(textFieldWidth);
    nameField.getDocument().addDocumentListener(new DocumentListener() {
      /**
       * Copies the name field's text into the selected job.
       */
      private void update(DocumentEvent e) {
        // Both checks are needed: rightPanelEnabled is false with no selection, and
        // listenersEnabled is false while setJob fills the field by code.
        if (!rightPanelEnabled)
          return;
        if (!listenersEnabled)
          return;
        try {
          String text = e.getDocument().getText(0, e.getDocument().getLength());
          if (text == null)
            text = "";
          Job job = getJob();
          if (job != null) {
            job.setName(text);
          }
          // The list shows job names, so after a rename refreshJobList redraws the list, with the
          // selection kept and listeners off.
          fireJobListChange();
          refreshJobList();
        }
        catch (BadLocationException ex) {
          ConsoleLogger.error(ex);
        }
      }

      public void changedUpdate(DocumentEvent e) {
        update(e);
      }

      public void insertUpdate(DocumentEvent e) {
        update(e);
      }

      public void removeUpdate(DocumentEvent e) {
        update(e);
      }
    });
    descriptionField = new CustomTextArea();
    descriptionField.getDocument().addDocumentListener(new DocumentListener() {
      /**
       * Copies the description field's text into the selected job.
       */
      private void update(DocumentEvent e) {
        if (!rightPanelEnabled)
          return;
        if (!listenersEnabled)
          return;
        try {
          String text = e.getDocument().getText(0, e.getDocument().getLength());
          if (text == null)
            text = "";
          Job job = getJob();
          if (job != null) {
            job.setDescription(text);
          }
          // The description does not appear in the list, so unlike the name only the change event
          // is fired.
          fireJobListChange();
        }
        catch (BadLocationException ex) {
          ConsoleLogger.error(ex);
        }
      }

      public void changedUpdate(DocumentEvent e) {
        update(e);
      }

      public void insertUpdate(DocumentEvent e) {
        update(e);
      }

      public void removeUpdate(DocumentEvent e) {
        update(e);
      }
    });
    credentialAliasBox = new WorkbenchComboBox();
    // Combo box changes fire action events; the chosen alias string is stored on the selected job.
    // The blank first entry added by loadCredentialAliasList stands for no alias.
    credentialAliasBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!rightPanelEnabled)
          return;
        if (!listenersEnabled)
          return;
        String item = String.valueOf(((JComboBox) e.getSource()).getSelectedItem());
        if (item == null)
          item = "";
        Job job = getJob();
        if (job != null) {
          job.setCredentialAlias(item);
        }
        fireJobListChange();
      }
    });
    patternField = new JTextField(10);
    // Six-field cron-style pattern used as the initial text before any job is loaded.
    patternField.setText("0 * * * * *");
    patternField.getDocument().addDocumentListener(new DocumentListener() {
      /**
       * Applies the pattern field's text to the selected job and shows whether it is a valid cron pattern.
       */
      private void update(DocumentEvent e) {
        if (!rightPanelEnabled)
          return;
        if (!listenersEnabled)
          return;
        try {
          String text = e.getDocument().getText(0, e.getDocument().getLength());
          Job job = getJob();
          if (job != null) {
            try {
              // An empty field clears the job's pattern instead of parsing it; validateJob later
              // rejects a job whose pattern is empty.
              if (StringUtil.isNullOrEmpty(text))
                job.clearPattern();
              else
                job.setPattern(text);
              // A null label text hides any earlier invalid-pattern message.
              validityLabel.setText(null);
            }
            catch (CronException ex) {
              ConsoleLogger.warn("invalid pattern: " + text + ", " + ex.getLocalizedMessage());
              validityLabel.setText(Workbench.getLocalizer().getError("INVALID_CRON_PATTERN"));
            }
          }
          fireJobListChange();
        }
        catch (Exception ex) {
          ConsoleLogger.error(ex);
        }
      }

      public void changedUpdate(DocumentEvent e) {
        update(e);
      }

      public void insertUpdate(DocumentEvent e) {
        update(e);
      }

      public void removeUpdate(DocumentEvent e) {
        update(e);
      }
    });
    // Shows the path of the transaction or query the job runs; the document listener below writes
    // the typed or chosen path into the job.
    associatedFileField = new FileLoaderPanel(textFieldWidth, 1);
    associatedFileField.lockdownComponent();
    associatedFileField.setIncludeFileExtOnSelection(true);
    associatedFileField.getFilePathField().getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        update(e);
      }

      public void insertUpdate(DocumentEvent e) {
        update(e);
      }

      public void removeUpdate(DocumentEvent e) {
        update(e);
      }

      private void update(DocumentEvent e) {
        try {
          // Only listenersEnabled is checked here, not rightPanelEnabled.
          if (!listenersEnabled)
            return;
          String txt = e.getDocument().getText(0, e.getDocument().getLength());
          if (txt == null)
            txt = "";
          Job job = getJob();
          if (job != null) {
            // The path is stored both as the job's full path and as its "transaction" parameter.
            // setJobMap then passes the current path text and the job to the extra panel.
            job.setFullPath(txt);
            job.getParameters().put("transaction", txt);
            setJobMap(job);
          }
          fireJobListChange();
        }
        catch (BadLocationException ex) {

        }
      }
    });
    // Each button takes its label, icon and behaviour from one of the inner action classes below.
    patternEditorButton = new JButton(new LaunchPatternEditor());
    exampleScheduleButton = new JButton(new ShowExample());
    validityLabel = new JLabel();
    validityLabel.setForeground(Color.RED);
    newButton = new JButton(new NewJobButton());
    deleteButton = new JButton(new DeleteJobButton());
    helpButton = new JButton(new HelpJobButton());
    deployJobsButton = new JButton(new DeployJobsAction());
    // Layout must come first because it creates the scroll pane that refreshJobList uses, and it
    // leaves the right panel disabled.
    layoutComponents();
    try {
      // Asks the server for BLS credential aliases; on failure an error dialog is shown and
      // construction continues.
      loadCredentialAliasList();
    }
    catch (Exception ex) {
      WorkbenchOptionPane.showErrorDialog(this, ex);
    }
    // Every job edit fired through fireJobListChange marks the parent file as changed.
    addJobListChangeListener(new JobListChangeListener() {
      public void jobChanged(JobEvent e) {
        if (parentFile != null)
          parentFile.setHasChanges(true);
      }
    });
  }

  /**
   * Recreated on every layout pass; refreshJobList puts the list back into it.
   */
  private JScrollPane jobListPane = null;

  /**
   * Three stacked rows with vertical weights 0.8, 0.2 and 0.05: the scrolling job list, the
   * New/Delete/Help row, and the centred Deploy button at the bottom.
   */
  private JPanel layoutLeftPanel() {
    jobListPane = new WorkbenchScrollPane(jobList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1.0;
    c.weighty = 0.8;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridy = 0;
    panel.add(jobListPane, c);
    c.gridy++;
    c.weightx = 1.0;
    c.weighty = 0.2;
    c.fill = GridBagConstraints.BOTH;
    JPanel subPanel = new JPanel(new FlowLayout());
    subPanel.add(newButton);
    subPanel.add(deleteButton);
    subPanel.add(helpButton);
    panel.add(subPanel, c);
    c.gridy++;
    c.weightx = 1.0;
    c.weighty = 0.05;
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.NONE;
    panel.add(deployJobsButton, c);
    return panel;
  }

  /**
   * Lays out label and field pairs in a grid: name, description, file, credential alias, then the
   * pattern row with its editor and example buttons and the validity label. The description spans
   * two grid rows, so gridy advances by 2 after it. The common fields sit at the top of a
   * BorderLayout, and the current extra panel fills the centre.
   */
  private JPanel layoutRightPanel() {
    JPanel topPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.insets = standardInsets;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameField), c);
    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    topPanel.add(nameField, c);
    c.gridy++;
    c.weighty = 0.1;
    c.weightx = 0.0;
    c.gridheight = 2;
    c.fill = GridBagConstraints.NONE;
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", descriptionField), c);
    c.weightx = 0.9;
    c.fill = GridBagConstraints.BOTH;
    JScrollPane pane = new WorkbenchScrollPane(descriptionField);
    pane.setVerticalScrollBarPolicy(
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    pane.setHorizontalScrollBarPolicy(
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    pane.setPreferredSize(new Dimension(200, 100));
    topPanel.add(pane, c);
    c.gridy += 2;
    c.weighty = 0.0;
    c.gridheight = 1;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FILE", associatedFileField), c);
    topPanel.add(associatedFileField, c);
    c.gridy++;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    JLabel credLabel = Workbench.getLocalizer().getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox);
    // Records the widest label seen so far; only the credential label is measured.
    int credWidth = credLabel.getPreferredSize().width;
    if (credWidth > maxLabelWidth)
      maxLabelWidth = credWidth;
    topPanel.add(credLabel, c);
    c.weightx = 0.9;
    c.fill = GridBagConstraints.NONE;
    topPanel.add(credentialAliasBox, c);
    c.gridy++;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PATTERN", patternField), c);
    JPanel subpanel = new JPanel(new GridBagLayout());
    GridBagConstraints d = new GridBagConstraints();
    d.insets = new Insets(0, 0, 0, 4);
    d.weightx = 0.8;
    d.fill = GridBagConstraints.HORIZONTAL;
    subpanel.add(patternField, d);
    d.weightx = 0.1;
    d.fill = GridBagConstraints.NONE;
    subpanel.add(patternEditorButton, d);
    subpanel.add(exampleScheduleButton, d);
    subpanel.add(validityLabel, d);
    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    topPanel.add(subpanel, c);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(topPanel, BorderLayout.BEFORE_FIRST_LINE);
    // Reads the extraPanel field through getExtraPanel, so setJob must choose the panel before
    // calling layoutComponents.
    JPanel extraPanel = getExtraPanel();
    if (extraPanel != null)
      panel.add(extraPanel, BorderLayout.CENTER);
    return panel;
  }

  /**
   * Rebuilds the whole panel from scratch each time, which is how a newly chosen extra panel
   * becomes visible. It ends by disabling the right panel, so callers must re-enable it
   * afterwards, as setJob does.
   */
  private void layoutComponents() {
    removeAll();
    JPanel leftPanel = layoutLeftPanel();
    JPanel rightPanel = layoutRightPanel();
    leftPanel.setPreferredSize(new Dimension(300,500));
    rightPanel.setPreferredSize(new Dimension(325,500));
    rightPanel.setMaximumSize(new Dimension(500, 500));
    setLayout(new BorderLayout());
    add(leftPanel, BorderLayout.BEFORE_LINE_BEGINS);
    add(rightPanel, BorderLayout.CENTER);
    setRightPanelEnabled(false);
  }

  /**
   * Delete is enabled only when rows exist and the file is writable. Any model change also marks
   * the parent file changed.
   */
  private void updateButtonState() {
    boolean hasValues = jobList.getModel().getSize() > 0;
    if (parentFile != null && !parentFile.isReadOnly())
      deleteButton.setEnabled(hasValues);
    if (parentFile != null) {
      parentFile.setHasChanges(true);
    }
  }

  /**
   * Tries Job_Name_0, then Job_Name_1 and so on until checkJobName finds no match. With Job_Name_0
   * and Job_Name_1 already in the list, it returns Job_Name_2.
   */
  private String getDefaultJobName() {
    String defaultJobName = "Job_Name";
    String newName = defaultJobName + "_0";
    int iter = 0;
    while (checkJobName(newName)) {
      iter++;
      newName = defaultJobName + "_" + iter;
    }
    return newName;
  }

  /**
   * Shared by all field listeners and the selection listener; code that fills fields or reselects
   * rows turns it off and then back on.
   */
  protected boolean listenersEnabled = true;

  private void setListenersEnabled(boolean b) {
    this.listenersEnabled = b;
  }

  /**
   * Exact, case-sensitive match against every row's name; true means the name is taken.
   */
  private boolean checkJobName(String jobName) {
    List<Object> rows = jobListModel.getRows();
    Iterator iter = rows.iterator();
    while (iter.hasNext()) {
      Job job = (Job) iter.next();
      if (job.getName().equals(jobName))
        return true;
    }
    return false;
  }

  /**
   * Returns true when no initial list has been loaded or the name is null. Otherwise it reports
   * whether the name was among the jobs passed to setJobs.
   */
  private boolean checkInitialJobList(String selectedJobName) {
    // jobs not loaded yet
    if (initialJobList == null || selectedJobName == null)
      return true;
    boolean found = false;
    for (Job iterJob : initialJobList) {
      if (selectedJobName.equals(iterJob.getName())) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Listeners are turned off first so that setting the field texts does not write back into the
   * job or fire change events. A null job clears every field and disables the right panel. A
   * non-null job fills the fields and picks the extra panel from its worker class.
   */
  protected void setJob(Job job) {
    setListenersEnabled(false);
    if (job == null) {
      rightPanelEnabled = false;

      nameField.setText("");
      descriptionField.setText("");
      associatedFileField.getFilePathField().setText("");
      // Index 0 is the blank alias entry inserted by loadCredentialAliasList.
      credentialAliasBox.setSelectedIndex(0);
      patternField.setText("* * * * * *");

      setJobMap(null);

      setRightPanelEnabled(false);
    }
    else {
      nameField.setText(job.getName());
      descriptionField.setText(job.getDescription());
      credentialAliasBox.setSelectedItem(job.getCredentialAlias());
      // The file shown falls back from the full path to the "transaction" parameter and then to
      // the "querytemplate" parameter, so jobs that store only the parameter still display their
      // file.
      String file = job.getFullPath();
      if (StringUtil.isNullOrEmpty(file)) {
        file = job.getParameters().get("transaction");
      }
      if (StringUtil.isNullOrEmpty(file)) {
        file = job.getParameters().get("querytemplate");
      }
      associatedFileField.getFilePathField().setText(file);
      patternField.setText(job.getPattern());

      // Only the transaction worker class gets the transaction panel; any other worker class gets
      // the query caching panel. Each panel is created once and reused through setup.
      if (job.getWorkerClassName().equals(TransactionTaskInfo.getWorkerClassName())) {
        if (trxPanel == null)
          trxPanel = new TransactionScheduleEditorPanel(this);
        else
          trxPanel.setup(this);
        extraPanel = trxPanel;
        associatedFileField.setClassType("Transaction");
      }
      else {
        if (queryPanel == null)
          queryPanel = new QueryCachingSchedulerPanel(this);
        else
          queryPanel.setup(this);
        extraPanel = queryPanel;
        associatedFileField.setClassType("Query");
      }
      setJobMap(job);
    }
    // Needed so the newly chosen extra panel is placed. layoutComponents disables the right panel,
    // so it is re-enabled after listeners come back on.
    layoutComponents();
    setListenersEnabled(true);
    setRightPanelEnabled(job != null);
    WorkbenchFrame.getInstance().validate();
  }

  private TransactionScheduleEditorPanel trxPanel = null;

  private QueryCachingSchedulerPanel queryPanel = null;

  /**
   * A read-only parent file forces false. Only the right-hand fields and the extra panel are
   * affected; the file loader and the left buttons keep their state.
   */
  protected void setRightPanelEnabled(boolean val) {
    if (parentFile != null && parentFile.isReadOnly())
      val = false;
    this.rightPanelEnabled = val;
    nameField.setEnabled(val);
    descriptionField.setEnabled(val);
    credentialAliasBox.setEnabled(val);
    patternField.setEnabled(val);
    patternEditorButton.setEnabled(val);
    exampleScheduleButton.setEnabled(val);
    setExtraPanelEnabled(val);
    invalidate();
  }

  /**
   * Covers the left-side buttons and the file loader as well as the right-hand fields; used for
   * read-only files.
   */
  protected void setEnabledBasedOnReadOnly(boolean val) {
    deleteButton.setEnabled(val);
    deployJobsButton.setEnabled(val);
    helpButton.setEnabled(val);
    newButton.setEnabled(val);
    nameField.setEnabled(val);
    descriptionField.setEnabled(val);
    credentialAliasBox.setEnabled(val);
    patternField.setEnabled(val);
    patternEditorButton.setEnabled(val);
    exampleScheduleButton.setEnabled(val);
    associatedFileField.setEnabled(val);
  }

  protected void setExtraPanelEnabled(boolean val) {
    if (parentFile != null && parentFile.isReadOnly())
      val = false;
    if (extraPanel != null)
      extraPanel.setEnabled(val);
  }

  /**
   * Returns the Job behind the selected row, or null when nothing is selected or the row holds
   * something that is not a Job.
   */
  protected Job getJob() {
    int idx = jobList.getSelectedIndex();
    if (idx > -1) {
      return jobListModel.getJobAt(idx);
    }
    return null;
  }

  public JList getUIJobList() {
    return jobList;
  }

  protected JPanel getExtraPanel() {
    return extraPanel;
  }

  /**
   * Passes the file path text first and then the job, which may be null, to the extra panel;
   * nothing happens if no extra panel has been chosen yet.
   */
  private void setJobMap(Job job) {
    if (extraPanel != null) {
      extraPanel.setAssociatedFile(associatedFileField.getFilePathField().getText());
      extraPanel.setJobMap(job);
    }
  }

  /**
   * Returns the model's rows directly; they are the same Job objects the editor changes.
   */
  public List<Job> getJobs() {
    return jobListModel.getRows();
  }

  /**
   * Snapshot of the jobs last given to setJobs; checkInitialJobList reads it.
   */
  private Job[] initialJobList = null;

  /**
   * Replaces every row with the given jobs. The first row is selected only when the panel is
   * visible; otherwise the right panel is enabled with nothing loaded.
   */
  public void setJobs(List<Job> jobs) {
    jobListModel.removeAll();
    initialJobList = jobs.toArray(new Job[0]);
    jobListModel.add(initialJobList);
    if (jobs.size() > 0) {
      setRightPanelEnabled(true);
      if (isVisible()) {
        jobList.setSelectedIndex(0);
      }
    }
    else {
      setRightPanelEnabled(false);
    }
  }

  /**
   * The blank entry inserted at index 0 is selected by default and means the job uses no
   * credential alias.
   */
  protected void loadCredentialAliasList() throws Exception {
    String[] credentials = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), CredentialType.BLS);
    DefaultComboBoxModel model = new DefaultComboBoxModel(credentials);
    model.insertElementAt("", 0);
    credentialAliasBox.setModel(model);
    credentialAliasBox.setSelectedIndex(0);
  }

  /**
   * Checks every job and keeps only the last failure. A name counts as a duplicate only if an
   * earlier job with that name already passed validateJob. For rows A (missing path), B, A, the
   * first A fails, so the second A is checked normally. On failure the last error is shown, and
   * the bad row is selected and loaded; false is returned.
   */
  protected boolean validateJobs() throws LHException {
    List<Job> localJobList = jobListModel.getRows();
    Exception lastError = null;
    Job lastBadJob = null;
    Map<String, Job> jobNames = new HashMap<String, Job>();
    int badIdx = -1;
    int i = 0;
    for (Iterator<Job> iter = localJobList.iterator(); iter.hasNext();) {
      Job job = iter.next();
      try {
        if (job != null) {
          // The duplicate check runs before validateJob, so a second job with a used name reports
          // the duplicate and not its own field errors.
          if (jobNames.containsKey(job.getName())) {
            throw new LHException("DUPLICATE_JOB_NAMES_NOT_ALLOWED", job.getName());
          }
          validateJob(job);
          jobNames.put(job.getName(), job);
        }
      } catch (Exception ex) {
        lastBadJob = job;
        lastError = ex;
        badIdx = i;
      }
      i++;
    }

    if (lastBadJob != null) {
      WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), lastError);
      jobList.setSelectedIndex(badIdx);
      setJob(lastBadJob);
      return false;
    }
    return true;
  }

  /**
   * Checks in order: job present, name set, full path set, pattern set, and pattern parsable by
   * CronTime. The first failing check throws, so only one problem is reported per job.
   */
  protected void validateJob(Job job) throws LHException {
    if (job == null)
      throw new LHException("NO_TASK_FOUND");
    if (StringUtil.isNullOrEmpty(job.getName())) {
      throw new LHException("TASK_NAME_IS_NOT_DEFINED", job.getName());
    }
    if (StringUtil.isNullOrEmpty(job.getFullPath())) {
      throw new LHException("FILE_PATH_IS_NOT_DEFINED", job.getName());
    }
    String pattern = job.getPattern();
    if (StringUtil.isNullOrEmpty(pattern)) {
      throw new LHException("PATTERN_NOT_DEFINED", job.getName());
    }
    try {
      new CronTime(pattern);
    } catch (CronException e) {
      // The cron parser's own message becomes the LHException text, with the job name as its
      // argument.
      throw new LHException(e.getLocalizedMessage(), job.getName());
    }
  }

  /**
   * Empty input leaves the list unchanged. Parse or conversion failures show an error dialog and
   * log the raw XML, and the list keeps its previous rows.
   */
  public void populate(String incoming) {
    if (StringUtil.isNullOrEmpty(incoming))
      return;
    try {
      Document doc = XMLHandler.createDocument(incoming);
      List<Job> jobs = JobUtils.fromXML(doc, null);
      jobListModel.set(jobs);
      // Selecting the first row fires the selection listener, which loads that job into the
      // fields.
      if (jobs.size() > 0)
        jobList.setSelectedIndex(0);
    }
    catch (Exception e) {
      WorkbenchOptionPane.showErrorDialog(this, e);
      ConsoleLogger.error(incoming);
    }
  }

  /**
   * Duplicates are not checked, so a listener added twice is notified twice.
   */
  public void addJobListChangeListener(JobListChangeListener listener) {
    if (changeListeners == null) {
      changeListeners = new ArrayList<JobListChangeListener>();
    }
    changeListeners.add(listener);
  }

  public void removeJobListChangeListener(JobListChangeListener listener) {
    if (changeListeners == null) {
      return;
    }
    changeListeners.remove(listener);
  }

  /**
   * Each listener gets a new JobEvent with id 0 and this panel as its source.
   */
  protected void fireJobListChange() {
    if (changeListeners == null)
      return;
    Iterator<JobListChangeListener> iter = changeListeners.iterator();
    while (iter.hasNext()) {
      JobListChangeListener listener = iter.next();
      listener.jobChanged(new JobEvent(this, 0));
    }
  }

  /**
   * Callback for any edit to the selected job made through the fields.
   */
  private interface JobListChangeListener {
    public void jobChanged(JobEvent e);
  }

  /**
   * AWTEvent subclass used only to carry the source panel to change listeners.
   */
  private class JobEvent extends AWTEvent {
    private static final long serialVersionUID = 1L;

    public JobEvent(Object source, int id) {
      super(source, id);
    }
  }

  /**
   * Stores Job objects but reports their names to the JList, so the list displays names while
   * getJobAt gives back the jobs.
   */
  private class SchedulerListModel extends ActionableListModel {
    public SchedulerListModel() {
      super();
    }

    @Override
    public Object getElementAt(int index) {
      Object obj = super.getElementAt(index);
      if (obj instanceof Job) {
        return ((Job) obj).getName();
      }
      else {
        return obj;
      }
    }

    public Job getJobAt(int idx) {
      Object obj = super.getElementAt(idx);
      if (obj instanceof Job) {
        return (Job) obj;
      }
      else {
        return null;
      }
    }
  }

  /**
   * Builds a disabled, UNMAPPED job with a free default name, an empty path and the default
   * pattern, then asks for its type. Cancelling the type dialog discards the job. On OK the job is
   * added, loaded and selected as the last row, and its name text is pre-selected so typing
   * replaces it.
   */
  private class NewJobButton extends AbstractAction {
    public NewJobButton() {
      putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_NEW"));
    }

    public void actionPerformed(ActionEvent e) {
      setListenersEnabled(false);
      Job job = new Job();
      String jobName = getDefaultJobName();
      job.setName(jobName);
      job.setDescription("");
      job.setCredentialAlias("");
      job.setEnabled(false);
      job.setFileId(-1L);
      job.setFullPath("");
      try {
        job.setPattern("0 * * * * *");
      }
      catch (CronException ex) {
        ex.printStackTrace();
      }
      job.setState(JobState.UNMAPPED);
      JobTypeDialog dialog = new JobTypeDialog();
      dialog.setVisible(true);
      if (dialog.bWasOKPressed) {
        String type = dialog.getSelectedType();
        // Compares with the fixed string returned by getSelectedType, not the localized label
        // shown in the combo box.
        if (type.equals("Transaction")) {
          job.setWorkerClassName(TransactionTaskInfo.getWorkerClassName());
        }
        else {
          job.setWorkerClassName(TemplateTaskInfo.getWorkerClassName());
        }
        setListenersEnabled(false);
        jobListModel.add(job);
        setJob(job);
        nameField.requestFocus();
        nameField.setSelectionStart(0);
        nameField.setSelectionEnd(nameField.getText().length());
        jobList.setSelectedIndex(jobListModel.getSize() - 1);
        setListenersEnabled(true);
        setRightPanelEnabled(true);
      }
      WorkbenchFrame.getInstance().validate();
      setListenersEnabled(true);
    }
  }

  /**
   * Modal dialog offering the two job types; the order of the types array matters because
   * getSelectedType maps index 0 to Transaction.
   */
  private class JobTypeDialog extends WorkbenchOKCancelDialog {
    private JComboBox typesBox;

    public JobTypeDialog() {
      super(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getLabel(""), true);
      String[] types = { Workbench.getLocalizer().getLabel("XFLD_TRANSACTION"), Workbench.getLocalizer().getLabel("XFLD_QUERY") };
      typesBox = new WorkbenchComboBox();
      typesBox.setModel(new DefaultComboBoxModel(types));
      setLayout(new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();
      c.insets = ActionUtilities.standardSquareInsets;
      c.gridy = 0;
      add(Workbench.getLocalizer().getJLabel("XFLD_FILE_TYPE", typesBox), c);
      add(typesBox, c);
      c.gridy = 1;
      c.gridwidth = 2;
      add(okPanel, c);
      pack();
    }

    public String getSelectedType() {
      if (typesBox.getSelectedIndex() == 0)
        return "Transaction";
      else
        return "Query";
    }
  }

  /**
   * Does nothing without a selection; otherwise it removes the selected row and clears and
   * disables the right panel.
   */
  private class DeleteJobButton extends AbstractAction {
    public DeleteJobButton() {
      putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
    }

    public void actionPerformed(ActionEvent e) {
      int idx = jobList.getSelectedIndex();
      if (idx < 0)
        return;
      Job removedJob = (Job) jobListModel.remove(idx);
      setJob(null);
      jobList.clearSelection();
      removedJob = null;
    }
  }

  /**
   * Opens the server-side help topic for the schedule editor.
   */
  private class HelpJobButton extends AbstractAction {
    public HelpJobButton() {
      putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_HELP"));
    }

    public void actionPerformed(ActionEvent e) {
      HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_schedule_editor");
    }
  }

  private class LaunchPatternEditor extends AbstractAction {
    public LaunchPatternEditor() {
      putValue(SMALL_ICON, WorkbenchIcons.PATTERN_EDITOR_ICON);
      putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_PATTERN_EDITOR"));
    }

    /**
     * The editor dialog is owned by the enclosing frame, or by the enclosing dialog when the panel
     * sits inside one. On OK the pattern field's text is set, which runs the pattern listener and
     * applies the pattern to the selected job.
     */
    public void actionPerformed(ActionEvent e) {
      PatternEditorDialog editor = null;
      Frame frame = GUIUtils.getFrame(ScheduleTemplateEditorPanel.this);
      if (frame == null) {
        Dialog dialog = GUIUtils.getDialog(ScheduleTemplateEditorPanel.this);
        editor = new PatternEditorDialog(dialog);
      }
      else
        editor = new PatternEditorDialog(frame);
      editor.setVisible(true);
      if (editor.bWasOKPressed) {
        String pattern = editor.getPattern();
        patternField.setText(pattern);
      }
    }
  }

  private class ShowExample extends AbstractAction {
    public ShowExample() {
      putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_EXAMPLE"));
    }

    /**
     * An empty pattern opens nothing; otherwise the current field text is shown in the example
     * dialog.
     */
    public void actionPerformed(ActionEvent e) {
      String pattern = patternField.getText();
      if (StringUtil.isNullOrEmpty(pattern))
        return;
      ShowExampleDialog dialog = new ShowExampleDialog(
          GUIUtils.getFrame(ScheduleTemplateEditorPanel.this), pattern);
      dialog.show();
    }
  }

  private class DeployJobsAction extends AbstractAction {
    public DeployJobsAction() {
      putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_DEPLOY_ALL"));
    }

    /**
     * Deploys only after every job passes validateJobs, then sends the whole list as XML to the
     * server. A non-null reply shows a success message and logs the deployed jobs; any exception
     * is shown in an error dialog.
     */
    public void actionPerformed(ActionEvent e) {
      if (!validateJobs())
        return;
      List<Job> jobs = jobListModel.getRows();
      try {
        Document doc = JobUtils.toXML(jobs, null);
        // send to service
        List<Job> postDeploymentJobs = ClientCatalogUtilities.DeployJobList(HostConnection.getServiceConnection(), XMLHandler.outputXMLDoc(doc));
        if (postDeploymentJobs != null) {
          WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("SUCCESS"));
          ConsoleLogger.debug(postDeploymentJobs);
        }
      }
      catch (Exception ex) {
        WorkbenchOptionPane.showErrorDialog(GUIUtils.getFrame(ScheduleTemplateEditorPanel.this), ex);
      }
    }
  }

  /**
   * Used to produce the stored content. When validation fails it throws CancelActionException
   * instead of returning XML.
   */
  public String getContentXML() throws Exception {
    if (!validateJobs())
      throw new CancelActionException();
    List<Job> jobs = jobListModel.getRows();
    Document doc = JobUtils.toXML(jobs, null);
    return XMLHandler.outputXMLDoc(doc);
  }

  // Rebuilds the list view with listeners off and keeps the current selection.
  private synchronized void refreshJobList() {
    int selectedIdx = jobList.getSelectedIndex();
    setListenersEnabled(false);
    try {
      // setListData swaps in a plain model built from the rows and setModel then restores the
      // scheduler model, so the list redraws the current names. Each swap fires the "model"
      // property listener.
      Object[] currentModel = jobListModel.getRows().toArray(new Object[0]);
      jobList.setListData(currentModel);
      jobList.setModel(jobListModel);
      jobList.setPreferredSize(null);
      jobListPane.setViewportView(jobList);
      // Restores the earlier row while listeners are off, so the selection listener does not
      // reload the fields over the text being typed.
      jobList.setSelectedIndex(selectedIdx);
    }
    finally {
      setListenersEnabled(true);
    }
  }
}
