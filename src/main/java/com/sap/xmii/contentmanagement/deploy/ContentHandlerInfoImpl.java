/*
 * Describes the content handler to the engine: its fixed name, the file extensions it accepts, and
 * one transaction factory per operation. Each factory getter builds a new factory, and that
 * factory in turn builds a new transaction. Deploy maps to DeployTransactionImpl, remove to
 * RemoveTransactionImpl and update to UpdateTransactionImpl.
 */
package com.sap.xmii.contentmanagement.deploy;

import com.sap.engine.services.content.handler.api.ContentHandlerInfo;
import com.sap.engine.services.content.handler.api.TransactionFactory;
import com.sap.xmii.system.Logger;

import java.util.Arrays;

public class ContentHandlerInfoImpl extends ContentHandlerInfo  {
	
	public static String NAME = "MIIContentHandler";
	private static Logger log = new Logger(ContentHandlerInfoImpl.class);
	
    /**
     * getSupportedFileExtensions returns this array itself rather than a copy, so a caller that
     * writes into it changes what later calls report.
     */
    private String[] supportedFileExtensions = new String[] {MII_PROJECT,MII_ACTIONS,MII_DEPENDENCIES, MII_TAGS,MII_CONFIGS};

    public static final String MII_PROJECT = ".mii-project";
	public static final String MII_ACTIONS = ".mii-actions";
	public static final String MII_DEPENDENCIES = ".mii-library";
    public static final String MII_TAGS = ".mii-tags";
	/**
	 * ContentDeployUtil checks affected component names against the literal ".mii-configs" instead
	 * of this constant, so the two values must stay equal.
	 */
	public static final String MII_CONFIGS = ".mii-configs";

	@Override
	public TransactionFactory getDeployTransactionFactory() {
		log.info("Returning Deploy Transaction Factory");
		return new DeployTransactionFactoryImpl();
	}

	@Override
	public String getName() {
		log.info("Returning Name of Content Handler "+ NAME);
		return NAME;
	}

	@Override
	public TransactionFactory getRemoveTransactionFactory() {
		log.info("Returning Remove Transaction Factory");
		return new RemoveTransactionFactoryImpl();
	}

	@Override
	public String[] getResourceTypes() {
		return null;
	}

	@Override
	public String getServiceName() {
		return "";
	}

	@Override
	public String[] getSupportedSoftwareSubTypes() {
		return null;
	}

	@Override
	public TransactionFactory getUpdateTransactionFactory() {
		log.info("Returning Update Transaction Factory");
		return new UpdateTransactionFactoryImpl();
	}

	@Override
	public String[] getSupportedFileExtensions() {
		log.info("Getting Supported File Extensions "+Arrays.toString(supportedFileExtensions));
		return supportedFileExtensions;
	}

}
