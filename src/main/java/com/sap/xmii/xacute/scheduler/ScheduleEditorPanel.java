/*
 * Provides an abstract Swing editor for a list of scheduled tasks. A left column holds the task
 * list, its action buttons and a deploy button. A right form edits the selected task's name,
 * description, enabled flag, credential alias and cron pattern, plus an extra panel the subclass
 * supplies. Edits flow from document, item and action listeners into the selected TaskInfo, then
 * out to registered TaskListChangeListener objects through fireTaskListChange. The flags
 * listenersEnabled and rightPanelEnabled gate those listeners so that loading a task into the form
 * with setTaskInfo does not write back into it, while run, validate and deploy read the current
 * file from FileHolder and call the server through ClientCatalogUtilities.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.DisplayDetailDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.KPIDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDOPersistentDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.applet.dialogs.ActionableListModel;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.CronTime;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobUtils;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JCheckBox;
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
import org.w3c.dom.Element;

public abstract class ScheduleEditorPanel extends JPanel {
    /**
     * These fields are static, so every instance shares them. flag turns true the first time any
     * panel parses a valid pattern, and des keeps that pattern's English description, which the
     * constructor then shows instead of the default text.
     */
    public static boolean flag=false;
    public static String des="";

    private JList taskList;
    /**
     * Holds the TaskInfo objects themselves. The list displays only their names through
     * SchedulerListModel.getElementAt, and getTaskAt recovers the object at an index.
     */
    private SchedulerListModel taskListModel;
    /**
     * Created lazily by addTaskListChangeListener and null until the first listener is added;
     * fireTaskListChange and removeTaskListChangeListener treat null as no listeners.
     */
    private List<TaskListChangeListener> changeListeners;

    private JTextField nameField;
    private JTextArea descriptionField;
    private JCheckBox enabledBox;
    private JComboBox credentialAliasBox;
    private JTextField patternField;
    private JButton patternEditorButton;
    private JButton exampleScheduleButton;
    private JLabel validityLabel;
    private JLabel  patternDescriptionLabel;
    private JButton newButton;
    private JButton deleteButton;
    private JButton validateJobsButton;
    private JButton deployJobsButton;


    /**
     * False while no task is selected. Each form listener returns early when it is false, so
     * resetting the fields in setTaskInfo(null) reaches no task and fires no change.
     */
    protected boolean rightPanelEnabled = true;

    private JButton runButton;
    private JButton helpButton;
    private JButton enableAllTasksButton;
    private JButton disableAllTasksButton;

    /**
     * Builds every widget and listener before layout, because the layout methods add the fields
     * and buttons created here. The credential list is loaded last, and a failure there is shown
     * in an error dialog instead of aborting construction.
     */
    public ScheduleEditorPanel() {
        int textFieldWidth = 20;

        this.taskListModel = new SchedulerListModel();
        this.taskList = new JList(this.taskListModel);
        this.taskList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Any add, remove or change in the model recounts the rows, which enables or disables the
        // buttons that need at least one task.
        this.taskListModel.addListDataListener(new ListDataListener() {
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
        // setListData and setModel in refreshTaskList swap the list's model and fire this property
        // change, so the button state follows whichever model is actually installed.
        this.taskList.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateButtonState();
            }
        });
        this.taskList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a mouse drag, and any selection change made
                // while listenersEnabled is off, such as the one refreshTaskList restores.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                if (!listenersEnabled) {
                    return;
                }
                int idx = taskList.getSelectedIndex();
                AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
                // Run needs a saved file and a selected task. With idx -1 the button is disabled
                // and the form is cleared through setTaskInfo(null).
                runButton.setEnabled(file != null && file.isUntitled() == false && idx>=0);
                if (idx > -1) {
                    TaskInfo task = taskListModel.getTaskAt(idx);
                    setTaskInfo(task);
                } else {
                    setTaskInfo(null);
                }
            }
        });

        this.nameField = new JTextField(textFieldWidth);
        this.nameField.getDocument().addDocumentListener(new DocumentListener() {
            private void update(DocumentEvent e) {
                // Both gates must pass. rightPanelEnabled is false when no task is selected, and
                // listenersEnabled is false while setTaskInfo or refreshTaskList fill the field
                // from code.
                if (!rightPanelEnabled) {
                    return;
                }
                if (listenersEnabled == false) return;
                try {
                    // Reads the whole document rather than only the changed part, so the task
                    // always receives the full current name.
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    if (text == null) {
                        text = "";
                    }
                    TaskInfo task = getTaskInfo();
                    if (task != null) {
                        task.setName(text);
                    }
                    fireTaskListChange();
                    // the list shows task names, so it needs to be refreshed
                    refreshTaskList();
                } catch (BadLocationException e1) {
                    ConsoleLogger.error(e1);
                }
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            } public void insertUpdate(DocumentEvent e) {
                update(e);
            } public void removeUpdate(DocumentEvent e) {
                update(e);
            }
        });

        this.descriptionField = new CustomTextArea();
        this.descriptionField.getDocument().addDocumentListener(new DocumentListener() {
            private void update(DocumentEvent e) {
                if (!rightPanelEnabled) {
                    return;
                }
                if (listenersEnabled == false) return;
                try {
                    // Stores the full text on every edit and notifies listeners. Unlike the name
                    // field it does not refresh the list, because the list shows names only.
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    if (text == null) {
                        text = "";
                    }
                    TaskInfo task = getTaskInfo();
                    if (task != null) {
                        task.setDescription(text);
                    }
                    fireTaskListChange();
                } catch (BadLocationException e1) {
                    ConsoleLogger.error(e1);
                }
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            } public void insertUpdate(DocumentEvent e) {
                update(e);
            } public void removeUpdate(DocumentEvent e) {
                update(e);
            }
        });

        this.enabledBox = new WorkbenchCheckBox();
        this.enabledBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (!rightPanelEnabled) {
                    return;
                }
                if (listenersEnabled == false) return;
                // Only the new state counts, so a DESELECTED event stores false.
                boolean val = (e.getStateChange() == ItemEvent.SELECTED);
                TaskInfo task = getTaskInfo();
                if (task != null) {
                    task.setEnabled(val);
                }
                fireTaskListChange();
            }
        });

        this.credentialAliasBox = new WorkbenchComboBox();
        this.credentialAliasBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!rightPanelEnabled) {
                    return;
                }
                if (listenersEnabled == false) return;
                // The first combo entry is the empty string added by loadCredentialAliasList, so
                // choosing it stores an empty alias.
                String item = String.valueOf(((JComboBox)e.getSource()).getSelectedItem());
                if (item == null) {
                    item = "";
                }
                TaskInfo task = getTaskInfo();
                if (task != null) {
                    task.setCredentialAlias(item);
                }
                fireTaskListChange();
            }
        });

        this.patternField = new JTextField(textFieldWidth);
        // Set before the document listener below is attached, so this default never reaches a
        // task.
        this.patternField.setText("0 * * * * *");
        this.patternDescriptionLabel = new JLabel() ;
        // If any panel has earlier parsed a valid pattern, that description is shown here, even
        // though this field still holds the default pattern.
        if(!flag){
            this.patternDescriptionLabel.setText("at every Second");
        }
        else{
            this.patternDescriptionLabel.setText(des);
        }

        this.patternField.getDocument().addDocumentListener(new DocumentListener() {
            private void update(DocumentEvent e) {
                if (!rightPanelEnabled) {
                    return;
                }
                if (listenersEnabled == false) return;
                try {
                    String text = e.getDocument().getText(0, e.getDocument().getLength());
                    if (text == null) {
                        text = "";
                    }
                    TaskInfo task = getTaskInfo();
                    // The raw text is stored before parsing, so a task keeps even an invalid
                    // pattern; the catch below only flags the error in the two labels.
                    if (task != null) {
                        task.setPattern(text);
                    }

                    // Empty text skips parsing and leaves both labels showing what they showed for
                    // the previous text.
                    if ((task != null) && (StringUtil.isNullOrEmpty(text) == false)) {
                        try {
                            // CronTime throws CronException for text it cannot parse. On success
                            // the red validity label is cleared, and the description label shows
                            // the English form, which is also copied into the shared static
                            // fields.
                            CronTime cronPattern = new CronTime(text);
                            String cronDescription = cronPattern.toEnglish();
                            task.setPattern(text);
                            validityLabel.setText(null);
                            patternDescriptionLabel.setText(cronDescription);
                            des=cronDescription;
                            flag=true;
                        }catch (CronException ex) {
                            ConsoleLogger.warn("invalid pattern: " + text + ", " + ex.getLocalizedMessage());
                            validityLabel.setText(Workbench.getLocalizer().getError("INVALID_CRON_PATTERN"));
                            patternDescriptionLabel.setText(Workbench.getLocalizer().getError("INVALID_CRON_PATTERN"));
                        }
                    }
                    fireTaskListChange();
                } catch (Exception e1) {
                    // Any other exception, including one from CronTime or toEnglish that is not a
                    // CronException, is only logged, and in that case fireTaskListChange is
                    // skipped.
                    ConsoleLogger.error(e1);
                }
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            } public void insertUpdate(DocumentEvent e) {
                update(e);
            } public void removeUpdate(DocumentEvent e) {
                update(e);
            }
        });

        this.patternEditorButton = new JButton(new LaunchPatternEditor());

        this.exampleScheduleButton = new JButton(new ShowExample());

        // Red text used only for pattern errors. It is cleared by passing null once a pattern
        // parses.
        this.validityLabel = new JLabel();
        this.validityLabel.setForeground(Color.RED);

        this.newButton = new JButton(new NewTaskButton());
        this.runButton = new JButton(new RunTaskButton());
        this.deleteButton = new JButton(new DeleteTaskButton());
        this.helpButton = new JButton(new HelpTaskButton());
        this.enableAllTasksButton = new JButton(new EnableAllTasksButton());
        this.disableAllTasksButton = new JButton(new DisableAllTasksButton());
        this.validateJobsButton = new JButton(new ValidateJobsAction());
        this.deployJobsButton = new JButton(new DeployJobsAction());

        // Layout runs only after every button exists, since both panels add the fields and buttons
        // created above.
        JPanel leftPanel = layoutLeftPanel();
        JPanel rightPanel = layoutRightPanel();

        leftPanel.setPreferredSize(new Dimension(175, 500));
        rightPanel.setPreferredSize(new Dimension(300, 500));
        rightPanel.setMaximumSize(new Dimension(500, 500));

        this.setLayout(new BorderLayout());

        this.add(leftPanel, BorderLayout.LINE_START);
        this.add(rightPanel, BorderLayout.CENTER);

        try {
            this.loadCredentialAliasList();
        } catch (Exception ex) {
            WorkbenchOptionPane.showErrorDialog(this, ex);
        }
    }

    /**
     * Counts the rows of whichever model the list currently holds, so during refreshTaskList it
     * sees the temporary model, which has the same number of rows. Here Run is enabled whenever
     * there are rows, while the selection listener also requires a selected task.
     */
    private void updateButtonState() {
        boolean hasValues = (this.taskList.getModel().getSize() > 0);
        this.enableAllTasksButton.setEnabled(hasValues);
        this.disableAllTasksButton.setEnabled(hasValues);
        this.deleteButton.setEnabled(hasValues);
        this.deployJobsButton.setEnabled(hasValues);

        AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
        this.runButton.setEnabled(file != null && file.isUntitled() == false && hasValues);
    }

    /**
     * Tries Task_Name_0, Task_Name_1 and so on until checkTaskName finds no task with that exact
     * name. With Task_Name_0 and Task_Name_1 taken it returns Task_Name_2, and with only
     * Task_Name_1 taken it returns Task_Name_0.
     */
    private String getDefaultTaskName() {
        String defaultTaskName = "Task_Name";
        String newName = defaultTaskName + "_" + 0;
        int iter = 0;
        while(checkTaskName(newName)) {
            iter++;
            newName = defaultTaskName + "_" + iter;
        }

        return newName;
    }

    private class NewTaskButton extends AbstractAction {
        public NewTaskButton() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_NEW"));
        }
        /**
         * Listeners stay off while the new task is created and shown. Filling the form therefore
         * does not rename or change the previously selected task, which getTaskInfo would still
         * return at this point.
         */
        public void actionPerformed(ActionEvent e) {
            setListenersEnabled(false);
            // The subclass creates the concrete TaskInfo and supplies the default extra values set
            // on it below.
            TaskInfo task = createTaskInfoInstance();
            setRightPanelEnabled(true);
            String taskName = getDefaultTaskName();
            task.setName(taskName);
            task.setExtraMap(getDefaultExtraMap());
            // Adding fires a list data event that updates the buttons. The task is appended at the
            // end, so size minus one below is its index.
            taskListModel.add(task);

            // setTaskInfo turns listeners back on when it returns. The selection change below
            // therefore reaches the selection listener, which loads the same task into the form
            // again.
            setTaskInfo(task);
            // Selects the whole default name so that typing replaces it.
            nameField.requestFocus();
            nameField.setSelectionStart(0);
            nameField.setSelectionEnd(nameField.getText().length());
            taskList.setSelectedIndex(taskListModel.getSize() - 1);
            setListenersEnabled(true);
        }
    }

    /**
     * Off while code fills the form or rebuilds the list. Every form listener and the selection
     * listener return early while it is false.
     */
    protected boolean listenersEnabled = true;

    private void setListenersEnabled(boolean enabled) {
        this.listenersEnabled = enabled;
    }

    /**
     * Uses an exact, case-sensitive comparison and returns true if any task already has the name.
     * It calls getName on each task, so every task in the model needs a non-null name.
     */
    private boolean checkTaskName(String taskName) {
        List rows = taskListModel.getRows();
        for(Iterator iter = rows.iterator(); iter.hasNext();) {
            TaskInfo task = (TaskInfo)iter.next();
            if(task.getName().equals(taskName))
                return true;
        }
        return false;
    }

    private class DeleteTaskButton extends AbstractAction {
        public DeleteTaskButton() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        }
        public void actionPerformed(ActionEvent e) {
            // The warning dialog is only informational; the task is removed whatever the user
            // does. With no selection idx is -1 and nothing is removed.
            int idx = taskList.getSelectedIndex();
            if (idx < 0)
                return;

            WorkbenchOptionPane.showMessageDialog(ScheduleEditorPanel.this,
            Workbench.getLocalizer().getMessage("JOB_DELETE_WARNING"));
            // Removing fires a list data event that updates the buttons. The form is then cleared
            // and disabled by setTaskInfo(null), and focus moves to the New button.
            TaskInfo removedTask = (TaskInfo)taskListModel.remove(idx);
            setTaskInfo(null);
            taskList.clearSelection();
            newButton.requestFocus();
        }
    }

    private class RunTaskButton extends AbstractAction {
        public RunTaskButton() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_RUN"));
        }
        public void actionPerformed(ActionEvent e) {
            // getSelectedValue goes through SchedulerListModel.getElementAt, which returns the
            // name, so the String branch below is the one normally taken.
            Object obj = taskList.getSelectedValue();
            String taskName = null;
            if (obj instanceof TaskInfo) {
                TaskInfo selectedTask = null;
                selectedTask = (TaskInfo)obj;
                taskName = selectedTask.getName();
            } else {
                taskName = String.valueOf(obj);
            }
            AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
            // Running needs a saved file, and the task name must appear in the file's original
            // task list, which checkInitialTaskList checks.
            if(file.isUntitled() || !checkInitialTaskList(taskName)) {
                WorkbenchOptionPane.showErrorDialog(ScheduleEditorPanel.this,
                Workbench.getLocalizer().getError("CANNOT_RUN_UNSAVED_TASK"));
            } else {
                try {
                    // Asks the server to run the named task of this file. If that fails, the error
                    // message is extended with a prompt to deploy file changes.
                    ClientCatalogUtilities.RunScheduledTask(
                        HostConnection.getServiceConnection(), file.getFullName(),
                        taskName);
                     WorkbenchOptionPane.showMessageDialog(ScheduleEditorPanel.this,
                     Workbench.getLocalizer().getMessage("TASK_EXECUTION_BEGAN"));
                } catch (Exception e1) {
                    String errorMessage = e1.getLocalizedMessage();
                    errorMessage = errorMessage + ".  "+ Workbench.getLocalizer().getMessage("PLEASE_DEPLOY_FILE_CHANGES");
                    WorkbenchOptionPane.showErrorDialog(ScheduleEditorPanel.this, errorMessage);
                }
            }
        }
    }

    /**
     * KPI definition types read the original list from KPIDefinitionInfo, and every other type
     * reads it from MDODefinitionInfo. Matching is by exact name. A name missing from the original
     * list returns false, while any name passes when getOriginalTaskList returns null or the name
     * is null.
     */
    private boolean checkInitialTaskList(String selectedTaskName) {
        AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
        TaskInfo[] initialTaskList = null;
        if (!"BaseKPIDefinition".equals(file.getClassType()) && !"CompositeKPIDefinition".equals(file.getClassType())) {
            initialTaskList = ((MDODefinitionInfo)file).getOriginalTaskList();
        } else {
            initialTaskList = ((KPIDefinitionInfo)file).getOriginalTaskList();
        }
        if (initialTaskList != null && selectedTaskName != null) {
            boolean found=false;
            for (TaskInfo iterTask : initialTaskList) {
                if (selectedTaskName.equals(iterTask.getName())) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        return true;
    }

    private class EnableAllTasksButton extends AbstractAction {
        public EnableAllTasksButton() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_ENABLE_ALL"));
        }
        public void actionPerformed(ActionEvent e) {
            setTasksEnabled(true);
        }
    }

    private class DisableAllTasksButton extends AbstractAction {
        public DisableAllTasksButton() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_DISABLE_ALL"));
        }
        public void actionPerformed(ActionEvent e) {
            setTasksEnabled(false);
        }
    }

    private class HelpTaskButton extends AbstractAction {
        public HelpTaskButton() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_HELP"));
        }
        public void actionPerformed(ActionEvent e) {
            HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_schedule_editor");
        }
    }

    /**
     * Kept as a field because refreshTaskList resets this pane's viewport to the task list.
     */
    private JScrollPane taskListPane;

    private JPanel layoutLeftPanel() {
        JPanel subPanel = new JPanel(new FlowLayout());
        subPanel.add(this.newButton);
        subPanel.add(this.deleteButton);
        subPanel.add(this.runButton);
        subPanel.add(this.helpButton);
        subPanel.add(this.enableAllTasksButton);
        subPanel.add(this.disableAllTasksButton);

        taskListPane = new JScrollPane(this.taskList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        taskListPane.setPreferredSize(new Dimension(150,300));

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // The three rows share extra height as 0.8, 0.15 and 0.05. The list takes most of it, the
        // button row fills only vertically, and the deploy button stays at its preferred size in
        // the center.
        c.weightx = 1.0;
        c.weighty = 0.8;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridy = 0;
        panel.add(taskListPane, c);

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.15;
        c.fill = GridBagConstraints.VERTICAL;
        panel.add(subPanel, c);

        c.gridy++;
	    c.weightx = 1.0;
        c.weighty = 0.05;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        panel.add(this.deployJobsButton, c);

        return panel;
    }

    /**
     * Starts at -1 so the first measured label always becomes the maximum. layoutRightPanel
     * updates it only from the credential alias label.
     */
    protected int maxLabelWidth = -1;
    protected static final int standardWidth = 275;
    protected static final Insets standardInsets = new Insets(4, 8, 4, 8);

    /**
     * Each row places a label and its control on the same gridy with relative gridx, so they fall
     * into two columns. Weightx 0.9 on the controls sends extra width to the second column, while
     * fill NONE keeps each control at its preferred size.
     */
    private JPanel layoutRightPanel() {
        Dimension boxDim = new Dimension(standardWidth, 23);
        Dimension areaDim = new Dimension(standardWidth, 100);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = standardInsets;

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.FIRST_LINE_START;

        panel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", this.nameField), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;
        this.nameField.setPreferredSize(boxDim);
        panel.add(this.nameField, c);
        c.gridy++;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", this.descriptionField), c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;

        JScrollPane pane = new WorkbenchScrollPane(this.descriptionField);
        pane.setPreferredSize(areaDim);
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel.add(pane, c);
        c.gridy++;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XCKL_ENABLED", this.enabledBox), c);
        panel.add(this.enabledBox, c);
        c.gridy++;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        JLabel credLabel = Workbench.getLocalizer().getJLabel("XFLD_CREDENTIAL_ALIAS", this.credentialAliasBox);
        int credWidth = credLabel.getPreferredSize().width;
        if (credWidth > maxLabelWidth) {
            maxLabelWidth = credWidth;
        }

        panel.add(credLabel, c);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;
        this.credentialAliasBox.setPreferredSize(boxDim);
        panel.add(this.credentialAliasBox, c);
        c.gridy++;

        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_PATTERN", this.patternField), c);
       // In the pattern row, the text field stretches horizontally with weight 0.8 beside the
       // editor button, the example button and the validity label. The English description sits in
       // the next row, starting under the field.
       JPanel subpanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = new Insets(0, 0, 0, 4);
        d.weightx = 0.8;
        d.gridy = 0;

        d.fill = GridBagConstraints.HORIZONTAL;
        // The minimum size keeps the field from collapsing when the subpanel has less room than it
        // prefers.
        this.patternField.setMinimumSize(new Dimension(50, 22));
        subpanel.add(this.patternField, d);
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;
        subpanel.add(this.patternEditorButton, d);
        subpanel.add(this.exampleScheduleButton, d);
        subpanel.add(this.validityLabel, d);
        d.gridy++;
        d.gridheight=2;
        patternDescriptionLabel.setMaximumSize(new Dimension(50, 40));
        d.fill = GridBagConstraints.BOTH;
        subpanel.add(patternDescriptionLabel, d);
        c.weightx = 0.9;
        c.fill = GridBagConstraints.NONE;
        panel.add(subpanel, c);

        // A subclass may return null for no extra panel. Otherwise the panel gets its own row
        // spanning two columns, and as the only row with a weighty it takes all extra height.
        JPanel extraPanel = getExtraPanel();
        if(extraPanel != null) {
            c.gridy++;
            c.weighty = 0.5;
            c.gridwidth=2;
            c.gridheight=5;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(extraPanel, c);
        }

        return panel;
    }

    private class LaunchPatternEditor extends AbstractAction {
        public LaunchPatternEditor() {
            this.putValue(SMALL_ICON, WorkbenchIcons.PATTERN_EDITOR_ICON);
            this.putValue(SHORT_DESCRIPTION, Workbench.getLocalizer().getLabel("XBUT_PATTERN_EDITOR"));
        }
        /**
         * The editor needs a Frame or a Dialog as its owner, so whichever ancestor exists is used.
         */
        public void actionPerformed(ActionEvent e) {
            PatternEditorDialog editor = null;
            Frame frame = GUIUtils.getFrame(ScheduleEditorPanel.this);
            if (frame == null) {
                Dialog dialog = GUIUtils.getDialog(ScheduleEditorPanel.this);
                editor = new PatternEditorDialog(dialog);
            } else {
                editor = new PatternEditorDialog(frame);
            }
            editor.setVisible(true);
            // The result is read after setVisible returns. On OK, setting the field's text goes
            // through the pattern document listener, which stores the pattern in the selected task
            // and parses it.
            if (editor.bWasOKPressed) {
                String pattern = editor.getPattern();
                patternField.setText(pattern);
            }
        }
    }

    private class ShowExample extends AbstractAction {

        public ShowExample() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_EXAMPLE"));
        }

        /**
         * An empty pattern opens nothing. Otherwise the dialog receives the field's current text,
         * whether it is valid or not.
         */
        public void actionPerformed(ActionEvent e) {
            String pattern = patternField.getText();
            if (StringUtil.isNullOrEmpty(pattern)) {
                return;
            }

            ShowExampleDialog dialog = new ShowExampleDialog(GUIUtils.getFrame(ScheduleEditorPanel.this), pattern);
            dialog.show();
        }
    }

    /**
     * Sets every task's flag directly, which fires no list or task change event. The checkbox is
     * updated only when a task is selected, and it runs its item listener, and so
     * fireTaskListChange, only when its state actually changes.
     */
    protected void setTasksEnabled(boolean val) {
        List<TaskInfo> tasks = taskListModel.getRows();
        for (TaskInfo task : tasks) {
            task.setEnabled(val);
        }

        int idx = taskList.getSelectedIndex();
        if (idx > -1) {
            this.enabledBox.setSelected(val);
        }
    }

    /**
     * Listeners are off while the fields are filled, so the setText calls neither write back into
     * a task nor fire changes. Because the pattern listener is off, the description and validity
     * labels are not recomputed for the loaded pattern. With null, the fields get blank values,
     * credential index 0 and an all-star pattern, and the form is disabled.
     */
    protected void setTaskInfo(TaskInfo task) {
        this.setListenersEnabled(false);
        if (task == null) {
            this.rightPanelEnabled = false;

            this.nameField.setText("");
            this.descriptionField.setText("");
            this.enabledBox.setSelected(false);
            this.credentialAliasBox.setSelectedIndex(0);
            this.patternField.setText("* * * * * *");

            // The subclass's extra fields receive an empty map.
            this.setExtraMap(new HashMap<>());

            setRightPanelEnabled(false);
        } else {
            setRightPanelEnabled(true);
            this.nameField.setText(task.getName());
            this.descriptionField.setText(task.getDescription());
            this.enabledBox.setSelected(task.isEnabled());
            this.credentialAliasBox.setSelectedItem(task.getCredentialAlias());
            this.patternField.setText(task.getPattern());

            this.setExtraMap(task.getExtraMap());
        }
        this.setListenersEnabled(true);
    }

    /**
     * Also records the flag that the form listeners check, and passes it to the subclass for its
     * extra panel. The list and the left-hand buttons are not affected.
     */
    protected void setRightPanelEnabled(boolean val) {
        this.rightPanelEnabled = val;
        this.nameField.setEnabled(val);
        this.descriptionField.setEnabled(val);
        this.enabledBox.setEnabled(val);
        this.credentialAliasBox.setEnabled(val);
        this.patternField.setEnabled(val);
        this.patternEditorButton.setEnabled(val);
        this.exampleScheduleButton.setEnabled(val);

        setExtraPanelEnabled(val);
    }

    protected abstract void setExtraPanelEnabled(boolean val);

    /**
     * Reads the selection on every call rather than caching a task, so edits always go to the
     * currently selected row. Returns null when nothing is selected.
     */
    protected TaskInfo getTaskInfo() {
        int idx = taskList.getSelectedIndex();
        if (idx > -1) {
            return this.taskListModel.getTaskAt(idx);
        }
        return null;
    }

    /**
     * Returns the live list component itself.
     */
    public JList getUITaskList() {
        return taskList;
    }

    protected abstract JPanel getExtraPanel();

    public abstract Map<String, Object> getDefaultExtraMap();

    public abstract Map<String, Object> getExtraMap();

    public abstract void setExtraMap(Map<String, Object> extraMap);

    public abstract TaskInfo createTaskInfoInstance();

    public List<TaskInfo> getTasks() {
        return this.taskListModel.getRows();
    }

    /**
     * Replaces all rows, and each change fires list events that update the buttons. With at least
     * one task the form is enabled, but the first task is selected and loaded only when the panel
     * is visible. A hidden panel is left with no selection.
     */
    public void setTasks(List<TaskInfo> tasks) {
        this.taskListModel.removeAll();
        this.taskListModel.add(tasks.toArray(new TaskInfo[0]));
        if (tasks.size() > 0) {
            this.setRightPanelEnabled(true);
            // only select the first task while the panel is visible
            if (this.isVisible()) {
            	this.taskList.setSelectedIndex(0);
            }
        } else {
            setRightPanelEnabled(false);
        }
    }

    /**
     * Fetches the BLS credential aliases from the server and puts an empty string first, so index
     * 0 always exists as the blank choice, which setTaskInfo(null) relies on. A failure propagates
     * to the caller, and the constructor shows it in a dialog.
     */
    protected void loadCredentialAliasList() throws Exception {
        String[] credentials = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(),  CredentialType.BLS);
        DefaultComboBoxModel model = new DefaultComboBoxModel(credentials);
        model.insertElementAt("", 0);
        this.credentialAliasBox.setModel(model);
        this.credentialAliasBox.setSelectedIndex(0);
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    public void addTaskListChangeListener(TaskListChangeListener listener) {
        if (this.changeListeners == null) {
            this.changeListeners = new ArrayList<TaskListChangeListener>();
        }
        this.changeListeners.add(listener);
    }

    public void removeTaskListChangeListener(TaskListChangeListener listener) {
        if (this.changeListeners == null) {
            return;
        }
        this.changeListeners.remove(listener);
    }

    /**
     * Each listener gets its own TaskInfoEvent built with this panel and 0, using the same
     * arguments whatever field changed.
     */
    protected void fireTaskListChange() {
        if (this.changeListeners == null) {
            return;
        }
        Iterator<TaskListChangeListener> iter = this.changeListeners.iterator();
        while (iter.hasNext()) {
            TaskListChangeListener listener = iter.next();
            listener.taskChanged(new TaskInfoEvent(this, 0));
        }
    }

    /**
     * Changes display only. getElementAt returns the task name so the JList shows names, while
     * getTaskAt skips that and returns the TaskInfo, or null if the row holds anything else.
     */
    private class SchedulerListModel extends ActionableListModel {
        public Object getElementAt(int index) {
            Object obj = super.getElementAt(index);
            if (obj instanceof TaskInfo) {
                return ((TaskInfo)obj).getName();
            }
            return obj;
        }

        public TaskInfo getTaskAt(int idx) {
            Object obj = super.getElementAt(idx);
            if (obj instanceof TaskInfo) {
                return (TaskInfo)obj;
            }
            return null;
        }
    }

    private class ValidateJobsAction extends AbstractAction {
        public ValidateJobsAction() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_VALIDATE"));
        }
        /**
         * The confirmation is shown only when validateTasks returns true, which means there were
         * no errors or the user pressed OK in the error dialog.
         */
        public void actionPerformed(ActionEvent e) {
            MDOPersistentDefinitionInfo file = (MDOPersistentDefinitionInfo)FileHolder.getInstance().getCurrentFile();
            String fullpath = file.getFullPath();
            fullpath = FileConstants.checkName(file.getClassType(), fullpath);
            if (validateTasks(file) == false) {
                return;
            }

            WorkbenchOptionPane.showMessageDialog(ScheduleEditorPanel.this,
            Workbench.getLocalizer().getMessage("TASKS_ARE_VALIDATED"));
        }
    }

    private class DeployJobsAction extends AbstractAction {
        public DeployJobsAction() {
            this.putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_DEPLOY_ALL"));
        }
        /**
         * Validates first, then builds a Jobs document that carries the XML version attribute and
         * one job element per task. Each job is made by TaskInfo.getJob from the checked file
         * path, and all jobs are sent to the server in a single call.
         */
        public void actionPerformed(ActionEvent e) {
            List<TaskInfo> tasks = taskListModel.getRows();
            try {
                AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();
                String fullpath = file.getFullPath();
                fullpath = FileConstants.checkName(file.getClassType(), fullpath);
                if (validateTasks(file) == false) {
                    return;
                }

                Document doc = XMLHandler.createDocument();
                Element rootElement = doc.createElement("Jobs");
                rootElement.setAttribute("Version", VersionInfo.getXMLVersion());

                doc.appendChild(rootElement);
                Job job;
                for (TaskInfo task : tasks) {
                    job = task.getJob(-1L, fullpath, null);
                    Element eJob = JobUtils.toXML(doc, job, null);
                    rootElement.appendChild(eJob);

                }

                List<Job> postDeploymentJobs =
                ClientCatalogUtilities.DeployJobList(
                    HostConnection.getServiceConnection(), XMLHandler.outputXMLDoc(doc));

                // A null reply shows nothing. A non-null reply shows success and logs the returned
                // jobs at debug level. Any exception, from path checking through the server call,
                // is shown in an error dialog.
                if (postDeploymentJobs != null) {
                    WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("SUCCESS"));
                    ConsoleLogger.debug(postDeploymentJobs);

                }
            } catch (Exception ex) {
                WorkbenchOptionPane.showErrorDialog(GUIUtils.getFrame(ScheduleEditorPanel.this), ex);
            }
        }

    }

    /**
     * Picks the validator by class type, as checkInitialTaskList does. No errors, or a null list,
     * returns true without a dialog. Otherwise every error message is listed in a read-only
     * dialog, and the result is whether the user pressed OK. For example, two failing tasks show
     * two messages, and cancelling returns false, which stops validate or deploy.
     */
    private boolean validateTasks(AbstractFileInfo file) {
        List<Exception> errors = new ArrayList<Exception>();
        if (!"BaseKPIDefinition".equals(file.getClassType()) && !"CompositeKPIDefinition".equals(file.getClassType())) {
            errors = ((MDOPersistentDefinitionInfo)file).validateTasks(file);
        } else {
            errors = ((KPIDefinitionInfo)file).validateTasks(file);
        }

        boolean deploy = true;
        if(errors != null && errors.size() > 0) {
            DisplayDetailDialog dialog = new DisplayDetailDialog(WorkbenchFrame.getInstance(),
                Workbench.getLocalizer().getLabel("XTIT_TASK_VALIDATION"),
                Workbench.getLocalizer().getError("MDO_TASKS_FAIL_CONFIRM_DEPLOY"), "");
            for(Exception error : errors) {
                dialog.appendMessage(error.getLocalizedMessage());
            }
            dialog.setTextAreaEditable(false);
            dialog.setVisible(true);
            deploy = dialog.bWasOKPressed;
        }
        return deploy;
    }

    /**
     * Rebuilds the list view after a name edit. setListData installs a new model holding the same
     * rows, then setModel puts taskListModel back, and each swap fires the model property
     * listener. Listeners are off so the restored selection does not reach setTaskInfo, which
     * would set the name field's text while that field's own document listener is still running;
     * the finally block turns them back on even if a step throws.
     */
    private synchronized void refreshTaskList() {
        int selectedIdx = this.taskList.getSelectedIndex();
        this.setListenersEnabled(false);
        try {
            Object[] currentModel = this.taskListModel.getRows().toArray(new Object[0]);
            this.taskList.setListData(currentModel);
            this.taskList.setModel(this.taskListModel);
            // Clearing the preferred size lets the list recompute it from the current names.
            this.taskList.setPreferredSize(null);
            this.taskListPane.setViewportView(this.taskList);
            this.taskList.setSelectedIndex(selectedIdx);
        } finally {
            this.setListenersEnabled(true);
        }
    }
}
