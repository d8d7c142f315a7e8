/*
 * Creates a new, untitled, unsaved workbench file in the folder selected in the FileBrowser. The
 * file type either comes from the constructor or is picked in NewTemplateDialog.
 * createFileInfoObject maps that type name to a numeric file type and builds the file object on a
 * worker thread. finished() records the folder, adds the file to the FileHolder, makes it current
 * and moves focus into its editor.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.actions;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.NewTemplateDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSyntaxPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.RootHandle;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class NewAction extends IWorkbenchAction {
	private String fileType = null;

	/**
	 * No file type is set here, so doWork asks for one through NewTemplateDialog. This constructor
	 * also gives the action the localized New label and the Ctrl+N accelerator.
	 */
	public NewAction() {
		fileType = null;

		putValue(NAME, Workbench.getLocalizer().getLabel("XBUT_NEW"));
		putValue(SMALL_ICON, WorkbenchIcons.NEW_ICON);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
				ActionEvent.CTRL_MASK));
	}

	/**
	 * With a fixed file type, doWork skips the template dialog, and the type string doubles as the
	 * label.
	 */
	public NewAction(String fileType) {
		this.fileType = fileType;

		putValue(NAME, fileType);
		putValue(SMALL_ICON, WorkbenchUtils.getIconForFileType(fileType));
	}

	protected boolean doWork() throws Exception {
		WorkbenchFolder selectedFolder = FileBrowser.getInstance().getLastFolderOfSelection();
		
		// A folder must be selected and must not be the root. Otherwise the action throws before
		// any dialog appears.
		if (selectedFolder == null || selectedFolder instanceof RootHandle)
			throw new LHException("MUST_DEFINE_FILE_PATH");

		GUIUtils.turnOnHourglassForFrame(WorkbenchFrame.getInstance());

		String targetFileType = null;

		if (fileType == null) {
			int desiredType = -1;

			AbstractFileInfo defaultTemplate = null;

			// If the first handle is a file, its type is passed to the dialog; otherwise -1 is
			// passed.
			if ((workHandles != null) && (workHandles.length > 0)
					&& (workHandles[0] instanceof AbstractFileInfo)) {
				defaultTemplate = (AbstractFileInfo) workHandles[0];
			}
			
			if (defaultTemplate != null) {
				desiredType = defaultTemplate.getType();
			}

			// The hourglass is turned off so the user can work with the dialog.
			GUIUtils.turnOffHourglassForFrame(WorkbenchFrame.getInstance());

			NewTemplateDialog dialog = new NewTemplateDialog(WorkbenchFrame
					.getInstance(), desiredType);

			// If the dialog is cancelled, targetFileType stays null and createNewFile does
			// nothing.
			if (dialog.wasOKPressed()) {
				targetFileType = dialog.getTemplateType();
			}
		} else {
			targetFileType = new String(fileType);
		}

		createNewFile(targetFileType);

		return success;
	}

	public void createNewFile(final String targetFileType) {
		if (targetFileType == null)
			return;

		try {
			ThreadCreator worker = new ActionThreadCreator() {
				ArrayList errorMessages = new ArrayList();

				// A failure is returned as a value rather than thrown, so finished() can report
				// it.
				public Object construct() {
					AbstractFileInfo newFile = null;
					try {
						newFile = createFileInfoObject(targetFileType);
					} catch (Throwable t) {
						return t;
					}
					return newFile;
				}

				public void finished() {
					Object ret = get();
					if (ret instanceof Throwable) {
						addErrorMessage((Throwable) ret);
						ConsoleLogger.error((Throwable) ret);
					} else if (ret instanceof AbstractFileInfo) {
						AbstractFileInfo newFile = (AbstractFileInfo) ret;
						if (newFile != null) {
							// The selection is read again when the worker finishes and stored as
							// the new file's original folder.
							WorkbenchFolder selectedFolder = FileBrowser.getInstance().getLastFolderOfSelection();
							
							newFile.setOriginalFolder(selectedFolder);
							FileHolder.getInstance().addFile(newFile);
							FileHolder.getInstance().setCurrentFile(newFile);
							AbstractFileInfo file = FileHolder.getInstance()
									.getCurrentFile();
							if (file != null) {
								JComponent comp = file
										.getFocusableComponent();
								if (comp != null) {
									// For these wrapper components, focus goes to the inner text
									// area or editor rather than to the wrapper.
									if (comp instanceof ScrollableTextArea) {
										comp = ((ScrollableTextArea) comp)
												.getTextArea();
									} else if (comp instanceof WorkbenchSyntaxPanel) {
										comp = ((WorkbenchSyntaxPanel) comp)
												.getEditor();
									}
									comp.requestFocus();
								}
							}

						}
					}
					// finish() runs whether creation failed or succeeded.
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

	public static AbstractFileInfo createFileInfoObject(String targetFileType)
			throws Exception {
		// Map the template name to its numeric file type
		int targetType = -1;

		// The first matching name wins. The MDO, KPI and alert names are compared with the
		// localized labels at call time, so callers must pass the label for the current locale.
		if (targetFileType.equals("Transaction"))
			targetType = IFileInfo.TRANSACTION_TYPE;
		else if (targetFileType.equals("Animated Object"))
			targetType = IFileInfo.ANIMATED_OBJECT_TYPE;
		else if (targetFileType.equals(Workbench.getLocalizer().getLabel("XMIT_MDO_PERSISTENT_DEF"))) {
			targetType = IFileInfo.MDO_PERSISTENT_DEFINITION_TYPE;
		}
		else if (targetFileType.equals(Workbench.getLocalizer().getLabel("XMIT_MDO_ONDEMAND_DEF"))) {
			targetType = IFileInfo.MDO_ONDEMAND_DEFINITION_TYPE;
		}
		else if (targetFileType.equals(Workbench.getLocalizer().getLabel("XMIT_MDO_JOINED_DEF"))) {
			targetType = IFileInfo.MDO_JOINED_DEFINITION_TYPE;
		}
		else if (targetFileType.equals(Workbench.getLocalizer().getLabel("XMIT_KPI_BASE_DEF"))) {
			targetType = IFileInfo.KPI_BASE_DEFINITION_TYPE;
		}
		else if (targetFileType.equals(Workbench.getLocalizer().getLabel("XMIT_KPI_COMPOSITE_DEF"))) {
			targetType = IFileInfo.KPI_COMPOSITE_DEFINITION_TYPE;
		}
		else if (targetFileType.equals(Workbench.getLocalizer().getLabel("XMIT_ALERT_DEF"))) {
			targetType = IFileInfo.ALERT_DEFINITION_TYPE;
		}
		else if (targetFileType.equals("File")
				|| (targetFileType.equals("Content"))
				|| (targetFileType.equals("HTML"))
				|| (targetFileType.equals("JSP"))
				|| (targetFileType.equals("IRPT"))
				|| (targetFileType.equals("Blank")))
			targetType = IFileInfo.USER_CONTENT_TYPE;
		else if ("i5ValueHelp".equals(targetFileType)) {
			targetType = IFileInfo.VALUE_HELP_TYPE;
		} else {
			targetType = TemplateInfo.determineType(targetFileType);
		}

		// Every new file is named with the localized untitled label.
		AbstractFileInfo newFile = FileInfoFactory.getFileObject(Workbench
				.getLocalizer().getLabel("XDSC_UNTITLED"), targetType, targetFileType);

		newFile.setUntitled(true);
		newFile.createNewFile();
		newFile.setHasChanges(true);

		if (targetType == IFileInfo.USER_CONTENT_TYPE) {
			// The cast relies on the factory returning a UserContentInfo for USER_CONTENT_TYPE.
			UserContentInfo tempUserFile = (UserContentInfo) newFile;

			// If getFileName() returns "Untitled" and the type is "JSP", the object type becomes
			// "jsp" and the full name "Untitled.jsp". Locale.ENGLISH keeps "IRPT" lowercasing to
			// "irpt" even under a Turkish default locale. The names "File", "Content" and "Blank"
			// get neither a type nor an extension.
			if (targetFileType.equals("HTML")) {
				tempUserFile.setObjType(targetFileType
						.toLowerCase(Locale.ENGLISH));
				tempUserFile.setFullName(tempUserFile.getFileName() + "."
						+ targetFileType.toLowerCase(Locale.ENGLISH));
			} else if (targetFileType.equals("JSP")) {
				tempUserFile.setObjType(targetFileType
						.toLowerCase(Locale.ENGLISH));
				tempUserFile.setFullName(tempUserFile.getFileName() + "."
						+ targetFileType.toLowerCase(Locale.ENGLISH));
			} else if (targetFileType.equals("IRPT")) {
				tempUserFile.setObjType(targetFileType
						.toLowerCase(Locale.ENGLISH));
				tempUserFile.setFullName(tempUserFile.getFileName() + "."
						+ targetFileType.toLowerCase(Locale.ENGLISH));
			}
		}

		return newFile;
	}

	protected void finish() {
		super.finish();
	}
}
