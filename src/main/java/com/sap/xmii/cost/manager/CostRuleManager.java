package com.sap.xmii.cost.manager;

import com.sap.xmii.cost.CostRule;
import com.sap.xmii.cost.dao.CostRuleDAO;
import com.sap.xmii.shift.manager.ShiftScheduleManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

/**
 * The hourly price rules of the cost date ranges. The methods taking a connection work inside the
 * caller's transaction.
 */
public class CostRuleManager {

	public static long createCostRule(Connection conn, CostRule costRule) throws SQLException {
		return CostRuleDAO.createCostRule(conn, costRule);
	}

	public static long deleteCostRuleByCostDateId(Connection conn, long costDateId) throws SQLException {
		return CostRuleDAO.deleteCostRuleByCostDateId(conn, costDateId);
	}

	public static List<CostRule> getCostRuleByCostdateId(long costDateId) throws SQLException {
		return CostRuleDAO.getCostRulesByCostDateId(costDateId);
	}

	/**
	 * Midnight UTC of a cost date written as yyyyMMdd, read the same way as the shift schedules'
	 * dates.
	 */
	public static Calendar getUTCCalendar(String date) {
		return ShiftScheduleManager.getUTCCalendar(date);
	}
}
