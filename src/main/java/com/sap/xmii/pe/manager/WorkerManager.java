/*
 * Builds the storage table for one PE: it looks up the PE record by name, fetches the column
 * definitions of that PE's template, and turns each definition into a column dimension with a
 * name, value type and length. It then passes the record's table name and those dimensions to
 * WorkerDAO to create the table.
 */
package com.sap.xmii.pe.manager;

import com.sap.xmii.pe.dao.PETemplateSearchDAO;
import com.sap.xmii.pe.dao.WorkerDAO;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEColumnDimension;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the data table of a PE from its template column definitions.
 *
 */
public class WorkerManager {
	
	private static Logger LOG = new Logger(WorkerManager.class,LogCategory.PE);
	
	/**
	 * Creates the dataset table of the named PE.
	 *
	 * @param peName name of the PE
	 * @throws SQLException
	 * @throws ETCValidationException 
	 */
	public static void createPEInfoDetailTable(String peName) throws SQLException, ETCValidationException {
		try{
			PEInfoDetail peInfoDetail = ProductionEventManager.getPEInfoByName(peName);		
			List<PEColDefinition> peColList = PETemplateSearchDAO.getPEColDefByTempID(peInfoDetail.getTemplateId());
			List<PEColumnDimension> peColumDimensionList = generatePEColumnDimension(peColList);
			Connection connection = null;
			String tableName = peInfoDetail.getTableName();
			WorkerDAO.createDatasetTable(connection, tableName , peColumDimensionList);
		}catch(SQLException e){
			// Only SQLException is logged here and then rethrown unchanged; ETCValidationException
			// passes through without a log entry.
			LOG.error("SQLException occurred in PE createPEConfigInfo", e);
			throw e;
		}
	}
	
	/**
	 * Maps definitions one to one in input order, and a null list yields an empty list. Each
	 * column name is dereferenced, so it must not be null.
	 */
	private static List<PEColumnDimension> generatePEColumnDimension(List<PEColDefinition> peColList) {
		List<PEColumnDimension> peColumDimensionList = new ArrayList<PEColumnDimension>();
		if(peColList != null){
			for(PEColDefinition pe:peColList){
				PEColumnDimension peColumnDimension = new PEColumnDimension();
				peColumnDimension.setName(pe.getColumnName());
				peColumnDimension.setValueType(pe.getDataType());
				// Names match case-insensitively and take precedence over the data type. A column
				// named elapsedTime gets length 19 whatever its type, another column of data type
				// 2 gets 20, and every remaining column gets 500.
				if(pe.getColumnName().equalsIgnoreCase("STARTTIME") || pe.getColumnName().equalsIgnoreCase("ENDTIME")){
					peColumnDimension.setValueLength(500);
				}else if(pe.getColumnName().equalsIgnoreCase("ELAPSEDTIME")){
					peColumnDimension.setValueLength(19);
				}else{
					if(pe.getDataType()==2){
						peColumnDimension.setValueLength(20);
					}else{
						peColumnDimension.setValueLength(500);
					}
				}
				peColumDimensionList.add(peColumnDimension);
			}
		}
		return peColumDimensionList;
	}

	
}
