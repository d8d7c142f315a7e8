package com.sap.lhcommon.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers for ZIP archives.
 */
public class ZIP
{
    private ZIP()
    {
    }

    /**
     * Unpacks the archive into the target directory, creating the directories it needs.
     *
     * @param archive the ZIP file
     * @param names the entries to unpack, or null for all
     * @param targetPath the directory to unpack into
     * @throws IOException when reading or writing fails, or an entry would land outside the target
     */
    public static void unzip(File archive, String[] names, String targetPath) throws IOException
    {
        File target = new File(targetPath);
        String base = target.getCanonicalPath();
        ZipFile zip = new ZipFile(archive);
        try
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                if (names != null && !StringUtil.contains(names, entry.getName()))
                {
                    continue;
                }
                File file = new File(target, entry.getName());
                String path = file.getCanonicalPath();
                if (!path.equals(base) && !path.startsWith(base + File.separator))
                {
                    throw new IOException("Entry " + entry.getName() + " lies outside " + targetPath);
                }
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                if (file.getParentFile() != null)
                {
                    file.getParentFile().mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try
                {
                    copy(in, out);
                }
                finally
                {
                    StringUtil.closeStream(in);
                    StringUtil.closeStream(out);
                }
            }
        }
        finally
        {
            zip.close();
        }
    }

    /**
     * Reads the stream to its end (without closing it).
     */
    public static byte[] getBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
    }
}
