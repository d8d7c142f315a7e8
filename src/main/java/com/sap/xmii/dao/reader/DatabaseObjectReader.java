/*
 * Reads objects of the query's class from the database. getObjects builds and caches an
 * AnnotatedObject description of that class and lets an optional customizer adjust, in order, the
 * object query, the generated SQL and the resulting list. executeQuery runs the SQL, counts every
 * row, and fills new instances by reflection for rows in the requested range. The description is
 * kept after the first call, so later queries reuse the class seen first.
 */
package com.sap.xmii.dao.reader;

import com.sap.lhcommon.util.DateUtils;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.common.sql.Selectable;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.dao.query.AttributeFilter;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link ObjectReader} which query database.
 *
 */
public class DatabaseObjectReader<S extends Serializable> implements ObjectReader<S> {
	
	private final DatabaseObjectReaderCustomizer<S> m_customizer;
	/**
	 * Built on the first getObjects call and reused by every later call, whatever class later
	 * queries name.
	 */
	private AnnotatedObject<S> m_object;

	/**
	 * Creates reader with default behavior. It cannot be customized 
	 */
	public DatabaseObjectReader() {
		// With a null customizer each customize step in getObjects is skipped.
		this(null);
	}
	
	/**
	 * Creates reader with specified customizer.
	 */
	public DatabaseObjectReader(DatabaseObjectReaderCustomizer<S> customizer) {
		this.m_customizer = customizer;
	}
	
	@Override
	public ObjectList<S> getObjects(ObjectQuery<S> objQuery) throws DAOException {
		if (m_object == null) {
			m_object = new AnnotatedObject<S>(objQuery.getObjectClass());
		}
		if (m_customizer != null) {
			// Runs before SqlQueryBuilder reads the object query, so its changes shape the
			// generated SQL.
			m_customizer.customize(objQuery);
		}
		SqlQueryBuilder<S> sqlBuilder = new SqlQueryBuilder<S>(m_object, objQuery);
		Query sqlQuery = sqlBuilder.getQuery();
		Map<String, Selectable> selectables = sqlBuilder.getSelectables();
		if (m_customizer != null) {
			m_customizer.customize(sqlQuery);
		}
		
		ObjectList<S> objects = executeQuery(sqlQuery, selectables, objQuery);
		
		if (m_customizer != null) {
			m_customizer.customize(objects, objQuery);
		}
		return objects;
	}

	private ObjectList<S> executeQuery(Query query, Map<String, Selectable> selectables,
	                       ObjectQuery<S> objQuery) throws DAOException {
		List<S> objects = new ArrayList<S>();
		Connection connection = null;
		ResultSet rs = null;
		try {
			connection = XMIIDataSource.getConnection();
			rs = query.execute(connection, 0);
			int index = 0;
			while (rs.next()) {
				// Rows outside the range are still read, so index ends as the total row count.
				if (objQuery.isIndexInRange(index)) {
					@SuppressWarnings("unchecked")
					S obj = objQuery.getObjectClass().newInstance();
					objects.add(obj);
					List<AttributeFilter> listFilter = objQuery.getAttributeFilters();
					for (AttributeFilter filter : listFilter) {
						String attrName = filter.getAttributeName();
						Selectable selectable = selectables.get(attrName);
						// Attributes without a selected column keep the value the no-argument
						// constructor gave them.
						if (selectable != null) {
							Object value = rs.getObject(query.getSelectionIndex(selectable));
							// A null column value leaves the field untouched rather than assigning
							// null.
							if (value != null) {
								Field field = obj.getClass().getDeclaredField(attrName);
								field.setAccessible(true);
								if (value instanceof Number) {									
									Number number = (Number) value;
									// A numeric column is converted to long or int for long- or
									// int-typed fields; other numeric types are assigned as they are
									// and may fail in field.set.
									if (field.getType() == long.class || field.getType() == Long.class) {
										   value = number.longValue();
									} else if (field.getType() == int.class || field.getType() == Integer.class) {
										   value = number.intValue();
									}
								} else if (value instanceof Date) {
									Date date = (Date) value;
									// True for Calendar fields and for supertypes such as Object,
									// which then receive a Calendar instead of the Date.
									if (field.getType().isAssignableFrom(Calendar.class)) {
										value = DateUtils.convertUtilDateToCalendar(date);
									}
								}
									
								field.set(obj, value);
							}
						}
					}
				}
				index++;
			}
			// Clamps the reported start to the row count, e.g. 5 rows with a requested from-index
			// of 10 gives 5.
			int fromIndex = (index < objQuery.getFromIndex()) ? index : objQuery.getFromIndex();
			ObjectList<S> objectList = new ObjectList<S>();
			objectList.setFromIndex(fromIndex);
			objectList.setTotalObjectNumber(index);
			objectList.setObjects(objects);
			
			return objectList;
		} catch (Exception e) {
			// Any failure, including a missing field or a value the field type cannot accept,
			// surfaces as DAOException.
			throw new DAOException("cannot execute query", e);
		} finally {			
			// Runs on both success and failure, closing the result set and connection.
			XMIIDataSource.close(connection, null, rs);
		}
	}
}
