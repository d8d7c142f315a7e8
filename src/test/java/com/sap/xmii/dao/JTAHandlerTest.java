package com.sap.xmii.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sap.xmii.Illuminator.sqlj.LocalizationDAO;
import com.sap.xmii.Illuminator.system.SystemPropertyDAO;
import com.sap.xmii.system.ServiceLocator;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The work of two DAOs inside one JTAHandler unit is kept or undone together. Also holds the
 * in-memory database and JNDI names that the other server tests bind.
 */
public class JTAHandlerTest {

    static final String DATA_SOURCE = "jdbc/XMIIDATASOURCE";

    @Test
    void commitKeepsTheWorkOfBothDaos() throws Exception {
        database();
        JTAHandler trans = new JTAHandler();
        trans.begin();
        LocalizationDAO.update("de", "Greeting", "Hallo");
        SystemPropertyDAO.save(Collections.singletonMap("MaxRowCount", "42"));
        trans.commit();

        assertEquals("Hallo", LocalizationDAO.select("de").get("Greeting"));
        assertEquals("42", SystemPropertyDAO.load().get("MaxRowCount"));
    }

    @Test
    void rollbackUndoesTheWorkOfBothDaos() throws Exception {
        database();
        SystemPropertyDAO.save(Collections.singletonMap("MaxRowCount", "1"));
        JTAHandler trans = new JTAHandler();
        trans.begin();
        LocalizationDAO.update("fr", "Greeting", "Salut");
        SystemPropertyDAO.save(Collections.singletonMap("MaxRowCount", "7"));
        trans.rollback();

        assertNull(LocalizationDAO.select("fr").get("Greeting"));
        assertEquals("1", SystemPropertyDAO.load().get("MaxRowCount"));
    }

    @Test
    void failedDaoMakesTheOuterCommitRollBack() throws Exception {
        database();
        JTAHandler trans = new JTAHandler();
        trans.begin();
        LocalizationDAO.update("it", "Greeting", "Ciao");
        final Map<String, String> invalid = new HashMap<String, String>();
        invalid.put(null, "no name");
        assertThrows(SQLException.class, new Executable() {
            public void execute() throws Throwable {
                SystemPropertyDAO.save(invalid);
            }
        });
        assertThrows(SQLException.class, new Executable() {
            public void execute() throws Throwable {
                trans.commit();
            }
        });

        assertNull(LocalizationDAO.select("it").get("Greeting"));
    }

    @Test
    void daoCommitInsideAUnitIsUndoneByTheUnitRollback() throws Exception {
        database();
        JTAHandler trans = new JTAHandler();
        trans.begin();
        LocalizationDAO.update("es", "Greeting", "Hola");
        Connection conn = XMIIDataSource.getConnection();
        conn.commit();
        conn.close();
        trans.rollback();

        assertNull(LocalizationDAO.select("es").get("Greeting"));
    }

    private static JdbcConnectionPool pool;
    private static boolean bound;
    private static String previousFactory;
    private static InitialContext previousContext;

    /**
     * Creates the server's tables in an in-memory database once and binds it where the server
     * looks for its data source.
     */
    public static synchronized void database() throws Exception {
        if (pool == null) {
            pool = JdbcConnectionPool.create("jdbc:h2:mem:xmii-test;DB_CLOSE_DELAY=-1", "sa", "");
            Connection conn = pool.getConnection();
            Reader schema = new InputStreamReader(JTAHandlerTest.class.getResourceAsStream("/db/schema.sql"), StandardCharsets.UTF_8);
            try {
                RunScript.execute(conn, schema);
            } finally {
                schema.close();
                conn.close();
            }
        }
        bind(DATA_SOURCE, pool);
    }

    /**
     * Binds the object under the name, unless the name is bound already, and serves the bound
     * names to the server's naming context and to every one the JVM creates until
     * {@link #unbind()}.
     */
    public static synchronized void bind(String name, Object value) throws NamingException {
        if (!Names.BOUND.containsKey(name)) {
            Names.BOUND.put(name, value);
        }
        if (!bound) {
            previousFactory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
            previousContext = ServiceLocator.getInstance().getInitialContext();
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Names.class.getName());
            ServiceLocator.getInstance().setInitialContext(new InitialContext());
            bound = true;
        }
    }

    /** Gives the JVM its own naming back, for the tests that start the server. */
    @AfterAll
    public static synchronized void unbind() {
        if (bound) {
            if (previousFactory == null) {
                System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
            } else {
                System.setProperty(Context.INITIAL_CONTEXT_FACTORY, previousFactory);
            }
            ServiceLocator.getInstance().setInitialContext(previousContext);
            bound = false;
        }
    }

    /** A naming context factory that serves the objects the tests bind. */
    public static class Names implements InitialContextFactory {
        static final Map<String, Object> BOUND = new ConcurrentHashMap<String, Object>();

        public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
            return new InitialContext(true) {
                @Override
                public Object lookup(String name) throws NamingException {
                    Object value = BOUND.get(name);
                    if (value == null) {
                        throw new NameNotFoundException(name);
                    }
                    return value;
                }
            };
        }
    }
}
