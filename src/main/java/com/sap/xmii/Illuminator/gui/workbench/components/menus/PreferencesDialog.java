/*
 * Shows a modal Workbench preferences dialog and converts between its widgets and the values its
 * callers read and write. The constructor first creates every widget, then places them in a
 * two-column grid above the inherited OK/Cancel panel. Values go in through the setters and come
 * back out through the matching getters, and the widgets themselves are the only state. Timeouts
 * are passed in and out as millisecond strings but shown in whole seconds. The look-and-feel value
 * "Frog" appears in the menu under FROG_MENU_NAME.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.menus;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchNumericTextField;
import com.sap.xmii.Illuminator.gui.workbench.populators.FontFacePopulator;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Dialog to edit the Workbench preferences, such as Look and Feel, fonts,
 * logging and timeouts
 */
public class PreferencesDialog extends WorkbenchOKCancelDialog
{
	private static final long serialVersionUID = 1L;
	/**
	 * Display text for the first look-and-feel entry; getLookAndFeel turns it into "Frog" and
	 * setLookAndFeel turns "Frog" back into it.
	 */
	public static final String FROG_MENU_NAME = "SAP";
	
    private JLabel serverVersionLabel;
    private JLabel workbenchVersionLabel;
    private WorkbenchComboBox lookAndFeelBox = null;
    private WorkbenchComboBox logTypeBox = null;
    private WorkbenchNumericTextField defaultFontSize;
    private WorkbenchNumericTextField headerFontSize;
    private WorkbenchCheckBox accessibilityBox = null;
    private WorkbenchCheckBox scrollCustomPanelsBox = null;
    private WorkbenchNumericTextField dragThresholdField = null;
    private WorkbenchCheckBox useInternalPanelsAsDefaultBox = null;
    private WorkbenchComboBox fontSelectionBox = null;
    private WorkbenchNumericTextField connectTimeoutField = null;
    private WorkbenchNumericTextField readTimeoutField = null;
    private WorkbenchNumericTextField breakPointTimeoutField = null;
    private WorkbenchNumericTextField statusFrequencyField = null;
    private WorkbenchCheckBox debugBox = null;
    private WorkbenchCheckBox syncToFileTreeBox = null;
    private WorkbenchCheckBox showKPIWarningBox = null;

    public PreferencesDialog()
	{
		super(WorkbenchFrame.getInstance());
		setLocationRelativeTo(WorkbenchFrame.getInstance());
        setModal(true);
        setSize(600, 255);
        setTitle(localizer.getLabel("XMIT_SETTINGS"));

        // Creation must come before layout, because layoutObjects adds each field that
        // createLayoutObjects assigns; reversing the two would pass null components to the panel.
        createLayoutObjects();
        layoutObjects();
        
        setHelpFileName("wb_xmii_settings");
        // pack() sizes the window to the preferred size of the laid-out content.
        pack();
    }

