/*
 * Runs a production event task by choosing a start time and then copying source rows into the PE
 * table page by page, and builds the SELECT text used to read each page. executeTask looks up the
 * PE definition by name, moves the start forward to the newest stored ENDTIME when that is later,
 * and hands off to executeAppendTask. executeAppendTask calls PEInfoStoreDAO.storeData repeatedly,
 * and each page starts from the last timestamp the previous page stored. generateQuery picks FROM,
 * WHERE and ORDER BY by template id, with a time filter that becomes exclusive once data before
 * the bound is known to be stored. Table and column names from column definitions pass through
 * checkIdentifier before being joined into SQL.
 */
package com.sap.xmii.pe.core;

import com.sap.xmii.Illuminator.connectors.KPI.KPIUtils;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.pe.dao.PEDataMappingDAO;
import com.sap.xmii.pe.dao.PEInfoSearchDAO;
import com.sap.xmii.pe.dao.PEInfoStoreDAO;
import com.sap.xmii.pe.manager.ProductionEventManager;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Executes production event tasks that read data from a source data server page by page
 * and store it into the referred PE tables.
 */
public class ProductEventEngine
{
	
	/**
	 * Logger utility reference
	 */
	private static Logger LOG = new Logger(ProductEventEngine.class);

	/**
	 * Dynamic parameter to capture time range start parameter
	 */
	public static final String PRE_ME_START_DATE = "Z_DATE_TIME";
	/**
	 * Dynamic parameter to capture time zone parameter
	 */
	public static final String PRE_ME_TIMEZONE = "TIME_ZONE";

	/**
	 * Page Row Number 
	 */
	public static final Integer PAG_ROW_NUMBER = new Integer(5000);

	/**
	 * Dynamic parameter to capture time range start parameter
	 */
	public static final String PRE_3RD_STARTTIME = "STARTTIME";
	/**
	 * Dynamic parameter to capture time range end parameter
	 */
	public static final String PRE_3RD_ENDTIME = "ENDTIME";
	
	/**
	 * Template Id of native Manufacturing Excellence component specific to Order History data
	 */
	public static Long MEOrderHistoryTemplate = new Long(1);
	
	/**
	 * Template Id of native Manufacturing Excellence component specific to Equipment Status data
	 */
	public static Long MEEquipmentStatusTemplate = new Long(2);
	
	/**
	 * Template id whose query in generateQuery reads joined MPM_ tables; like ids 1 and 2 it is
	 * not above ThirdPartyTemplateIDMargin, so it does not get the user defined query.
	 */
	public static Long OEEOrderHistoryTemplate = new Long(3);
	/**
	 * Template IDs above this value are user defined PE
	 */
	public static Long ThirdPartyTemplateIDMargin = new Long(10);

