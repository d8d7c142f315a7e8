/*
 * Adds a first wizard step to the inherited web service action dialog. In it the user searches a
 * service registry by classification, physical system or service name, picks a service definition
 * from a result table and inspects it in four detail tabs. The radio buttons in actionPerformed
 * choose which search controls are enabled. The search button queries ClientCatalogUtilities,
 * fills serviceDefinitionList and the table model, and selects the first row. Row selection and
 * tab changes fill only the tab being shown, using the table row index as an index into
 * serviceDefinitionList. nextPanel copies the chosen WSDL URL into urlField before moving on to
 * the inherited port and operation panels, which buildLayout shows by currentPanel.
 */
package com.sap.xmii.bls.executables.actions.webservice.dialogs;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.IntegrateWizardsKeyModel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceDefinitionInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceEndpointInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dialog to interact with the service registry server for getting the service
 * definitions and corresponding WSDL information.
 */
public class ServiceRegistryActionDialog extends WebServiceActionDialog {

    private static final long serialVersionUID = 5511338350612530923L;
    /**
     * The four wizard panels in display order, recreated on every buildLayout call; buildLayout
     * shows the entry at currentPanel, so index 0 is the registry search panel and indexes 1 to 3
     * come from the inherited layout methods.
     */
    private JPanel[] panelArray;
    private Localizer localizer;
    /**
     * Disabled button used as a bold heading at the top of the search panel; being disabled it
     * takes no clicks, and its accessible name is set to the plain label text without the HTML
     * tags.
     */
    protected JButton searchDirectionlabel;

    /**
     * Radio button to search on classifications
     */
    private JRadioButton classification;

    /**
     * Radio button to search on the service name
     */
    private JRadioButton serviceName;

    /**
     * Radio button to search on physical systems
     */
    private JRadioButton physicalSystem;

    /**
     * Button group
     */
    private ButtonGroup searchGroup;

    /**
     * Classification name.
     */
    private JTextField classificationText;
    /**
     * Button to browse the classifications table
     */
    private JButton browseClassification;

    /**
     * Text field to contain the physical system name
     */
    private JTextField physicalSystemText;

    /**
     * Button to browse the physical systems table
     */
    private JButton browsePhysicalSystem;

    /**
     * Physical system to search on. It is set from a browse result by setPhysicalSystem, or built
     * with only a name from physicalSystemText when a search starts. It is reset to null after a
     * physical system or classification query returns without throwing.
     */
    private PhysicalSystemInfo physicalSystemObject = null;

    /**
     * Text Field to enter the name of the service i.e. the name of definition
     */
    private JTextField serviceNameText;

    /**
     * Button to fire a search request on the service registry
     */
    private JButton searchButton;

    /**
     * Holds the detail tabs at fixed indexes: 0 details, 1 service endpoints, 2 classifications
     * and 3 physical system. Both the row selection listener and the tab change listener switch on
     * these indexes, so reordering the tabs means changing both switches and getServiceDetailsPane
     * together.
     */
    private JTabbedPane tabbedPane = null;
    /**
     * The table
     */
    private WorkbenchTable serviceDefinitionTable;
    /**
     * the data model
     */
    private DefaultTableModel dmServiceDefinition;

    /**
     * A list to hold the service definition objects
     */
    private ArrayList<ServiceDefinitionInfo> serviceDefinitionList = new ArrayList<ServiceDefinitionInfo>();

    /**
     * parameter to hold the service count
     */
    private int serviceCount = 0;

    /**
     * Text field in the details tab
     */
    private JTextField serviceNameLabel;
    /**
     * Read-only detail fields for the selected definition; they are created once and only re-added
     * to new layouts, so their text survives panel rebuilds.
     */
    private JTextField wsdlURL;
    private JTextField logicalKey;
    private JTextField technicalName;
    private JTextField uddiKey;
    private JTextField documentation;

    /**
     * Physical system details tab
     */
    private JTextField physicalSystemName;
    /**
     * Filled from the selected definition's physical system, or blanked when the definition has
     * none.
     */
    private JTextField systemHost;
    private JTextField systemLogicalKey;
    private JTextField systemType;

    /**
     * status message label
     */
    private JLabel messageLabel;

    /**
     * Service Endpoint Table
     */
    private WorkbenchTable serviceEndpointTable;

    /**
     * data model for the service endpoint table
     */
    private DefaultTableModel endpointModel;

    /**
     * Classification panel
     */
    private ClassificationPanel classificationPanel;
    /**
     * Classification chosen through setClassification; a classification search refuses to run
     * while this is null, and switching radio buttons clears only classificationText, not this
     * field.
     */
    private ClassificationInfo info;

