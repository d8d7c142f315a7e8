/*
 * Expands a cost date's hourly price rules into one cost-detail record per hour of its date range
 * and stores them in batches through CostDetDAO. generateCostDetFromCostCatIdAndTariffId loads a
 * pattern's cost dates and the tariff, then calls GenerateCostDet for each date that has rules.
 * GenerateCostDet builds an hour-to-price map and walks the range one hour at a time, and
 * wrapCostDet turns each hour into a CostDet carrying category, unit, price and hour-key data.
 * Every insert uses the caller's connection, so commit and rollback stay with the caller.
 */
package com.sap.xmii.cost.manager;

import com.sap.xmii.cost.CostCat;
import com.sap.xmii.cost.CostDate;
import com.sap.xmii.cost.CostDefinition;
import com.sap.xmii.cost.CostDet;
import com.sap.xmii.cost.CostRule;
import com.sap.xmii.cost.dao.CostDetDAO;
import com.sap.xmii.shift.dao.ShiftScheduleDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CostDetManager {

    private static Logger LOG = new Logger(CostDetManager.class, LogCategory.COST);
    /**
     * Number of records collected before each insert call to CostDetDAO.
     */
    private static final int BATCHNUMBER = 2000;

    public static void generateCostDetFromCostCatIdAndTariffId(Connection conn, long costCatId, long tariffId)
            throws SQLException, ServiceLocatorException {
        List<CostDate> cDateList = CostDateManager.getCostDateByCostCatId(costCatId);
        CostDefinition cdf = CostDefinitionManager.getCostDefById(tariffId);
        for (CostDate cDate : cDateList) {
            List<CostRule> crList = CostRuleManager.getCostRuleByCostdateId(cDate.getId());
            // Dates with a null or empty rule list produce no records.
            if (crList != null && !crList.isEmpty())
                GenerateCostDet(conn, cdf, cDate, crList);
        }
    }

    /**
     * Generate cost details based on input date and tariff.
     */
    public static void GenerateCostDet(Connection conn, CostDefinition cdf, CostDate cDate, List<CostRule> crList)
            throws SQLException, ServiceLocatorException {
        Calendar startCal = CostRuleManager.getUTCCalendar(cDate.getFromDate());
        Calendar endCal = CostRuleManager.getUTCCalendar(cDate.getToDate());

        // Equal start and end dates are allowed and produce one day of records.
        if (endCal.before(startCal))
            throw new IllegalArgumentException("End date cannot be earlier than satrt date!");

        // Construct each hour's price
        Map<Integer, BigDecimal> hourMap = new LinkedHashMap<Integer, BigDecimal>();
        // Rules are applied in list order, and a later rule overwrites an earlier one for the same
        // hour. A rule from 22 to 6 fills hours 22–23 and 0–5, and its same-day loop does nothing
        // because 22 is greater than 6. A rule from 8 to 17 fills hours 8–16, and a rule whose two
        // hours are equal fills nothing. Hours that no rule covers get price zero in wrapCostDet.
        for (CostRule cr : crList) {
            // Price range crossing midnight
            if (cr.getFromHour() > cr.getToHour()) {
                for (int j = cr.getFromHour(); j < 24; j++) {
                    hourMap.put(j, cr.getPrice());
                }
                for (int k = 0; k < cr.getToHour(); k++) {
                    hourMap.put(k, cr.getPrice());
                }
            }
            // Price range within the same day
            for (int i = cr.getFromHour(); i < cr.getToHour(); i++) {
                hourMap.put(i, cr.getPrice());
            }
        }

        // Moving the end one day later puts the hours of the ToDate day inside the loop, which
        // stops before this moment.
        endCal.add(Calendar.DAY_OF_MONTH, 1);
        int hourInterval = 1;
        int count = 1;
        List<CostDet> cdtList = new ArrayList<CostDet>();
        CostDet cdt = null;
        CostCat costCat = CostCatManager.getCostCatById(cDate.getCatId());
        while (startCal.before(endCal)) {
            // Wrap cost det object from existing date time and goes to next hour
            cdt = wrapCostDet(startCal, cdf, costCat, hourMap);
            cdt.setDateId(cDate.getId());
            if (null != cdt) {
                cdtList.add(cdt);
            }
            startCal.add(Calendar.HOUR_OF_DAY, hourInterval);

            count++;
            // count starts at 1 and is incremented after each record, so the 2000th record raises
            // it to 2001 and triggers an insert of exactly 2000 records.
            if (count > BATCHNUMBER) {
                CostDetDAO.createCostDets(conn, cdtList);
                cdtList.clear();
                count = 1;
            }
        }
        // Inserts the remainder that did not fill a whole batch.
        if (0 < cdtList.size()) {
            CostDetDAO.createCostDets(conn, cdtList);
            cdtList.clear();
        }
    }

    /**
     * Delete cost details based on category pattern id and tariff rule id.
     */
    public static long deleteCostDetByCostCatIdAndTariffId(Connection conn, long costCatId, long tariffId)
            throws SQLException, ServiceLocatorException {
        return CostDetDAO.deleteCostDetByCostCatIdAndTariffId(conn, costCatId, tariffId);
    }

    /**
     * Builds one record for the hour held in cal. Each call looks up the category name and the
     * hour id separately, so the number of lookups grows with the number of hours generated.
     */
    public static CostDet wrapCostDet(Calendar cal, CostDefinition cdf, CostCat costCat, Map<Integer, BigDecimal> hourMap)
            throws SQLException, ServiceLocatorException {
        CostDet cdt = new CostDet();
        cdt.setCategoryId(costCat.getCategoryId());
        String categoryName = CategoryManager.getCategoryName(costCat.getCategoryId());
        cdt.setCategoryName(categoryName);
        cdt.setUom(costCat.getUOM());
        cdt.setRuleName(cdf.getRuleName());
        cdt.setEUOM(costCat.getEUOM());
        // Get hour id from the yyyyMMdd date and the hour of cal
        int year = cal.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1: a month index of 2 yields 3, which is padded
        // to "03". The day is zero-padded the same way, giving a yyyyMMdd key.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        String timeString = new StringBuffer().append(String.valueOf(year))
                .append(month < 10 ? "0" + String.valueOf(month) : String.valueOf(month))
                .append(day < 10 ? "0" + String.valueOf(day) : String.valueOf(day))
                .toString();
        // The day key and the hour of day are resolved to a hour id through ShiftScheduleDAO, and
        // that id is stored on the record.
        long hourId = ShiftScheduleDAO.getKpiHourId(timeString, hour);
        cdt.setHourId(hourId);
        // set price
        if (hourMap.get(hour) == null)
            cdt.setPrice(new BigDecimal(0));
        else
            cdt.setPrice(hourMap.get(hour));
        cdt.setCostId(cdf.getId());
        cdt.setCostCatId(costCat.getId());
        return cdt;
    }

    public static String[] getCostUOMByCategoryName(String categoryName, String patternName) throws SQLException {
        return CostDetDAO.getCostUOMByCategoryName(categoryName, patternName);
    }
}
