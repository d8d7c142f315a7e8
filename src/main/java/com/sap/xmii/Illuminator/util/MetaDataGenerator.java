/*
 * Builds arrays of MetaData column descriptors, either from parallel name and SQL type arrays or
 * from the keys of a map, where every column gets Types.CHAR.
 */
package com.sap.xmii.Illuminator.util;

import com.sap.xmii.Illuminator.common.MetaData;

import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

public class MetaDataGenerator
{
    public static MetaData[] generate( String[] colNames, int[] types )
    {
        MetaData[] metaData = null;
        // Are the arguments valid?
        if ((colNames == null) || (types == null)
                || (colNames.length != types.length))
        {
            // Null or mismatched-length arrays give null, not an empty array.
            return metaData;
        }
        
        metaData = new MetaData[colNames.length];
        for (int i = 0; i < colNames.length; ++i)
        {
            metaData[i] = new MetaData( colNames[i] );
            metaData[i].setSQLDataType( types[i] );
        }

        return metaData;
    }

    public static MetaData[] generate( Map props )
    {
        if (props == null)
            return null;

        MetaData[] metaData = new MetaData[props.size()];

        int index = 0;
        // Column order follows the map's iteration order and values are ignored; each key is cast
        // to String, so a non-String key throws ClassCastException.
        for (final Iterator i = props.entrySet().iterator(); i.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) i.next();
            metaData[index] = new MetaData( (String) entry.getKey() );
            metaData[index].setSQLDataType( Types.CHAR );
            index++;
        }

        return metaData;
    }
}
