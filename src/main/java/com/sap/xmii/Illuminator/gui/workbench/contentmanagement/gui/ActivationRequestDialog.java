/*
 * Shows the activation requests returned by ContentCatalogUtilities.GetBuildRequests in a
 * read-only two-column table of request ID and status, with Refresh and Close buttons. The
 * constructor runs three steps in a fixed order: initData fetches the request list,
 * createLayoutObjects builds the model and table from that list, and layoutDialogObjects wraps the
 * table in a scroll pane, sizes the columns and adds the button panel. The buildRequests field is
 * shared state. It is read when the model is filled and when the columns are sized, and each
 * Refresh replaces it before the model is reset.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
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
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog that lists the activation (build) requests with their request ID and
 * status, and lets the user refresh the list.
 *
 */
public class ActivationRequestDialog extends BaseDialog implements ActionListener {

    // components

    /**
     * The Table
     */
    private WorkbenchTable table = null;

    /**
     * The table model
     */
    private DefaultTableModel dm = null;

    /**
     * The "Refresh" button.
     */
    private JButton buttonRefresh = null;
    /**
     * The "Close" button.
     */
    private JButton buttonClose = null;

    /**
     * Raw request strings that setData splits on a comma. It must be non-null before
     * createLayoutObjects and setTableLayout run, since both call size() on it.
     */
    ArrayList<String> buildRequests = null;

    /**
     * Constructor
     *
     * @param parentFrame the parent frame
     */
    public ActivationRequestDialog(JFrame parentFrame) {
        // The dialog is modal and starts with an empty title, which initData then replaces with a
        // localized one. The three calls below depend on their order: the table needs the fetched
        // list, and the layout needs the table.
        super(parentFrame, "", true, Workbench.getLocalizer());
        initData();
        createLayoutObjects();
        layoutDialogObjects();
    }

    /**
     * This method initializes the data for the dialog.
     */
    private void initData() {
        this.setTitle(localizer.getLabel("XFLD_ACTIVATION_REQUEST_VIEW"));
        try {
            buildRequests = ContentCatalogUtilities.GetBuildRequests();

        } catch (Exception e) {
            // A failed fetch is rethrown carrying only its message, so the constructor fails and
            // no dialog is built.
            throw new LHException(e.getMessage());
        }
    }

