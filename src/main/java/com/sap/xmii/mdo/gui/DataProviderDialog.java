/*
 * Shows a modal dialog for choosing a data provider file. The file loader's path field is
 * prefilled with the given provider, and every edit looks up the file's class and shows it in a
 * disabled type field. Only a Transaction or a query template class is shown by name; no class
 * shows <not found> and any other class shows <invalid>. getDataProvider returns the path text as
 * typed, whatever its type, because validateOK accepts every OK.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.FileLoaderPanel;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class DataProviderDialog extends WorkbenchOKCancelDialog {              	    
    
    private FileLoaderPanel loaderPanel;
    private JTextField typeField; //type of file    

    public DataProviderDialog(Frame parentFrame, String dataProvider) {
        super(parentFrame);        
        setTitle(localizer.getLabel("XTIT_DATA_PROVIDER"));
        setModal(true);
        prepareObjects();
        layoutObjects();         
        WorkbenchUtils.setInitialFocus(this, loaderPanel);
        boolean readonly = false;
        okPanel.getOKButton().setEnabled(!readonly);
        okPanel.getCancelButton().setEnabled(true);
        okPanel.getHelpButton().setEnabled(true);     
        loaderPanel.setClassType("MDODataSource");
        // The listener is added before the setText call below, so the prefilled path also gets its
        // type looked up.
        loaderPanel.getFilePathField().getDocument().addDocumentListener(new DocumentListener(){

            private void update(DocumentEvent e){
                try {
                    // The whole path text is read on each insert, remove or change, so every
                    // keystroke repeats the class lookup.
                    String txt = e.getDocument().getText(0, e.getDocument().getLength());
                    setFileClass(txt);
                } catch (BadLocationException ex) {
                    //nothing to do
                }
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            }

            public void insertUpdate(DocumentEvent e) {
                update(e);
            }

            public void removeUpdate(DocumentEvent e) {
                update(e);
            }

        });
        loaderPanel.getFilePathField().setText(dataProvider);
    }

    private void prepareObjects(){
        loaderPanel = new FileLoaderPanel(30,1);
        typeField = new JTextField(30);
        // Disabled so the field only displays what setFileClass writes into it.
        typeField.setEnabled(false);
    }

    private void layoutObjects(){
        setSize(600, 600);
        setResizable(true);
        setTitle(localizer.getLabel("XTIT_DATA_PROVIDER"));

        JPanel innerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        c.insets = ActionUtilities.largeSquareInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridy = 0;        
        c.weighty = .01;
        c.weightx = .01;        
        // The provider label and loader span three rows, so the type row below starts at gridy 3.
        c.gridheight = 3;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DATA_PROVIDER", loaderPanel), c);
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        innerPanel.add(loaderPanel,c);

        c.gridy += 3;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = .01;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeField), c);
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        innerPanel.add(typeField, c);

        getContentPane().add(innerPanel, BorderLayout.CENTER);
        getContentPane().add(okPanel, BorderLayout.PAGE_END);
    }

    /**
     * Returns the accepted class, or an empty string when the class is missing or is neither
     * Transaction nor a query template. The document listener discards the return value and relies
     * on the type field text.
     */
    private String setFileClass(String dataProvider) {
        String sClass = WorkbenchUtils.getFileClass(dataProvider);
        if (StringUtil.isNullOrEmpty(sClass)) {
            typeField.setText("<not found>");
            return "";
        } else if (!sClass.equals("Transaction")&&!TemplateType.isQueryTemplate(sClass)) {
            typeField.setText("<invalid>");
            return "";
        } else {
            typeField.setText(sClass);
            return sClass;
        }
    }

    /**
     * OK is accepted even while the type field shows <not found> or <invalid>.
     */
    @Override
    protected boolean validateOK() {
        return true;
    }

    /**
     * Returns the raw path text, not the class that was checked.
     */
    public String getDataProvider() {        
        return loaderPanel.getFilePathField().getText();
    }
}
