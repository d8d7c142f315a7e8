package com.sap.xmii.cost.manager;

import com.sap.xmii.cost.CostCat;
import com.sap.xmii.cost.CostDate;
import com.sap.xmii.cost.TariffCatRelation;
import com.sap.xmii.cost.dao.CostCatDAO;
import com.sap.xmii.cost.dao.CostDetDAO;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Static facade over the cost category DAO; write methods run the category and its dates in one
 * transaction on a single connection, closed in finally.
 */
public class CostCatManager {
	private static Logger LOG = new Logger(CostCatManager.class,
            LogCategory.COST);
	
	/**
	 * Create a new cost category
	 * Transaction process
	 * @param costCat
	 * @return
	 * @throws SQLException 
	 * @throws ServiceLocatorException 
	 */
	public static long createCostCat(CostCat costCat) throws SQLException, ServiceLocatorException{
		long costCatId = -1;
    	Connection conn = null;
    	JTAHandler trans = new JTAHandler();
    	try {
            conn = XMIIDataSource.getConnection();
            trans.begin();
            costCatId = CostCatDAO.createCostCat(conn, costCat);
            // Cost dates are written only when the DAO returned a positive id; each date is given
            // that id before insert so the child rows reference the new category.
            if(costCatId > 0){
            	for(CostDate costDate : costCat.getCostDateList()){
            		costDate.setCatId(costCatId);
            		CostDateManager.createCostDate(conn, costDate);
            	}
            }
            trans.commit();
            return costCatId;
        } catch (ServiceLocatorException e) {
        	// Both checked exceptions roll back, log and rethrow; unchecked ones such as the
        	// date-range IllegalArgumentException do the same in their own block.
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (RuntimeException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
	}
	
	/**
	 * Delete a cost category by its id
	 * Transaction process
	 * @param costCatId
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static long deleteCostCatById(long costCatId) throws SQLException, ServiceLocatorException{
		
        long resultRow = 0;
    	Connection conn = null;
    	JTAHandler trans = new JTAHandler();
    	try {
    		
    		// The tariff-binding check runs before a connection or transaction is opened, so a
    		// bound pattern is refused with an IllegalArgumentException and nothing is rolled back
    		// or logged here.
    		List<TariffCatRelation> tcrList = TariffCatRelationManager.getTariffCatRelationByCatPatternId(costCatId);
    		if(!tcrList.isEmpty()){
    			throw new IllegalArgumentException("Cannot delete cateogry pattern that was already bound to tariff!");
    		}
            conn = XMIIDataSource.getConnection();
            trans.begin();
            resultRow = CostCatDAO.deleteCostCatById(conn, costCatId);
            // Dates are removed only if the category row existed; a missing id returns 0 and
            // touches nothing else.
            if(resultRow > 0){
                CostDateManager.deleteCostDateByCostCatId(conn, costCatId);
            }
            trans.commit();
            return resultRow;
        } catch (ServiceLocatorException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
	}
	
	/**
	 * Get cost category by id
	 * Will get all sub list at the same
	 * @param costCatId
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static CostCat getCostCatById(long costCatId) throws SQLException, ServiceLocatorException{
        CostCat costCat = CostCatDAO.getCostCatById( costCatId);
        if(costCat != null){
        	List<CostDate> costDateList = CostDateManager.getCostDateByCostCatId(costCatId);
        	costCat.setCostDateList(costDateList);
        	
        	//Set category name
        	costCat.setCategoryName(CategoryManager.getCategoryName(costCat.getCategoryId()));
        }
        return costCat;
	}
	
	/**
	 * Unlike the id lookup, this one leaves the category name unset.
	 */
	public static CostCat getCostCatByNameUp(String costCatNameUp) throws SQLException{
        CostCat costCat = CostCatDAO.getCostCatByNameUp( costCatNameUp);
        if(costCat != null){
        	List<CostDate> costDateList = CostDateManager.getCostDateByCostCatId(costCat.getId());
        	costCat.setCostDateList(costDateList);
        }
        return costCat;
	}
	
	/**
	 * Get all the cost categories in the system
	 * Will get all sub list at the same
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static List<CostCat> getAllCostCats() throws SQLException, ServiceLocatorException{
        List<CostCat> costCatList = CostCatDAO.getAllCostCats();
        for(CostCat costCat: costCatList){
        	List<CostDate> costDateList = CostDateManager.getCostDateByCostCatId(costCat.getId());
        	costCat.setCostDateList(costDateList);
        	
        	//Set category name
        	costCat.setCategoryName(CategoryManager.getCategoryName(costCat.getCategoryId()));
        }
        return costCatList;
	}
	
	/**
	 * Update the cost category by its catId
	 * transaction process
	 * @param costCat
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static long updateCostCat(CostCat costCat) throws SQLException, ServiceLocatorException{
        long resultRow = 0;
    	Connection conn = null;
    	JTAHandler trans = new JTAHandler();
    	try {
            conn = XMIIDataSource.getConnection();
            trans.begin();
            resultRow = CostCatDAO.updateCostCat(conn, costCat);
            if(resultRow>0){
            	// Child cost dates are replaced only when the category row was updated; the stored
            	// dates are deleted (possibly none) and the new date list, cost details and tariff
            	// regeneration are then applied.
            	long costDateDelete = CostDateManager.deleteCostDateByCostCatId(conn, costCat.getId());
            	if(costDateDelete >= 0){
            		//update cost det table first
            		CostDetDAO.deleteCostDetByCostCatId(conn, costCat.getId());
            		for(CostDate cd : costCat.getCostDateList()){
            			cd.setCatId(costCat.getId());
            			CostDateManager.createCostDate(conn, cd);
            		}
            		List<TariffCatRelation> tcrList = TariffCatRelationManager.getTariffCatRelationByCatPatternId(costCat.getId());
            		if(tcrList!=null){
            			for(TariffCatRelation tcr: tcrList){
            				// Each tariff bound to this pattern gets its cost details rebuilt on
            				// the same connection, so a failure here rolls back the whole update.
            				CostDetManager.generateCostDetFromCostCatIdAndTariffId(conn, tcr.getCatInfoId(), tcr.getTariffId());
            			}
            		}
            	}
            	
            }
            trans.commit();
            return resultRow;
        } catch (ServiceLocatorException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (SQLException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } catch (RuntimeException e) {
        	trans.rollback();
            LOG.error(e.getMessage(), e);
            throw e;
        } finally {
            XMIIDataSource.close(conn);
        }
	}
	
	/**
	 * Get cat pattern list by category id
	 * @param categoryId
	 * @return
	 * @throws SQLException
	 */
	public static List<CostCat> getCatPatternByCategoryId(long categoryId) throws SQLException{
        List<CostCat> costCatList = CostCatDAO.getCostCatByCategoryId(categoryId);
        return costCatList;
	}
	
	public static boolean checkCatPatternExisted(String catPatternUp, long catPatternId) throws SQLException{
        return CostCatDAO.checkCostCatExisted(catPatternUp, catPatternId);
	}
	
}
