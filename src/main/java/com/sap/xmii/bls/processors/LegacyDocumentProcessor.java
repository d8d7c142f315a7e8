/*
 * Reads a transaction XML document into attributes, parameter and local properties, reader and
 * writer role lists, action definitions and a tree of steps, and writes a Transaction back out in
 * the same element layout. The constructor does all loading in a fixed order: version, attributes,
 * roles, locals, properties, then the step tree. The step tree needs every ContextItem under
 * Actions parsed into a name-keyed map first and, at design time only, the Layout items. Each
 * ContextItem element becomes a ContextItem holder that carries either one typed value or a custom
 * type with a per-field payload, and actions and controls take that payload as their parameters.
 * The copy constructor shares roles, attributes and action definitions with its source but clones
 * the properties and the root node.
 */
package com.sap.xmii.bls.processors;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.bls.engine.IAction;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.engine.LinkType;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionProperty;
import com.sap.xmii.bls.engine.XmlSchemaVaraintData;
import com.sap.xmii.bls.exceptions.TransactionInRuntimeException;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.exceptions.TransactionNodeCreationException;
import com.sap.xmii.bls.exceptions.TransactionSaveException;
import com.sap.xmii.bls.executables.sequences.RootNode;
import com.sap.xmii.bls.sdk.ActionDefinition;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.bls.util.LayoutItem;
import com.sap.xmii.bls.util.RoleList;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * State is filled once by the constructor, and the getters hand out the stored objects themselves,
 * so any change a caller makes reaches this processor.
 */
public class LegacyDocumentProcessor implements DocumentProcessor {

	private static final long serialVersionUID = 1L;

	/**
	 * This processor's logger
	 */
	private final static Logger LOG = new Logger(LegacyDocumentProcessor.class);

	/**
	 * Written as the Version attribute of the root element on save; this is separate from the
	 * Version child element that init reads into the version field.
	 */
	public static final String VERSION = "12.1.0.0";

	/**
	 * Element names of the document layout, shared by the reader and the writer, so renaming one
	 * changes the format in both directions.
	 */
	private static final String ELEM_DOCROOT = "Transaction";
	private static final String ELEM_ATTRIBUTES = "TransactionAttributes";
	private static final String ELEM_PARAMETER = "Context";
	private static final String ELEM_LOCAL = "Local";
	private static final String ELEM_CONTEXTITEM = "ContextItem";
	private static final String ELEM_CONTEXT_DESCRIPTION = "Description";
	private static final String ELEM_CONTEXT_MIN = "MinRange";
	private static final String ELEM_CONTEXT_MAX = "MaxRange";
	private static final String ELEM_CONTEXT_READONLY = "ReadOnly";
	private static final String ELEM_CONTEXT_SCHEMA_URI = "SchemaURI";
	private static final String ELEM_CONTEXT_SCHEMA_ELEMENT = "SchemaElement";
	private static final String ELEM_CONTEXT_SCHEMA_VALIDATION_FLAG = "ValidateXMLOnExecution";
	private static final String ELEM_CONTEXT_VALUE = "Value";
	private static final String ELEM_VERSION = "Version";
	private static final String ELEM_NAME = "Name";
	private static final String ELEM_READER_ROLES = "ReaderRoles";
	private static final String ELEM_WRITER_ROLES = "WriterRoles";
	private static final String ELEM_ACTIONS = "Actions";
	private static final String ELEM_ACTION = "Action";
	private static final String ELEM_STEPS = "Steps";
	private static final String ELEM_LAYOUT = "Layout";
	private static final String ELEM_LAYOUTITEM = "GUILayoutItem";
	private static final String ELEM_LAYOUT_X = "X";
	private static final String ELEM_LAYOUT_Y = "Y";
	private static final String ELEM_LAYOUT_WIDTH = "Width";
	private static final String ELEM_LAYOUT_SPACINGWIDTH = "SpacingWidth";
	private static final String ELEM_CONTEXT_DESCENDANTWIDTH = "DescendantWidth";
	private static final String ELEM_CONTEXT_HEIGHT = "Height";
	private static final String ELEM_INPUTLINKS = "IncomingLinks";
	private static final String ELEM_OUTPUTLINKS = "OutgoingLinks";
	private static final String ELEM_LINK = "Assign";
	private static final String ELEM_SEQUENCE = "Step";
	/**
	 * Read and written in the XML Schema instance namespace, so it is the xsi:type attribute that
	 * picks value types, step types and link types.
	 */
	private static final String ATTRIB_CONTEXT_TYPE = "type";
	private static final String ELEM_CONTEXT_REFDOC = "ReferenceDocumentSource";
	private static final String ELEM_TO = "To";
	private static final String ELEM_FROM = "From";

	/**
	 * Fallbacks handed to VariantData together with the text of MinRange, MaxRange and ReadOnly,
	 * and written as the limits of every attribute and action context item.
	 */
	private static final double DEFAULT_VALUE_MIN = 0;
	private static final double DEFAULT_VALUE_MAX = 0;
	private static final boolean DEFAULT_VALUE_READONLY = false;
	private static final String DEFAULT_VALUE_SCHEMA_URI = "";
	private static final String DEFAULT_VALUE_SCHEMA_ELEMENT = "";
	private static final boolean DEFAULT_VALUE_SCHEMA_VALIDATION_FLAG = true;
	private static final long DEFAULT_VERSION = 0;
	/**
	 * Every attribute is written as read-only, whatever its ReadOnly element held when it was
	 * loaded.
	 */
	private static final boolean DEFAULT_ATTRIBUTE_READONLTVALUE = true;

	private static final String DEFAULT_ACTION_DEF_DESCRIPTION = "";

	/**
	 * Selects the attributes ContextItem whose Name child is LegacyProcessingMode; loadRootNode
	 * reads its Value as the legacy flag and passes it to every link it creates.
	 */
	private static final String LEGACY_XPATH_LOCATION = "/Transaction/TransactionAttributes/ContextItem"
			+ "[Name = 'LegacyProcessingMode']";

	/**
	 * Carries no message; it signals a ContextItem read in the wrong state or an item that could
	 * not be parsed, and the loaders catch it, log the item's Name and skip that item.
	 */
	private class ContextException extends Exception {
		static final long serialVersionUID = 0;
	}

	/**
	 * isCustomType has three states: null while untyped, TRUE for a custom payload, FALSE for a
	 * single value. setValue and setCustomType both require null, so an item is typed only once.
	 * The value and payload getters throw when the item holds the other kind, and isCustomType
	 * throws while the item is still untyped.
	 */
	private class ContextItem {
		private String name;
		private String description;
		private VariantData min;
		private VariantData max;
		private boolean readonly;

		private Boolean isCustomType;
		private String customType;
		private String schemaUri;
		private String schemaRoot;
		private boolean validateXmlOnExecution;
		/**
		 * Keyed by a VariableName built from this item's name and the name of a child node of its
		 * Value element.
		 */
		private Map<VariableName, VariantData> customPayload;
		private VariantData value;

		/**
		 * The type stays unset, and the schema fields stay null, until setValue, setCustomType or
		 * setSchema is called.
		 */
		public ContextItem(String name, String description, double min, double max, boolean readonly) {
			this.name = name;
			this.description = description;
			this.min = new VariantData(min);
			this.max = new VariantData(max);
			this.readonly = readonly;
			this.isCustomType = null;
			this.schemaUri = null;
			this.schemaRoot = null;
			this.validateXmlOnExecution = false;
		}

