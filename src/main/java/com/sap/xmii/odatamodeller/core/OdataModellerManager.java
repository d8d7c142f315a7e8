/*
 * Static entry points for reading and changing modelled entities, each passing straight through to
 * OdataModellerDAO. Two operations add a step: saving an entity also updates the file index for
 * its path, and deleting one also removes its entity index. Every method declares Exception except
 * checkEntityWithGivenFileId, which declares only ServiceLocatorException and SQLException.
 */
package com.sap.xmii.odatamodeller.core;

import com.sap.xmii.indexing.IndexingManager;
import com.sap.xmii.odatamodeller.dao.OdataModellerDAO;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.SQLException;
import java.util.List;

public class OdataModellerManager {
	
	public static List<EntityDetail> getSchemaDetails() throws Exception {
		return OdataModellerDAO.getSchemaDetails();
		
	}

	/**
	 * The DAO save runs first because its returned id keys the index update; if the save throws,
	 * no indexing happens. A null file path fails at getBytes.
	 */
	public static long saveEntityDetails(EntityDetail entityDetail) throws Exception {
		long entityID = OdataModellerDAO.saveEntityDetails(entityDetail);
		FileManager.updateIndexingById(entityID, "Entity", entityDetail.getFilePath().getBytes("UTF-8"));
		return entityID;
	}
	public static List<EntityDetail > getEntityList() throws Exception {
		return OdataModellerDAO.getEntityList();
		
	}

/**
 * Overload that narrows the lookup by file id as well as entity name.
 */
public static EntityDetail getEntityDetails(String entityName, long fileId) throws Exception {
	return OdataModellerDAO.getEntityDetails(entityName, fileId);
}

public static EntityDetail getEntityDetails(String entityName) throws Exception {
	return OdataModellerDAO.getEntityDetails(entityName);
}
	
	public static int checkEntityNameExists(String entityName, long entityId) throws Exception {
		return OdataModellerDAO.checkEntityNameExists(entityName, entityId);
	}

	public static EntityDetail populateNavigationDetails(int entityId) throws Exception {
		return OdataModellerDAO.getNavigationDetails(entityId);
	}
	
	public static List<EntityColumnInfo> getTargetColumDetails(String entityName) throws Exception {
		return OdataModellerDAO.getTargetColumDetails(entityName);
	}
	
	public static void updateEntityDetails(EntityDetail entityDetail, boolean isColumnModified, boolean nullableChanged) throws Exception {
		OdataModellerDAO.updateEntityDetails(entityDetail, isColumnModified, nullableChanged);
	}
	/**
	 * The index entry is removed only after the DAO delete returns; if the delete throws, the
	 * index is left untouched.
	 */
	public static void deleteEntityDetails(long entityId) throws Exception {
		OdataModellerDAO.deleteEntityDetails(entityId);
		IndexingManager.deleteEntityIndex(entityId);
	}
	
	public static EntityDetail getNavigationFromSourceToTarget(String source, String target)throws Exception {
		return OdataModellerDAO.getNavigationFromSourceToTarget(source,target);
	}
	
	/**
	 * Returns associations of other entities that depend on the given entity id.
	 */
	public static List<EntityAssociation> getDependentAssociations(long EntityID)throws Exception {
		return OdataModellerDAO.getDependentAssociations(EntityID);
	}
	public static List<String> checkEntityWithGivenFileId(long fileId) throws ServiceLocatorException, SQLException{
		return OdataModellerDAO.checkEntityWithGivenFileId(fileId);
	}
}
