package com.sap.xmii.Illuminator.tools.builder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinaryBuilderUtil {

    /**
     * Writes a complete binary response that carries only a fatal error message.
     */
    public static void writeFatalError(OutputStream out, String error) throws IOException {
            DataOutputStream dos = new DataOutputStream(out);
            // Matches the BinaryBuilder layout: fatal status, zero start and end times, terminator
            // byte, then the message. Closing also closes the caller's stream.
            dos.writeInt(-100);
            dos.writeLong(0);
            dos.writeLong(0);
            dos.writeByte(0);
            dos.writeUTF(error);
            dos.flush();
            dos.close();
    }
}
