/*
 * Shows the version history of one content object in a read-only five-column table and lets the
 * user preview a chosen version or sync the object back to it. The constructor first turns the
 * list into table rows, noting which row matches the current version. It then builds the table,
 * lays out the dialog and buttons, and only then selects that row. A sync first calls the server
 * without dropping data. For KPI and the two MDO definition classes, an LHException leads to a
 * confirmed drop-and-recreate retry. Callers read wasSyncToVersionPressed to learn whether any
 * sync succeeded.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.CancelActionException;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.ContentManagementAction;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.LoadAction;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.VersionHistoryObject;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.AlternatingColorTable;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Dialog that displays the version history
 */
public class VersionHistoryDialog extends BaseDialog implements ActionListener, ListSelectionListener {
    private JButton buttonPreview = null;
    private JButton buttonSync = null;
    private JButton buttonClose = null;

    private ArrayList<VersionHistoryObject> versionHistoryList = null;
    private JTable table = null;
    private DefaultTableModel dm = null;

    private String sClass = null;
    private String sObjectName = null;
    private String currentFileVersion = null;

    /**
     * Row index of the entry whose version equals currentFileVersion, filled in by setData; it
     * stays -1 when no entry matches, and then no row is preselected.
     */
    private int currentSelectionIndex = -1;
    /**
     * Becomes true only after syncToVersion returns and its message has been shown, in either the
     * first attempt or the drop-and-recreate retry.
     */
    private boolean bWasSyncToVersionPressed = false;
    private String syncedVersion = null;

    public VersionHistoryDialog(ArrayList<VersionHistoryObject> versionHistoryList, String sClass,
                                String sObjectName, String currentFileVersion) {
        super(WorkbenchFrame.getInstance(), "", true, Workbench.getLocalizer());

        this.versionHistoryList = versionHistoryList;
        this.sClass = sClass;
        this.sObjectName = sObjectName;
        this.currentFileVersion = currentFileVersion;

        // setData runs inside createLayoutObjects and sets currentSelectionIndex, so the selection
        // check below depends on this call coming first.
        createLayoutObjects();
        layoutMainPanel();

        setTitle(Workbench.getLocalizer().getLabel("XFLD_VERSION_HISTORY"));

        // Setup focusables, mnemonics
        WorkbenchUtils.setupFocusables(this);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);

