/*
 * Shows, adds, edits and deletes the comments attached to the selected point of an SPC dataset, in
 * a non-modal dialog backed by a remote comment service. The constructor builds the widgets and
 * lays them out, then calls setDataset, which reads the dataset's selected point ID and passes it
 * to loadComments to fill the table from a Get request. Selecting a row copies its comment text
 * into the text area. The add, update and delete actions send Insert, Update or Delete requests
 * with the same element key, chart name and chart type, and on success reload the table. Update
 * and delete pick a row by a sixth model column, hidden from view, that holds the comment's
 * creation time in milliseconds.
 */
package com.sap.xmii.applet.spcchart.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.applet.spcchart.LHSPCDataset;
import com.sap.xmii.applet.spcchart.SPCChartApplet;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Shares the table, text area and target dataset between the inner action classes, which read the
 * selection from them when each button is clicked.
 */
public class LHSPCCommentsDialog extends BaseDialog implements ActionListener {
    private SPCChartApplet parentApplet;
    /**
     * Dataset whose selected point owns the listed comments; setDataset replaces it.
     */
    private LHSPCDataset target;
    private JTable commentsTable;
    private JTextArea commentArea;
    private JButton interactButton;
    private JButton wordWrapCommentsArea;
    private JButton deleteButton;
    private JButton updateButton;
    private JButton closeButton;

    public LHSPCCommentsDialog(SPCChartApplet applet, LHSPCDataset target, CommonLocalizer localizer) {
        super(LHUtilFunctions.getFrame(applet), localizer.getLabel("XTIT_SPC_COMMENTS"), true, localizer);

        this.parentApplet = applet;
        this.target = target;

        // The base constructor is passed true for modality, and this call overrides it so the
        // chart stays usable while the dialog is open.
        setModal(false);

        //Create all the objects that make up the dialog

        createObjects();

        //Layout the objects

        layoutObjects();

        //Size the dialog

        setSize(800, 400);
        setPreferredSize( new Dimension( 800, 400 ) );
        // pack() sizes the window to its preferred size, so fixing the preferred size first keeps
        // the dialog at 800 by 400 rather than the size the layout would compute.
        pack();

        //Set the dataset

        setDataset(target);
    }

    //Create the objects that make up the dialog and add listeners to them

