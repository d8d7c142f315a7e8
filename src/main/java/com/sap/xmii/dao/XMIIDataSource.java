package com.sap.xmii.dao;

import com.sap.sql.DuplicateKeyException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;
import com.sap.xmii.system.ServiceLocatorException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Hands out the connections of the server's own database, the container data source bound in
 * JNDI as jdbc/XMIIDATASOURCE, and closes them again.
 * <p>
 * Outside a unit of work (see {@link JTAHandler}) each call returns its own connection in
 * auto-commit mode. Inside a unit all connections of the thread share one physical connection
 * with auto-commit off; closing them only gives back the handle, and the unit's commit or
 * rollback ends the work of every DAO that took part. When a unit begins, the connection its
 * thread opened last and still holds joins the unit.
 * <p>
 * Statements of these connections report a unique-key violation as {@link DuplicateKeyException},
 * which the DAOs catch to turn an insert into an update.
 */
public class XMIIDataSource {

	private static final Logger LOG = new Logger(XMIIDataSource.class);

	private static final String DATA_SOURCE = "jdbc/XMIIDATASOURCE";

	/** The unit of work running on the thread, if any. */
	private static final ThreadLocal<Unit> UNIT = new ThreadLocal<Unit>();

	/** The thread's open connections that belong to no unit, oldest first. */
	private static final ThreadLocal<List<Shared>> OPEN = new ThreadLocal<List<Shared>>() {
		@Override
		protected List<Shared> initialValue() {
			return new ArrayList<Shared>();
		}
	};

	private static volatile DataSource dataSource;

	private XMIIDataSource() {
	}

	/**
	 * Returns a connection to the server's database: the thread's unit connection when a unit of
	 * work is running, otherwise a connection of its own.
	 */
	public static Connection getConnection() throws ServiceLocatorException, SQLException {
		Unit unit = UNIT.get();
		Shared shared;
		if (unit != null) {
			shared = unit.shared;
		} else {
			List<Shared> open = OPEN.get();
			shared = new Shared(lookup().getConnection(), open);
			open.add(shared);
		}
		shared.handles++;
		return (Connection) Proxy.newProxyInstance(XMIIDataSource.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new ConnectionHandle(shared));
	}

	/**
	 * Connections always come from the container data source here; there is no shared mock
	 * connection, so callers close what they took.
	 */
	public static boolean isMockConnection() {
		return false;
	}

	public static void close(Connection conn) {
		close(conn, null, null);
	}

	public static void close(Connection conn, Statement stmt) {
		close(conn, stmt, null);
	}

