package com.sap.lhcommon.util;

import java.io.File;
import java.io.IOException;

/**
 * Hands out the file path checker of this system.
 */
public class FileSystemAccessFactory
{
    private static final IFileSystemAccess INSTANCE = new LocalFileSystemAccess();

    private FileSystemAccessFactory()
    {
    }

    public static IFileSystemAccess getFileSystemAccessObject()
    {
        return INSTANCE;
    }

    /**
     * Checks paths of the local file system.
     */
    private static class LocalFileSystemAccess implements IFileSystemAccess
    {
        public String checkAndCorrectFilePath(String path)
        {
            if (path == null)
            {
                return null;
            }
            String p = path.trim();
            if (p.regionMatches(true, 0, "file:", 0, 5))
            {
                p = p.substring(5);
                // file:///C:/x and file:/C:/x name a drive path; file:///x an absolute one
                while (p.startsWith("//"))
                {
                    p = p.substring(1);
                }
                if (p.length() > 2 && p.charAt(0) == '/' && p.charAt(2) == ':')
                {
                    p = p.substring(1);
                }
            }
            p = p.replace('/', File.separatorChar).replace('\\', File.separatorChar);
            String dot = File.separator + "." + File.separator;
            while (p.indexOf(dot) >= 0)
            {
                p = StringUtil.replace(p, dot, File.separator, true);
            }
            if (p.startsWith("." + File.separator))
            {
                p = p.substring(2);
            }
            return p;
        }

        public boolean isFilePathAccessAllowed(String path)
        {
            if (path == null || path.trim().length() == 0 || path.indexOf('\0') >= 0)
            {
                return false;
            }
            String[] segments = path.split("[/\\\\]");
            for (int i = 0; i < segments.length; i++)
            {
                if (segments[i].trim().equals(".."))
                {
                    return false;
                }
            }
            return true;
        }

        public boolean isFilePathAccessAllowed(String path, String basePath)
        {
            if (!isFilePathAccessAllowed(path) || basePath == null)
            {
                return false;
            }
            String file = sapCanonicalizeFilePath(path);
            String base = sapCanonicalizeFilePath(basePath);
            return file.equals(base) || file.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        public String sapCanonicalizeFilePath(String path)
        {
            File file = new File(path);
            try
            {
                return file.getCanonicalPath();
            }
            catch (IOException e)
            {
                return file.getAbsoluteFile().toPath().normalize().toString();
            }
        }
    }
}
