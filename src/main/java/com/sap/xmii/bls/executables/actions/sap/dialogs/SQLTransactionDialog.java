/*
 * Provides the configuration dialog that selects which named SQL transaction an action uses. load
 * builds the layout, fills the dropdown from the configuration's accompaniment data and then
 * selects the stored "SQLTransaction" name. saveData writes the current selection back under that
 * same key as a string.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SQLTransactionDialog extends BaseConfigurationDialog {
	
    private static final long serialVersionUID = 1L;
    
    /**
     * The choices come from accompaniment data on the configuration, not from a fixed list.
     */
    private JComboBox   sqlTransaction      = new JComboBox();            // SQLTransactions to run query on
    
    public SQLTransactionDialog(){
        super(450, 150, "");
    }
    
    /**
     * If the stored value cannot be converted, the DataConversionException is logged and the
     * dialog keeps the filled list with no stored selection applied.
     */
    protected void load()
    {
        buildLayout();
        try
        {
            IActionConfiguration configuration = getConfiguration();            
            // populate dropdown with the available SQL transactions
            DialogUtil.populateAccompanimentDataList(configuration, "689f3b71-d864-11e0-ac14-ead40a34a4aa", sqlTransaction);
            sqlTransaction.setSelectedItem(configuration.getStaticInput("SQLTransaction").stringValue());
        }
        catch (DataConversionException dce)
        {
            ConsoleLogger.error("Unable to load dialog data", dce);
        }
    }
    
    protected void saveData()
    {
        IActionConfiguration configuration = getConfiguration();
        // A null selection is saved as the text "null" by String.valueOf.
        configuration.setStaticInput("SQLTransaction", new VariantData(String.valueOf(sqlTransaction.getSelectedItem())));
    }
    
    private void buildLayout()
    {
        JPanel transactionPanel = new GroupPanel(new GridBagLayout());
        transactionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SQL_TRANSACTION_DETAILS")));
        
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        // Label and combo share row 0 in successive columns. Only the combo gets horizontal weight
        // and fill, so it takes the extra width.
        transactionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_SQL_TRANSACTION", sqlTransaction), c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        transactionPanel.add(sqlTransaction, c);
        
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1;
        d.weighty = 1;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(transactionPanel, d);
        
        d.gridy = 1;
        d.weighty = 0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        BaseConfigurationDialog.createOKCancelPanel(this, d);
    }
}
