/*
 * A FolderInfo carrying a numeric path ID, which stays zero until setPathID is called, and whose
 * toString returns only the folder name.
 */
package com.sap.xmii.Illuminator.util;

public class ContentMapInfo extends FolderInfo
{
    private long pathID;

    public ContentMapInfo( String folderName, String path )
    {
        super( folderName, path );
    }

    public String toString()
    {
        return this.getFolderName();
    }

    public long getPathID()
    {
        return pathID;
    }

    public void setPathID( long pathID )
    {
        this.pathID = pathID;
    }
}
