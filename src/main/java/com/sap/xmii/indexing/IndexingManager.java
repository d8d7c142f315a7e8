package com.sap.xmii.indexing;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

/**
 * A Facade pattern that abstracts indexing related operations <br>
 * It allows substitution of implementation class without impacting the
 * external APIs
 */
public class IndexingManager {
	/*
	 * Disabling construction
	 */
	private IndexingManager() {
		// non-instantiable utility class
	}

	/**
	 * Lists information for given {@link IndexType} and value
	 *
	 * @param indexType
	 *            {@link IndexType}
	 * @param index
	 *            Index value
	 * @return List of {@link IndexInfo} instances
	 * @throws Exception
	 *             Exception
	 */
	public static final List<IndexInfo> list(IndexType indexType, String index)
			throws Exception {
		return IndexingDAO.list(indexType, index);
	}
	
	/**
	 * List of information for given Dataserver
	 * @param index Index Name of Dataserver
	 * @return List of {@link IndexInfo} instances
	 * @throws Exception Exception
	 */
	public static final List<IndexInfo> listForDataServer(String index)
			throws Exception {
		return IndexingDAO.listForDataServer(index);
	}
	
	/**
	 * Lists information for given PI/PO object
	 * @param index Name of PI/PO object
	 * @return List of {@link IndexInfo} instances
	 * @throws Exception Exception
	 */
	public static final List<IndexInfo> listForPICObject(String index)
			throws Exception {
		return IndexingDAO.listForPICObject(index);
	}

	/**
	 * List of information for missing references of given {@link IndexType}
	 *
	 * @param indexType
	 *            {@link IndexType}
	 * @return List of {@link IndexInfo} instances
	 * @throws Exception
	 *             Exception
	 */
	public static final List<IndexInfo> missing(IndexType indexType)
			throws Exception {
		return IndexingDAO.missing(indexType);
	}

	/**
	 * Stores indexing for a file based on references
	 *
	 * @param fileID
	 *            File ID
	 * @param list
	 *            List of {@link IndexData}
	 * @throws Exception
	 *             Exception
	 */
	public static final void store(long fileID, List<IndexData> list)
			throws Exception {
		IndexingDAO.save(fileID, list);
	}

	/**
	 * Stores indexing for a file based on references
	 *
	 * @param fileID
	 *            File ID
	 * @param data
	 *            {@link IndexData} array
	 * @throws Exception
	 *             Exception
	 */
	public static final void store(long fileID, IndexData[] data)
			throws Exception {
		IndexingDAO.save(fileID, Arrays.asList(data));
	}

	/**
	 * Removes indexing data for given file ID
	 *
	 * @param fileID
	 *            File ID
	 * @throws Exception
	 *             Exception
	 */
	public static final void remove(long fileID) 
			throws Exception {
		IndexingDAO.delete(fileID);
	}

	/**
	 * Deletes complete indexing data
	 *
	 * @throws Exception
	 *             Exception
	 */
	public static final void deleteAll() 
			throws Exception {
		IndexingDAO.deleteAll();
	}

	/**
	 * Removes indexing data for non-existing files
	 *
	 * @throws Exception
	 *             Exception
	 */
	public static final void cleanup() 
			throws Exception {
		IndexingDAO.cleanup();
	}

	/**
	 * Returns count of indexing records in database
	 *
	 * @return Count of records
	 * @throws Exception
	 *             Exception
	 */
	public static final long count() 
			throws Exception {
		return IndexingDAO.count();
	}

	/**
	 * Results are appended to the supplied list, so callers can merge entity hits with other
	 * lookups.
	 */
	public static void listForEntity(IndexType itype, String name,
			List<IndexInfo> results) throws SQLException {
		IndexingDAO.listForEntity(itype, name, results);

	}
	/**
	 * Clears only the entity index rows for this ID.
	 */
	public static void deleteEntityIndex(long entityID) throws SQLException {
		IndexingDAO.deleteEntityIndex(entityID);
	}
}
