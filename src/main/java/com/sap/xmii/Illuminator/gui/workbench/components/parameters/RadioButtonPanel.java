/*
 * Shows a row of mutually exclusive radio buttons, one for each supplied value, all held in a
 * single ButtonGroup. A DescribedItem value gets a DescribedItemRadioButton, and any other value
 * gets a JRadioButton labelled with String.valueOf. Selection is read and set through the group,
 * and listener calls are forwarded to each button in it.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.applet.dialogs.DescribedItem;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RadioButtonPanel extends JPanel
{
    /**
     * Created once in the constructor; the selection and listener methods walk this group rather
     * than the panel's components.
     */
    private ButtonGroup radioButtonGroup = null;
    
    public RadioButtonPanel( Object selectableValues[] )
    {
        radioButtonGroup = new ButtonGroup();
        
        setupButtonPanel( selectableValues );
    }
    
    public void setupButtonPanel( Object selectableValues[] )
    {
        // removeAll clears the panel's components before FlowLayout lays the new buttons out left
        // to right; a null array leaves the panel empty.
        removeAll();
        
        setLayout( new FlowLayout() );
            
        if( selectableValues != null )
        {
	        int n = selectableValues.length;
	        for(int i=0;i<n;i++)
	        {
                JRadioButton button = null;
                if( selectableValues[ i ] instanceof DescribedItem )
                {
                    button = new DescribedItemRadioButton( ( DescribedItem )selectableValues[ i ] );
                } 
                else
                {
                    button =  new JRadioButton( String.valueOf( selectableValues[ i ] ) );
                }
	            
	            radioButtonGroup.add( button );
	            add( button );
	        }
        }
    }
    
    public Object getSelectedValue()
    {
        // Returns the action command of the selected button, a String rather than the original
        // object; with no selection it returns null.
        ButtonModel selection = radioButtonGroup.getSelection();
        return selection == null ? null : selection.getActionCommand();
    }
    
    public void setSelectedValue( Object obj )
    {
    	Enumeration<AbstractButton> e = radioButtonGroup.getElements();
    	while( e.hasMoreElements() )
    	{
    		AbstractButton button = e.nextElement();
    		if( button instanceof DescribedItemRadioButton )
    		{
    			DescribedItem buttonItem = ((DescribedItemRadioButton)button).getDescribedItem();
    			// A DescribedItem button matches by the item's equals. Any other button compares
    			// obj with its action command, which falls back to the button's label when none
    			// was set, so a plain value must be passed in its String form. For example, the
    			// string "5" matches but Integer 5 does not. If several buttons match, the group
    			// keeps the last one selected.
    			if( buttonItem.equals( obj ) )
    			{
    		        radioButtonGroup.setSelected( button.getModel(), true );
    			}
    		}
    		else if( obj.equals( button.getActionCommand() ) )
    		{
    	        radioButtonGroup.setSelected( button.getModel(), true );
    		}
    	}	
    }
    
    public void removeActionListener( ActionListener actionListener )
    {
        Enumeration<AbstractButton> e = radioButtonGroup.getElements();
        while( e.hasMoreElements() )
        {
        	AbstractButton button = e.nextElement();
        	button.removeActionListener( actionListener );
        }
    }
    
    /**
     * Only buttons already in the group receive the listener, so this must be called after
     * setupButtonPanel to reach the buttons it creates.
     */
    public void addActionListener( ActionListener actionListener )
    {
        Enumeration<AbstractButton> e = radioButtonGroup.getElements();
        while( e.hasMoreElements() )
        {
        	AbstractButton button = e.nextElement();
        	button.addActionListener( actionListener );
        }
    }
}
