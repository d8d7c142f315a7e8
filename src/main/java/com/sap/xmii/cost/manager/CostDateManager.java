package com.sap.xmii.cost.manager;

import com.sap.xmii.cost.CostDate;
import com.sap.xmii.cost.CostRule;
import com.sap.xmii.cost.dao.CostDateDAO;
import com.sap.xmii.cost.dao.CostDetDAO;
import com.sap.xmii.shift.manager.ShiftScheduleManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class CostDateManager {
	/**
	 * Create a new cost date
	 * update cost rule table at the same
	 * Transaction process
	 * @param costDate
	 * @return
	 * @throws SQLException 
	 */
	public static long createCostDate(Connection conn, CostDate costDate) throws SQLException{
		
		Calendar startCal = CostRuleManager.getUTCCalendar(costDate.getFromDate());
		Calendar endCal = CostRuleManager.getUTCCalendar(costDate.getToDate());
		// Equal start and end is allowed; only an end strictly before the start is refused, before
		// anything is written.
		if(endCal.before(startCal)){
			throw new IllegalArgumentException("End date cannot be earlier than satrt date!");
		}
		
		long resultId = CostDateDAO.createCostDate(conn, costDate);
		long count = 0;
		if(resultId > 0){
			for(CostRule cr : costDate.getCostRuleList()){
				//Set CostDateId
				cr.setDateId(resultId);
				CostRuleManager.createCostRule(conn, cr);
			}
			
			//Generate KPI hour
			ShiftScheduleManager.generateKPIHours(costDate.getFromDate(),costDate.getToDate());
		}
		return resultId;
	}
	
	/**
	 * Delete the cost date when cat is deleted
	 * delete the cost rule at the same time
	 * Transaction process
	 * @param costCatId
	 * @return
	 * @throws SQLException
	 */
	public static long deleteCostDateByCostCatId(Connection conn, long costCatId) throws SQLException{
		// The date list is read before the delete because afterwards their ids, needed to remove
		// the cost rules, can no longer be found.
		List<CostDate> cDateList = getCostDateByCostCatId(costCatId);
		long resultRow = CostDateDAO.deleteCostDateByCostCatId(conn, costCatId);
		if(resultRow > 0){
			for(CostDate cDate : cDateList){
				CostRuleManager.deleteCostRuleByCostDateId(conn, cDate.getId());
			}
		}
		return resultRow;
	}
	
	/**
	 * Delete the cost date, cost rule and cost det by cost date id
	 * @param dateId
	 * @return
	 * @throws SQLException
	 */
	public static long deleteCostDateById(Connection conn, long dateId) throws SQLException{
		//Delete cost date first
		long result = CostDateDAO.deleteCostDateById(conn, dateId);
		
		//delete cost rule then
		if(result > 0){
			// Rules and details are deleted only when the date row itself was removed, so an
			// unknown id leaves them in place.
			CostRuleManager.deleteCostRuleByCostDateId(conn, dateId);
			CostDetDAO.deleteCostDetByCostDateId(conn, dateId);
		}
		return result;
		
	}
	
	/**
	 * Get cost date and cost rule by cost cat id
	 * @param costCatId
	 * @return
	 * @throws SQLException
	 */
	public static List<CostDate> getCostDateByCostCatId(long costCatId) throws SQLException{
		
		List<CostDate> cDateList = CostDateDAO.getCostDateByCostCatId(costCatId);
		// A null list from the DAO is returned as null unchanged; each listed date gets its cost
		// rules loaded.
		if(cDateList != null){
			for(CostDate cDate: cDateList){
				List<CostRule> crList = CostRuleManager.getCostRuleByCostdateId(cDate.getId());
				cDate.setCostRuleList(crList);
			}
		}
		return cDateList;
	}
}