		/**
		 * Turns each child node of the Value element into one payload entry. Text and comment
		 * nodes (DOM name #text and so on) never get a value and are stored as empty VariantData
		 * entries, so the payload is empty, and the item falls back to a plain value, only when
		 * the Value element has no child nodes at all.
		 */
		public void setCustomType(String type, Element typePayload) throws ContextException {
			if (this.isCustomType != null)
				throw new ContextException();

			this.isCustomType = new Boolean(true);
			this.customType = type;
			this.customPayload = new HashMap<VariableName, VariantData>();

			boolean isWebServiceAction = false;
			// These two type names make the Inputs and Outputs children be rewritten further down
			// into a single named XML value.
			if (customType.equals("WebServiceAction") || customType.equals("WebServiceXIAction")) {
				isWebServiceAction = true;
			}

			boolean isJCOStartSessionAction = false;
			boolean isConnPropAliasSet = false;
			if (customType.equals("SAPJCOStartSession")) {
				isJCOStartSessionAction = true;
			}

			NodeList nodes = typePayload.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String name = node.getNodeName();

				VariantData nodeValue = null;
				// We need to find out whether this node contains a
				// sub-document or if it just contains a value.
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					// An element with no child nodes leaves nodeValue null, so it is stored as an
					// empty entry by the else branch below.
					Element elem = ((Element) node);
					NodeList childNodes = elem.getChildNodes();
					if (childNodes.getLength() > 0) {
						boolean foundMore = false;
						// This check works for existing types. If someone contributes a new type
						// in which the first two nodes of its meat is not a CDATA value of
						// <ReferenceDoc>, this may fail.
						for (int j = 0; j < childNodes.getLength() && !foundMore; j++) {
							// Chooses between a sub-document and a simple value. "<A>1</A>" has
							// one child that has no children, so it stays simple.
							// "<A><B>1</B></A>" has a first child with its own child, so it counts
							// as a sub-document. Any third child also counts as a sub-document,
							// whatever it holds.
							if (j > 1)
								foundMore = true;
							else {
								Node searchNode = childNodes.item(j);
								NodeList moreNodes = searchNode.getChildNodes();
								if (moreNodes.getLength() > 0)
									foundMore = true;
							}
						}

						if (foundMore) {
							try {
								// Wraps the whole element as XML; if that conversion fails, the
								// entry gets an empty value instead of aborting the item.
								nodeValue = new VariantData(new XMLDataType(elem));
							} catch (DataConversionException e) {
								nodeValue = new VariantData();
							}
						} else {
							// With at most two childless children, an empty
							// ReferenceDocumentSource element as the first child marks the text as
							// XML; if the switch to the XML type fails, the value stays a string
							// and only a warning is logged.
							Node refDoc = elem.getFirstChild();
							boolean isRefDoc = refDoc != null && refDoc.getNodeType() == Node.ELEMENT_NODE
									&& LegacyDocumentProcessor.ELEM_CONTEXT_REFDOC.equals(refDoc.getNodeName());
							if (!isRefDoc) {
								nodeValue = new VariantData(XMLHandler.getNodeValue(elem));
							} else {
								String val = XMLHandler.getNodeValue(elem);
								nodeValue = new VariantData(val);
								try {
									nodeValue.changePrimaryType(VariantDataTypes.XML, true);
								} catch (DataConversionException e) {
									LOG.warn("[ContextItem: " + name
											+ "] Unable to convert reference document to XML type, using string");
								}
							}

						}
					}
				}

				if (nodeValue != null) {
					// The name is lowercased so that "password" matches in any case; for example,
					// a child named UserPassword has its text rewrapped as PasswordData, and a
					// conversion failure keeps the original value.
					String upperName = name.toLowerCase(Locale.ENGLISH);
					if (upperName.contains("password")) {
						try {
							nodeValue = new VariantData(new PasswordData(nodeValue.stringValue(), true));
						} catch (Exception e) {
							LOG.warn("[ContextItem: " + name + "] Unable to convert value to password type");
						}
					}

					// The flag is set in document order, so for SAPJCOStartSession only the four
					// connection fields that come after ConnPropAlias are emptied; those that come
					// before it keep their values.
					if (isJCOStartSessionAction && upperName.equalsIgnoreCase("ConnPropAlias")) {
						isConnPropAliasSet = true;
					} else if (isJCOStartSessionAction && isConnPropAliasSet
							&& (name.equals("SAPServerName") || name.equals("SAPSystemNumber") || name.equals("SAPClient")
									|| name.equals("Language"))) {
						nodeValue = new VariantData();
					}

					// For web service types, the payload key becomes the text of the first
					// ContextItem/Name under Inputs or Outputs, and the value becomes the text of
					// the matching Value, typed as XML. A conversion failure only logs a warning,
					// and the entry is still stored.
					if (isWebServiceAction && (name.equals("Inputs") || name.equals("Outputs"))) {

						try {
							String nameXpath = "/" + name + "/ContextItem/Name";
							String valueXpath = "/" + name + "/ContextItem/Value";

							name = XMLUtil.extractText(nodeValue.xmlValue().selectSingleNode(nameXpath));
							String content = XMLUtil.extractText(nodeValue.xmlValue().selectSingleNode(valueXpath));
							nodeValue = new VariantData(content, new XMLDataType());
						} catch (DataConversionException e) {
							LOG.warn("[ContextItem: " + name + "] Unable to convert webservice value");
						}
					}

					// Pairs this item's name, not the possibly rewritten child name, with the
					// child name as the payload key.
					customPayload.put(new VariableName(this.name, name), nodeValue);
				} else {
					customPayload.put(new VariableName(this.name, name), new VariantData());
				}
			}

