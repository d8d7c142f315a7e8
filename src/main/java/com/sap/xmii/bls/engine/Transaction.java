/*
 * Wraps a DocumentProcessor and exposes one business-logic transaction, lazily reading its name,
 * version, attributes, reader and writer roles and action definitions from the processor and
 * caching each on first use. When the processor fails, most getters fall back to a default value
 * and cache that instead. The two add-properties methods copy the processor's local and
 * transaction properties into a VariableCache before a run. The copy constructor builds a fresh
 * processor but shares role lists and action definitions with the source, so it clears XML XPath
 * caches on the shared definitions. Run statistics are updated only through setLastRunTime, which
 * holds the instance lock.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.Named;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.exceptions.InvalidCollectionException;
import com.sap.xmii.bls.exceptions.InvalidTransactionException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.processors.DocumentProcessor;
import com.sap.xmii.bls.processors.LegacyDocumentProcessor;
import com.sap.xmii.bls.sdk.ActionDefinition;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.RoleList;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a BLS transaction
 */
public class Transaction implements Named, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * getWriterRoles uses this list only when the processor gives no writer roles or fails to read
	 * them.
	 */
	private static String DEFAULT_WRITER_ROLES = "SAP_XMII_Super_Administrator,SAP_XMII_Administrator,SAP_XMII_Developer";
	/**
	 * Reader defaults are the writer defaults plus the plain user role.
	 */
	private static String DEFAULT_READER_ROLES = DEFAULT_WRITER_ROLES + "," + "SAP_XMII_User";
	private static String DEFAULT_TRANSACTION_NAME = "<Unknown Transaction>";
	/**
	 * Cached by getVersion when the processor is missing or cannot report a version, so a version
	 * of 0 can mean the version could not be read.
	 */
	private static long DEFAULT_VERSION = 0;
	
	private String name;
	private DocumentProcessor processor;
	private NamedSet<TransactionAttribute> attributes;
	/**
	 * Marks whether version holds a cached value; until then version stays -1 and getVersion must
	 * consult the processor.
	 */
	private boolean isVersionDefined;
	private long version;
	private RoleList writers;
	private RoleList readers;
	
	/**
	 * lastRunTime and calls are written only inside setLastRunTime under the instance lock; their
	 * getters read them without that lock.
	 */
	private long lastRunTime;
	private long calls;
	
	private List<ActionDefinition> actionDefs;
	
	// Private constructor
	private Transaction() {
		// The no-arg constructor is used alone only by cloneNamed's fallback, which leaves
		// processor null; every getter that checks for a null processor exists for that case.
		this.isVersionDefined = false;
		this.version = -1;
		this.lastRunTime = 0;
		this.calls = 0;
	}
	
	/**
	 * Rejects a null processor, so any instance built through a public constructor always has one.
	 */
	public Transaction(DocumentProcessor processor) throws TransactionLoadException {
		this();
		if (processor == null) {
			throw new TransactionLoadException("BLS_INVALID_TRANSACTION");
		}
		this.processor = processor;
	}
	
	public Transaction(Transaction trx) throws TransactionLoadException {
		this.isVersionDefined = trx.isVersionDefined;
		this.version = trx.version;
		this.lastRunTime = trx.lastRunTime;
		this.calls = trx.calls;
		this.readers = trx.readers;
		this.writers = trx.writers;
		// The role lists and actionDefs list are the source's own objects, not copies, so changes
		// through either transaction show in both. name and attributes are not copied and are
		// reloaded lazily from the new processor.
		this.actionDefs = trx.actionDefs;
		
		if (trx.processor == null) {
			throw new TransactionLoadException("BLS_INVALID_TRANSACTION");
		}
		
		// The cast requires the source processor to be a LegacyDocumentProcessor; any other type
		// raises ClassCastException.
		this.processor = new LegacyDocumentProcessor((LegacyDocumentProcessor) trx.processor);
		// Because the action definitions are shared with the source, their XML XPath caches are
		// invalidated here.
		clearActionDefXPathCaches(this.actionDefs);
	}
	
	public NamedSet<TransactionAttribute> getAttributes(ILogWriter debugLogger) {
		// A load failure leaves attributes null, so the load is retried on the next call rather
		// than cached as empty.
		if (this.attributes == null && this.processor != null) {
			try {
				this.attributes = this.processor.getAttributes(debugLogger);
			} catch (TransactionLoadException e) {
				//Nothing to do here.
			}
		}
		return this.attributes;
	}

	public long getFileId() {
		return this.processor.getFileId();
	}

	@Override
	public String getName() {
		// Unlike attributes, a failed path lookup caches DEFAULT_TRANSACTION_NAME, so the
		// processor is never asked again.
		if (this.name == null) {
			try {
				this.name = this.processor.getPath();
			} catch (TransactionLoadException e) {
				this.name = DEFAULT_TRANSACTION_NAME;
			}
		}
		return this.name;
	}

	public long getVersion() {
		if (!this.isVersionDefined) {
			if (this.processor != null) {
				try {
					this.version = this.processor.getVersion();
					this.isVersionDefined = true;
				} catch (TransactionLoadException e) {
					//Do nothing.
				}
			}
			if (!this.isVersionDefined) {
				this.isVersionDefined = true;
				this.version = DEFAULT_VERSION;
			}
		}
		return this.version;
	}
	
	public RoleList getWriterRoles() {
		if (this.writers == null) {
			if (this.processor != null) {
				try {
					this.writers = this.processor.getRoles(DocumentProcessor.WRITER_ROLES);
				} catch (IllegalArgumentException | TransactionLoadException e) {
					//Do nothing.
				}
			}
			if (this.writers == null) {
				this.writers = new RoleList(DEFAULT_WRITER_ROLES);
			}
			// The super administrator role is always added on first load; for example, processor
			// roles "A,B" become A, B and SAP_XMII_Super_Administrator. Later calls return the
			// cached list unchanged.
			if (!writers.contains("SAP_XMII_Super_Administrator")) {
				writers.add("SAP_XMII_Super_Administrator");
			}
		}
		return this.writers;
	}

	public RoleList getReaderRoles() {
		if (this.readers == null) {
			if (this.processor != null) {
				try {
					this.readers = this.processor.getRoles(DocumentProcessor.READER_ROLES);
				} catch (IllegalArgumentException | TransactionLoadException e) {
					//Do nothing.
				}
			}
			if (readers == null) {
				this.readers = new RoleList(DEFAULT_READER_ROLES);
			}
			if (!this.readers.contains("SAP_XMII_Super_Administrator")) {
				this.readers.add("SAP_XMII_Super_Administrator");
			}
		}
		return this.readers;
	}

	/**
	 * Each local property is stored under the STORAGE_LOCAL prefix plus a dot; for example, a
	 * property named Count becomes STORAGE_LOCAL + ".Count". The true flag passed to setValue
	 * differs from the false used for transaction properties. The first property that fails stops
	 * the loop, and those already set stay in the cache.
	 */
	public void addLocalPropertiesToVariables(ILogWriter debugLogger, ILogWriter errorLogger, VariableCache variableCache) throws InvalidCollectionException {
		String propName;
		VariantData value;
		VariableName variable;
		try {
			for (TransactionProperty property : this.processor.getLocalProperties(debugLogger)) {
				propName = TransactionConstants.STORAGE_LOCAL + "." + property.getName();
				try {
					value = property.getValue();
					variable = new VariableName(propName);
					variableCache.setValue(variable, value, true);
					if(debugLogger != null) {
						debugLogger.log(LogLevel.DEBUG, "Setting local property '" + propName + "': " + value);
					}
				} catch (DataConversionException d) {
					if (errorLogger != null) {
						errorLogger.log(LogLevel.ERROR, "Could not create local property: " + propName, d);
					}
					throw new InvalidCollectionException("BLS_BAD_LOCAL_PROPERTIES" + propName);
				} catch (InvalidVariableException e) {
					if (errorLogger != null) {
						errorLogger.log(LogLevel.ERROR, "Could not create local property: " + propName, e);
					}
					throw new InvalidCollectionException("BLS_BAD_LOCAL_PROPERTIES" + propName);
				}
			}
		} catch (TransactionLoadException e) {
			throw new InvalidCollectionException("BLS_BAD_LOCAL_PROPERTIES");
		}
	}
	
	/**
	 * Transaction properties are set only when the cache has no value for them yet, so values
	 * already in the cache win over the document defaults.
	 */
	public void addTransactionPropertiesToVariables(ILogWriter debugLogger, ILogWriter errorLogger, VariableCache variableCache) throws InvalidCollectionException {
		String propName;
		VariantData namedVar;
		VariableName variable;
		try {
			for (TransactionProperty property : this.processor.getTransactionProperties(debugLogger)) {
				propName = property.getName();
				try {
					namedVar = property.getValue();
					variable = new VariableName(TransactionConstants.STORAGE_TRANSACTION, propName);
					if (variableCache.containsValue(variable)) {
						//This is fine. No action required.
						if(debugLogger != null) {
							debugLogger.log(LogLevel.DEBUG, "Keeping transaction property '" + propName + "': " + property.getValue());
						}
					} else {
						// A property that cannot be converted or named raises
						// InvalidCollectionException with its name appended to the error key.
						variableCache.setValue(variable, namedVar, false);
						if(debugLogger != null) {
							debugLogger.log(LogLevel.DEBUG, "Set transaction property '" + propName + "': " + namedVar);
						}
					}
				} catch (DataConversionException d) {
					if (errorLogger != null) {
						errorLogger.log(LogLevel.ERROR, "Could not create transaction property: " + propName, d);
					}
					throw new InvalidCollectionException("BLS_BAD_TRANSACTION_PROPERTIES" + propName);
				} catch (InvalidVariableException e) {
					if (errorLogger != null) {
						errorLogger.log(LogLevel.ERROR, "Could not create transaction property: " + propName, e);
					}
					throw new InvalidCollectionException("BLS_BAD_TRANSACTION_PROPERTIES" + propName);
				}
			}
		} catch (TransactionLoadException e) {
			throw new InvalidCollectionException("BLS_BAD_TRANSACTION_PROPERTIES");
		}
	}

	public NamedSet<TransactionProperty> getLocalProperties(ILogWriter debugLogger) throws InvalidCollectionException {
		try {
			return this.processor.getLocalProperties(debugLogger);
		} catch (TransactionLoadException e) {
			throw new InvalidCollectionException("BLS_BAD_LOCAL_PROPERTIES");
		}
	}

	public NamedSet<TransactionProperty> getTransactionProperties(ILogWriter debugLogger) throws InvalidCollectionException {
		try {
			return this.processor.getTransactionProperties(debugLogger);
		} catch (TransactionLoadException e) {
			throw new InvalidCollectionException("BLS_BAD_LOCAL_PROPERTIES");
		}
	}

	public ISequence getRootNode(ILogWriter debugLogger, boolean trace) throws InvalidTransactionException {
		try {
			return this.processor.getRootExecutionNode(debugLogger, trace);
		} catch (TransactionLoadException e) {
			throw new InvalidTransactionException("BLS_INVALID_TRANSACTION", e);
		}
	}
	
	public DocumentProcessor getProcessor() {
		return this.processor;
	}
	@Override
	public Named cloneNamed() {
		try {
			return new Transaction(this.processor);
		} catch (TransactionLoadException e) {
			return new Transaction();
		}
	}
	
	public void setLastRunTime() {
		// The lock keeps concurrent runs from losing increments of calls or tearing the long
		// timestamp.
		synchronized(this) {
			this.lastRunTime = System.currentTimeMillis();
			this.calls += 1;
		}
	}
	
	public long getLastRunTime() {
		return this.lastRunTime;
	}
	
	public long getCalls() {
		return this.calls;
	}
	
	/**
	 * NOTE: DO NOT ATTEMPT TO MODIFY THESE ACTION DEFINITIONS.
	 */
	public List<ActionDefinition> getActionDefinitions() {
		// Loaded once; a null result from the processor causes another fetch on the next call.
		if (this.actionDefs == null && this.processor != null) {
			this.actionDefs = this.processor.getActionDefinitions();
		}
		return this.actionDefs;
	}
	
	private void clearActionDefXPathCaches(List<ActionDefinition> actDefs) {
		if (actDefs == null) {
			return;
		}
		for (ActionDefinition def : actDefs) {
			if (def.getParameters() != null) {
				for (VariantData value : def.getParameters().values()) {
					// Only XML-typed values have an XPath cache to invalidate; conversion errors
					// are ignored.
					if (value != null && value.getType() == VariantDataTypes.XML) {
						try {
							value.xmlValue().InvalidateXPathCache();
						} catch (DataConversionException e) {}
					}
				}
			}
		}
	}
	
	private void clearPropertyXPathCaches(NamedSet<TransactionProperty> properties) {
		if (properties == null) {
			return;
		}
		for (TransactionProperty property : properties) {
			VariantData value = property.getValue();
			if (value != null && value.getType() == VariantDataTypes.XML) {
				try {
					value.xmlValue().InvalidateXPathCache();
				} catch (DataConversionException e) {}
			}
		}
	}
	
	public void clearXPathCaches(ILogWriter logger) {
		// Clears both the cached list and a list fetched now from the processor, since the two may
		// be different objects. A failure loading properties skips the property caches silently.
		this.clearActionDefXPathCaches(this.actionDefs);
		if (this.processor != null) {
			this.clearActionDefXPathCaches(this.processor.getActionDefinitions());
			try {
				this.clearPropertyXPathCaches(this.processor.getLocalProperties(logger));
				this.clearPropertyXPathCaches(this.processor.getTransactionProperties(logger));
			} catch (TransactionLoadException e) {}
		}
	}
}
