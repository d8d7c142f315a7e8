// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.jdbc.packet.DataPart;
import com.sap.db.util.StructuredMem;

import java.sql.SQLException;

/**
 * Converts the values of one column or parameter between their encoding in a data part and Java.
 * put writes a value already encoded by the caller (or NULL for a null value); getObject decodes
 * the value of the parameter's position in the part. Each subclass knows one type's encoding.
 */
public abstract class DBTechTranslator {

    private final int ioType;
    private final int dataTypeCode;
    private final int length;
    private final int fraction;
    private final int bufposIn;
    private final int bufposOut;
    private String tableName;
    private String schemaName;
    private String columnName;
    private String columnLabel;

    protected DBTechTranslator(int mode, int ioType, int dataType, int len, int frac, int ioLen, int bufpos_in, int bufpos_out,
            boolean readOnly, boolean autoIncre) {
        this.ioType = ioType;
        this.dataTypeCode = dataType;
        this.length = len;
        this.fraction = frac;
        this.bufposIn = bufpos_in;
        this.bufposOut = bufpos_out;
    }

    /** Names the column the values belong to. */
    public void setColName(String table, String schema, String name, String label) {
        this.tableName = table;
        this.schemaName = schema;
        this.columnName = name;
        this.columnLabel = label;
    }

    /** The data type code of the packets (3 INTEGER, 11 VARCHAR, 61 TIMESTAMP, ...). */
    public int getDataTypeCode() {
        return dataTypeCode;
    }

    /** The parameter mode: 1 IN, 2 INOUT, 4 OUT (the java.sql.ParameterMetaData codes). */
    public int getIOType() {
        return ioType;
    }

    /** The length (precision) of the values. */
    public int getPrecision() {
        return length;
    }

    /** The digits after the decimal point. */
    public int getScale() {
        return fraction;
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnLabel() {
        return columnLabel;
    }

    /**
     * Adds the encoded value (a byte array, or null for NULL) as this column's argument of the
     * part's current record; false when it does not fit into the part.
     */
    public boolean put(DataPart part, Object data) throws SQLException {
        byte[] bytes = (byte[]) data;
        int size = bytes == null ? nullLength() : bytes.length;
        if (!part.hasRoomFor(size)) {
            return false;
        }
        if (bytes == null) {
            part.putNull(bufposOut, size, dataTypeCode);
        } else {
            part.putBytes(bytes, part.getExtent());
            part.addArg(bufposOut, size);
        }
        return true;
    }

    /** Decodes this parameter's value from the part's current record; null for NULL. */
    public Object getObject(SQLParamController controller, DataPart part) throws SQLException {
        Object value = decode(part.getArgument(bufposIn));
        controller.setLastWasNull(value == null);
        return value;
    }

    /** The bytes of this type's NULL. */
    protected int nullLength() {
        return 1;
    }

    /** Decodes the value at the start of the memory; null for this type's NULL. */
    protected abstract Object decode(StructuredMem value) throws SQLException;

    /** Reads a length-prefixed value: returns {offset of the bytes, their length}, or null for NULL. */
    static int[] lengthPrefix(StructuredMem value) {
        int b = value.getInt1(0) & 0xFF;
        if (b <= 245) {
            return new int[] { 1, b };
        }
        if (b == 246) {
            return new int[] { 3, value.getInt2(1) & 0xFFFF };
        }
        if (b == 247) {
            return new int[] { 5, value.getInt4(1) };
        }
        return null;
    }
}
