package com.sap.lhcommon.util;

/**
 * Checks the local file paths that users name (in actions, queries and the catalog) before they
 * are read or written.
 */
public interface IFileSystemAccess
{
    /**
     * Brings a user-given path into the form of this system: a file: URL prefix is removed,
     * separators become the platform's and "." segments are dropped. ".." segments stay, so that
     * the check can see them. Null gives null.
     */
    String checkAndCorrectFilePath(String path);

    /**
     * True when the path may be accessed: it is not empty and does not climb out of a folder
     * through "..".
     */
    boolean isFilePathAccessAllowed(String path);

    /**
     * True when the path may be accessed and lies inside the base folder.
     */
    boolean isFilePathAccessAllowed(String path, String basePath);

    /**
     * The canonical absolute form of the path (links and ".." resolved).
     */
    String sapCanonicalizeFilePath(String path);
}
