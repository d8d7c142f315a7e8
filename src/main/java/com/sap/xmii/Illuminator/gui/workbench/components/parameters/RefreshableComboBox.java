/*
 * Pairs a combo box with a Refresh button in one panel. Pressing the button passes the combo box's
 * current selection to the owning Parameter's refreshComponents. setValues replaces the choices
 * wholesale by installing a new model. getComboBox exposes the combo box to callers that need its
 * listeners or selection.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.Parameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class RefreshableComboBox extends JPanel
{
    private JComboBox comboBox;
    private Parameter parentParameter;
    private JButton refreshButton;
    
    public RefreshableComboBox( Parameter parentParameter )
    {
        this.parentParameter = parentParameter;
        
        comboBox = new WorkbenchComboBox();
        
        refreshButton = new JButton( new RefreshAction() );

        setLayout( new GridBagLayout() );
        
        // The combo box takes all extra horizontal space while the button keeps its preferred
        // size; both get two pixels of inset on the left and right.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets( 0, 2, 0, 2 );
        
        c.gridx = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add( comboBox, c );
        
        c.gridx = 1;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        add( refreshButton, c );
    }
    
    private class RefreshAction extends AbstractAction
    {
        public RefreshAction()
        {
            // The button label is looked up from the localizer under the key XBUT_REFRESH.
            putValue( NAME, Workbench.getLocalizer().getLabel( "XBUT_REFRESH" ) );
        }

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed( ActionEvent e )
        {
            // Pass the current selection of the combo box on to the parameter's refresh.
            Object selectedItem = comboBox.getSelectedItem();
            
            // The selection passed on may be null when the combo box is empty or nothing is
            // selected.
            parentParameter.refreshComponents( selectedItem );
        }
    }
    
    public void setValues( Object vals[] )
    {
        // A fresh DefaultComboBoxModel discards the previous items; for a non-empty array it
        // starts with the first element selected.
        comboBox.setModel( new DefaultComboBoxModel( vals ) );
    }
    
    public JComboBox getComboBox()
    {
        return comboBox;
    }
}
