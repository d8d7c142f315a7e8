/*
 * Builds a panel that helps compose a script reference to an applet, by asking the server's
 * inspector service for names and inserting the result into a syntax panel's editor. The combo
 * boxes form a chain: picking an applet loads its methods, and picking a method loads either query
 * types (for getQueryObject) or object methods. Picking a query type then reloads the object
 * methods. Every lookup goes through one helper that posts a query and reads names from the XML
 * reply. All combo boxes and buttons send their events to the single actionPerformed, which
 * dispatches on the event source.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This is the panel for the Script Assistant which helps the user to build script references to the Applets.
 * The class implements ActionListener because the components on this panel require it.
 */
public class ScriptAssistantPanel extends AbstractWizardPanel implements ActionListener {

    /**
     * The parent component.
     */
    private ActionListener parentComponent;

    /**
     * The combo boxes for the applet, its methods, the query type and the object methods.
     */
    private JComboBox appletTypes;
    private JComboBox appletMethods;
    private JComboBox objectMethods;
    private JComboBox queryType;

    /**
     * This is a group of buttons
     */
    private JButton insertButton;
    private JButton cancelButton;
    private JButton helpButton;

    private WorkbenchCheckBox includeReference; // include reference to "document" in the script

    String[] appletTypesArray;



    /**
     * The constructor creates the combo boxes, the check box and the buttons
     * and lays them out.
     *
     * @param parentComponent the parent component.
     * @param panel the syntax panel the script is inserted into.
     */
    public ScriptAssistantPanel(ActionListener parentComponent, WorkbenchSyntaxPanel panel) {
        // The components must exist before the layout step, because layoutMainPanel adds the
        // fields created by createLayoutObjects.
        super(panel);
        createLayoutObjects();
        layoutMainPanel();
        this.parentComponent = parentComponent;
        setTitle(Workbench.getLocalizer().getLabel("XFLD_SCRIPT_ASSISTANT"));
        setToolTipText(Workbench.getLocalizer().getLabel("XTOL_SCRIPT_ASSISTANT"));
    }

    /**
     * Serves every lookup in the panel. With all arguments null it lists applets; with an applet
     * name it lists that applet's methods; adding a method, and then a query type, narrows the
     * result further. Each non-null argument is appended to the query as given. Any failure,
     * including a fatal error element in the reply, is logged and yields null, so callers must
     * handle null.
     */
    private String[] getAppletTypes(String appletType,String methodName, String queryType){
        ServiceConnection conn = HostConnection.getServiceConnection();

        StringBuffer sQuery = new StringBuffer();
        sQuery.append("Service=Admin&");
        sQuery.append("Mode=Inspector");

        if(appletType != null){
            sQuery.append("&name="+appletType);
        }
        if(methodName != null){
            sQuery.append("&method="+methodName);
        }

        if(queryType != null){
            sQuery.append("&queryType="+queryType);
        }

        sQuery.append("&content-type=text/xml");

        try{
            String content = ClientCatalogUtilities.postServiceConnection(conn,"Illuminator", sQuery.toString());
            Document doc = com.sap.lhcommon.xml.XMLHandler.createDocument(content);
            List<String> appletList = new ArrayList<String>();

            // A fatal error element in an otherwise parsed reply is turned into an exception here,
            // so it ends in the same null result as a network or parse failure.
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if(eError != null){
                throw new LHException(XMLHandler.getNodeValue(eError));
            }

            // Each Row contributes its Method element's value, in document order. For example, a
            // reply with two rows gives a two-element array.
            NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
            int nParams = nlParams.getLength();
            for ( int i=0; i<nParams; i++ ){
                Element row = (Element)nlParams.item(i);
                appletList.add(XMLHandler.getElementValueByTagName(row, "Method"));
            }
            
            return appletList.toArray(new String[appletList.size()]);

        } catch(Exception e){
            ConsoleLogger.error("Unable to retrieve the appletTypes or objectMethods",e);
            return null;
        }
    }

