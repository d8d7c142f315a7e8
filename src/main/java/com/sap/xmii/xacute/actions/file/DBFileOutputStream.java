/*
 * Collects bytes in memory for a db-style URL; each flush saves the whole buffer so far through
 * DBFileActionHandler.saveBytes, and any save failure surfaces as an IOException.
 */
package com.sap.xmii.xacute.actions.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DBFileOutputStream extends ByteArrayOutputStream {

	private String targetPath = null;

	
	/**
	 * 
	 * @param path
	 */
	public DBFileOutputStream(String path) {
		this.targetPath = path;
	}


	
	/* (non-Javadoc)
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException {
		
		super.flush();
		try {
			DBFileActionHandler.saveBytes(targetPath, this.toByteArray(),null);
		}
		catch (Exception e) {
			throw new IOException();
		}
	}

	
}
