package com.sap.xmii.bls.processors;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.NamedSet;
import com.sap.xmii.bls.engine.ISequence;
import com.sap.xmii.bls.engine.Transaction;
import com.sap.xmii.bls.engine.TransactionAttribute;
import com.sap.xmii.bls.engine.TransactionProperty;
import com.sap.xmii.bls.exceptions.TransactionLoadException;
import com.sap.xmii.bls.exceptions.TransactionSaveException;
import com.sap.xmii.bls.sdk.ActionDefinition;
import com.sap.xmii.bls.util.RoleList;

import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Source of a transaction document's attributes, properties, roles and execution tree, and the
 * writer that saves a transaction back to a document.
 */
public interface DocumentProcessor extends Serializable {

	/**
	 * Role-type selectors passed to getRoles. ALL_ROLES is 15, the sum of the four bits 1, 2, 4
	 * and 8, so it also covers two bits that have no named constant here.
	 */
	public static final int READER_ROLES = 1;
	public static final int WRITER_ROLES = 2;
	public static final int ALL_ROLES = 1 + 2 + 4 + 8;
	
	/**
	 * Gets attributes of the document.
	 * @param logger logger.
	 * @return document attributes.
	 * @throws TransactionLoadException on load errors.
	 */
	public NamedSet<TransactionAttribute> getAttributes(ILogWriter logger) throws TransactionLoadException;
	
	/**
	 * Gets file ID.
	 * @return file ID.
	 */
	public long getFileId();
	
	/**
	 * Gets path to the document.
	 * @return path to the document.
	 */
	public String getPath() throws TransactionLoadException;
	
	/**
	 * Gets document role definitions.
	 * @return document roles.
	 */
	public RoleList getRoles(int roleType) throws IllegalArgumentException, TransactionLoadException;
	
	/**
	 * Gets document version.
	 * @return document version.
	 */
	public long getVersion() throws TransactionLoadException;
	
	/**
	 * Gets local properties.
	 * @param logger logger.
	 * @return local properties.
	 */
	public NamedSet<TransactionProperty> getLocalProperties(ILogWriter logger) throws TransactionLoadException;
	
	/**
	 * Gets transaction properties.
	 * @param logger logger.
	 * @return transaction properties.
	 */
	public NamedSet<TransactionProperty> getTransactionProperties(ILogWriter logger) throws TransactionLoadException;
	
	/**
	 * Gets root transition node.
	 * @param logger logger.
	 * @param rebuild rebuild nodes.
	 * @return transition node.
	 */
	public ISequence getRootExecutionNode(ILogWriter logger, boolean rebuild) throws TransactionLoadException;
	
	/**
	 * Saves the transaction to a document.
	 * @param snapshot transaction snapshot. 
	 * @param logger logger.
	 * @return saved document.
	 * @throws TransactionSaveException on save errors.
	 */
	public Document saveTransactionToDocument(Transaction snapshot, ILogWriter logger) throws TransactionSaveException;

        /**
	 * <p>Gets the list of referenced actions within an XTN.</p>
	 * @return list of the action definitions.
	 */
	public List<ActionDefinition> getActionDefinitions();

        /**
	 * <p>Reloads the processor, re-parsing properties in order to update their contents.</p>
	 */
	public void rebuildProperties(ILogWriter logger) throws TransactionLoadException;
}
