package com.sap.xmii.applet.query;

/**
 * Interface exposing the properties of an AggregateQuery.
 *
 */
public interface AggregateQueryJS 
	extends DataQueryJS 
{
	/**
	 * The alias set here is the name that filters, parameter mappings and calculated columns use
	 * to point at one table, because the same table may appear more than once.
	 */
	public void setSourceName(int idx, String name);
	/**
	 * Returns the alias stored for the table at the given index, in the same numbering used by
	 * getSourceTemplate.
	 */
	public String getSourceName(int idx);
	/**
	 * Sets the name of the n-th underlying Table from which the Aggregate Query reads the data.
	 * @param idx the index of the Table in the Aggregate Query.
	 * @param name the name of the Table.
	 */
	public void setSourceTemplate(int idx, String name);
	/**
	 * Gets the name of the n-th underlying Table from which the Aggregate Query reads the data.
	 * @param idx the index of the Table in the Aggregate Query.
	 * @return the name of the Table.
	 */
	public String getSourceTemplate(int idx);
	/**
	 * Sets the disambiguated name of the source of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @param name the disambiguated name of the source of the i-th mapped parameter. 
	 */
	public void setMappedParamSource(int i, String name);

	/**
	 * Gets the disambiguated name of the source of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @return the disambiguated name of the source of the i-th mapped parameter. 
	 */
	public String getMappedParamSource(int i);
	/**
	 * Sets the disambiguated name of the target of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @param name the disambiguated name of the target of the i-th mapped parameter. 
	 */
	public void setMappedParamTarget(int i, String name);

	/**
	 * Gets the disambiguated name of the target of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @return the disambiguated name of the target of the i-th mapped parameter. 
	 */
	public String getMappedParamTarget(int i);

	
}
