/*
 * Represents a KPI definition as a workbench file: it creates, loads, saves, validates, tests and
 * supplies menus for a KPIDefinition held through the inherited MDO definition slot. Loading and
 * saving exchange an XML Document with the server catalog, and each successful load or save
 * re-parses that Document into a snapshot of the lifecycle tasks. Saving runs a fixed sequence: a
 * read-only check, a folder check, fetching the server copy, validating the tasks, comparing
 * column mappings, and then the save itself. If the save fails and the mappings changed, the user
 * may retry with the cached dataset dropped. Testing turns the test dialog's choices into a server
 * URL, which is shown in a dialog, a browser or a results panel.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.CentralDisplay;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.QueryResultsPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.TestQueryResultsDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.RoleMappingPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.TransactionSecurityPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.DisplayDetailDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.TestTemplatePanel;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.EditMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.ToolsMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.gui.KPIAlertPanel;
import com.sap.xmii.kpi.gui.KPIDataProviderPanel;
import com.sap.xmii.kpi.gui.KPIDimensionsPanel;
import com.sap.xmii.kpi.gui.KPIGeneralPanel;
import com.sap.xmii.kpi.gui.KPIRelationshipPanel;
import com.sap.xmii.kpi.gui.KPIScheduleEditorPanel;
import com.sap.xmii.kpi.gui.VisualizationPanel;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.gui.MDOConflictsDialog;
import com.sap.xmii.mdo.gui.MDOTestDialog;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.CronTime;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.components.UnitConversionDialog;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

public abstract class KPIDefinitionInfo extends MDODefinitionInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Last tree path the editor selected; stored only so the getter and setter can hand it back to
     * the workbench.
     */
    private TreePath path;
    /**
     * Lifecycle tasks as they were in the last Document that was loaded or saved; null before any
     * load, or if that Document could not be parsed.
     */
    private TaskInfo[] originalTaskList;

    public KPIDefinitionInfo(String fullname) {
        super(fullname);
    }

    public KPIDefinitionInfo(WorkbenchFolder f, String name) {
        super(f, name);
    }

    /**
     * Replaces any held definition with an empty KPI definition that has only the default reader
     * and writer roles from MDOConstants.
     */
    @Override
    public void createNewFile() throws Exception {

        KPIDefinition kpiDefinition = new KPIDefinition();
        kpiDefinition.setReaderRoles(MDOConstants.DEFAULT_READER_ROLES);
        kpiDefinition.setWriterRoles(MDOConstants.DEFAULT_WRITER_ROLES);
        setMdoDefinition(kpiDefinition);
    }

    @Override
    public String getHelpFileName() {
        return "wb_mdo_definition";
    }

    /**
     * Builds the editor's property categories in display order: General, Data Source, Dimensions,
     * Lifecycle, Visualization, Security, Role Mapping, Alert and KPI Relationship View. Each
     * category pairs an internal name and a localized label key with an enabled flag, the panel
     * class that edits it, and a help key.
     */
    @Override
    protected List loadProperties() {

        List<ICategory> list = new ArrayList<ICategory>();

        KPICategory genCat = new KPICategory();
        genCat.setName("General");
        genCat.setDisplayLabel("XFLD_GENERAL");
        genCat.setEnabled(true);
        genCat.setParentFile(this);
        genCat.setDisplayComponentClass(KPIGeneralPanel.class);
        genCat.setHelpKey("wb_kpi_base_composite");
        list.add(genCat);

        KPICategory dsCat = new KPICategory();
        dsCat.setName("Data Source");
        dsCat.setDisplayLabel("XFLD_DATA_PROVIDER");
        dsCat.setEnabled(true);
        dsCat.setParentFile(this);
        dsCat.setDisplayComponentClass(KPIDataProviderPanel.class);
        dsCat.setHelpKey("wb_kpi_base_composite");
        list.add(dsCat);

        KPICategory dimCat = new KPICategory();
        dimCat.setName("Dimensions");
        dimCat.setDisplayLabel("XFLD_DIMENSIONS");
        dimCat.setEnabled(true);
        dimCat.setParentFile(this);
        dimCat.setDisplayComponentClass(KPIDimensionsPanel.class);
        dimCat.setHelpKey("wb_kpi_base_composite");
        list.add(dimCat);

        KPICategory lifeCycleCat = new KPICategory();
        lifeCycleCat.setName("Lifecycle");
        lifeCycleCat.setDisplayLabel("XFLD_LIFECYCLE");
        // Lifecycle is the only category whose enabled flag comes from an overridable hook; it
        // returns true here, so the category is enabled unless a subclass overrides the hook.
        lifeCycleCat.setEnabled(shouldShowLifecyclePanel());
        lifeCycleCat.setParentFile(this);
        lifeCycleCat.setDisplayComponentClass(KPIScheduleEditorPanel.class);
        lifeCycleCat.setHelpKey("wb_kpi_base_composite");
        list.add(lifeCycleCat);


        KPICategory visCat = new KPICategory();
        visCat.setName("Visualization");
        visCat.setDisplayLabel("XFLD_VISUALIZATION");
        visCat.setEnabled(true);
        visCat.setParentFile(this);
        visCat.setDisplayComponentClass(VisualizationPanel.class);
        visCat.setHelpKey("wb_kpi_base_composite");
        list.add(visCat);

        KPICategory securityCat = new KPICategory();
        securityCat.setName("Security");
        securityCat.setDisplayLabel("XFLD_SECURITY");
        securityCat.setEnabled(true);
        securityCat.setParentFile(this);
        securityCat.setDisplayComponentClass(TransactionSecurityPanel.class);
        securityCat.setHelpKey("wb_kpi_base_composite");
        list.add(securityCat);

        KPICategory roleCat = new KPICategory();
        roleCat.setName("Role Mapping");
        roleCat.setDisplayLabel("XFLD_ROLE_MAPPING");
        roleCat.setEnabled(true);
        roleCat.setParentFile(this);
        roleCat.setDisplayComponentClass(RoleMappingPanel.class);
        roleCat.setHelpKey("wb_kpi_base_composite");
        list.add(roleCat);

        KPICategory alertCat = new KPICategory();
        alertCat.setName("Alert");
        alertCat.setDisplayLabel("XFLD_ALERT");
        alertCat.setEnabled(true);
        alertCat.setParentFile(this);
        alertCat.setDisplayComponentClass(KPIAlertPanel.class);
        alertCat.setHelpKey("wb_kpi_base_composite");
        list.add(alertCat);

        KPICategory relationshipView = new KPICategory();
        relationshipView.setName("KPI Relationship View");
        relationshipView.setDisplayLabel("XFLD_RSHIP_VIEW");
        relationshipView.setEnabled(true);
        relationshipView.setParentFile(this);
        relationshipView.setDisplayComponentClass(KPIRelationshipPanel.class);
        // This category has its own help key; every other category uses the shared composite key.
        relationshipView.setHelpKey("wb_kpi_relationship_view");
        list.add(relationshipView);

        return list;
    }

    /**
     * Fetches the definition's XML through the workbench service connection, passing the temporary
     * flag so temporary items resolve as well.
     */
    @Override
    public void load() throws Exception {
        Document doc = ClientCatalogUtilities.GenericLoad(WorkbenchFrame.getServiceConnection(),
                getClassType(), getFullName(), isTemporary());

        KPIDefinition def = KPIUtilities.xmlToDefinition(doc);
        setKPIDefinition(def);
        // Clearing the change flag after the new definition is set makes a freshly loaded item
        // read as unchanged.
        this.setHasChanges(false);
        // The task snapshot is taken from the same Document, so it matches exactly what the server
        // returned.
        setOriginalTaskList(doc);
    }

    @Override
    protected boolean shouldShowDynamicQueryPanel() {
        // Returning false keeps the dynamic query panel out of KPI editors.
        return false;
    }

    @Override
    protected boolean shouldShowLifecyclePanel() {
        return true;
    }

    @Override
    public void save() throws Exception {
        // Read-only connections are refused before any server call or dialog is made.
        if (HostConnection.isReadOnly()) {
            throw new LHException("READONLY_ACCESS_ERROR");
        }
        //do not allow the item to be saved at the project level, or outside of a folder.
        if (getFolder().isMDOFolder() && !getFolder().isProject()) {
            boolean attemptSave = true;
            KPIDefinition existingDefinition = null; // null value means no previous definition exists.
            // Fetches the server's current copy so that column mappings can be compared later. An
            // LHException is treated as a first save, with no prior definition; other exceptions
            // propagate, and the finally block still clears the hourglass.
            try {
                //retrieve any existing definition
                GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
                Document doc = ClientCatalogUtilities.GenericLoad(HostConnection.getServiceConnection(),
                        getClassType(),
                        getFullName());
                existingDefinition = KPIUtilities.xmlToDefinition(doc);
            } catch (LHException ex) {
                attemptSave = true;
                existingDefinition = null; //if the previous definition doesnt exist, that is normal
            } finally {
                GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
            }

            // Clears the drop-and-remap flag so that a normal save keeps the cached dataset; only
            // the conflict retry below sets it to true.
            getKPIDefinition().setDropAndRemapCache(false);
            try {
                // Validation errors do not block the save outright: they are listed in a dialog,
                // and pressing OK still goes ahead. An empty list skips the dialog.
                List<Exception> errors = validateTasks(this);
                if (errors != null && errors.size() > 0) {
                    DisplayDetailDialog dialog = new DisplayDetailDialog(WorkbenchFrame.getInstance(),
                            Workbench.getLocalizer().getLabel("XTIT_TASK_VALIDATION"),
                            Workbench.getLocalizer().getError("MDO_TASKS_FAIL_CONFIRM_SAVE"), "");

                    for (Exception error : errors) {
                        dialog.appendMessage(error.getLocalizedMessage());
                    }
                    dialog.setTextAreaEditable(false);
                    dialog.setVisible(true);
                    attemptSave = dialog.bWasOKPressed;
                }
            } catch (LHException ex) {
                attemptSave = false;
            }
            // Cancellation is reported as CancelActionException, so the caller can tell a user
            // abort apart from a failed save.
            if (!attemptSave) {
                throw new CancelActionException();
            }
            //determine the check for any definition that currently exists
            int mappingCheck = -1;
            MDOConflictsInfo info = null;

            if ((existingDefinition != null) && attemptSave) {

                // The behavior value decides the failure path: 1 is the value logged as a cache
                // update, and it is the only value that leads to the rebuild dialog.
                info = KPIUtilities.checkColumnMappings(existingDefinition, getKPIDefinition());
                mappingCheck = info.getBehavior();
                if ((mappingCheck == 1) && ConsoleLogger.isDebugEnabled()) {
                    ConsoleLogger.debug("Updating KPI Cache..");
                    ConsoleLogger.debug("Causes: " + info.getUpdateMessagesString());
                }

            }
            Document doc = null;
            try {
                GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
                // The snapshot is refreshed only after GenericSave returns, so a failed save
                // leaves the previous snapshot in place.
                doc = KPIUtilities.definitionToXML(getKPIDefinition());
                ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), getClassType(),
                        getFullName(), doc);
                setOriginalTaskList(doc);
            } catch (Exception ex) {
                // An invalid follow-up action URL is rethrown unchanged, even when the mappings
                // changed, because a rebuild cannot help with it.
                if (ex.getMessage() != null && ex.getMessage().contains("Invalid followup action URL")) {
                    throw ex;
                } else if (mappingCheck == 1) {
                    MDOConflictsDialog dialog = new MDOConflictsDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer(),
                            Workbench.getLocalizer().getLabel("XTIT_KPI_DATASET_CONFLICTS"));
                    dialog.setMessageLabel("There was an error in updating the cached dataset.  Do you wish to rebuild the dataset?  This will clear the data.");
                    // Adds the save failure text to the conflict's delete messages, so the dialog
                    // shows why the update failed next to the mapping changes.
                    info.getDeleteMessages().put(ex.getLocalizedMessage(), null);
                    dialog.populate(info);
                    dialog.setVisible(true);
                    int result = dialog.getResult();
                    // Only OK_OPTION retries; any other result, including a closed dialog, cancels
                    // the action.
                    if (result == JOptionPane.OK_OPTION) {
                        //save it again and go ahead and do the deletion
                        getKPIDefinition().setDropAndRemapCache(true);
                        // The retry serializes the definition again, because the drop flag has
                        // just changed. A failure here propagates and is not caught again.
                        doc = KPIUtilities.definitionToXML(getKPIDefinition());
                        ClientCatalogUtilities.GenericSave(HostConnection.getServiceConnection(), getClassType(), getFullName(), doc);
                        // The finally block still runs on this return, so the hourglass is
                        // cleared.
                        return;
                    } else if (result == JOptionPane.NO_OPTION) {
                        throw new CancelActionException();
                    } else {
                        throw new CancelActionException(); //it was "cancel"
                    }

                } else {
                    throw ex;
                }
            } finally {
                GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
            }

        } else {
            // Reached when the folder is not an MDO folder, or is the project level itself.
            throw new LHException("CANNOT_SAVE_KPI_OUTSIDE_OF_MDO");
        }
    }


    @Override
    public String saveAs(String targetFilePath) throws Exception {
        // Defers entirely to the MDO base behavior; KPIs add nothing to save-as.
        return super.saveAs(targetFilePath);
    }

    public KPIDefinition getKPIDefinition() {
        return (KPIDefinition) getMdoDefinition();
    }

    public void setKPIDefinition(KPIDefinition kpiDefinition) {
        setMdoDefinition(kpiDefinition);
    }

    /**
     * Joins the folder's full path and the file name with one slash; for example, folder
     * "Plant/KPIs" and file "Yield" give "Plant/KPIs/Yield".
     */
    public String getFullKpiPath() {
        String fileName = this.getFileName();
        String folerName = this.getFolder().getFullPath();
        return (folerName + '/' + fileName);
    }

    @Override
    public TreePath getLastSelectedTreePath() {
        return path;
    }

    @Override
    public void setLastSelectedTreePath(TreePath path) {
        this.path = path;
    }

    @Override
    public TaskInfo[] getOriginalTaskList() {
        // Hands out the stored array itself. The value may be null, as described for the field.
        return originalTaskList;
    }

    /**
     * Re-parses the Document into a separate definition, so the snapshot does not hold the task
     * list of the definition being edited. Any parse failure sets the snapshot to null instead of
     * failing the load or save.
     */
    private void setOriginalTaskList(Document doc) {
        try {
            KPIDefinition copy = KPIUtilities.xmlToDefinition(doc);
            originalTaskList = copy.getLifeCycle().toArray(new TaskInfo[0]);
        } catch (Exception e) {
            originalTaskList = null;
        }
    }

    public List<Exception> validateTasks(AbstractFileInfo file) {
        // Normalizes the path for this file's class type; the result is what validateTasks
        // compares against each scheduler job's full path.
        String fullpath = FileConstants.checkName(file.getClassType(), file.getFullPath());
        List<Exception> errors = validateTasks(fullpath);
        return errors;
    }


    /**
     * Collects problems rather than throwing them. If the job map cannot be fetched, or anything
     * in the loop throws something other than an LHException from validateTask, that exception is
     * added and the remaining tasks are skipped. Unexpected exceptions are also logged.
     */
    protected List<Exception> validateTasks(String currentFilePath) {

        List<Exception> errors = new ArrayList<Exception>();
        try {
            Map<String, Job> existingJobs = ClientCatalogUtilities.GetJobMap(HostConnection.getServiceConnection());
            List<TaskInfo> tasks = getKPIDefinition().getLifeCycle();
            Map<String, TaskInfo> jobNames = new HashMap<String, TaskInfo>();
            Iterator<TaskInfo> iter = tasks.iterator();
            while (iter.hasNext()) {
                TaskInfo task = iter.next();

                String taskName = task.getName();
                // A name is recorded only after its own checks, so the first occurrence is never
                // flagged; for tasks A, B and A, only the third one adds a duplicate error.
                if (jobNames.containsKey(taskName)) {
                    errors.add(new LHException("DUPLICATE_JOB_NAMES_NOT_ALLOWED", taskName));
                }
                try {
                    validateTask(task, errors);
                } catch (LHException ex) {
                    errors.add(ex);
                }

                // Looks up a scheduler job with the same name. A job with no file path is only
                // logged, and a job mapped to this same file is accepted, so re-saving a KPI does
                // not clash with its own jobs.
                Job existingJob = existingJobs.get(taskName);
                if (existingJob != null) {
                    String fullpath = existingJob.getFullPath();
                    if (StringUtil.isNullOrEmpty(fullpath)) {
                        ConsoleLogger.debug("job " + taskName + " has no file mapping");
                    } else if (!fullpath.equals(currentFilePath)) {
                        errors.add(new LHException("The task is already mapped to a different file.  " + fullpath + ", " + taskName));
                    }
                }

                jobNames.put(taskName, task);
            }
        } catch (LHException ex) {
            errors.add(ex);
        } catch (Exception e) {
            ConsoleLogger.error(e);
            errors.add(e);
        }
        return errors;
    }

    /**
     * Appends field errors instead of throwing them. A null task adds one error and stops. A
     * missing name does not stop the pattern check, so one task can add two errors.
     */
    public static void validateTask(TaskInfo task, List<Exception> errors) throws LHException {
        if (task == null) {
            errors.add(new LHException("NO_TASK_FOUND"));
            return;
        }
        if (StringUtil.isNullOrEmpty(task.getName())) {
            errors.add(new LHException("TASK_NAME_IS_NOT_DEFINED", task));
        }
        String pattern = task.getPattern();
        if (StringUtil.isNullOrEmpty(pattern)) {
            errors.add(new LHException("PATTERN_NOT_DEFINED", task.getName()));
        } else {
            try {
                // The CronTime is built only to parse the pattern and is then discarded; a
                // CronException's message becomes the error, tagged with the task name.
                new CronTime(pattern);
            } catch (CronException e) {
                errors.add(new LHException(e.getLocalizedMessage(), task.getName()));
            }
        }
    }

    /**
     * Execute this KPI definition
     *
     */
    @Override
    public void test() throws Exception {
        // Nothing runs unless the dialog was closed with OK. The source type then decides the
        // query string, and the generation target decides where it is sent.
        MDOTestDialog dialog = new MDOTestDialog(WorkbenchFrame.getInstance(), mdoDefinition, "XTIT_KPI_TEST_EXEC",
                getActiveTestLabel());
        dialog.setVisible(true);
        if (dialog.bWasOKPressed == true) {

            int sourceDefinitionType = dialog.getTestPanel().getSourceDefinitionType();
            int generationTarget = dialog.getTestPanel().getGenerationTarget(); // 0 for test, 1 for generate page.

            String imageType = dialog.getTestPanel().getImageType();
            String queryTemplate = dialog.getTestPanel().getQueryTemplate();
            String displayTemplate = dialog.getTestPanel().getDisplayTemplate();
            Map<String, PrimitiveVariantData> queryInputs = dialog.getTestPanel().getQueryTemplateInputs();
            Map<String, PrimitiveVariantData> displayInputs = dialog.getTestPanel().getDisplayTemplateInputs();
            int height = dialog.getTestPanel().getHeightAmt();
            int width = dialog.getTestPanel().getWidthAmt();

            StringBuffer execString = new StringBuffer();
            boolean isTrx = false;

            String attrList = MDOUtilities.buildAttributeList(mdoDefinition);
            String server = "KPIConnector";

            String mdo = this.getFullPath();
            String mode = "Select";
            String isKPITest = "true";

            // Source 0 calls the configured data provider directly, and source 1 goes through the
            // KPI connector. Any other value leaves the query string empty.
            switch (sourceDefinitionType) {
                case 0:

                    String providerClass = mdoDefinition.getDataProviderClass();

                    if (StringUtil.isNullOrEmpty(providerClass)) {
                        throw new Exception("Invalid Provider Class");
                    }

                    // A query template and a transaction are the only accepted providers. A
                    // transaction also sets isTrx, which later picks the Runner endpoint and the
                    // transaction execution call.
                    if (TemplateType.isQueryTemplate(providerClass)) {
                        execString.append("QueryTemplate=").append(WebUtil.encode(mdoDefinition.getDataProvider()));
                    } else if ("Transaction".equals(providerClass)) {
                        isTrx = true;
                        execString.append("Transaction=").append(WebUtil.encode(mdoDefinition.getDataProvider()));
                        String trxOutput = mdoDefinition.getTransactionOutputParameter();
                        // An empty output parameter defaults to "*".
                        if (StringUtil.isNullOrEmpty(trxOutput)) {
                            trxOutput = "*";
                        }
                        execString.append("&OutputParameter=").append(WebUtil.encode(trxOutput));
                    } else {
                        throw new Exception("Invalid Provider Class: " + providerClass);
                    }

                    break;
                case 1:
                    // The server receives only the KPI path, so the request would read the saved
                    // copy; unsaved edits are refused rather than tested silently against stale
                    // content.
                    if (this.hasChanges()) {
                        throw new LHException(Workbench.getLocalizer().getError("KPI_CHANGES_MUST_BE_SAVED"));
                    }
                    // Gives, for example, Attributes=<encoded
                    // list>&Server=KPIConnector&KPI=<encoded path>&Mode=Select&isKPITest=true.
                    execString.append("Attributes=").append(WebUtil.encode(attrList));
                    execString.append("&Server=").append(WebUtil.encode(server));
                    execString.append("&KPI=").append(WebUtil.encode(mdo));

                    execString.append("&Mode=").append(WebUtil.encode(mode));
                    execString.append("&isKPITest=").append(WebUtil.encode(isKPITest));

                    break;
            }

            switch (generationTarget) {
                case 0:
                    // The content type, the GET choice and the execution type from the test panel
                    // only matter for the test target.
                    String sTargetContentType = dialog.getTestPanel().getContentType();
                    boolean bUseGet = dialog.getTestPanel().getUseGet();
                    int execType = dialog.getTestPanel().getExecType();
                    dialog.getTestPanel().getLimitRowcount();
                    switch (execType) {
                        // DIALOG always asks for text/xml so the results dialog can read the
                        // reply, whatever content type was chosen.
                        case TestTemplatePanel.DIALOG:

                            execString.append("&Content-Type=" + WebUtil.encode("text/xml"));

                            TestQueryResultsDialog frame = new TestQueryResultsDialog();

                            StringBuffer launchURL = new StringBuffer();
                            launchURL.append(HostConnection.getBaseURL());
                            // Transactions go to the Runner endpoint and query templates go to the
                            // Illuminator endpoint; the BROWSER and default cases repeat the same
                            // choice.
                            if (isTrx) {
                                launchURL.append("/XMII/Runner");
                            } else {
                                launchURL.append("/XMII/Illuminator");
                            }
                            launchURL.append("?");
                            launchURL.append(execString);
                            if (isTrx) {
                                frame.executeTransaction(launchURL.toString(), true, execString.toString());
                            } else {
                                frame.executeTemplate(launchURL.toString(), false, execString.toString());
                            }
                            frame.setTitle("Query Results - " + getFullName());
                            frame.setSize(600, 500);
                            frame.setVisible(true);
                            break;

                        // The browser receives the user's chosen content type, and the URL is
                        // opened with authentication.
                        case TestTemplatePanel.BROWSER:
                            execString.append("&Content-Type=" + WebUtil.encode(sTargetContentType));
                            launchURL = new StringBuffer();
                            launchURL.append(HostConnection.getBaseURL());
                            if (isTrx) {
                                launchURL.append("/XMII/Runner");
                            } else {
                                launchURL.append("/XMII/Illuminator");
                            }
                            launchURL.append("?");
                            launchURL.append(execString);
                            JavaWebStartUtilities.showDocumentWithAuthentication(launchURL);
                            break;

                        // Shows results in a bottom panel. The launch URL carries the chosen
                        // content type, while the string handed to the execution carries text/xml.
                        default:

                            QueryResultsPanel panel = new QueryResultsPanel(null);
                            panel.setTitle(panel.getTitle() + " - " + getFullName());
                            CentralDisplay.getInstance().addBottomPanel(this, panel);
                            // Copied before text/xml is appended, so the two strings differ only
                            // in their Content-Type. For example, "QueryTemplate=X" becomes
                            // "QueryTemplate=X&Content-Type=<chosen>" in the URL and
                            // "QueryTemplate=X&Content-Type=<encoded text/xml>" in the request.
                            String launchContent = new String(execString.toString());
                            launchContent += "&Content-Type=" + WebUtil.encode(sTargetContentType);
                            execString.append("&Content-Type=" + WebUtil.encode("text/xml"));
                            launchURL = new StringBuffer();
                            launchURL.append(HostConnection.getBaseURL());
                            if (isTrx) {
                                launchURL.append("/XMII/Runner");
                            } else {
                                launchURL.append("/XMII/Illuminator");
                            }

                            launchURL.append("?");
                            launchURL.append(launchContent);
                            if (isTrx) {
                                panel.executeTransaction(launchURL.toString(), true, execString.toString());
                            } else {
                                panel.executeTemplate(launchURL.toString(), bUseGet, execString.toString());
                            }

                            break;
                    }
                    break;
                case 1:
                    // Generate-page request: height, width and the definition name are always
                    // sent, and the query and display templates are added only when they are
                    // non-empty.
                    StringBuffer generatePageURL = new StringBuffer(HostConnection.getBaseURL());
                    generatePageURL.append("/XMII/DynamicPageServlet").append("?");
                    generatePageURL.append("btnGeneratePage=Generate+Page");
                    generatePageURL.append("&Height=" + height);
                    generatePageURL.append("&Width=" + width);
                    generatePageURL.append("&MDODefinition=").append(this.getFullName());
                    if (!StringUtil.isNullOrEmpty(queryTemplate)) {
                        generatePageURL.append("&QueryTemplate=").append(queryTemplate);
                    }
                    if (!StringUtil.isNullOrEmpty(displayTemplate)) {
                        generatePageURL.append("&DisplayTemplate=").append(displayTemplate);
                    }

                    // The applet type comes from the display template's file class, falling back
                    // to "Display" when no class is found.
                    String displayTemplateType = WorkbenchUtils.getFileClass(displayTemplate);
                    if (StringUtil.isNullOrEmpty(displayTemplateType)) {
                        displayTemplateType = "Display";
                    }
                    // Inputs whose value is null are skipped. Keys are appended as given, and only
                    // the values are encoded.
                    if (queryInputs != null) {
                        Iterator<Map.Entry<String, PrimitiveVariantData>> inputProperties = queryInputs.entrySet().iterator();
                        while (inputProperties.hasNext()) {
                            Map.Entry<String, PrimitiveVariantData> entry = inputProperties.next();
                            PrimitiveVariantData var = entry.getValue();
                            if (var == null) {
                                continue;
                            }
                            generatePageURL.append("&");
                            generatePageURL.append(entry.getKey());
                            generatePageURL.append("=");
                            generatePageURL.append(WebUtil.encode(var.stringValue()));
                        }
                    }
                    if (displayInputs != null) {
                        Iterator<Map.Entry<String, PrimitiveVariantData>> inputProperties = displayInputs.entrySet().iterator();
                        while (inputProperties.hasNext()) {
                            Map.Entry<String, PrimitiveVariantData>  entry = inputProperties.next();
                            PrimitiveVariantData var = entry.getValue();
                            if (var == null) {
                                continue;
                            }
                            generatePageURL.append("&");
                            generatePageURL.append(entry.getKey());
                            generatePageURL.append("=");
                            generatePageURL.append(WebUtil.encode(var.stringValue()));
                        }
                    }
                    // The URL ends with a trailing "&" after the Content-Type.
                    generatePageURL.append("&Applet=");
                    generatePageURL.append(IllumWebUtil.urlEncode(displayTemplateType));
                    generatePageURL.append("&Content-Type=" + IllumWebUtil.urlEncode(imageType));
                    generatePageURL.append("&");
                    JavaWebStartUtilities.showDocumentWithAuthentication(generatePageURL);
                    break;
            }
        }
    }

    @Override
    public List getMenus() {

        // Returns the menus in this order: Edit, Tools, and a Globals menu holding a unit
        // conversion item. Mnemonics are set up on each menu after it is built and added.
        EditMenuCreator editMenuCreator = new EditMenuCreator();
        JMenu menuEdit = editMenuCreator.createEditMenu(null);
        ToolsMenuCreator toolsMenuCreator = new ToolsMenuCreator(null);
        JMenu menuTools = toolsMenuCreator.createToolsMenu();

        JMenu menuGlobals = new JMenu(Workbench.getLocalizer().getLabel("XMIT_GLOBALS"));
        JMenuItem miUnitConversion = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_UNIT_CONVERSIONS"));
        menuGlobals.add(miUnitConversion);

        miUnitConversion.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Each click opens a new modal dialog, fixed at 400 by 300 pixels.
                UnitConversionDialog f = new UnitConversionDialog(
                        WorkbenchFrame.getInstance(),
                        Workbench.getLocalizer().getLabel("XTIT_UNIT_CONVERSIONS"), true, false);
                f.setSize(400, 300);
                f.setResizable(false);
                f.setVisible(true);
            }
        });

        List menuList = new ArrayList();
        menuList.add(menuEdit);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuEdit);
        menuList.add(menuTools);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuTools);
        menuList.add(menuGlobals);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), menuGlobals);
        return menuList;
    }

}
