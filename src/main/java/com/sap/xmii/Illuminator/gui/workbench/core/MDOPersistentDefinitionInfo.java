/*
 * Defines the workbench file type for persistent MDO definitions, which get mode 0, show the
 * lifecycle panel and offer a scheduler panel. load opens the file read-only when the server-side
 * MDO data service check fails. save runs a fixed sequence: fetch the server's stored definition,
 * validate lifecycle tasks, compare column mappings and ask about conflicts, call the superclass
 * save with a second attempt through a dialog when it fails after the mapping check returned 1,
 * and after a drop-and-remap copy the server's new mapped field names back into the edited
 * attributes. The drop-and-remap flag on mdoDefinition carries the user's choice between these
 * steps.
 */
package com.sap.xmii.Illuminator.gui.workbench.core;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.DisplayDetailDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOIndex;
import com.sap.xmii.mdo.gui.MDOConflictsDialog;
import com.sap.xmii.mdo.utils.ClientMDOUtilities;
import com.sap.xmii.mdo.utils.MDOConflictsInfo;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.scheduler.CronTime;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;

public class MDOPersistentDefinitionInfo extends MDODefinitionInfo {

	private static final long serialVersionUID = 3884805062000746270L;

	public MDOPersistentDefinitionInfo(String fullname) {
		super(fullname);
	}

	public MDOPersistentDefinitionInfo(WorkbenchFolder f, String name) {
		super(f, name);
	}

	@Override
	public void createNewFile() throws Exception {
		super.createNewFile();
		mdoDefinition.setMode(0);
	}

	@Override
	public String getClassType() {
		return "MDOPersistentDefinition";
	}

	@Override
	public String getFileExtension() {
		return "mdop";
	}

	@Override
	public int getType() {
		return IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE;
	}

	@Override
	public Icon getIcon() {
		return WorkbenchIcons.MDO_PERSISTENT_ICON;
	}

	@Override
	protected boolean shouldShowDynamicQueryPanel() {
		return false;
	}

	@Override
	protected boolean shouldShowLifecyclePanel() {
		return true;
	}

