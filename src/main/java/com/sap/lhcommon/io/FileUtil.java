package com.sap.lhcommon.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import com.sap.lhcommon.util.StringUtil;

/**
 * Static helpers for files and folders of the local file system.
 */
public class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * Reads the whole file.
     */
    public static byte[] getFileAsBytes(File file) throws IOException
    {
        InputStream in = new FileInputStream(file);
        try
        {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length)
            {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0)
                {
                    return Arrays.copyOf(bytes, read);
                }
                read += n;
            }
            return bytes;
        }
        finally
        {
            StringUtil.closeStream(in);
        }
    }

    public static byte[] getFileAsBytes(String path) throws IOException
    {
        return getFileAsBytes(new File(path));
    }

    /**
     * Copies the stream to its end into the output; neither is closed.
     */
    public static void copyInputStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Creates the folder and any missing parents; true when the folder exists afterwards.
     */
    public static boolean createDirectory(String path)
    {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Deletes the folder with everything in it; a missing folder is no error.
     */
    public static void deleteDirectory(File dir)
    {
        File[] files = dir.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].isDirectory())
                {
                    deleteDirectory(files[i]);
                }
                else
                {
                    files[i].delete();
                }
            }
        }
        dir.delete();
    }

    public static void deleteDirectory(String path)
    {
        deleteDirectory(new File(path));
    }

    /**
     * The files (not folders) in the folder whose names match the mask, sorted by name. The mask may
     * use * (any characters) and ? (one character) and ignores case; null, "" and "*.*" match every
     * file. A missing folder gives an empty array.
     */
    public static FileDescriptor[] getFiles(String path, String mask)
    {
        File[] files = new File(path).listFiles();
        if (files == null)
        {
            return new FileDescriptor[0];
        }
        Arrays.sort(files);
        Pattern pattern = null;
        if (!StringUtil.isNullOrEmpty(mask) && !mask.equals("*.*"))
        {
            StringBuilder regex = new StringBuilder();
            for (int i = 0; i < mask.length(); i++)
            {
                char c = mask.charAt(i);
                if (c == '*')
                {
                    regex.append(".*");
                }
                else if (c == '?')
                {
                    regex.append('.');
                }
                else
                {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
        }
        List<FileDescriptor> result = new ArrayList<FileDescriptor>();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isFile() && (pattern == null || pattern.matcher(files[i].getName()).matches()))
            {
                result.add(new FileDescriptor(files[i]));
            }
        }
        return result.toArray(new FileDescriptor[result.size()]);
    }

    /**
     * The last segment of a path, after the last / or \.
     */
    public static String getFileName(String path)
    {
        if (path == null)
        {
            return null;
        }
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /**
     * Removes a leading drive letter such as "C:" from a path.
     */
    public static String stripDriveLetter(String path)
    {
        if (path != null && path.length() >= 2 && path.charAt(1) == ':' && Character.isLetter(path.charAt(0)))
        {
            return path.substring(2);
        }
        return path;
    }
}
