package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A UI dialog class to consturct action configuration for SAP JRA Start
 * Session action.
 */
public class SAPJRAStartSessionDialog extends BaseConfigurationDialog {
    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Excluded Adapters.
     */
    public static final String EXCLUDED_ADAPTERS[] = { "XMIIRFC", "XMIIIDOC", "XMIISRFC", "MII Plant Information Catalog Connection" };

    /**
     * Control to display the error message to rectify a factory name in
     * repository.
     */
    private JLabel unfoundFactoryLabel;

    /**
     * Shows the factory value in error.
     */
    private JTextField unfoundFactoryField;

    /**
     * Shows a message indicating the problem.
     */
    private JLabel unfoundMessageLabel;

    /**
     * Holds factory names.
     */
    private JList sapFactoryNameBox;

    /**
     * Default constructor.
     */
    public SAPJRAStartSessionDialog() {
	super(580, 275, "XTIT_JRA_START");

	this.unfoundFactoryLabel = new JLabel(Workbench.getLocalizer().getLabel("XFLD_NA_JRA_CONN"));
	this.unfoundFactoryField = new JTextField();
	this.unfoundFactoryField.setEditable(false);
	this.unfoundMessageLabel = new JLabel(Workbench.getLocalizer().getMessage("CONNECTOR_NOT_FOUND"));
	this.sapFactoryNameBox = new JList(new DefaultListModel());
	// Only the final event of a selection change is handled, so dragging across the list does not
	// recheck each passing item.
	this.sapFactoryNameBox.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
		    String factoryName = (String) sapFactoryNameBox.getSelectedValue();
		    checkFactoryName(factoryName);
		}
	    }
	});
    }

    /**
     * Loads configuration into the dialog.
     * 
     * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#load()
     */
    protected void load() {
	IActionConfiguration config = getConfiguration();

	this.buildLayout();

	DefaultListModel model = (DefaultListModel) this.sapFactoryNameBox.getModel();
	try {
	    // A failed adapter query is logged and leaves an empty list, so every saved name then
	    // shows as not found.
	    String[] adapters = this.getAdapterSet(config.getServiceConnection());
	    for (String adapter : adapters) {
		model.addElement(adapter);
	    }

	    // The model is set again after filling, so the list refreshes even though the same object
	    // is already in place.
	    this.sapFactoryNameBox.setModel(model);
	} catch (Exception e) {
	    ConsoleLogger.error(e);
	    this.sapFactoryNameBox.setModel(new DefaultListModel());
	}

	try {
	    // The check runs before the selection, because selecting fires the listener, which repeats
	    // the same check.
	    String factoryName = config.getStaticInput("FactoryName").stringValue();
	    this.checkFactoryName(factoryName);
	    this.sapFactoryNameBox.setSelectedValue(factoryName, true);
	} catch (DataConversionException e) {
	    ConsoleLogger.error("Unable to load dialog data", e); //$NON-NLS-1$
	}
    }

    /**
     * Checks the factory name and if required make the control visible if the
     * name is no longer existing.
     * 
     * @param factoryName
     *            , Name of the JRA Connector.
     */
    private void checkFactoryName(String factoryName) {
	boolean enable = true;

	DefaultListModel model = (DefaultListModel) this.sapFactoryNameBox.getModel();
	// The warning controls are shown only for a non-empty name that is missing from the list;
	// null, empty and listed names hide them.
	if (StringUtil.isNullOrEmpty(factoryName) || model.contains(factoryName)) {
	    enable = false;
	}

	if (enable) {
	    this.unfoundFactoryLabel.setVisible(true);
	    this.unfoundFactoryField.setVisible(true);
	    this.unfoundMessageLabel.setVisible(true);
	    this.unfoundFactoryField.setText(factoryName);
	} else {
	    this.unfoundFactoryLabel.setVisible(false);
	    this.unfoundFactoryField.setVisible(false);
	    this.unfoundMessageLabel.setVisible(false);
	}
    }

    /**
     * Saves the data into the configuration.
     * 
     * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#saveData()
     */
    protected void saveData() {
	IActionConfiguration config = getConfiguration();
	// With nothing selected the stored name is left as it was.
	Object selected = this.sapFactoryNameBox.getSelectedValue();
	if (selected != null) {
	    config.setStaticInput("FactoryName", new VariantData(String.valueOf(selected)));
	}
    }

    /**
     * Helper method to build the layout.
     */
    private void buildLayout() {
	// General panel
	JPanel sessionPanel = new GroupPanel(new GridBagLayout());
	sessionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SESSION_DETAILS"))); //$NON-NLS-1$
	GridBagConstraints c = new GridBagConstraints();
	c.insets = ActionUtilities.standardSquareInsets;
	c.gridwidth = 1;
	c.gridy = 0;
	c.weightx = 0D;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.LINE_START;
	// The three warning controls take the first two rows and stay in the layout when hidden.
	sessionPanel.add(this.unfoundFactoryLabel, c);

	c.weightx = 1D;
	c.weighty = 0D;
	c.fill = GridBagConstraints.HORIZONTAL;
	sessionPanel.add(this.unfoundFactoryField, c);

	c.gridy += 1;
	c.gridwidth = 2;
	sessionPanel.add(this.unfoundMessageLabel, c);

	c.gridy += 1;
	c.gridwidth = 1;
	c.weightx = 0D;
	c.fill = GridBagConstraints.NONE;
	sessionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_JRA_CONNECTOR_NAME", this.sapFactoryNameBox), c); //$NON-NLS-1$

	c.weightx = 1D;
	c.weighty = 1D;
	c.fill = GridBagConstraints.BOTH;
	sessionPanel.add(new JScrollPane(this.sapFactoryNameBox), c);

	// Add the panels to the dialog
	getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints d = new GridBagConstraints();
	d.gridy = 0;
	d.weightx = 1.0;
	d.weighty = 1.0;
	d.fill = GridBagConstraints.BOTH;
	getContentPane().add(sessionPanel, d);

	d.gridy = 1;
	d.weighty = 0.0;
	d.fill = GridBagConstraints.NONE;
	d.anchor = GridBagConstraints.LINE_END;
	BaseConfigurationDialog.createOKCancelPanel(this, d);
    }

    /**
     * Gets the adapter set.
     * 
     * @param conn
     *            , Reference to the service connection object set in
     *            configuration.
     * @return set of adapter names.
     * @throws Exception
     *             , exception occured.
     */
    private String[] getAdapterSet(ServiceConnection conn) throws Exception {
	StringBuffer sbQuery = new StringBuffer();

	sbQuery.append("SAPJRA");
	// The query reads SAPJRA=Y&Mode=ListAdapters and is posted to the JRAProxy service.
	sbQuery.append('=').append("Y");
	sbQuery.append('&').append("Mode");
	sbQuery.append('=').append("ListAdapters");

	String result = ClientCatalogUtilities.postServiceConnection(conn, "JRAProxy", sbQuery.toString());
	// The reply is trimmed before parsing, since leading whitespace before the XML declaration
	// makes parsing fail.
	Document resultDoc = XMLHandler.createDocument(result.trim());
	XPathEvaluator xpath = new XPathEvaluator(resultDoc);
	// The TreeSet drops duplicate names and keeps the list sorted.
	Set<String> resultSet = new TreeSet<String>();

	// A FatalError element is raised as an exception with its text, so load shows an empty list.
	Element eError = (Element) xpath.select(resultDoc, "/Rowsets/FatalError");

	if (eError != null) {
	    throw new Exception(XMLHandler.getNodeValue(eError));
	}

	NodeList adapters = xpath.selectList(resultDoc, "/AdapterList/Adapter");
	int n = adapters.getLength();

	for (int i = 0; i < n; i++) {
	    Element eAdapter = (Element) adapters.item(i);
	    String name = XMLHandler.getNodeValue(eAdapter);
	    if (!this.excludeAdapter(name)) {
		resultSet.add(name);
	    }
	}

	return resultSet.toArray(new String[0]);
    }

    /**
     * Utility function to exclude particular list of adapters.
     * 
     * @param name
     *            , Name of the adapter.
     * @return A boolean value indicating whether it is to be excluded or not
     */
    private boolean excludeAdapter(String name) {
	for (int i = 0; i < SAPJRAStartSessionDialog.EXCLUDED_ADAPTERS.length; i++) {
	    // The match is by substring, so any adapter whose name contains one of the entries is
	    // hidden; a null name throws NullPointerException.
	    if (name.contains(SAPJRAStartSessionDialog.EXCLUDED_ADAPTERS[i])) {
		return true;
	    }
	}

	return false;
    }
}
