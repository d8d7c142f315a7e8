/*
 * Abstract base for the catalog request processors: it holds the parsed request (QueryInfo) and
 * the five entity-set builders given at construction, and exposes them through getters so a
 * subclass can build entities for each level of its result. Subclasses implement processRequest to
 * produce the response and can reuse buildSimpleRowsetsProperties for the top-level properties.
 */
package com.sap.xmii.catalog.odataservice;

import com.sap.xmii.system.VersionInfo;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.odata4j.core.OProperties;
import org.odata4j.core.OProperty;
import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.EntitiesResponse;
import org.odata4j.producer.QueryInfo;

public abstract class Processor {

	private QueryInfo urlParameters;
	private EdmEntitySet.Builder entityTypeSet;
	private EdmEntitySet.Builder columnEntityTypeSet;
	private EdmEntitySet.Builder rowEntityTypeSet;
	private EdmEntitySet.Builder rowsetEntityTypeSet;
	private EdmEntitySet.Builder messageEntityTypeSet;

	/**
	 * Stores references only; ProcessFactory calls subclass constructors with this same
	 * six-parameter list, in this order, by reflection.
	 */
	public Processor (QueryInfo infoObject,EdmEntitySet.Builder entity, EdmEntitySet.Builder column,
			EdmEntitySet.Builder row, EdmEntitySet.Builder rowset, EdmEntitySet.Builder message){

		urlParameters = infoObject;
		entityTypeSet = entity;
		columnEntityTypeSet = column;
		rowEntityTypeSet = row;
		rowsetEntityTypeSet = rowset;
		messageEntityTypeSet = message;
	}

	public QueryInfo getUrlParameters(){

		return urlParameters;
	}
	/**
	 * Builders are returned unbuilt, so each caller invokes build() itself to obtain the entity
	 * set.
	 */
	public EdmEntitySet.Builder getEntityTypeSet(){

		return entityTypeSet;
	}

	public EdmEntitySet.Builder getRowEntityTypeSet(){

		return rowEntityTypeSet;		
	}

	public EdmEntitySet.Builder getRowsetEntityTypeSet(){

		return rowsetEntityTypeSet;
	}

	public EdmEntitySet.Builder getColumnEntityTypeSet(){

		return columnEntityTypeSet;
	}

	public EdmEntitySet.Builder getMessageEntityTypeSet(){

		return messageEntityTypeSet;
	}

	/**
	 * Implementations may throw any exception; the base class adds no handling of its own.
	 */
	public abstract EntitiesResponse processRequest() throws Exception;

	/**
	 * Builds the Rowsets properties, from Version, Start/End date and DateCreated
	 * @return List of built properties
	 */
	protected List<OProperty<?>> buildSimpleRowsetsProperties(){

		List<OProperty<?>> rowsetsProperties = new ArrayList<OProperty<?>>();
		// Each date is a separate GregorianCalendar holding the current time in the default time
		// zone, so all three mark when the properties were built and may differ by milliseconds.
		rowsetsProperties.add(OProperties.datetime("DateCreated", new GregorianCalendar()));
		rowsetsProperties.add(OProperties.datetime("EndDate", new GregorianCalendar()));
		rowsetsProperties.add(OProperties.datetime("StartDate", new GregorianCalendar()));
		rowsetsProperties.add(OProperties.string("Version", VersionInfo.getFullVersion()));

		return rowsetsProperties;
	}
}
