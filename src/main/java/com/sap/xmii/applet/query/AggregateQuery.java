package com.sap.xmii.applet.query;

import java.util.Map;

/**
 * Data query that represents an AggregateQuery.
 *
 */
public class AggregateQuery 
	extends DataQuery 
	implements AggregateQueryJS 
{
	/**
	 * Name of the template type.
	 */
	public static final String TEMPLATE_TYPE_NAME = "AggregateQuery";
	/**
	 * Maximum number of sources in this Query.
	 */
	public static final int MAX_SOURCE_TEMPLATES = 32;
	/**
	 * This is the upper bound for the index scan in isTimeBasedQuery; mapped-parameter slots at or
	 * above it are never checked there.
	 */
	public static final int MAX_MAPPED_PARAMS = 32; 
	
	public AggregateQuery(String name, Map<String,String> properties) {
		super(name, properties);
	}
	/**
	 * Gets the type of the template.
	 * @return the type of the template.
	 */
	public String getQueryType() {
		// The constant is returned rather than the class name, so this value stays fixed under
		// renaming.
		return TEMPLATE_TYPE_NAME;
	}
	/**
	 * Gets the name of the n-th underlying Table from which the Aggregate Query reads the data.
	 * @param i the index of the Table in the Aggregate Query.
	 * @return the name of the Table.
	 */
	public String getSourceTemplate(int i) {
		// Each source is kept as a flat property keyed by its index, so index 2 reads
		// "SourceTemplate.2"; nothing here checks the index against MAX_SOURCE_TEMPLATES.
		return getProperty("SourceTemplate." + i);
	}
	/**
	 * Sets the name of the n-th underlying Table from which the Aggregate Query reads the data.
	 * @param i the index of the Table in the Aggregate Query.
	 * @param name the name of the Table.
	 */
	public void setSourceTemplate(int i, String name) {
		// Storing under the same indexed key replaces any name already set for that slot.
		setProperty("SourceTemplate." + i, name);
	}
	/**
	 * Gets the Alias of the n-th underlying Table in the Aggregate Query.
	 * @param i the index of the Table in the Aggregate Query.
	 * @return the alias.
	 * This alias is used to uniquely identify the Table in the Aggregated Query (we cannot use the name of the Table directly for this
	 * because a Table might be used several times).
	 * <br/>
	 * This alias must be used in any expression such as filters, mapping between input and output parameter or the calculated column definition
	 * in order to uniquely identify the relevant column in the right table.
	 */
	public String getSourceName(int i) {
		// The alias sits under its own key, "SourceName." plus the index, so it pairs with the
		// template at the same index only because both use the same number.
		return getProperty("SourceName." + i);
	}
	/**
	 * Sets the Alias of the n-th underlying Table in the Aggregate Query.
	 * @param i the index of the Table in the Aggregate Query.
	 * @param name the alias.
	 */
	public void setSourceName(int i, String name) {
		setProperty("SourceName." + i, name);
	}

	/**
	 * Gets the disambiguated name of the source of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @return the disambiguated name of the source of the i-th mapped parameter. 
	 */
	public String getMappedParamSource(int i) {
		// Index 0 maps to the key "MappedParamSource.0"; isTimeBasedQuery reads these same keys
		// directly.
		return getProperty("MappedParamSource." + i);
	}

	/**
	 * Sets the disambiguated name of the source of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @param name the disambiguated name of the source of the i-th mapped parameter. 
	 */
	public void setMappedParamSource(int i, String name) {
		// Only indices 0 to 31 are ever seen by isTimeBasedQuery; a source stored at a higher
		// index is kept but never checked there.
		setProperty("MappedParamSource." + i, name);
	}

	/**
	 * Gets the disambiguated name of the target of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @return the disambiguated name of the target of the i-th mapped parameter. 
	 */
	public String getMappedParamTarget(int i) {
		// The target of mapping i is kept apart from its source and is linked to it only by the
		// shared index.
		return getProperty("MappedParamTarget." + i);
	}

	/**
	 * Sets the disambiguated name of the target of the i-th mapped parameter.
	 * For this use the notation "sourceName:Param name".
	 * For example, if you have a Table with SourceName a&#095;grid, parameter names P1 and P2
	 * and another Table with SourceName b&#095;grid, parameter names P3 and P4, then these disambiguated
	 * names would be a&#095;grid:P1, a&#095;grid:P2, etc.
	 * @param i the index in the mapping property defining the mapped parameter.
	 * @param name the disambiguated name of the target of the i-th mapped parameter. 
	 */
	public void setMappedParamTarget(int i, String name) {
		setProperty("MappedParamTarget." + i, name);
	}

	/**
	 * Checks if this Aggregate Query uses any time related property as mapped parameter source.
	 * @return true if one of the mapped parameter sources is a time based property, false otherwise. 
	 */
	public boolean isTimeBasedQuery() {
		// The loop scans every slot from 0 to MAX_MAPPED_PARAMS - 1 and never stops at the first
		// empty one, so a gap such as a source at index 5 with nothing at 0 to 4 is still found; a
		// source at index 32 or above is never checked.
		for ( int i = 0; i < MAX_MAPPED_PARAMS; ++i ) {
			// Slots that were never set are passed to isTimeProperty as they come back from
			// getProperty, so that method has to cope with an unset value.
			String source = getProperty("MappedParamSource." + i);
			// A single time-related source is enough to make the whole query time based, whatever
			// the other mapped parameters hold.
			if ( isTimeProperty(source) ) {
				return true;
			}
		}
		return false;
	}	
	
}
