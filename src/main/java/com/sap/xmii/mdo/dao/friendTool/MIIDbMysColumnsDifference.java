/*
 * Puts IMIIColumnDifference on the MySQL column-differences class; addColDiff delegates straight
 * to the inherited add method.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.DbColumnDifference;
import com.sap.dictionary.database.mys.DbMysColumnsDifference;

public class MIIDbMysColumnsDifference extends DbMysColumnsDifference implements IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);
	}

}
