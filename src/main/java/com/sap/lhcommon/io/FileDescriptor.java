package com.sap.lhcommon.io;

import java.io.File;

/**
 * The name, path and modification time of a file found in a folder listing.
 */
public class FileDescriptor
{
    private final String name;
    private final String path;
    private final long modified;

    public FileDescriptor(File file)
    {
        this.name = file.getName();
        this.path = file.getPath();
        this.modified = file.lastModified();
    }

    /** The file name without its folder. */
    public String getName()
    {
        return name;
    }

    /** The path of the file, its folder included. */
    public String getPath()
    {
        return path;
    }

    /** The time of the last change, in milliseconds since 1970. */
    public long getModified()
    {
        return modified;
    }
}
