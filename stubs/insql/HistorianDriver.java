// Stands in for the process historian's SQL Server and its JDBC driver, on an H2 database.
package insql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver of an InSQL data server (JDBCDriver="insql.HistorianDriver") for URLs of the form
 * jdbc:insql:&lt;H2 URL without "jdbc:"&gt;, for example jdbc:insql:h2:/tmp/historian. It opens the H2
 * database in MSSQLServer mode, which takes the [bracketed] tag columns, with VALUE as a plain name
 * (the live tables' value column), and hands every statement on to it but for two that H2 does
 * not take:
 * <ul>
 * <li>the historian's session commands (ww_SetRowCount, ww_SetResolution, ww_CyclicOn,
 * ww_CyclicOff) are answered as done and change nothing: the queries return the stored rows between
 * their dates, neither spaced nor interpolated, and the connector itself writes at most the
 * request's row count;</li>
 * <li>FULL JOIN, which only the tag lookup of tag and analogtag uses, is run as LEFT JOIN: the
 * lookup's WHERE names tag.tagname, so the analogtag rows without a tag that FULL JOIN adds are left
 * out anyway, and both give the same rows.</li>
 * </ul>
 */
public class HistorianDriver implements Driver {

    private static final String PREFIX = "jdbc:insql:";

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException("The H2 database engine is not on the class path", e);
        }
        Connection h2 = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length())
                + ";MODE=MSSQLServer;NON_KEYWORDS=VALUE", info);
        return (Connection) forward(h2, Connection.class);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Object forward(Object target, Class<?> type) {
        return Proxy.newProxyInstance(HistorianDriver.class.getClassLoader(), new Class<?>[] {type}, new Forwarder(target));
    }

    /**
     * Hands each call on to the H2 connection or statement; the statements that a connection
     * creates are forwarded in turn, and their SQL is read as the class comment says.
     */
    private static final class Forwarder implements InvocationHandler {

        private final Object target;

        Forwarder(Object target) {
            this.target = target;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals("equals")) {
                // the connection pool finds a connection that is handed back by equals
                return Boolean.valueOf(proxy == args[0]);
            }
            if (target instanceof Statement && method.getName().startsWith("execute") && args != null
                    && args[0] instanceof String) {
                String sql = ((String) args[0]).trim();
                if (sql.startsWith("ww_")) {
                    if (method.getReturnType() == boolean.class) {
                        return Boolean.FALSE;
                    }
                    return Integer.valueOf(0);
                }
                args[0] = sql.replace(" FULL JOIN ", " LEFT JOIN ");
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (method.getName().equals("createStatement")) {
                return forward(result, Statement.class);
            }
            return result;
        }
    }
}
