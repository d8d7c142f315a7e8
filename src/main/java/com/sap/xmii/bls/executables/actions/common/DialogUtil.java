/*
 * Static helpers that fill Swing selectors for action configuration dialogs and resolve JCo
 * connection settings. Each populate method adds a blank first entry, then names taken from the
 * action configuration or fetched from the server through the host service connection. Failures
 * are logged rather than thrown. getJCOConnProperties prefers the properties stored under a
 * connection alias and otherwise builds them from individual static inputs.
 */
package com.sap.xmii.bls.executables.actions.common;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

public class DialogUtil {
	/**
	 * The private constructor keeps the class to static use only.
	 */
	private DialogUtil() {
	}
	
	/**
	 * Only JComboBox and JList are handled, and any other component is left untouched. Combo items
	 * are appended to whatever the box already holds, while a JList gets a fresh model, so
	 * repeated calls differ between the two.
	 */
	public static void populateAccompanimentDataList(IActionConfiguration config, String guid, JComponent comp) {
		try {
			List<String> names= config.getAccompanimentDataNames(guid);
			
			if(comp instanceof JComboBox) {
				JComboBox combo= (JComboBox)comp;
				
				// add empty field
				combo.addItem("");
				
				for(String name: names) {
					combo.addItem(name);
				}
				
				// Clears the selection, including the blank entry that adding the first item to an
				// empty box can select.
				combo.setSelectedIndex(-1);
			} else if(comp instanceof JList) {
				JList list= (JList)comp;
				DefaultListModel model= new DefaultListModel();
				
				model.addElement("");
				
				for(String name: names) {
					model.addElement(name);
				}
				
				list.setModel(model);

				list.setSelectedIndex(-1);
			}
		} catch(Exception e) {
			ConsoleLogger.error("Unable to load session list", e);
		}
	}
	
    /**
     * Fills the box with BLS credential aliases. If the alias fetch fails, only the blank entry is
     * added.
     */
    public static void populateCredentialAlias(JComboBox combo) {
        try {
            combo.addItem("");
            String alias[] = ClientCatalogUtilities.getCredentialAliasList(
            		HostConnection.getServiceConnection(), CredentialType.BLS);
            for (int i = 0; i < alias.length; i++) {
                combo.addItem(alias[i]);
            }

            combo.setSelectedIndex(-1);
        } catch (Exception e) {
            ConsoleLogger.error("Unable to load credential names", e);
        }
    }
	
   /**
    * Unlike the credential version, this does not clear the selection afterwards, so the blank
    * entry may stay selected.
    */
   public static void populateConnectionAlias(JComboBox combo, RemoteConnectionType rcType) {
	   try {
		   combo.addItem("");
		   String alias[]= ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(), rcType);
		   
		   for(int i= 0; i < alias.length; i++) {
			   combo.addItem(alias[i]);
		   }
	   } catch(Exception e) {
		   ConsoleLogger.error("Unable to load conncetion alias names", e);
	   }
   }
   
   /**
    * Returns null for a null or empty alias or on any lookup failure; a failing cast is also
    * caught there and gives null.
    */
   public static JCOConnProperties getJCOConnectionProperties(String alias) {
	   JCOConnProperties props= null;
	   
	   if(!StringUtil.isNullOrEmpty(alias)) {
		   try {
			   props= (JCOConnProperties)ClientCatalogUtilities.
			   getConnectionInfo(HostConnection.getServiceConnection(), RemoteConnectionType.JCO, alias);
		   } catch(Exception e) {
			   ConsoleLogger.error("Unable to load connection properties", e);
		   }
	   }
	   
	   return props;
   }
   
   /**
    * Example: if ConnPropAlias resolves to no properties, a new object is built from
    * SAPServerName, SAPClient, SAPSystemNumber, Language and ConnectionPoolSize. A
    * DataConversionException from reading any input reaches the caller.
    */
   public static JCOConnProperties getJCOConnProperties(IActionConfiguration config)
   throws DataConversionException {
	   String connAlias= config.getStaticInput("ConnPropAlias").stringValue();
	   JCOConnProperties props= getJCOConnectionProperties(connAlias);
	   
	   if(props == null) {
		   props= new JCOConnProperties();
		   
		   props.setServer(config.getStaticInput("SAPServerName").stringValue());
		   props.setClient(config.getStaticInput("SAPClient").stringValue());
		   props.setSystem(config.getStaticInput("SAPSystemNumber").stringValue());
		   props.setLanguage(config.getStaticInput("Language").stringValue());
		   props.setPoolSize(config.getStaticInput("ConnectionPoolSize").intValue());
	   }
	   
	   return props;
   }
	
	public static void populateSQLServers(JComboBox combo) {	    
        // Use the PC Illuminator populator to get a list of SQL Servers
        // First, we'll set up the parameter list for SQL, MDO and KPI
        Object[] sqlServersIDBC = null;
        Object[] mdoServers = null;
        Object[] kpiServers=null;
        Object[] servers = null;
        Object[] sqlServersDatasource = null;
        TemplateInfo info = new TemplateInfo("");
        // Four server-list queries (IDBC and DataSource SQL groups, MDO and KPI connectors) differ
        // only in Method and Group, each asking for up to 250 rows.
        Map sqlArgsForIDBC = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true", "Service=SystemInfo", "Method=SQL", "Mode=ServerList", "RowCount=250", "Group=IDBC"});
        Map sqlArgsForDatasource = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true", "Service=SystemInfo", "Method=SQL", "Mode=ServerList", "RowCount=250", "Group=DataSource"});
        Map mdoArgs = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true", "Service=SystemInfo", "Method=MDO", "Mode=ServerList", "RowCount=250", "Group=MDOConnector"});
        Map kpiArgs = WorkbenchUtils.stringArrayToMap(new String[]{"returnnull=true", "Service=SystemInfo", "Method=KPI", "Mode=ServerList", "RowCount=250", "Group=KPIConnector"});
        IlluminatorPopulator populator = new IlluminatorPopulator();
        // Populate the parameter value
        try {
            // All four calls share one try, so a failure stops the remaining queries and leaves
            // their arrays null before they are combined.
            sqlServersIDBC = populator.get(info, sqlArgsForIDBC, true);
            sqlServersDatasource = populator.get(info, sqlArgsForDatasource, true);
            mdoServers = populator.get(info, mdoArgs, true);
            kpiServers = populator.get(info, kpiArgs, true);
        }catch (Exception e){
            ConsoleLogger.error("Unable to load servers", e);
        }
        servers = Utils.combineArrays(new Object[]{sqlServersIDBC, sqlServersDatasource, mdoServers, kpiServers});
        // The blank entry is added even when no servers were loaded.
        combo.addItem("");
		if(servers != null && servers.length > 0) {
			for(int i= 0; i < servers.length; i++){
				combo.addItem(servers[i].toString());
			}
		}
	}
}
