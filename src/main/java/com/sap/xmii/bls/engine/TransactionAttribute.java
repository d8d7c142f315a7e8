/*
 * Holds one named transaction attribute, a value with a description and a read-only flag, along
 * with the name, description and default-value constants for the standard attributes.
 * getDefaultAttributes builds the standard set for a new transaction, recording the given user as
 * creator and last editor and the current time as both dates. cloneNamed returns a copy whose
 * value is a new VariantData built from this one.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;

import java.io.Serializable;
import java.util.Calendar;

public class TransactionAttribute implements Named, Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String ATTRIBUTE_NAME_DESCRIPTION = "Description";
	/**
	 * Default values are empty strings for description, comments and category, while status starts
	 * as DEVELOPMENT.
	 */
	public static final String ATTRIBUTE_VALUE_DESCRIPTION = "";
	public static final String ATTRIBUTE_DESCRIPTION_DESCRIPTION = "Transaction Description";
	
	/**
	 * CreatedBy, LastEditedBy and the two date attributes have no value constant;
	 * getDefaultAttributes fills them from the user and the current time.
	 */
	public static final String ATTRIBUTE_NAME_CREATEDBY = "CreatedBy";
	public static final String ATTRIBUTE_DESCRIPTION_CREATEDBY = "Created By";
	
	public static final String ATTRIBUTE_NAME_CREATIONDATE = "CreationDate";
	public static final String ATTRIBUTE_DESCRIPTION_CREATIONDATE = "Creation Date";
	
	public static final String ATTRIBUTE_NAME_COMMENTS = "Comments";
	public static final String ATTRIBUTE_VALUE_COMMENTS = "";
	public static final String ATTRIBUTE_DESCRIPTION_COMMENTS = "User Comments";
	
	public static final String ATTRIBUTE_NAME_CATEGORY = "Category";
	public static final String ATTRIBUTE_VALUE_CATEGORY = "";
	public static final String ATTRIBUTE_DESCRIPTION_CATEGORY = "Transaction Category";
	
	public static final String ATTRIBUTE_NAME_STATUS = "Status";
	public static final String ATTRIBUTE_VALUE_STATUS = "DEVELOPMENT";
	public static final String ATTRIBUTE_DESCRIPTION_STATUS = "Deployment Status";
	
	public static final String ATTRIBUTE_NAME_LASTEDITEDBY = "LastEditedBy";
	public static final String ATTRIBUTE_DESCRIPTION_LASTEDITEDBY = "Last Edited By";
		
	public static final String ATTRIBUTE_NAME_LASTEDITEDDATE = "LastEditedDate";
	public static final String ATTRIBUTE_DESCRIPTION_LASTEDITEDDATE = "Last Edited Date";
		
	/**
	 * The public constructor always applies this flag, so new attributes start writable; only the
	 * private constructor and setReadOnly can make one read-only.
	 */
	public static final boolean DEFAULT_ATTRIBUTE_READONLY_FLAG = false;
	
	private String name;
	private String description;
	private VariantData value;
	private boolean readonly;
	
	/**
	 * Used directly only by cloneNamed, to carry over the read-only flag.
	 */
	private TransactionAttribute(String name, String description, VariantData value, boolean readonly) {
		this.name = name;
		this.description = description;
		this.value = value;
		this.readonly = readonly;
	}
	
	public TransactionAttribute(String name, String description, VariantData value) {
		this(name, description, value, DEFAULT_ATTRIBUTE_READONLY_FLAG);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public VariantData getValue() {
		return value;
	}

	public boolean isReadonly() {
		return readonly;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setValue(VariantData value) {
		this.value = value;
	}
	
	public void setReadOnly(boolean isReadOnly) {
		this.readonly = isReadOnly;
	}
	
	public static NamedSet<TransactionAttribute> getDefaultAttributes(String user) {
		NamedSet<TransactionAttribute> attributes = new NamedSet<TransactionAttribute>();
		// One Calendar is taken and reused, so CreationDate and LastEditedDate hold the same
		// instant.
		Calendar now = LHUtilFunctions.now();
		
		attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_DESCRIPTION, TransactionAttribute.ATTRIBUTE_DESCRIPTION_DESCRIPTION,  new VariantData(TransactionAttribute.ATTRIBUTE_VALUE_DESCRIPTION)));
		attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_CREATEDBY, TransactionAttribute.ATTRIBUTE_DESCRIPTION_CREATEDBY,  new VariantData(user)));
		
		// If the Calendar cannot be converted, the attribute is still added with an empty
		// VariantData, so all eight default names are present either way.
		try {
			attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_CREATIONDATE, TransactionAttribute.ATTRIBUTE_DESCRIPTION_CREATIONDATE,  new VariantData(now)));
		} catch (DataConversionException e) {
			attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_CREATIONDATE, TransactionAttribute.ATTRIBUTE_DESCRIPTION_CREATIONDATE,  new VariantData()));
		}
		
		attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_COMMENTS, TransactionAttribute.ATTRIBUTE_DESCRIPTION_COMMENTS,  new VariantData(TransactionAttribute.ATTRIBUTE_VALUE_COMMENTS)));
		attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_CATEGORY, TransactionAttribute.ATTRIBUTE_DESCRIPTION_CATEGORY,  new VariantData(TransactionAttribute.ATTRIBUTE_VALUE_CATEGORY)));
		attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_STATUS, TransactionAttribute.ATTRIBUTE_DESCRIPTION_STATUS,  new VariantData(TransactionAttribute.ATTRIBUTE_VALUE_STATUS)));
		attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_LASTEDITEDBY, TransactionAttribute.ATTRIBUTE_DESCRIPTION_LASTEDITEDBY,  new VariantData(user)));
		
		try {
			attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_LASTEDITEDDATE, TransactionAttribute.ATTRIBUTE_DESCRIPTION_LASTEDITEDDATE,  new VariantData(now)));
		} catch (DataConversionException e) {
			attributes.add(new TransactionAttribute(TransactionAttribute.ATTRIBUTE_NAME_LASTEDITEDDATE, TransactionAttribute.ATTRIBUTE_DESCRIPTION_LASTEDITEDDATE,  new VariantData()));
		}
		
		return attributes;
	}
	
	@Override
	public Named cloneNamed() {
		// A value that fails to convert becomes an empty VariantData instead of failing the clone;
		// name, description and flag are copied as they are.
		VariantData val = null;
		try {
			val = new VariantData(this.value);
		} catch (DataConversionException e) {
			val = new VariantData();
		}
		return new TransactionAttribute(this.name, this.description, val, this.readonly);
	}
}
