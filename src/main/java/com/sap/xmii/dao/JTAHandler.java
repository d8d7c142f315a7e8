package com.sap.xmii.dao;

import com.sap.xmii.system.ServiceLocatorException;

import java.sql.SQLException;

/**
 * Demarcates a unit of work on the server's database: everything the DAOs of the current thread
 * do through {@link XMIIDataSource} between {@link #begin()} and {@link #commit()} is committed
 * together, or undone together by {@link #rollback()}.
 * <p>
 * Units nest the way container transactions do. A handler that begins while another unit is
 * running on the thread joins that unit: its commit does nothing, and its rollback marks the
 * unit so that the outer commit rolls everything back and fails. Only the handler that began the
 * unit ends it. Calling commit or rollback on a handler whose unit has already ended, or that
 * never began, does nothing.
 */
public class JTAHandler {

	private XMIIDataSource.Unit unit;
	private boolean owner;

	public JTAHandler() {
	}

	/**
	 * Begins a unit of work, or joins the one already running on this thread. A new unit takes
	 * the connection the thread opened last and has not closed, or else a new connection.
	 */
	public void begin() throws SQLException, ServiceLocatorException {
		if (unit != null && XMIIDataSource.currentUnit() == unit) {
			return;
		}
		XMIIDataSource.Unit current = XMIIDataSource.currentUnit();
		if (current != null) {
			unit = current;
			owner = false;
		} else {
			unit = XMIIDataSource.beginUnit();
			owner = true;
		}
	}

	/**
	 * Commits the unit if this handler began it. Throws, after rolling back, when a joined part
	 * of the unit asked for a rollback.
	 */
	public void commit() throws SQLException {
		if (owner && isRunning()) {
			XMIIDataSource.endUnit(unit, true);
		}
	}

	/**
	 * Rolls the unit back if this handler began it; a handler that joined marks the unit for
	 * rollback instead.
	 */
	public void rollback() throws SQLException {
		if (!isRunning()) {
			return;
		}
		if (owner) {
			XMIIDataSource.endUnit(unit, false);
		} else {
			unit.rollbackOnly = true;
		}
	}

	private boolean isRunning() {
		return unit != null && XMIIDataSource.currentUnit() == unit;
	}
}
