/*
 * Creates a new .properties file for one language inside the selected folder. doWork asks for the
 * language and builds the file name from the folder path and that language. It refuses to go on if
 * the server catalog already has that file. It then hands the values to createNewFile, whose
 * worker builds the file object off the event thread. finished() adds that file to the FileHolder
 * and makes it current.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.SelectLanguageDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.util.ArrayList;

public class LocalizationNewAction extends IWorkbenchAction {
	private String fileType = null;

	/**
	 * The action's label is the file type string itself, and its icon is looked up for that type.
	 */
	public LocalizationNewAction(String fileType) {
		this.fileType = fileType;

		putValue(NAME, fileType);
		putValue(SMALL_ICON, WorkbenchUtils.getIconForFileType(fileType));
	}

	protected boolean doWork() throws Exception {
		GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());

		String targetFileType = null;
		String filename = null;
		WorkbenchFolder folderHandle = null;

		// The first handle is taken as the target folder through a cast.
		if (workHandles[0] != null) {
			folderHandle = (WorkbenchFolder) workHandles[0];

		}

		//file name and language
		SelectLanguageDialog dialog = new SelectLanguageDialog(WorkbenchFrame
				.getInstance());
		dialog.show();
		// A file name is built only when OK was pressed, a folder is known and a language was
		// chosen. Otherwise filename stays null and createNewFile returns without doing anything.
		if (dialog.wasOKPressed() && folderHandle != null && dialog.getLanguage() != null) {
			// The name uses the path up to the first "/", or the whole path when it has no "/".
			String fullPath = folderHandle.getFullPath();
			// For example, folder path "Sales/Reports" with language "de" gives
			// "Sales_de.properties", checked as "Sales/Reports/Sales_de.properties".
			int slash = fullPath.indexOf("/");
			filename = (slash < 0 ? fullPath : fullPath.substring(0, slash))
					+ "_"
					+ dialog.getLanguage() + "." + "properties";
		}

		targetFileType = new String(fileType);

		if (filename != null && folderHandle != null) {
			String fullFilename = new String(folderHandle.getFullPath() + "/"
					+ filename);
			int exists = ClientCatalogUtilities.Exists(WorkbenchFrame.getServiceConnection(), "Content", fullFilename);

			// When Exists returns 1, the action aborts with FILE_ALREADY_EXISTS before any file
			// object is built.
			if (exists == 1) {
				throw new LHException("FILE_ALREADY_EXISTS", fullFilename);
			}
		}

		createNewFile(targetFileType, filename, folderHandle, dialog.getLanguage());

		return success;
	}

	public void createNewFile(final String targetFileType,
			final String filename, final WorkbenchFolder folderPath, final String language) {

		// Returns silently when any input is missing, for example after the language dialog was
		// cancelled.
		if (targetFileType == null || filename == null || folderPath == null || language == null)
			return;

		try {
			ThreadCreator worker = new ActionThreadCreator() {
				ArrayList errorMessages = new ArrayList();

				// A failure is returned as a value instead of being thrown, so finished() can tell
				// it apart from a created file and report it.
				public Object construct() {
					AbstractFileInfo newFile = null;
					try {
						newFile = createFileInfoObject(targetFileType,
								filename, folderPath, language);
					} catch (Throwable t) {
						return t;
					}
					return newFile;
				}

				// finish() runs on both the error path and the success path.
				public void finished() {
					Object ret = get();
					if (ret instanceof Throwable) {
						addErrorMessage((Throwable) ret);
						ConsoleLogger.error((Throwable) ret);
					} else if (ret instanceof AbstractFileInfo) {
						AbstractFileInfo newFile = (AbstractFileInfo) ret;
						if (newFile != null) {
							FileHolder.getInstance().addFile(newFile);
							FileHolder.getInstance().setCurrentFile(newFile);
						}
					}
					finish();
				}
			};
			GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());

			worker.start();

		} catch (Throwable e) {
			addErrorMessage("Could Not Create " + targetFileType + ": "
					+ e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Uses the fixed type 5 for the new file. It is marked untitled and changed, so it counts as
	 * unsaved, and its folder, name and language are set after createNewFile().
	 */
	public static AbstractFileInfo createFileInfoObject(String targetFileType, String filename, WorkbenchFolder folderPath, String language) throws Throwable {
		int targetType = 5;

		AbstractFileInfo newFile = FileInfoFactory.getFileObject(filename, targetType, targetFileType);

		newFile.setUntitled(true);
		newFile.createNewFile();
		newFile.setHasChanges(true);
		newFile.setFolder(folderPath);
		newFile.setFileName(filename);
		newFile.setLanguage(language);

		return newFile;
	}

	protected void finish() {
		super.finish();
	}
}
