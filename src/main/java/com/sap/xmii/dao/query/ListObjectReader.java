package com.sap.xmii.dao.query;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs an {@link ObjectQuery} on objects already in memory: keeps the objects whose attributes
 * match the attribute filters, sorts them by the attributes that have a sort direction, in the
 * order of the filters, and returns the wanted range. Attributes are read from the fields of the
 * same name.
 */
public class ListObjectReader<T extends Serializable> {

	public ObjectList<T> executeQuery(List<T> objects, ObjectQuery<T> query) {
		final List<AttributeFilter> filters = query.getAttributeFilters();
		List<T> matching = new ArrayList<T>();
		for (T object : objects) {
			boolean matches = true;
			for (AttributeFilter filter : filters) {
				if (!filter.getFilters().isEmpty()
						&& !filter.matchesCriterion(getAttribute(object, filter.getAttributeName()))) {
					matches = false;
					break;
				}
			}
			if (matches) {
				matching.add(object);
			}
		}
		Collections.sort(matching, new Comparator<T>() {
			public int compare(T o1, T o2) {
				for (AttributeFilter filter : filters) {
					if (filter.getSortDirection() != null) {
						int result = compareValues(getAttribute(o1, filter.getAttributeName()),
								getAttribute(o2, filter.getAttributeName()));
						if (result != 0) {
							return filter.getSortDirection() == AttributeFilter.SortDirection.ASCENDING ? result : -result;
						}
					}
				}
				return 0;
			}
		});
		List<T> page = new ArrayList<T>();
		for (int i = 0; i < matching.size(); i++) {
			if (query.isIndexInRange(i)) {
				page.add(matching.get(i));
			}
		}
		ObjectList<T> result = new ObjectList<T>();
		result.setObjects(page);
		result.setFromIndex(Math.min(query.getFromIndex(), matching.size()));
		result.setTotalObjectNumber(matching.size());
		return result;
	}

	/**
	 * Gives the old list the objects, start index and total of the result, so that whoever holds
	 * the old list sees the result.
	 */
	public void adaptOldObjectList(ObjectList<T> oldList, ObjectList<T> result) {
		oldList.setObjects(result.getObjects());
		oldList.setFromIndex(result.getFromIndex());
		oldList.setTotalObjectNumber(result.getTotalObjectNumber());
	}

	/** Null values come first; values that are not comparable compare by their text. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compareValues(Object v1, Object v2) {
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return v1.toString().compareTo(v2.toString());
	}

	/** The value of the field of that name, declared in the object's class or a superclass. */
	private static Object getAttribute(Object object, String name) {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot read attribute " + name, e);
			}
		}
		throw new IllegalArgumentException("Unknown attribute " + name + " of " + object.getClass().getName());
	}
}
