/*
 * Static facade that forwards each read, insert, update, association lookup and delete request
 * unchanged to OdataProcessorDAO, so callers such as OdataV2DataProvider do not call the DAO
 * directly.
 */
package com.sap.xmii.odatamodeller.processor.core;

import com.sap.xmii.odatamodeller.processor.dao.OdataProcessorDAO;

import java.util.List;
import java.util.Map;

public class OdataProcessorManager {

	/**
	 * Returns the DAO's integer result unchanged and lets the DAO fill dataList with row maps;
	 * rowCount, isInlineCount, top and offset pass through as given.
	 */
	public static int getMDOData(List<MDODetails> mdoDetailsList, int rowCount, boolean isInlineCount, int top,
			int offset, List<Map<String, Object>> dataList) throws Exception {

		return OdataProcessorDAO.getMDOdata(mdoDetailsList, rowCount, isInlineCount, top, offset, dataList);
	}

	public static void insertMDOData(Map<String, FeedData> tableNameEntryMap) throws Exception {

		OdataProcessorDAO.insertMDOData(tableNameEntryMap);

	}

	public static void updateEntityData(MDODetails mdoDetails, Map<String, Object> columnValuesToUpdate, boolean merge)
			throws Exception {
		OdataProcessorDAO.updateMDOData(mdoDetails, columnValuesToUpdate, merge);
	}

	public static List<Map<String, Object>> getDependentAssociations(String tableName, Map<String, Object> prevKey,
			Map<String, String> columnNameMapping) throws Exception {
		return OdataProcessorDAO.getDependentAssociations(tableName, prevKey, columnNameMapping);
	}

	public static void deleteDataFromMDO(Map<String, MDOKeyData> mdoDetailsList) throws Exception {
		OdataProcessorDAO.deleteDataFromMDO(mdoDetailsList);
	}

}
