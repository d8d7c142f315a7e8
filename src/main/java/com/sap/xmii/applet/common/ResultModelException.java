/*
 * Checked exception that carries only a message string.
 */
package com.sap.xmii.applet.common;

public class ResultModelException extends Exception
{
    public ResultModelException(String s)
    {
        super(s);
    }
}
