/*
 * Builds a list query for an SAP message buffer service and turns the server's reply into a sample
 * XML document for design-time use. Filter settings live in fields set through the accessors.
 * GenerateSampleDocument joins them into a form-encoded string and posts it to
 * "JCoDataBufferService" through the transaction's service connection. The parsed reply is kept in
 * bufferListDoc. If the post or the parse throws, an error dialog is shown and a fixed one-message
 * placeholder document is stored instead. ShowGenerateSampleDocument asks the user first and can
 * run the same query with a temporary row limit.
 */
package com.sap.xmii.xacute.actions.sap.databuffer;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.core.IGenerateSample;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.engine.ConsoleILog;

import java.awt.Window;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

public class QueryDataBuffer extends ActionReflectionBase implements IGenerateSample {
    @Override
    public boolean supportsDocumentGeneration() {
        return true;
    }

    /**
     * Sentinel meaning "no date": the dialog stores it for an empty date panel, and
     * GenerateSampleDocument leaves out any date equal to it; it is one static instance shared by
     * every action.
     */
    public static final Calendar EMPTY_CALENDAR = new GregorianCalendar(0, 0, 0, 0, 0, 0);
    private XMLDataType bufferListDoc = null;
    private String messageName = "";
    private String messageUID = "";
    private String serverName = "";
    private String messageType = "";
    private String messageCategory = "";
    /**
     * Set at construction to two days before that moment, with endDate set to the moment itself,
     * so a new action covers the last two days.
     */
    private Calendar startDate = getDefaultStartDate();
    private Calendar endDate = LHUtilFunctions.now();
    private String messageStatus = "";
    /**
     * Sent as RowCount; ShowGenerateSampleDocument may swap in 20 for a single run.
     */
    private int rowCount = 10000;

    /**
     * Replaces the document with an empty XMLDataType rather than null.
     */
    @Override
    public void ClearSampleDocument() {
        bufferListDoc = new XMLDataType();
    }

    /**
     * Only the design-time path (runtime false) queries the server; with runtime true nothing
     * happens. Returns true in every case, including a failed query.
     */
    @Override
    public boolean GenerateSampleDocument(Transaction transactionContext,
                                          ILog log, boolean runtime) {
        if (!runtime) {
            // Pairs are written as key=value joined by '&', with text values passed through
            // WebUtil.encode; with default fields the string runs
            // Mode=List&MessageName=&MessageUID=&... through MessageStatus=, then the dates, then
            // &RowCount=10000.
            StringBuffer sbQuery = new StringBuffer();
            sbQuery.append("Mode");
            sbQuery.append('=');
            sbQuery.append("List");
            sbQuery.append('&');
            sbQuery.append("MessageName");
            sbQuery.append('=');
            sbQuery.append(WebUtil.encode(messageName));
            sbQuery.append('&');
            sbQuery.append("MessageUID");
            sbQuery.append('=');
            sbQuery.append(WebUtil.encode(messageUID));
            sbQuery.append('&');
            sbQuery.append("MessageType");
            sbQuery.append('=');
            sbQuery.append(WebUtil.encode(messageType));
            sbQuery.append('&');
            sbQuery.append("SAPServerName");
            sbQuery.append('=');
            sbQuery.append(WebUtil.encode(serverName));
            sbQuery.append('&');
            sbQuery.append("MessageCategory");
            sbQuery.append('=');
            sbQuery.append(WebUtil.encode(messageCategory));
            sbQuery.append('&');
            sbQuery.append("MessageStatus");
            sbQuery.append('=');
            sbQuery.append(WebUtil.encode(messageStatus));


            // Dates are sent as epoch milliseconds and left out entirely when null or equal to
            // EMPTY_CALENDAR, so a cleared date removes that bound from the query.
            if ((startDate != null) && (!startDate.equals(EMPTY_CALENDAR))) {
                sbQuery.append('&');
                sbQuery.append("StartDate");
                sbQuery.append('=');
                sbQuery.append(startDate.getTimeInMillis());
            }
            if ((endDate != null) && (!endDate.equals(EMPTY_CALENDAR))) {
                sbQuery.append('&');
                sbQuery.append("EndDate");
                sbQuery.append('=');
                sbQuery.append(endDate.getTimeInMillis());
            }

            sbQuery.append('&');
            sbQuery.append("RowCount");
            sbQuery.append('=');
            sbQuery.append(String.valueOf(rowCount));

            String result = "";

            ConsoleLogger.debug("sbquery: " + sbQuery.toString());
            try {
                result = ClientCatalogUtilities.postServiceConnection(
                        transactionContext.getServiceConnection(), "JCoDataBufferService", sbQuery.toString());
                // The reply is trimmed before it is parsed as XML, and the result replaces
                // bufferListDoc only if the parse succeeds.
                bufferListDoc = new XMLDataType(XMLHandler.createDocument(result.trim()));
            } catch (Exception e) {
                WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
                try {
                    // Fallback with a single JCOMessage of placeholder values, so a document with
                    // the JCOMessageList/JCOMessage element layout is still stored after a failed
                    // query.
                    bufferListDoc = new XMLDataType(XMLHandler.createDocument("<JCOMessageList><JCOMessage><MessageId>1</MessageId><JcoServerName>SERVER_NAME</JcoServerName><MessageName>MESSAGE_NAME</MessageName><Category>CATEGORY</Category><MessageType>1</MessageType><Status>4</Status><DocNumber>DOCNUMBER</DocNumber></JCOMessage></JCOMessageList>"));

                } catch (Exception e1) {

                    // If even the placeholder fails to parse, the error is only logged and
                    // bufferListDoc keeps its previous value.
                    ConsoleLogger.error(e1);
                }
            }


        }
        return true;
    }

