package com.sap.lhcommon.imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a PNG file to a stream, through Java image I/O.
 */
public class FastPNGEncoder
{
    private final BufferedImage image;
    private final OutputStream out;

    public FastPNGEncoder(BufferedImage image, OutputStream out)
    {
        this.image = image;
        this.out = out;
    }

    /**
     * Writes the image; the stream stays open.
     */
    public void encode() throws IOException
    {
        ImageUtilities.write(image, "png", out);
    }
}
