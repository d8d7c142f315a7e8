/*
 * Shows a chart's detailed statistics as name and value rows in a read-only table inside a
 * non-modal dialog. The constructor builds the table, lays it out above the inherited OK panel and
 * fills it from the given chart through setStatistics, which can be called again to refill the
 * same table. Values use the chart's number format, with invalid numbers shown as "NA".
 */
package com.sap.xmii.applet.spcchart.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.spcchart.LHSPCStatistics;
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
 * Shows the detailed statistics of a given chart.
 * 
 * 
 */
public class LHSPCStatisticsDialog extends AppletOKCancelDialog {

  private JTable   statsTable;

  public LHSPCStatisticsDialog(SPCChartApplet applet, SPCChartComponent target,
    CommonLocalizer localizer) {
    super(LHUtilFunctions.getFrame(applet), localizer
      .getLabel("XTIT_DETAILED_STATISTICS"), localizer);
    
    setModal(false);
    createObjects();

    layoutObjects();
    // Must follow createObjects, because setStatistics reads the model of statsTable.
    setStatistics(target);
  }

  private void createObjects() {
    statsTable = buildTable();

  }

  private JTable buildTable() {
    DefaultTableModel myTableModel = new DefaultTableModel();
    myTableModel.addColumn(localizer.getLabel("XCOL_STATISTIC"));
    myTableModel.addColumn(localizer.getLabel("XCOL_VALUE"));
    JTable table = new AlternatingColorTable() {
		// Returning false for every cell keeps the statistics from being edited in place.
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

    // The table in row 0 takes all spare space, while the OK panel in row 1 keeps its own size at
    // the bottom-right.
    c.gridy = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    pane.add(new JScrollPane(statsTable), c);
    c.gridy++;
    c.weightx = 0.01;
    c.weighty = 0;
    c.anchor = GridBagConstraints.LAST_LINE_END;
    c.fill = GridBagConstraints.NONE;
    pane.add(super.okPanel, c);

  }

  /**
   * Sets the statistics for the given chart
   * 
   * @param target
   *          the chart component for which statistics are displayed
   */
  public void setStatistics(SPCChartComponent target) {

    DefaultTableModel myTableModel = (DefaultTableModel) statsTable.getModel();
    // Existing rows are dropped so each call shows only the current statistics.
    myTableModel.setRowCount(0);

    NumberFormat nf = target.getNumberFormatInstance();
    // An empty or missing pattern means two fixed decimals, e.g. 12.5 becomes 12.50; otherwise the
    // chart's pattern is applied to its DecimalFormat.
    if (target.getNumberFormat() == null || target.getNumberFormat().equals("")) {
      nf.setMinimumFractionDigits(2);
      nf.setMaximumFractionDigits(2);
    }
    else {
      nf = target.getDecimalFormatInstance();
      ((DecimalFormat)nf).applyPattern(target.getNumberFormat());
    }

    LHSPCStatistics stats = target.getStatistics();
    int n = stats.getItemCount();
    // Statistic items are addressed from 1 to getItemCount() inclusive; a count of 0 leaves the
    // table empty.
    for (int i = 1; i <= n; i++) {
      String sName = stats.getName(i);
      double dValue = stats.getValue(i);
      Object[] row = new Object[2];
      // A missing name is shown as the text "null" so the row is still added.
      if (sName == null)
        sName = "null";
      row[0] = sName;
      if(!GUIUtilities.isValid(dValue))
      	row[1] = "NA";
      else
      	row[1] = nf.format(dValue);

      myTableModel.addRow(row);
    }
  }
}
