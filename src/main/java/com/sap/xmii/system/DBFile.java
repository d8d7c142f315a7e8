package com.sap.xmii.system;

import java.io.UnsupportedEncodingException;

/**
 * A generic container class for file content from the database.
 */
public class DBFile extends DBFileInfo implements IDBFileContent
{
	private static final Logger LOG = new Logger(DBFile.class);
	private String encodingType = "UTF-8";
	private byte[] bytes = null;

	public DBFile()
	{
		super();
	}

	public DBFile(String name)
	{
		super(name);
	}

	public DBFile(DBFileInfo fileInfo)
	{
		super(fileInfo);
	}

	/**
	 * Returns this object's byte array as a String in its encoding.
	 * @return the content string
	 */
	public String getContent()
	{
		try
		{
			return new String(bytes, encodingType);
		}
		catch (UnsupportedEncodingException e)
		{
			LOG.error("Unable to create string for encoding " + encodingType, e);
			return new String(bytes);
		}
	}

	/**
	 * Sets this object's byte array from a given String.
	 * @param content The content string
	 */
	public void setContent(String content)
	{
		try
		{
			bytes = content.getBytes(encodingType);
		}
		catch (UnsupportedEncodingException e)
		{
			LOG.error("Unable to get bytes for encoding " + encodingType, e);
			bytes = content.getBytes();
		}
	}

	/**
	 * Returns this object's bytes.
	 * @return the file content in bytes
	 */
	public byte[] getBytes()
	{
		return bytes;
	}

	/**
	 * Sets this object's bytes.
	 * @param bytes the file content in bytes
	 */
	public void setBytes(byte[] bytes)
	{
		this.bytes = bytes;
	}

	/**
	 * @return Returns the encoding type.
	 */
	public String getEncodingType()
	{
		return encodingType;
	}

	/**
	 * @param string The encoding type to set.
	 */
	public void setEncodingType(String string)
	{
		encodingType = string;
	}

	public boolean hasBytes()
	{
		return bytes != null && bytes.length > 0;
	}
}
