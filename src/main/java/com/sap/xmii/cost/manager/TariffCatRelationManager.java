package com.sap.xmii.cost.manager;

import com.sap.xmii.cost.TariffCatRelation;
import com.sap.xmii.cost.dao.TariffCatRelationDAO;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The bindings of tariffs to cost category patterns. Binding a pattern to a tariff prices its
 * hours: the hourly cost details of the pair are generated when the binding is created and
 * removed with it. The methods taking a connection work inside the caller's transaction.
 */
public class TariffCatRelationManager {

	/**
	 * Stores the binding and generates the hourly cost details of its pattern and tariff.
	 *
	 * @return the id of the new binding
	 */
	public static long createTariffCatRelation(Connection conn, TariffCatRelation tcr) throws SQLException, ServiceLocatorException {
		long id = TariffCatRelationDAO.createTariffCatRelation(conn, tcr);
		tcr.setId(id);
		CostDetManager.generateCostDetFromCostCatIdAndTariffId(conn, tcr.getCatInfoId(), tcr.getTariffId());
		return id;
	}

	/**
	 * Removes the bindings of the tariff and the cost details they generated.
	 *
	 * @return the number of bindings removed
	 */
	public static long deleteTariffCatRelationByTariffId(Connection conn, long tariffId) throws SQLException, ServiceLocatorException {
		for (TariffCatRelation tcr : TariffCatRelationDAO.getTariffCatRelationTariffId(tariffId)) {
			CostDetManager.deleteCostDetByCostCatIdAndTariffId(conn, tcr.getCatInfoId(), tariffId);
		}
		return TariffCatRelationDAO.deleteTariffCatRelationByTariffId(conn, tariffId);
	}

	public static List<TariffCatRelation> getTariffCatRelationByTariffId(long tariffId) throws SQLException {
		return TariffCatRelationDAO.getTariffCatRelationTariffId(tariffId);
	}

	public static List<TariffCatRelation> getTariffCatRelationByCatPatternId(long catPatternId) throws SQLException {
		return TariffCatRelationDAO.getTariffCatRelationCatPatternId(catPatternId);
	}
}