			// A Value element with no child nodes makes the item a plain value holding the
			// element's text, even though the type name was unknown.
			if (customPayload.size() == 0) {
				isCustomType = new Boolean(false);
				value = new VariantData(XMLHandler.getNodeValue(typePayload));
			}
		}

		/**
		 * Marks this item as a custom type regardless of its current state.
		 */
		public void forceCustom() {
			// readActions calls this so that an action context item read as a plain value still
			// passes the isCustomType checks; its customType and customPayload are left as they
			// were.
			this.isCustomType = new Boolean(true);
		}

		/**
		 * Only the XML branch of readContextItem calls this, so the items of every other type keep
		 * null schema fields.
		 */
		public void setSchema(String schemaUri, String schemaRoot, boolean validateXmlOnExecution) {
			this.schemaUri = schemaUri;
			this.schemaRoot = schemaRoot;
			this.validateXmlOnExecution = validateXmlOnExecution;
		}

		public String getSchemaUri() {
			return this.schemaUri;
		}

		public String getSchemaRoot() {
			return this.schemaRoot;
		}

		public boolean isValidateXmlOnExecution() {
			return this.validateXmlOnExecution;
		}

		/**
		 * Throws when the item is already typed, so a second value or a value after a custom
		 * payload is rejected.
		 */
		public void setValue(VariantData value) throws ContextException {
			if (isCustomType != null)
				throw new ContextException();

			this.isCustomType = new Boolean(false);
			this.value = value;
		}

		/**
		 * Throws while the item is untyped; callers rely on this to turn an unparsed item into a
		 * skipped item.
		 */
		public boolean isCustomType() throws ContextException {
			if (isCustomType == null)
				throw new ContextException();

			return isCustomType.booleanValue();
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public VariantData getMax() {
			return max;
		}

		public VariantData getMin() {
			return min;
		}

		public boolean isReadOnly() {
			return readonly;
		}

		/**
		 * Throws for plain-value items, so only items set up by setCustomType, forceCustom or
		 * setAsCustomPayload reach the return.
		 */
		public String getCustomTypeName() throws ContextException {
			if (!isCustomType())
				throw new ContextException();

			return customType;
		}

		/**
		 * Same effect as forceCustom; readSequence uses it on a control's context item before it
		 * reads the payload.
		 */
		public void setAsCustomPayload() {
			isCustomType = new Boolean(true);
		}

		public Map<VariableName, VariantData> getCustomPayload() throws ContextException {
			if (!isCustomType())
				throw new ContextException();

			return customPayload;
		}

		/**
		 * Throws for custom items and, through isCustomType, for untyped ones.
		 */
		public VariantData getValue() throws ContextException {
			if (isCustomType())
				throw new ContextException();

			return value;
		}
	}

	/**
	 * The file identifier
	 */
	private long fileID = -1;

	/**
	 * The attributes of the transaction.
	 */
	private NamedSet<TransactionAttribute> attributes;

	/**
	 * The properties of the transaction.
	 */
	private NamedSet<TransactionProperty> transactionProperties;

	/**
	 * Local properties of the transaction
	 */
	private NamedSet<TransactionProperty> localProperties;

	/**
	 * The file version
	 */
	private Long version;

	/**
	 * The path of the transaction
	 */
	private final String path;

	/**
	 * The transaction's read roles
	 */
	private RoleList readerRoles;

	/**
	 * The transaction's write roles
	 */
	private RoleList writerRoles;

	/**
	 * The transaction's root node
	 */
	private ISequence rootNode;

	/**
	 * Whether this is a run-time or design-time transaction
	 */
	private final boolean isRuntime;
	/**
	 * The transaction's action definitions
	 */
	private List<ActionDefinition> actionDefs;

	/**
	 * All parsing happens here, and a null document fails with BLS_DOCUMENT_NOT_VALID before any
	 * field besides these is set.
	 */
	public LegacyDocumentProcessor(Document doc, long fileId, boolean isRuntime, String path, ILogWriter logger) throws TransactionLoadException {
		this.fileID = fileId;
		this.path = path;
		this.isRuntime = isRuntime;
		// Must exist before init, because readActions appends each ActionDefinition it builds
		// while the root node is loaded.
		this.actionDefs = new ArrayList<ActionDefinition>();

		init(doc, logger);
	}

	/**
	 * The order matters: path is set before this runs and is used by loadProperties and
	 * loadRootNode, and the attributes must be loaded before loadRootNode looks up the root
	 * description among them.
	 */
	private void init(Document doc, ILogWriter logger) throws TransactionLoadException {
		if (doc == null) {
			throw new TransactionLoadException("BLS_DOCUMENT_NOT_VALID");
		}
		Element transactionElement = doc.getDocumentElement();

		try {
			// A Version that cannot be converted to a long leaves the version at 0.
			VariantData ver = new VariantData(XMLHandler.getChildElementValueByTagName(transactionElement, ELEM_VERSION),
					DEFAULT_VERSION);
			this.version = ver.longValue();
		} catch (DataConversionException e) {
			this.version = DEFAULT_VERSION;
		}

		// Fills attributes only while the field is null, which it always is on first construction.
		loadAttributes(doc, logger);

		String readerRolesList = XMLHandler.getChildElementValueByTagName(transactionElement, ELEM_READER_ROLES);
		String writerRolesList = XMLHandler.getChildElementValueByTagName(transactionElement, ELEM_WRITER_ROLES);
		this.readerRoles = new RoleList(readerRolesList);
		this.writerRoles = new RoleList(writerRolesList);

		loadLocals(doc, logger);
		loadProperties(doc, logger);
		loadRootNode(doc, logger);
	}

	/**
	 * Roles, attributes and the action definition list are the same objects as in the source, so
	 * changes through either processor show in both; properties are rebuilt and the root node goes
	 * through cloneNamed.
	 */
	public LegacyDocumentProcessor(LegacyDocumentProcessor obj) {
		this.fileID = obj.getFileId();
		this.path = obj.path;
		this.isRuntime = obj.isRuntime;
		this.actionDefs = obj.actionDefs;
		this.version = obj.version;
		this.readerRoles = obj.readerRoles;
		this.writerRoles = obj.writerRoles;

		this.transactionProperties = rebuildProperties(obj.transactionProperties);
		this.localProperties = rebuildProperties(obj.localProperties);
		this.rootNode = cloneStructure(obj.rootNode);

		this.attributes = obj.attributes;
	}

	/**
	 * A null root passes through as null, so a copy of a processor without a tree also has none.
	 */
	private ISequence cloneStructure(ISequence source) {
		if (source == null)
			return null;

		return (ISequence) source.cloneNamed();
	}

	@Override
	public long getFileId() {
		return fileID;
	}

	/**
	 * The logger argument is not used; the set loaded by the constructor is returned as is, not
	 * copied.
	 */
	@Override
	public NamedSet<TransactionAttribute> getAttributes(ILogWriter logger)
			throws TransactionLoadException {
		return this.attributes;
	}

	@Override
	public NamedSet<TransactionProperty> getLocalProperties(ILogWriter logger)
			throws TransactionLoadException {
		return localProperties;
	}

	@Override
	public NamedSet<TransactionProperty> getTransactionProperties(ILogWriter logger)
			throws TransactionLoadException {
		return transactionProperties;
	}

	@Override
	public void rebuildProperties(ILogWriter logger) throws TransactionLoadException {
		// Replaces both sets with new sets built by the private overload; the old set objects are
		// no longer held by this processor.
		transactionProperties = rebuildProperties(getTransactionProperties(logger));
		localProperties = rebuildProperties(getLocalProperties(logger));
	}

	/**
	 * Keeps the order of the input by index. Each value goes through cloneData; if that fails, a
	 * warning is logged and the original value object is reused. A null value stays null, and each
	 * property is copied by cloneNamed before the value is set on it.
	 */
	private NamedSet<TransactionProperty> rebuildProperties(NamedSet<TransactionProperty> properties) {
		NamedSet<TransactionProperty> newCopy = new NamedSet<TransactionProperty>();
		for (int i = 0; i < properties.size(); i++) {
			TransactionProperty property = properties.get(i);

			VariantData value = property.getValue();
			if (value != null) {
				try {
					value = value.cloneData();
				} catch (DataConversionException e) {
					LOG.warn("could not clone variable " + value, e);
				}

				// XML values get their cached XPath results invalidated; a failure to read the
				// value as XML is ignored.
				if (value.getType() == VariantDataTypes.XML) {
					try {
						value.xmlValue().InvalidateXPathCache();
					} catch (DataConversionException e) {
						// nothing to do
					}
				}
			}

			TransactionProperty prop = (TransactionProperty) property.cloneNamed();
			prop.setValue(value);
			newCopy.add(prop);
		}
		return newCopy;
	}

	@Override
	public ISequence getRootExecutionNode(ILogWriter logger, boolean trace) throws TransactionLoadException {
		return rootNode;
	}

	@Override
	public String getPath() throws TransactionLoadException {
		return this.path;
	}

	@Override
	public List<ActionDefinition> getActionDefinitions() {
		return this.actionDefs;
	}

	@Override
	public RoleList getRoles(int roleType) throws TransactionLoadException {
		// ALL_ROLES returns a new list with the writer roles appended to the reader roles. Any
		// other code throws BLS_BAD_ROLE.
		switch (roleType) {
			case READER_ROLES:
			case WRITER_ROLES:
			case ALL_ROLES:
				switch (roleType) {
					case READER_ROLES:
						// The reader and writer cases return the fields themselves, while
						// ALL_ROLES builds a new list; for example, readers [A, B] and writers [C]
						// give [A, B, C].
						return this.readerRoles;

					case WRITER_ROLES:
						return this.writerRoles;

					case ALL_ROLES:
						RoleList all = new RoleList(this.readerRoles);
						all.addAll(this.writerRoles);
						return all;

					default:
						throw new TransactionLoadException("BLS_BAD_ROLE");
				}

			default:
				throw new TransactionLoadException("BLS_BAD_ROLE");
		}
	}

	@Override
	public long getVersion() throws TransactionLoadException {
		return this.version;
	}

	/**
	 * Builds the document from the Transaction argument, not from this processor's loaded state;
	 * only isRuntime comes from here. The children of Transaction come in this order:
	 * TransactionAttributes, Name, Version, WriterRoles, ReaderRoles, Context, Local, Layout,
	 * Actions, Steps. Any exception inside, including the design-time check in writeLayout,
	 * becomes a TransactionSaveException that carries the cause.
	 */
	@Override
	public Document saveTransactionToDocument(Transaction transaction, ILogWriter logger)
			throws TransactionSaveException {
		// A run-time processor refuses to save before it creates anything.
		if (isRuntime)
			throw new TransactionSaveException("BLS_EXPECTED_DESIGN_TIME");

		Document transactionDocument = XMLHandler.createDocument();
		try {
			INode rootNode = transaction.getRootNode(logger, false);

			// Build data
			Element transactionElement = transactionDocument.createElement(ELEM_DOCROOT);
			// Declares the xsd and xsi prefixes on the root element for the xsi:type attributes
			// that writeType adds further down.
			transactionElement.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			transactionElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			transactionElement.setAttribute("Version", LegacyDocumentProcessor.VERSION);
			transactionDocument.appendChild(transactionElement);
			Element attributesElement = transactionDocument.createElement(ELEM_ATTRIBUTES);
			transactionElement.appendChild(attributesElement);
			writeAttributes(transactionDocument, attributesElement, transaction.getAttributes(logger));
			Element pathElement = transactionDocument.createElement(ELEM_NAME);
			transactionElement.appendChild(pathElement);
			XMLHandler.setNodeValue(pathElement,transaction.getName());
			Element versionElement = transactionDocument.createElement(ELEM_VERSION);
			transactionElement.appendChild(versionElement);
			// The transaction's own version goes into the Version child, while the Version
			// attribute set above holds the format constant.
			XMLHandler.setNodeValue(versionElement,Long.toString(transaction.getVersion()));
			Element writerRolesElement = transactionDocument.createElement(ELEM_WRITER_ROLES);
			transactionElement.appendChild(writerRolesElement);
			RoleList writerList = transaction.getWriterRoles();
			XMLHandler.setNodeValue(writerRolesElement,writerList.toString());
			Element readerRolesElement = transactionDocument.createElement(ELEM_READER_ROLES);
			transactionElement.appendChild(readerRolesElement);
			RoleList readerList = transaction.getReaderRoles();
			XMLHandler.setNodeValue(readerRolesElement,readerList.toString());
			Element parameterElement = transactionDocument.createElement(ELEM_PARAMETER);
			transactionElement.appendChild(parameterElement);
			writeParameters(transactionDocument, parameterElement, transaction.getTransactionProperties(logger));
			Element localsElement = transactionDocument.createElement(ELEM_LOCAL);
			transactionElement.appendChild(localsElement);
			writeParameters(transactionDocument, localsElement, transaction.getLocalProperties(logger));
			Element layoutElement = transactionDocument.createElement(ELEM_LAYOUT);
			transactionElement.appendChild(layoutElement);
			// Layout, Actions and Steps all walk the same root tree, cast to ISequence.
			writeLayout(transactionDocument, layoutElement, (ISequence) rootNode);
			Element actionsElement = transactionDocument.createElement(ELEM_ACTIONS);
			transactionElement.appendChild(actionsElement);
			writeActionDefinition(transactionDocument, actionsElement, (ISequence) rootNode);
			Element stepsElement = transactionDocument.createElement(ELEM_STEPS);
			transactionElement.appendChild(stepsElement);
			writeStep(transactionDocument, stepsElement, (ISequence) rootNode);

		} catch (Exception e) {
			throw new TransactionSaveException("BLS_UNABLE_TO_DECOMPILE", e);
		}

		return transactionDocument;
	}

	/**
	 * Only items with a plain value become attributes; custom-typed items are dropped without a
	 * log line. Only ContextException is caught here, so other runtime exceptions end the load.
	 */
	private void loadAttributes(Document doc, ILogWriter logger) throws TransactionLoadException {
		if (attributes == null) {
			log(logger, LogLevel.DEBUG, "Loading attributes.");

			attributes = new NamedSet<TransactionAttribute>();

			Element transactionElement = doc.getDocumentElement();
			Element transactionAttributeElement = XMLHandler.getChildElementByTagName(transactionElement,
					LegacyDocumentProcessor.ELEM_ATTRIBUTES);

			for (Node node = transactionAttributeElement.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (!node.getNodeName().equals(ELEM_CONTEXTITEM))
					continue;

				try {
					ContextItem item = readContextItem(logger, (Element) node, false);
					if (!item.isCustomType()) {
						log(logger, LogLevel.DEBUG, "\tLoading attribute: " + item.getName());
						attributes.add(new TransactionAttribute(item.getName(), item.getDescription(), item
								.getValue()));
					}
				} catch (ContextException e) {
					// The name is read again from the element because the item itself was not
					// built.
					String name = XMLHandler.getElementValueByTagName((Element) node, ELEM_NAME);
					log(logger, LogLevel.WARN, "Error loading attribute: " + name);
				}
			}
		}

	}

	/**
	 * Unlike loadAttributes, this catches any Exception, so one bad ContextItem under Context is
	 * logged and skipped while the rest still load.
	 */
	private void loadProperties(Document doc, ILogWriter logger) throws TransactionLoadException {
		log(logger, LogLevel.DEBUG, "Loading properties.");

		transactionProperties = new NamedSet<TransactionProperty>();

		Element transactionElement = doc.getDocumentElement();
		Element contextElement = XMLHandler.getChildElementByTagName(transactionElement, ELEM_PARAMETER);

		for (Node node = contextElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!node.getNodeName().equals(ELEM_CONTEXTITEM))
				continue;

			try {
				ContextItem item = readContextItem(logger, (Element) node, false);
				if (!item.isCustomType()) {
					log(logger, LogLevel.DEBUG, "\tLoading property: " + item.getName());
					VariantData value = item.getValue();
					String name = item.getName();
					// A TransactionName whose value is null, empty or blank, for example "  ", is
					// set to this processor's path; a conversion failure leaves the value as read.
					if ("TransactionName".equals(name)) {
						try {
							String strValue = value.stringValue();
							if (strValue == null || strValue.trim().length() == 0) {
								//Provide missing TransactionName value
								value.set(this.path);
							}
						} catch (Exception e) {
							//Ignore exception
						}
					}
					// The description and limits travel on DescribedVariantData, while read-only
					// and the schema settings go on the property; the schema fields stay null
					// unless the value was XML.
					DescribedVariantData described = new DescribedVariantData(name, value);
					described.setDescription(item.getDescription());
					described.setMaximim(item.getMax().doubleValue());
					described.setMinimum(item.getMin().doubleValue());
					TransactionProperty parameter = new TransactionProperty(item.isReadOnly(), described, item
							.getSchemaUri(), item.getSchemaRoot(), item.isValidateXmlOnExecution());
					transactionProperties.add(parameter);
				}
			} catch (Exception e) {
				String name = XMLHandler.getElementValueByTagName((Element) node, ELEM_NAME);
				log(logger, LogLevel.WARN, "Error loading property: " + name);
			}
		}
	}

	/**
	 * Mirrors loadProperties, but locals keep only name, value, read-only and schema settings; the
	 * description, limits and TransactionName handling are not applied.
	 */
	private void loadLocals(Document doc, ILogWriter logger) throws TransactionLoadException {
		log(logger, LogLevel.DEBUG, "Loading locals.");

		localProperties = new NamedSet<TransactionProperty>();

		Element transactionElement = doc.getDocumentElement();
		Element contextElement = XMLHandler.getChildElementByTagName(transactionElement, ELEM_LOCAL);

		for (Node node = contextElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!node.getNodeName().equals(ELEM_CONTEXTITEM))
				continue;

			try {
				ContextItem item = readContextItem(logger, (Element) node, false);
				if (!item.isCustomType()) {
					log(logger, LogLevel.DEBUG, "\tLoading local: " + item.getName());
					DescribedVariantData described = new DescribedVariantData(item.getName(), item.getValue());
					TransactionProperty parameter = new TransactionProperty(item.isReadOnly(), described, item
							.getSchemaUri(), item.getSchemaRoot(), item.isValidateXmlOnExecution());
					localProperties.add(parameter);
				}
			} catch (Exception e) {
				String name = XMLHandler.getElementValueByTagName((Element) node, ELEM_NAME);
				log(logger, LogLevel.WARN, "Error loading local: " + name);
			}
		}
	}

	/**
	 * Reads the legacy flag, the design-time layout and the action context items, then builds the
	 * step tree under a RootNode named by the path. A missing or non-element legacy node, or an
	 * XPath error, is only logged and leaves the flag false.
	 */
	private void loadRootNode(Document doc, ILogWriter logger) throws TransactionLoadException {
		log(logger, LogLevel.DEBUG, "Loading transaction structure.");
		Element transactionElement = doc.getDocumentElement();

		boolean legacy = false;
		// A new CachedXPathAPI is created on each call, so no XPath cache is shared between loads.
		CachedXPathAPI xpathAPI = FactoryManager.createApacheCachedXPathAPI();
		try {
			Node legacyNode = xpathAPI.selectSingleNode(doc, LEGACY_XPATH_LOCATION);
			if (legacyNode == null || !(legacyNode instanceof Element))
				log(logger, LogLevel.WARN, "Bad legacy node area.");
			else {
				Element legacyElem = (Element) legacyNode;
				legacy = XMLHandler.getBooleanElementValueByTagName(legacyElem, ELEM_CONTEXT_VALUE);
			}
		} catch (TransformerException e) {
			log(logger, LogLevel.WARN, "Unexpected error while trying to find legacy flag", e);
		}
		log(logger, LogLevel.DEBUG, "Legacy flag set to: " + legacy);

		Map<String, LayoutItem> layoutItems = null;

		// At run time layoutItems stays null, and every node created below receives a null layout.
		if (!isRuntime) {
			log(logger, LogLevel.DEBUG, "\tLoading GUI Layout.");

			Element layoutElement = XMLHandler.getChildElementByTagName(transactionElement, ELEM_LAYOUT);
			layoutItems = new HashMap<String, LayoutItem>();
			for (Node node = layoutElement.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;
				if (!node.getNodeName().equals(ELEM_LAYOUTITEM))
					continue;

				Element layoutItem = (Element) node;
				String name = XMLHandler.getChildElementValueByTagName(layoutItem, ELEM_NAME);
				String x = XMLHandler.getChildElementValueByTagName(layoutItem, ELEM_LAYOUT_X);
				String y = XMLHandler.getChildElementValueByTagName(layoutItem, ELEM_LAYOUT_Y);
				String width = XMLHandler.getChildElementValueByTagName(layoutItem, ELEM_LAYOUT_WIDTH);
				String spacingWidth = XMLHandler.getChildElementValueByTagName(layoutItem, ELEM_LAYOUT_SPACINGWIDTH);
				String descendantWidth = XMLHandler.getChildElementValueByTagName(layoutItem,
						ELEM_CONTEXT_DESCENDANTWIDTH);
				String height = XMLHandler.getChildElementValueByTagName(layoutItem, ELEM_CONTEXT_HEIGHT);
				// A missing or non-numeric coordinate makes Integer.parseInt throw
				// NumberFormatException, which nothing here catches, so the constructor fails.
				LayoutItem item = new LayoutItem(name, Integer.parseInt(x), Integer.parseInt(y), Integer
						.parseInt(width), Integer.parseInt(spacingWidth), Integer.parseInt(descendantWidth), Integer
						.parseInt(height));

				// Keyed by Name; a later GUILayoutItem with the same name replaces the earlier
				// one.
				layoutItems.put(item.getName(), item);

				log(logger, LogLevel.DEBUG, "\t\tLoading GUI Layout: " + name);
			}

		}

		Element actionsElement = XMLHandler.getChildElementByTagName(transactionElement, ELEM_ACTIONS);

		Map<String, ContextItem> actions = new HashMap<String, ContextItem>();

		log(logger, LogLevel.DEBUG, "\tLoading Actions.");

		for (Node node = actionsElement.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (!node.getNodeName().equals(ELEM_CONTEXTITEM))
				continue;

			try {
				// Action context items are kept by Name for lookup from Action elements; a
				// duplicate name replaces the earlier item, and an item that fails to parse is
				// logged and left out of the map.
				ContextItem item = readContextItem(logger, (Element) node, true);

				actions.put(item.getName(), item);
			} catch (ContextException e) {
				String name = XMLHandler.getElementValueByTagName((Element) node, ELEM_NAME);
				log(logger, LogLevel.WARN, "Error loading action context: " + name);
			}
		}

		Element stepsElement = XMLHandler.getChildElementByTagName(transactionElement, ELEM_STEPS);
		String name = getPath();
		// The description of the root comes from an attribute lookup and stays empty when no
		// attribute matches.
		TransactionAttribute attrib = attributes.get("");
		String desc = "";
		if (attrib != null)
			desc = attrib.getDescription();
		List<ISequence> steps = readSteps(logger, stepsElement, actions, layoutItems, legacy);
		rootNode = new RootNode(steps, name, desc);
	}

	/**
	 * Reads the metadata children and then types the Value element from its xsi:type: XML content
	 * is parsed and keeps its ReferenceDocumentSource and schema settings, a type resolved as
	 * UNKNOWN becomes a custom payload, and every other type is built from the element's text. A
	 * DataConversionException is logged and turned into a ContextException.
	 */
	private ContextItem readContextItem(ILogWriter logger, Element contextItemElement, boolean isActionContext)
			throws ContextException, TransactionLoadException {
		String name = XMLHandler.getElementValueByTagName(contextItemElement, ELEM_NAME);

		log(logger, LogLevel.DEBUG, "\t\tLoading context item: " + name);

		// Load metadata
		String description = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_DESCRIPTION);
		String minStr = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_MIN);
		String maxStr = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_MAX);
		String readonlyStr = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_READONLY);
		String schemaUriStr = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_SCHEMA_URI);
		String schemaRootStr = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_SCHEMA_ELEMENT);
		String sValidation = XMLHandler.getElementValueByTagName(contextItemElement,
				LegacyDocumentProcessor.ELEM_CONTEXT_SCHEMA_VALIDATION_FLAG);
		boolean validateOnExecution = false;

		// An empty ValidateXMLOnExecution leaves validation off, and text that cannot be converted
		// also gives false.
		if (!sValidation.equalsIgnoreCase("")) {
			try {
				validateOnExecution = ConversionUtil.stringToBoolean(sValidation);
			} catch (Exception ex) {
				// Values that can't be converted fall back to false
				validateOnExecution = false;
			}
		}

		// Process metadata
		VariantData min = new VariantData(minStr, DEFAULT_VALUE_MIN);
		// The text is paired with the default value for VariantData; doubleValue and booleanValue
		// below can still throw DataConversionException, which the catch turns into a
		// ContextException.
		VariantData max = new VariantData(maxStr, DEFAULT_VALUE_MAX);
		VariantData readonly = new VariantData(readonlyStr, DEFAULT_VALUE_READONLY);

		ContextItem contextItem = null;

		try {
			contextItem = new ContextItem(name, description, min.doubleValue(), max.doubleValue(),
					readonly.booleanValue());
			Element typeElem = XMLHandler.getChildElementByTagName(contextItemElement, ELEM_CONTEXT_VALUE);
			String typeStr = readType(logger, typeElem);
			String strValue = XMLHandler.getNodeValue(typeElem);
			// Drops a namespace prefix, so "xsd:string" becomes "string" before the schema type
			// lookup.
			if (typeStr.indexOf(':') != -1)
				typeStr = typeStr.substring(typeStr.indexOf(':') + 1);

			VariantDataTypes varType = VariantDataTypes.safeGetTypeFromSchema(typeStr);
			switch (varType) {
				case XML: {
					XMLDataType xml = new XMLDataType();
					// The content is trimmed before it is parsed, so whitespace around the markup
					// inside Value does not reach the XML parser.
					xml.assignXml(strValue.trim());
					String refDoc = XMLHandler.getElementValueByTagName(typeElem,
							LegacyDocumentProcessor.ELEM_CONTEXT_REFDOC);
					xml.setReferenceDocumentSource(refDoc);
					contextItem.setValue(new VariantData(xml));
					contextItem.setSchema(schemaUriStr, schemaRootStr, validateOnExecution);
				}
					break;

				case UNKNOWN:
					// The stripped type name becomes the custom type name, which readActions later
					// uses as the action type.
					contextItem.setCustomType(typeStr, typeElem);
					break;

				default:
					// Builds the value from the Value text for the resolved type; a conversion
					// failure leaves the item without a value and goes to the catch.
					contextItem.setValue(VariantData.createVariantDataByType(varType, XMLHandler.getNodeValue(typeElem)));
					break;
			}
		} catch (DataConversionException e) {
			log(logger, LogLevel.ERROR, "Error loading context item: " + name);
			throw new ContextException();
		}

		if (contextItem == null) {
			log(logger, LogLevel.ERROR, "Invalid context item: " + name);
			throw new ContextException();
		}

		return contextItem;
	}

	/**
	 * Takes only direct Step children, in document order; deeper steps are reached through
	 * readSequence, which calls back here.
	 */
	private List<ISequence> readSteps(ILogWriter logger, Element stepsElement, Map<String, ContextItem> actions,
			Map<String, LayoutItem> layoutItems, boolean legacy) throws TransactionLoadException {
		List<ISequence> steps = new ArrayList<ISequence>();
		NodeList nodes = stepsElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE || !ELEM_SEQUENCE.equals(node.getNodeName()))
				continue;

			steps.add(readSequence(logger, (Element) node, actions, layoutItems, legacy));
		}
		return steps;
	}

	/**
	 * Children are read depth first, before this node is created. The step type decides whether
	 * TransactionManager builds a control or a sequence. A control takes its name, links and
	 * parameters from its first Action, and a sequence takes every Action in its Actions element
	 * as a symbiont.
	 */
	private ISequence readSequence(ILogWriter logger, Element sequenceElement, Map<String, ContextItem> actions,
			Map<String, LayoutItem> layoutItems, boolean legacy) throws TransactionLoadException {
		String type = readType(logger, sequenceElement);
		String description = XMLHandler.getElementValueByTagName(sequenceElement, ELEM_CONTEXT_DESCRIPTION);
		Element childStepsElement = XMLHandler.getChildElementByTagName(sequenceElement, ELEM_STEPS);

		List<ISequence> children = readSteps(logger, childStepsElement, actions, layoutItems, legacy);
		Element childActionsElement = XMLHandler.getChildElementByTagName(sequenceElement, ELEM_ACTIONS);

		if (TransactionManager.isControl(type)) { // Process control
			log(logger, LogLevel.DEBUG, "Loading Control of type: " + type);

			List<ILink> inputLinks = null;
			List<ILink> outputLinks = null;
			String name = null;

			// Find controlling element.
			NodeList nodes = sequenceElement.getChildNodes();
			boolean found = false;
			// Both loops stop at the first Action found, so any later Action under a control step
			// is ignored.
			for (int i = 0; i < nodes.getLength() && !found; i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals(ELEM_ACTIONS))
					continue;

				NodeList childNodes = node.getChildNodes();
				for (int j = 0; j < childNodes.getLength() && !found; j++) {
					Node child = childNodes.item(j);
					if (child.getNodeType() != Node.ELEMENT_NODE || !child.getNodeName().equals(ELEM_ACTION))
						continue;

					Element actionElement = (Element) child;
					name = XMLHandler.getChildElementValueByTagName(actionElement, ELEM_NAME);
					inputLinks = readLinks(logger, name, actionElement, ELEM_INPUTLINKS, LinkType.Input, legacy);
					outputLinks = readLinks(logger, name, actionElement, ELEM_OUTPUTLINKS, LinkType.Output, legacy);

					found = true;
				}
			}

			// Update action context.
			ContextItem contextItem = actions.get(name);
			log(logger, LogLevel.DEBUG, "\tControl Name: " + name);
			// Marks the item custom so that getCustomPayload below passes the isCustomType check.
			contextItem.setAsCustomPayload();

			String seqName = XMLHandler.getElementValueByTagName(sequenceElement, ELEM_NAME);
			LayoutItem symbiontLayout = null;
			LayoutItem layout = null;
			if (layoutItems != null)
				symbiontLayout = layoutItems.get(name);
			if (layoutItems != null)
				layout = layoutItems.get(seqName);

			// Create control.
			try {
				return TransactionManager.createControl(type, name, description, contextItem.getCustomPayload(),
						inputLinks, outputLinks, children, layout, symbiontLayout);
			} catch (ContextException e) {
				log(logger, LogLevel.ERROR, "Unable to load control in sequence: " + name, e);
				// Wrapped with its cause, while a failed sequence at the end of this method is
				// rethrown without one.
				throw new TransactionLoadException("BLS_CAN_NOT_CREATE_CONTROL", e);
			} catch (TransactionNodeCreationException e) {
				log(logger, LogLevel.ERROR, "Unable to load control in sequence: " + name, e);
				throw new TransactionLoadException("BLS_CAN_NOT_CREATE_CONTROL", e);
			}
		} // Process sequence
		else {
			String name = XMLHandler.getElementValueByTagName(sequenceElement, ELEM_NAME);
			log(logger, LogLevel.DEBUG, "Loading Sequence: " + name);

			LayoutItem layout = null;
			if (layoutItems != null)
				layout = layoutItems.get(name);

			List<IAction> symbionts = readActions(logger, childActionsElement, actions, layoutItems, legacy);
			try {
				return TransactionManager.createSequence(type, name, description, children, symbionts, layout);
			} catch (TransactionNodeCreationException e) {
				log(logger, LogLevel.ERROR, "Unable to load sequence: " + name, e);
				throw new TransactionLoadException("BLS_CAN_NOT_CREATE_SEQUENCE");
			}
		}
	}

	/**
	 * Each Action is matched to its context item by Name, which supplies the action type and
	 * parameters. The ActionDefinition goes into actionDefs only after createAction succeeds, and
	 * any failure throws and stops the whole load.
	 */
	private List<IAction> readActions(ILogWriter logger, Element actionsElement, Map<String, ContextItem> actions,
			Map<String, LayoutItem> layoutItems, boolean legacy) throws TransactionLoadException {
		List<IAction> actionNodes = new ArrayList<IAction>();
		NodeList nodes = actionsElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE || !ELEM_ACTION.equals(node.getNodeName()))
				continue;

			Element actionElement = (Element) node;
			String name = XMLHandler.getElementValueByTagName(actionElement, ELEM_NAME);
			String description = XMLHandler.getElementValueByTagName(actionElement, ELEM_CONTEXT_DESCRIPTION);

			ContextItem contextItem = actions.get(name);
			// Forces the custom state so that the getCustomTypeName and getCustomPayload calls
			// below pass their checks.
			contextItem.forceCustom();

			try {
				log(logger, LogLevel.DEBUG, "Loading action: " + name + ", type: " + contextItem.getCustomTypeName());
			} catch (ContextException e) {
				// A failure here only affects the log line; creation below tries the same call
				// again and throws if it still fails.
				log(logger, LogLevel.ERROR, "Unable examine type for action: " + name, e);
			}

			List<ILink> inputLinks = readLinks(logger, name, actionElement, ELEM_INPUTLINKS, LinkType.Input, legacy);
			List<ILink> destinationLinks = readLinks(logger, name, actionElement, ELEM_OUTPUTLINKS, LinkType.Output,
					legacy);
			LayoutItem layout = null;
			if (layoutItems != null)
				layout = layoutItems.get(name);

			try {
				ActionDefinition actionDef = new ActionDefinition(contextItem.getCustomTypeName(), name, description,
						contextItem.getCustomPayload());

				IAction action = TransactionManager.createAction(actionDef.getType(), actionDef.getName(), actionDef
						.getDescription(), actionDef.getParameters(), inputLinks, destinationLinks, layout, logger);
				
				actionDefs.add(actionDef);
				actionNodes.add(action);
			} catch (ContextException e) {
				log(logger, LogLevel.ERROR, "Unable to load action: " + name, e);
				throw new TransactionLoadException("BLS_CAN_NOT_CREATE_ACTION");
			} catch (TransactionNodeCreationException e) {
				log(logger, LogLevel.ERROR, "Unable to load action: " + name, e);
				throw new TransactionLoadException("BLS_CAN_NOT_CREATE_ACTION", e);
			}
		}
		return actionNodes;
	}

	/**
	 * Returns an empty list when the named collection element is missing. Each Assign child is
	 * typed by its xsi:type, its element children are collected as name to text, a later duplicate
	 * name replaces an earlier one, and only To and From are passed on, as null when absent.
	 */
	private List<ILink> readLinks(ILogWriter logger, String actionName, Element actionElement, String linkCollection,
			LinkType linkType, boolean legacy) {
		List<ILink> linksList = new ArrayList<ILink>();

		Element linkElement = XMLHandler.getChildElementByTagName(actionElement, linkCollection);
		if (linkElement != null) {
			NodeList children = linkElement.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals(ELEM_LINK))
					continue;

				Element linkElem = (Element) node;
				LinkOperationType type = readLinkType(logger, linkElem);
				NodeList linkPropNodes = linkElem.getChildNodes();
				Map<String, String> linkProperties = new HashMap<String, String>();
				for (int j = 0; j < linkPropNodes.getLength(); j++) {
					Node propertyNode = linkPropNodes.item(j);
					if (propertyNode.getNodeType() == Node.ELEMENT_NODE)
						linkProperties.put(propertyNode.getNodeName(), XMLHandler.getNodeValue(propertyNode));
				}

				ILink link = type.createInstance(logger, actionName, linkProperties.get(ELEM_TO), linkProperties
						.get(ELEM_FROM), linkType, legacy);
				linksList.add(link);
			}
		}

		return linksList;
	}

	private LinkOperationType readLinkType(ILogWriter logger, Element element) {
		String name = readType(logger, element);
		// The operation type comes from the Assign element's xsi:type via
		// LinkOperationType.getLink.
		return LinkOperationType.getLink(name);
	}

	private String readType(ILogWriter logger, Element element) {
		return element.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", ATTRIB_CONTEXT_TYPE);
	}

	/**
	 * Attributes carry no limits or schema: min and max are 0, read-only is true, the schema
	 * fields are empty and the validation flag is true.
	 */
	private void writeAttributes(Document doc, Element element, NamedSet<TransactionAttribute> attributes) {
		for (int i = 0; i < attributes.size(); i++) {
			TransactionAttribute item = attributes.get(i);
			this.writeContext(doc, element, item.getName(), item.getDescription(), DEFAULT_VALUE_MIN,
					DEFAULT_VALUE_MAX, item.getValue(), DEFAULT_ATTRIBUTE_READONLTVALUE, DEFAULT_VALUE_SCHEMA_URI,
					DEFAULT_VALUE_SCHEMA_ELEMENT, true);
		}

	}

	/**
	 * The schema fields come only from XmlSchemaVaraintData values, which are written with
	 * validation true; every other value is written with empty schema fields and validation false.
	 */
	private void writeParameters(Document doc, Element element, NamedSet<TransactionProperty> parameters) {
		for (int i = 0; i < parameters.size(); i++) {
			TransactionProperty item = parameters.get(i);

			String schemaUri = DEFAULT_VALUE_SCHEMA_URI;
			String schemaElem = DEFAULT_VALUE_SCHEMA_ELEMENT;
			boolean schemaValidation = DEFAULT_VALUE_SCHEMA_VALIDATION_FLAG;
			if (item.getValue() instanceof XmlSchemaVaraintData) {
				XmlSchemaVaraintData value = (XmlSchemaVaraintData) item.getValue();
				schemaUri = value.getSchemaUrl();
				schemaElem = value.getSchemaElement();
				schemaValidation = true;
			} else {
				schemaValidation = false;
			}

			this.writeContext(doc, element, item.getName(), item.getDescription(), item.getMinimum(), item.getMaximum(), item.getValue(),
					item.isReadOnly(), schemaUri, schemaElem, schemaValidation);
		}
	}

	/**
	 * Writes the metadata first and fills in the Value element after. XML values get a
	 * ReferenceDocumentSource child plus the formatted content; other values get their string
	 * form. If conversion fails, the ContextItem stays in the document with its Value left
	 * unfilled.
	 */
	private void writeContext(Document doc, Element element, String name, String description, double min, double max,
			VariantData value, boolean isReadOnly, String schemaUri, String schemaElem, boolean schemaValidationFlag) {

		try {
			Element valueElement = writeContextMetadata(doc, element, name, description, min, max, value.getType().getSchemaName(),
					isReadOnly, schemaUri, schemaElem, schemaValidationFlag);

			// Write the actual value
			switch (value.getType()) {
			case XML:
				XMLDataType xml = value.xmlValue();
				Element refDoc = doc.createElement(ELEM_CONTEXT_REFDOC);
				XMLHandler.setNodeValue(refDoc,xml.getReferenceDocumentSource());
				valueElement.appendChild(refDoc);
				XMLHandler.setNodeValue(valueElement,xml.getFormattedContent());
				break;
			default:
				XMLHandler.setNodeValue(valueElement,value.stringValue());
				break;
			}
		} catch (DataConversionException e) {
		}
	}

	/**
	 * Children are always written in the same order: Name, Description, MinRange, MaxRange, Value,
	 * ReadOnly, SchemaURI, SchemaElement, ValidateXMLOnExecution. The Value element is returned so
	 * that callers can fill it, and a limit of 0 is written by Double.toString as 0.0.
	 */
	private Element writeContextMetadata(Document doc, Element element, String name, String description, double min,
			double max, String valueType, boolean isReadOnly, String schemaUri, String schemaElem, boolean schemaValidationFlag) {
		Element contextItem = doc.createElement(ELEM_CONTEXTITEM);
		element.appendChild(contextItem);
		Element nameElement = doc.createElement(ELEM_NAME);
		contextItem.appendChild(nameElement);
		XMLHandler.setNodeValue(nameElement,name);
		Element descriptionElement = doc.createElement(ELEM_CONTEXT_DESCRIPTION);
		contextItem.appendChild(descriptionElement);
		XMLHandler.setNodeValue(descriptionElement,description);
		Element minElement = doc.createElement(ELEM_CONTEXT_MIN);
		contextItem.appendChild(minElement);
		XMLHandler.setNodeValue(minElement,Double.toString(min));
		Element maxElement = doc.createElement(ELEM_CONTEXT_MAX);
		contextItem.appendChild(maxElement);
		XMLHandler.setNodeValue(maxElement,Double.toString(max));
		Element valueElement = doc.createElement(ELEM_CONTEXT_VALUE);
		contextItem.appendChild(valueElement);
		this.writeType(valueElement, valueType);
		Element readOnlyElement = doc.createElement(ELEM_CONTEXT_READONLY);
		contextItem.appendChild(readOnlyElement);
		XMLHandler.setNodeValue(readOnlyElement,Boolean.toString(isReadOnly));
		Element schemaUriElement = doc.createElement(ELEM_CONTEXT_SCHEMA_URI);
		contextItem.appendChild(schemaUriElement);
		XMLHandler.setNodeValue(schemaUriElement,schemaUri);
		Element schemaElementElement = doc.createElement(ELEM_CONTEXT_SCHEMA_ELEMENT);
		contextItem.appendChild(schemaElementElement);
		XMLHandler.setNodeValue(schemaElementElement,schemaElem);
		Element schemaValidationFlagElement = doc.createElement(ELEM_CONTEXT_SCHEMA_VALIDATION_FLAG);
		contextItem.appendChild(schemaValidationFlagElement);
		XMLHandler.setNodeValue(schemaValidationFlagElement,ConversionUtil.booleanToString(schemaValidationFlag));
		return valueElement;
	}

	private void writeType(Element element, String type) {
		element.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", ATTRIB_CONTEXT_TYPE, type);
	}

	/**
	 * Each action and control found in the tree becomes a ContextItem typed by its type name, with
	 * one child element per parameter; this is the layout that setCustomType parses on load.
	 */
	private void writeActionDefinition(Document doc, Element element, ISequence rootNode) {
		List<IAction> allActions = getAllActions(rootNode);
		for (int i = 0; i < allActions.size(); i++) {
			IAction node = allActions.get(i);

			Element valueElement = writeContextMetadata(doc, element, node.getName(), DEFAULT_ACTION_DEF_DESCRIPTION, DEFAULT_VALUE_MIN,
					DEFAULT_VALUE_MAX, node.getTypeName(), DEFAULT_VALUE_READONLY, DEFAULT_VALUE_SCHEMA_URI,
					DEFAULT_VALUE_SCHEMA_ELEMENT, true);

			writeActionParameters(doc, valueElement, node.getParameters());
		}

	}

	/**
	 * Only the field part of each VariableName becomes the element name, and elements follow the
	 * map's key order; a value that cannot be converted to a string is written as empty text.
	 */
	private void writeActionParameters(Document doc, Element element, Map<VariableName, VariantData> parameters) {
		List<VariableName> parameterNames = new ArrayList<VariableName>(parameters.keySet());
		for (int i = 0; i < parameterNames.size(); i++) {
			String name = parameterNames.get(i).name;

			Element paramElement = doc.createElement(name);
			element.appendChild(paramElement);
			String value = "";
			try {
				value = parameters.get(parameterNames.get(i)).stringValue();
			} catch (DataConversionException e) {
			}

			XMLHandler.setNodeValue(paramElement,value);
		}

	}

	/**
	 * Collects the parent's symbionts first and then walks its children: a SEQUENCE child
	 * contributes its own actions recursively, a CONTROL child adds itself and then its actions,
	 * and other types add nothing. For example, a root with action A and a control C holding
	 * action D gives [A, C, D].
	 */
	private List<IAction> getAllActions(ISequence parent) {
		List<IAction> actions = new ArrayList<IAction>();
		actions.addAll(parent.getSymbiontNodes());

		List<ISequence> children = parent.getChildNodes();
		for (int i = 0; i < children.size(); i++) {
			ISequence child = children.get(i);
			switch (child.getType()) {
			case SEQUENCE:
				actions.addAll(getAllActions(child));
				break;
			case CONTROL:
				actions.add((IAction) child);
				actions.addAll(getAllActions(child));
				break;
			default:
			}
		}

		return actions;
	}

	/**
	 * The Name is written before the layout is read, so a run-time node fails after its
	 * GUILayoutItem is already appended; that failure becomes BLS_EXPECTED_DESIGN_TIME.
	 */
	private void writeLayout(Document doc, Element element, ISequence rootNode) throws TransactionSaveException {
		List<INode> nodes = getAllNodes(rootNode);
		for (int i = 0; i < nodes.size(); i++) {
			INode node = nodes.get(i);

			Element item = doc.createElement(ELEM_LAYOUTITEM);
			element.appendChild(item);

			Element nameElem = doc.createElement(ELEM_NAME);
			item.appendChild(nameElem);
			XMLHandler.setNodeValue(nameElem,node.getName());
			try {
				LayoutItem layout = node.getLayout();
				Element xElem = doc.createElement(ELEM_LAYOUT_X);
				item.appendChild(xElem);
				XMLHandler.setNodeValue(xElem,Integer.toString(layout.getX()));
				Element yElem = doc.createElement(ELEM_LAYOUT_Y);
				item.appendChild(yElem);
				XMLHandler.setNodeValue(yElem,Integer.toString(layout.getY()));
				Element widthElem = doc.createElement(ELEM_LAYOUT_WIDTH);
				item.appendChild(widthElem);
				XMLHandler.setNodeValue(widthElem,Integer.toString(layout.getWidth()));
				Element spacingElem = doc.createElement(ELEM_LAYOUT_SPACINGWIDTH);
				item.appendChild(spacingElem);
				XMLHandler.setNodeValue(spacingElem,Integer.toString(layout.getSpacingWidth()));
				Element descendantElem = doc.createElement(ELEM_CONTEXT_DESCENDANTWIDTH);
				item.appendChild(descendantElem);
				XMLHandler.setNodeValue(descendantElem,Integer.toString(layout.getDescendantWidth()));
				Element heightElem = doc.createElement(ELEM_CONTEXT_HEIGHT);
				item.appendChild(heightElem);
				XMLHandler.setNodeValue(heightElem,Integer.toString(layout.getHeight()));
			} catch (TransactionInRuntimeException e) {
				throw new TransactionSaveException("BLS_EXPECTED_DESIGN_TIME", e);
			}
		}
	}

	/**
	 * Starts with the parent's symbionts, then adds each CONTROL or ACTION child together with the
	 * actions gathered under it; children of any other type are skipped without descending.
	 */
	private List<INode> getAllNodes(ISequence parent) {
		List<INode> nodes = new ArrayList<INode>();
		nodes.addAll(parent.getSymbiontNodes());
		List<ISequence> children = parent.getChildNodes();
		for (int i = 0; i < children.size(); i++) {
			ISequence child = children.get(i);
			switch (child.getType()) {
			case CONTROL:
			case ACTION:
				nodes.add(child);
				nodes.addAll(getAllActions(child));
				break;
			default:
			}
		}
		return nodes;
	}

	/**
	 * Recurses through child steps, so the Steps element of each step holds its children in list
	 * order. Each symbiont is written as an Action with its Name, Description and two link
	 * collections.
	 */
	private void writeStep(Document doc, Element element, ISequence node) {
		Element step = doc.createElement(ELEM_SEQUENCE);
		element.appendChild(step);
		writeType(step, node.getTypeName());
		Element name = doc.createElement(ELEM_NAME);
		step.appendChild(name);
		XMLHandler.setNodeValue(name,node.getName());
		Element description = doc.createElement(ELEM_CONTEXT_DESCRIPTION);
		step.appendChild(description);
		XMLHandler.setNodeValue(description,node.getDescription());
		Element childSteps = doc.createElement(ELEM_STEPS);
		step.appendChild(childSteps);

		List<ISequence> childStepCollection = node.getChildNodes();
		for (int i = 0; i < childStepCollection.size(); i++)
			writeStep(doc, childSteps, childStepCollection.get(i));

		Element childActions = doc.createElement(ELEM_ACTIONS);
		step.appendChild(childActions);

		List<IAction> childActionCollection = node.getSymbiontNodes();
		for (int i = 0; i < childActionCollection.size(); i++) {
			IAction action = childActionCollection.get(i);

			Element actionElement = doc.createElement(ELEM_ACTION);
			childActions.appendChild(actionElement);
			Element actionName = doc.createElement(ELEM_NAME);
			actionElement.appendChild(actionName);
			XMLHandler.setNodeValue(actionName,action.getName());
			Element actionDescription = doc.createElement(ELEM_CONTEXT_DESCRIPTION);
			actionElement.appendChild(actionDescription);
			XMLHandler.setNodeValue(actionDescription,action.getDescription());
			writeLinks(doc, actionElement, action.getOutputLinks(), ELEM_INPUTLINKS);
			writeLinks(doc, actionElement, action.getExpressionLinks(), ELEM_OUTPUTLINKS);
		}
	}

	/**
	 * The collection element is written even when the list is empty. Each Assign element is typed
	 * by its operation name and gets one child per XML property, in key order, before it is
	 * appended.
	 */
	private void writeLinks(Document doc, Element elem, List<ILink> links, String linkElementName) {
		Element linkCollection = doc.createElement(linkElementName);
		elem.appendChild(linkCollection);

		for (int i = 0; i < links.size(); i++) {
			ILink link = links.get(i);
			Element assignElement = doc.createElement(ELEM_LINK);
			writeType(assignElement, link.getOperationType().getName());
			Map<String, String> linkProps = link.getXmlProperties();
			List<String> propNames = new ArrayList<String>(linkProps.keySet());
			for (int j = 0; j < propNames.size(); j++) {
				String name = propNames.get(j);
				Element property = doc.createElement(name);
				assignElement.appendChild(property);
				XMLHandler.setNodeValue(property,linkProps.get(name));
			}
			linkCollection.appendChild(assignElement);
		}
	}

	/**
	 * A null logger is allowed wherever this class logs; the message is then dropped.
	 */
	private void log(ILogWriter logger, LogLevel level, String message, Throwable t) {
		if (logger != null)
			logger.log(level, message, t);
	}

	private void log(ILogWriter logger, LogLevel level, String message) {
		if (logger != null)
			logger.log(level, message);
	}
}
