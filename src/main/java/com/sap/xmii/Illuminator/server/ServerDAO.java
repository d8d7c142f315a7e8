/*
 * Reads and writes server definitions and their per-server property rows through static JDBC
 * methods. The read paths join servers to connectors, and then populate loads each server's
 * property rows on the same connection, decrypts password fields and hands the map to
 * ServerUtils.addDefaults with the connector name. The write paths run inside a JTAHandler
 * transaction: they write the server row, clear old property rows when updating, and then
 * insertServerProperties encrypts passwords, strips defaults and stores one row per remaining
 * property. delete removes simulator, parameter-map and property data before the server row
 * itself. Each public method obtains and closes its own connection and rethrows a
 * ServiceLocatorException as an SQLException.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.simulator.SimulatorManager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.security.EncryptUtils;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds no state besides the logger; every operation is a static method that opens and releases
 * its own resources.
 */
public class ServerDAO {
    private static final Logger LOG = new Logger(ServerDAO.class);

    /**
     * Carica i valori di default delle proprieta' dei Server in base
     * alla tipologia di connettore associata.
     *
     * @return Valori di default per tipologia di connettore
     */
    public static final Map<String, Map<String, String>> getDefaults()
            throws SQLException {
        // The TreeMap orders the result by connector name, and a second connector row with the
        // same Name replaces the earlier one.
        Map<String, Map<String, String>> defaults = new TreeMap<String, Map<String, String>>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.createStatement();
            // The inner join keeps only connectors whose ConnectorTypeID matches a type row; the
            // column positions 1 to 4 are read by index below.
            String sql = "SELECT c.ID, c.Name, c.ClassName, ct.Name ConnectorType FROM XMII_Connectors c, XMII_ConnectorType ct WHERE ct.ID = c.ConnectorTypeID";
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                long id = rs.getLong(1);
                String connector = rs.getString(2);
                // Runs a second query on the same connection while the outer result set is still
                // being iterated.
                Map<String, String> properties = getDefaultProperties(conn, id);
                // These keys are added after the stored defaults, so they overwrite any connector
                // property with the same name; Description is always reset to the empty string.
                properties.put("ConnectorID", String.valueOf(id));
                properties.put("Connector", connector);
                properties.put("ConnectorType", rs.getString(4));
                properties.put("ServerPackage", rs.getString(3));
                properties.put("Description", "");
                if(LOG.isDebugEnabled())
                	LOG.debug("Load defaults for "+connector+", "+properties);
                defaults.put(connector, properties);
            }
        } catch (ServiceLocatorException e) {
            // Only the lookup exception's message is kept, prefixed with a fixed text; SQL errors
            // from the queries propagate unchanged.
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } finally {
            // Runs on success and failure alike, passing references that may still be null if
            // acquisition failed partway.
            XMIIDataSource.close(conn, stmt, rs);
        }
        return defaults;
    }

    /**
     * Verifica che un determinato server sia gia' definito nella base dati.
     *
     * @param name Nome univoco del server
     * @return <code>true</code> se definito, altrimenti <code>false</code>
     */
    public static final boolean exists(String name) throws SQLException {
        boolean result = false;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        // A null or empty name returns false without opening a connection; for example, exists("")
        // is false.
        if(!StringUtil.isNullOrEmpty(name)) {
            try {
                conn = XMIIDataSource.getConnection();
                pst = conn.prepareStatement("SELECT Name FROM XMII_Servers WHERE Name = ?");
                pst.setString(1, name);
                rs = pst.executeQuery();
                // True as soon as one row with exactly this name exists; the row's content is not
                // read.
                result = rs.next();
            } catch (ServiceLocatorException e) {
                throw new SQLException("Unable to connect to datasource, "+e.getMessage());
            } finally {
                XMIIDataSource.close(conn, pst, rs);
            }
        }
        return result;
    }

    /**
     * Recupera i nomi logici (univoci) di tutti i server definiti nella
     * base dati.
     *
     * @return Elenco dei nomi (univoci) di Server element
     */
    public static final List<String> getServerNames() throws SQLException {
        List<String> names = new ArrayList<String>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            stmt = conn.createStatement();
            // Names come back sorted by the database, so callers get them in ORDER BY Name order.
            rs = stmt.executeQuery("SELECT Name FROM XMII_Servers ORDER BY Name");
            while(rs.next()) {
                names.add(rs.getString(1));
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return names;
    }

    /**
     * Estrae l'elenco completo dei Server definiti nella base dati.
     *
     * @return Lista dei Server
     */
    public static final List<Server> select() throws SQLException {
        List<Server> servers = new ArrayList<Server>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            // Servers whose ConnectorID has no connector row are left out of the list. The column
            // order must match what populate reads by index.
            String sql = "SELECT s.Name, s.Description, s.Enabled, c.Name connector FROM XMII_Servers s, XMII_Connectors c WHERE c.ID = s.ConnectorID ORDER BY Name";
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                // populate issues one extra property query per server on the same open connection.
                Server server = new Server(populate(conn, rs));
                servers.add(server);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Exception e) {
            SQLException sqle = new SQLException(e.getMessage());
            sqle.setStackTrace(e.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return servers;
    }

    /**
     * Seleziona il Server identificatyo dal nome univoco.
     *
     * @param name Nome logico (univoco) del Server da estrarre
     * @return Server richiesto, <code>null</code> se non definito
     */
    public static final Server select(String name) throws SQLException {
        Server server = null;
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            String sql = "SELECT s.Name, s.Description, s.Enabled, c.Name connector FROM XMII_Servers s, XMII_Connectors c WHERE c.ID = s.ConnectorID and s.Name = ? ORDER BY Name";
            pst = conn.prepareStatement(sql);
            pst.setString(1, name);
            rs = pst.executeQuery();
            // Only the first matching row is used; when no server has this name the method returns
            // null.
            if (rs.next()) server = new Server(populate(conn, rs));
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Exception e) {
            SQLException sqle = new SQLException(e.getMessage());
            sqle.setStackTrace(e.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return server;
    }

    /**
     * Seleziona l'elenco dei Server che utilizzano il connettore specificato.
     *
     * @param name Nome del connettore di riferimento
     * @return Elenco dei Server utilizzanti il connettore specificato
     */
    public static final List<Server> selectByConnector(String name) throws SQLException {
        List<Server> servers = new ArrayList<Server>();
        Connection conn = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            conn = XMIIDataSource.getConnection();
            // Filters on the connector's Name rather than its ID; an unknown name yields an empty
            // list.
            String sql = "SELECT s.Name, s.Description, s.Enabled, c.Name connector FROM XMII_Servers s, XMII_Connectors c WHERE c.ID = s.ConnectorID AND c.Name = ? ORDER BY Name";
            pst = conn.prepareStatement(sql);
            pst.setString(1, name);
            rs = pst.executeQuery();
            while (rs.next()) {
                Server server = new Server(ServerDAO.populate(conn, rs));
                servers.add(server);
            }
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Exception e) {
            SQLException sqle = new SQLException(e.getMessage());
            sqle.setStackTrace(e.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, pst, rs);
        }
        return servers;
    }

    /**
     * Memorizza un nuovo Server nella base dati.
     *
     * @param server Definizione Server da memorizzare
     * @param username Utente corrente in Illuminator
     */
    public static final void insert(Server server, String username) throws SQLException {
        // One timestamp taken before the transaction starts is stored as the Created value.
        Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
        PreparedStatement pst = null;
        JTAHandler trans = new JTAHandler();
        try {
            // The transaction begins before the connection is taken, and any Throwable after this
            // point triggers rollback, so the server row and its property rows are committed or
            // discarded together.
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Crea le informazioni di base
            String name = server.getName();
            // An empty description is stored as NULL rather than as an empty string.
            String desc = StringUtil.isNullOrEmpty(server.getDescription()) ? null : server.getDescription();
            String connector = server.getProperty("Connector");
            // The flag is persisted as a one-letter code: enabled becomes "T", disabled "F".
            String enabled = server.isEnabled() ? "T" : "F";
            // Recupera l'identirficativo del connettore collegato
            Map<String, String> cprop = ServerManager.getInstance().getDefaultProperties(connector);
            // If the map has no numeric ConnectorID, parseLong throws NumberFormatException (also
            // for null), which the Throwable handler turns into rollback plus SQLException.
            long cid = Long.parseLong(cprop.get("ConnectorID"));
            // Registra il Server element nella base dati
            pst = conn.prepareStatement("INSERT INTO XMII_SERVERS (Name, Description, ConnectorID, Enabled, Created, CreatedBy) VALUES (?,?,?,?,?,?)");
            pst.setString(1, name);
            pst.setString(2, desc);
            pst.setLong(3, cid);
            pst.setString(4, enabled);
            pst.setTimestamp(5, now);
            pst.setString(6, username);
            pst.executeUpdate();
            // Inserisce la definizionie delle proprieta'
            insertServerProperties(conn, server, connector);
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Throwable t) {
            trans.rollback();
            SQLException sqle = new SQLException(t.getMessage());
            sqle.setStackTrace(t.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, pst);
        }
    }

    /**
     * Effettua il salvataggio di un Server che strutturalmente risulta identico
     * a quello a base dati, in base al nome desscrittore.
     *
     * @param server Definizione Server da memorizzare
     * @param username Utente corrente in Illuminator
     */
    public static final void update(Server server, String username) throws SQLException {
        Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
        PreparedStatement pst = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Crea le informazioni di base
            String name = server.getName();
            String desc = StringUtil.isNullOrEmpty(server.getDescription()) ? null : server.getDescription();
            String connector = server.getProperty("Connector");
            String enabled = server.isEnabled() ? "T" : "F";
            // Aggiorna il server element nella base dati
            pst = conn.prepareStatement("UPDATE XMII_SERVERS SET Description = ?, Enabled = ?, Modified = ?, ModifiedBy = ? WHERE Name = ?");
            pst.setString(1, desc);
            pst.setString(2, enabled);
            pst.setTimestamp(3, now);
            pst.setString(4, username);
            pst.setString(5, name);
            pst.executeUpdate();
            // Each statement is closed before the variable is reused, because the finally block
            // only closes the last one assigned.
            pst.close();
            // Rimuove tutte le proprieta' correnti
            pst = conn.prepareStatement("DELETE FROM XMII_SERVERPROP WHERE ServerName = ?");
            pst.setString(1, name);
            pst.executeUpdate();
            pst.close();
            // Inserisce la definizione delle proprieta'
            insertServerProperties(conn, server, connector);
                    trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Throwable t) {
            trans.rollback();
            SQLException sqle = new SQLException(t.getMessage());
            sqle.setStackTrace(t.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, pst);
        }
    }

    /**
     * Effettua il salvataggio di un Server strutturalmente cambiato in base.
     *
     * @param server Definizione Server da memorizzare
     * @param username Utente corrente in Illuminator
     */
    public static final void updateChange(Server server, String username) throws SQLException {
        Timestamp now = new Timestamp((new Date()).getTime());
        Connection conn = null;
        PreparedStatement pst = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Crea le informazioni di base
        	    String name = server.getName();
        	    String desc = StringUtil.isNullOrEmpty(server.getDescription()) ? null : server.getDescription();
        	    String connector = server.getProperty("Connector");
        	    String enabled = server.isEnabled() ? "T" : "F";
        	    // Recupera l'identirficativo del connettore collegato
        	    Map<String, String> cprop = ServerManager.getInstance().getDefaultProperties(connector);
        	    // The connector ID is resolved again from the connector name so the server row can
        	    // be pointed at a different connector.
        	    long cid = Long.parseLong(cprop.get("ConnectorID"));
            // Aggiorna il server element nella base dati
            pst = conn.prepareStatement("UPDATE XMII_SERVERS SET Description = ?, Enabled = ?, Modified = ?, ModifiedBy = ?, ConnectorID = ? WHERE Name = ?");
            pst.setString(1, desc);
            pst.setString(2, enabled);
            pst.setTimestamp(3, now);
            pst.setString(4, username);
            pst.setLong(5, cid);
            pst.setString(6, name);
            pst.executeUpdate();
            pst.close();
            // Rimuove tutte le proprieta' correnti
            pst = conn.prepareStatement("DELETE FROM XMII_SERVERPROP WHERE ServerName = ?");
            pst.setString(1, name);
            pst.executeUpdate();
            pst.close();
            // Inserisce la definizione delle proprieta'
            insertServerProperties(conn, server, connector);
            trans.commit();
        } catch (ServiceLocatorException e) {
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Throwable t) {
            trans.rollback();
            SQLException sqle = new SQLException(t.getMessage());
            sqle.setStackTrace(t.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, pst);
        }
    }

    /**
     * Effettua la cancellazione del Server specificato.
     *
     * @param name Nome univoco del server
     */
    public static final void delete(String name) throws SQLException {
        Connection conn = null;
        PreparedStatement pst = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // Rimuove l'istanza di simulazione se gestita
            Map<String, String> serverProperties = getServerProperties(conn, name);
            String instanceName = serverProperties.get("SimulatorInstanceName");
            if (!StringUtil.isNullOrEmpty(instanceName)) SimulatorManager.deleteInstance(instanceName);
            // Rimuove la relazione tra Server element e Parameter element
            pst = conn.prepareStatement("DELETE FROM XMII_SERVERPRMMAP WHERE ServerName = ?");
            pst.setString(1, name);
            pst.executeUpdate();
            pst.close();
            // Rimuove le proprieta' di configurazione
            pst = conn.prepareStatement("DELETE FROM XMII_SERVERPROP WHERE ServerName = ?");
            pst.setString(1, name);
            pst.executeUpdate();
            pst.close();
            // Rimuove il Server Element
            pst = conn.prepareStatement("DELETE FROM XMII_SERVERS WHERE Name = ?");
            pst.setString(1, name);
            pst.executeUpdate();
            pst.close();
            trans.commit();
        } catch (ServiceLocatorException e) {
            // Unlike the other write methods, a lookup failure here also rolls back the
            // transaction already begun.
            trans.rollback();
            throw new SQLException("Unable to connect to datasource, "+e.getMessage());
        } catch (Throwable t) {
            trans.rollback();
            SQLException sqle = new SQLException(t.getMessage());
            sqle.setStackTrace(t.getStackTrace());
            throw sqle;
        } finally {
            XMIIDataSource.close(conn, pst);
        }
    }

    /* Estrae la definizione del server corrente da embeddedresulset */
    private static Map<String, String> populate(Connection conn, ResultSet rs) throws Exception {
        // Relies on the shared column layout of the select queries: 1 name, 2 description, 3
        // enabled flag, 4 connector name.
        String name = rs.getString(1);
        Map<String, String> properties = getServerProperties(conn, name);
        // Name, Description and Enabled come from the server row and overwrite any stored property
        // rows with the same keys.
        properties.put("Name", name);
        properties.put("Description", rs.getString(2));
        properties.put("Enabled", rs.getString(3));
        // Password fields are decrypted before defaults are added, so only the stored values pass
        // through the encryptor.
        EncryptUtils.decryptPasswordFields(properties, EncryptManager.getInstance().getEncryptor());
        // Defaults are looked up by the connector name from column 4, not by its ID.
        ServerUtils.addDefaults(rs.getString(4), properties);
        return properties;
    }

    /* Inserisce la definizione delle proprieta' del server in esame */
    private static void insertServerProperties(Connection conn, Server server, String connector) throws Exception {
        // Cifra le password e rimuove i valori di default prima del salvataggio
        Map<String, String> map = new TreeMap<String, String>(server.getProperties());
        EncryptUtils.encryptPasswordFields(map, EncryptManager.getInstance().getEncryptor());
        // Runs after encryption, so default comparison sees the already encrypted values.
        ServerUtils.removeDefaults(connector, map);
        String name = server.getName();
        PreparedStatement pst = null;
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String propName = entry.getKey();
                // Empty values are stored as NULL; getServerProperties maps NULL back to "", so a
                // round trip returns the empty string.
                String propValue = StringUtil.isNullOrEmpty(entry.getValue()) ? null : entry.getValue();
                // A statement is prepared and closed for each entry; if one insert fails, the
                // finally block closes the statement still open.
                pst = conn.prepareStatement("INSERT INTO XMII_SERVERPROP (ServerName, PropName, PropValue) VALUES (?,?,?)");
                pst.setString(1, name);
                pst.setString(2, propName);
                pst.setString(3, propValue);
                pst.executeUpdate();
                pst.close();
            }
        } finally {
            XMIIDataSource.close(null, pst);
        }

    }

    /**
     * Writes one mapping row per user name on the caller's connection and does nothing when the
     * user list is null or empty.
     */
    private static void insertUsersForServer(Connection conn, Server server) throws Exception {
        if(server.getUsers() == null || server.getUsers().isEmpty()) return;
        String serverName = server.getName();
        PreparedStatement pst = null;
        try {
            for(String userName: server.getUsers()) {
                pst = conn.prepareStatement("INSERT INTO XMII_SERVERUSERMAP (SERVERNAME, USERNAME) VALUES (?,?)");
                pst.setString(1, serverName);
                pst.setString(2, userName);
                pst.executeUpdate();
                pst.close();
            }
        } finally {
            XMIIDataSource.close(null, pst);
        }
    }

    /* Carica i valori di default per le proprieta' di un determinato connettore */
    private static final Map<String, String> getDefaultProperties(Connection conn, long id) throws SQLException {
        Map<String, String> properties = new HashMap<String, String>();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = conn.prepareStatement("SELECT PropName, PropDefaultValue FROM XMII_ConnectorProp WHERE ConnectorID = ?");
            pst.setLong(1, id);
            rs = pst.executeQuery();
            while(rs.next()) {
                String propValue = rs.getString(2);
                // A NULL default or the marker "---" becomes the empty string; for example, a row
                // (Port, "---") yields Port = "".
                properties.put(rs.getString(1), propValue == null || propValue.equals("---") ? "" : propValue);
            }
        } finally {
            // Only the statement and result set are closed, because the connection belongs to the
            // caller and is still in use.
            XMIIDataSource.close(null, pst, rs);
        }
        return properties;
    }

    /* Estrae la definizione delle proprieta' salvate a base dati */
    private static final Map<String, String> getServerProperties(Connection conn, String name) throws SQLException {
        Map<String, String> properties = new HashMap<String, String>();
        PreparedStatement pst = null;
        ResultSet rs = null;
        try {
            pst = conn.prepareStatement("SELECT PropName, PropValue FROM XMII_ServerProp WHERE ServerName = ?");
            pst.setString(1, name);
            rs = pst.executeQuery();
            while(rs.next()) {
                String propValue = rs.getString(2);
                // Stored values get the same normalization as connector defaults, so both NULL and
                // "---" read back as "".
                properties.put(rs.getString(1), propValue == null || propValue.equals("---") ? "" : propValue);
            }
        } finally {
            XMIIDataSource.close(null, pst, rs);
        }
        return properties;
    }

}
