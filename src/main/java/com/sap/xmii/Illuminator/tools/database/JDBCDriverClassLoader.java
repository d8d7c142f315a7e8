package com.sap.xmii.Illuminator.tools.database;

import com.sap.lhcommon.system.CustomClassLoader;
import com.sap.lhcommon.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Server managed class loader for isolated JDBC driver libraries.
 *
 */
public class JDBCDriverClassLoader extends CustomClassLoader {

    private List  list = new ArrayList();

    /**
     * Creates a new JDBC driver class loader.
     *
     */
    public  JDBCDriverClassLoader() {
        super(JDBCDriverClassLoader.class.getClassLoader());
    }


    /** 
     * Sole constructor with explicit parent
     *
     */
      public JDBCDriverClassLoader(ClassLoader parent) {
          super(parent);
      }


    public void addPathElement(String pathElement, byte[] content) throws IOException {
        FileOutputStream fos = null;
        try {
           // create a temp file
           File file = File.createTempFile(pathElement, null);

           // write binary content
           fos = new FileOutputStream(file);
           fos.write(content);

           // add file to internal list
           super.addPathElement(file);

           // store pathelement name
           list.add(pathElement);
        } finally {
           StringUtil.closeStream(fos);
        }
    }

    

    public String[] getPathElements() {
        return (String[])list.toArray(new String[0]);
    }
    
    
    public boolean contains(String pathElement) {
        return list.contains(pathElement);
    }
}