	/**
	 * Closes the result set, the statement and the connection, in that order. Each may be null;
	 * a failure to close one is logged and does not keep the others open.
	 */
	public static void close(Connection conn, Statement stmt, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				LOG.warn("Unable to close result set", e);
			}
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				LOG.warn("Unable to close statement", e);
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				LOG.warn("Unable to close connection", e);
			}
		}
	}

	/** The unit of work running on the thread, or null. */
	static Unit currentUnit() {
		return UNIT.get();
	}

	/**
	 * Starts a unit of work on the thread. The connection the thread opened last and has not
	 * closed yet, if any, becomes the unit's connection; otherwise the unit takes a new one.
	 */
	static Unit beginUnit() throws ServiceLocatorException, SQLException {
		Unit unit = new Unit();
		List<Shared> open = OPEN.get();
		if (!open.isEmpty()) {
			Shared last = open.get(open.size() - 1);
			enlist(last);
			open.remove(open.size() - 1);
			last.open = null;
			unit.shared = last;
		} else {
			Shared shared = new Shared(lookup().getConnection(), null);
			enlist(shared);
			unit.shared = shared;
		}
		UNIT.set(unit);
		return unit;
	}

	/**
	 * Ends the unit: commits its connection, or rolls it back when asked to or when a part of the
	 * unit asked for it. The connection goes back to auto-commit and is closed if no handle is
	 * open any more. A commit of a unit marked for rollback throws after rolling back.
	 */
	static void endUnit(Unit unit, boolean commit) throws SQLException {
		UNIT.remove();
		boolean doCommit = commit && !unit.rollbackOnly;
		Shared shared = unit.shared;
		SQLException failure = null;
		try {
			if (doCommit) {
				shared.physical.commit();
			} else {
				shared.physical.rollback();
			}
		} catch (SQLException e) {
			failure = e;
			if (doCommit) {
				try {
					shared.physical.rollback();
				} catch (SQLException e1) {
					LOG.warn("Unable to roll back after a failed commit", e1);
				}
			}
		}
		shared.inUnit = false;
		try {
			shared.physical.setAutoCommit(true);
		} catch (SQLException e) {
			LOG.warn("Unable to reset auto-commit", e);
		}
		if (shared.handles > 0) {
			List<Shared> open = OPEN.get();
			shared.open = open;
			open.add(shared);
		} else {
			closePhysical(shared);
		}
		if (failure != null) {
			throw failure;
		}
		if (commit && unit.rollbackOnly) {
			throw new SQLException("The transaction was rolled back because a part of it failed");
		}
	}

	/**
	 * Rolls back the unit of work still running on the thread, if any, and closes its connection,
	 * as a container ends the transaction that a request, a message or a timer task left open.
	 * Called where each of those ends, so that a unit that a failure left behind does not carry
	 * its uncommitted work and locks into the next work that the pooled thread serves.
	 */
	public static void endOpenUnit() {
		Unit unit = UNIT.get();
		if (unit == null) {
			return;
		}
		LOG.warn("Rolling back a unit of work left open on thread " + Thread.currentThread().getName());
		Shared shared = unit.shared;
		try {
			endUnit(unit, false);
		} catch (SQLException e) {
			LOG.warn("Unable to roll back the unit of work", e);
		}
		if (shared.open != null) {
			shared.open.remove(shared);
			shared.open = null;
			closePhysical(shared);
		}
	}

	private static void enlist(Shared shared) throws SQLException {
		try {
			shared.physical.setAutoCommit(false);
		} catch (SQLException e) {
			closePhysical(shared);
			throw e;
		}
		shared.inUnit = true;
	}

	/** Gives back one handle; the last handle of a connection outside a unit closes it. */
	private static void release(Shared shared) throws SQLException {
		shared.handles--;
		if (shared.handles > 0 || shared.inUnit) {
			return;
		}
		if (shared.open != null) {
			shared.open.remove(shared);
			shared.open = null;
		}
		try {
			// work a DAO left uncommitted on its own connection is not kept
			if (!shared.physical.getAutoCommit()) {
				shared.physical.rollback();
				shared.physical.setAutoCommit(true);
			}
		} finally {
			shared.physical.close();
		}
	}

	private static void closePhysical(Shared shared) {
		try {
			shared.physical.close();
		} catch (SQLException e) {
			LOG.warn("Unable to close connection", e);
		}
	}

	private static DataSource lookup() throws ServiceLocatorException {
		DataSource ds = dataSource;
		if (ds == null) {
			ServiceLocator locator = ServiceLocator.getInstance();
			if (locator == null) {
				throw new ServiceLocatorException(new NamingException("No naming context for " + DATA_SOURCE));
			}
			ds = locator.getDataSource(DATA_SOURCE);
			dataSource = ds;
		}
		return ds;
	}

	/** A unit of work on one thread, see {@link JTAHandler}. */
	static final class Unit {
		private Shared shared;
		boolean rollbackOnly;
	}

	/** One physical connection and the number of handles given out for it. */
	private static final class Shared {
		private final Connection physical;
		private int handles;
		private boolean inUnit;
		/** The list of open connections this one is kept in while outside a unit. */
		private List<Shared> open;

		Shared(Connection physical, List<Shared> open) {
			this.physical = physical;
			this.open = open;
		}
	}

	/** A handle on a shared connection; closing it gives back only this handle. */
	private static final class ConnectionHandle implements InvocationHandler {
		private final Shared shared;
		private boolean closed;

		ConnectionHandle(Shared shared) {
			this.shared = shared;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if ("close".equals(name)) {
				if (!closed) {
					closed = true;
					release(shared);
				}
				return null;
			}
			if ("isClosed".equals(name)) {
				return Boolean.valueOf(closed || shared.physical.isClosed());
			}
			if ("equals".equals(name)) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			if ("toString".equals(name)) {
				return "XMIIDataSource connection on " + shared.physical;
			}
			if (closed) {
				throw new SQLException("Connection is closed");
			}
			// within a unit the unit decides when work is committed
			if ("setAutoCommit".equals(name) && shared.inUnit) {
				return null;
			}
			if (shared.inUnit && ("commit".equals(name) || ("rollback".equals(name) && args == null))) {
				Unit unit = UNIT.get();
				if ("rollback".equals(name) && unit != null) {
					unit.rollbackOnly = true;
				}
				return null;
			}
			Object result = call(shared.physical, method, args);
			if (result instanceof Statement && Statement.class.isAssignableFrom(method.getReturnType())) {
				return Proxy.newProxyInstance(XMIIDataSource.class.getClassLoader(),
						new Class<?>[] { method.getReturnType() }, new StatementHandle((Statement) result, (Connection) proxy));
			}
			return result;
		}
	}

	/** A statement that reports unique-key violations as {@link DuplicateKeyException}. */
	private static final class StatementHandle implements InvocationHandler {
		private final Statement statement;
		private final Connection connection;

		StatementHandle(Statement statement, Connection connection) {
			this.statement = statement;
			this.connection = connection;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if ("getConnection".equals(name)) {
				return connection;
			}
			if ("equals".equals(name)) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			try {
				return call(statement, method, args);
			} catch (SQLException e) {
				if (name.startsWith("execute") && !(e instanceof DuplicateKeyException)
						&& !(e instanceof BatchUpdateException) && DuplicateKeyException.isDuplicateKey(e)) {
					throw new DuplicateKeyException(e);
				}
				throw e;
			}
		}
	}

	private static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
