package com.sap.hana.dbprovider.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

public class Converter {

  /**
   * Transforms a Date into a byte Array. The transform is accomplished in 4
   * steps. Firstly, it can get the millisecond that between the time and
   * January 1st,1970. Then, calculate the timezoneoffset at that time based on
   * cal. Next, add the above two factors arising the "milliSecond" that from
   * January 1st,1AD. Finally, Divide the above millisecond by (24 * 60 * 60 *
   * 1000), next plus 1, then arising the day that from January 1st,1AD.
   */
  public static byte[] transDateForInput(Date val, Calendar cal)
      throws SQLException {
    // If val is null, return null
    if (val == null) {
      return null;
    }
    cal.setTime(val);

    TimeZone tz = cal.getTimeZone();
    // milliSecond is the millisecond between the time and January 1st,1970
    long milliSecond = cal.getTimeInMillis();
    int timeZoneOffset = tz.getOffset(milliSecond);

    // add the offset of time zone
    milliSecond += timeZoneOffset;

    // add the millisecond from January 1AD-January 1970AD
    milliSecond += 62135769600000l;
    long ts = milliSecond / (24 * 60 * 60 * 1000) + 1;
    byte[] value = new byte[4];
    putInt4(value, (int) ts, 0);
    return value;

  }

  /**
   * Transforms a Time into a byte Array. The result holds the second of the
   * day taken from cal (hour, minute and second), plus 1.
   */

  public static byte[] transTimeForInput(Time val, Calendar cal)
      throws SQLException {
    // If val is null, return null
    byte[] value = null;
    if (val == null) {
      return null;
    }

    // hour is the hour of a day
    cal.setTime(val);
    value = new byte[4];

    int hour = cal.get(Calendar.HOUR_OF_DAY);
    int min = cal.get(Calendar.MINUTE);
    int second = cal.get(Calendar.SECOND);
    int milisecond = hour * 60 * 60 + min * 60 + second;
    // plus 1 in order to start counting 1
    putInt4(value, milisecond + 1, 0);
    return value;
  }

  /***
   * Transforms a Timestamp into a byte Array. The transform is accomplished in
   * 4 steps. Firstly, it can get the millisecond that between the time and
   * January 1st,1970. Then, calculate the timezoneoffset at that time based on
   * cal. Next, add the above two factors arising the "milliSecond" that include
   * January 1st,1AD, Finally, Divide the above millisecond by 1000, then
   * multiply 10000000, next add the nanosecond of the Timestamp divided by
   * 100, Plus 1.
   */

  public static byte[] transTimestampForInput(Timestamp val, Calendar cal)
      throws SQLException {
    // If val is null, return null
    if (val == null) {
      return null;
    }
    cal.setTime(val);
    TimeZone tz = cal.getTimeZone();
    // milliSecond is the millisecond between the time and January 1st,1970
    long milliSecond = cal.getTimeInMillis();
    int timeZoneOffset = tz.getOffset(milliSecond);

    // add the millisecond from January 1AD-January 1970AD
    milliSecond += 62135769600000l + timeZoneOffset;
    // nanoSecondAdd is the nanosecond of the Timestamp in units of 100.
    int nanoSecondAdd = val.getNanos() / 100;

    long ts = milliSecond / 1000 * 10000000 + nanoSecondAdd + 1;
    byte[] value = new byte[8];
    putInt8(value, ts, 0);
    return value;

  }

  public static byte[] transDoubleForInput(double val) {
    byte[] value = new byte[8];
    putDouble(value, val, 0);
    return value;
  }

  public static byte[] transFloatForInput(float val) {
    byte[] value = new byte[4];
    putFloat(value, val, 0);
    return value;
  }

  public static byte[] transIntForInput(int val) throws SQLException {
    byte[] value = new byte[5];
    value[0] = 1;
    putInt4(value, val, 1);
    return value;
  }

  public static byte[] transStringForInput(String val) throws SQLException {
    if (val == null) {
      return null;
    }
    return putString(val);
  }

  public static byte[] transLongForInput(long val) throws SQLException {
    byte[] value = new byte[9];
    value[0] = 1;
    putInt8(value, val, 1);
    return value;
  }

  public static byte[] transShortForInput(short val) throws SQLException {
    byte[] value = new byte[3];
    value[0] = 1;
    putInt2(value, val, 1);
    return value;
  }

  public static byte[] transBigDecimalForInput(BigDecimal bigDecimal)
      throws SQLException {
    if (bigDecimal == null) {
      return null;
    }
    byte[] value = new byte[16];
    putBigDecimal(value, bigDecimal, 0);
    return value;
  }

  public static byte[] transByteForInput(byte val) {
    byte[] value = new byte[2];
    value[0] = 1;
    value[1] = val;
    return value;
  }

  public static byte[] transBytesForInput(byte[] val) throws SQLException {
    if (val == null) {
      return null;
    }
    return putBytes(val);
  }

  private static void putInt1(byte[] data, int value, int offset) {
    data[offset] = (byte) value;
  }

  private static void putInt2(byte[] data, int value, int offset) {
    if (value == 0) {
      data[offset + 1] = 0;
      data[offset] = 0;
      return;
    }
    data[offset + 1] = (byte) ((value >> 8) & 0xFF);
    data[offset] = (byte) (value & 0xFF);

  }

  private static void putInt4(byte[] data, int value, int offset) {
    if (value == 0) {
      data[offset + 3] = 0;
      data[offset + 2] = 0;
      data[offset + 1] = 0;
      data[offset] = 0;

      return;
    }
    for (int i = 0; i <= 3; i++) {
      data[offset + i] = (byte) (value & 0xFF);
      value >>= 8;
    }
  }

