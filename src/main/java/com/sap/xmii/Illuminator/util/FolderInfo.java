package com.sap.xmii.Illuminator.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FolderInfo implements Serializable
{
    private String folderName;

    private String path;

    /**
     * Never null; created in the constructor.
     */
    private List<FolderInfo> children;

    /**
     * Constructs a new folder info object with the clear name and the path name
     * of a folder.
     * 
     * @param folderName
     * @param path
     */
    public FolderInfo( String folderName, String path )
    {
        this.children = new ArrayList<FolderInfo>();
        this.folderName = folderName;
        this.path = path;
    }

    /**
     * Returns the folder's clear name.
     * 
     * @return
     */
    public String getFolderName()
    {
        return folderName;
    }

    /**
     * Returns the folder's path name.
     * 
     * @return
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns true if this folder has children.
     * 
     * @return
     */
    public boolean hasChildren()
    {
        // True when at least one child has been added.
        return children.size() > 0;
    }

    /**
     * Returns this folder's children list. Be carefull with the returned value.
     * 
     * @return
     */
    public List<FolderInfo> getChildren()
    {
        // Returns the live list; changes by callers change this folder.
        return children;
    }

    public void addChild( FolderInfo child )
    {
        children.add( child );
    }

    /**
     * Returns whether this folder is a WEB folder.
     * 
     * @return
     */
    public boolean isWebFolder()
    {
        // Checks only the second '/'-separated part, so "/WEB/x" splits to "", "WEB", "x" and is a
        // WEB folder.
        String[] splitFolder = folderName.split( "/" );

        if (( splitFolder.length >= 2 ) && ( splitFolder[1].equals( "WEB" ) ))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Creates a string representation of the folder.
     * 
     * @return
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "FolderInfo" );
        buf.append( "[folderName=" ).append( folderName );
        buf.append( ",path=" ).append( path );
        buf.append( ",children=" ).append( children.size() );
        buf.append( ']' );

        return buf.toString();
    }
}
