/*
 * Turns the JPA annotations of an entity class into the table and column model used to build SQL.
 * The constructor validates the class and walks its declared fields once; after that, getColumn
 * and getJoinedColumns only read the results. The main table from @Table gets alias A. Each
 * distinct secondary table named by @Column.table or @JoinColumn.table gets the next letter the
 * first time it is seen. Each @JoinColumn field maps to a main-table column and records a pair
 * linking that column to the referenced column of its secondary table.
 */
package com.sap.xmii.dao.reader;

import com.sap.xmii.common.sql.Column;
import com.sap.xmii.common.sql.Table;
import com.sap.xmii.dao.DAOException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.SecondaryTables;

class AnnotatedObject<S extends Serializable> {
	
	/**
	 * Each entry is a two-element pair: the main-table column first, the referenced
	 * secondary-table column second.
	 */
	private final List<Column[]> m_joinedColumns = new ArrayList<Column[]>();
	private final Map<String, Column> m_attrColumnMapping = new HashMap<String, Column>();
	
	private Table m_mainTable;
	private Map<String, Table> m_secondaryTables;
	
	/**
	 * Incremented by createTable, so aliases run A, B, C in the order tables are created.
	 */
	private char m_alias = 'A';
	
	AnnotatedObject(Class<S> objClass) throws DAOException {
		analyseClass(objClass);
	}
	
	private void analyseClass(Class<S> objClass) throws DAOException {
		if (!objClass.isAnnotationPresent(Entity.class)) {
			throw createException(
					"Imlpementation class must be annotated as @Entity", objClass, null);
		}
		boolean hasJoins = objClass.isAnnotationPresent(SecondaryTable.class) ||
				objClass.isAnnotationPresent(SecondaryTables.class);
		if (hasJoins) {
			throw createException(
					"@SecondaryTable(s) are not supported, use @JoinColumn instead", objClass, null);
		}
		javax.persistence.Table tableAnnot = objClass.getAnnotation(javax.persistence.Table.class);
		if (tableAnnot == null) {
			throw createException("Annotation @Table is missing", objClass, null);
		}
		m_mainTable = createTable(tableAnnot.name());
		// getDeclaredFields excludes inherited fields and has no guaranteed order, so
		// secondary-table aliases follow whatever order the JDK returns.
		Field[] fields = objClass.getDeclaredFields();
		for (Field field : fields) {
			javax.persistence.Column columnAnnot =
					field.getAnnotation(javax.persistence.Column.class);
			if (columnAnnot != null) {
				if (columnAnnot.name().length() == 0) {
					throw createException(
							"Annotation @Column must have name parameter", objClass, field);
				}
				Table table;
				if (columnAnnot.table().length() == 0) {
					table = m_mainTable;
				} else {
					table = getSecondaryTable(columnAnnot.table());
				}
				Column column = table.getColumn(columnAnnot.name());
				m_attrColumnMapping.put(field.getName(), column);
			}
			// A field carrying both annotations ends up mapped to its join column, because this
			// put runs after the @Column one.
			JoinColumn joinColumnAnnot = 
					field.getAnnotation(JoinColumn.class);
			if (joinColumnAnnot != null) {
				if (joinColumnAnnot.name().length() == 0) {
					throw createException(
							"Annotation @JoinColumn must have 'name' parameter", objClass, field);
				}
				if (joinColumnAnnot.table().length() == 0) {
					throw createException(
							"Annotation @JoinColumn must have 'table' parameter", objClass, field);
				}
				if (joinColumnAnnot.referencedColumnName().length() == 0) {
					throw createException(
							"Annotation @JoinColumn must have 'referencedColumnName' parameter",
							objClass, field);
				}
				Column column = m_mainTable.getColumn(joinColumnAnnot.name());
				m_attrColumnMapping.put(field.getName(), column);
				Column joinColumn = getSecondaryTable(joinColumnAnnot.table()).getColumn(
						joinColumnAnnot.referencedColumnName());
				m_joinedColumns.add(new Column[] {column, joinColumn});
			}
		}
	}
	
	/**
	 * Caches tables by name so that several fields naming the same secondary table share one Table
	 * and one alias.
	 */
	private Table getSecondaryTable(String name) {
		if (m_secondaryTables == null) {
			m_secondaryTables = new HashMap<String, Table>();
		}
		Table table = m_secondaryTables.get(name);
		if (table == null) {
			table = createTable(name);
			m_secondaryTables.put(table.getName(), table);
		}
		return table;
	}
	
	private Table createTable(String name) {
		return new Table(name, String.valueOf(m_alias++));
	}
	
	private static DAOException createException(String msg, Class<?> clazz, Field field) {
		StringBuilder sb = new StringBuilder(msg);
		if (field != null) {
			sb.append(", field=").append(field);
		}
		sb.append(", className=").append(clazz.getName());
	    return new DAOException(sb.toString());
    }

	
	public Column getColumn(String attrName) {
		return m_attrColumnMapping.get(attrName);
	}
	
	/**
	 * Returns the internal list itself, so callers see and can alter the recorded pairs.
	 */
	public List<Column[]> getJoinedColumns() {
		return m_joinedColumns;
	}
}