  private static void putInt8(byte[] data, long value, int offset) {
    if (value == 0) {
      data[offset + 7] = 0;
      data[offset + 6] = 0;
      data[offset + 5] = 0;
      data[offset + 4] = 0;
      data[offset + 3] = 0;
      data[offset + 2] = 0;
      data[offset + 1] = 0;
      data[offset] = 0;

      return;
    }
    for (int i = 0; i <= 7; i++) {
      data[offset + i] = (byte) (value & 0xFF);
      value >>= 8;
    }
  }

  private static void putDouble(byte[] data, double value, int offset) {
    long sl = Double.doubleToRawLongBits(value);
    data[offset] = (byte) ((sl) & 0xFF);
    data[offset + 1] = (byte) ((sl >> 8) & 0xFF);
    data[offset + 2] = (byte) ((sl >> 16) & 0xFF);
    data[offset + 3] = (byte) ((sl >> 24) & 0xFF);
    data[offset + 4] = (byte) ((sl >> 32) & 0xFF);
    data[offset + 5] = (byte) ((sl >> 40) & 0xFF);
    data[offset + 6] = (byte) ((sl >> 48) & 0xFF);
    data[offset + 7] = (byte) ((sl >> 56) & 0xFF);
  }

  private static void putFloat(byte[] data, float value, int offset) {

    int si = Float.floatToRawIntBits(value);
    data[offset] = (byte) ((si) & 0xFF);
    data[offset + 1] = (byte) ((si >> 8) & 0xFF);
    data[offset + 2] = (byte) ((si >> 16) & 0xFF);
    data[offset + 3] = (byte) ((si >> 24) & 0xFF);

  }

  private static void putBigDecimal(byte[] buf, BigDecimal d, int offset) {
    byte[] target = new byte[15];
    int scale = d.scale();
    int sign = d.signum();
    d = d.movePointRight(scale);
    d = d.abs();
    BigInteger bi = d.toBigInteger();

    // limit scale to remove unusable digits
    BigInteger ten = null;
    while (bi.bitLength() > 113) {
      if (ten == null) {
        ten = new BigInteger("10", 10);
      }
      bi = bi.divide(ten);
      scale--;
    }

    byte[] dval = bi.toByteArray();
    int dvalSize = dval.length;
    int exp = 6176 - scale;

    // sign and exp + mantissa
    byte e1, e2;

    if (sign < 0) {
      e1 = (byte) (0x80 | (byte) (exp >> 7));
    } else {
      e1 = (byte) (0x00 | (byte) (exp >> 7));
    }

    e2 = (byte) (((exp << 1) & 0xfe));
    for (int i = 0; i < 15; i++) {
      if (15 > dvalSize + i) {
        target[i] = 0;
      } else {
        target[i] = dval[(dvalSize + i) % 15];
      }

    }
    e2 = (byte) (e2 | (byte) (target[0] & 0x1));

    buf[offset + 7] = target[7];
    buf[offset + 6] = target[8];
    buf[offset + 5] = target[9];
    buf[offset + 4] = target[10];
    buf[offset + 3] = target[11];
    buf[offset + 2] = target[12];
    buf[offset + 1] = target[13];
    buf[offset] = target[14];
    buf[offset + 15] = e1;
    buf[offset + 14] = e2;
    buf[offset + 13] = target[1];
    buf[offset + 12] = target[2];
    buf[offset + 11] = target[3];
    buf[offset + 10] = target[4];
    buf[offset + 9] = target[5];
    buf[offset + 8] = target[6];
  }

  private static byte[] putString(String str) {
    char[] ca = str.toCharArray();
    int byteLen = 0;
    int len = ca.length;
    for (int i = 0; i < len; i++) {
      int c = ca[i];
      if ((c >= 0x0001) && (c <= 0x007F)) {
        byteLen++;
      } else if (c > 0x07FF) {
        byteLen += 3;
      } else {
        byteLen += 2;
      }
    }
    byte[] destBuf;
    int count = 0;

    if (byteLen <= 245) {
      destBuf = new byte[byteLen + 1];
      putInt1(destBuf, byteLen, 0);
      count++;
    } else if (byteLen <= Short.MAX_VALUE) {
      destBuf = new byte[byteLen + 3];
      putInt1(destBuf, 246, 0);
      putInt2(destBuf, byteLen, 1);
      count += 3;
    } else {
      destBuf = new byte[byteLen + 5];
      putInt1(destBuf, 247, 0);
      putInt4(destBuf, byteLen, 1);
      count += 5;
    }
    for (int i = 0; i < len; i++) {
      int c = ca[i];

      if ((c >= 0x0001) && (c <= 0x007F)) {
        destBuf[count++] = (byte) c;
      } else if (c > 0x07FF) {
        destBuf[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
        destBuf[count++] = (byte) (0x80 | ((c >> 6) & 0x3F));
        destBuf[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
      } else {
        destBuf[count++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
        destBuf[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
      }
    }
    return destBuf;

  }

  private static byte[] putBytes(byte[] val) {
    int byteLen = val.length;
    byte[] destBuf;
    int count = 0;
    if (byteLen <= 245) {
      destBuf = new byte[byteLen + 1];
      putInt1(destBuf, byteLen, 0);
      count++;
    } else if (byteLen <= Short.MAX_VALUE) {
      destBuf = new byte[byteLen + 3];
      putInt1(destBuf, 246, 0);
      putInt2(destBuf, byteLen, 1);
      count += 3;
    } else {
      destBuf = new byte[byteLen + 5];
      putInt1(destBuf, 247, 0);
      putInt4(destBuf, byteLen, 1);
      count += 5;
    }
    System.arraycopy(val, 0, destBuf, count, val.length);
    return destBuf;
  }

}
