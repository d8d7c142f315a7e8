package com.sap.xmii.dao.reader;

import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;

import java.io.Serializable;

/**
 * Represents business object reader.
 *
 */
public interface ObjectReader<T extends Serializable> {

	/**
	 * Returns list of objects that matches to specified filter with specified implementation
	 * class.
	 */
	ObjectList<T> getObjects(ObjectQuery<T> objQuery) throws DAOException;
}
