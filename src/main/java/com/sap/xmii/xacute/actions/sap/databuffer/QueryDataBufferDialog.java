/*
 * Modal editor for the message-buffer query action. setAction copies the action's filters into
 * Swing widgets, and performOK writes them back and then runs the action's sample query, so
 * confirming contacts the server. createLayoutObjects builds the widgets and layoutMainPanel
 * arranges them. setAction dereferences those widgets, so createLayoutObjects must have run before
 * it. On loading, stored type and status numbers become list positions by subtracting one. An
 * empty date panel is stored as QueryDataBuffer.EMPTY_CALENDAR, and the reverse happens on
 * loading.
 */
package com.sap.xmii.xacute.actions.sap.databuffer;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.CalendarPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedSelectListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class QueryDataBufferDialog extends AbstractActionDialog {

    private JTextField serverNameField;

    private JTextField messageNameField;
    private JTextField messageUIDField;

    private JTextField messageCategoryField;

    /**
     * Multi-select list of message types; the order of its model decides which stored number
     * selects which entry.
     */
    private ButtonedSelectListPanel messageTypePanel;

    private ButtonedSelectListPanel messageStatusPanel;

    /**
     * A null calendar in these panels means "no date", which maps to and from
     * QueryDataBuffer.EMPTY_CALENDAR.
     */
    private CalendarPanel startDatePanel;

    private CalendarPanel endDatePanel;

    private JNumericTextField rowCountField;

    /**
     * Takes a frame as owner; the next constructor takes a dialog owner, and both hand everything
     * to the base class.
     */
    public QueryDataBufferDialog(JFrame parentFrame, Object actionObject,
                                 Transaction transactionContext, Step selectedAction) {
        super(parentFrame, actionObject, transactionContext, selectedAction);
    }

    public QueryDataBufferDialog(JDialog parentFrame, Object actionObject,
                                 Transaction transactionContext, Step selectedAction) {
        super(parentFrame, actionObject, transactionContext, selectedAction);
    }

    /**
     * Fixed 600 by 600 size and modal, so showing the dialog blocks the caller until it closes.
     */
    @Override
    protected void prepareDialog() {
        setSize(600, 600);
        setModal(true);
        setTitle(localizer.getLabel("XTIT_QUERY_MESSAGE_SERVICES"));
    }

    /**
     * Only builds widgets and list models; setAction loads the values separately.
     */
    @Override
    protected void createLayoutObjects() {
        serverNameField = new WorkbenchTextField(15);
        messageNameField = new WorkbenchTextField(15);
        messageUIDField = new WorkbenchTextField(15);
        messageCategoryField = new WorkbenchTextField(15);
        // MULTIPLE_INTERVAL_SELECTION lets any set of entries be chosen, including entries that
        // are not next to each other.
        messageTypePanel = new ButtonedSelectListPanel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        messageStatusPanel = new ButtonedSelectListPanel(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        Locale locale = Workbench.getLocalizer().getLocale();
        // Both date panels start with no calendar, which setAction supplies later; the pattern
        // shows time down to the second.
        startDatePanel = new CalendarPanel(this, null, locale,
                "yyyy-MM-dd'T'HH:mm:ss", false);
        endDatePanel = new CalendarPanel(this, null, locale, "yyyy-MM-dd'T'HH:mm:ss", false);
        rowCountField = new JNumericTextField(10);
        // Entry order matters because setAction selects by position. A stored 1 selects "RFC", 2
        // selects "IDOC" and 3 selects "Web Service", so reordering this string changes what
        // loaded actions select.
        messageTypePanel.getList().setModel(
                new WorkbenchListModel("RFC,IDOC,Web Service"));
        // Same positional rule: 1 selects "Received", and so on up to 7 for "Duplicate".
        messageStatusPanel.getList().setModel(
                new WorkbenchListModel(
                        "Received,Processed,Failed,No Rule Defined,Running,Categorised,Duplicate"));
    }

    /**
     * Builds a two-column grid. Each row puts a label (weightx 0, no fill) and then its widget
     * (weightx 1) side by side, because gridx stays relative and only gridy advances.
     */
    @Override
    protected void layoutMainPanel() {
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridy = 0;

        // Every block below sets weights and fill again because the one constraints object is
        // reused, and each add takes the values it holds at that moment.
        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_SERVER_NAME", serverNameField), c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(serverNameField, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_MESSAGE_NAME", messageNameField), c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(messageNameField, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_MESSAGE_UID", messageUIDField), c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(messageUIDField, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane()
                .add(
                        localizer
                                .getJLabel(
                                        "XCOL_MESSAGE_CATEGORY",
                                        messageCategoryField), c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(messageCategoryField, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_MESSAGE_TYPE", messageTypePanel), c);
        c.weightx = 1;
        // The two lists take vertical weight 0.2 and fill both ways, so extra dialog height goes
        // to them while one-line rows keep their natural height.
        c.weighty = 0.2;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(messageTypePanel, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_MESSAGE_STATUS", messageStatusPanel),
                c);
        c.weightx = 1;
        c.weighty = 0.2;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(messageStatusPanel, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_START_DATE", startDatePanel), c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(startDatePanel, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(localizer.getJLabel("XFLD_END_DATE", endDatePanel),
                c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(endDatePanel, c);

        c.gridy++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        getContentPane().add(
                localizer.getJLabel("XFLD_ROWCOUNT", rowCountField), c);
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(rowCountField, c);

        c.gridy++;
        // The OK panel spans both columns and sits at the trailing edge of the last row because of
        // LINE_END.
        c.gridwidth = 2;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(okPanel, c);
    }

    /**
     * Loads the attached action into the widgets; if the action is not a QueryDataBuffer, the
     * widgets stay untouched.
     */
    @Override
    protected void setAction(Object parentObject) {
        super.setAction(parentObject);
        Object actionObject = getAction();
        if ((actionObject != null) && (actionObject instanceof QueryDataBuffer)) {
            QueryDataBuffer buffer = (QueryDataBuffer) getAction();
            serverNameField.setText(buffer.getServerName());
            messageNameField.setText(buffer.getMessageName());
            messageUIDField.setText(buffer.getMessageUID());
            messageCategoryField.setText(buffer.getMessageCategory());
            // DataBufferUtils parses the stored type string into numbers; a selection is applied
            // only when at least one number exists and the first is zero or more.
            int[] messageTypes = DataBufferUtils.convertStringList(buffer
                    .getMessageType());
            if ((messageTypes != null) && (messageTypes.length > 0)
                    && (messageTypes[0] > -1)) {
                int n = messageTypes.length;
                for (int i = 0; i < n; i++) {
                    // Each number moves down by one to a zero-based list index. For example,
                    // stored 1 and 3 become indices 0 and 2, which select "RFC" and "Web Service".
                    messageTypes[i]--;
                }
                messageTypePanel.getList().setSelectedIndices(messageTypes);
            }

            // Statuses follow the same rule: stored 2 and 3 become indices 1 and 2, which select
            // "Processed" and "Failed".
            int[] messageStatus = DataBufferUtils.convertStringList(buffer
                    .getMessageStatus());
            if ((messageStatus != null) && (messageStatus.length > 0)
                    && (messageStatus[0] > -1)) {
                int n = messageStatus.length;
                for (int i = 0; i < n; i++) {
                    messageStatus[i]--;
                }
                messageStatusPanel.getList().setSelectedIndices(messageStatus);
            }

            Calendar startDate = buffer.getStartDate();
            Calendar endDate = buffer.getEndDate();

            // EMPTY_CALENDAR is shown as an empty panel, which reverses what performOK stores for
            // a cleared date; any other value, null included, goes to the panel unchanged.
            if (startDate != null
                    && startDate.equals(QueryDataBuffer.EMPTY_CALENDAR))
                startDatePanel.setCalendar(null);
            else
                startDatePanel.setCalendar(startDate);
            if (endDate != null
                    && endDate.equals(QueryDataBuffer.EMPTY_CALENDAR))
                endDatePanel.setCalendar(null);
            else
                endDatePanel.setCalendar(endDate);

            rowCountField.setText(String.valueOf(buffer.getRowCount()));

        }
    }

    /**
     * Copies every widget back into the action and then runs its sample query. Returns false with
     * nothing changed when the action is not a QueryDataBuffer.
     */
    @Override
    protected boolean performOK() {
        boolean success = true;
        Object actionObject = getAction();
        if ((actionObject != null) && (actionObject instanceof QueryDataBuffer)) {
            QueryDataBuffer buffer = (QueryDataBuffer) actionObject;
            // Text values are trimmed, so spaces at either end never reach the query string.
            buffer.setServerName(serverNameField.getText().trim());
            buffer.setMessageName(messageNameField.getText().trim());
            buffer.setMessageUID(messageUIDField.getText().trim());
            buffer.setMessageCategory(messageCategoryField.getText().trim());
            // The selected entries are stored as their text, joined by
            // WorkbenchUtils.arrayToString.
            Object[] values = messageTypePanel.getList().getSelectedValues();
            buffer.setMessageType(WorkbenchUtils.arrayToString(values));
            Object[] statusValues = messageStatusPanel.getList()
                    .getSelectedValues();
            buffer.setMessageStatus(WorkbenchUtils.arrayToString(statusValues));
            Calendar startDate = startDatePanel.getCurrentCalendar();
            Calendar endDate = endDatePanel.getCurrentCalendar();
            // An empty panel gives null, which is stored as EMPTY_CALENDAR, so the query then
            // leaves that date out instead of sending it.
            if (startDate == null) {
                startDate = QueryDataBuffer.EMPTY_CALENDAR;
            }
            buffer.setStartDate(startDate);
            if (endDate == null) {
                endDate = QueryDataBuffer.EMPTY_CALENDAR;
            }
            buffer.setEndDate(endDate);
            buffer.setRowCount(rowCountField.getInt());
            // Runs the design-time query at once with the new values. A failed query shows an
            // error dialog, but this method still returns true.
            buffer.GenerateSampleDocument(getTransaction(), ConsoleILog
                    .getInstance(), false);
        } else {
            success = false;
        }
        return success;
    }
}
