/*
 * Adapts a map from names to variant values into a two-column Swing table of name and value,
 * rebuilding the row order on every access by copying the map's entries into an array, so a row
 * index only holds while the map is unchanged. The limitToStringValue flag, set at construction,
 * decides whether the value column is shown and edited as plain text or handed to the table as a
 * variant object and kept read-only. Edits, puts and removes change the held map in place and then
 * fire a table event so attached views refresh.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class MapTableModel extends AbstractTableModel
{
    /**
     * Header labels are looked up once, when the model is created.
     */
    private String[]                            cols = { Workbench.getLocalizer().getLabel("XCOL_NAME"), Workbench.getLocalizer().getLabel("XCOL_VALUE") };
    /**
     * Held by reference: the map constructor and setMap keep the caller's map, so every edit here
     * changes that map, and getMap returns the same object.
     */
    private Map<String, PrimitiveVariantData>   model            = null;
    private boolean                             limitToStringValue   = false;

    public MapTableModel()
    {
        this( false );
    }

    public MapTableModel( boolean limitToString )
    {
        this.model = new HashMap<String, PrimitiveVariantData>();
        this.limitToStringValue = limitToString;
    }

    public MapTableModel( Map<String, PrimitiveVariantData> map, boolean limitToString )
    {
        this.model = map;
        this.limitToStringValue = limitToString;
    }


    /**
     * The value column's class follows the flag, so a JTable picks its renderer and editor by
     * String in string mode and by VariantData otherwise.
     */
    @Override
    public Class<?> getColumnClass( int columnIndex )
    {
        if ( columnIndex == 0 )
        {
            return String.class;
        }
        else
        {
            // text field for column 1
            if ( this.limitToStringValue )
            {
                return String.class;
            }
            else
            {
                return VariantData.class;
            }
        }
    }



    public int getColumnCount()
    {
        return this.cols.length;
    }

    @Override
    public String getColumnName( int columnIndex )
    {
        return this.cols[columnIndex];
    }

    public int getRowCount()
    {
        return this.model.size();
    }

    public Map<String, PrimitiveVariantData> getMap()
    {
        return this.model;
    }

    public Object getValueAt( int rowIndex, int columnIndex )
    {
        // Rows follow the map's iteration order at this moment; the key is shown trimmed, though
        // keys stored through setValueAt or setStringMap may still carry whitespace.
        Map.Entry<String, PrimitiveVariantData> entries[] = this.model.entrySet().toArray( new Map.Entry[]
            {} );
        if ( columnIndex == 0 )
        {
            return entries[rowIndex].getKey().trim();
        }
        else
        {
            PrimitiveVariantData variant = entries[rowIndex].getValue();
            if ( this.limitToStringValue )
            {
                try
                {
                    return variant.stringValue();
                }
                catch ( DataConversionException e )
                {
                    // A value that cannot convert is shown as empty text rather than failing the
                    // paint.
                    ConsoleLogger.error( e );
                    return "";
                }
            }
            else
            {
                return variant;
            }
        }
    }

    /**
     * Names are always editable; values only in string mode, matching the String class reported by
     * getColumnClass.
     */
    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        if ( columnIndex == 0 )
        {
            return true;
        }
        else
        {
            if ( this.limitToStringValue )
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    @Override
    public void setValueAt( Object value, int rowIndex, int columnIndex )
    {
        Map.Entry[] entries = this.model.entrySet().toArray( new Map.Entry[] {} );
        if ( columnIndex == 0 )
        {
            // Renaming keeps the old value, drops the old key and reinserts under the new text; a
            // null name just deletes the row, and a name equal to another key overwrites it, e.g.
            // renaming row a to b with rows a and b leaves one row b holding a's value.
            Object val = entries[rowIndex].getValue();
            this.model.remove( entries[rowIndex].getKey() );
            if ( value != null )
            {
                // The raw entry array loses the value type, so a stored value that is not a
                // PrimitiveVariantData is wrapped, falling back to an empty variant if wrapping
                // fails.
                if ( val instanceof PrimitiveVariantData )
                {
                    this.model.put( String.valueOf( value ), (PrimitiveVariantData) val );
                }
                else
                {
                    try
                    {
                        this.model.put( String.valueOf( value ), new PrimitiveVariantData( val ) );
                    }
                    catch ( DataConversionException e )
                    {
                        this.model.put( String.valueOf( value ), new PrimitiveVariantData() );
                    }
                }
            }
        }
        else
        {
            if ( value instanceof PrimitiveVariantData )
            {
                // Calling setValue on an entry taken from entrySet writes into the map itself, so
                // no put is needed.
                entries[rowIndex].setValue( value );
            }
            else
            {
                try
                {
                    entries[rowIndex].setValue( new PrimitiveVariantData( value ) );
                }
                catch ( DataConversionException e )
                {
                    ConsoleLogger.error( e );
                    // If conversion fails, the raw value is stored as is.
                    entries[rowIndex].setValue( value );
                }
            }
        }
        super.fireTableDataChanged();

    }

    /**
     * Keys are trimmed so typed surrounding spaces do not create a second entry for the same name.
     */
    public void put( String key, VariantData value )
    {
        key = key.trim();
        this.model.put( key, value );
        super.fireTableDataChanged();
    }

    /**
     * The text is wrapped in a VariantData; unlike the other put, this fires a structure change.
     */
    public void put( String key, String value )
    {
        key = key.trim();
        this.model.put( key, new VariantData( value ) );
        super.fireTableStructureChanged();
    }

    public void remove( String key )
    {
        key = key.trim();
        this.model.remove( key );
        super.fireTableStructureChanged();
    }

    /**
     * The index is resolved through the key set's order; out-of-range values such as -1 are
     * ignored.
     */
    public void remove( int idx )
    {
        Object[] keys = this.model.keySet().toArray( new Object[] {} );

        if ( idx > -1 && idx < keys.length )
        {
            this.remove( (String) keys[idx] );
        }
    }

    public boolean isLimitToStringValue()
    {
        return this.limitToStringValue;
    }

    public void setMap( Map<String, PrimitiveVariantData> queryParamMap )
    {
        this.model = queryParamMap;
        super.fireTableDataChanged();
    }

    /**
     * Builds a new map rather than keeping the caller's, so later edits do not reach it; a null
     * argument leaves an empty table.
     */
    public void setStringMap( Map<String, String> r_customProperties )
    {
        this.model = new HashMap<String, PrimitiveVariantData>();
        if ( r_customProperties != null )
        {
            Iterator<Map.Entry<String, String>> iter = r_customProperties.entrySet().iterator();
            while ( iter.hasNext() )
            {
                Map.Entry<String, String> entry = iter.next();
                this.model.put( entry.getKey(), new PrimitiveVariantData( entry.getValue() ) );
            }
        }
        super.fireTableDataChanged();
    }

    /**
     * Returns a fresh copy; a value that fails to convert is stored as "<error>" so its key is
     * never dropped.
     */
    public Map<String, String> getStringMap()
    {
        Map<String, String> stringMap = new HashMap<String, String>();
        Iterator<Map.Entry<String, PrimitiveVariantData>> iter = this.model.entrySet().iterator();
        while ( iter.hasNext() )
        {
            Map.Entry<String, PrimitiveVariantData> entry = iter.next();
            try
            {
                stringMap.put( entry.getKey(), entry.getValue().stringValue() );
            }
            catch ( DataConversionException e )
            {
                stringMap.put( entry.getKey(), "<error>" );
                ConsoleLogger.error( e );
            }
        }
        return stringMap;
    }
}
