/*
 * Collects a name, a description and, when required, a software component for a new activity, then
 * creates it through ContentCatalogUtilities.createActivity when OK is pressed. The constructor
 * stores the flag and context first. initData then builds the fields and, when the component must
 * be chosen, fills the combo box with the keys of the map from getScList; after that,
 * layoutDialogObjects arranges the rows and buttons. On success, actionPerformed stores an
 * ActivityInfo and disposes the dialog, and the caller then reads wasOKPressed and getActivity.
 * The component map is shared state: the combo box items are its keys, and getScVendor looks up
 * the vendor by the selected key.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.gui;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

/**
 * This dialog handles creating a new activity.
 */
public class CreateActivityDialog extends BaseDialog implements ActionListener {

    private JTextField activityName;
    private JTextPane activityDescription;
    private JComboBox scNameField;

    private JButton btnOK;
    private JButton btnClose;
    private JButton btnHelp;
    
    /**
     * Set to true once createActivity returns, even when it returned no ID. Close sets it back to
     * false.
     */
    private boolean bWasOKPressed = false;
    /**
     * When true, the component comes from the combo box and its vendor from scList. When false,
     * the scName and scVendor passed to the constructor are used unchanged.
     */
    boolean scNameFieldRequired = false;

    private String filePath = null;
    private String scName = null;
    private String scVendor = null;

    /**
     * Assigned only after a non-empty activity ID comes back, and stays null otherwise.
     */
    ActivityInfo info = null;
    
    /**
     * Maps component name to vendor. It stays null when the component is not required or when
     * loading fails.
     */
    private HashMap<String, String> scList = null;

    /**
     * Constructor for a Create Activity Dialog
     *
     * @param parentFrame the parent frame
     * @param scNameFieldRequired whether the software component has to be chosen in the dialog
     * @param filePath the file path
     * @param scName the software component name
     * @param scVendor the software component vendor
     */
    public CreateActivityDialog(JFrame parentFrame, boolean scNameFieldRequired, 
            String filePath, String scName, String scVendor) {
        // The title is set later, in initData. The fields must be stored before initData runs,
        // because it reads scNameFieldRequired.
        super(parentFrame, "", true, Workbench.getLocalizer());
        this.scNameFieldRequired = scNameFieldRequired;
        this.filePath = filePath;
        this.scName = scName;
        this.scVendor = scVendor;
        initData();

        // The layout relies on initData having created the text fields and, when needed, the combo
        // box.
        layoutDialogObjects();
    }

    private void initData() {
        this.activityName = new JTextField();
        this.activityDescription = new JTextPane();
        this.activityDescription.setPreferredSize(new Dimension(200, 100));
        activityDescription.setAutoscrolls(true);

        if(scNameFieldRequired){
            this.scNameField = new JComboBox();
            try {
                // A load failure is only logged. scList stays null, the combo box stays empty and
                // the dialog still opens.
                scList = ContentCatalogUtilities.getScList();
            } catch (ContentManagementException cmEx) {
                ConsoleLogger.error(cmEx);
            }
            if(scList != null){
                // Items follow the HashMap's key iteration order, which is not sorted.
                Iterator<String> itr = scList.keySet().iterator();
                while(itr.hasNext()){
                    scNameField.addItem(itr.next());
                }
            }
        }

        this.setTitle(this.localizer.getLabel("XFLD_NEW_ACTIVITY"));

        this.setResizable(false);
    }

    /**
     * Handles dialog actions
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
        try {
            GUIUtils.turnOnHourglassForDialog(this);

            if (e.getSource() == this.btnOK) {
                String activityID = null;
                // A null or empty name is rejected before any server call: an error is shown and
                // focus returns to the name field.
                if (!StringUtil.isNullOrEmpty(this.activityName.getText())) {
                    try {
                        if(scNameFieldRequired){
                            // The selected combo item is used both as the component name and as
                            // the key for its vendor.
                            activityID = ContentCatalogUtilities.createActivity(filePath, getScName(), getScVendor(getScName()), getActivityName(), getActivityDescription());
                        }else{
                            activityID = ContentCatalogUtilities.createActivity(filePath, scName, scVendor, getActivityName(), getActivityDescription());    
                        }
                        // The flag is set before the ID check, so an empty ID leaves wasOKPressed
                        // true while getActivity stays null.
                        bWasOKPressed = true;
                        if (StringUtil.isNullOrEmpty(activityID)) {
                            // Thrown so that the LHException handler below shows the message and
                            // keeps the dialog open.
                            throw new LHException("ACTIVITY_NOT_CREATED");                            
                        }          
                        info = new ActivityInfo(activityID, getActivityName());
                        this.dispose();                                                                          
                    } catch (ContentManagementException cmEx) {
                        // On either kind of failure the dialog stays open with focus on the name
                        // field, so the user can correct the input and press OK again.
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), cmEx.getLocalizedMessage());
                        this.activityName.requestFocus();                        
                    } catch (LHException lhe) {
                        WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), lhe.getLocalizedMessage());
                        this.activityName.requestFocus();
                    }
                } else {
                    WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), this.localizer.getMessage("ENTER_ACTIVITY_NAME"));
                    this.activityName.requestFocus();
                }
            } else if (e.getSource() == this.btnClose) {
                // Close records that no activity was created and disposes the dialog.
                bWasOKPressed = false;
                this.dispose();
            } else if (e.getSource() == this.btnHelp) {
                // Help opens the create-activity help topic only when a service connection exists;
                // otherwise the button does nothing.
                if (HostConnection.getServiceConnection() != null) {
                    HelpServiceUtils.callHelpService(HostConnection.getServiceConnection(), "wb_xmii_cm_create_activity");
                }
            }
        } finally {
            GUIUtils.turnOffHourglassForDialog(this);
        }
    }

    /**
     * Builds the OK, Close and Help buttons at 80x24, aligned to the trailing edge and all handled
     * by actionPerformed.
     */
    private JPanel getOKPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        Dimension dButton = new Dimension(80, 24);

