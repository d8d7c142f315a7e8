package com.sap.xmii.dao.reader;

import com.sap.xmii.common.sql.Query;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;

import java.io.Serializable;

/**
 * Interface for customization of {@link DatabaseObjectReader}. If there is no need to
 * do some object specific stuff during query build phase you should pass
 * <code>null</code> to {@link DatabaseObjectReader} constructor.
 *
 */
public interface DatabaseObjectReaderCustomizer<S extends Serializable> {

	/** 
	 * Invoked before {@link Query} for specified {@link ObjectQuery} is builded.
	 * You are allowed to change the object query as well as to add filters
	 * to it.
	 */
	void customize(ObjectQuery<S> objQuery);

	/**
	 * Invoked before query is executed. You are allowed to change
	 * the query as well as to add new filters, distincts, orders.
	 */
	void customize(Query query);

	/**
	 * Invoked after query is executed. The objects list
	 * and it's elements may be changed. But object ordering and filtering does
	 * not depend on changes you make here.
	 */
	void customize(ObjectList<S> objList, ObjectQuery<S> objQuery);
}
