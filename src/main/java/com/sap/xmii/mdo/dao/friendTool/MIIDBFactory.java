/*
 * Chooses a column-differences object that matches the factory's database. The database name is
 * compared, ignoring case, against ten known database constants in a fixed order. The first match
 * returns a wrapper that also implements IMIIColumnDifference. Any other name falls back to the
 * factory's own object.
 */
package com.sap.xmii.mdo.dao.friendTool;

import com.sap.dictionary.database.dbs.Database;
import com.sap.dictionary.database.dbs.DbColumnsDifference;
import com.sap.dictionary.database.dbs.DbFactory;

public class MIIDBFactory {
	public static DbColumnsDifference makeDbColumnsDifference(DbFactory factory) throws Exception {
		Database database = factory.getDatabase();
		// For example, a name of "oracle" fails the SAPDB test, then equals ORACLE's name ignoring
		// case, so an MIIDbOraColumnsDifference is returned.
		if (database.getName().equalsIgnoreCase(Database.SAPDB.getName()))
			 return new MIIDbSapColumnsDifference();
		 else if (database.getName().equalsIgnoreCase(Database.ORACLE.getName()))
			 return new MIIDbOraColumnsDifference();
		 else if (database.getName().equalsIgnoreCase(Database.MSSQL.getName()))
			 return new MIIDbMssColumnsDifference();
		 else if (database.getName().equalsIgnoreCase(Database.DB2.getName()))
			 return new MIIDbDb2ColumnsDifference();
		 else if (database.getName().equalsIgnoreCase(Database.DB4.getName()))
			 return new MIIDbDb4ColumnsDifference();
		 else if (database.getName().equalsIgnoreCase(Database.DB6.getName()))
			 return new MIIDbDb6ColumnsDifference();
		 else if(database.getName().equalsIgnoreCase(Database.MYSQL.getName()))
			 return new MIIDbMysColumnsDifference();
		 else if (database.getName().equalsIgnoreCase(Database.HDB.getName()))
                         return new MIIDbHDBColumnsDifference();
                 else if (database.getName().equalsIgnoreCase(Database.SYBASE.getName()))
                         return new MIIDbSybaseColumnsDifference();
                 else if (database.getName().equalsIgnoreCase(Database.JAVADB.getName()))
                         return new MIIDbJavaDBColumnsDifference();

		 // This line runs only when no branch matched, and it returns whatever the factory itself
		 // builds, so callers cannot count on addColDiff being available.
		 return factory.makeDbColumnsDifference();
	}
}
