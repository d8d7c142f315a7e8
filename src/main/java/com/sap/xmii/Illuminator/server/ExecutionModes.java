/*
 * Defines the six execution mode names that ETCQueryEngine compares request modes against, and
 * records one of them as the current mode after a case-insensitive match.
 */
package com.sap.xmii.Illuminator.server;

public class ExecutionModes
{
	public static final String HISTORY_MODE = "History";
	public static final String HISTORY_EVENT_MODE = "HistoryEvent";
	public static final String TAGLIST_MODE = "TagList";
	public static final String GROUPLIST_MODE = "GroupList";
	public static final String CURRENT_MODE = "Current";
	public static final String STATISTICS_MODE = "Statistics";
	
	private static String[] sModes = {HISTORY_MODE, HISTORY_EVENT_MODE, TAGLIST_MODE, GROUPLIST_MODE, CURRENT_MODE, STATISTICS_MODE};
    private String sCurrentMode;

    /**
     * On a match the canonical spelling is stored, so "history" becomes "History". With no match,
     * false is returned and the current mode is left unchanged.
     */
    public boolean setModeType(String mode) 
    {
        boolean isSupported = false;
        int max = sModes.length;
        for (int i = 0; i < max; i++) 
        {
            String curKey = sModes[i];
            if (mode.equalsIgnoreCase(curKey)) 
            {
                sCurrentMode = curKey;
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }
    
    public String getCurrentMode()
    {
    	return sCurrentMode;
    }
    
    /**
     * Gives the position in sModes, or -1 for null or an unknown name; for example "TagList" gives
     * 2.
     */
    private static int getModeType(String mode) {
        int index = -1;
        int max = sModes.length;
        if(mode != null){
			for (int i = 0; i < max; i++) 
			{
				String curKey = sModes[i];
				if (mode.equalsIgnoreCase(curKey)) 
				{
					index = i;
					break;
				}
			}
        }
        return index;
    }
    
    /**
     * The shared static array itself is returned, so a change made by the caller alters the list
     * for every instance.
     */
    public String[] getOutputModes()
    {
        return sModes;
    }
    
    /**
     * Cloning is refused for every instance.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }
}