        // Selecting a row fires valueChanged, which enables buttonPreview and buttonSync. This
        // must therefore run after layoutMainPanel has created the buttons through getButtonPanel,
        // or those fields would still be null.
        if (currentSelectionIndex >= 0) {
            table.setRowSelectionInterval(currentSelectionIndex, currentSelectionIndex);
        }
    }

    private void createLayoutObjects() {
        // Every cell reports itself as not editable, so clicks only select rows and the stored
        // values reach actionPerformed unchanged.
        dm = new DefaultTableModel() {

            public boolean isCellEditable(int cellrow, int cellcol) {
                return false;
            }

        };

        // Each row from setData has five cells in the same order as these five headers: version,
        // activity name, description, check-in date and user.
        dm.setDataVector(setData(versionHistoryList), new Object[]{
                Workbench.getLocalizer().getLabel("XCOL_VERSION"),
                Workbench.getLocalizer().getLabel("XCOL_ACTIVITY_NAME"),
                Workbench.getLocalizer().getLabel("XCOL_ACTIVITY_DESCRIPTION"),
                Workbench.getLocalizer().getLabel("XCOL_CREATED"),
                Workbench.getLocalizer().getLabel("XCOL_CREATED_BY")
        });

        table = new AlternatingColorTable() {
            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                repaint();
            }

            public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realColumnIndex = convertColumnIndexToModel(colIndex);

                // Model column 3 holds the check-in date; converting from the view index keeps
                // this test correct whatever the view order.
                if (realColumnIndex == 3) {
                    TableModel model = getModel();
                    String creationDate = (String) model.getValueAt(rowIndex, 3);
                    SimpleDateFormat sf = new SimpleDateFormat("EEEEE MMM dd HH:mm:ss z yyyy");
                    try {
                        // The date string is parsed and formatted with the same pattern, so the
                        // tooltip shows it in that pattern when it parses. On any parse failure
                        // the raw string is shown instead.
                        tip = sf.format(sf.parse(creationDate));
                    } catch (Exception e1) {
                        tip = creationDate;
                    }
                } else {
                    tip = super.getToolTipText(e);
                }

                return tip;
            }
        };

        table.setModel(dm);

        // Single selection means getSelectedRow in actionPerformed names the one row the user
        // picked.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        // actionPerformed reads the version through view column 0; fixing the column order keeps
        // that column the version column.
        table.getTableHeader().setReorderingAllowed(false);
    }

    private void layoutMainPanel() {
        JScrollPane scroll = new JScrollPane(table);
        scroll.setAutoscrolls(true);

        // Layout table cols
        if (versionHistoryList.size() > 0) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }

        TableColumn col;
        int width;
        // The same five preferred widths are set once per row; they add up to 590 pixels, which
        // fits inside the 650-pixel dialog width.
        for (int i = 0; i < versionHistoryList.size(); i++) {
            col = table.getColumnModel().getColumn(0);
            width = 60;
            col.setPreferredWidth(width);

            col = table.getColumnModel().getColumn(1);
            width = 100;
            col.setPreferredWidth(width);

            col = table.getColumnModel().getColumn(2);
            width = 200;
            col.setPreferredWidth(width);

            col = table.getColumnModel().getColumn(3);
            width = 170;
            col.setPreferredWidth(width);

            col = table.getColumnModel().getColumn(4);
            width = 60;
            col.setPreferredWidth(width);
        }

        GridBagConstraints gridConstraint = new GridBagConstraints();

        // Set panel properties
        getContentPane().setLayout(new GridBagLayout());

        // Add scroll pane for table
        gridConstraint = new GridBagConstraints();
        gridConstraint.gridx = 0;
        gridConstraint.gridy = 0;
        gridConstraint.weightx = 1;
        gridConstraint.weighty = 0.8;
        gridConstraint.fill = GridBagConstraints.BOTH;
        getContentPane().add(scroll, gridConstraint);

        // Add buttons
        gridConstraint.gridx = 0;
        gridConstraint.gridy = 1;
        gridConstraint.weightx = 1;
        gridConstraint.weighty = 0;
        gridConstraint.anchor = GridBagConstraints.CENTER;
        getContentPane().add(getButtonPanel(), gridConstraint);

        setResizable(false);
        // Fixed at 650 by 150 pixels and not resizable, so the scroll pane shows only a few rows
        // at a time and scrolls the rest.
        setPreferredSize(new java.awt.Dimension(650, 150));

        // Pressing Enter in the dialog activates Close.
        getRootPane().setDefaultButton(buttonClose);
    }


    /**
     * Creates panel for the dialog buttons.
     */
    private Component getButtonPanel() {

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

        buttonPreview = new JButton(Workbench.getLocalizer().getLabel("XBUT_PREVIEW"));
        buttonSync = new JButton(Workbench.getLocalizer().getLabel("XBUT_SYNC_TO_VERSION"));
        buttonClose = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLOSE"));

        // Preview and Close share this 110 by 24 size; Sync gets a wider 150 pixels for its longer
        // label.
        Dimension dButton = new Dimension(110, 24);

        buttonPreview.setPreferredSize(dButton);
        buttonPreview.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_PREVIEW"));
        // Both action buttons start disabled because they read the selected row; valueChanged
        // enables them once a row is selected.
        buttonPreview.setEnabled(false);
        buttonSync.setEnabled(false);
        buttonPreview.addActionListener(this);

        buttonSync.setPreferredSize(new Dimension(150, 24));
        buttonSync.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_SYNC_TO_VERSION"));
        buttonSync.addActionListener(this);

        buttonClose.setPreferredSize(dButton);
        buttonClose.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CLOSE"));
        buttonClose.addActionListener(this);

        buttonPanel.add(buttonPreview);
        buttonPanel.add(buttonSync);
        buttonPanel.add(buttonClose);

        return buttonPanel;
    }

    private Object[][] setData(ArrayList<VersionHistoryObject> versionHistoryList) {
        int listSize = versionHistoryList.size();

        Object[][] obj = new Object[listSize][5]; // Size is 5 because we have 5 columns in the table
        VersionHistoryObject vho;
        for (int i = 0; i < listSize; i++) {
            vho = versionHistoryList.get(i);

            obj[i][0] = vho.getVersionNumber();
            // currentFileVersion must be non-null whenever the list has entries, since equals is
            // called on it. If several entries match, the loop keeps the last index.
            if (currentFileVersion.equals(vho.getVersionNumber())) {
                currentSelectionIndex = i;
            }
            obj[i][1] = vho.getActivityName();
            obj[i][2] = vho.getActivityDescription();
            obj[i][3] = vho.getCheckinDate();
            obj[i][4] = vho.getUsername();
        }

        return obj;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The hourglass stays on during the server calls below; the finally block turns it off
            // on every path, including dispose and caught errors.
            GUIUtils.turnOnHourglassForDialog(this);

            if (e.getSource() == buttonSync) {
                int row = table.getSelectedRow();
                // The version string comes from view column 0 of the selected row.
                String sVersion = (String) table.getValueAt(row, 0);
                try {
                    ContentManagementAction cmAction = new ContentManagementAction(WorkbenchActionHandler.SHARE);
                    // When no activity ID comes back (null or empty), no sync is tried and no
                    // message or error is shown.
                    String activityId = cmAction.getActivityID(sObjectName, null, null);
                    if (!StringUtil.isNullOrEmpty(activityId)) {
                        String successMsg = "";
                        try {
                            // The last argument false asks for a sync without dropping data;
                            // askForDropAndRecreate repeats the call with true.
                            successMsg = ContentCatalogUtilities.syncToVersion("SyncToVersion", sClass, sObjectName, sVersion, activityId, false);
                            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), successMsg);
                            bWasSyncToVersionPressed = true;
                        } catch (Exception ex) {
                            if (ex instanceof LHException) {
                                // If the user declines, askForDropAndRecreate throws
                                // CancelActionException. The outer catch then shows it as an error
                                // dialog. For classes other than KPI or the two MDO definitions,
                                // the original error is passed on to the outer catch.
                                if (!FileConstants.isKPI(sClass) && !sClass.equalsIgnoreCase("MDOPersistentDefinition")
                                        && !sClass.equalsIgnoreCase("MDOJoinedDefinition")) {
                                    throw ex;
                                }
                                successMsg = askForDropAndRecreate(sClass, sObjectName, sVersion, activityId);
                                WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), successMsg);
                                bWasSyncToVersionPressed = true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
                    ConsoleLogger.error(ex.getLocalizedMessage(), ex);
                }
            } else if (e.getSource() == buttonPreview) {
                int row = table.getSelectedRow();
                String sVersion = (String) table.getValueAt(row, 0);
                try {
                    // The returned array is used as: index 0 passed to FileInfoFactory as the
                    // file, index 1 the creator, index 2 the creation time.
                    String[] fileDetails = ContentCatalogUtilities.preview("FilePreview", sClass, sObjectName, sVersion);
                    // Type and subtype are copied from the first handle selected in the
                    // FileBrowser, which must exist and be an AbstractFileInfo for the cast to
                    // succeed.
                    WorkbenchHandle tempFile = FileBrowser.getInstance().getSelectedHandles()[0];

                    AbstractFileInfo tempFileInfo = FileInfoFactory.getFileObject(fileDetails[0], tempFile.getType(), ((AbstractFileInfo) tempFile).getSubType());
                    // The preview is opened as a read-only temporary copy marked shared and tagged
                    // with the chosen version, so the editor treats it apart from the working
                    // file.
                    tempFileInfo.setReadOnly(true);
                    tempFileInfo.setTemporary(true);
                    tempFileInfo.setVersion(sVersion);
                    tempFileInfo.setShared(true);
                    tempFileInfo.setCreatedBy(fileDetails[1]);

                    // The literal T matches timestamps such as a date, then T, then hours, minutes
                    // and seconds. A string in any other form throws ParseException, which the
                    // catch below shows as an error.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss");
                    tempFileInfo.setCreated(df.parse(fileDetails[2]));

                    LoadAction load = new LoadAction();
                    load.setWorkHandle(tempFileInfo);
                    load.execute();

                    // The dialog closes only after the preview has loaded; on any failure it stays
                    // open so the user can pick again.
                    dispose();
                } catch (Exception ex) {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
                    ConsoleLogger.error(ex.getLocalizedMessage(), ex);
                }
            } else if (e.getSource() == buttonClose) {
                dispose();
            }

        } finally {
            GUIUtils.turnOffHourglassForDialog(this);
        }
    }

    /**
     * Reports whether at least one sync finished while this dialog was open; the flag is never
     * reset.
     */
    public boolean wasSyncToVersionPressed() {
        return bWasSyncToVersionPressed;
    }

    /**
     * Any selection change enables both buttons; nothing in this class disables them again.
     */
    public void valueChanged(ListSelectionEvent e) {
        buttonPreview.setEnabled(true);
        buttonSync.setEnabled(true);
    }

    public String getSyncedVersion() {
        return syncedVersion;
    }

    /**
     * KPI and the two MDO definition classes can only sync after dropping and recreating their
     * data set. The user must confirm with Yes (YES_OPTION) before the call is repeated with the
     * drop flag set to true. Declining throws CancelActionException; other classes return ""
     * without syncing.
     */
    private String askForDropAndRecreate(String sClass, String sObjectName, String sVersion, String activityId) throws ContentManagementException {
        String successMsg = "";
        // Special handling for KPI and MDO sync to version: confirm drop and recreate
        if (FileConstants.isKPI(sClass)) {
            int result = WorkbenchOptionPane.showConfirmDialog(
                    WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("MDO_KPI_DATASET_DROP_ERROR"),
                    Workbench.getLocalizer().getLabel("XTIT_KPI_WARNINGS"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                // The retry uses the same action name, object, version and activity ID as the
                // first attempt; only the drop flag changes to true.
                successMsg = ContentCatalogUtilities.syncToVersion("SyncToVersion", sClass, sObjectName, sVersion, activityId, true);
            } else {
                throw new CancelActionException();
            }
        } else if (sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition")) {
            int result = WorkbenchOptionPane.showConfirmDialog(
                    WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("MDO_KPI_DATASET_DROP_ERROR"),
                    Workbench.getLocalizer().getLabel("XTIT_MDO_WARNINGS"),
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                successMsg = ContentCatalogUtilities.syncToVersion("SyncToVersion", sClass, sObjectName, sVersion, activityId, true);
            } else {
                throw new CancelActionException();
            }
        }
        // For a class that matches neither branch, the empty string is returned and shown by
        // actionPerformed as the success message.
        return successMsg;
    }
}
