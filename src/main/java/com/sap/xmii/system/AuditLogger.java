/*
 * A Logger named after the given class whose entries go to the security audit category.
 */
package com.sap.xmii.system;

import com.sap.tc.logging.Category;

public class AuditLogger extends Logger {

	private final static Category BASE = Category.getCategory("/System/Security/Audit/XMII");

	public AuditLogger(Class clazz) {
		super(clazz.getName(), BASE);
	}

}
