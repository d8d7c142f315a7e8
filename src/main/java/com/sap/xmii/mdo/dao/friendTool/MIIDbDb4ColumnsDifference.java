/*
 * Wraps the DB4 column-differences class so it exposes IMIIColumnDifference; addColDiff simply
 * hands each difference to the inherited add.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.db4.DbDb4ColumnsDifference;
import com.sap.dictionary.database.dbs.DbColumnDifference;

public class MIIDbDb4ColumnsDifference extends DbDb4ColumnsDifference implements
		IMIIColumnDifference {

	@Override
	public void addColDiff(DbColumnDifference colDiff) {
		super.add(colDiff);

	}

}
