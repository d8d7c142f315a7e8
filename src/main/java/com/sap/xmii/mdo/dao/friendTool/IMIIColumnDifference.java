/*
 * Declares one method for adding a column difference, implemented by the database-specific
 * wrappers.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.DbColumnDifference;

public interface IMIIColumnDifference {
	public void addColDiff(DbColumnDifference colDiff);
}
