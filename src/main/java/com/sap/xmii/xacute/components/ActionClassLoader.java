/*
 * Loads action classes from raw bytes by writing each byte block to a temporary file and adding
 * that file as a class path entry of the inherited loader.
 */
package com.sap.xmii.xacute.components;

import com.sap.lhcommon.system.CustomClassLoader;
import com.sap.lhcommon.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActionClassLoader extends CustomClassLoader
{
    public ActionClassLoader()
    {
        super(ActionClassLoader.class.getClassLoader());
    }

    public ActionClassLoader(ActionClassLoader parent)
    {
        super(parent);
    }

    public void addPathElement(String pathElement, byte[] content) throws IOException
    {
        // The name is only the file prefix, so it needs at least three characters; a null suffix
        // makes a .tmp file.
        File file = File.createTempFile(pathElement, null);
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(file);

            fos.write(content);

            fos.close();
        }
        finally
        {
            StringUtil.closeStream(fos);
        }

        super.addPathElement(file);
    }
}
