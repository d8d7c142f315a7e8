package com.sap.lhcommon.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Static helpers: Java serialization of objects to and from bytes, class names, and array work.
 */
public class Utils
{
    private Utils()
    {
    }

    /**
     * Serializes the object (which must be Serializable) into bytes.
     */
    public static byte[] serializeObject(Object object) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try
        {
            out.writeObject(object);
        }
        finally
        {
            out.close();
        }
        return bytes.toByteArray();
    }

    /**
     * Reads back an object that {@link #serializeObject(Object)} wrote; null bytes give null.
     *
     * @throws IOException when the bytes hold no object
     * @throws ClassNotFoundException when the class of the object cannot be found
     */
    public static Object getSerializedObject(byte[] bytes) throws IOException, ClassNotFoundException
    {
        if (bytes == null)
        {
            return null;
        }
        return getSerializedObject(new ByteArrayInputStream(bytes));
    }

    /**
     * Reads one serialized object from the stream and closes it.
     *
     * @throws IOException when the stream holds no object
     * @throws ClassNotFoundException when the class of the object cannot be found
     */
    public static Object getSerializedObject(InputStream in) throws IOException, ClassNotFoundException
    {
        ObjectInputStream objects = new ContextObjectInputStream(in);
        try
        {
            return objects.readObject();
        }
        finally
        {
            objects.close();
        }
    }

    /**
     * The class name of the object without its package (for a Class, the name of that class).
     */
    public static String getFinalClassName(Object object)
    {
        if (object == null)
        {
            return null;
        }
        return getFinalClassName(object instanceof Class ? (Class<?>) object : object.getClass());
    }

    /**
     * The name of the class without its package; a nested class keeps its outer class name.
     */
    public static String getFinalClassName(Class<?> cls)
    {
        String name = cls.getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /**
     * Joins arrays into one: each element of the argument is an array (or null, which is skipped).
     */
    public static Object[] combineArrays(Object[] arrays)
    {
        List<Object> all = new ArrayList<Object>();
        if (arrays != null)
        {
            for (int i = 0; i < arrays.length; i++)
            {
                if (arrays[i] instanceof Object[])
                {
                    all.addAll(Arrays.asList((Object[]) arrays[i]));
                }
            }
        }
        return all.toArray();
    }

    /**
     * The strings of the set, sorted in their natural order.
     */
    public static String[] getSortedArray(Set<String> set)
    {
        String[] array = set.toArray(new String[set.size()]);
        Arrays.sort(array);
        return array;
    }

    /**
     * Resolves classes through the thread's context class loader first, so that objects of classes
     * that a web application or custom loader holds can be read back.
     */
    private static class ContextObjectInputStream extends ObjectInputStream
    {
        ContextObjectInputStream(InputStream in) throws IOException
        {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null)
            {
                try
                {
                    return Class.forName(desc.getName(), false, loader);
                }
                catch (ClassNotFoundException e)
                {
                    // fall back to the default resolution below
                }
            }
            return super.resolveClass(desc);
        }
    }
}
