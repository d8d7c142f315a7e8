package com.sap.xmii.bobj.crystal.jdbc;

import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * A savepoint object. This type allows access to the savepoint.
 */
public class XMLSavepoint implements Savepoint {
	/**
	 * The no-argument constructor uses this fixed name, so every default savepoint has the same
	 * name.
	 */
	private static final String NAME = "XMIISAVEPOINT";
	private String name;
    
    /**
     * Default constructor
     *
     */
    public XMLSavepoint() {
        super();
        name = NAME;
    }
    
    /**
     * Constructor
     *
     */
    public XMLSavepoint(final String name) {
        super();
        this.name = name;
    }
    
    /**
     * @see java.sql.Savepoint#getSavepointId()
     */
    public int getSavepointId() throws SQLException {
        // The id is the same for every instance, so savepoints can only be told apart by name.
        return 1;
    }
    
    /**
     * @see java.sql.Savepoint#getSavepointName()
     */
    public String getSavepointName() throws SQLException {
        return this.name;
    }
}
