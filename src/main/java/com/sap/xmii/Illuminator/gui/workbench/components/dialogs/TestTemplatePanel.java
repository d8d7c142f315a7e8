/*
 * Builds the option panel used when testing a template: where to show the result (internal frame,
 * inner pane or browser), HTTP GET or POST, the content type and a row-count limit.
 * createLayoutObjects creates the controls and wires their listeners, and layoutObjects then
 * stacks the display group, the HTTP group and the check box in one column. The HTTP buttons and
 * the content type box start disabled; the radio-button listeners turn them on for the browser and
 * off for the internal frame. getExecType turns the display choice into one of the DIALOG, BOTTOM
 * or BROWSER constants.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TestTemplatePanel extends JPanel {
    private JComboBox contentTypeBox;
    private JRadioButton useHTTPGet;
    private JRadioButton useHTTPPost;
    private JRadioButton useBrowser;
    private JRadioButton useBottomPanel;
    private JRadioButton useInternal;
	private JCheckBox limitRowcountBox;
    private JPanel displayPanel;
    private JPanel httpPanel;

    /**
     * setContentTypesForClass uses these lists: templates get all three types, transactions only
     * text/xml.
     */
    private static String[] DEFAULT_TEMPLATE_CONTENT_TYPES = new String[] {"text/html", "text/xml", "text/csv"};
    private static String[] DEFAULT_TRANSACTION_CONTENT_TYPES = new String[] {"text/xml"};

    /**
     * getExecType returns one of these values to tell the caller where to show the test result.
     */
    public static final int DIALOG = 0;
    public static final int BOTTOM = 1;
    public static final int BROWSER = 2;

    /**
     * The box is created here on first use, because createLayoutObjects calls this method before
     * anything else builds it. A class name that is neither "Transaction" nor a template by
     * FileConstants.isTemplate leaves the current model untouched, so a newly created box stays
     * empty.
     */
    public void setContentTypesForClass(String sClassName) {
    	if(contentTypeBox==null) contentTypeBox = new JComboBox();
        if("Transaction".equals(sClassName))
            this.contentTypeBox.setModel(new DefaultComboBoxModel(DEFAULT_TRANSACTION_CONTENT_TYPES));
        else if(FileConstants.isTemplate(sClassName))
            this.contentTypeBox.setModel(new DefaultComboBoxModel(DEFAULT_TEMPLATE_CONTENT_TYPES));
    }

    public TestTemplatePanel() {
        createLayoutObjects();
        layoutObjects();
    }

    private void createLayoutObjects() {
		limitRowcountBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_LIMIT_RCOUNT"));
		limitRowcountBox.setSelected(false);

        // The panel starts with the model for "Query". setSelectedItem("text/html") takes effect
        // only if that model holds the value, and the box stays disabled until the browser option
        // is chosen.
        setContentTypesForClass("Query");
        contentTypeBox.setSelectedItem("text/html");
        contentTypeBox.setEnabled(false);

        ButtonGroup group1 = new ButtonGroup();
        useInternal = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_INT_FRAME"));
        // The two initial selections are complements: depending on
        // HostConnection.shouldUseInternalPanels, exactly one of internal frame or inner pane is
        // preselected, and the browser never starts selected.
        useInternal.setSelected(!HostConnection.shouldUseInternalPanels());
        group1.add(useInternal);

        useBottomPanel = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_INNER_PANE"));
        useBottomPanel.setSelected(HostConnection.shouldUseInternalPanels());
        group1.add(useBottomPanel);

        useBrowser = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_BROWSER"));
        group1.add(useBrowser);

        displayPanel = new GroupPanel();
        displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
        displayPanel.setBorder(new TitledBorder(new EtchedBorder(), Workbench.getLocalizer().getLabel("XGRP_DISPLAY")));
        displayPanel.add(useInternal);
        displayPanel.add(useBottomPanel);
        displayPanel.add(useBrowser);

        ButtonGroup group2 = new ButtonGroup();
        useHTTPGet = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_GET"));
        useHTTPGet.setEnabled(false);
        group2.add(useHTTPGet);

        useHTTPPost = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_POST"));
        useHTTPPost.setEnabled(false);
        group2.add(useHTTPPost);
        // POST is the default, so getUseGet returns false unless the user enables the group and
        // picks GET.
        useHTTPPost.setSelected(true);

        httpPanel = new GroupPanel();
        httpPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 0.1;
        c.weighty = 0.1;


        httpPanel.setBorder(new TitledBorder(new EtchedBorder(), Workbench.getLocalizer().getLabel("XGRP_HTTP")));
        httpPanel.add(useHTTPGet, c);
        c.gridy++;
        httpPanel.add(useHTTPPost, c);
        JPanel contentPanel = new JPanel();
        contentPanel.add (Workbench.getLocalizer().getJLabel("XFLD_CONTENT_TYPE", contentTypeBox));
        contentPanel.add(contentTypeBox);
        c.gridy++;
        httpPanel.add(contentPanel, c);

        // Selecting the internal frame disables the HTTP options and the content type. setSelected
        // above fires no action event, so the disabled state at start comes from the setEnabled
        // calls instead.
        useInternal.addActionListener(new java.awt.event.ActionListener(){
          public void actionPerformed(ActionEvent e) {
        	  boolean useIntFrame = ((JRadioButton)e.getSource()).isSelected();
        	  useHTTPGet.setEnabled(! useIntFrame);
        	  useHTTPPost.setEnabled(! useIntFrame);
        	  contentTypeBox.setEnabled(! useIntFrame);
          }
        });

        // Only the browser option enables GET, POST and the content type. The inner pane has no
        // listener, so choosing it keeps whatever state the previous click left.
        useBrowser.addActionListener(new java.awt.event.ActionListener(){
          public void actionPerformed(ActionEvent e) {
        	  boolean browser = ((JRadioButton)e.getSource()).isSelected();
        	  useHTTPGet.setEnabled(browser);
        	  useHTTPPost.setEnabled(browser);
        	  contentTypeBox.setEnabled(browser);
          }
        });
    }

    private void layoutObjects() {
        setPreferredSize(new Dimension(200,250));
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.smallSquareInsets;
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 0.1;
        c.weighty = 0.1;
        add(displayPanel, c);
        c.gridy++;
        add(httpPanel, c);
        c.gridy++;
        add(limitRowcountBox, c);
    }

    public boolean getUseGet() {
    	return useHTTPGet.isSelected();
    }

    /**
     * Checks the browser first, then the inner pane, then the internal frame; DIALOG is also
     * returned if no button in the group is selected.
     */
    public int getExecType() {
      if (useBrowser.isSelected()) return BROWSER;
      else if(useBottomPanel.isSelected()) return BOTTOM;
      else if(useInternal.isSelected()) return DIALOG;
      return DIALOG;
    }
    public String getContentType() {
    	return (String)(contentTypeBox.getSelectedItem());
    }

	public boolean getLimitRowcount() {
		return limitRowcountBox.isSelected();
	}

    protected boolean validateOK() {

        return true;
    }
}
