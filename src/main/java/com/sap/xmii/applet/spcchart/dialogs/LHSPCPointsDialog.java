/*
 * Lists every data point of an SPC dataset in a non-modal dialog, with its position, value and
 * lower, center and upper control limits, formatted with the chart's number format. The
 * constructor builds the read-only table, places it above the inherited OK panel, then calls
 * setDataset to fill it. setDataset can be called again to refill the table for another dataset.
 */
package com.sap.xmii.applet.spcchart.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.spcchart.LHSPCDataset;
import com.sap.xmii.applet.spcchart.SPCChartApplet;
import com.sap.xmii.applet.spcchart.SPCChartComponent;
import com.sap.xmii.common.ui.AlternatingColorTable;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class LHSPCPointsDialog extends AppletOKCancelDialog {
    private SPCChartApplet parentApplet;

    /**
     * Replaced on each setDataset call.
     */
    private LHSPCDataset target = null;

    private JTable detailsTable;

    //Constructor

    public LHSPCPointsDialog(SPCChartApplet applet, LHSPCDataset target, CommonLocalizer localizer) {
        super(LHUtilFunctions.getFrame(applet), localizer.getLabel("XTIT_SAMPLE_DETAILS"), localizer);

        this.parentApplet = applet;

        // Keeps the chart usable while the details are shown.
        setModal(false);

        //Create all the objects that make up the dialog

        createObjects();

        //Layout the objects

        layoutObjects();

        //Set the dataset

        setDataset(target);
        pack();
        // Applied after pack(), so the fixed 500 by 210 size overrides the packed size.
        setSize(500, 210);
    }

    //Create the objects that make up the dialog

    private void createObjects() {
        detailsTable = buildTable();
    }

    private JTable buildTable() {
        DefaultTableModel model = new DefaultTableModel();

        model.addColumn(localizer.getLabel("XCOL_POSITION"));
        model.addColumn(localizer.getLabel("XCOL_VALUE"));
        model.addColumn(localizer.getLabel("XCOL_LCL"));
        model.addColumn(localizer.getLabel("XCOL_CL"));
        model.addColumn(localizer.getLabel("XCOL_UCL"));
        // An anonymous subclass makes every cell read-only; the model is attached after
        // construction.
        JTable table = new AlternatingColorTable() {
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;
            };
        };
        table.setModel(model);
        return table;
    }

    private void layoutObjects() {
        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The scroll pane fills and takes all extra space, while the OK panel below has no
        // vertical weight and sits at the bottom right.
        c.fill = GridBagConstraints.BOTH;

        pane.add(new JScrollPane(detailsTable), c);

        c.gridy++;
        c.weightx = 0.01;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        c.fill = GridBagConstraints.NONE;
        pane.add(okPanel, c);
    }

    public void setDataset(LHSPCDataset set) {
        target = set;

        DefaultTableModel model = (DefaultTableModel) detailsTable.getModel();
        // Clearing first stops repeated calls from appending a second set of rows.
        model.setRowCount(0);

        SPCChartComponent chart = parentApplet.getChartObject();
        NumberFormat nf = chart.getNumberFormatInstance();

        // No pattern configured: fall back to two fraction digits
        if ("".equals(chart.getNumberFormat())) {
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
        } else {
            // With a configured pattern such as "0.000", the value 1.5 is shown as "1.500".
            nf = chart.getDecimalFormatInstance();
            ((DecimalFormat) nf).applyPattern(chart.getNumberFormat());
        }

        int nPoints = target.getNumberOfDataPoints();

        // Positions run from 1 to nPoints inclusive, and the same 1-based index is passed to each
        // getter: 3 points give rows 1, 2 and 3.
        for (int i = 1; i <= nPoints; i++) {
            Object[] row = new Object[5];
            row[0] = Integer.toString(i);

            double dValue = target.getDataValueAt(i);

            // Values that GUIUtilities.isValid rejects are shown as "NA" instead of being
            // formatted; each of the four values is checked separately.
            if (!GUIUtilities.isValid(dValue))
                row[1] = "NA";
            else
                row[1] = nf.format(dValue);

            dValue = target.getLCLAt(i);

            if (!GUIUtilities.isValid(dValue))
                row[2] = "NA";
            else
                row[2] = nf.format(dValue);

            dValue = target.getCLAt(i);

            if (!GUIUtilities.isValid(dValue))
                row[3] = "NA";
            else
                row[3] = nf.format(dValue);

            dValue = target.getUCLAt(i);

            if (!GUIUtilities.isValid(dValue))
                row[4] = "NA";
            else
                row[4] = nf.format(dValue);

            model.addRow(row);
        }

    }
}
