/*
 * Wraps in-memory bytes as a read-only JavaBeans Activation DataSource, so that mail and other
 * activation code can consume them. The bytes are given directly or made by encoding a string
 * under one of six named charsets. Each getInputStream call opens a fresh stream over the same
 * array, and output streams are refused.
 */
package com.sap.xmii.bls.executables.actions.mail;

import com.sap.lhcommon.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

public class ByteArrayDataSource
  implements DataSource {
  /**
   * Null when the string constructor gets an unlisted charset name, or when the byte constructor
   * is given null; getInputStream then fails.
   */
  private byte[] dataBytes;
  private String contentType;
  
  public ByteArrayDataSource(byte[] b, String type) {
    this.dataBytes = b;
    this.contentType = type;
  }
  
  public ByteArrayDataSource(String s, String type, String encoding) {
    if (s == null) {
      throw new NullPointerException("Data must not be null");
    }
    
    try
    {
      // A null or empty encoding falls through to UTF-8 below; names are matched
      // case-insensitively, so "utf-8" works too.
      if (!StringUtil.isNullOrEmpty(encoding)) {
        if (encoding.equalsIgnoreCase("UTF-8")) {
          this.dataBytes = s.getBytes("UTF-8");
        } else if (encoding.equalsIgnoreCase("UTF-16")) {
          this.dataBytes = s.getBytes("UTF-16");
        } else if (encoding.equalsIgnoreCase("US-ASCII")) {
          this.dataBytes = s.getBytes("US-ASCII");
        } else if (encoding.equalsIgnoreCase("ISO-8859-1")) {
          this.dataBytes = s.getBytes("ISO-8859-1");
        } else if (encoding.equalsIgnoreCase("UTF-16BE")) {
          this.dataBytes = s.getBytes("UTF-16BE");
        } else if (encoding.equalsIgnoreCase("UTF-16LE")) {
          this.dataBytes = s.getBytes("UTF-16LE");
        } else {
          // Any other name, even one the JVM supports, ends up here and is swallowed by the catch.
          throw new UnsupportedEncodingException();
        }
      }
      else
      {
        this.dataBytes = s.getBytes("UTF-8");
      }
    }
    catch (UnsupportedEncodingException e)
    {
      // an unsupported charset leaves the data unset; getInputStream then reports it
    }
    this.contentType = type;
  }
  
  public InputStream getInputStream() throws IOException {
    if (this.dataBytes == null) {
      throw new IOException("No Data");
    }
    return new ByteArrayInputStream(this.dataBytes);
  }
  
  public OutputStream getOutputStream() throws IOException
  {
    throw new IOException("No Output Stream");
  }
  
  public String getContentType() {
    return this.contentType;
  }
  
  public String getName() {
    return "ByteArrayDataSource";
  }
}
