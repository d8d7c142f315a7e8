// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * DECIMAL values: 16 bytes of a decimal floating point number, least significant first. Bits 0
 * to 112 hold the unsigned digits, the next 14 bits the exponent to base 10 plus 6176, and the
 * top bit the sign. Zero digits with the top byte 0x70 are NULL.
 */
public class DecimalTranslator extends DBTechTranslator {

    public DecimalTranslator(int mode, int ioType, int dataType, int len, int frac, int ioLen, int bufpos_in, int bufpos_out,
            boolean readOnly, boolean autoIncre) {
        super(mode, ioType, dataType, len, frac, ioLen, bufpos_in, bufpos_out, readOnly, autoIncre);
    }

    protected int nullLength() {
        return 16;
    }

    protected Object decode(StructuredMem value) {
        byte[] b = value.getBytes(0, 16);
        boolean zero = true;
        for (int i = 0; i < 15 && zero; i++) {
            zero = b[i] == 0;
        }
        if (zero && b[15] == 0x70) {
            return null;
        }
        byte[] digits = new byte[15];
        digits[0] = (byte) (b[14] & 1);
        for (int i = 0; i < 14; i++) {
            digits[14 - i] = b[i];
        }
        BigInteger unscaled = new BigInteger(1, digits);
        int exponent = ((b[15] & 0x7F) << 7) | ((b[14] & 0xFE) >> 1);
        return new BigDecimal((b[15] & 0x80) != 0 ? unscaled.negate() : unscaled, 6176 - exponent);
    }
}
