/*
 * Declares a contract for transforming DOM documents: one transform returns a new Document, the
 * other writes its result to an OutputStream with an extra string argument. Named parameters can
 * be set, read and cleared, and output properties read by name.
 */
package com.sap.xmii.Illuminator.tools.builder;

import java.io.OutputStream;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

public abstract interface Transformer
{
  public abstract Document transform(Document paramDocument)
    throws TransformerException;

  public abstract void transform(Document paramDocument, String paramString, OutputStream paramOutputStream) throws TransformerException;

  public abstract void setParameter(String paramString, Object paramObject);

  public abstract Object getParameter(String paramString);

  public abstract void clearParameters();

  public abstract String getOutputProperty(String paramString)
    throws IllegalArgumentException;
}
