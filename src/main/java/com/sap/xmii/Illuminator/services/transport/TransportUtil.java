package com.sap.xmii.Illuminator.services.transport;

import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Saves the archive uploaded in the body of an import request into a temporary file, which the
 * caller deletes when it is done with it.
 */
public class TransportUtil {

    private TransportUtil() {
    }

    /**
     * The request body is the archive itself.
     */
    public static File processBinaryInput(HttpServletRequest request, String prefix) throws IOException {
        File zip = File.createTempFile(prefix, ".zip");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = request.getInputStream();
            out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } catch (IOException e) {
            StringUtil.closeStream(out);
            zip.delete();
            throw e;
        } finally {
            StringUtil.closeStream(out);
            StringUtil.closeStream(in);
        }
        return zip;
    }

    /**
     * The request body is the archive in Base64 text; line breaks in it are ignored.
     */
    public static File processEncodedInput(HttpServletRequest request, String prefix) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = request.getReader();
        char[] buffer = new char[8192];
        for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
            text.append(buffer, 0, n);
        }

        File zip = File.createTempFile(prefix, ".zip");
        OutputStream out = null;
        try {
            out = new FileOutputStream(zip);
            Base64Util.decode(text.toString(), out);
        } catch (IOException e) {
            StringUtil.closeStream(out);
            zip.delete();
            throw e;
        } catch (IllegalArgumentException e) {
            StringUtil.closeStream(out);
            zip.delete();
            throw new IOException("The uploaded archive is not valid Base64 text", e);
        } finally {
            StringUtil.closeStream(out);
        }
        return zip;
    }
}
