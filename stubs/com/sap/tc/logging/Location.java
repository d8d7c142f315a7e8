// Stand-in for the SAP NetWeaver logging API (com.sap.tc.logging.Location): trace by code location.
package com.sap.tc.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A trace source named after a class, writing through java.util.logging.
 */
public class Location extends LogController {

    private static final ConcurrentMap<String, Location> LOCATIONS = new ConcurrentHashMap<String, Location>();

    private Location(String name) {
        super(name);
    }

    /** Returns the location of the given name, the same object for the same name. */
    public static Location getLocation(String name) {
        Location loc = LOCATIONS.get(name);
        if (loc == null) {
            LOCATIONS.putIfAbsent(name, new Location(name));
            loc = LOCATIONS.get(name);
        }
        return loc;
    }

    /** Returns the location named after the class. */
    public static Location getLocation(Class<?> clazz) {
        return getLocation(clazz.getName());
    }

    public void logT(int severity, String msg) {
        write(severity, null, msg, null, null);
    }

    public void debugT(Category cat, String msg) {
        write(Severity.DEBUG, cat, msg, null, null);
    }

    public void debugT(Category cat, String msg, Object[] args) {
        write(Severity.DEBUG, cat, msg, args, null);
    }

    public void infoT(Category cat, String msg) {
        write(Severity.INFO, cat, msg, null, null);
    }

    public void infoT(Category cat, String msg, Object[] args) {
        write(Severity.INFO, cat, msg, args, null);
    }

    public void pathT(Category cat, String msg) {
        write(Severity.PATH, cat, msg, null, null);
    }

    public void pathT(Category cat, String msg, Object[] args) {
        write(Severity.PATH, cat, msg, args, null);
    }

    public void traceThrowableT(int severity, String msg, Throwable t) {
        write(severity, null, msg, null, t);
    }

    public void traceThrowableT(int severity, String msg, Object[] args, Throwable t) {
        write(severity, null, msg, args, t);
    }
}
