/*
 * Pastes the system clipboard into whichever Swing component fired the action. actionPerformed
 * first turns the clipboard into an array of values, taking an object array flavor if one is
 * offered and otherwise a string split on commas. It then picks a branch by the event source's
 * type. Lists and color-context tables get one entry per value, while text fields, other text
 * components and plain tables get the values joined by WorkbenchUtils.arrayToString. setAllowPaste
 * gates the whole action.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.DBColumnListModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.ColorContextTable;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext.ColorContextTableAction;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

public class PasteAction extends AbstractAction
{
    /**
     * Defaults to true, so an instance pastes until setAllowPaste(false) is called; when false,
     * actionPerformed logs and returns before reading the clipboard.
     */
    private boolean allowPaste = true;
    
    /**
     * Sets if pasting in this specific component is allowed.
     * 
     * @param val set if paste is allowed in this component or not.
     */
    public void setAllowPaste( boolean val )
    {
        allowPaste = val;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed( ActionEvent e ) 
    {
        if( !allowPaste )
        {
            ConsoleLogger.debug( "This component is not configured to paste." );
            return;
        }
        
        // Stays null unless a supported flavor is read without error; a null array at the end
        // means nothing is pasted.
        Object values[] = null;
        try
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable clipData = clipboard.getContents( clipboard );
        	
            if( ( clipData != null ) )
            {
                // The array flavor is tried first, so when the clipboard offers both, the object
                // array wins over its string form.
                if( clipData.isDataFlavorSupported( ObjectTransferable.ArrayFlavor ) )
                {
                    values = ( Object[] )clipData.getTransferData( ObjectTransferable.ArrayFlavor );
                }
                else if( clipData.isDataFlavorSupported( DataFlavor.stringFlavor ) )
                {
                    String pasteString = null;
                    pasteString = ( String )clipData.getTransferData( DataFlavor.stringFlavor );
                
                    /*
                     * If there is a comma in the string (indicating multiple values), split the string into
                     * individual tokens.  Otherwise, this is just a single value.
                     */
                    if( pasteString.indexOf( "," ) > -1 )
                    {
                        // String.split keeps inner empty strings but drops trailing ones: "a,,b,"
                        // gives ["a", "", "b"].
                        values = pasteString.split( "," );
                    }
                    else
                    {
                        values = new Object[] { pasteString };
                    }
                }
            }
        }
        catch( Exception ex )
        {
        	// A failed read or cast happens before any assignment, so values stays null and the
        	// paste does nothing beyond this log.
        	ConsoleLogger.error( ex );
        }

        if( values != null )
        {
            if( e.getSource() instanceof JList )
            {
                JList sourceList = ( JList )e.getSource();
                ListModel model = sourceList.getModel();
                
                int n = values.length;
                // Each value is added and then selected with scrolling, so after pasting "A,B"
                // both entries are present and B is left selected.
                for(int i=0;i<n;i++)
                {
                    String value = WorkbenchUtils.getStringForObject( values[ i ] );
                    
                    if( model instanceof WorkbenchListModel )
                    {
                        /*
                         * Default check for WorkbenchListModel
                         */
                        ( ( WorkbenchListModel )model ).add( value );
                    }
                    else if( model instanceof DefaultListModel )
                    {
                        ( ( DefaultListModel )model ).addElement( value );
                    }
                    else if( model instanceof DBColumnListModel )
                    {
                        ( ( DBColumnListModel )model ).add( value );
                    }
                    else
                    {
                        // An unsupported model only logs; the loop carries on with the next value.
                        ConsoleLogger.error( "Can't paste: " + model.getClass().getName() );
                    }
                    sourceList.setSelectedValue( value, true );
                }
            }
            else if( e.getSource() instanceof CustomTextArea )
            {
                ( ( CustomTextArea )e.getSource() ).insertOrOverwrite( WorkbenchUtils.arrayToString( values ) );
            }
            else if( e.getSource() instanceof JTextField )
            {
                ( ( JTextField )e.getSource() ).setText( WorkbenchUtils.arrayToString( values ) );
            }
            else if( e.getSource() instanceof JTextComponent )
            {
                // JTextField is tested first because it is also a JTextComponent: a field has its
                // text replaced, while any other text component has the joined values appended to
                // the end of its text, not at the caret.
                String val = ( ( JTextComponent )e.getSource() ).getText();
                ( ( JTextComponent )e.getSource() ).setText( val + WorkbenchUtils.arrayToString( values ) );
            }
            else if( e.getSource() instanceof ColorContextTable )
            {
                ColorContextTable table = ( ColorContextTable )e.getSource();
                // The selection is read once before the loop, so every value is inserted relative
                // to the same row and column.
                int selectedRow = table.getSelectedRow();
                int selectedColumn = table.getSelectedColumn();
                int n = values.length;
                for(int i=0;i<n;i++)
                {
                    String newColumnName = WorkbenchUtils.getStringForObject( values[ i ] );
                    ColorContextTableAction.performAction( table, selectedRow, selectedColumn, ColorContextTableAction.INSERT_COLUMN, newColumnName );
                }
            }
            else if( e.getSource() instanceof JTable )
            {
                JTable table = ( JTable )e.getSource();
                int selectedRow = table.getSelectedRow();
                int selectedColumn = table.getSelectedColumn();
                // getSelectedRow and getSelectedColumn return -1 when nothing is selected, and the
                // paste is then dropped; otherwise all values go into the one cell as a single
                // joined string.
                if( selectedRow > -1 && selectedColumn > -1 )
                {
                    table.getModel().setValueAt( WorkbenchUtils.arrayToString( values ), selectedRow, selectedColumn );
                }
            }
        }
    }
}
