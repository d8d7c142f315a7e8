/*
 * Turns raw bytes into uppercase hex text for logs, turns hex text back into bytes, and masks
 * passwords in text meant for logging. asHexDump puts a space between byte pairs, while
 * asHexString writes them side by side, which is the form String2Hex reads back. dump writes a
 * region of a ByteBuffer to a PrintWriter in rows of LINE_LENGTH bytes, and dumpPacket sends a
 * packet's packet, segment and part structure to the debug log. All methods are static.
 */
package com.sap.hana.dbprovider.util;

import com.sap.db.comunication.protocol.PacketAnalyzer;
import com.sap.hana.dbprovider.SessionThread;
import com.sap.xmii.system.Logger;

import java.io.PrintWriter;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.StringTokenizer;

public class HexDump {


  private static final Logger COMMUNICATION = new Logger(
      SessionThread.class);

  private static String HEX = "0123456789ABCDEF";
  private static int LINE_LENGTH = 16;

  public static String asHexDump(byte[] ba) {
    if (ba.length == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    int bl, bh;
    // Masking with 0xf0 before the shift keeps the sign bit of a negative byte out of bh, so byte
    // -1 gives bh 15 and bl 15, which prints as "FF"; the array {0x0A, 0xFF} comes out as "0A FF".
    bl = ba[0] & 0x0f;
    bh = (ba[0] & 0xf0) >> 4;

    sb.append(HEX.charAt(bh));
    sb.append(HEX.charAt(bl));

    for (int i = 1; i < ba.length; i++) {
      sb.append(" ");

      bl = ba[i] & 0x0f;
      bh = (ba[i] & 0xf0) >> 4;
      sb.append(HEX.charAt(bh));
      sb.append(HEX.charAt(bl));
    }
    return sb.toString();
  }

  public static String asHexString(byte[] ba) {
    return asHexString(ba, 0, ba.length);
  }

  public static String asHexString(byte[] ba, int start, int length) {
    // A start at or past the end, or a length of zero or less, gives an empty string, and the loop
    // below also stops at ba.length; for example, asHexString({1,2,3}, 1, 5) returns "0203".
    if ((ba.length <= start) || (length <= 0)) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    int bl, bh;
    bl = ba[start] & 0x0f;
    bh = (ba[start] & 0xf0) >> 4;

    sb.append(HEX.charAt(bh));
    sb.append(HEX.charAt(bl));

    for (int i = 1 + start; i < (start + length) && (i < ba.length); i++) {

      bl = ba[i] & 0x0f;
      bh = (ba[i] & 0xf0) >> 4;
      sb.append(HEX.charAt(bh));
      sb.append(HEX.charAt(bl));
    }
    return sb.toString();
  }

  public static void dump(PrintWriter writer, String prefix, ByteBuffer data,
      int position, int length) {

    // The relative get() calls move the buffer's position, so the caller's position is saved here
    // and restored after the try, and it is restored after an underflow as well.
    int savepos = data.position();
    try {
      data.position(position);
      for (int i = 0; i < length; i++) {
        byte b = data.get();

        int bl;
        int bh;
        bl = ((int) b) & 0x0f;
        bh = (((int) b) & 0xf0) >> 4;

        // A new row with the prefix starts every 16 bytes, so a length of 20 gives one row of 16
        // pairs and one row of 4.
        if (i % LINE_LENGTH == 0) {
          if (i != 0) {
            writer.println();
          }
          writer.print(prefix);
        } else {
          writer.print(" ");
        }
        writer.print(HEX.charAt(bh));
        writer.print(HEX.charAt(bl));
      }
      writer.println();
    } catch (BufferUnderflowException e) {
      writer.println();
      writer.println(prefix + "*** END OF BUFFER ***");
    }
    data.position(savepos);
  }

  /**
   * Synchronized on the class, so the lines of two concurrent packet dumps do not interleave with
   * each other; any exception from parsing is logged and not rethrown.
   */
  public synchronized static void dumpPacket(String prefix, byte[] packet,
      int len) {
    try {
      PacketAnalyzer pa = new PacketAnalyzer();
      pa.parse(packet);
      COMMUNICATION.debug("<Packet " + pa.getPacketHeader() + ">");
      while (pa.getNextSegment()) {
        COMMUNICATION.debug("  <Segment " + pa.getSegmentHeader() + ">");
        while (pa.getNextPart()) {
          COMMUNICATION.debug("    <Part " + pa.getPartHeader() + ">");
          COMMUNICATION.debug("      <PartBuffer>");
          COMMUNICATION
              .debug("        [" + pa.getPartAsBinaryString() + "]");
          COMMUNICATION.debug("        '" + pa.getPartBuffer() + "'");
          COMMUNICATION.debug("      </PartBuffer>");
          COMMUNICATION.debug("    </Part>");
        }
        COMMUNICATION.debug("  </Segment>");
      }
      COMMUNICATION.debug("</Packet>");
    } catch (Exception e) {

      // Do not throw any exception here.
      // You don't want to stop remote communication
      // because you could not create the right log output.
      // Just report the exception instead.
      COMMUNICATION.error("Exception in dumpPacket: " + e.getMessage());
    }

  }

  public static byte[] String2Hex(String bytearr) {
    // Null or odd-length input gives an empty array, and a pair that is not hex makes parseInt
    // throw NumberFormatException; "0AFF" gives {10, -1}, because 255 narrows to -1.
    if (bytearr == null || bytearr.length() % 2 != 0) {
      return new byte[0];
    }
    byte[] dest = new byte[bytearr.length() / 2];
    for (int i = 0; i < dest.length; i++) {
      String val = bytearr.substring(2 * i, 2 * i + 2);
      dest[i] = (byte) Integer.parseInt(val, 16);
    }
    return dest;
  }

  /*
   * Mask the space-separated token that follows a token with the
   * case-insensitive value "PASSWORD". The following token will be replaced by
   * the string "XXX"; the "PASSWORD" token itself is kept.
   * 
   * @param testdata A String with content to be reported. Passwords handed in
   * this data will be replaced.
   * 
   * @return null if testdata is null, otherwise the masked string.
   */
  public static String filterPassword(String testdata) {
    if (testdata == null) {
      return null;
    }

    StringBuffer sb = new StringBuffer();

    // The tokenizer splits on any whitespace, so tabs, newlines and runs of spaces come out as
    // single spaces; "user a password secret x" becomes "user a password XXX x", and a trailing
    // "PASSWORD" masks nothing.
    StringTokenizer st = new StringTokenizer(testdata);
    boolean pwFound = false;
    String sep = "";

    while (st.hasMoreElements()) {
      sb.append(sep);
      String tok = (String) st.nextElement();

      if (pwFound) {
        sb.append("XXX");
        pwFound = false;
      } else {
        sb.append(tok);
        if (tok.equalsIgnoreCase("PASSWORD")) {
          pwFound = true;
        }
      }
      sep = " ";
    }
    return sb.toString();
  }
}
