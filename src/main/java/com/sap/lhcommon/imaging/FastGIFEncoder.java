package com.sap.lhcommon.imaging;

import java.awt.AWTException;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a GIF file to a stream, through Java image I/O (which reduces the colours to a
 * palette).
 */
public class FastGIFEncoder
{
    private final BufferedImage image;

    /**
     * @throws AWTException when there is no image
     */
    public FastGIFEncoder(BufferedImage image) throws AWTException
    {
        if (image == null)
        {
            throw new AWTException("No image to encode");
        }
        this.image = image;
    }

    /**
     * Writes the image; the stream stays open.
     */
    public void Write(OutputStream out) throws IOException
    {
        ImageUtilities.write(image, "gif", out);
    }
}
