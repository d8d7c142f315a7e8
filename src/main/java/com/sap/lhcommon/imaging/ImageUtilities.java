package com.sap.lhcommon.imaging;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.transcoder.ErrorHandler;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGDocument;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.xml.XMLHandler;

/**
 * Static helpers for images: Base64 text to and from images, icons from the class path, and SVG
 * documents (through Batik) and their rendering into images.
 */
public class ImageUtilities
{
    private ImageUtilities()
    {
    }

    /**
     * Reads an image from Base64 text of its file bytes (PNG, JPEG, GIF, BMP ...). Null or empty
     * text gives null.
     *
     * @throws DataConversionException when the text is no Base64 image
     */
    public static BufferedImage StringToImage(String encoded) throws DataConversionException
    {
        if (encoded == null || encoded.trim().length() == 0)
        {
            return null;
        }
        try
        {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64Util.decode(encoded)));
            if (image == null)
            {
                throw new DataConversionException("The text holds no image of a known format");
            }
            return image;
        }
        catch (IOException e)
        {
            throw new DataConversionException("Cannot read the image: " + e.getMessage(), e);
        }
        catch (IllegalArgumentException e)
        {
            throw new DataConversionException("The text is no Base64 image: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the image in the format (a MIME type such as image/png, or a name such as png) and gives
     * the file bytes as Base64 text.
     *
     * @throws DataConversionException when the format is unknown or writing fails
     */
    public static String ImageToString(BufferedImage image, String format) throws DataConversionException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try
        {
            write(image, format, bytes);
        }
        catch (IOException e)
        {
            throw new DataConversionException("Cannot write the image as " + format + ": " + e.getMessage(), e);
        }
        return new String(Base64Util.encode(bytes.toByteArray()));
    }

    /**
     * Loads an image from the class path, relative to the class of the object; null when missing.
     */
    public static Image LoadIcon(Object owner, String path)
    {
        URL url = owner.getClass().getResource(path);
        if (url == null)
        {
            return null;
        }
        try
        {
            return ImageIO.read(url);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Turns an XML document whose root is an svg element into an SVG document that Batik can render.
     */
    public static SVGDocument CreateSVGDocument(String uri, Document document) throws IOException
    {
        SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        return factory.createSVGDocument(uri, new StringReader(XMLHandler.outputXMLDoc(document)));
    }

    /**
     * Renders the SVG document into an image of the format and gives it as Base64 text; null when
     * rendering fails.
     */
    public static String RenderSVGImage(SVGDocument document, String format)
    {
        return RenderSVGImage(document, format, null);
    }

    /**
     * Renders the SVG document into an image of the format (see {@link #ImageToString}) and gives it as
     * Base64 text. Problems go to the error handler; when rendering fails the result is null.
     */
    public static String RenderSVGImage(SVGDocument document, String format, ErrorHandler errorHandler)
    {
        BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
        if (errorHandler != null)
        {
            transcoder.setErrorHandler(errorHandler);
        }
        try
        {
            transcoder.transcode(new TranscoderInput(document), null);
            if (transcoder.image == null)
            {
                return null;
            }
            return ImageToString(transcoder.image, format);
        }
        catch (TranscoderException e)
        {
            return null;
        }
        catch (DataConversionException e)
        {
            if (errorHandler != null)
            {
                try
                {
                    errorHandler.error(new TranscoderException(e));
                }
                catch (TranscoderException ignored)
                {
                    // the handler has seen the error; the result stays null
                }
            }
            return null;
        }
    }

    /**
     * Writes the image with Java image I/O. The format is a MIME type (image/png) or a format name
     * (png). Formats without transparency (JPEG, BMP) get the image drawn on white first.
     */
    static void write(BufferedImage image, String format, OutputStream out) throws IOException
    {
        String name = format == null ? "png" : format.trim().toLowerCase();
        if (name.startsWith("image/"))
        {
            name = name.substring(6);
        }
        if (name.equals("jpg") || name.equals("pjpeg"))
        {
            name = "jpeg";
        }
        if (name.equals("x-ms-bmp"))
        {
            name = "bmp";
        }
        BufferedImage toWrite = image;
        if ((name.equals("jpeg") || name.equals("bmp")) && image.getColorModel().hasAlpha())
        {
            toWrite = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = toWrite.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
        if (!writers.hasNext())
        {
            throw new IOException("No image writer for " + format);
        }
        ImageWriter writer = writers.next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try
        {
            writer.setOutput(ios);
            writer.write(toWrite);
        }
        finally
        {
            writer.dispose();
            ios.close();
        }
    }

    /**
     * A Batik transcoder that keeps the rendered image instead of writing it.
     */
    private static class BufferedImageTranscoder extends ImageTranscoder
    {
        private BufferedImage image;

        @Override
        public BufferedImage createImage(int width, int height)
        {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }

        @Override
        public void writeImage(BufferedImage img, TranscoderOutput output)
        {
            this.image = img;
        }
    }
}
