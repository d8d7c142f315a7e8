package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.jdbc.translators.DBTechTranslator;
import com.sap.db.util.MemIndirection;
import com.sap.db.util.StructuredMem;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.util.ArrayList;

/**
 * The metadata of result columns or of parameters. It holds one fixed-size descriptor per column
 * or parameter, then the names the descriptors point to: each a length byte and its CESU-8
 * bytes, at an offset counted from the end of the descriptors (-1 for no name).
 */
public class MetaDataPart extends MemIndirection
{
    private static final int COLUMN_SIZE = 24;
    private static final int PARAMETER_SIZE = 16;

    private int extent = 0;
    private int argCount = 0;

    MetaDataPart(StructuredMem rawMem)
    {
        super(rawMem);
    }

    /**
     * Describes each column: options (0x02, may be NULL), type code, scale, length, then the
     * offsets of the table, schema, column and label names.
     */
    public void addOutputColumnMetaData(ArrayList<DBTechTranslator> columns) throws ProtocolHandlerException
    {
        int names = columns.size() * COLUMN_SIZE;
        checkRoom(names);
        int namesStart = names;
        for (int i = 0; i < columns.size(); i++) {
            DBTechTranslator column = columns.get(i);
            int d = i * COLUMN_SIZE;
            mem.putInt1(0x02, d);
            mem.putInt1(column.getDataTypeCode(), d + 1);
            mem.putInt2(toShort(column.getScale()), d + 2);
            mem.putInt2(toShort(column.getPrecision()), d + 4);
            mem.putInt2(0, d + 6);
            names = putName(column.getTableName(), d + 8, names, namesStart);
            names = putName(column.getSchemaName(), d + 12, names, namesStart);
            names = putName(column.getColumnName(), d + 16, names, namesStart);
            names = putName(column.getColumnLabel(), d + 20, names, namesStart);
        }
        extent = names;
        argCount = columns.size();
    }

    /**
     * Describes each parameter: options (0x02, may be NULL), type code, mode (1 IN, 2 INOUT, 4
     * OUT; IN when unknown), the offset of its name, length and scale.
     */
    public void addParameterMetaData(ArrayList<DBTechTranslator> parameters) throws ProtocolHandlerException
    {
        int names = parameters.size() * PARAMETER_SIZE;
        checkRoom(names);
        int namesStart = names;
        for (int i = 0; i < parameters.size(); i++) {
            DBTechTranslator parameter = parameters.get(i);
            int d = i * PARAMETER_SIZE;
            int mode = parameter.getIOType();
            mem.putInt1(0x02, d);
            mem.putInt1(parameter.getDataTypeCode(), d + 1);
            mem.putInt1(mode == 2 || mode == 4 ? mode : 1, d + 2);
            mem.putInt1(0, d + 3);
            names = putName(parameter.getColumnName(), d + 4, names, namesStart);
            mem.putInt2(toShort(parameter.getPrecision()), d + 8);
            mem.putInt2(toShort(parameter.getScale()), d + 10);
            mem.putInt4(0, d + 12);
        }
        extent = names;
        argCount = parameters.size();
    }

    /**
     * Closes the part in the reply.
     */
    public void close(ReplyPacket result)
    {
        result.closePart(extent, argCount);
    }

    /**
     * Writes the name at the end of the names and its offset into the descriptor field; returns
     * the new end. A name is cut to 255 bytes.
     */
    private int putName(String name, int field, int names, int namesStart) throws ProtocolHandlerException
    {
        if (name == null) {
            mem.putInt4(-1, field);
            return names;
        }
        char[] chars = name.toCharArray();
        int count = 0;
        int bytes = 0;
        while (count < chars.length) {
            int size = chars[count] < 0x80 ? 1 : chars[count] < 0x800 ? 2 : 3;
            if (bytes + size > 255) {
                break;
            }
            bytes += size;
            count++;
        }
        checkRoom(names + 1 + bytes);
        mem.putInt4(names - namesStart, field);
        mem.putInt1(bytes, names);
        mem.putBigUnicode(chars, names + 1, count);
        return names + 1 + bytes;
    }

    private void checkRoom(int size) throws ProtocolHandlerException
    {
        if (size > mem.size()) {
            throw new ProtocolHandlerException("The metadata does not fit into the reply packet.", false);
        }
    }

    /**
     * Lengths beyond the 2-byte field are given as its largest value.
     */
    private static int toShort(int value)
    {
        return value < 0 ? 0 : Math.min(value, Short.MAX_VALUE);
    }
}