    /**
     * Creates the combo boxes, the check box and the buttons.
     *
     */
    private void createLayoutObjects() {
        // Asks the server for the applet list while the panel is being built, so the constructor
        // blocks until the service answers or fails.
        String[] appletTypeList = getAppletTypes(null,null,null);

        // allow combo to be uninitialized if no data is available
        if (appletTypeList != null)
            appletTypes = new JComboBox(appletTypeList);
        else
            appletTypes = new JComboBox();
        appletTypes.setMinimumSize(new Dimension(40,20));
        appletTypes.setPreferredSize(new Dimension(300,20));
        // The listener is registered before the empty entry is added and selected, so those two
        // steps already send appletTypes events to actionPerformed. At that point appletMethods is
        // still null.
        appletTypes.addActionListener(this);
        // The empty entry goes last and is selected, so the panel opens with no applet chosen, and
        // Cancel can return to this state.
        appletTypes.addItem("");
        appletTypes.setSelectedItem("");

        appletMethods = new JComboBox();
        appletMethods.setMinimumSize(new Dimension(40,20));
        appletMethods.setPreferredSize(new Dimension(300,20));
        appletMethods.addActionListener(this);
        appletMethods.setEnabled(false);

        queryType = new JComboBox();
        queryType.setMinimumSize(new Dimension(40,20));
        queryType.setPreferredSize(new Dimension(300,20));

        queryType.addActionListener(this);
        queryType.setEnabled(false);

        objectMethods = new JComboBox();
        objectMethods.addActionListener(this);
        objectMethods.setMinimumSize(new Dimension(40,20));
        objectMethods.setPreferredSize(new Dimension(300,20));
        objectMethods.setEnabled(false);

        // The check box decides whether the inserted script is prefixed with "document.".
        includeReference = new WorkbenchCheckBox();

        insertButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_INSERT"));
        insertButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_INSERT"));
        insertButton.addActionListener(this);
        cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));
        cancelButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_CANCEL"));
        cancelButton.addActionListener(this);
        helpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_HELP"));
        helpButton.addActionListener(this);
        helpButton.setToolTipText(Workbench.getLocalizer().getLabel("XTOL_IW_HELP"));
    }

    /**
     * Lays out the complete panel: the labelled combo boxes, the reference check box
     * and the Insert, Cancel and Help buttons.
     */
    private void layoutMainPanel() {
        // Each row holds a localized label followed by its combo box, and the rows run down one
        // column pair.
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5,5,5,0);
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 0;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XLST_APPLET_UI5", appletTypes), c);
        c.fill = GridBagConstraints.NONE;
        c.gridx = GridBagConstraints.RELATIVE;
        mainPanel.add(appletTypes, c);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XLST_APPLET_METHODS", appletMethods), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = GridBagConstraints.RELATIVE;
        mainPanel.add(appletMethods, c);

        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XLST_QUERY_TYPES", queryType), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = GridBagConstraints.RELATIVE;
        mainPanel.add(queryType, c);

        c.fill = GridBagConstraints.NONE;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XLST_OBJECT_METHODS", objectMethods), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = GridBagConstraints.RELATIVE;
        mainPanel.add(objectMethods, c);

        c.fill = GridBagConstraints.NONE;
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridy++;
        mainPanel.add(includeReference, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        includeReference.setText(Workbench.getLocalizer().getLabel("XCKL_INCLUDE_REFERENCE"));
        mainPanel.add(includeReference, c);

        // The field grid sits in cell (0,0) and the button panel in cell (1,0), anchored to the
        // lower right corner.
        JPanel largePanel = new JPanel();
        largePanel.setLayout(new GridBagLayout());
        GridBagConstraints g = new GridBagConstraints();

        g.anchor = GridBagConstraints.FIRST_LINE_START;
        g.fill = GridBagConstraints.NONE;
        g.gridx = 0;
        g.gridy = 0;
        largePanel.add(mainPanel, g);

        g.insets = new Insets(5,5,5,5);
        g.anchor = GridBagConstraints.LAST_LINE_END;
        g.fill = GridBagConstraints.NONE;
        g.gridy++;
        g.ipadx = 0;
        g.ipady = 0;
        g.weightx = 1.0;
        g.weighty = 1.0;
        g.gridx = 1;
        g.gridy = 0;
        largePanel.add(layoutGenerateButtonPanel(), g);
         setLayout(new BorderLayout());
        add(largePanel,BorderLayout.CENTER);
    }

    /**
     * Lays out the Insert, Cancel and Help buttons.
     *
     * @return the panel holding the buttons
     */
    private JPanel layoutGenerateButtonPanel() {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();

        d.anchor = GridBagConstraints.LAST_LINE_END;
        d.insets = new Insets(0,0,0,5);
        buttonPanel.add(insertButton,d);

        d.insets = new Insets(0,5,0,10);
        buttonPanel.add(cancelButton,d);

        d.insets = new Insets(0,5,0,0);
        buttonPanel.add(helpButton,d);

        return buttonPanel;
    }

    /**
     * Does all the action work for the Script Assistant.
     * It fills the dependent combo boxes as the user picks an applet, a method and a query type,
     * inserts the built script into the editor and handles the Cancel and Help buttons.
     *
     * @param e the ActionEvent e object
     */
    public void actionPerformed(ActionEvent e) {
        // Clearing a combo box or adding the first item to an empty one changes its selection,
        // which sends a new event back into this method. This is why the branches test for null
        // selections and null fields.
        if(e.getSource() == appletTypes){

            // The null test covers the events fired while createLayoutObjects is still building
            // the combo boxes.
            if(appletMethods != null && appletMethods.isEnabled())
                appletMethods.removeAllItems();
            
            String selectedApplet = (String)appletTypes.getSelectedItem();
            // The empty entry means "no applet", so choosing it only clears the method list and
            // makes no server call.
            if(!StringUtil.isNullOrEmpty(selectedApplet)){
                String[] methodNames = getAppletTypes(selectedApplet,null,null);
                if(methodNames == null)
                    methodNames = new String[0];
                // An applet without methods, or a failed lookup, leaves the method box disabled.
                if(methodNames.length > 0)
                    appletMethods.setEnabled(true);
                else
                    appletMethods.setEnabled(false);

                for(int i =0 ; i<methodNames.length;i++)
                    appletMethods.addItem(methodNames[i]);
                appletMethods.repaint();
                appletMethods.setSelectedItem("");
            }


        }else if(e.getSource() == appletMethods){

            // These boxes are cleared before the selection is checked, so an event with a null
            // selection still empties them.
            if(objectMethods != null && objectMethods.isEnabled())
                objectMethods.removeAllItems();

            if(queryType != null  && queryType.isEnabled())
                queryType.removeAllItems();

            String selectedApplet = (String)appletTypes.getSelectedItem();
            String selectedMethod = (String)appletMethods.getSelectedItem();

            // The selection is null after the list has been cleared, for example from the
            // appletTypes branch or from Cancel. In that case nothing is queried.
            if(selectedMethod != null){

                // Entries carry a parameter list that the service does not take. For example,
                // "getQueryObject()" becomes "getQueryObject".
                selectedMethod = selectedMethod.substring(0, selectedMethod.indexOf('('));

                // Only getQueryObject leads to query types. Every other method leads straight to
                // object methods.
                if(!selectedMethod.equals("getQueryObject")){

                    // Reset the Query Type
                    queryType.setEnabled(false);

                    String[] methodNames = getAppletTypes(selectedApplet,selectedMethod,null);
                    if(methodNames == null)
                        methodNames = new String[0];
                    if(methodNames.length > 0)
                        objectMethods.setEnabled(true);
                    else
                        objectMethods.setEnabled(false);

                    for(int i =0 ; i<methodNames.length;i++)
                        objectMethods.addItem(methodNames[i]);
                }else{
                    // This uses the same query as the other branch, with no query type. Only the
                    // receiving combo box differs.
                    String[] queryTypes = getAppletTypes(selectedApplet,selectedMethod,null);
                    if(queryTypes == null)
                        queryTypes = new String[0];

                    if(queryTypes.length > 0)
                        queryType.setEnabled(true);
                    else
                        queryType.setEnabled(false);

                    for(int i =0 ; i<queryTypes.length;i++)
                        queryType.addItem(queryTypes[i]);
                }
            }

        }else if(e.getSource() == queryType){
            
            if(objectMethods != null && objectMethods.isEnabled())
                objectMethods.removeAllItems();

            String selectedApplet = (String)appletTypes.getSelectedItem();
            String selectedMethod = (String)appletMethods.getSelectedItem();
            String selectedQueryType = (String)queryType.getSelectedItem();

            // The method is trimmed the same way as in the appletMethods branch, and the chosen
            // query type is added to the lookup.
            if(selectedMethod != null){
                selectedMethod = selectedMethod.substring(0, selectedMethod.indexOf('('));

                String[] methodNames = getAppletTypes(selectedApplet,selectedMethod,selectedQueryType);
                if(methodNames == null)
                    methodNames = new String[0];
                if(methodNames.length > 0)
                    objectMethods.setEnabled(true);
                else
                    objectMethods.setEnabled(false);

                for(int i =0 ; i<methodNames.length;i++)
                    objectMethods.addItem(methodNames[i]);
            }
            
        }else if(e.getSource() == insertButton)
        {
            // Joins the chosen parts with dots. For example, with the check box ticked, applet
            // "A", method "m()" and object method "o()", the text is "document.A.m().o()". Empty
            // or null method choices are skipped, but the applet part is always appended.
            StringBuffer scriptBuffer = new StringBuffer();
            if(includeReference.isSelected()) {
                scriptBuffer.append("document");
                scriptBuffer.append(".");
            }
            scriptBuffer.append((String)appletTypes.getSelectedItem());
            if ( appletMethods.getSelectedItem() != null && !appletMethods.getSelectedItem().equals("") )
            {
                scriptBuffer.append(".");
                scriptBuffer.append( (String)appletMethods.getSelectedItem() );
            }
            if ( objectMethods.getSelectedItem() != null && !objectMethods.getSelectedItem().equals("") )
            {
                scriptBuffer.append(".");
                scriptBuffer.append( objectMethods.getSelectedItem() );
            }
            // The built text replaces the editor's current selection.
            panel.getEditor().replaceSelection(scriptBuffer.toString());
        }
        else if(e.getSource() == cancelButton){
                // The user has pressed the cancel button
           appletTypes.setSelectedItem("");
                     
           // The applet is reset first, while the method box is still enabled. Its event then
           // clears the method list, and that in turn clears the query type and object method
           // lists if they are enabled.
           appletMethods.setSelectedItem("");    

           objectMethods.setSelectedItem("");
           
           // The dependent boxes are disabled only after the resets, so the clearing steps above
           // still see them as enabled.
           queryType.setEnabled(false);
           appletMethods.setEnabled(false);
           objectMethods.setEnabled(false);
           includeReference.setSelected(false);   
        }
        else if (e.getSource() == helpButton){
            // The help service is called only when a service connection exists; otherwise the Help
            // button does nothing.
            if (HostConnection.getServiceConnection() != null)
                HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_general");

        }
    }

    /**
     * Has no body, so a refresh request leaves the panel as it is.
     */
    public void refresh(int templateType,String fieldText)
    {

    }

}
