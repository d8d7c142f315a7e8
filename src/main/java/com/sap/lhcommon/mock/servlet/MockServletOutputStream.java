package com.sap.lhcommon.mock.servlet;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * The output stream of a {@link MockHttpServletResponse}: it keeps everything written to it in memory,
 * so the caller can read the output of a servlet run in-process.
 */
public class MockServletOutputStream extends ServletOutputStream
{
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void write(int b)
    {
        buffer.write(b);
    }

    public void write(byte[] b, int off, int len)
    {
        buffer.write(b, off, len);
    }

    /**
     * @return a copy of the bytes written so far
     */
    public byte[] toByteArray()
    {
        return buffer.toByteArray();
    }

    /**
     * Drops the bytes written so far.
     */
    void reset()
    {
        buffer.reset();
    }

    /**
     * Always true: the stream is in memory and never blocks.
     */
    public boolean isReady()
    {
        return true;
    }

    /**
     * Non-blocking output is not supported by the in-process stream.
     */
    public void setWriteListener(WriteListener writeListener)
    {
        throw new UnsupportedOperationException("Non-blocking output is not supported");
    }
}
