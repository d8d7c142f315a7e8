/*
 * Wraps the DB2 column-differences class so it exposes IMIIColumnDifference; addColDiff simply
 * hands each difference to the inherited add.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.db2.DbDb2ColumnsDifference;
import com.sap.dictionary.database.dbs.DbColumnDifference;

public class MIIDbDb2ColumnsDifference extends DbDb2ColumnsDifference implements
		IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);

	}

}
