/*
 * Translates a java.sql.Types code into the Olingo OData EDM simple type used for a column.
 */
package com.sap.xmii.odatamodeller.util;

import java.sql.Types;

import org.apache.olingo.odata2.api.edm.EdmSimpleTypeKind;

public class OdataModellerUtils {
	public static EdmSimpleTypeKind getEdmTypes(int sqlType) {
		// Variable-length binary and LOB codes map to String, while only BINARY maps to Binary.
		// Any unlisted code, such as Types.CHAR or Types.NUMERIC, falls through to the default and
		// also becomes String.
		switch (sqlType) {
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.NCHAR:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
		case Types.CLOB:
		case Types.NCLOB:
			return EdmSimpleTypeKind.String;
		case Types.BIGINT:
			return EdmSimpleTypeKind.Int64;
		case Types.BINARY:
			return EdmSimpleTypeKind.Binary;
		case Types.BOOLEAN:
			return EdmSimpleTypeKind.Boolean;
		case Types.DECIMAL:
			return EdmSimpleTypeKind.Decimal;
		case Types.DOUBLE:
			return EdmSimpleTypeKind.Double;
		case Types.FLOAT:
		case Types.REAL:
			return EdmSimpleTypeKind.Single;
		case Types.DATE:
		case Types.TIMESTAMP:
			return EdmSimpleTypeKind.DateTime;
		case Types.TINYINT:
		case Types.SMALLINT:
			return EdmSimpleTypeKind.Int16;
		case Types.INTEGER:
			return EdmSimpleTypeKind.Int32;
		case Types.NULL:
			return EdmSimpleTypeKind.Null;
		default:
			return EdmSimpleTypeKind.String;
		}
	}
}
