/*
 * Fetches RFC function names from the server's JCO or JRA proxy and lists them in a JList whose
 * selection is copied into a caller-supplied text field. retreiveList stores the configuration and
 * search pattern in fields, then starts a ThreadCreator whose construct step runs doConstruct and
 * whose finished step passes the resulting Document to doFinished. doConstruct shows a loading
 * model and posts a query built by buildJCOParameters or buildJRAParameters. doFinished refills
 * rfcListModel from the reply and reinstalls it whether or not parsing succeeded, and valueChanged
 * reacts to selections in that list.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the list of RFC names from the server and writes the selected name into a text field.
 */
public class RFCListLoader implements ListSelectionListener, Serializable {
    private static final long serialVersionUID = 1L;
    private Component parentComponent;
    /**
     * Set by retreiveList and read only when the worker runs doConstruct and the parameter
     * builders; while it is null, doConstruct returns null at once, and doFinished reports that as
     * empty content.
     */
    private IActionConfiguration config = null;
    /**
     * Holds the parsed names; during a fetch the list shows a loading model instead, and
     * doFinished puts this one back.
     */
    private DefaultListModel rfcListModel;
    private JList rfcList;
    private JTextField selectionField;
    /**
     * Sent as the SAPRFC parameter; like config, it is read when the worker runs rather than
     * copied when retreiveList is called.
     */
    private String searchPattern = "";
    /**
     * True posts to /XMII/JCOProxy with connection parameters; false posts to /XMII/JRAProxy with
     * only a factory name.
     */
    private boolean jco = true;

    public RFCListLoader(Component parentComponent, JTextField selectionField, boolean jco) {
        rfcListModel = new DefaultListModel();
        rfcList = new JList(rfcListModel);
        this.parentComponent = parentComponent;
        this.selectionField = selectionField;
        this.jco = jco;
        // The loader listens to its own list, so valueChanged fires for selections made in it.
        rfcList.addListSelectionListener(this);
    }

    /**
     * @return The JLIst that has the RFC name
     */
    public JList getList() {
        return rfcList;
    }

