// Stand-in for the SAP NetWeaver logging API (com.sap.tc.logging.Category): logs by subject area.
package com.sap.tc.logging;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A log source named by a path such as "/Applications/XMII/Scheduler", writing through
 * java.util.logging. Each entry names the location it comes from.
 */
public class Category extends LogController {

    private static final ConcurrentMap<String, Category> CATEGORIES = new ConcurrentHashMap<String, Category>();

    /** The root of the application categories. */
    public static final Category APPLICATIONS = getCategory("/Applications");

    private Category(String name) {
        super(name);
    }

    /** Returns the category of the given absolute path, the same object for the same path. */
    public static Category getCategory(String name) {
        Category cat = CATEGORIES.get(name);
        if (cat == null) {
            CATEGORIES.putIfAbsent(name, new Category(name));
            cat = CATEGORIES.get(name);
        }
        return cat;
    }

    /** Returns the category whose path is the given one appended to the parent's path. */
    public static Category getCategory(Category parent, String name) {
        String path = name.startsWith("/") ? name : "/" + name;
        return getCategory(parent.getName() + path);
    }

    public void logT(int severity, Location loc, String msg, Object[] args) {
        write(severity, loc, msg, args, null);
    }

    public void infoT(Location loc, String msg) {
        write(Severity.INFO, loc, msg, null, null);
    }

    public void infoT(Location loc, String msg, Object[] args) {
        write(Severity.INFO, loc, msg, args, null);
    }

    public void warningT(Location loc, String msg) {
        write(Severity.WARNING, loc, msg, null, null);
    }

    public void warningT(Location loc, String msg, Object[] args) {
        write(Severity.WARNING, loc, msg, args, null);
    }

    public void errorT(Location loc, String msg) {
        write(Severity.ERROR, loc, msg, null, null);
    }

    public void errorT(Location loc, String msg, Object[] args) {
        write(Severity.ERROR, loc, msg, args, null);
    }

    public void fatalT(Location loc, String msg) {
        write(Severity.FATAL, loc, msg, null, null);
    }

    public void fatalT(Location loc, String msg, Object[] args) {
        write(Severity.FATAL, loc, msg, args, null);
    }

    public void logThrowableT(int severity, Location loc, String msg, Throwable t) {
        write(severity, loc, msg, null, t);
    }

    public void logThrowableT(int severity, Location loc, String msg, Object[] args, Throwable t) {
        write(severity, loc, msg, args, t);
    }
}
