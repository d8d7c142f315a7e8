/*
 * Puts IMIIColumnDifference on the MSSQL column-differences class; addColDiff delegates straight
 * to the inherited add method.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.DbColumnDifference;
import com.sap.dictionary.database.mss.DbMssColumnsDifference;

public class MIIDbMssColumnsDifference extends DbMssColumnsDifference implements IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);

	}

}
