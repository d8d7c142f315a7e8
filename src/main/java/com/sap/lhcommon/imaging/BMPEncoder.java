package com.sap.lhcommon.imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a BMP file to a stream, through Java image I/O.
 */
public class BMPEncoder
{
    private final BufferedImage image;
    private final OutputStream out;

    public BMPEncoder(BufferedImage image, OutputStream out)
    {
        this.image = image;
        this.out = out;
    }

    /**
     * Writes the image; the stream stays open.
     */
    public void encode() throws IOException
    {
        ImageUtilities.write(image, "bmp", out);
    }
}
