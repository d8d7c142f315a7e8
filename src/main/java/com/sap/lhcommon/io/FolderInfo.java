package com.sap.lhcommon.io;

/**
 * A folder of the content tree, known by its name and its path ("Project/WEB/Styles") and those of
 * its parent folder. A top folder (a project) has an empty parent name and path.
 */
public class FolderInfo
{
    public String FolderName;
    public String FolderPath;
    public String ParentFolderName;
    public String ParentFolderPath;

    /**
     * Takes the names apart from the full path: the last "/" segment is the folder name, the
     * segment before it the parent name, and the path up to the last "/" the parent path.
     */
    public FolderInfo(String fullPath)
    {
        String path = fullPath == null ? "" : fullPath;
        while (path.endsWith("/") && path.length() > 1)
        {
            path = path.substring(0, path.length() - 1);
        }
        this.FolderPath = path;
        int last = path.lastIndexOf('/');
        this.FolderName = path.substring(last + 1);
        this.ParentFolderPath = last < 0 ? "" : path.substring(0, last);
        this.ParentFolderName = this.ParentFolderPath.substring(this.ParentFolderPath.lastIndexOf('/') + 1);
    }

    public FolderInfo(String folderName, String parentFolderName, String folderPath, String parentFolderPath)
    {
        this.FolderName = folderName;
        this.ParentFolderName = parentFolderName;
        this.FolderPath = folderPath;
        this.ParentFolderPath = parentFolderPath;
    }

    @Override
    public String toString()
    {
        return FolderName;
    }
}