    private void createLayoutObjects()
	{
        defaultFontSize = new WorkbenchNumericTextField(10);
        headerFontSize = new WorkbenchNumericTextField(10);
        lookAndFeelBox = new WorkbenchComboBox();
        logTypeBox = new WorkbenchComboBox();
        fontSelectionBox = new WorkbenchComboBox();
        // The font combo holds only the names in FontFacePopulator.fontFaceNames, so
        // setSelectedFont should be given one of those names.
        fontSelectionBox.setModel(new DefaultComboBoxModel<String>(FontFacePopulator.fontFaceNames));
        dragThresholdField = new WorkbenchNumericTextField(5);
        connectTimeoutField = new WorkbenchNumericTextField(5);
        readTimeoutField = new WorkbenchNumericTextField(5);
        breakPointTimeoutField = new WorkbenchNumericTextField(5);
        statusFrequencyField = new WorkbenchNumericTextField(5);

        debugBox = new WorkbenchCheckBox(localizer.getLabel("XMIT_LOGGING"));
        accessibilityBox = new WorkbenchCheckBox(localizer.getLabel("XFLD_SHOW_ACCESSIBILITY"));
        scrollCustomPanelsBox = new WorkbenchCheckBox(localizer.getLabel("XCKL_SCROLL_CUSTOM_PANELS"));
        syncToFileTreeBox = new WorkbenchCheckBox(localizer.getLabel("XCKL_ALWAYS_SYNC_FILE_TREE"));
        showKPIWarningBox = new WorkbenchCheckBox(localizer.getLabel("XCKL_SHOW_KPI_WARNINGS"));

        String        lf;
        // The fixed entry is added before the installed look-and-feel names, so it is always at
        // index 0 and the UIManager names follow in their installed order.
        UIManager.LookAndFeelInfo    lfinfos[] = UIManager.getInstalledLookAndFeels();

        lookAndFeelBox.addItem(FROG_MENU_NAME);
        for (int i = 0, n = lfinfos.length; i < n; i++){
            lf = lfinfos[i].getName();
            lookAndFeelBox.addItem(lf);
        }
        
        // Log Type can be none, basic, or advanced
        logTypeBox.addItem("None");
        // These literal strings, which are not localized, are what getLogType returns and what
        // setLogType has to match.
        logTypeBox.addItem("Basic");
        logTypeBox.addItem("Advanced");
        
        useInternalPanelsAsDefaultBox = new WorkbenchCheckBox(localizer.getLabel("XCKL_USE_INT_PANELS"));
        // The versions are read once, when the dialog is built, and shown in bold through Swing's
        // HTML label support.
        workbenchVersionLabel = new JLabel("<HTML><B>" + Workbench.getVersion() + "</B></HTML>");
        serverVersionLabel = new JLabel("<HTML><B>" + HostConnection.getServerVersion() + "</B></HTML>");
    }

    /**
     * One GridBagConstraints object is reused for every row, with gridx left at its default, so
     * each add goes into the next column of the current row: the label first, then its field. Any
     * setting made for a row stays in force for all later rows until it is changed.
     */
    private void layoutObjects() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        // The same insets give every cell the same spacing.
        constraints.insets = ActionUtilities.standardSquareInsets;
        constraints.fill = GridBagConstraints.NONE;

        constraints.gridy = 0;

        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_SERVER_VERSION", serverVersionLabel), constraints);
        mainPanel.add(serverVersionLabel, constraints);

        constraints.gridy++;

        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_WB_VERSION", workbenchVersionLabel), constraints);
        mainPanel.add(workbenchVersionLabel, constraints);

        constraints.gridy++;
        // Because the constraints are reused, this weight applies from this row to the last one,
        // while the two version rows keep the default weight of zero.
        constraints.weightx = 0.1;

        constraints.gridwidth = 1;
        constraints.anchor = GridBagConstraints.FIRST_LINE_START;
        mainPanel.add(localizer.getJLabel("XFLD_FONT_SIZE", defaultFontSize), constraints);
        mainPanel.add(defaultFontSize, constraints);

        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_HEADER_FONT_SIZE", headerFontSize), constraints);
        mainPanel.add(headerFontSize, constraints);

        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_FONT", fontSelectionBox), constraints);
        mainPanel.add(fontSelectionBox, constraints);

        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_LOOK_AND_FEEL", lookAndFeelBox), constraints);
        mainPanel.add(lookAndFeelBox, constraints);

        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_LOG_TYPE", logTypeBox), constraints);
        mainPanel.add(logTypeBox, constraints);

        constraints.gridwidth = 1;
        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_DRAG_THRESHOLD", dragThresholdField), constraints);
        mainPanel.add(dragThresholdField, constraints);

        // A width of two lets the checkbox span both the label column and the field column, since
        // checkboxes have no separate label.
        constraints.gridwidth = 2;
        constraints.gridy++;

        mainPanel.add(accessibilityBox, constraints);

        constraints.gridwidth = 2;
        constraints.gridy++;

        mainPanel.add(scrollCustomPanelsBox, constraints);

        constraints.gridwidth = 2;
        constraints.gridy++;

        mainPanel.add(useInternalPanelsAsDefaultBox, constraints);

        constraints.gridwidth = 2;
        constraints.gridy++;

        mainPanel.add(debugBox, constraints);

        constraints.gridwidth = 2;
        constraints.gridy++;

        mainPanel.add(syncToFileTreeBox, constraints);

        constraints.gridwidth = 2;
        constraints.gridy++;

        mainPanel.add(showKPIWarningBox, constraints);