    private void createObjects() {
        commentsTable = buildTable();
        commentsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Removes only the view column; the model keeps all six columns, so model index 5 still
        // holds the creation-time key that the update and delete actions read.
        commentsTable.getColumnModel().removeColumn(commentsTable.getColumnModel().getColumn(5));
        commentsTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Skips the intermediate events fired while a selection is still changing, so
                    // the text area is set once for the final row.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }

                    int selectedRowIdx = commentsTable.getSelectedRow();
                    if (selectedRowIdx >= 0) {
                        // The view row index is used directly as a model row. This relies on view
                        // and model rows staying in the same order; model column 2 is the comment
                        // text.
                        Object commentText = commentsTable.getModel().getValueAt(selectedRowIdx, 2);
                        if (commentText == null) {
                            commentArea.setText("");
                        } else {
                            commentArea.setText(commentText.toString());
                        }
                    } else {
                        // Reached when nothing is selected (index -1), for example after
                        // loadComments empties the table.
                        commentArea.setText("");
                    }
                }
            }
        );

        // The selection listener above reads commentArea only when an event fires, so creating the
        // area after registering it is fine.
        commentArea = new JTextArea();

        interactButton = new JButton(new AddCommentAction());
        deleteButton = new JButton(new DeleteCommentAction());
        updateButton = new JButton(new UpdateCommentAction());
        
        closeButton = new JButton(localizer.getLabel("XBUT_CLOSE"));
        closeButton.addActionListener(this);
        // The three editing buttons are disabled if either the editing role is missing or comments
        // are turned off; only Close and word wrap stay active.
        if ((!parentApplet.getChartObject().isCommentEditingRoleAssigned())||
            (!parentApplet.getChartObject().isEnableComments())){
            interactButton.setEnabled(false);
            deleteButton.setEnabled(false);
            updateButton.setEnabled(false);
        }

        wordWrapCommentsArea = new JButton(localizer.getLabel("XBUT_TOGGLE_WORD_WRAP"));
        wordWrapCommentsArea.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each click flips line wrapping on or off.
                    commentArea.setLineWrap(!commentArea.getLineWrap());
                }
            }
        );
    }

    private JTable buildTable() {
        // Every cell is read-only, so comment text changes only through the text area and the
        // update action.
        DefaultTableModel model = new DefaultTableModel() {
                public boolean isCellEditable(int cellrow, int cellcol) {
                    return false;
                };
            };

        model.addColumn(localizer.getLabel("XCOL_TIME_REC"));
        model.addColumn(localizer.getLabel("XCOL_AUTHOR"));
        model.addColumn(localizer.getLabel("XCOL_COMMENT"));
        model.addColumn(localizer.getLabel("XCOL_LAST_MODIFIED_BY"));
        model.addColumn(localizer.getLabel("XCOL_LAST_MODIFIED_DATE"));
        // Header text is not localized because this column is removed from the view in
        // createObjects.
        model.addColumn("Hidden");
        return new JTable(model);
    }

    private void layoutObjects() {
        // These widths are starting preferences; in this resize mode, resizing one column adjusts
        // the columns after it. Columns 3 and 4 keep the default width.
        commentsTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        commentsTable.getColumnModel().getColumn(0).setPreferredWidth(55);
        commentsTable.getColumnModel().getColumn(1).setPreferredWidth(25);
        commentsTable.getColumnModel().getColumn(2).setPreferredWidth(300);

        JScrollPane tablePane = new JScrollPane(commentsTable);
        tablePane.setPreferredSize( new Dimension( getSize().width - 20, 200 ) );
        tablePane.setMinimumSize( new Dimension( getSize().width - 20, 200 ) );

        JScrollPane commentPane = new JScrollPane(commentArea);
        commentPane.setPreferredSize( new Dimension( 400, 100 ) );
        commentPane.setMinimumSize( new Dimension( 400, 100 ) );

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Row 0: the table spans both grid columns and stretches horizontally.
        c.gridy = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(tablePane, c);

        // Row 1: the localized label goes in the left cell with a small weight, and the comment
        // pane takes most of the extra width.
        c.insets = new Insets(5, 5, 5, 5);
        c.gridy++;
        c.weightx = 0.1;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        pane.add(localizer.getJLabel("XFLD_COMMENT", commentArea), c);

        c.weightx = 0.98;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(commentPane, c);

        // Row 2: the button panel spans both columns, anchored bottom-right and not stretched.
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        c.fill = GridBagConstraints.NONE;
        pane.add(getButtonsPanel(), c);

        pack();
    }

    private JPanel getButtonsPanel() {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints d = new GridBagConstraints();
        d.insets = new Insets(2, 2, 2, 2);
        // Zero horizontal weight keeps the buttons packed together at their natural widths instead
        // of spreading across the panel.
        d.weightx = 0.0;

        buttonPanel.add(interactButton, d);
        buttonPanel.add(updateButton, d);
        buttonPanel.add(deleteButton, d);
        buttonPanel.add(closeButton, d);
        buttonPanel.add(wordWrapCommentsArea, d);
        return buttonPanel;
    }

    /**
     * Can be called again to point the dialog at another dataset. Comments are loaded for that
     * dataset's selected point. Exceptions are only logged, and loadComments clears the table
     * before its request, so a failure leaves the table empty.
     */
    public void setDataset(LHSPCDataset set) {
        target = set;

        int nSelectedPoint = target.getSelectedPoint();
        String sID = target.getID(nSelectedPoint);

        try {
            loadComments(sID);
        } catch (Exception e) {
            parentApplet.getLogger().error(e);
        }
    }

    /**
     * Sends the text area content as a new comment for the point selected at click time, not the
     * point selected when the dialog opened.
     */
    private class AddCommentAction extends AbstractAction {
        public AddCommentAction() {
            putValue(Action.NAME, localizer.getLabel("XBUT_ADD_COMMENT"));
        }

        /**
         * Invoked when an action occurs.
         */
        public void actionPerformed(ActionEvent e) {
            int nSelectedPoint = target.getSelectedPoint();
            String sID = target.getID(nSelectedPoint);

            // Only a successful insert reloads the list, flags the point as commented, re-selects
            // it and redraws the chart. A failed save leaves the table as it was.
            if (saveComment(sID)) {
                try {
                    loadComments(sID);
                    target.setHasComments(nSelectedPoint, true);
                    target.setSelectedPoint(nSelectedPoint);
                    parentApplet.getChartObject().redraw( true );
                } catch (Exception e1) {
                    parentApplet.getLogger().error(e1);
                }
            }
        }
    }

    /**
     * Deletes the comment in the selected table row of the current point. If no row is selected,
     * nothing happens.
     */
    private class DeleteCommentAction extends AbstractAction {
        public DeleteCommentAction() {
            putValue(Action.NAME, localizer.getLabel("XBUT_DELETE_COMMENT"));
        }

        /**
         * Invoked when an action occurs.
         */
        public void actionPerformed(ActionEvent e) {
            int selectedRow = commentsTable.getSelectedRow();
            if (selectedRow > -1) {
                int nSelectedPoint = target.getSelectedPoint();
                String sID = target.getID(nSelectedPoint);

                DefaultTableModel model = (DefaultTableModel) commentsTable.getModel();

                // Reads the raw model data vector because the key column is no longer in the view.
                // The view row is used as the model row, as in the selection listener.
                Vector dataRow = (((Vector) ((Vector) model.getDataVector()).elementAt(selectedRow)));

                // The creation time in milliseconds, written by loadComments, tells the service
                // which of the point's comments to remove.
                String sCreated = (String) dataRow.elementAt(5);

                if (deleteComment(sID, sCreated)) {
                    try {
                        loadComments(sID);
                        // The commented flag is cleared and the chart redrawn only when the
                        // reloaded list is empty. If other comments remain, the flag stays true.
                        if (commentsTable.getRowCount() == 0) {
                            target.setHasComments(nSelectedPoint, false);
                            parentApplet.getChartObject().redraw( true );
                        }
                    } catch (Exception e1) {
                        parentApplet.getLogger().error(e1);
                    }
                }
            }
        }
    }

    /**
     * Replaces the text of the selected row's comment with the current text area content, using
     * the same creation-time key as delete. The chart is not redrawn because the point's commented
     * state does not change.
     */
    private class UpdateCommentAction extends AbstractAction {
        public UpdateCommentAction() {
            putValue(Action.NAME, localizer.getLabel("XBUT_UPDATE_COMMENT"));
        }

        /**
         * Invoked when an action occurs.
         */
        public void actionPerformed(ActionEvent e) {
            int selectedRow = commentsTable.getSelectedRow();
            if (selectedRow > -1) {
                int nSelectedPoint = target.getSelectedPoint();
                String sID = target.getID(nSelectedPoint);

                DefaultTableModel model = (DefaultTableModel) commentsTable.getModel();

                Vector dataRow = (((Vector) ((Vector) model.getDataVector()).elementAt(selectedRow)));
                String sCreated = (String) dataRow.elementAt(5);

                if (updateComment(sID, sCreated)) {
                    try {
                        loadComments(sID);
                    } catch (Exception e1) {
                        parentApplet.getLogger().error(e1);
                    }
                }
            }
        }
    }

    /**
     * Empties the table first, then sends a Get request and adds one table row for every row of
     * every result table. Result column 0 is the author, 1 the creation time, 2 the text, 3 the
     * last modifier and 4 the last modified time. For a five-column result row, vals has six
     * slots, and slot 5 receives the hidden key.
     */
    private void loadComments(String sID) throws Exception {
        DefaultTableModel model = (DefaultTableModel) commentsTable.getModel();
        // Clearing before the request means an exception thrown later leaves an empty table, not
        // stale rows from another point.
        model.setRowCount(0);

        UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
        urlbuilder.addParameter("Service", "QualityPortal");
        urlbuilder.addParameter("Mode", "Comment");
        urlbuilder.addParameter("Operation", "Get");
        urlbuilder.addParameter("ElementKey", sID);
        urlbuilder.addParameter("ChartName", parentApplet.getChartObject().getChartName());
        urlbuilder.addParameter("ChartType", target.getChartType());


        ResultModel results = urlbuilder.getResults();

        Table table;

        while (results.nextTable()) {
            table = results.getTable();

            while (table.nextRow()) {

                ArrayList<VariantData> row = table.getRowData();
                Object[] vals = new Object[row.size() + 1];

                // Result column 1 (creation time) is formatted with the applet's date format for
                // display; the same value supplies the hidden key below.
                vals[0] = TimeUtil.calendarToStringFormatted(row.get(1).calendarValue(), parentApplet.getDateFormat());
                parentApplet.getLogger().debug("Date : " + vals[0]);

                vals[1] = ((row.get(0)).stringValue());
                parentApplet.getLogger().debug("Name : " + vals[1]);

                vals[2] = ((row.get(2)).stringValue());
                parentApplet.getLogger().debug("Comments : " + vals[2]);

                // Columns 3 and 4 are null for a comment never modified, and are shown as empty
                // strings instead of calling stringValue or calendarValue on them.
                if (row.get(3).isNull() == false)
                    vals[3] = ((row.get(3)).stringValue());
                else
                    vals[3] = "";
                parentApplet.getLogger().debug("Last Modified By : " + vals[3]);

                if (row.get(4).isNull() == false)
                    vals[4] = TimeUtil.calendarToStringFormatted

                                  (

                                      row.get(4).calendarValue(),

                                      parentApplet.getDateFormat()

                                  );
                else
                    vals[4] = "";
                parentApplet.getLogger().debug("Last Modified Date : " + vals[4]);
                // Hidden column: creation time in millis, used as the key for update and delete
                vals[5] = String.valueOf(row.get(1).calendarValue().getTimeInMillis());
                model.addRow(vals);
            }
        }

        // Clears the editor after every reload so text from an earlier selection or edit is not
        // left behind.
        commentArea.setText("");
    }


    /**
     * Returns true only when the Insert reply status is SUCCESS. A failure status logs each user
     * message at error level and returns false. Any exception is logged and also returns false.
     */
    private boolean saveComment(String sID) {
        boolean bDataValid = false;

        try {
            String sComment = commentArea.getText();
            // The comment is cut to 255 characters: a 300-character entry sends only its first
            // 255.
            if (sComment.length() > 255)
                sComment = sComment.substring(0, 255);

            UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
            urlbuilder.addParameter("Service", "QualityPortal");
            urlbuilder.addParameter("Mode", "Comment");
            urlbuilder.addParameter("Operation", "Insert");
            urlbuilder.addParameter("ElementKey", sID);
            urlbuilder.addParameter("ChartName", parentApplet.getChartObject().getChartName());
            urlbuilder.addParameter("ChartType", target.getChartType());
            // The current applet user is recorded as the author.
            urlbuilder.addParameter("CreatedBy", parentApplet.getUserName());
            urlbuilder.addParameter("Comments", sComment);

            ResultModel results = urlbuilder.getResults();

            if (results.getStatus() == com.sap.xmii.protocol.FinalStatus.SUCCESS) {
                parentApplet.getLogger().debug("comment saved successfully");
                bDataValid = true;
            } else {
                bDataValid = false;
                parentApplet.getLogger().debug("comment save failed");
                List<UserMessage> msgs = results.getUserMessages();
                if (msgs != null && msgs.size() > 0) {
                    Iterator<UserMessage> i = msgs.iterator();

                    while (i.hasNext()) {

                        parentApplet.getLogger().error((i.next().getText()));
                    }
                }
            }

            // Cleared after any reply, successful or not. An exception thrown earlier in the try
            // block skips this, so the typed text is kept.
            commentArea.setText("");

        } catch (Exception exception) {
            parentApplet.getLogger().error(exception);
        }

        return bDataValid;
    }


    /**
     * Returns true only on a SUCCESS reply. The comment is identified by element key, chart name
     * and type, the current user and the creation-time key. Failures are logged and return false.
     */
    private boolean deleteComment(String sID, String sCreated) {
        boolean bDataValid = false;

        try {

            UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
            urlbuilder.addParameter("Service", "QualityPortal");
            urlbuilder.addParameter("Mode", "Comment");
            urlbuilder.addParameter("Operation", "Delete");
            urlbuilder.addParameter("ElementKey", sID);
            urlbuilder.addParameter("ChartName", parentApplet.getChartObject().getChartName());
            urlbuilder.addParameter("ChartType", target.getChartType());
            urlbuilder.addParameter("CreatedBy", parentApplet.getUserName());
            urlbuilder.addParameter("Created", sCreated);


            ResultModel results = urlbuilder.getResults();

            if (results.getStatus() == FinalStatus.SUCCESS) {

                parentApplet.getLogger().debug("comment deleted successfully");
                bDataValid = true;
            } else {

                bDataValid = false;

                parentApplet.getLogger().debug("comment deletion failed");
                List<UserMessage> msgs = results.getUserMessages();

                if (msgs != null && msgs.size() > 0) {

                    Iterator<UserMessage> i = msgs.iterator();

                    while (i.hasNext()) {
                        parentApplet.getLogger().error((i.next().getText()));
                    }

                }

            }

        } catch (Exception exception) {

            parentApplet.getLogger().error(exception);
        }

        return bDataValid;
    }

    /**
     * Works like saveComment with Operation Update plus the Created key of the selected row. It
     * truncates to 255 characters in the same way and returns false on a failure status or an
     * exception.
     */
    private boolean updateComment(String sID, String sCreated) {
        boolean bDataValid = false;

        try {
            String sComment = commentArea.getText();
            if (sComment.length() > 255)
                sComment = sComment.substring(0, 255);

            UrlBuilder urlbuilder = new UrlBuilder(parentApplet.getServiceConnection());
            urlbuilder.addParameter("Service", "QualityPortal");
            urlbuilder.addParameter("Mode", "Comment");
            urlbuilder.addParameter("Operation", "Update");
            urlbuilder.addParameter("ElementKey", sID);
            urlbuilder.addParameter("ChartName", parentApplet.getChartObject().getChartName());
            urlbuilder.addParameter("ChartType", target.getChartType());
            urlbuilder.addParameter("CreatedBy", parentApplet.getUserName());
            urlbuilder.addParameter("Comments", sComment);
            urlbuilder.addParameter("Created", sCreated);


            ResultModel results = urlbuilder.getResults();

            if (results.getStatus() == FinalStatus.SUCCESS) {

                parentApplet.getLogger().debug("comment updated successfully");
                bDataValid = true;
            } else {

                bDataValid = false;

                parentApplet.getLogger().debug("comment updation failed");
                List<UserMessage> msgs = results.getUserMessages();

                if (msgs != null && msgs.size() > 0) {

                    Iterator<UserMessage> i = msgs.iterator();
                    while (i.hasNext()) {
                        parentApplet.getLogger().error((i.next().getText()));
                    }
                }

            }

            // The editor is emptied whatever the result, but not when an exception occurs before
            // this point.
            commentArea.setText("");

        } catch (Exception exception) {
            parentApplet.getLogger().error(exception);
        }

        return bDataValid;
    }


    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        // Only the close button registers this listener; word wrap and the three editing buttons
        // have their own handlers.
        if (e.getSource() == closeButton)
            dispose();
    }


}