    /**
     * Constructor.
     */
    public ServiceRegistryActionDialog() {
        super(800, 700, "XTIT_BROWSE_SERVICE_REGISTRY", true, true, false);

        this.localizer = Workbench.getLocalizer();
        helpKey = "wb_xmii_appl_enterprise_service_action";

        // The label text is wrapped in HTML bold tags so the button renders as a heading.
        searchDirectionlabel = new JButton("<HTML><B>" +
                this.localizer.getLabel("XFLD_SEARCH_SERVICES") +
                "</B></HTML>");
        this.searchDirectionlabel.setEnabled(false);
        this.searchDirectionlabel.setBackground(Color.cyan);
        this.searchDirectionlabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.searchDirectionlabel.getAccessibleContext().setAccessibleName(this.localizer.getLabel("XFLD_SEARCH_SERVICES"));
        // Grouping the three radio buttons makes them mutually exclusive, so once doClick below
        // has run one search mode is selected at a time.
        this.searchGroup = new ButtonGroup();

        this.classification = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_CLASSIFICATION"));
        this.classification.addActionListener(this);
        this.searchGroup.add(this.classification);

        this.physicalSystem = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_PHYSICAL_SYSTEMS"));
        this.physicalSystem.addActionListener(this);
        this.searchGroup.add(this.physicalSystem);

        this.serviceName = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_SERVICE_NAME"));
        this.serviceName.addActionListener(this);
        this.searchGroup.add(this.serviceName);

        // Never enabled by this class; the classification text is only filled by
        // setClassification, and the classification radio enables just the browse button.
        classificationText = new JTextField();
        classificationText.setEnabled(false);
        browseClassification = new JButton(this.localizer.getLabel("XBUT_BROWSE"));
        browseClassification.addActionListener(this);

        physicalSystemText = new JTextField();
        browsePhysicalSystem = new JButton(this.localizer.getLabel("XBUT_BROWSE"));
        browsePhysicalSystem.addActionListener(this);

        serviceNameText = new JTextField();

        searchButton = new JButton(this.localizer.getLabel("XBUT_SEARCH"));
        searchButton.addActionListener(this);

        messageLabel = new JLabel();

        // Selects classification as the initial mode and runs actionPerformed for it, which
        // disables the physical system and service name controls; this runs before
        // createLayoutObjects, and the classification branch touches none of the tables built
        // there.
        this.classification.doClick();

        // Builds the table models, tables, listeners and detail fields; layoutSearchPanel reads
        // serviceDefinitionTable and tabbedPane, so this must run before any layout is built.
        createLayoutObjects();

        // Keeps the dialog at least 800 wide and 700 high. For example, a drag to 600x900 becomes
        // 800x900, 1000x500 becomes 1000x700, and 600x500 becomes 800x700.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Only resize events whose source is this dialog are handled.
                if (e.getSource() instanceof ServiceRegistryActionDialog) {
                    Component dialog = (Component) e.getSource();

                    // width is less & height is large
                    if (dialog.getWidth() < 800 && dialog.getHeight() > 700) {
                        dialog.setSize(new Dimension(800, dialog.getHeight()));
                    }
                    // height is less & width is large
                    else if (dialog.getHeight() < 700 && dialog.getWidth() > 800) {
                        dialog.setSize(new Dimension(dialog.getWidth(), 700));
                    }
                    //both are less
                    else if (dialog.getHeight() < 700 && dialog.getWidth() < 800) {
                        dialog.setSize(new Dimension(800, 700));
                    }
                }
            }
        });
    }

    /**
     * Load.
     */
    @Override
    protected void load() {
        // After the inherited load, the bottom buttons are set for the current panel. A non-empty
        // urlField means the action already has a WSDL URL, so the registry search is skipped.
        // With no row selected, nextPanel on panel 0 advances to panel 1 without touching
        // urlField.
        super.load();
        this.enableBottomPanel();
        if (!StringUtil.isNullOrEmpty(urlField.getText())) {
            nextPanel();
        }
    }

    /**
     * Creates both read-only table models and their tables, the selection and tab listeners that
     * fill the detail tabs, and the disabled detail text fields; none of them is placed in a
     * container here.
     */
    private void createLayoutObjects() {
        this.dmServiceDefinition = new DefaultTableModel() {

            private static final long serialVersionUID = 1L;

            // Returning false for every cell keeps the result table read-only, so rows change only
            // through setDataVector.
            public boolean isCellEditable(int cellrow, int cellcol) {
                return false;
            }

        };
        // Starts with an empty data set, so the table shows its four column headers before any
        // search; setData on an empty list gives a 0x4 array.
        this.dmServiceDefinition.setDataVector(setData(new ArrayList<ServiceDefinitionInfo>()), new Object[]{
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_NAME"),
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_NAMESPACE"),
                Workbench.getLocalizer().getLabel("XCOL_SYSTEM_NAME")});

        this.serviceDefinitionTable = new WorkbenchTable(this.dmServiceDefinition);

        // On each focus gain the accessible name is rebuilt with the current column and row
        // counts, so assistive tools report the table size at that moment, for example 4 columns
        // and 12 rows after a search.
        this.serviceDefinitionTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                serviceDefinitionTable.getAccessibleContext().setAccessibleName(localizer.getLabel("XGRP_SERVICE_DEFINITIONS") + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{
                        Integer.valueOf(serviceDefinitionTable.getModel().getColumnCount()),
                        Integer.valueOf(serviceDefinitionTable.getModel().getRowCount())}));
            }

            public void focusLost(FocusEvent e) {
            }
        });


        // associate the actions from the OS with the functionality defined by us
        KeyListener keyListener = new IntegrateWizardsKeyModel(this.serviceDefinitionTable);
        this.serviceDefinitionTable.addKeyListener(keyListener);

        // Fills only the tab that is visible for the newly selected row; the other tabs are filled
        // later by the tab change listener when the user switches to them.
        ListSelectionListener listener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                int selectedIds = serviceDefinitionTable.getSelectedRowCount();

                // At least one row is selected
                if (selectedIds > 0) {
                    try {
                        // The hourglass is turned off in the finally block, so it is reset even
                        // when a registry call or the list lookup throws.
                        GUIUtils.turnOnHourglassForDialog(ServiceRegistryActionDialog.this);
                        // Select the first only
                        int selection = serviceDefinitionTable.getSelectedRow();

                        // The row index is used directly as a list index, so the table rows must
                        // stay in the same order as serviceDefinitionList, which setData
                        // preserves.
                        ServiceDefinitionInfo sdef = serviceDefinitionList.get(selection);

                        // The selected tab index
                        int selectedTab = tabbedPane.getSelectedIndex();

                        switch (selectedTab) {
                            case 0:
                                // Details tab
                                serviceNameLabel.setText(sdef.getName());
                                technicalName.setText(sdef.getTechnicalName());
                                logicalKey.setText(sdef.getLogicalKey());
                                uddiKey.setText(sdef.getUddiKey());
                                wsdlURL.setText(sdef.getWsdlURL());
                                documentation.setText(sdef.getDocumentation());
                                break;
                            case 1:
                                // Service endpoints
                                // Get all the endpoints from the CC for this service definition
                                try {
                                    // Endpoints are fetched from the registry on each selection
                                    // while this tab is shown, keyed by the definition's UDDI key
                                    // and logical key; on failure an error is shown and the
                                    // previous endpoint rows stay in place.
                                    List<ServiceEndpointInfo> endpoints = ClientCatalogUtilities.GetServiceEndpoints(sdef.getUddiKey(), sdef.getLogicalKey());
                                    // Now construct the data set
                                    endpointModel.setDataVector(setEndpointData(endpoints), new Object[]{
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_NAME"),
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_WSDLURL"),
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_TARGETURL")});
                                } catch (Exception e1) {
                                    WorkbenchOptionPane.showErrorDialog(null, e1);
                                }

                                break;
                            case 2:
                                // Classification tabbed pane
                                try {
                                    List<ClassificationInfo> classificationList = ClientCatalogUtilities.GetClassifications(sdef.getUddiKey(), sdef.getLogicalKey());

                                    // The classification tab is replaced rather than updated: a
                                    // new ClassificationPanel built from the fetched list is
                                    // swapped in at index 2.
                                    classificationPanel = new ClassificationPanel(null, classificationList);

                                    // The first registered change listener is detached for the
                                    // swap and attached again afterwards, so the remove, insert
                                    // and reselect of tab 2 do not make it run; when no listeners
                                    // are registered, both steps are skipped.
                                    ChangeListener[] listeners = tabbedPane.getChangeListeners();

                                    // Remove the change listener if any
                                    if (listeners.length > 0) {
                                        tabbedPane.removeChangeListener(listeners[0]);
                                    }

                                    // Removing and inserting at the same index 2 keeps the
                                    // four-tab order that both switch statements rely on.
                                    tabbedPane.remove(2);

                                    tabbedPane.insertTab(localizer.getLabel("XTBS_CLASSIFICATIONS"), null, classificationPanel, localizer.getLabel("XTBS_CLASSIFICATIONS"), 2);
                                    // Reselects the new tab, since removing and inserting at index
                                    // 2 shifts the selection off it.
                                    tabbedPane.setSelectedIndex(2);
                                    // The new panel was created after layoutSearchPanel applied
                                    // orientation, so the locale's orientation is applied to it
                                    // here.
                                    GUIUtilities.checkAndApplyOrientation(tabbedPane.getSelectedComponent(), Workbench.getLocalizer().getLocale());

                                    if (listeners.length > 0) {
                                        tabbedPane.addChangeListener(listeners[0]);
                                    }
                                } catch (Exception e1) {
                                    WorkbenchOptionPane.showErrorDialog(null, e1);


                                }


                                break;
                            case 3:
                                // Physical system details
                                PhysicalSystemInfo physicalSystemInfo = sdef.getPhysicalSystem();
                                // A definition without a physical system shows empty strings in
                                // all four fields instead of the previous row's values.
                                physicalSystemName.setText(physicalSystemInfo != null ? physicalSystemInfo.getName() : "");
                                systemHost.setText(physicalSystemInfo != null ? physicalSystemInfo.getHost() : "");
                                systemLogicalKey.setText(physicalSystemInfo != null ? physicalSystemInfo.getLogicalKey() : "");
                                systemType.setText(physicalSystemInfo != null ? physicalSystemInfo.getTypeString() : "");
                                break;
                            default:
                                tabbedPane.setSelectedIndex(0);
                                // Details tab
                                serviceNameLabel.setText(sdef.getName());
                                technicalName.setText(sdef.getTechnicalName());
                                logicalKey.setText(sdef.getLogicalKey());
                                uddiKey.setText(sdef.getUddiKey());
                                wsdlURL.setText(sdef.getWsdlURL());
                                documentation.setText(sdef.getDocumentation());
                                break;
                        }
                    } finally {
                        GUIUtils.turnOffHourglassForDialog(ServiceRegistryActionDialog.this);
                    }

                }


            }
        };

        // Listening on the selection model covers mouse and keyboard selection and also the
        // setRowSelectionInterval call made after a search.
        this.serviceDefinitionTable.getSelectionModel().addListSelectionListener(listener);

        this.tabbedPane = new JTabbedPane();

        // Fills the newly shown tab from the selected row; together with the selection listener,
        // every tab gets current data when it becomes visible.
        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
                int targetIdx = tabbedPane.getSelectedIndex();

                // Check if the selected index is within range
                int selection = serviceDefinitionTable.getSelectedRow();

                // Ignores changes with no selected tab, an index outside the four known tabs, or
                // no selected row, such as after clearAllTabs runs on an emptied table.
                if (targetIdx > -1 && targetIdx < 4 && selection > -1) {
                    try {
                        GUIUtils.turnOnHourglassForDialog(ServiceRegistryActionDialog.this);
                        ServiceDefinitionInfo sdef = serviceDefinitionList.get(selection);

                        switch (targetIdx) {
                            case 0:
                                // Details tab
                                serviceNameLabel.setText(sdef.getName());
                                technicalName.setText(sdef.getTechnicalName());
                                logicalKey.setText(sdef.getLogicalKey());
                                uddiKey.setText(sdef.getUddiKey());
                                wsdlURL.setText(sdef.getWsdlURL());
                                documentation.setText(sdef.getDocumentation());

                                break;
                            case 1:
                                // Service endpoints
                                // Get all the endpoints from the CC for this service definition
                                try {
                                    List<ServiceEndpointInfo> endpoints = ClientCatalogUtilities.GetServiceEndpoints(sdef.getUddiKey(), sdef.getLogicalKey());
                                    // Now construct the data set
                                    endpointModel.setDataVector(setEndpointData(endpoints), new Object[]{
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_NAME"),
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_WSDLURL"),
                                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_TARGETURL")});
                                } catch (Exception e1) {
                                    WorkbenchOptionPane.showErrorDialog(null, e1);
                                }

                                break;
                            case 2:
                                // Classification tabbed pane
                                try {
                                    List<ClassificationInfo> classificationList = ClientCatalogUtilities.GetClassifications(sdef.getUddiKey(), sdef.getLogicalKey());

                                    classificationPanel = new ClassificationPanel(null, classificationList);
                                    // This handler detaches itself around the swap. remove and
                                    // insertTab move the selection, and setSelectedIndex(2) would
                                    // otherwise enter this case again, fetching and swapping the
                                    // tab once more on each pass.
                                    tabbedPane.removeChangeListener(this);

                                    tabbedPane.remove(2);

                                    tabbedPane.insertTab(localizer.getLabel("XTBS_CLASSIFICATIONS"), null, classificationPanel, localizer.getLabel("XTBS_CLASSIFICATIONS"), 2);
                                    tabbedPane.setSelectedIndex(2);
                                    GUIUtilities.checkAndApplyOrientation(tabbedPane.getSelectedComponent(), Workbench.getLocalizer().getLocale());
                                    tabbedPane.addChangeListener(this);
                                } catch (Exception e1) {
                                    WorkbenchOptionPane.showErrorDialog(null, e1);
                                }

                                break;
                            case 3:
                                // Physical system details
                                PhysicalSystemInfo physicalSystemInfo = sdef.getPhysicalSystem();
                                physicalSystemName.setText(physicalSystemInfo != null ? physicalSystemInfo.getName() : "");
                                systemHost.setText(physicalSystemInfo != null ? physicalSystemInfo.getHost() : "");
                                systemLogicalKey.setText(physicalSystemInfo != null ? physicalSystemInfo.getLogicalKey() : "");
                                systemType.setText(physicalSystemInfo != null ? physicalSystemInfo.getTypeString() : "");
                                break;
                            default:
                                tabbedPane.setSelectedIndex(0);
                                // Details tab
                                serviceNameLabel.setText(sdef.getName());
                                technicalName.setText(sdef.getTechnicalName());
                                logicalKey.setText(sdef.getLogicalKey());
                                uddiKey.setText(sdef.getUddiKey());
                                wsdlURL.setText(sdef.getWsdlURL());
                                documentation.setText(sdef.getDocumentation());

                                break;
                        }
                    } finally {
                        GUIUtils.turnOffHourglassForDialog(ServiceRegistryActionDialog.this);
                    }

                }
            }
        });

        // Detail fields are disabled, so they only display data; their text is set by the two
        // listeners and blanked by clearAllTabs.
        this.serviceNameLabel = new JTextField();
        this.serviceNameLabel.setEnabled(false);
        this.technicalName = new JTextField();
        this.technicalName.setEnabled(false);
        this.wsdlURL = new JTextField();
        this.wsdlURL.setEnabled(false);
        this.uddiKey = new JTextField();
        this.uddiKey.setEnabled(false);
        this.logicalKey = new JTextField();
        this.logicalKey.setEnabled(false);
        this.documentation = new JTextField();
        this.documentation.setEnabled(false);

        this.physicalSystemName = new JTextField();
        this.physicalSystemName.setEnabled(false);
        this.systemHost = new JTextField();
        this.systemHost.setEnabled(false);
        this.systemLogicalKey = new JTextField();
        this.systemLogicalKey.setEnabled(false);
        this.systemType = new JTextField();
        this.systemType.setEnabled(false);

        // Read-only like the definition model; endpoint rows change only through setDataVector.
        this.endpointModel = new DefaultTableModel() {

            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int cellrow, int cellcol) {
                return false;
            }

        };
        // Starts empty so the endpoint table shows its four headers before any definition is
        // selected.
        this.endpointModel.setDataVector(setEndpointData(new ArrayList<ServiceEndpointInfo>()), new Object[]{
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_NAME"),
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_WSDLURL"),
                Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_TARGETURL")});

        this.serviceEndpointTable = new WorkbenchTable(this.endpointModel);
        // Accessible name is refreshed on focus with the endpoint table's current column and row
        // counts.
        this.serviceEndpointTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                serviceEndpointTable.getAccessibleContext().setAccessibleName(localizer.getLabel("XTBS_SERVICE_ENDPOINTS") + Workbench.getLocalizer().getMessage("TABLE_GUI_META_DATA", new Object[]{
                        Integer.valueOf(serviceEndpointTable.getModel().getColumnCount()),
                        Integer.valueOf(serviceEndpointTable.getModel().getRowCount())}));
            }

            public void focusLost(FocusEvent e) {
            }
        });

        // associate the actions from the OS with the functionality defined by us
        KeyListener keyListenerEndPoint = new IntegrateWizardsKeyModel(this.serviceEndpointTable);
        this.serviceEndpointTable.addKeyListener(keyListenerEndPoint);
    }


    /**
     * Builds the table data for the service definitions.
     *
     * @param serviceDefinitionList
     * @return Object[][]
     */
    private Object[][] setData(ArrayList<ServiceDefinitionInfo> serviceDefinitionList) {

        // Row i of the result holds list element i, in list order. Its columns are name,
        // description, namespace and physical system name, and a definition without a physical
        // system gets an empty string there. An empty list gives a 0x4 array.
        int listSize = serviceDefinitionList.size();

        Object[][] obj = new Object[listSize][4];

        int i = 0;
        for (ServiceDefinitionInfo info : serviceDefinitionList) {

            obj[i][0] = info.getName();
            obj[i][1] = info.getDescription();
            obj[i][2] = info.getNamespace();
            obj[i][3] = info.getPhysicalSystem() != null ? info.getPhysicalSystem().getName() : "";
            i++;
        }

        return obj;
    }

    /**
     * Converts endpoints into rows in list order, column 0 the endpoint's service name, 1 its
     * name, 2 the binding WSDL and 3 the target address, for the four headers set wherever
     * endpointModel is filled; an empty list yields no rows.
     */
    private Object[][] setEndpointData(List<ServiceEndpointInfo> endpointList) {

        int listSize = endpointList.size();

        Object[][] obj = new Object[listSize][4];

        int i = 0;
        for (ServiceEndpointInfo info : endpointList) {

            obj[i][0] = info.getServiceName();
            obj[i][1] = info.getName();
            obj[i][2] = info.getBindingWSDL();
            obj[i][3] = info.getTargetAddress();

            i++;
        }

        return obj;
    }

    /**
     * Building the layout for the dialog.
     */
    protected void buildLayout() {
        // All four panels are recreated on each call, so the search panel's tabs are rebuilt by
        // getServiceDetailsPane and the classification tab returns to an empty panel; only
        // panelArray[currentPanel] is then shown.
        panelArray = new JPanel[]{layoutSearchPanel(),
                layoutFirstPanel(),
                layoutSecondPanel(),
                layoutThirdPanel()};

        // Clearing the content pane first is what lets the wizard swap panels; without it the old
        // panel and bottom bar would stay beside the new ones.
        this.getContentPane().removeAll();
        this.getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints e = new GridBagConstraints();

        e.gridwidth = 2;
        e.gridy = 0;
        e.weightx = 1.0;
        // Weights 0.9 and 0.1 give the current panel nine tenths of the extra height and the
        // bottom button bar one tenth.
        e.weighty = 0.9;
        e.fill = GridBagConstraints.BOTH;

        this.getContentPane().add(panelArray[currentPanel], e);

        e.gridx = 0;
        e.gridwidth = GridBagConstraints.REMAINDER;
        e.gridy++;
        e.weightx = 1.0;
        e.weighty = 0.1;
        e.fill = GridBagConstraints.BOTH;
        e.anchor = GridBagConstraints.CENTER;

        this.getContentPane().add(bottomPanel, e);

        this.getContentPane().repaint();
        this.getContentPane().validate();

        // Sets 700 wide by 800 high. Since 700 is below the 800-wide floor kept by the
        // constructor's resize listener, that listener widens the dialog to 800x800 when it
        // handles this resize.
        this.setSize(700, 800);

        // Button states are set again because currentPanel may have changed since the last call.
        this.enableBottomPanel();
    }

    /**
     * Search panel
     *
     * @return JPanel
     */
    protected JPanel layoutSearchPanel() {
        // main panel
        JPanel searchPanel = new GroupPanel(new GridBagLayout());

        // Full-width rows stack from the top: heading, search options, status message, service
        // definition table and detail tabs, each placed by incrementing c.gridy.
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridwidth = 2;
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;

        searchPanel.add(this.searchDirectionlabel, c);

        // search parameter panel
        JPanel searchParamPanel = new GroupPanel(new GridBagLayout());
        searchParamPanel.setBorder(BorderFactory.createTitledBorder(this.localizer.getLabel("XGRP_SEARCH_OPTIONS")));

        GridBagConstraints d = new GridBagConstraints();

        // Each options row holds a radio button and a text field that takes 0.8 of the spare
        // width; the first two rows also hold a browse button. d.gridy starts at 0 and grows by
        // one per row.
        d.anchor = GridBagConstraints.LINE_START;
        d.insets = ActionUtilities.standardSquareInsets;
        d.gridy = 0;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;

        // Classification radio button
        searchParamPanel.add(this.classification, d);

        d.weightx = 0.8;
        d.fill = GridBagConstraints.HORIZONTAL;

        // Text field to enter the classification
        searchParamPanel.add(this.classificationText, d);

        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;

        // The browse button for classification
        searchParamPanel.add(this.browseClassification, d);

        d.gridy++;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;

        // Physical System radio button
        searchParamPanel.add(this.physicalSystem, d);

        d.weightx = 0.8;
        d.fill = GridBagConstraints.HORIZONTAL;

        // Text field to enter the physical system
        searchParamPanel.add(this.physicalSystemText, d);

        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;

        // The browse button for physical system
        searchParamPanel.add(this.browsePhysicalSystem, d);

        d.gridy++;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;

        // Service Name radio button
        searchParamPanel.add(this.serviceName, d);

        d.weightx = 0.8;
        d.fill = GridBagConstraints.HORIZONTAL;

        // Text field to enter the service name
        searchParamPanel.add(this.serviceNameText, d);


        // The search button sits in its own panel on a fourth options row, anchored to the end of
        // that panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridBagLayout());

        GridBagConstraints e = new GridBagConstraints();

        e.anchor = GridBagConstraints.LAST_LINE_END;
        e.weightx = 0.0;
        e.insets = new Insets(0, 5, 0, 10);

        // The search button
        buttonPanel.add(this.searchButton, e);

        d.gridy++;
        d.weightx = 0.1;
        d.fill = GridBagConstraints.NONE;
        // Search button panel
        searchParamPanel.add(buttonPanel, d);

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.4;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        searchPanel.add(searchParamPanel, c);

        // service definition panel
        JPanel serviceDefinition = new GroupPanel(new GridBagLayout());
        serviceDefinition.setBorder(BorderFactory.createTitledBorder(this.localizer.getLabel("XGRP_SERVICE_DEFINITIONS")));

        // Fresh constraints start with gridy RELATIVE, which is -1, so the gridy++ below puts the
        // scroll pane on row 0.
        d = new GridBagConstraints();

        JScrollPane scrollSource = new JScrollPane(serviceDefinitionTable);
        scrollSource.setAutoscrolls(true);
        // Giving the table 400x150 as both preferred and minimum size keeps a usable result area
        // when the dialog is small.
        scrollSource.setPreferredSize(new Dimension(400, 150));
        scrollSource.setMinimumSize(new Dimension(400, 150));

        d.gridwidth = 5;
        d.gridx = 0;
        d.gridy++;
        d.weightx = 2.0;
        d.fill = GridBagConstraints.BOTH;

        serviceDefinition.add(scrollSource, d);

        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        messageLabel.setVisible(messageLabel.isVisible());
        // The status message has its own row between the options and the results; it gets text and
        // becomes visible only after a search.
        searchPanel.add(messageLabel, c);

        c.anchor = GridBagConstraints.CENTER;
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.4;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        searchPanel.add(serviceDefinition, c);

        // details panel
        c.gridy++;
        c.weightx = 1.0;
        c.weighty = 0.4;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        // Each call rebuilds the same tabbedPane instance, so the listeners added in
        // createLayoutObjects stay attached across layouts.
        searchPanel.add(getServiceDetailsPane(), c);

        // Orientation for the locale is applied once to the whole panel tree; panels swapped in
        // later need their own call, as the listeners make.
        GUIUtilities.checkAndApplyOrientation(searchPanel, Workbench.getLocalizer().getLocale());

        return searchPanel;
    }

    /**
     * Clears and refills the single tabbedPane with the four tabs in the index order the listeners
     * expect, then selects the details tab; the classification tab comes back empty each time.
     */
    private JTabbedPane getServiceDetailsPane() {

        tabbedPane.removeAll();
        tabbedPane.addTab(this.localizer.getLabel("XTBS_DETAILS"), getDetailsTab());
        tabbedPane.addTab(this.localizer.getLabel("XTBS_SERVICE_ENDPOINTS"), getServiceEndpointtab());
        tabbedPane.addTab(this.localizer.getLabel("XTBS_CLASSIFICATIONS"), getClassificationTab());
        tabbedPane.addTab(this.localizer.getLabel("XTBS_PHYSICAL_SYSTEM"), getPhysicalSystemDetailsTab());

        tabbedPane.setSelectedIndex(0);

        return tabbedPane;
    }

    /**
     * Builds a four-row grid of localized labels and the disabled physical system fields. gridy
     * starts at RELATIVE (-1), so the first gridy++ gives row 0 and the rows run 0 to 3. Labels
     * take weight 0.01 and fields 0.98, so the fields absorb the width.
     */
    private Component getPhysicalSystemDetailsTab() {

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 1, 8, 0);

        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;
        panel.add(this.localizer.getJLabel("XFLD_PHYSICAL_SYSTEM_NAME", this.physicalSystemName), c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;

        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(this.physicalSystemName, c);
        //-----------------------------//

        // Second Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_SYSTEM_HOST", this.systemHost),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.systemHost, c);
        //-----------------------------//

        // Third Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_LOGICAL_KEY", this.systemLogicalKey),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.systemLogicalKey, c);
        //-----------------------------//
        // Fourth Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_SYSTEM_TYPE", this.systemType),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.systemType, c);
        //-----------------------------//
        return panel;
    }

    /**
     * Creates the classification Panel
     */
    private Component getClassificationTab() {
        // Starts with an empty classification list; the listeners replace this panel at tab index
        // 2 once a definition is selected.
        classificationPanel = new ClassificationPanel(null, new ArrayList<ClassificationInfo>());
        return classificationPanel;
    }

    /**
     * Wraps the endpoint table in a scroll pane whose preferred and minimum size are both 300x100.
     */
    private Component getServiceEndpointtab() {
        JScrollPane scrollSource = new JScrollPane(this.serviceEndpointTable);
        scrollSource.setAutoscrolls(true);
        scrollSource.setPreferredSize(new Dimension(300, 100));
        scrollSource.setMinimumSize(new Dimension(300, 100));
        return scrollSource;
    }

    /**
     * Same grid pattern as the physical system tab, with six label and field rows numbered 0 to 5,
     * starting from gridy RELATIVE (-1).
     */
    private Component getDetailsTab() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 1, 8, 0);

        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy++;
        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;
        panel.add(this.localizer.getJLabel("XFLD_SERVICE_NAME", this.serviceNameLabel), c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.serviceNameLabel, c);
        //-----------------------------//

        // Second Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_TECHNICAL_NAME", this.technicalName),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.technicalName, c);
        //-----------------------------//

        // Third Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_LOGICAL_KEY", this.logicalKey),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.logicalKey, c);
        //-----------------------------//
        // Fourth Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_UDDI_KEY", this.uddiKey),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.uddiKey, c);
        //-----------------------------//
        // Fifth Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_WSDL_URL", this.wsdlURL),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.wsdlURL, c);
        //-----------------------------//
        // Sixth Row
        c.gridx = 0;
        c.gridy++;

        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;

        panel.add(this.localizer.getJLabel("XFLD_DOCUMENTATION", this.documentation),
                c);

        //-----------------------------//
        c.gridwidth = 2;
        c.gridx = 1;
        c.weightx = 0.98;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(this.documentation, c);
        //-----------------------------//
        return panel;
    }

    /**
     * Layout for the first panel; the URL fields are read-only here.
     *
     * @return JPanel
     */
    public JPanel layoutFirstPanel() {
        // Reuses the inherited first panel but disables the URL and WSDL base fields; on this path
        // nextPanel fills the URL from the selected service definition.
        JPanel panel = super.layoutFirstPanel();

        this.urlField.setEnabled(false);
        this.wsdlBaseField.setEnabled(false);

        GUIUtilities.checkAndApplyOrientation(panel, Workbench.getLocalizer().getLocale());

        return panel;
    }


    /**
     * Overriding the base class to act on events for the search, browse and radio buttons.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        // The parent handles its own event sources first; the checks below match only this class's
        // buttons and radio buttons.
        super.actionPerformed(e);

        if (e.getSource().equals(this.searchButton)) {
            try {
                GUIUtils.turnOnHourglassForDialog(this);
                // Previous results are cleared before querying, so a failed query that adds no
                // rows ends in the empty-result branch below.
                this.serviceDefinitionList.clear();

                if (this.physicalSystem.isSelected()) {
                    // There are three cases. A browsed system object is used as it is. With no
                    // object but typed text, an object carrying only the name is built. With empty
                    // text the search is refused, even if an object was browsed.
                    if (this.physicalSystemObject == null && !StringUtil.isNullOrEmpty(this.physicalSystemText.getText())) {
                        this.physicalSystemObject = new PhysicalSystemInfo();
                        this.physicalSystemObject.setName(this.physicalSystemText.getText());
                    } else if (StringUtil.isNullOrEmpty(this.physicalSystemText.getText())) {
                        WorkbenchOptionPane.showWarningDialog(getParent(), Workbench.getLocalizer().getMessage("NO_SEARCH_OPTIONS"));
                        // Returning inside the try still runs the finally block, so the hourglass
                        // is switched off.
                        return;
                    }
                    try {
                        // The call fills serviceDefinitionList and returns the count shown in the
                        // status message; serviceCount is not reset beforehand, so if the call
                        // throws, the message repeats the previous count.
                        this.serviceCount = ClientCatalogUtilities.GetServiceDefinition(this.physicalSystemObject, this.serviceDefinitionList);

                        // Remove the reference
                        this.physicalSystemObject = null;
                    } catch (Exception e1) {
                        WorkbenchOptionPane.showErrorDialog(getParent(), e1);
                    }

                } else if (this.classification.isSelected()) {
                    // Requires a classification picked through setClassification; typed text
                    // cannot stand in, because classificationText is never enabled.
                    if (this.info == null) {
                        WorkbenchOptionPane.showWarningDialog(getParent(), Workbench.getLocalizer().getMessage("NO_SEARCH_OPTIONS"));
                        return;
                    }
                    try {
                        this.serviceCount = ClientCatalogUtilities.GetServiceDefinition(info, this.serviceDefinitionList);

                        // Remove the reference
                        this.physicalSystemObject = null;
                    } catch (Exception e1) {
                        WorkbenchOptionPane.showErrorDialog(getParent(), e1);
                    }
                } else if (this.serviceName.isSelected()) {
                    if (StringUtil.isNullOrEmpty(this.serviceNameText.getText())) {
                        WorkbenchOptionPane.showWarningDialog(getParent(), Workbench.getLocalizer().getMessage("NO_SEARCH_OPTIONS"));
                        return;
                    }
                    try {
                        this.serviceCount = ClientCatalogUtilities.GetServiceDefinition(this.serviceNameText.getText(), this.serviceDefinitionList);
                    } catch (Exception e1) {
                        WorkbenchOptionPane.showErrorDialog(getParent(), e1);
                    }
                }

                // Add the data to the table
                if (this.serviceDefinitionList != null && this.serviceDefinitionList.size() > 0) {
                    // With results, the table is refilled and row 0 selected, which fires the
                    // selection listener and fills the visible detail tab for the first
                    // definition.
                    this.dmServiceDefinition.setDataVector(setData(this.serviceDefinitionList), new Object[]{
                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_NAME"),
                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_NAMESPACE"),
                            Workbench.getLocalizer().getLabel("XCOL_SYSTEM_NAME")});

                    // Select the first row by default
                    this.serviceDefinitionTable.setRowSelectionInterval(0, 0);

                } else {
                    // With no results, the table is emptied first, so the selected row is -1 when
                    // clearAllTabs selects tab 2, and the tab change listener returns without
                    // querying.
                    this.dmServiceDefinition.setDataVector(setData(new ArrayList<ServiceDefinitionInfo>()), new Object[]{
                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_NAME"),
                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                            Workbench.getLocalizer().getLabel("XCOL_SERVICE_NAMESPACE"),
                            Workbench.getLocalizer().getLabel("XCOL_SYSTEM_NAME")});

                    this.clearAllTabs();

                    WorkbenchOptionPane.showWarningDialog(getParent(), Workbench.getLocalizer().getMessage("SERVICE_DEFINITION_NOT_FOUND"));
                }

                // Counts below 100 use the found message and counts of 100 or more use the exceeds
                // message; for example, 99 reports found and 100 reports exceeds.
                if (serviceCount < 100) {
                    this.messageLabel.setText(this.localizer.getMessage("SERVICE_DEFINITION_FOUND", new Object[]{Integer.valueOf(serviceCount)}));
                } else {
                    this.messageLabel.setText(this.localizer.getMessage("SERVICE_DEFINITION_EXCEEDS", new Object[]{Integer.valueOf(serviceCount)}));
                }

                this.messageLabel.setVisible(true);
                // Making the label focusable lets keyboard and assistive-tool users reach the
                // result message.
                this.messageLabel.setFocusable(true);
            } finally {
                GUIUtils.turnOffHourglassForDialog(this);
            }
        } else if (e.getSource().equals(this.browseClassification)) {
            try {
                GUIUtils.turnOnHourglassForDialog(this);
                // setClassification and setPhysicalSystem are the public methods of this dialog
                // that take a chosen value back into it.
                BrowseClassificationsDialog dialog = new BrowseClassificationsDialog(this);
                GUIUtilities.checkAndApplyOrientation(dialog, Workbench.getLocalizer().getLocale());

                dialog.show();
            } catch (Exception ex) {
                // Only the localized message of the failure is shown, not the exception object.
                WorkbenchOptionPane.showErrorDialog(getParent(), ex.getLocalizedMessage());
            } finally {
                GUIUtils.turnOffHourglassForDialog(this);
            }
        } else if (e.getSource().equals(this.browsePhysicalSystem)) {
            try {
                GUIUtils.turnOnHourglassForDialog(this);
                BrowsePhysicalSystemsDialog dialog = new BrowsePhysicalSystemsDialog(this);
                dialog.show();
            } catch (Exception ex) {
                WorkbenchOptionPane.showErrorDialog(getParent(), ex.getLocalizedMessage());
            } finally {
                GUIUtils.turnOffHourglassForDialog(this);
            }
        } else if (e.getSource().equals(this.classification)) {
            // Classification mode enables only the browse button; classificationText stays
            // disabled and keeps its text, while the other modes' texts are cleared and their
            // controls disabled.
            this.browseClassification.setEnabled(true);
            this.physicalSystemText.setText("");
            this.physicalSystemText.setEnabled(false);
            this.browsePhysicalSystem.setEnabled(false);
            this.serviceNameText.setText("");
            this.serviceNameText.setEnabled(false);
        } else if (e.getSource().equals(this.physicalSystem)) {
            // Physical system mode keeps the current physicalSystemText and any browsed
            // physicalSystemObject; classificationText is cleared, but the stored classification
            // info is kept.
            this.classificationText.setText("");
            this.classificationText.setEnabled(false);
            this.browseClassification.setEnabled(false);

            this.physicalSystemText.setEnabled(true);
            this.browsePhysicalSystem.setEnabled(true);

            this.serviceNameText.setText("");
            this.serviceNameText.setEnabled(false);
        } else if (e.getSource().equals(this.serviceName)) {
            // Service name mode clears and disables both other modes' controls and enables only
            // the name field; its own text is kept.
            this.classificationText.setText("");
            this.classificationText.setEnabled(false);
            this.browseClassification.setEnabled(false);

            this.physicalSystemText.setText("");
            this.physicalSystemText.setEnabled(false);
            this.browsePhysicalSystem.setEnabled(false);

            this.serviceNameText.setEnabled(true);
        }
    }

    /**
     * Empties every detail tab after a search with no results. The text fields are blanked and the
     * endpoint table is left with headers only. The classification tab is replaced by an empty
     * panel and selected.
     */
    private void clearAllTabs() {

        // Clear details tab
        this.serviceNameLabel.setText("");
        this.technicalName.setText("");
        this.logicalKey.setText("");
        this.uddiKey.setText("");
        this.wsdlURL.setText("");
        this.documentation.setText("");

        // Service endpoints
        try {
            // Uses the same empty data set and four headers as the initial endpoint model.
            this.endpointModel.setDataVector(setEndpointData(new ArrayList<ServiceEndpointInfo>()), new Object[]{
                    Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_NAME"),
                    Workbench.getLocalizer().getLabel("XCOL_SERVICE_DESCRIPTION"),
                    Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_WSDLURL"),
                    Workbench.getLocalizer().getLabel("XCOL_SERVICE_ENDPOINT_TARGETURL")});
        } catch (Exception e1) {
            WorkbenchOptionPane.showErrorDialog(null, e1);
        }

        // Classification tabbed pane
        try {
            List<ClassificationInfo> classificationList = new ArrayList<ClassificationInfo>();

            classificationPanel = new ClassificationPanel(null, classificationList);

            tabbedPane.remove(2);

            // This tab is inserted with the fixed title Classification and no tooltip, unlike the
            // localized title the listeners use.
            tabbedPane.insertTab("Classification", null, classificationPanel, null, 2);
            tabbedPane.setSelectedIndex(2);
        } catch (Exception e1) {
            WorkbenchOptionPane.showErrorDialog(null, e1);
        }

        // Physical system details
        this.physicalSystemName.setText("");
        this.systemHost.setText("");
        this.systemLogicalKey.setText("");
        this.systemType.setText("");
    }

    /**
     * Stores a chosen physical system and shows its name; the next physical system search uses
     * this object as it is and then clears it. info must not be null, since its name is read at
     * once.
     */
    public void setPhysicalSystem(PhysicalSystemInfo info) {
        this.physicalSystemText.setText(info.getName());
        this.physicalSystemObject = info;
    }

    /**
     * Moves to the next panel; leaving the search panel is refused when the
     * selected service has no http WSDL URL.
     */
    protected void nextPanel() {
        // saveOk stays true on panel 0, so leaving the search panel depends only on the WSDL
        // check; on panels 1 and 2 the inherited LoadPorts and LoadOperations decide.
        boolean saveOk = true;

        // Panel 3 is the last, so Next does nothing there.
        if (this.currentPanel >= 3) {
            return;
        }

        // With no selected row, the search panel is left without changing urlField; this is how
        // load moves to panel 1 for an action that already has a URL.
        if (this.currentPanel == 0 && this.serviceDefinitionTable.getSelectedRow() > -1) {
            int selectedService = this.serviceDefinitionTable.getSelectedRow();

            ServiceDefinitionInfo info = this.serviceDefinitionList.get(selectedService);

            if (!info.getWsdlURL().startsWith("http://")) {
                WorkbenchOptionPane.showErrorDialog(getParent(), this.localizer.getError("WSDL_URL_NOT_DEFINED"));

                return;
            }
            // Puts the chosen URL into the read-only urlField that the inherited panels read.
            urlField.setText(info.getWsdlURL());
        }
        if (this.currentPanel == 1) {
            IActionConfiguration config = getConfiguration();
            try {
                // These static inputs hold the URL, WSDL base and credential alias saved in the
                // action configuration; a conversion failure is caught below.
                String originalURL = config.getStaticInput("WSDLUrl").stringValue();
                String originalWSDLBase = config.getStaticInput("WSDLBaseUrl").stringValue();
                String originalCredential = config.getStaticInput("CredentialAlias").stringValue();
                // Ports and operations are reloaded only when the port list is empty, or when the
                // URL, WSDL base or credential alias differs from the saved value.
                if (this.portList.getModel().getSize() == 0 || !this.urlField.getText().equals(originalURL)
                        || !this.wsdlBaseField.getText().equals(originalWSDLBase)
                        || !String.valueOf(this.credentialAliasBox.getSelectedItem()).equals(originalCredential)) {
                    // The load runs through ThreadCreator: construct shows loading models in both
                    // lists and calls LoadOperationsAndPorts, and finished handles the result,
                    // which is either an Exception or a Document.
                    ThreadCreator c = new ThreadCreator() {
                        public Object construct() {
                            ServiceRegistryActionDialog.this.portList.setModel(WorkbenchUtils.LOADING_LIST_MODEL);
                            ServiceRegistryActionDialog.this.operationList.setModel(WorkbenchUtils.LOADING_LIST_MODEL);
                            return LoadOperationsAndPorts();
                        }

                        public void finished() {
                            Object ret = this.get();
                            // The port list is emptied before refilling; on an error it stays
                            // empty when it is set back at the end.
                            ServiceRegistryActionDialog.this.portListModel.removeAllElements();
                            if (ret instanceof Exception) {
                                WorkbenchOptionPane.showErrorDialog(ServiceRegistryActionDialog.this,
                                        ServiceRegistryActionDialog.this.localizer.getError("SOAP_SERVICE_ERROR")
                                                + ": " + ((Exception) ret).getMessage());
                            } else {
                                if (ret instanceof Document) {
                                    Document result = (Document) this.get();
                                    Element docElement = result.getDocumentElement();
                                    // Expected shape: a Ports element with Port children whose
                                    // text is the port name. Each Port has an optional URL child
                                    // stored in urlMap and an optional Operations element with
                                    // Operation children.
                                    Element ePorts = XMLUtil.getChildElement(docElement, "Ports");
                                    ArrayList ePortList = XMLUtil.getChildElementsByName(ePorts, "Port");
                                    Iterator iter = ePortList.iterator();
                                    while (iter.hasNext()) {
                                        Element ePort = (Element) iter.next();
                                        String sPort = XMLHandler.getNodeValue(ePort);
                                        ServiceRegistryActionDialog.this.portListModel.addElement(sPort);
                                        Element eURL = XMLUtil.getChildElement(ePort, "URL");
                                        if (eURL != null) {
                                            ServiceRegistryActionDialog.this.urlMap.put(sPort, XMLHandler.getNodeValue(eURL));
                                        }
                                        // loop nested operations
                                        Element eOperations = XMLUtil.getChildElement(ePort, "Operations");
                                        if (eOperations != null) {
                                            // New operation names are appended to any list already
                                            // stored for the port, rather than replacing it.
                                            List<String> operations = ServiceRegistryActionDialog.this.operationMap.get(sPort);
                                            if (operations == null) {
                                                operations = new ArrayList<String>();
                                            }
                                            List eOperationList = XMLUtil.getChildElementsByName(eOperations, "Operation");
                                            int n = eOperationList.size();
                                            for (int i = 0; i < n; i++) {
                                                Element eOperation = (Element) eOperationList.get(i);
                                                String sOperation = XMLHandler.getNodeValue(eOperation);
                                                operations.add(sOperation);
                                            }
                                            ServiceRegistryActionDialog.this.operationMap.put(sPort, operations);
                                        }
                                    }
                                }
                            }
                            // The real port model replaces the loading model in every outcome,
                            // error or not.
                            ServiceRegistryActionDialog.this.portList.setModel(ServiceRegistryActionDialog.this.portListModel);
                        }
                    };
                    c.start();

                }
            } catch (DataConversionException e) {
                // A static input that cannot be converted is only logged; LoadPorts below still
                // decides whether to advance.
                ConsoleLogger.error(e);
            }
            // LoadPorts is called right after start(), without waiting for the background load to
            // finish.
            saveOk = LoadPorts();
        }
        if (this.currentPanel == 2) {
            // The operation list is rebuilt from operationMap for the selected port; with no port
            // selected, or no entry for it, the list is empty.
            DefaultListModel model = new DefaultListModel();
            List<String> operations = this.operationMap.get(this.portList.getSelectedValue());
            if (operations != null) {
                for (int i = 0; i < operations.size(); i++) {
                    model.addElement(operations.get(i));
                }
            }
            this.operationList.setModel(model);
            saveOk = LoadOperations();
        }
        // Advances and redraws only when this step's check passed; buildLayout then shows the new
        // panel from panelArray.
        if (saveOk) {
            this.currentPanel++;

            this.buildLayout();
            this.enableBottomPanel();
        }
    }

    protected void enableBottomPanel() {
        // Panel 0 allows only Next, panel 3 allows Back and Finish, and panels 1 and 2 allow Back
        // and Next.
        if (this.currentPanel == 0) {
            this.bottomPanel.setBackButtonEnabled(false);
            this.bottomPanel.setNextButtonEnabled(true);
            this.bottomPanel.setFinishButtonEnabled(false);
        } else if (this.currentPanel == 3) {
            this.bottomPanel.setBackButtonEnabled(true);
            this.bottomPanel.setNextButtonEnabled(false);
            this.bottomPanel.setFinishButtonEnabled(true);
        } else {
            this.bottomPanel.setBackButtonEnabled(true);
            this.bottomPanel.setNextButtonEnabled(true);
            this.bottomPanel.setFinishButtonEnabled(false);
        }
    }


    /**
     * Stores the classification used by the next classification search and shows its value in the
     * read-only text field; info must not be null.
     */
    public void setClassification(ClassificationInfo info) {
        this.info = info;
        this.classificationText.setText(info.getClassificationValue());
    }

}
