/*
 * Opens a non-modal dialog listing, in a read-only two-column table, the samples of a source
 * dataset that belong to the point selected in a target dataset. The constructor builds the table,
 * lays it out above the inherited OK panel and then fills it through setDataset, which can be
 * called again later to refill the same table for other datasets. Values are formatted with the
 * chart's number format, taken from the parent applet, and invalid values appear as "NA".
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

/**
 *
 * Shows the details for a set of samples.
 * 
 */
public class LHSPCSampleDetailsDialog extends AppletOKCancelDialog {

  /**
   * Applet whose chart supplies the number formatting each time setDataset runs.
   */
  private SPCChartApplet parentApplet;
  private LHSPCDataset source;
  private LHSPCDataset target = null;

  private JTable   detailsTable;

  public LHSPCSampleDetailsDialog(SPCChartApplet applet, LHSPCDataset target,
    LHSPCDataset source, CommonLocalizer localizer) {
    super(LHUtilFunctions.getFrame(applet), localizer
      .getLabel("XTIT_SAMPLE_DETAILS"), localizer);
    parentApplet = applet;
    
    // Non-modal, so the chart stays usable while the details remain open.
    setModal(false);
    createObjects();
    layoutObjects();
    // Filling must follow createObjects, since setDataset reads the model of detailsTable.
    setDataset(target, source);
    pack();
    // Applied after pack, so this fixed 210 by 175 size replaces the packed size.
    setSize(210, 175);
  }

  private void createObjects() {
    detailsTable = buildTable();

  }

  private JTable buildTable() {
    DefaultTableModel myTableModel = new DefaultTableModel();
    myTableModel.addColumn(localizer.getLabel("XCOL_POSITION"));
    myTableModel.addColumn(localizer.getLabel("XCOL_VALUE"));
    JTable table = new AlternatingColorTable() {

		// Every cell reports not editable, making the table display-only.
		@Override
		public boolean isCellEditable(int rowIndex, int colIndex) {
			return false;
		}
    	
    };
    table.setModel(myTableModel);
    return table;
  }

  private void layoutObjects() {
    Container pane = getContentPane();
    pane.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    Insets in = new Insets(2, 2, 2, 2);
    c.insets = in;

    // Row 0 holds the scrolling table; weights of 1.0 and BOTH fill let it take all extra space
    // when the dialog is resized.
    c.gridy = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    pane.add(new JScrollPane(detailsTable), c);
    c.gridy++;
    // Row 1 holds the OK panel at its preferred size, pinned to the bottom-right corner with no
    // vertical weight.
    c.weightx = 0.01;
    c.weighty = 0;
    c.anchor = GridBagConstraints.LAST_LINE_END;
    c.fill = GridBagConstraints.NONE;
    pane.add(super.okPanel, c);

  }

  /**
   * Sets the datasets that are to be explored
   * 
   * @param target
   *          the dataset holding the selected point
   * @param source
   *          the dataset whose samples are listed
   */
  public void setDataset(LHSPCDataset target, LHSPCDataset source) {
    this.target = target;
    this.source = source;
    DefaultTableModel myTableModel = (DefaultTableModel) detailsTable.getModel();
    // Clearing first means a repeated call replaces the rows instead of appending to them.
    myTableModel.setRowCount(0);

    SPCChartComponent chart = parentApplet.getChartObject();
    NumberFormat nf = chart.getNumberFormatInstance();
    // With no pattern set, values get exactly two decimals, e.g. 3.14159 shows as 3.14; otherwise
    // the chart's pattern is applied to its DecimalFormat, e.g. "0.0" gives 3.1.
    if (chart.getNumberFormat() == null || chart.getNumberFormat().equals("")) {
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2);
    }
    else {
      nf = chart.getDecimalFormatInstance();
      ((DecimalFormat)nf).applyPattern(chart.getNumberFormat());
    }

    int nPoints = source.getNumberOfDataPoints();
    int nSelectedPoint = target.getSelectedPoint();

    // Sample indices run from 1 to nPoints inclusive, and only samples whose group number equals
    // the selected point are listed: selected point 3 with samples 4, 5 and 6 in group 3 yields
    // rows "4", "5" and "6". If nothing matches, the table stays empty.
    for (int i = 1; i <= nPoints; i++) {
      if (source.getGroup(i) == nSelectedPoint) {
        Object[] row = new Object[2];
        // The position column shows the 1-based sample index as text.
        row[0] = Integer.toString(i);
        double dValue = source.getDataValueAt(i);
        if(!GUIUtilities.isValid(dValue))
        	row[1] = "NA";
        else
        	row[1] = nf.format(dValue);
        myTableModel.addRow(row);
      }
    }
  }

}