	/**
	 * isReadOnly() is read before super.load() and setReadOnly runs after it, so the flag computed
	 * here is the one left on the file; a failed status check counts as unavailable.
	 */
	@Override
	public void load() throws Exception {
		boolean ro = false;
		try {
			boolean available = ClientMDOUtilities
					.CheckMDODSStatus(HostConnection.getServiceConnection());
			if (!available)
				WorkbenchOptionPane.showErrorDialog(WorkbenchFrame
						.getInstance(), Workbench.getLocalizer().getError(
						"EXTERNAL_MDO_DS_NOT_RUNNING"));

			ro = (!available || isReadOnly());
		} catch (Exception ex) {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),
					ex);
			ro = true;
		}
		super.load();
		setReadOnly(ro);
	}

	/**
	 * Each refusal by the user along the way ends in CancelActionException.
	 */
	@Override
	public void save() throws Exception {
		boolean attemptSave = true;
		MDODefinition existingDefinition = null;

		try {
			GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());

			// The edited definition is passed along with the file name; the returned document
			// becomes existingDefinition for the mapping comparison.
			Document doc = ClientCatalogUtilities.loadAndValidateMDO(
					HostConnection.getServiceConnection(), getFullName(),
					mdoDefinition);

			existingDefinition = MDOUtilities.xmlToDefinition(doc);
		} catch (LHException e) {
			String errorMessg = e.getMessage();

			// Only this message becomes an error here: its second '-'-separated part goes into the
			// localized message, so "…creation-E1" yields "E1".
			if (errorMessg.contains("MDO is used in entity creation")) {
				String[] errorMessages = errorMessg.split("-");
				throw new Exception(
						Workbench
						.getLocalizer()
						.getError(
								"MDO_USED_FOR_ENTITY_CREATION",
								errorMessages[1]));

			}
			// Any other LHException is treated as if no stored definition existed, which skips the
			// mapping comparison below.
			attemptSave = true;
			existingDefinition = null;
		} finally {
			GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
		}

		// Cleared before the checks so only an OK in one of the conflict dialogs below turns on
		// dropping and remapping the cache.
		mdoDefinition.setDropAndRemapCache(false);

		try {
			List<Exception> errors = validateTasks(this);
			if (errors != null && errors.size() > 0) {
				DisplayDetailDialog dialog = new DisplayDetailDialog(
						WorkbenchFrame.getInstance(), Workbench.getLocalizer()
						.getLabel("XTIT_TASK_VALIDATION"), Workbench
						.getLocalizer().getError(
								"MDO_TASKS_FAIL_CONFIRM_SAVE"), "");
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

		if (!attemptSave) {
			throw new CancelActionException();
		}

		// Stays -1 when there is no existing definition, and the failure handling below offers its
		// dialog only when this is 1.
		int mappingCheck = -1;
		MDOConflictsInfo info = null;

		// Conflict Warning Dialog
		if (existingDefinition != null && attemptSave) {
			info = MDOUtilities.checkColumnMappings(existingDefinition,
					getMdoDefinition(), false);
			mappingCheck = info.getBehavior();

			// Behavior 0 means a conflict that needs the user's choice; OK_OPTION drops and remaps
			// the cache, any other result cancels.
			if (mappingCheck == 0) {
				MDOConflictsDialog dialog = new MDOConflictsDialog(
						WorkbenchFrame.getInstance(), Workbench.getLocalizer());
				dialog.populate(info);
				dialog.setVisible(true);

				int result = dialog.getResult();

				if (result == JOptionPane.OK_OPTION) {
					attemptSave = true;
					mdoDefinition.setDropAndRemapCache(true);
				} else {
					attemptSave = false;
				}
			} else if (mappingCheck == 1) {
				if (ConsoleLogger.isDebugEnabled()) {
					ConsoleLogger.debug("Updating MDO Cache..");
					ConsoleLogger.debug("Causes: "
							+ info.getUpdateMessagesString());
				}
			}
		}

		if (!attemptSave) {
			throw new CancelActionException();
		}

		// Standard save path
		boolean successfulSave = false;
		try {
			GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
			super.save();
			successfulSave = true;
		} catch (Exception ex) {
			// The failure's message is added as a key, with a null value, to the delete messages
			// so the conflicts dialog shows it alongside the mapping changes.
			if (mappingCheck != 1) {
				throw ex;
			}

			MDOConflictsDialog dialog = new MDOConflictsDialog(
					WorkbenchFrame.getInstance(), Workbench.getLocalizer());
			dialog.setMessageLabel(Workbench.getLocalizer().getError(
					"MDO_DATASET_UPDATE_ERROR"));
			info.getDeleteMessages().put(ex.getLocalizedMessage(), null);

			dialog.populate(info);
			dialog.setVisible(true);

			int result = dialog.getResult();

			// OK retries with drop-and-remap, NO retries keeping the cache, and any other result
			// cancels; a failure of the retry propagates.
			if (result == JOptionPane.OK_OPTION) {
				// Remap Cache + save
				mdoDefinition.setDropAndRemapCache(true);
				super.save();
				successfulSave = true;
			} else if (result == JOptionPane.NO_OPTION) {
				// Preserve cache, still save
				mdoDefinition.setDropAndRemapCache(false);
				super.save();
			} else {
				throw new CancelActionException();
			}
		} finally {
			GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
		}

		// Take over the mapped field names of the remapped cache
		if (mdoDefinition.isDropAndRemapCache() && existingDefinition != null) {
			try {
				GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());
				Document doc = ClientCatalogUtilities.GenericLoad(
						HostConnection.getServiceConnection(),
						getClassType(), getFullName());
				existingDefinition = MDOUtilities.xmlToDefinition(doc);
			} catch (LHException ex) {
				// Without the reloaded definition the new mapped field names are unknown, so the
				// error is reported instead of copying those of the definition read before the save.
				throw ex;
			} finally {
				GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());
			}

			MDOAttribute existingAttr;
			MDOAttribute inWBAttr;
			int n = mdoDefinition.getAttributes().size();
			// Mapped field names are copied by list position, so the reloaded definition must list
			// its attributes in the same order and have at least as many; for n = 3, attributes 0
			// to 2 are copied pairwise.
			for (int i = 0; i < n; i++) {
				existingAttr = existingDefinition
						.getAttributes().get(i);
				inWBAttr = mdoDefinition.getAttributes().get(i);
				inWBAttr.setMappedFieldName(existingAttr.getMappedFieldName());
			}

			MDOIndex existingIndexr;
			MDOIndex index;
			int n1 = mdoDefinition.getIndices().size();
			for (int i = 0; i < n1; i++) {
				existingIndexr = existingDefinition.getIndices().get(
						i);
				index = mdoDefinition.getIndices().get(i);
			}

			// Reset so the flag does not stay set on the definition once this save is done.
			mdoDefinition.setDropAndRemapCache(false);

		}
	}

	@Override
	public boolean hasSchedulerPanel() {
		return true;
	}

	@Override
	public void displaySchedulerPanel() {
		// Selects each category named "Lifecycle" in the action tree, casting it to MDOCategory;
		// if none matches, nothing happens.
		List<ICategory> categories = getProperties();
		for (ICategory category : categories) {
			if (category.getName().equals("Lifecycle")) {
				ActionPanel.getActionTree().handleCategorySelection(
						(MDOCategory) category);
			}
		}

	}

	@Override
	public String getActiveTestLabel() {
		return "XBUT_CACHED_DATASET";
	}

	/**
	 * Validates the Job(s)/Task(s) that are specified.
	 */
	public List<Exception> validateTasks(AbstractFileInfo file) {

		// Combines the file's class type and full path through FileConstants.checkName into the
		// path string compared with each server job's path.
		String fullpath = FileConstants.checkName(file.getClassType(),
				file.getFullPath());

		List<Exception> errors = validateTasks(fullpath);
		return errors;
	}

	/**
	 * Validates the lifecycle tasks against each other and against the jobs
	 * already mapped on the server.
	 * 
	 * @param currentFilePath
	 *            path the tasks are expected to be mapped to
	 * @return the validation errors found
	 */
	protected List<Exception> validateTasks(String currentFilePath) {
		// Never returns null; an exception while fetching the job map or walking the tasks stops
		// the loop and is added to the errors found so far, with non-LHException ones also logged.
		List<Exception> errors = new ArrayList<Exception>();

		try {
			Map<String, Job> existingJobs = ClientCatalogUtilities
					.GetJobMap(HostConnection.getServiceConnection());
			List<TaskInfo> tasks = getMdoDefinition().getLifeCycle();
			Map<String, TaskInfo> jobNames = new HashMap<String, TaskInfo>();
			for (Iterator<TaskInfo> iter = tasks.iterator(); iter.hasNext();) {

				TaskInfo task = iter.next();

				String taskName = task.getName();
				// A name is flagged only from its second occurrence, since it is recorded in
				// jobNames after the checks; names A, B, A give one duplicate error.
				if (jobNames.containsKey(taskName)) {
					errors.add(new LHException(
							"DUPLICATE_JOB_NAMES_NOT_ALLOWED",
							taskName));
				}

				try {
					validateTask(task, errors);
				} catch (LHException ex) {
					errors.add(ex);
				}

				// A server job with the same name must point at this file: an empty job path is
				// only logged, a different path is an error.
				Job existingJob = existingJobs.get(taskName);
				if (existingJob != null) {
					String fullpath = existingJob.getFullPath();
					if (StringUtil.isNullOrEmpty(fullpath)) {
						ConsoleLogger.debug("job " + taskName
								+ " has no file mapping");
					} else if (!fullpath.equals(currentFilePath)) {
						errors.add(new LHException(
								"The task is already mapped to a different file.  "
										+ fullpath + ", "
										+ taskName));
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
	 * Validates the given task
	 * 
	 * @param task
	 * @throws LHException
	 */
	public static void validateTask(TaskInfo task, List<Exception> errors)
			throws LHException {
		// Errors are collected in the given list rather than thrown, so one call can report a
		// missing name and a bad pattern together; a null task adds one error and stops.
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
				// The pattern is checked by parsing it into a CronTime that is then discarded; a
				// CronException becomes an error carrying its message and the task name.
				new CronTime(pattern);
			} catch (CronException e) {
				errors.add(new LHException(e.getLocalizedMessage(), task.getName()));
			}
		}

	}
}