        this.btnOK = new JButton(this.localizer.getLabel("XBUT_OK"));
        this.btnOK.setSize(dButton);
        this.btnOK.addActionListener(this);

        this.btnClose = new JButton(this.localizer.getLabel("XBUT_CLOSE"));
        this.btnClose.setSize(dButton);
        this.btnClose.addActionListener(this);

        this.btnHelp = new JButton(this.localizer.getLabel("XBUT_HELP"));
        this.btnHelp.setSize(dButton);
        this.btnHelp.addActionListener(this);

        this.btnOK.setMinimumSize(dButton);
        this.btnClose.setMinimumSize(dButton);
        this.btnHelp.setMinimumSize(dButton);

        this.btnOK.setPreferredSize(dButton);
        this.btnClose.setPreferredSize(dButton);
        this.btnHelp.setPreferredSize(dButton);

        buttonPanel.add(this.btnOK);
        buttonPanel.add(this.btnClose);
        buttonPanel.add(this.btnHelp);

        return buttonPanel;
    }

    /**
     * getActivity can still return null while this returns true, when createActivity came back
     * with an empty ID.
     */
    public boolean wasOKPressed() {
        return this.bWasOKPressed;
    }

    /**
     * Places the dialog components on the layout
     */
    private void layoutDialogObjects() {
        // Each row is placed by incrementing gridy while gridx stays at its default of RELATIVE,
        // so every add goes to the next cell along the row: first the label, then the field
        // spanning the remaining columns.
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        //create alignment data
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        // This anchor and these insets carry over to every cell, because the single constraints
        // object is reused and only the fields that change are reset.
        c.insets = ActionUtilities.standardSquareInsets;

        //add the activity name label and field
        c.gridy = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        this.getContentPane().add(Workbench.getLocalizer().getJLabel(this.localizer.getLabel("XFLD_ACTIVITY_NAME"), this.activityName), c);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 2;
        this.getContentPane().add(this.activityName, c);

        //add the activity desc label and text area
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.ipady = 2;
        this.getContentPane().add(Workbench.getLocalizer().getJLabel(this.localizer.getLabel("XFLD_ACTIVITY_DESCRIPTION"), this.activityDescription), c);

        c.weightx = 1.0;
        // The description row gets extra vertical space with a weighty of 2.5. weighty is set back
        // to 1.0 afterwards for the rows below.
        c.weighty = 2.5;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.BOTH;
        JScrollPane scrollPane = new JScrollPane(this.activityDescription, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.getContentPane().add(scrollPane, c);
        c.weighty = 1.0;

        //add the sc field label and combo box
        if(scNameFieldRequired){
            c.gridy++;
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            c.gridwidth = 1;
            this.getContentPane().add(Workbench.getLocalizer().getJLabel(this.localizer.getLabel("XFLD_CONTENT_SC"), this.scNameField), c);
            c.weightx = 1.0;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.getContentPane().add(this.scNameField, c);
        }
        
        //add the button panel
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER makes the button panel span the rest of its row, anchored to the bottom-right
        // corner.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        this.getContentPane().add(getOKPanel(), c);

        this.getRootPane().setDefaultButton(btnOK);

        // pack sizes the dialog to the preferred sizes of its parts, including the 200x100
        // description pane.
        pack();

    }

    /**
     * Focus order and mnemonics are set up just before showing, once every component exists.
     * Because the dialog is modal, super.show blocks until the dialog is disposed.
     */
    public void show() {
        WorkbenchUtils.setupFocusables(this);
        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
        super.show();
    }

    private String getActivityName(){
        return activityName.getText();
    }
    
    private String getActivityDescription() {
        return activityDescription.getText();
    }

    private String getScName(){
        // Returns the selected key, or null when the combo box has no items.
        return (String)scNameField.getSelectedItem();
    }
        
    private String getScVendor(String key){
        // Looks up the vendor for the given component name in the map loaded by initData.
        return scList.get(key);
    }
    
    /**
     * Gets the created ActivityInfo
     * @return the created activity, or null if none was created
     */
    public ActivityInfo getActivity() {
        return info;
    }
    
}
