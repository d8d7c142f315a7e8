/*
 * Shows a two-column name/value table of the dataset's attributes for its selected point, in a
 * dialog that does not block other windows. The constructor builds the table and two buttons, lays
 * them out, fills the rows through setDataset and then packs the window. The highlight button
 * reads the name and value of the selected table row, hands both to the applet's chart component
 * and redraws it. The close button disposes the dialog.
 */
package com.sap.xmii.applet.spcchart.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.applet.spcchart.LHSPCDataset;
import com.sap.xmii.applet.spcchart.SPCChartApplet;
import com.sap.xmii.applet.spcchart.SPCChartComponent;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class LHSPCAttributesDialog extends AppletOKCancelDialog {

    /**
     * Kept so the highlight action can reach the chart component after construction.
     */
    private SPCChartApplet parentApplet;
    private LHSPCDataset target;

    private JTable attributesTable;
        
    private JButton      highlightbtn;
    private JButton      closeBtn;
    
    //-----------------------------------------------------------------
    // Actions

    private class HighlightAction extends AbstractAction {

        public HighlightAction() {
            // Install name
            putValue(AbstractAction.NAME, localizer.getLabel("XBUT_HIGHLIGHT"));
                
        }   // Constructor

        public void actionPerformed(ActionEvent e) {

            // JTable returns -1 when no row is selected. In that case the name and value below
            // stay empty strings, and those empty strings are what the chart receives.
            int selectedIdx = attributesTable.getSelectedRow();
            SPCChartComponent chart = parentApplet.getChartObject();
            String sName = "", sValue = "";


            if(selectedIdx >= 0){
                // Column 0 holds the name and column 1 the value, matching the order in which
                // setDataset adds them. The String casts rely on setDataset adding its rows as
                // String arrays.
                sName = (String) attributesTable.getValueAt(selectedIdx, 0);
                sValue = (String) attributesTable.getValueAt(selectedIdx, 1);
            }

            chart.setHighlightAttributeName(sName);
            chart.setHighlightAttributeValue(sValue);
            // Called only after both the name and the value are set, so the redraw uses the new
            // pair together.
            chart.redraw(true);
        }   // actionPerformed

    }   // HighlightAction

    private class CloseAction extends AbstractAction {

        public CloseAction() {
            // Install name
            putValue(AbstractAction.NAME, localizer.getLabel("XBUT_CLOSE"));
                
        }   // Constructor

        public void actionPerformed(ActionEvent e) {
            dispose();
        } 
    }
    
    //-----------------------------------------------------------------
    // Dialog creation and layout

    public LHSPCAttributesDialog(SPCChartApplet applet, LHSPCDataset target, CommonLocalizer localizer) {
        super(LHUtilFunctions.getFrame(applet), localizer.getLabel("XTIT_POINT_ATTRIBUTES"), localizer);

        parentApplet = applet;
        this.target = target;
        setModal(false);
        
        // Create and layout the gui objects
        createObjects();
        layoutObjects();

        setSize(400, 275);

        // Set the data from the dataset
        setDataset(target);
        
        // Pack runs after the rows are loaded and sizes the window to its contents' preferred
        // size, which replaces the 400 by 275 size set above.
        this.pack();
    }

    private void createObjects() {

        // Create the table
        DefaultTableModel   model;
        model = new DefaultTableModel();
        model.addColumn(localizer.getLabel("XCOL_ATTRIBUTE_NAME"));
        model.addColumn(localizer.getLabel("XCOL_VALUE"));

        attributesTable = new JTable(model);

        // Create the buttons
        highlightbtn = new JButton(new HighlightAction());
        closeBtn = new JButton(new CloseAction());
    }

    private void layoutObjects() {

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // Add table and the buttons below it
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        constraints.gridy = 0;
        // The table spans two columns so that it covers both buttons in the row beneath it.
        constraints.gridwidth = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        pane.add(new JScrollPane(attributesTable), constraints);

        // Set the button constraints and add the buttons
        constraints.gridy++;
        constraints.weightx = 0.01;
        constraints.weighty = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        // Both buttons share these constraints. With gridx left at its relative default, each
        // button is placed in the next column, so they sit side by side under the table.
        constraints.gridwidth = 1;
        pane.add(highlightbtn, constraints);
        pane.add(closeBtn, constraints);
    }

    //-----------------------------------------------------------------
    // Get/Set methods

    public void setDataset(LHSPCDataset set) {
        target = set;

        // Get the data into the values table model
        DefaultTableModel model = (DefaultTableModel)attributesTable.getModel();
        // Removes earlier rows so that a repeated call shows only the new dataset's attributes.
        model.setRowCount(0);

        // Get selected point's values
        int nSelectedPoint = target.getSelectedPoint();

        // Names are looked up by index alone, while values also depend on the selected point, so
        // the same names appear for every point. Indices start at 1 and include the count; for
        // example, a count of 2 gives two rows.
        for(int i = 1; i <= target.getAttributeCount(); i++) {
            model.addRow(new String[] {
                                          target.getAttributeNameAt(i),
                                          target.getAttributeValueAt(nSelectedPoint, i)
                                      });
        }   // for
    }
    
}
