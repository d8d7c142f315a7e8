/*
 * Shows the alarms of a dataset's selected point in a non-modal dialog, as a one-column table
 * above the OK panel. The constructor builds the table, lays it out and then fills it through
 * setDataset, which can be called again later to show another dataset or refresh the list.
 */
package com.sap.xmii.applet.spcchart.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.spcchart.LHSPCDataset;
import com.sap.xmii.applet.spcchart.SPCChartApplet;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/*
    Alarms dialog for SPC Chart
    
    This shows a dialog with a table showing the alarms attached to the selected point.
 */

public class LHSPCAlarmsDialog extends AppletOKCancelDialog {

    private LHSPCDataset target = null;
    private JTable       alarmsTable;

    public LHSPCAlarmsDialog(SPCChartApplet applet, LHSPCDataset target, CommonLocalizer localizer) {
        super(LHUtilFunctions.getFrame(applet), localizer.getLabel("XTIT_POINT_ALARMS"), localizer);
        setModal(false);

        // Create and layout the gui objects
        createObjects();
        // The table must exist before layout and filling, since both use alarmsTable.
        layoutObjects();

        // Set the data from the dataset
        setDataset(target);
    }

    private void createObjects() {
        alarmsTable = buildTable();
    }

    private JTable buildTable() {
        DefaultTableModel model = new DefaultTableModel();
        // Rows added in setDataset are one-element arrays to match this single column.
        model.addColumn(localizer.getLabel("XCOL_ALARM_DESCRIPTION"));

        return new JTable(model);
    }

    private void layoutObjects() {
        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy     = 0;
        c.anchor    = GridBagConstraints.FIRST_LINE_START;
        c.weightx   = 1.0;
        c.weighty   = 1.0;
        c.fill      = GridBagConstraints.BOTH;

        // Weights of 1.0 with BOTH fill let the scrolling table take all extra space when the
        // dialog is resized.
        pane.add(new JScrollPane(alarmsTable), c);

        c.gridy++;
        c.weightx = 0.01;
        c.weighty = 0.0;
        c.anchor  = GridBagConstraints.LAST_LINE_END;
        c.fill    = GridBagConstraints.NONE;

        // The OK panel sits on the next row, keeps its own size and is pinned to the bottom-right
        // corner.
        pane.add(okPanel, c);
    }

    public void setDataset(LHSPCDataset set) {
        target = set;

        // Get the data into the values table model
        DefaultTableModel model = (DefaultTableModel)alarmsTable.getModel();
        // Clearing first makes repeated calls replace the rows rather than append to them.
        model.setRowCount(0);

        // Get selected point's alarms
        int nSelectedPoint = target.getSelectedPoint();

        // Alarm indices run from 1 to the count inclusive, so a count of 3 reads 1, 2 and 3, and a
        // count of 0 adds no rows.
        for(int i = 1; i <= target.getAlarmCount(nSelectedPoint); i++) {
            String sDescription = target.getAlarmAt(nSelectedPoint, i); // 1-indexed

            model.addRow(new String[] { sDescription });
        }
    }

}
