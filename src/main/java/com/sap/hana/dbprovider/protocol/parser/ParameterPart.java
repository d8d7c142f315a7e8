package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.jdbc.exceptions.SQLExceptionSapDB;
import com.sap.db.jdbc.packet.DataPartNGDB;
import com.sap.db.util.FullswapMem;
import com.sap.db.util.StructuredMem;

import java.sql.SQLException;

/**
 * The parameter values of an execute request. In the request each value is a type code byte and
 * the value in the encoding of that type; a type code with the high bit set is the NULL of the
 * type and has no value bytes. The values of the first row are copied, in the row encoding the
 * translators read (integers behind an indicator byte, NULL as the type's NULL value), into
 * memory of the part's own, each as the argument of its position (1, 2, ...).
 */
public class ParameterPart extends DataPartNGDB
{
    private final int fieldCount;

    /**
     * Reads fieldCount values from the first length bytes of the request part's data.
     */
    public ParameterPart(StructuredMem request, int length, int fieldCount) throws SQLException
    {
        super(new FullswapMem(Math.max(0, length) + 16 * fieldCount + 8), null);
        this.fieldCount = fieldCount;
        addRow(fieldCount);
        int offset = 0;
        for (int pos = 1; pos <= fieldCount; pos++) {
            checkAvailable(pos, offset, 1, length);
            int typeCode = request.getInt1(offset++) & 0xFF;
            if ((typeCode & 0x80) != 0) {
                putNull(pos, 0, nullType(typeCode & 0x7F));
                continue;
            }
            switch (typeCode) {
            case 1:
            case 2:
            case 3:
            case 4:
                // TINYINT, SMALLINT, INTEGER, BIGINT: an indicator byte before the value
                int size = typeCode == 1 ? 1 : typeCode == 2 ? 2 : typeCode == 3 ? 4 : 8;
                checkAvailable(pos, offset, size, length);
                putInt1(1, extent);
                putBytes(request.getBytes(offset, size), extent + 1);
                addArg(pos, size + 1);
                offset += size;
                break;
            case 28:
                // BOOLEAN, read as a SMALLINT
                checkAvailable(pos, offset, 1, length);
                putInt1(1, extent);
                mem.putInt2(request.getInt1(offset), extent + 1);
                addArg(pos, 3);
                offset += 1;
                break;
            case 5:
            case 6:
            case 7:
            case 61:
            case 63:
            case 64:
                // DECIMAL, REAL, DOUBLE, LONGDATE, DAYDATE, SECONDTIME: the value as it is
                int fixed = typeCode == 5 ? 16 : typeCode == 7 || typeCode == 61 ? 8 : 4;
                checkAvailable(pos, offset, fixed, length);
                putBytes(request.getBytes(offset, fixed), extent);
                addArg(pos, fixed);
                offset += fixed;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 29:
            case 30:
            case 33:
                // text and binary values: a length and the bytes
                int[] prefix = RequestPacket.readLength(request, offset);
                if (prefix == null) {
                    putNull(pos, 0, nullType(typeCode));
                    offset += 1;
                    break;
                }
                checkAvailable(pos, offset, prefix[0] + prefix[1], length);
                putBytes(request.getBytes(offset, prefix[0] + prefix[1]), extent);
                addArg(pos, prefix[0] + prefix[1]);
                offset += prefix[0] + prefix[1];
                break;
            default:
                throw SQLExceptionSapDB.generateSQLException("error.parameter.type", Integer.valueOf(pos), Integer.valueOf(typeCode));
            }
        }
    }

    /**
     * The number of values read.
     */
    public int getFieldCount()
    {
        return fieldCount;
    }

    /**
     * Text types are read as NVARCHAR and binary types as VARBINARY, whose NULL is the length
     * byte 255.
     */
    private static int nullType(int typeCode)
    {
        switch (typeCode) {
        case 8:
        case 9:
        case 10:
        case 29:
        case 30:
            return 11;
        case 12:
        case 33:
            return 13;
        default:
            return typeCode;
        }
    }

    private static void checkAvailable(int pos, int offset, int size, int length) throws SQLException
    {
        if (size < 0 || offset + size > length) {
            throw SQLExceptionSapDB.generateSQLException("error.argument.missing", Integer.valueOf(pos));
        }
    }
}
