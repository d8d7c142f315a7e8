/*
 * Keeps an ordered set of up to 128 column names, compared without regard to case, in a fixed
 * array where null marks an empty slot. processInput passes a request parameter map through the
 * inner TagEngine. TagEngine first places the values of keys like TagName.3 at that one-based
 * slot, then adds the values of plain TagName keys to free slots, and deletes each consumed key
 * from the caller's map. A value may hold several comma-separated names, each cut at a " (" suffix
 * and trimmed. getNames, toString and isMatch see the non-null slots compacted in slot order.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final class ColumnNames implements Serializable
{
    /**
     * Slot positions matter because indexed input targets them, and every loop below scans all 128
     * slots.
     */
    private String [] sTags = null;

    public ColumnNames()
    {
        sTags = new String[128];

        for (int i = 0; i < 128; i++)
        {
            sTags[i] = null;
        }
    }

    public int size()
    {
        int nCount = 0;
        for (int i = 0; i < 128; i++)
        {
            if (sTags[i]!= null)
            {
                nCount += 1;
            }
        }
        return nCount;
    }

    /**
     * Copies the non-null slots in slot order, closing gaps: names in slots 0 and 5 come back at
     * positions 0 and 1.
     */
    public String[] getNames()
    {
        String[] sCompactedTags = new String[this.size()];
        int nCount = 0;
        for (int i = 0; i < 128; i++)
        {
            if (sTags[i]!= null)
            {
                sCompactedTags[nCount] = sTags[i];
                nCount += 1;
            }
        }
        return sCompactedTags;
    }

    /**
     * Returns the one-based slot of the first case-insensitive match, or 0 when absent; for
     * example, a name in slot 4 gives 5.
     */
    public int getIndex(String name)
    {
        int index = 0;
        for (int i = 0; i < 128; i++)
        {
            if (sTags[i] != null)
            {
                if (sTags[i].equalsIgnoreCase(name))
                {
                   index = i + 1;
                   break;
                }
            }
        }
        return index;
    }

    public void removeName(String name)
    {
        for (int i = 0; i < 128; i++)
        {
            if (sTags[i] != null)
            {
                if (sTags[i].equalsIgnoreCase(name))
                {
                   sTags[i] = null;
                   break;
                }
            }
        }
    }

    /**
     * Takes a zero-based slot, unlike getIndex; values outside 0..127 are ignored.
     */
    public void removeIndex(int idx)
    {
        if (idx > -1 && idx < sTags.length)
        {
            sTags[idx] = null;
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("Tags:{");
        String[] sAllTags = this.getNames();
        for (int i = 0; i < sAllTags.length; i++)
        {
            sb.append(sAllTags[i]);
            if (i < sAllTags.length - 1)
            {
                sb.append(",");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    public void processInput(Map map)
    {
        TagEngine tagEngine = new TagEngine();
        tagEngine.handleInput(map, this);
    }

    public boolean contains(String name)
    {
        for (int i = 0; i < 128; i++)
        {
            if (sTags[i]!= null)
            {
                if (sTags[i].equalsIgnoreCase(name))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when the name is already present in any case or when all 128 slots are full;
     * otherwise fills the lowest empty slot.
     */
    public void addName(String name)
    {
        if (!this.contains(name))
        {
            for (int i = 0; i < 128; i++)
            {
                if (sTags[i] == null)
                {
                    sTags[i] = name;
                    return;
                }
            }
        }
    }
    
    /**
     * The index is one-based; outside 1..128 the method returns without a change. An absent name
     * overwrites whatever is at that slot. A name already present at another slot is moved here,
     * and its old slot gets the empty string, which is non-null and so still counts in size and
     * getNames.
     */
    private void addName(String name, int index)
    {
        if (index < 1 || index > 128)
        {
            return;
        }
        if (!this.contains(name))
        {
            sTags[index-1] = name;
        }
        else
        {
            int existingIdx = getIndex(name);
            if (index != existingIdx)
            {
                sTags[index-1] = name;
                sTags[existingIdx-1] = "";
            }
        }
    }
    
    public boolean isMatch(ColumnNames names)
    {
        return StringUtil.isMatch(this.getNames(), names.getNames());
    }

    private final class TagEngine
    {
        public TagEngine()
        {
        }

        /**
         * Indexed keys run first so their names take their slots before plain TagName values fill
         * the lowest free ones.
         */
        public void handleInput(Map map, ColumnNames columnnames)
        {
            processIndexedTagname(map, columnnames);
            processNonIndexedTagname(map, columnnames);
        }

        private void processIndexedTagname(Map map, ColumnNames columnnames)
        {
            ArrayList removals = new ArrayList();
            Set keys = map.keySet();
            Iterator keysIt = keys.iterator();
            while (keysIt.hasNext())
            {
                // Keys and values are cast to String, so the map must hold only strings.
                String key = (String) keysIt.next();
                String value = (String) map.get(key);

                int dotlocation = key.lastIndexOf(".");
                if (dotlocation >= 0)
                {
                    int index = 0;
                    try
                    {
                        // A suffix that is not a number leaves index 0, and both later calls then
                        // do nothing: addName rejects 0 and removeIndex gets -1.
                        String sIndex = key.substring(dotlocation + 1, key.length());
                        index = Integer.parseInt(sIndex);
                    } catch (Exception e)
                    {
                    }

                    String ShortKey = key.substring(0, dotlocation);
                    if (ShortKey.equalsIgnoreCase("TagName"))
                    {
                        // Keys are collected here and removed after the loop, because removing
                        // from the map while iterating its key set would break the iterator.
                        removals.add(key);
                        processTag(value, index, columnnames);
                    }
                }
            }

            Iterator removeIt = removals.iterator();
            while (removeIt.hasNext())
            {
                String key = (String) removeIt.next();
                map.remove(key);
            }
        }

        private void processNonIndexedTagname(Map map, ColumnNames columnnames)
        {

            ArrayList removals = new ArrayList();
            Set keys = map.keySet();
            Iterator keysIt = keys.iterator();
            while (keysIt.hasNext())
            {
                String key = (String) keysIt.next();
                String value = (String) map.get(key);

                if (key.equalsIgnoreCase("TagName"))
                {
                    removals.add(key);
                    processTag(value, columnnames);
                }
            }

            Iterator removeIt = removals.iterator();
            while (removeIt.hasNext())
            {
                String key = (String) removeIt.next();
                map.remove(key);
            }
        }

        /**
         * Every comma piece targets the same slot, so with distinct new names the last piece wins:
         * TagName.2 set to "A,B" leaves B in slot 1. An empty value clears that slot.
         */
        private void processTag(String name, int index, ColumnNames columnnames)
        {
            String[] array = AdjustforCommas(name);
            int length = array.length;
            for (int i = 0; i < length; i++)
            {
                String tagname = array[i];
                // Cuts from the first " (" only when it is not at the start, so "Temp (degC)"
                // becomes "Temp", while " (x)" is kept and then trimmed to "(x)".
                int end = tagname.indexOf(" (");
                if (end > 0)
                {
                    tagname = tagname.substring(0, tagname.indexOf(" ("));
                }

                String val = tagname.trim();
                if (!StringUtil.isNullOrEmpty(val))
                {
                    columnnames.addName(val, index);
                }
                else 
                {
                	columnnames.removeIndex(index-1);
                }
            }
        }

        private void processTag(String name, ColumnNames columnnames)
        {
            String[] array = AdjustforCommas(name);
            int length = array.length;
            for (int i = 0; i < length; i++)
            {
                String tagname = array[i];
                int end = tagname.indexOf(" (");
                if (end > 0)
                {
                    tagname = tagname.substring(0, tagname.indexOf(" ("));
                }

                String val = tagname.trim();
                if (val != null && !val.equals(""))
                {
                    columnnames.addName(val);
                }
            }
        }

        /**
         * Splits only when the first comma is past position 0: "A,,B" yields A and B, while ",A"
         * stays one name. Pieces are not trimmed here.
         */
        private String[] AdjustforCommas(String name)
        {
            ArrayList list = new ArrayList();
            int end = name.indexOf(",");
            if (end > 0)
            {
                StringTokenizer st = new StringTokenizer(name, ",");
                Object elem;
                while (st.hasMoreTokens())
                {
                    elem = st.nextElement();
                    if (((String) elem).length() > 0)
                    {
                        list.add(elem);
                    }
                }
            }
            else
            {
                list.add(name);
            }
            // copy into a string array
            int size = list.size();
            String[] tempNames = new String[size];
            for (int i = 0; i < size; i++)
            {
                tempNames[i] = (String) list.get(i);
            }
            return tempNames;
        }
    }
}