    /**
     * @param config The instance of type {@link IActionConfiguration} from which to get the parameters
     * @param searchPattern the RFC name pattern to search for
     */
    public void retreiveList(IActionConfiguration config, String searchPattern) {
        this.config = config;
        this.searchPattern = searchPattern;

        // construct returns doConstruct's Document or null, and finished casts the value from
        // get() back to Document, so doFinished runs even when the fetch failed.
        ThreadCreator worker = new ThreadCreator() {
            public Object construct() {
                return doConstruct();
            }

            public void finished() {
                doFinished((Document) get());
            }
        };
        worker.start();
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == rfcList) {
            // An index of -1 means no selection, and the text field then keeps its current text.
            int index = rfcList.getSelectedIndex();
            if (index > -1) {
                selectionField.setText(String.valueOf(rfcListModel.getElementAt(index)));
            }

        }
    }

    /**
     * Builds the host URL and loads the RFC list from the proxy
     *
     * @return the returned document, or null on failure
     */
    public Object doConstruct() {

        if (config == null)
            return null;

        // The shared loading model stays visible until doFinished reinstalls rfcListModel in its
        // finally block.
        rfcList.setModel(WorkbenchUtils.LOADING_LIST_MODEL);

        String sProxyURL = null;
        String params = null;

        try {
            if (jco) {
                sProxyURL = HostConnection.getInstance().getBaseURL() + "/XMII/JCOProxy";
                params = buildJCOParameters();
            } else {  // JRA
                sProxyURL = HostConnection.getInstance().getBaseURL() + "/XMII/JRAProxy";
                params = buildJRAParameters();
            }

            int timeout = 300000;
            return XMLHandler.getDocumentWithPost(sProxyURL, params, timeout, "", "",
                    HostConnection.getSessionCookies());
        } catch (Throwable e) {
            ConsoleLogger.error("Unable to load RFC List", e);
        }
        return null;
    }

    /**
     * Extract the RFC names from the returned xml document
     *
     * @param docRFCList the returned RFCs list
     */
    public void doFinished(Document docRFCList) {
        try {
            // Cleared first, so a failed fetch leaves an empty list rather than the previous
            // results.
            rfcListModel.removeAllElements();
            if (docRFCList == null) {
                throw new Exception("Returned Content XML is Empty");
            }

            // Parse and extract the error data
            NodeList nlItems = docRFCList.getElementsByTagName("FatalError");
            int rowsReturned = nlItems.getLength();
            if (rowsReturned > 0) {
                ConsoleLogger.debug("Error Count: " + rowsReturned);

                StringBuffer errorBuffer = new StringBuffer();
                for (int i = 0; i < rowsReturned; i++) {
                    Element eItem = (Element) nlItems.item(i);
                    // Each FatalError adds its text plus a newline, so the buffer is never empty
                    // here and any FatalError element stops parsing; for errors A and B the dialog
                    // shows A, newline, B, newline.
                    errorBuffer.append(XMLHandler.getNodeValue(eItem) + '\n');
                }

                if (errorBuffer.length() > 0)
                    throw new Exception(errorBuffer.toString());
            }

            // Parse and extract the RFC Data
            nlItems = docRFCList.getElementsByTagName("item");
            rowsReturned = nlItems.getLength();
            ConsoleLogger.debug("Returned Items: " + rowsReturned);

            // A reply with no item elements is treated as an error, so the user sees a message
            // instead of a silently empty list.
            if (rowsReturned == 0) {
                throw new Exception("RFC List is empty");
            }

            for (int i = 0; i < rowsReturned; i++) {
                Element eItem = (Element) nlItems.item(i);
                // Only the FUNCNAME child of each item is kept, and names are added in document
                // order.
                String sName = XMLHandler.getElementValueByTagName(eItem, "FUNCNAME");
                rfcListModel.addElement(sName);
            }
        } catch (Throwable error) {
            ConsoleLogger.error(error.getMessage());
            WorkbenchOptionPane.showMessageDialog(parentComponent, error.getMessage());
        } finally {
            // Runs on success and on failure, replacing the loading model; if parsing stopped
            // midway, the list shows the names added so far.
            rfcList.setModel(rfcListModel);
        }
    }

    /**
     * Build the parameter string for JCO query
     *
     * @return the query string
     * @throws DataConversionException
     */
    private String buildJCOParameters() throws DataConversionException {
        JCOConnProperties props = DialogUtil.getJCOConnProperties(config);

        // Get credential alias
        String credentialAlias = null;
        // A missing credential alias is only logged, and the null value is still passed to
        // appendQueryParam.
        try {
            credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
        } catch (DataConversionException e) {
            ConsoleLogger.error("Unable to get credential alias", e);
        }

        // Add request parameters
        StringBuffer sParams = new StringBuffer();

        LHUtilFunctions.appendQueryParam(sParams, "SAPServerName", props.getServer());
        LHUtilFunctions.appendQueryParam(sParams, "SAPSystemID", props.getClient());
        LHUtilFunctions.appendQueryParam(sParams, "SAPSystemNumber", props.getSystem());
        LHUtilFunctions.appendQueryParam(sParams, "CredentialAlias", credentialAlias);

        LHUtilFunctions.appendQueryParam(sParams, "SAPRFC", searchPattern);
        LHUtilFunctions.appendQueryParam(sParams, "Mode", "List");

        // Append Logon groups if present
        if (!StringUtil.isNullOrEmpty(props.getLogonGroup())) {
            LHUtilFunctions.appendQueryParam(sParams, "LogonGroup", props.getLogonGroup());
            LHUtilFunctions.appendQueryParam(sParams, "R/3Name", props.getR3Name());
        }

        return sParams.toString();
    }

    /**
     * Build the parameter string for JRA query
     *
     * @return the query string
     * @throws DataConversionException
     */
    private String buildJRAParameters() throws DataConversionException {
        // A DataConversionException here is not caught locally; it reaches doConstruct's catch, so
        // the fetch yields null.
        String factoryName = config.getStaticInput("FactoryName").stringValue();

        // Add request parameters
        StringBuffer sParams = new StringBuffer();

        LHUtilFunctions.appendQueryParam(sParams, "FactoryName", factoryName);

        LHUtilFunctions.appendQueryParam(sParams, "SAPRFC", searchPattern);
        LHUtilFunctions.appendQueryParam(sParams, "Mode", "List");

        return sParams.toString();
    }
}
