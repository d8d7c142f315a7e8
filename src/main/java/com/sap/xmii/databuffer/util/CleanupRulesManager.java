package com.sap.xmii.databuffer.util;

import com.sap.xmii.common.exceptions.DuplicateException;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.dao.query.ObjectList;
import com.sap.xmii.dao.query.ObjectQuery;
import com.sap.xmii.dao.reader.DatabaseObjectReader;
import com.sap.xmii.databuffer.info.JCoCleanupRules;
import com.sap.xmii.databuffer.sqlj.JCoDAO;

import java.sql.SQLException;

public class CleanupRulesManager {
	
	/**
	 * The single instance is created eagerly when the class loads. The reader field is set up per
	 * instance during construction, so it is ready before getInstance returns.
	 */
	private static CleanupRulesManager instance= new CleanupRulesManager();
	private CleanupRulesManager(){
	}
	private DatabaseObjectReader<JCoCleanupRules> reader = new DatabaseObjectReader<JCoCleanupRules>();
	
	public static CleanupRulesManager getInstance()
	{
		return instance;
	}
	/**
	 * Returns the Cleanup rules matching the query.
	 * @param oq ObjectQuery for the rules.
	 * @return ObjectList<JCoCleanupRules> - a list of rules objects
	 * @throws DAOException
	 */
	public ObjectList<JCoCleanupRules> getRules(
			ObjectQuery<JCoCleanupRules> oq) throws DAOException {
		
		return reader.getObjects(oq);
	}
	
	/**
	 * Add a Cleanup Rule to the database.
	 * @param rule The information about the rule to save; represented
	 *          by a JCoCleanupRules Object.
	 * @throws SQLException if database operation fails.
	 * @throws DuplicateException when the name of the given Cleanup rule is already in use by another rule.
	 * @return long ruleid - the id of the newly added Cleanup Rule.
	 */
	public long addCleanupRule(JCoCleanupRules rule) throws SQLException, DuplicateException{
		// The name is checked first and then the insert is done, as two separate calls. Nothing
		// here makes the pair atomic, so two concurrent adds with the same name can both pass the
		// check.
		String cur = JCoDAO.cleanUpRuleExists(rule.getRuleName());
        if( cur == null ) {
        	long id = JCoDAO.addCleanupRule( rule );
        	return id;
        } else {
        	// The message key is passed the rule name as its argument. No insert happens on this
        	// path.
        	throw new DuplicateException("OBJECT_ALREADY_EXISTS", new Object[]{rule.getRuleName()});
        }
	}
}
