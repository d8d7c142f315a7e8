/*
 * Puts IMIIColumnDifference on the SAPDB column-differences class; addColDiff delegates straight
 * to the inherited add method.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.DbColumnDifference;
import com.sap.dictionary.database.sap.DbSapColumnsDifference;

public class MIIDbSapColumnsDifference extends DbSapColumnsDifference implements IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);
	}

}
