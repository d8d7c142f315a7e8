/*
 * Wraps the DB6 column-differences class so it exposes IMIIColumnDifference; addColDiff simply
 * hands each difference to the inherited add.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.db6.DbDb6ColumnsDifference;
import com.sap.dictionary.database.dbs.DbColumnDifference;

public class MIIDbDb6ColumnsDifference extends DbDb6ColumnsDifference implements
		IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);

	}

}
