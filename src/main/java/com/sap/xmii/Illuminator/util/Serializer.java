package com.sap.xmii.Illuminator.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class converts an object to String and vice versa.
 *
 */
public class Serializer {
	
	/**
	 * This method converts an object to string
	 */
	public static final String objectToString(Object object) throws Exception{
	    String value = null;
	  
	    //Set up the Object Serialization
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    ObjectOutputStream oos = new ObjectOutputStream(bos);
	  
	    //Write the Object and convert it to a String
	    // ISO-8859-1 maps every byte to one char, so the binary data survives
	    oos.writeObject(object);
	    value = bos.toString("ISO-8859-1");
	  
	    //Close the streams
	    oos.close();
	    bos.close();
	    
	    return value;
	}

	/**
	 * This method converts a string of value(obtained from Serializer.objectToString())
	 * back to its original object.
	 */
	public static final Object stringToObject(String value) throws Exception{
	    Object o= null;
	    
	    //Set up the Object Serialization
	    ByteArrayInputStream bis = new ByteArrayInputStream(value.getBytes("ISO-8859-1"));
	    ObjectInputStream ois = new ObjectInputStream(bis);
	  
	    //Read the Object and restore it from a String
	    o = ois.readObject();
	  
	    //Close the streams
	    ois.close();
	    bis.close();
	    
	    return o;
	}

}
