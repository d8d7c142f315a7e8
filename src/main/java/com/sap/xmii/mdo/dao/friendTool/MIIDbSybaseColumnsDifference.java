/*
 * Wraps the Sybase column-differences class behind IMIIColumnDifference, where addColDiff forwards
 * each given difference unchanged to the inherited add.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.DbColumnDifference;
import com.sap.dictionary.database.syb.DbSybColumnsDifference;

public class MIIDbSybaseColumnsDifference extends DbSybColumnsDifference implements IMIIColumnDifference {

        @Override
        public void addColDiff(DbColumnDifference colDiff) {
                super.add(colDiff);

        }

}
