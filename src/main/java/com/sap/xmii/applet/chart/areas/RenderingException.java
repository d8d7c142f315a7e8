package com.sap.xmii.applet.chart.areas;

/**
 * This class extends the Exception class and is thrown when a problem occurs during 
 * the rendering of a chart.
 *
 */
public class RenderingException extends Exception
{
    /**
     * This exception is raised to report a failure while a chart is being rendered.
     */
    public RenderingException(String e) { super(e); }
    public RenderingException(Exception e) { super(e); }
}
