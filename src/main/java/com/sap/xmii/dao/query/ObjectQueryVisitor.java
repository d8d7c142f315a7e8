package com.sap.xmii.dao.query;

import java.io.Serializable;

/**
 * Called back while an {@link ObjectQuery} is walked: the query, each attribute filter, the
 * scopes and value filters inside it, and its sort direction.
 */
public interface ObjectQueryVisitor<S extends Serializable> {

	void enterQuery(ObjectQuery<S> objectQuery);

	void exitQuery(ObjectQuery<S> objectQuery);

	void enterAttributeFilter(AttributeFilter filter);

	void exitAttributeFilter(AttributeFilter filter);

	void enterScope(ScopeFilter scope);

	void exitScope(ScopeFilter scope);

	void visit(SimpleValueFilter filter);

	void visit(AttributeFilter.SortDirection direction);
}
