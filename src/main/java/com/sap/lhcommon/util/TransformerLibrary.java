package com.sap.lhcommon.util;

/**
 * The XSLT processors that a transformation can be run with: the processor built into the Java
 * runtime (NATIVE), the Xalan interpreter (XALAN) and the Xalan compiling processor (XSLTC).
 */
public final class TransformerLibrary
{
    public static final TransformerLibrary NATIVE = new TransformerLibrary("NATIVE", null);
    public static final TransformerLibrary XALAN = new TransformerLibrary("XALAN",
            "org.apache.xalan.processor.TransformerFactoryImpl");
    public static final TransformerLibrary XSLTC = new TransformerLibrary("XSLTC",
            "org.apache.xalan.xsltc.trax.TransformerFactoryImpl");

    private static final TransformerLibrary[] LIBRARIES = {NATIVE, XALAN, XSLTC};

    private final String name;
    private final String factoryClassName;

    private TransformerLibrary(String name, String factoryClassName)
    {
        this.name = name;
        this.factoryClassName = factoryClassName;
    }

    public String getLibraryName()
    {
        return name;
    }

    /**
     * The TransformerFactory class of this library, or null for the runtime's built-in processor.
     */
    String getFactoryClassName()
    {
        return factoryClassName;
    }

    public static TransformerLibrary[] getLibraries()
    {
        return LIBRARIES.clone();
    }

    public static String[] getTransformerLibraryNames()
    {
        String[] names = new String[LIBRARIES.length];
        for (int i = 0; i < LIBRARIES.length; i++)
        {
            names[i] = LIBRARIES[i].name;
        }
        return names;
    }

    /**
     * The library of that name (any case), or null for an empty or unknown name.
     */
    public static TransformerLibrary getTransformerLibrary(String name)
    {
        if (name != null)
        {
            for (int i = 0; i < LIBRARIES.length; i++)
            {
                if (LIBRARIES[i].name.equalsIgnoreCase(name.trim()))
                {
                    return LIBRARIES[i];
                }
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
