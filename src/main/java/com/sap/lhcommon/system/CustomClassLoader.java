package com.sap.lhcommon.system;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * A class loader for libraries that are added while the server runs (custom actions, JDBC drivers):
 * each library is a file added with {@link #addPathElement(File)}. Classes are looked up in the
 * parent loader first.
 */
public class CustomClassLoader extends URLClassLoader
{
    private final List<File> files = new ArrayList<File>();

    public CustomClassLoader(ClassLoader parent)
    {
        super(new URL[0], parent);
    }

    /**
     * Adds a JAR file (or class folder) to the places that classes are loaded from.
     */
    public synchronized void addPathElement(File file) throws IOException
    {
        addURL(file.toURI().toURL());
        files.add(file);
    }

    /**
     * The added files as a class path (joined by the path separator); "" when none was added.
     */
    public synchronized String getClasspath()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < files.size(); i++)
        {
            if (i > 0)
            {
                sb.append(File.pathSeparatorChar);
            }
            sb.append(files.get(i).getPath());
        }
        return sb.toString();
    }

    /**
     * Closes the loader and deletes the added files (they are temporary copies). The loader loads
     * nothing more afterwards.
     */
    public synchronized void cleanup()
    {
        try
        {
            close();
        }
        catch (IOException e)
        {
            // the files are deleted below as far as possible
        }
        for (int i = 0; i < files.size(); i++)
        {
            files.get(i).delete();
        }
        files.clear();
    }
}