        // The width goes back to one so that the timeout labels and fields again sit in separate
        // columns.
        constraints.gridwidth = 1;
        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_TIMEOUT", connectTimeoutField), constraints);
        mainPanel.add(connectTimeoutField, constraints);

        constraints.gridwidth = 1;
        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_READ_TIMEOUT", readTimeoutField), constraints);
        mainPanel.add(readTimeoutField, constraints);
        
        constraints.gridwidth = 1;
        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_BREAKPOINT_TIMEOUT", breakPointTimeoutField), constraints);
        mainPanel.add(breakPointTimeoutField, constraints);
        
        constraints.gridwidth = 1;
        constraints.gridy++;

        mainPanel.add(localizer.getJLabel("XFLD_STATUS_FREQ", statusFrequencyField), constraints);
        mainPanel.add(statusFrequencyField, constraints);

        // The content pane has two rows: the settings panel, which absorbs all extra space, and
        // the OK/Cancel panel below it at its natural size.
        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints  contentConstraints = new GridBagConstraints();

        contentConstraints.gridx = 0;
        contentConstraints.gridy = 0;
        contentConstraints.weighty = 1d;
        contentConstraints.weightx = 1d;
        contentConstraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, contentConstraints);

        contentConstraints.gridx = 0;
        contentConstraints.gridy = 1;
        contentConstraints.weighty = 0d;
        contentConstraints.weightx = 0d;
        contentConstraints.fill = GridBagConstraints.NONE;
        // okPanel is inherited from WorkbenchOKCancelDialog.
        getContentPane().add(this.okPanel, contentConstraints);
    }

    public String getLookAndFeel(){
        // String.valueOf turns an empty selection into the text "null" instead of a null
        // reference.
        String        ret = String.valueOf(lookAndFeelBox.getSelectedItem());

        // Example: choosing "SAP" returns "Frog", while any installed look-and-feel name is
        // returned exactly as shown in the list.
        if (ret != null && ret.equals(FROG_MENU_NAME))
            ret = "Frog";

        return ret;
    }


    public void setLookAndFeel(String lf){

        // The match ignores case, so "frog" and "FROG" also select the FROG_MENU_NAME entry. Any
        // other name is passed to the combo unchanged.
        if ((lf != null) && (lf.equalsIgnoreCase("Frog"))){
            lookAndFeelBox.setSelectedItem(FROG_MENU_NAME);
        }
        else{
            lookAndFeelBox.setSelectedItem(lf);
        }
    }
    
    public String getLogType(){
        return String.valueOf(logTypeBox.getSelectedItem());
    }


    public void setLogType(String logType){
        logTypeBox.setSelectedItem(logType);
    }


   public int getFontSize(){
        // The value comes back as an int parsed by the numeric field.
        return defaultFontSize.getInt();
    }


    public int getHeaderFontSize()
	{
        return headerFontSize.getInt();
    }


    public void setFontSize(int val){
        defaultFontSize.setText(val);
        
    }

    public void setHeaderFontSize(int val)
	{
        headerFontSize.setText(val);
    }

    @Override
    protected boolean validateOK() {
        // Every OK is accepted, so no range check is made on the numeric fields before the dialog
        // closes.
        return true;
    }

    public void setAccessibility(boolean b){
        accessibilityBox.setSelected(b);
    }

    public boolean isAccessibility(){
        return accessibilityBox.isSelected();
    }

    /**
     * The drag threshold travels as raw text in both directions, with no parsing or unit
     * conversion.
     */
    public void setDragThreshold(String text) {
        dragThresholdField.setText(text);
    }

    public  String getDragThreshold() {
        return dragThresholdField.getText();
    }
    
    public void setConnectTimeout(String text)
	{
    	// If parsing fails, this stays 0: the error is logged and the field shows 0.
    	int timeout = 0;
    	
    	try{
        	timeout = ConversionUtil.stringToInteger(text);
        }
        catch (DataConversionException e){
            ConsoleLogger.error("ConnectTimeout Error: " + e.getMessage());
        }
        
    	// Milliseconds become whole seconds through integer division, so "30000" shows 30 and
    	// "1500" shows 1, which getConnectTimeout later returns as "1000".
    	if (timeout != 0)
    		timeout = timeout/1000;
        connectTimeoutField.setText(timeout);
    }

    public String getConnectTimeout()
	{
        // Seconds are multiplied back into milliseconds, so 30 becomes "30000". The product is an
        // int, so entries above 2147483 seconds wrap around.
        int timeout = connectTimeoutField.getInt();
        if (timeout != 0)
        	timeout = timeout * 1000;
        return String.valueOf(timeout);
    }
    
    public void setReadTimeout(String text)
	{
    	// Same millisecond-to-second conversion as setConnectTimeout: unparsable text is logged
    	// and shows 0, and values are truncated to whole seconds.
    	int timeout = 0;
    	
    	try{
    		timeout = ConversionUtil.stringToInteger(text);
        }
        catch (DataConversionException e){
            ConsoleLogger.error("ReadTimeout Error: " + e.getMessage());
        }

    	if (timeout != 0)
    		timeout = timeout/1000;
        readTimeoutField.setText(timeout);
    }

    public String getReadTimeout()
	{
        // Gives back milliseconds as a string, with the same int multiplication as
        // getConnectTimeout.
        int timeout = readTimeoutField.getInt();
        
        if (timeout != 0)
        	timeout = timeout * 1000;
        return String.valueOf(timeout);
    }

    public void setBreakPointTimeout(String text)
	{
    	// Same conversion and failure handling as setConnectTimeout, applied to the breakpoint
    	// timeout field.
    	int timeout = 0;
    	
    	try{
    		timeout = ConversionUtil.stringToInteger(text);
        }
        catch (DataConversionException e){
            ConsoleLogger.error("BreakPointTimeout Error: " + e.getMessage());
        }

    	if (timeout != 0)
    		timeout = timeout/1000;
    	
        breakPointTimeoutField.setText(timeout);
    }

    public String getBreakPointTimeout()
	{
        // The seconds value is returned as a millisecond string, so 5 becomes "5000".
        int timeout = breakPointTimeoutField.getInt();
        
        if (timeout != 0)
        	timeout = timeout * 1000;
        return String.valueOf(timeout);
    }

    /**
     * Unlike the timeouts, the polling frequency is stored as given, with no unit conversion.
     */
    public void setStatusPollingFrequency(String text) {
        statusFrequencyField.setText(text);
    }

    public void setStatusPollingFrequency(int val){
        statusFrequencyField.setText(val);
    }
    public String getStatusPollingFrequency() {
        // The value goes through getInt, so whatever text was set comes back as the text of the
        // parsed integer.
        return String.valueOf(statusFrequencyField.getInt());
    }


	public boolean shouldScrollCustomPanels()
	{
		// Each of the following boolean accessors reads or sets the selected state of exactly one
		// checkbox.
		return scrollCustomPanelsBox.isSelected();
	}
	
	public void setScrollCustomPanels(boolean val)
	{
		scrollCustomPanelsBox.setSelected(val);
	}
	
	public boolean shouldUseInternalPanels()
	{
		return useInternalPanelsAsDefaultBox.isSelected();
	}
	
	public void setUseInternalPanels(boolean val)
	{
		useInternalPanelsAsDefaultBox.setSelected(val);
	}

    public String getSelectedFont()
   	{
           // The items are the String face names loaded at construction, and the cast passes null
           // through when nothing is selected.
           return (String)fontSelectionBox.getSelectedItem();
    }
	
	public void setSelectedFont(String font){
        fontSelectionBox.setSelectedItem(font);
    }

	/**
	 * This checkbox is the one labelled with the logging text (XMIT_LOGGING).
	 */
	public boolean getDebugState(){
        return debugBox.isSelected();
    }

	public void setDebugState(boolean value){
        debugBox.setSelected(value);
    }
    
	public boolean getFileTreeSyncState(){
        return syncToFileTreeBox.isSelected();
    }
    
	public void setFileTreeSyncState(boolean value){
        syncToFileTreeBox.setSelected(value);
    }
    
	/**
	 * Returns whether the KPI warnings checkbox is ticked.
	 */
	public boolean getShowKPIWarnings(){
        return showKPIWarningBox.isSelected();
    }
    
	public void setShowKPIWarnings(boolean value){
        showKPIWarningBox.setSelected(value);
    }
    

}
