/*
 * Builds a titled panel with two combo boxes: one for a keystore and one for a certificate held in
 * that keystore, both filled from the server's DestinationServiceProxy service. The keystore list
 * is fetched once during construction and starts with a blank entry. Selecting a non-blank
 * keystore sends a second request whose certificate names are appended to the certificate box, and
 * other selection changes empty it. A service FatalError element, like any other exception, is
 * only written to the console log, and the lists keep whatever was added before the failure.
 */
package com.sap.xmii.bls.executables.actions.common;

import com.sap.engine.interfaces.keystore.KeystoreManager;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DestinationServicePanel extends GroupPanel implements ItemListener {

    private JComboBox keystoreNameField;
    private JComboBox certificateNameField;
    private WorkbenchLocalizer localizer = Workbench.getLocalizer();
    private KeystoreManager manager;

    /**
     * The keystore list is filled before this panel registers as its listener, so selection
     * changes caused by the initial items are not handled, and certificateNameField does not yet
     * exist at that point.
     */
    public DestinationServicePanel() {
        keystoreNameField = new WorkbenchComboBox();
        populateKeyStoreNames();
        keystoreNameField.addItemListener(this);
        certificateNameField = new WorkbenchComboBox();

        setLayout(new GridBagLayout());
        //modify the layout
        setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XFLD_SSO_CONFIG")));
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.standardSquareInsets;
        // gridx stays at its RELATIVE default, so each label and combo box is placed to the right
        // of the previous component on the row chosen by gridy.
        c.gridy = 0;
        // keystore Name
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        add(Workbench.getLocalizer().getJLabel("XFLD_KEYSTORE_NAME",
                keystoreNameField), c);
        // The combo box gets most of the extra width (0.9 against the label's 0.1) and stretches
        // horizontally, while the label keeps its preferred size.
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        add(keystoreNameField, c);

        // certificate Name
        c.gridy++;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        add(Workbench.getLocalizer().getJLabel("XFLD_CERTIFICATE_NAME",
                certificateNameField), c);

        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        add(certificateNameField, c);

    }

    public String getKeystoreName() {

        // All items are Strings, so the cast holds; the result is the empty string for the leading
        // blank entry and null when nothing is selected.
        return (String) keystoreNameField.getSelectedItem();
    }

    public void setKeystoreName(String value) {
        keystoreNameField.setSelectedItem(value);

    }

    public String getCertificateName() {
        return (String) certificateNameField.getSelectedItem();
    }

    /**
     * Certificate entries exist only after a non-blank keystore has been selected, so call
     * setKeystoreName first, which loads the list this value is matched against.
     */
    public void setCertificateName(String value) {
        certificateNameField.setSelectedItem(value);

    }

    private void populateKeyStoreNames() {
        try {

            // Builds the request body Mode=KeyStore.
            StringBuffer sbQuery = new StringBuffer();
            sbQuery.append("Mode");
            sbQuery.append('=');
            sbQuery.append("KeyStore");

            String result = ClientCatalogUtilities.postServiceConnection(
                    HostConnection.getServiceConnection(), "DestinationServiceProxy",
                    sbQuery.toString());

            Document resultDoc = XMLHandler.createDocument(result.trim());
            // The blank entry is added before the FatalError check, so the box still gets it when
            // the service reports an error, but not when the request or parsing throws.
            keystoreNameField.addItem("");

            XPathEvaluator xpath = new XPathEvaluator(resultDoc);
            Element eError = (Element) xpath.select(resultDoc,
                    "/Rowsets/FatalError");
            // Turning a FatalError into an exception routes it to the single catch below, which
            // skips adding any names.
            if (eError != null) {
                throw new Exception(XMLHandler.getNodeValue(eError));
            }

            // Names are appended in document order after the blank entry, so a real keystore
            // always has an index of at least 1.
            NodeList keyStoreNames = xpath.selectList(resultDoc,
                    "/KeyStoreNames/KeyStoreName");

            int n = keyStoreNames.getLength();

            for (int i = 0; i < n; i++) {
                Element eKeyStore = (Element) keyStoreNames.item(i);
                String name = XMLHandler.getNodeValue(eKeyStore);
                keystoreNameField.addItem(name);
            }

        } catch (Exception e) {
            ConsoleLogger.error("Error while retrieving Key Store Views " + e);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        int state = e.getStateChange();
        try {
            // Index 0 (the blank entry) and -1 (no selection) go to the else branch. When
            // switching from keystore A to B, the DESELECTED event for A reaches the else branch
            // and clears the certificates, then the SELECTED event for B loads B's certificates.
            if (keystoreNameField.getSelectedIndex() > 0
                    && state == ItemEvent.SELECTED) {
                StringBuffer sbQuery = new StringBuffer();
                sbQuery.append("Mode");
                sbQuery.append('=');
                sbQuery.append("Certificate");
                sbQuery.append('&');
                sbQuery.append("KeyStoreName");
                sbQuery.append('=');
                // The selected name is appended as is, e.g. Mode=Certificate&KeyStoreName=KS1.
                sbQuery.append(keystoreNameField.getSelectedItem());

                String result = ClientCatalogUtilities.postServiceConnection(
                        HostConnection.getServiceConnection(), "DestinationServiceProxy",
                        sbQuery.toString());

                Document resultDoc = XMLHandler.createDocument(result.trim());

                XPathEvaluator xpath = new XPathEvaluator(resultDoc);
                Element eError = (Element) xpath.select(resultDoc,
                        "/Rowsets/FatalError");
                if (eError != null) {
                    throw new Exception(XMLHandler.getNodeValue(eError));
                }
                NodeList certificateNames = xpath.selectList(resultDoc,
                        "/CertificateNames/CertificateName");

                int n = certificateNames.getLength();

                for (int i = 0; i < n; i++) {
                    Element eCertificate = (Element) certificateNames.item(i);
                    String name = XMLHandler.getNodeValue(eCertificate);
                    certificateNameField.addItem(name);
                }

                // Selects the first certificate so a value is chosen as soon as the list loads.
                if (certificateNameField.getItemCount() > 0) {
                    certificateNameField.setSelectedIndex(0);
                }

            } else {
                certificateNameField.removeAllItems();
            }
        } catch (Exception ex) {
            ConsoleLogger.error("Error while retrieving Certificates " + ex);
        }

    }

}
