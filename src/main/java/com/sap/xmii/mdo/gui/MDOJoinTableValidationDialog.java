/*
 * Shows join validation errors in a modal dialog with a read-only table of message, join row and
 * condition row, plus an OK button that closes it. Build the dialog, then call populate with the
 * error strings; each string is split on "~" across the table's columns. getResult returns -1
 * until OK is pressed and 0 after.
 */
package com.sap.xmii.mdo.gui;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.mdo.utils.MDOUtilities;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * This class is responsible for the MDO validations dialogue
 * MDO multi-level JoinTable
 */
public class MDOJoinTableValidationDialog extends BaseDialog implements ActionListener {



    private JLabel msgLabel;
    private JLabel causesLabel;
    private JTable  validationTable;
    private DefaultTableModel validationModel;
    /**
     * The localized headers are built once and passed again in populate, because setDataVector
     * replaces the column identifiers along with the data.
     */
    private final Object[] validationsErrorTableColumns = {Workbench.getLocalizer().
            getLabel("XCOL_MESSAGE_HEADER"),
            Workbench.getLocalizer().
                    getLabel("XCOL_JOIN_ROW_HEADER"),
            Workbench.getLocalizer().
                    getLabel("XCOL_CONDITION_ROW_HEADER")} ;

    /**
     * Because the dialog is modal (true is passed to the super constructor), callers can read this
     * after setVisible returns to learn whether OK closed it.
     */
    private int result = -1;
    private JButton okButton ;



    public MDOJoinTableValidationDialog(Frame parentFrame, CommonLocalizer localizer)
    {

        super( parentFrame, Workbench.getLocalizer().getLabel("XTIT_JOIN_VALIDATION_ERRORS"),true, localizer);


        // Every cell refuses edits, so the table only displays the errors.
        validationModel= new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        validationModel.setColumnIdentifiers(validationsErrorTableColumns);
        msgLabel = new JLabel(Workbench.getLocalizer().getError("MSG_JOIN_VALIDATION_ERRORS"));
        causesLabel = Workbench.getLocalizer().getJLabel("XFLD_CAUSES",validationTable);
        validationTable = new JTable(validationModel);
        okButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_OK"));
        okButton.addActionListener(this);
        this.setLayout(new GridBagLayout());

        // A single constraints object is reused for every row: each block bumps gridy and resets
        // the fields it needs, so a value left over from an earlier row still applies unless it is
        // overwritten.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1, 4, 1, 4);
        c.gridy = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(msgLabel, c);

        c.gridy++;
        c.insets = new Insets(8, 4, 1, 4);
        // The low weight and no fill keep the "causes" label at its natural size instead of
        // stretching across the row.
        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;
        add(causesLabel, c);


        JScrollPane scrollValidationErrors = new WorkbenchScrollPane(validationTable);
        scrollValidationErrors.setAutoscrolls(true);
        scrollValidationErrors.setPreferredSize(new Dimension(400, 100));

        c.gridy++;
        c.insets = new Insets(1, 4, 1, 4);
        c.weightx = 1.0;
        // Only the scroll pane gets vertical weight, so it takes all extra height when the dialog
        // is resized.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        add(scrollValidationErrors, c);

        // Add the OK button that closes the dialog
        JPanel smallPanel = new JPanel();
        smallPanel.add(okButton);
        c.gridy++;
        c.weightx = 1.0;
        // Resetting weighty to 0 keeps the button row at its natural height below the table.
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_END;
        add(smallPanel, c);

        pack();


    }



    public void populate(List<String> validationErrors)
    {
        validationModel.setDataVector(setvalidationsErrorData(validationErrors),validationsErrorTableColumns);
        // Column widths are set again after every populate, at 70% for the message and 15% for
        // each row column.
        MDOUtilities.setTableWidthAsPercentages(validationTable, 0.7, 0.15, 0.15);

    }
    /**
     * Builds one table row per error string, putting the pieces that WorkbenchUtils.stringToArray
     * returns for the "~" delimiter into columns left to right. If fewer than three pieces come
     * back, the remaining cells stay null. An empty list gives a zero-row array.
     */
    public Object[][] setvalidationsErrorData(List<String> validationErrors)
    {
        Object[][] obj = new Object[validationErrors.size()][3];
        // This starting array is never read, because each loop pass replaces it with the split
        // result.
        String[] subMessages = new String[3];
        for(int row=0; row < validationErrors.size();row++)
        {
            subMessages = WorkbenchUtils.stringToArray(validationErrors.get(row), "~");
            for (int col=0;col < subMessages.length; col++)
            {
                obj[row][col] = subMessages [col];

            }
        }
        return obj;
    }

    public int getResult() {
        return result;
    }

    /**
     * Any action from the OK button records result 0 and then closes the dialog.
     */
    public void actionPerformed(ActionEvent e) {

        	result = 0;
        	this.dispose();
    }
}
