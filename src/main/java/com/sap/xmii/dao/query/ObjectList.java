package com.sap.xmii.dao.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the results of an {@link ObjectQuery}: the objects, the index of the first of them
 * among all results, and the number of all results.
 */
public class ObjectList<S extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<S> m_objects = new ArrayList<S>();
	private int m_fromIndex;
	private int m_totalObjectNumber;

	public List<S> getObjects() {
		return m_objects;
	}

	public void setObjects(List<S> objects) {
		m_objects = objects;
	}

	public int getFromIndex() {
		return m_fromIndex;
	}

	public void setFromIndex(int fromIndex) {
		m_fromIndex = fromIndex;
	}

	public int getTotalObjectNumber() {
		return m_totalObjectNumber;
	}

	public void setTotalObjectNumber(int totalObjectNumber) {
		m_totalObjectNumber = totalObjectNumber;
	}
}