	/**
	 * Entry method for executing PE task as per PE name and Task mode
	 * @param peName
	 * @param taskMode
	 * @param taksStartDate
	 * @param user
	 * @throws Exception
	 */
	public static void executeTask(String peName, int taskMode, Timestamp taksStartDate, User user) throws Exception
	{
		// A null name is rejected before any lookup.
		if (peName == null) {
			throw new MDORuntimeException("NO_MDO_DEFINITION_FOUND");
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Executing PE Task: " + peName);
		}
		PEInfoDetail peInfoDetail = PEInfoSearchDAO.getPEInfoDetailByName(peName, true);

		long iStart = System.currentTimeMillis();
		boolean largerFlag = false;
		try
		{
			// Only mode 0 (append) is handled; any other value raises INVALID_TASK_MODE, which the
			// catch below wraps again.
			switch (taskMode)
			{
				case 0:
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Executing Append Task: " + peName);
					}
					// Example: requested start 08:00 and stored max ENDTIME 09:30 give a start of
					// 09:30 with largerFlag true, so the first page uses > and skips the row
					// already stored at 09:30; a null max (empty table) or an earlier one keeps
					// the requested start and >=.
					Timestamp lastAccumulatedDate = PEDataMappingDAO.getLastAccumulatedDate(peInfoDetail.getTableName(), peInfoDetail.getTemplateId());
					if (null != lastAccumulatedDate && lastAccumulatedDate.after(taksStartDate)) {
						taksStartDate = lastAccumulatedDate;
						largerFlag = true;
					}
					executeAppendTask(peInfoDetail, user, taksStartDate, largerFlag);
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Finished Executing Update Task: " + peName + (System.currentTimeMillis() - iStart) + " ms.");
					}
				break;
				default:
					LOG.error("taskMode: " + taskMode + ". PE Name is " + peName);
					throw new MDOValidationException("INVALID_TASK_MODE", peName);
			}
		}
		catch (Throwable ex)
		{
			// Every Throwable, including the validation error above, is logged and rethrown as
			// MDORuntimeException with the same message.
			LOG.error("MDO Task Failed " + peName, ex);
			throw new MDORuntimeException(ex.getMessage(), ex);
		}
		finally
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug("Executing MDO Task complete: " + peName);
			}
		}
	}


	private static void executeAppendTask(PEInfoDetail peInfoDetail, User user, Timestamp taksStartDate, boolean largerFlag) throws SQLException, ServiceLocatorException, ParseException
	{
		// Taken once, so the loop ends when a page's last timestamp reaches the moment the task
		// began; rows newer than that are left for a later run.
		Timestamp curTime = new Timestamp((new Date()).getTime());
		Timestamp lastAccumlateTime = null;
		Timestamp tempEndTime = new Timestamp(taksStartDate.getTime());
		int pageIndex = 0;
		do {
			// Each call gets the current lower bound, a page size of 5000 and the page number; the
			// returned timestamp becomes the next lower bound, and a null return ends the loop.
			lastAccumlateTime = PEInfoStoreDAO.storeData(peInfoDetail, user, tempEndTime, PAG_ROW_NUMBER, pageIndex, largerFlag);	
			pageIndex++;
			if (null != lastAccumlateTime) {
				tempEndTime = new Timestamp(lastAccumlateTime.getTime());
			}
		} while(null != lastAccumlateTime && lastAccumlateTime.compareTo(curTime) < 0);
	}
	
	public static String getLocalColumnName(PEInfoDetail peInfoDetail, String remoteColumnName) throws SQLException{
		String localColumnName = null;
		List<PEColDefinition> peColDefList = ProductionEventManager.getColsByTempId(peInfoDetail.getTemplateId());
		// Matches the SITE.TIME_ZONE column that generateQuery prepends for templates 1 and 2; the
		// column definitions are still fetched before this check.
		if(PRE_ME_TIMEZONE.equals(remoteColumnName)) return PRE_ME_TIMEZONE;
		// The loop does not break, so when several definitions share a target column the last one
		// wins; no match returns null.
		for(PEColDefinition colDef : peColDefList){
			if( null != remoteColumnName	&& null != colDef.getTargetCol() && 
				remoteColumnName.equals(colDef.getTargetCol()) ){
				localColumnName = colDef.getColumnName();
			}
		}
		return localColumnName;
	}
	
	public static String generateQuery(List<PEColDefinition> columnList, PEInfoDetail peInfo, Timestamp endDate, 
										Long templateId, Integer rowCount, int pageIndex, boolean largerFlag) throws SQLException {
		// Every page after the first compares strictly, so the boundary row returned by the
		// previous page is not read again.
		if (pageIndex > 0) {
			largerFlag = true;
		}
		Set<String> tables = new LinkedHashSet<String>();
		StringBuffer query = new StringBuffer("SELECT ");
		// Append temperory cols
		if (templateId.equals(MEOrderHistoryTemplate) || templateId.equals(MEEquipmentStatusTemplate)) {
			query.append(" SITE.TIME_ZONE,");
		}
		
		String currentTableName = null;
		String _3rdEndTimeColumn = null;
		for (int i = 0; i < columnList.size(); i++) {
			PEColDefinition peDef = columnList.get(i);
			// Definitions with no target column, or mapped to Z_DATE_TIME, add nothing but can
			// leave a trailing separator; for A, B, Z_DATE_TIME the text is "T.A, T.B, " until the
			// trim below removes ", ".
			if (null != peDef.getTargetCol() && !peDef.getTargetCol().equals(PRE_ME_START_DATE) ) {
				currentTableName = checkIdentifier(peDef.getTargetTable());
				tables.add(peDef.getTargetTable());
				query.append(currentTableName).append(".").append(checkIdentifier(peDef.getTargetCol().trim()));
				if (i < columnList.size() - 1) {
					query.append(", ");
				}
				// The source column mapped to the local ENDTIME column becomes the filter and sort
				// column for user defined templates.
				if (PRE_3RD_ENDTIME.equals(peDef.getColumnName())) {
					_3rdEndTimeColumn = peDef.getTargetCol();
				}
			}
		}
		if ((query.toString()).endsWith(", ")) {
			query = query.delete(query.length() - 2, query.length());
		}
		
		// Build where condition and order by condition by Template ID
		if (templateId.equals(MEOrderHistoryTemplate)) {
			// A single ? is added only when endDate is set and positive, so the caller has to bind
			// the parameter only in that case.
			query.append(" from PRODUCTION_LOG left outer join SITE on SITE.SITE = PRODUCTION_LOG.SITE where 1=1 ");
			// A null endDate or one at epoch zero adds no time filter, so every row is selected.
			if ((null != endDate) && (endDate.getTime() > 0L)) {
				if (largerFlag) {
					query.append(" and PRODUCTION_LOG.DATE_TIME > ?");
				} else {
					query.append(" and PRODUCTION_LOG.DATE_TIME >= ?");
				}
			}
			query.append(" ORDER BY PRODUCTION_LOG.DATE_TIME");
		} 	
		if (templateId.equals(MEEquipmentStatusTemplate)) {
			query.append(" from RESOURCE_TIME_LOG left outer join RESOURCE_TIME_MEMBER on RESOURCE_TIME_LOG.HANDLE =  RESOURCE_TIME_MEMBER.RESOURCE_TIME_LOG_BO left outer join SITE on SITE.SITE = RESOURCE_TIME_LOG.SITE where 1=1 ");
			if ((null != endDate) && (endDate.getTime() > 0L)) {
				if (largerFlag) {
					query.append(" and RESOURCE_TIME_LOG.END_DATE_TIME > ?");
				} else {
					query.append(" and RESOURCE_TIME_LOG.END_DATE_TIME >= ?");
				}
			}
			query.append(" ORDER BY RESOURCE_TIME_LOG.END_DATE_TIME");
		}
		if (templateId > ThirdPartyTemplateIDMargin) {
			// Uses the table of the first column definition, even if that definition was skipped
			// in the column loop above.
			String tableName = checkIdentifier((columnList.get(0)).getTargetTable());
			// The end time column is checked here before it is placed in WHERE and ORDER BY.
			checkIdentifier(_3rdEndTimeColumn);
			query.append(" from ").append(tableName).append("  where 1=1 ");
			if ((null != endDate) && (endDate.getTime() > 0L) && (null != _3rdEndTimeColumn)) {
				if (largerFlag) {
					query.append(" and ").append(tableName).append(".").append(_3rdEndTimeColumn).append("> ?");
				} else {
					query.append(" and ").append(tableName).append(".").append(_3rdEndTimeColumn).append(">= ?");
				}
			}
			query.append(" ORDER BY " + tableName + "." + _3rdEndTimeColumn);
		}
		if (templateId.equals(OEEOrderHistoryTemplate)) {
			query.append(" from MPM_MPH_NODE inner join MPM_PROD_RUN_HDR on MPM_MPH_NODE.NODE_ID=MPM_PROD_RUN_HDR.NODE_ID " +
					"inner join MPM_PROD_RUN_INT on MPM_PROD_RUN_HDR.RUN_ID=MPM_PROD_RUN_INT.RUN_ID " +
					"inner join MPM_SUPPRTD_PLANTS on MPM_PROD_RUN_HDR.CLIENT = MPM_SUPPRTD_PLANTS.CLIENT and MPM_PROD_RUN_HDR.PLANT = MPM_SUPPRTD_PLANTS.PLANT " +
					"inner join MPM_TC37T on MPM_PROD_RUN_HDR.CLIENT = MPM_TC37T.CLIENT and MPM_PROD_RUN_HDR.SCHGRUP = MPM_TC37T.SCHGRUP and MPM_PROD_RUN_HDR.REPORTING_SHIFT_ID = MPM_TC37T.KAPTPROG");
			// Rows are limited to the MPM_TC37T entries with SPRAS 'en'.
			query.append(" where 1=1 and MPM_TC37T.SPRAS = 'en'");
			if ((null != endDate) && (endDate.getTime() > 0L)) {
				// This template decides inclusive or exclusive by largerFlag, like the others.
				if (largerFlag) {
					query.append(" and MPM_PROD_RUN_INT.END_TIMESTAMP > ?");
				} else {
					query.append(" and MPM_PROD_RUN_INT.END_TIMESTAMP >= ?");
				}
			}
			query.append(" ORDER BY MPM_PROD_RUN_INT.END_TIMESTAMP");
		}
		return query.toString();
	}

	private static String checkIdentifier(String name) throws SQLException {
		// Used for both table and column names; null passes through unchanged, and a name flagged
		// by KPIUtils.isSqlInjection raises INVALID_TABLE_NAME.
		if (null != name && KPIUtils.isSqlInjection(name)) {
			throw new SQLException("INVALID_TABLE_NAME");
		}
		return name;
	}

}
