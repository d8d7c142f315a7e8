package com.sap.lhcommon.imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image as a WBMP file (type 0: one bit per pixel, 1 for white and 0 for black), the
 * format of WAP phones. A pixel counts as white when its brightness is at least half.
 */
public class WBMPEncoder
{
    private final BufferedImage image;
    private final OutputStream out;

    public WBMPEncoder(BufferedImage image, OutputStream out)
    {
        this.image = image;
        this.out = out;
    }

    /**
     * Writes the image; the stream stays open.
     */
    public void encode() throws IOException
    {
        int width = image.getWidth();
        int height = image.getHeight();
        out.write(0); // type 0
        out.write(0); // fixed header
        writeMultiByte(width);
        writeMultiByte(height);
        for (int y = 0; y < height; y++)
        {
            int bits = 0;
            int count = 0;
            for (int x = 0; x < width; x++)
            {
                int rgb = image.getRGB(x, y);
                int brightness = (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
                bits = (bits << 1) | (brightness >= 128 ? 1 : 0);
                if (++count == 8)
                {
                    out.write(bits);
                    bits = 0;
                    count = 0;
                }
            }
            if (count > 0)
            {
                out.write(bits << (8 - count));
            }
        }
    }

    /**
     * Writes a number in the WBMP multi-byte form: 7 bits a byte, most significant first, the high bit
     * set on all but the last byte.
     */
    private void writeMultiByte(int value) throws IOException
    {
        int shift = 28;
        while (shift > 0 && (value >>> shift) == 0)
        {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7)
        {
            out.write(((value >>> shift) & 0x7F) | 0x80);
        }
        out.write(value & 0x7F);
    }
}