    @Override
    public void ShowGenerateSampleDocument(Window parentWindow,
                                           Transaction transactionContext) {
        // The answer is compared with JOptionPane.YES_OPTION (0) and with 2; any other value skips
        // generation.
        int optionResult = CustomOptionPaneBuilder.showOptionDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer().getMessage("GENERATE_SAMPLE_XML"), "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, new String[]{"Yes", "No"},
                "Yes", Workbench.getLocalizer().getLocale(), Workbench.getLocalizer());
        // A result of 2 runs the query with rowCount set to 20 for that run only. For example,
        // with rowCount 10000 the request carries RowCount=20, and rowCount is set back to 10000
        // afterwards.
        int LIMIT_ROWCOUNT = 2;
        if (optionResult == JOptionPane.YES_OPTION || optionResult == LIMIT_ROWCOUNT) {
            int originalRowCount = rowCount;
            if (optionResult == LIMIT_ROWCOUNT) {
                rowCount = 20;
            }
            // Passes runtime false so that the server is queried. The result lands in
            // bufferListDoc and is not returned.
            GenerateSampleDocument(transactionContext, ConsoleILog.getInstance(), false);

            if (optionResult == LIMIT_ROWCOUNT) {
                rowCount = originalRowCount;
            }
        }
    }

    public XMLDataType getBufferListDoc() {
        return bufferListDoc;
    }

    public void setBufferListDoc(XMLDataType doc) {
        this.bufferListDoc = doc;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public String getMessageCategory() {
        return messageCategory;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getServerName() {
        return serverName;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public void setEndDate(Calendar timestamp) {
        this.endDate = timestamp;
    }

    public void setMessageCategory(String category) {
        this.messageCategory = category;
    }

    public void setMessageName(String name) {
        this.messageName = name;
    }

    public void setMessageStatus(String status) {
        this.messageStatus = status;
    }

    public void setMessageType(String type) {
        this.messageType = type;
    }

    public void setServerName(String name) {
        this.serverName = name;
    }

    public void setStartDate(Calendar timestamp) {
        this.startDate = timestamp;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int count) {
        this.rowCount = count;
    }

    /**
     * Gives now minus two days, computed on each call; DAY_OF_YEAR arithmetic through add carries
     * across month and year boundaries.
     */
    public static Calendar getDefaultStartDate() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.add(GregorianCalendar.DAY_OF_YEAR, -2);
        return cal;
    }

    public String getMessageUID() {
        return messageUID;
    }

    public void setMessageUID(String messageUID) {
        this.messageUID = messageUID;
    }
}
