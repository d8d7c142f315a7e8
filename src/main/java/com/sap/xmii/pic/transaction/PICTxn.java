package com.sap.xmii.pic.transaction;

import com.sap.xmii.tagcatalog.objects.VirtualTagTransactionParameter;

import java.util.List;

/**
 * PICTxn is the class used to contain the information for the individual
 * Transaction contained in the Tag's Highlevel data.
 *
 */
public class PICTxn{
	/**
	 * The tag this transaction belongs to; 0 until set.
	 */
	private long tagId;
	private String txnPath;
	/**
	 * Stored and returned by reference, so changes made through either side are shared.
	 */
	private List<VirtualTagTransactionParameter> paraList;
	/**
	 * This method returns the tag corresponding to this transaction
	 * @return the tag corresponding to this transaction
	 */
	public long getTagId() {
		return tagId;
	}
	/**
	 * This method sets the tag corresponding to this transaction
	 * @param tagId  of the tag corresponding to this transaction
	 */
	public void setTagId(long tagId)
	{
		this.tagId = tagId;
	}

	/**
	 * This method returns the path of the transaction
	 * @return the path of the transaction
	 */
	public String getTxnPath() {
		return txnPath;
	}
	/**
	 * This method sets the path of the current transaction
	 * @param txnPath as the valid path 
	 * of the current transaction
	 */
	public void setTxnPath(String txnPath)
	{
		this.txnPath = txnPath;
	}
	/**
	 * This method returns the list of transaction parameters
	 * @return the list of transaction parameters
	 */
	public List<VirtualTagTransactionParameter> getParaList() {
		return paraList;
	}
	/**
	 * This method sets the list of transaction parameters
	 * @param paraList of the transaction
	 */
	public void setParaList(List<VirtualTagTransactionParameter> paraList) {
		this.paraList = paraList;
	}	
}
