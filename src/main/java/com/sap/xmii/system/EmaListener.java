/*
 * On web application start, loads the PE templates through PETemplateStoreDAO.initialPETemplates;
 * shutdown does nothing.
 */
package com.sap.xmii.system;

import com.sap.xmii.pe.dao.PETemplateStoreDAO;

import java.sql.SQLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class EmaListener implements ServletContextListener
{

	public void contextDestroyed(ServletContextEvent event)
	{
	}

	public void contextInitialized(ServletContextEvent event)
	{
		Logger LOG = new Logger(EmaListener.class, LogCategory.PE);
		try {
			PETemplateStoreDAO.initialPETemplates();
		} catch (SQLException e) {
			// A SQLException is logged under the PE category and not rethrown, so context startup
			// continues.
			LOG.error("SQLException occurred in EmaListener contextInitialized",e);
		}
	}

}
