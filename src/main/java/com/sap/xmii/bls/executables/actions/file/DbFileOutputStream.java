/*
 * Collects written bytes in memory and writes the entire buffer so far to the database path
 * through DbFileUtils.saveBytes on every flush and close, as the given user. Any save failure is
 * rethrown as an IOException with no message.
 */
package com.sap.xmii.bls.executables.actions.file;

import com.sap.xmii.Illuminator.security.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DbFileOutputStream extends ByteArrayOutputStream
{
	private String targetPath = null;
	private User user;
	
    public DbFileOutputStream(String path, User user)
    {
    	targetPath = path;
    	this.user = user;
    }

    public void flush() throws IOException
    {
    	super.flush();
    	try
		{
			DbFileUtils.saveBytes(targetPath, toByteArray(), null, user);
		}
		catch (Exception e)
		{
			throw new IOException();
		}
    }

    public void close() throws IOException
    {
    	flush();
    	super.close();
    }
}