    /**
     * Create the components on the dialog
     */
    private void createLayoutObjects() {

        //create the model first
        dm = new DefaultTableModel() {
            //set those elements uneditable
            @Override
            public boolean isCellEditable(int cellrow, int cellcol) {
                    return false;
            }
        };
        // The column headers are localized. setDataVector replaces both the rows and the column
        // identifiers, which is why Refresh passes the same headers again.
        dm.setDataVector(setData(buildRequests), new Object[]{Workbench.getLocalizer().getLabel("XCOL_REQUEST_ID"), Workbench.getLocalizer().getLabel("XCOL_STATUS") });

        table = new WorkbenchTable(dm) {
            // repaint the table whenever the model changes
            public void tableChanged(TableModelEvent e) {
                super.tableChanged(e);
                repaint();
            }

            // returns the standard tooltip of the table
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                java.awt.Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);
                int realColumnIndex = convertColumnIndexToModel(colIndex);
                tip = super.getToolTipText(e);
                return tip;
            }
        };

    }

    /**
     * Places the dialog components on the layout
     */
    private void layoutDialogObjects() {
        JScrollPane scroll = new JScrollPane(table);
        scroll.setAutoscrolls(true);
        // Column widths are set here, once the table exists and before it is added to the content
        // pane.
        setTableLayout();
        GridBagConstraints gridConstraint = new GridBagConstraints();

        // set the layout for this dialog
        this.getContentPane().setLayout(new GridBagLayout());

        // add the table panel to the dialog
        gridConstraint = new GridBagConstraints();
        gridConstraint.gridx = 0;
        gridConstraint.gridy = 0;
        gridConstraint.weightx = 1.0;
        // A weighty of 0.8 on the table row and 0.0 on the button row gives all extra vertical
        // space to the scroll pane.
        gridConstraint.weighty = 0.8;
        gridConstraint.fill = GridBagConstraints.BOTH;
        this.getContentPane().add(scroll, gridConstraint);

        // add the button panel to the dialog
        gridConstraint.gridx = 0;
        gridConstraint.gridy = 1;
        gridConstraint.weightx = 1.0;
        gridConstraint.weighty = 0.0;
        gridConstraint.anchor = GridBagConstraints.CENTER;
        // The same constraints object is reused, so fill BOTH carries over from the table row. The
        // button panel therefore stretches across the width, while its FlowLayout keeps the
        // buttons at the trailing edge.
        this.getContentPane().add(getButtonPanel(), gridConstraint);

        // The size is fixed and resizing is turned off. Two columns of 195 pixels each (390 in
        // total) fit inside the 398-pixel width.
        this.setSize(new Dimension(398, 270));
        this.setResizable(false);
        // Pressing Enter triggers Close.
        this.getRootPane().setDefaultButton(buttonClose);
    }

    /**
     * Sets the size for the table columns
     */

    private void setTableLayout() {
        // With at least one request, auto-resize is turned off so that the preferred widths below
        // are kept as set. With an empty list the mode is left unchanged and no widths are set,
        // because the loop body never runs.
        if (buildRequests.size() > 0) {
            table.setAutoResizeMode(table.AUTO_RESIZE_OFF);
        }
        int width = 195;
        // Each pass sets columns 0 and 1 to 195 pixels, so the result is the same for one request
        // or for many.
        for (int i = 0; i < buildRequests.size(); i++) {
            TableColumn col = table.getColumnModel().getColumn(0);
            col.setPreferredWidth(width);
            col = table.getColumnModel().getColumn(1);
            col.setPreferredWidth(width);
        }
    }

    /**
     * Create the button panel
     *
     * @return component
     */
    private Component getButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonRefresh = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH"));
        buttonClose = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLOSE"));
        Dimension dButton = new Dimension(110, 24);
        buttonRefresh.setPreferredSize(dButton);
        buttonRefresh.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_REFRESH"));
        // Both buttons report to actionPerformed, which tells them apart by the event source.
        buttonRefresh.addActionListener(this);
        buttonClose.setPreferredSize(dButton);
        buttonClose.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_CLOSE"));
        buttonClose.addActionListener(this);


        buttonPanel.add(buttonRefresh);
        buttonPanel.add(buttonClose);

        return buttonPanel;
    }

    // splits each "requestId,status" entry into a table row
    private Object[][] setData(ArrayList<String> requests) {

        // The array is sized to the whole list, but i advances only for entries that parse, so
        // valid rows fill it from the top in list order.
        int listSize = requests.size();
        Object[][] obj = new Object[listSize][2];
        int i = 0;

        int nSize = requests.size();
        for (int j = 0; j < nSize; j++) {
            // Null and empty entries are skipped. For example, "R17,Done" splits into two parts
            // and becomes a row, while "R17" or "R17,Done,x" gives one or three parts and is
            // skipped.
            if (requests.get(j) != null && !requests.get(j).equals("")) {
                String req[] = requests.get(j).split(",");
                if (req != null && req.length == 2) {
                    obj[i][0] = req[0];
                    obj[i][1] = req[1];
                    i++;
                }
            }
        }
        return obj;
    }

    /**
     * The action
     *
     * @param e the action
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // The hourglass stays on while the action runs, and the finally block turns it off
            // even if the refresh or dispose throws.
            GUIUtils.turnOnHourglassForDialog(this);
            if (e.getSource() == buttonRefresh) {
                try {
                    // If the fetch throws, buildRequests is not reassigned and the table keeps its
                    // old rows. The error is shown in a dialog and written to the console log.
                    buildRequests = ContentCatalogUtilities.GetBuildRequests();
                    dm.setDataVector(setData(buildRequests), new Object[]{Workbench.getLocalizer().getLabel("XCOL_REQUEST_ID"),
                            Workbench.getLocalizer().getLabel("XCOL_STATUS")});
                    // Widths are reapplied after the new data vector is in place, so they apply to
                    // the current columns.
                    setTableLayout();
                } catch (Exception ex) {
                    //refreshing the requests failed
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
                    ConsoleLogger.error(ex.getLocalizedMessage(), ex);
                }
            } else if (e.getSource() == buttonClose) {
                // Close only disposes the dialog and hands no result back.
                ActivationRequestDialog.this.dispose();
            }
        } finally {
            GUIUtils.turnOffHourglassForDialog(this);
        }
    }
}
