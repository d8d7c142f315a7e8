/*
 * Puts IMIIColumnDifference on the Oracle column-differences class; addColDiff delegates straight
 * to the inherited add method.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.DbColumnDifference;
import com.sap.dictionary.database.ora.DbOraColumnsDifference;

public class MIIDbOraColumnsDifference extends DbOraColumnsDifference implements IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);

	}

}
