/*
 * Runs a query template or a transaction against the server and shows the returned XML as a set of
 * table tabs in a bottom panel. executeFile fills the URL bar and status line, then starts a
 * ThreadCreator whose construct step executes or fetches the content and always returns a DOM
 * Document, substituting a fatal-error document on failure. Its finished step passes that document
 * to setResults, which appends one tab per message, per fatal error and per rowset, then sets the
 * status line. fInfo and queryTemplate are written during execution and read later by setResults
 * and by the launch button.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.JATabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QueryResultsPanel extends AbstractBottomPanel {

    /**
     * Holds the result tabs; setResults only appends to it, so tabs from earlier runs stay in
     * front of the new ones.
     */
    private JTabbedPane rowsetTabPane = null;

    /**
     * Opens the address bar text in a browser after the QueryTemplate parameter has been appended.
     */
    private JButton launchButton = null;

    /**
     * Shows the launch URL passed to executeFile; it is editable, so the launch button uses
     * whatever text the user leaves in it.
     */
    private JTextField addressBar = null;

    private JLabel statusBar = null;

    private JButton closeButton = null;

    /**
     * Decides what the close button does: a Dialog is disposed, null or an IBottomPanel closes the
     * central pane, and any other component makes close do nothing.
     */
    private Component parentComponent;

    /**
     * Null until a test run of a changed template stores its temporary file name; read only by the
     * launch button.
     */
    private String queryTemplate=null;

    /**
     * Constructor.
     */
    public QueryResultsPanel(Component parentComponent) {
        this.parentComponent = parentComponent;

        this.setTitle(Workbench.getLocalizer().getLabel("XTIT_QUERY_RESULTS"));
        this.setRemovable(true);
        this.setShareable(false);
        this.setDisplay(true);
        this.setPreferredSize(new Dimension(400, 400));

        this.setQueryTemplate(null);

        // Components must exist before layoutObjects adds them to the panel, so these two calls
        // cannot be swapped.
        this.createLayoutObjects();
        this.layoutObjects();
    }

    private void createLayoutObjects() {
        this.rowsetTabPane = new JATabbedPane();

        this.addressBar = new WorkbenchTextField(220);
        this.addressBar.setEditable(true);

        // Starts in the processing state; executeFile sets this text again on each run.
        this.statusBar = new StatusLabel();
        this.statusBar.setText(Workbench.getLocalizer().getMessage("PROCESSING_STATUS"));

        this.launchButton = new JButton(Workbench.getLocalizer().getLabel(
                "XFLD_LAUNCH_URL"));
        this.launchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The template is joined by string concatenation, so a null template becomes the
                // literal text null in the URL.
                StringBuffer url = new StringBuffer(
                        QueryResultsPanel.this.addressBar.getText());
                url.append("&QueryTemplate="+getQueryTemplate());
                // The buffer itself is handed over before toString, so anything appendUserInfo
                // adds to it becomes part of the opened URL.
                HostConnection.appendUserInfo(url);
                JavaWebStartUtilities.showDocument(url.toString());
            }
        });

        this.closeButton = new JButton(Workbench.getLocalizer().getLabel(
                "XBUT_CLOSE"));
        this.closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checked in this order, so a Dialog parent is disposed even if it also implements
                // IBottomPanel.
                if (QueryResultsPanel.this.parentComponent instanceof Dialog) {
                    ((Dialog) QueryResultsPanel.this.parentComponent)
                            .dispose();
                }
                else if (QueryResultsPanel.this.parentComponent == null
                        || QueryResultsPanel.this.parentComponent instanceof IBottomPanel) {
                    CentralDisplay.getInstance().closePane();
                }
            }
        });
    }

    /**
     * Builds five grid rows: URL label and field, launch button, tab pane, status line, close
     * button. Vertical weights of 0.05, 0, 0.80, 0.10 and 0.10 give the tab pane most of any extra
     * height.
     */
    private void layoutObjects() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;

        c.insets = new Insets(1, 2, 1, 2);

        // Address Bar
        c.anchor = GridBagConstraints.FIRST_LINE_START;

        c.weighty = 0.05;

        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The label and the field share row 0 one column each, so any extra width is split 0.1 to
        // 0.9 between them.
        c.weightx = 0.1;
        this.add(Workbench.getLocalizer().getJLabel("XFLD_URL", this.addressBar,
                KeyEvent.VK_U), c);

        c.weightx = 0.9;
        this.add(this.addressBar, c);

        // Launch Button
        c.gridwidth = 2;
        c.gridy++;
        c.weightx = 1;
        c.weighty = 0;
        // NONE keeps the button at its preferred size, anchored to the top-left of its two-column
        // cell.
        c.fill = GridBagConstraints.NONE;
        this.add(this.launchButton, c);

        // Tabbed Pane
        c.gridwidth = 2;
        c.gridy++;
        c.weightx = 1;
        c.weighty = 0.80;
        c.fill = GridBagConstraints.BOTH;
        this.add(this.rowsetTabPane, c);

        // Status Bar
        c.gridy++;
        // gridwidth 2 and weightx 1 carry over from the tab pane row; only the vertical weight and
        // fill change.
        c.weighty = 0.10;

        c.fill = GridBagConstraints.HORIZONTAL;
        this.add(this.statusBar, c);

        // Close Button
        c.gridy++;
        c.weighty = 0.10;

        c.fill = GridBagConstraints.NONE;
        this.add(this.closeButton, c);
    }

    /**
     * Executes a transaction.
     */
    public void executeTransaction(String launchURL, boolean useGet,
            String content) {
        // No file info is passed, so Param.* column headers keep their raw names for transactions.
        this.executeFile("Transaction",launchURL, useGet, content, null);
    }

    public void executeTemplate(String launchURL, boolean useGet,
                                String content) {
        this.executeFile("Query",launchURL, useGet, content, null);
    }
    public void executeTemplate(String launchURL, boolean useGet,
            String content, AbstractFileInfo fileInfo) {
        this.executeFile("Query",launchURL, useGet, content, fileInfo);
    }

    // File info of the last executed file
    private AbstractFileInfo fInfo = null;
    /**
     * executes File. using GET or POST.
     * @arg sClass ("Query" or "Transaction") - type of file
     * @arg launchURL the full summary URL which should be displayed in the URL window.
     * @arg useGet true if the GET method should be used to invoke the transaction
     */
    public void executeFile(final String sClass,String launchURL, final boolean useGet,
                               final String content, AbstractFileInfo fileInfo) {

        // Stored before the worker starts because setResults, called later from finished, reads it
        // to label Param.* columns.
        fInfo = fileInfo;


        fInfo = fileInfo;
        // construct produces the result object and finished reads it back through get(), so every
        // branch of construct returns a Document or null.
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                try {
                    // A null class is treated the same as a template.
                    if (sClass == null || FileConstants.isTemplate(sClass)) {
                        String isTesting = LHUtilFunctions.getParamValue(
                                        content, "IsTesting");
                        // The temporary file name is stored only when IsTesting parses as true and
                        // the file info is a TemplateInfo with unsaved changes; otherwise any
                        // earlier queryTemplate value stays.
                        if (isTesting != null
                                && ConversionUtil.safeStringToBoolean(isTesting,
                                        false)) {
                            if (fileInfo != null && fileInfo.hasChanges()
                                    && fileInfo instanceof TemplateInfo) {
                                setQueryTemplate(((TemplateInfo) fileInfo)
                                        .getTempFileName());
                            }
                        }
                        return TemplateInfo.exec(
                                WorkbenchFrame.getServiceConnection(), content,
                                useGet,fileInfo);
                    }
                    else if (!sClass.equals( "Transaction")) {
                        // Any class other than a template or Transaction lands in the catch below
                        // and becomes a fatal-error document.
                        throw new Exception("Invalid Class Type");
                    }
                    String returnString = "";
                    // The same content goes to the Runner service either as a GET or as a POST
                    // body, chosen by useGet.
                    if (useGet) {
                        returnString = ClientCatalogUtilities.getServiceConnection(
                                                WorkbenchFrame.getServiceConnection(),
                                                "Runner",
                                                content);
                    } else {
                        returnString = ClientCatalogUtilities.postServiceConnection(
                                                WorkbenchFrame.getServiceConnection(),
                                                "Runner", content);
                    }

                    // An empty or null reply is not parsed; it becomes a fatal-error document with
                    // a localized message.
                    if (StringUtil.isNullOrEmpty(returnString)) {
                        return IllumXmlUtilities
                                .createFatalErrorDocument(Workbench.getLocalizer().getError("LOADED_CONTENT_WAS_EMPTY"));
                    }

                    return XMLHandler.createDocument(returnString);
                } catch (Throwable e) {
                    // Throwable is caught so that any failure, including Errors, still produces a
                    // document that finished can display.
                    ConsoleLogger.error(e);

                    return IllumXmlUtilities.createFatalErrorDocument(e
                            .getMessage());
                }
            }

            // The status is first set to complete, then replaced by the not-loaded error or by
            // setResults' own final status.
            public void finished() {
                try {
                    QueryResultsPanel.this.statusBar.setText(Workbench
                            .getLocalizer().getMessage("PROCESSING_COMPL_STATUS"));

                    Object obj = this.get();

                    if (obj == null) {
                        QueryResultsPanel.this.statusBar
                                .setText(Workbench.getLocalizer()
                                        .getError("COULD_NOT_LOAD_XML"));

                        return;
                    }

                    // A non-null result that is not a Document leaves the status at complete and
                    // adds no tabs.
                    if (!(obj instanceof Document)) {
                        return;
                    }

                    Document results = (Document) obj;
                    QueryResultsPanel.this.setResults(results);
                } finally {
                    // Runs on every path, including the early returns, so newly added tabs and
                    // status text are laid out and shown.
                    QueryResultsPanel.this.invalidate();
                    QueryResultsPanel.this.repaint();
                    QueryResultsPanel.this.validate();
                }

            }
        };

        // Set before the worker starts so the URL and processing status are visible while the run
        // is in progress; caret 0 shows the start of a long URL.
        this.addressBar.setText(launchURL);
        this.addressBar.setCaretPosition(0);
        this.statusBar.setText(Workbench.getLocalizer().getMessage("PROCESSING_STATUS"));

        worker.start();
    }

    /**
     * Appends tabs for messages, then for each Rowsets element, either a single fatal-error tab or
     * one tab per rowset. It finishes by selecting the first tab and writing the status line. A
     * null document changes nothing.
     */
    public void setResults(Document doc) {
        // $JL-NULL$
        if (doc == null) {
            return;
        }

        // Check for any start up messages, and display such messages as well
        NodeList messages = IllumXmlUtilities.getMessagesFromDocument(doc);

        // $JL-NULL$
        if (messages != null) {
            String messageLabel = Workbench.getLocalizer().getLabel(
                    "XFLD_MESSAGE");
            int n = messages.getLength();

            // Message tabs are numbered from i + 1 and use their own numbering, separate from the
            // rowset counter below.
            for (int i = 0; i < n; i++) {
                Node message = messages.item(i);
                WorkbenchTable rowsetTable = new WorkbenchTable();
                ((DefaultTableModel) rowsetTable.getModel()).addColumn(messageLabel);
                ((DefaultTableModel) rowsetTable.getModel()).addRow(new String[] { XMLHandler.getNodeValue(message)});

                StringBuffer buf = new StringBuffer();
                buf.append(messageLabel).append(" ").append(i + 1);

                this.rowsetTabPane.add(buf.toString(),
                        new WorkbenchScrollPane(rowsetTable,
                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
            }
        }

        // There may be one or more rowsets sections; cycle through all of them.
        List rowsetsList = new ArrayList();
        Element docElement = doc.getDocumentElement();
        // A root named Rowsets is collected along with its following siblings, continuing while
        // each next sibling is also named Rowsets.
        if (docElement.getNodeName().equals("Rowsets")) {
            rowsetsList.add(docElement);

            Node nextSiblingNode = docElement.getNextSibling();
            while (nextSiblingNode != null) {
                rowsetsList.add(nextSiblingNode);
                Node temp = nextSiblingNode.getNextSibling();
                if (temp.getNodeName().equals("Rowsets")) {
                    nextSiblingNode = temp;
                } else {
                    nextSiblingNode = null;
                }
            }
        } else {
            // Otherwise every descendant Rowsets element is collected, in document order.
            NodeList nlRowsetsList = docElement.getElementsByTagName("Rowsets");
            int n = nlRowsetsList.getLength();
            for ( int i = 0; i < n; i++) {
                rowsetsList.add( nlRowsetsList.item(i) );
            }
        }


        if (rowsetsList == null) {
            return;
        }
        // One counter numbers both fatal-error and rowset tabs. For example, a first Rowsets with
        // a fatal error and a second with two rowsets yield Fatal Error 1, Rowset 2 and Rowset 3.
        int displayRowset=0;

        int n = rowsetsList.size();
        for (int i = 0; i < n; i++) {
            Element eRowsets = (Element) rowsetsList.get( i );

            Element eFatalError = IllumXmlUtilities
                    .getFatalErrorFromRowsets(eRowsets);

            // A fatal error replaces all rowsets of that Rowsets element with a single tab;
            // continue skips their tables.
            if (eFatalError != null) {
                String errorLabel = Workbench.getLocalizer().getLabel(
                        "XFLD_FATAL_ERROR");
                String errorValue = XMLHandler.getNodeValue(eFatalError);
                WorkbenchTable rowsetTable = new WorkbenchTable();
                ((DefaultTableModel) rowsetTable.getModel()).addColumn(errorLabel);
                ((DefaultTableModel) rowsetTable.getModel()).addRow(new String[] { errorValue});

                StringBuffer buf = new StringBuffer();
                buf.append(errorLabel).append(" ").append(++displayRowset );

                this.rowsetTabPane.add(buf.toString(), new WorkbenchScrollPane(
                        rowsetTable,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

                continue;
            }

            NodeList rowsetList = IllumXmlUtilities
                    .getRowsetListFromRowsets(eRowsets);

            int y = rowsetList.getLength();

            for (int x = 0; x < y; x++) {
                WorkbenchTable rowsetTable = new WorkbenchTable();
                Element eRowset = (Element) rowsetList.item(x);
                NodeList columnList = IllumXmlUtilities
                        .getColumnListFromRowset(eRowset);
                int q = columnList.getLength();
                // Column headers come from each column's Name attribute, in document order.
                for (int k = 0; k < q; k++) {
                    Node node = columnList.item(k);
                    String columnName = WorkbenchUtils.getAttributeValue(node,
                            "Name");
                    // Columns named Param.* are labelled with that parameter's value from the last
                    // executed file when that file is a TemplateInfo.
                    if (columnName.startsWith("Param.") && fInfo instanceof TemplateInfo) {
                        // fInfo is null after a transaction run, and instanceof is false for null,
                        // so this branch applies only after template runs that supplied file info.
                        String paramValue = (((TemplateInfo)fInfo).getValue(columnName));
                        ((DefaultTableModel) rowsetTable.getModel()).addColumn(paramValue);
                    } else {
                        ((DefaultTableModel) rowsetTable.getModel()).addColumn(columnName);
                    }
                }

                NodeList rows = IllumXmlUtilities.getRowsFromRowset(eRowset);
                int m = rows.getLength();

                for (int j = 0; j < m; j++) {
                    Element row = (Element) rows.item(j);
                    ArrayList rowValues = new ArrayList();
                    // Every child element of a row becomes one cell, in document order.
                    NodeList values = row.getChildNodes();
                    int q1 = values.getLength();
                    for (int k = 0; k < q1; k++) {
                        // Whitespace and other non-element children are skipped, so cells match
                        // columns by position, not by name. DefaultTableModel pads or cuts each
                        // row to the column count.
                        if (values.item(k).getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        String nValue = XMLHandler.getNodeValue(values.item(k));
                        rowValues.add(nValue);
                    }

                    ((DefaultTableModel) rowsetTable.getModel()).addRow(rowValues
                            .toArray());
                }

                StringBuffer buf = new StringBuffer();
                buf.append(Workbench.getLocalizer().getLabel("XFLD_ROWSET")).append(
                        " ").append(++displayRowset);
                this.rowsetTabPane.add(buf.toString(), new WorkbenchScrollPane(
                        rowsetTable,
                        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
            }
        }

        // Index 0 is the oldest tab still in the pane, which may come from an earlier run.
        if (this.rowsetTabPane.getTabCount() > 0) {
            this.rowsetTabPane.setSelectedIndex(0);
        }

        // Check for any fatal error reported in the document
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

        // A document-level fatal error overrides the completed status; the Error: prefix is not
        // localized.
        if (eError != null) {
            this.statusBar.setText("Error: " + XMLHandler.getNodeValue(eError));
        } else {
            this.statusBar.setText(Workbench.getLocalizer().getMessage("PROCESSING_COMPL_STATUS"));
        }
    }

    /**
     * Label that wraps its text in HTML so that long status texts wrap.
     */
    private final class StatusLabel extends JLabel {

        /**
         * Wrapping the text in an HTML paragraph lets the JLabel wrap long status text across
         * lines.
         */
        public void setText(String str) {
            super.setText("<html><p>" + str + "</p></html>"); //$NON-NLS-2$ //$NON-NLS-1$
        }
    }

    /**
     * Accepts a component but stores or uses nothing.
     */
    public void setTargetComponent(JComponent comp) {
    }
    /**
     * Read by the launch button when it builds the URL.
     */
    public String getQueryTemplate() {
        return queryTemplate;
    }
    public void setQueryTemplate(String queryTemplate) {
        this.queryTemplate = queryTemplate;
    }
}
