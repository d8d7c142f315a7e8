/*
 * Extends the JRA function dialog with a choice between standard and transactional RFC, stored as
 * the static input TYPERFC. It also generates sample request and response documents for the chosen
 * function. load and saveData run the parent's handling first, then read or write the combo index.
 * generate resolves the source session's configuration and asks JraActions for the documents.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.executables.actions.sap.JraActions;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.storage.connections.RFCTypes;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SAPJRAFunctionCallDialog extends SAPJRAFunctionDialog {

    /**
     * Items are standard, then transactional, so the selected index is the value saved as TYPERFC.
     */
    private JComboBox rfcTypeComboBox;
    private Localizer localizer=null;

    public SAPJRAFunctionCallDialog() {
    	localizer = Workbench.getLocalizer();
        String[] rfcTypes = {localizer.getLabel(RFCTypes.STANDARD.getName()),localizer.getLabel(RFCTypes.TRANSACTIONAL.getName())};
            rfcTypeComboBox =new JComboBox(rfcTypes);
    }

    /**
     * Adds the RFC type label and combo on row 5 of the web service panel after the parent has
     * built it. With gridx relative, the label and combo sit side by side, and the combo takes
     * most of the extra width.
     */
    protected void buildLayout()
    {
       super.buildLayout();
      JPanel webServicePanel = getWebServicePanel();
      		GridBagConstraints e = new GridBagConstraints();
     		 e.gridy = 5;
      		e.weightx = 0.1D;
      		e.fill = GridBagConstraints.NONE;
      		e.anchor = GridBagConstraints.WEST;
      		webServicePanel.add(localizer.getJLabel("XFLD_SAP_RFC_TYPE",rfcTypeComboBox), e);
      		e.weightx = 0.9D;
      		webServicePanel.add(rfcTypeComboBox, e);
     }
	
	

    protected void load() {
         
        super.load();
        IActionConfiguration config = getConfiguration();
       	if( rfcTypeComboBox != null) {
		// The stored value is used directly as the combo index, matching what saveData writes. A
		// value that cannot be read as an integer falls back to the standard type, and no stored
		// value leaves the combo's first item selected.
		VariantData typeRfc  = config.getStaticInput("TYPERFC");	
		if(typeRfc != null ){
            		int value = RFCTypes.STANDARD.value();
            		try {
				value = typeRfc.intValue();
				} catch(DataConversionException ex){
				ConsoleLogger.warn("Unable to determine rfctype, default to standard");
				}
            	rfcTypeComboBox.setSelectedIndex(value);
		}
	}
    }

    
	
	protected void saveData() {
		super.saveData();
		int rfcType =-1;
		rfcType = rfcTypeComboBox.getSelectedIndex();
		IActionConfiguration config = getConfiguration();
		config.setStaticInput("TYPERFC",new VariantData(rfcType));	
	}
    
	
    /**
     * Returns true only when the session configuration named by SourceSession is found and at
     * least two documents come back; the first is stored as Request and the second as Response.
     * Missing Function or SourceSession inputs become empty strings. The transaction and step are
     * passed only when the configuration is a NewActionWrapper; otherwise they are null.
     */
    public boolean generate(IActionConfiguration configuration) {
        boolean result = false;
        try {
            VariantData temp = configuration.getStaticInput("Function");
            String function = "";
            if (temp != null) {
                function = temp.stringValue();
            }
            temp = configuration.getStaticInput("SourceSession");
            String source = "";
            if (temp != null) {
                source = temp.stringValue();
            }
            Transaction transaction = null;
            Step currentStep = null;
            if(configuration instanceof NewActionWrapper){
                transaction = ((NewActionWrapper)configuration).getCurrentTransaction();
                currentStep = ((NewActionWrapper)configuration).getCurrentStep();                
            }
            
            IActionConfiguration sessionconfig = configuration.lookupConfiguration(source);
            if (sessionconfig != null) {
                XMLDataType[] docs = JraActions.generateSampleDocument(transaction, (Action)currentStep, 
                                                                       configuration, sessionconfig, function, true);
                if (docs != null && docs.length >= 2) {
                    configuration.setStaticInput("Request", 
                                                 new VariantData(docs[0]));
                    configuration.setStaticInput("Response", 
                                                 new VariantData(docs[1]));
                    result = true;
                }
            }
        } catch (Throwable t) {
            // Any failure, errors included, is shown in a dialog and the configuration is cleared;
            // the method then returns false.
            String message = Workbench.getLocalizer().getError("UNKNOWN_ERROR", 
                                                               t.getMessage());
            WorkbenchOptionPane.showErrorDialog(this, message, 
                                                Workbench.getLocalizer().getLabel("XTIT_JRA_FUNCTION"));
            clear(configuration);
        }
        return result;
    }
}
