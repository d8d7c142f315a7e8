package com.sap.xmii.dao.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A query for business objects of one class: the attribute filters that select, filter and sort
 * their attributes, and the range of results wanted.
 */
public class ObjectQuery<S extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<S> m_objectClass;
	private final List<AttributeFilter> m_attributeFilters = new ArrayList<AttributeFilter>();
	private final int m_fromIndex;
	private final int m_maxObjects;

	/**
	 * @param fromIndex  the index of the first result wanted, from 0
	 * @param maxObjects the number of results wanted, or a negative number for all
	 */
	public ObjectQuery(Class<S> objectClass, int fromIndex, int maxObjects) {
		m_objectClass = objectClass;
		m_fromIndex = fromIndex;
		m_maxObjects = maxObjects;
	}

	public Class<S> getObjectClass() {
		return m_objectClass;
	}

	/** The attribute filters in their order; the list may be changed. */
	public List<AttributeFilter> getAttributeFilters() {
		return m_attributeFilters;
	}

	/** The first attribute filter of the attribute, or null. */
	public AttributeFilter getAttributeFilter(String attributeName) {
		for (AttributeFilter filter : m_attributeFilters) {
			if (filter.getAttributeName().equals(attributeName)) {
				return filter;
			}
		}
		return null;
	}

	public int getFromIndex() {
		return m_fromIndex;
	}

	/** Whether the result with this index lies in the wanted range. */
	public boolean isIndexInRange(int index) {
		return index >= m_fromIndex && (m_maxObjects < 0 || index < m_fromIndex + m_maxObjects);
	}

	/** Walks the query: enters it, visits each attribute filter in order, exits it. */
	public void accept(ObjectQueryVisitor<S> visitor) {
		visitor.enterQuery(this);
		for (AttributeFilter filter : m_attributeFilters) {
			filter.accept(visitor);
		}
		visitor.exitQuery(this);
	}
}
