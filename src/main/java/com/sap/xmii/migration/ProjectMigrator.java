/*
 * Holds one user together with a template migrator and a transaction migrator created up front,
 * and hands each document to the matching one; only transaction migration receives the user.
 */
package com.sap.xmii.migration;

import com.sap.xmii.Illuminator.security.User;

import org.w3c.dom.Document;

public class ProjectMigrator {
	private User user = null;
	private TemplateMigrator templateMigrator = null;
	private TransactionMigrator transactionMigrator = null;
	
	public ProjectMigrator(User user) throws MigrationException {
		this.user = user;
		this.templateMigrator = new TemplateMigrator();
		this.transactionMigrator = new TransactionMigrator();
	}
	
	public User getUser() {
		return user;
	}
	
	public boolean migrateTemplate(Document doc) throws MigrationException {
		return templateMigrator.migrate(doc);
	}
	
	public boolean migrateTransaction(Document doc) throws MigrationException {
		return transactionMigrator.migrate(doc, user);
	}

}
