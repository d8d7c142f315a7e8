package com.sap.lhcommon.mock.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * An in-memory session that belongs to no servlet container. It holds the attributes of a user for
 * work that runs in-process (scheduled jobs, transactions, local queries); it never times out by
 * itself, and after {@link #invalidate()} its attribute methods throw IllegalStateException as the
 * servlet specification requires.
 */
public class MockHttpSession implements HttpSession
{
    private final String id = UUID.randomUUID().toString();
    private final long creationTime = System.currentTimeMillis();
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private volatile long lastAccessedTime = creationTime;
    private volatile int maxInactiveInterval = -1;
    private volatile boolean valid = true;
    private volatile boolean isNew = true;

    public long getCreationTime()
    {
        checkValid();
        return creationTime;
    }

    public String getId()
    {
        return id;
    }

    public long getLastAccessedTime()
    {
        checkValid();
        return lastAccessedTime;
    }

    /**
     * Marks the session as used by a request: it is no longer new.
     */
    void access()
    {
        lastAccessedTime = System.currentTimeMillis();
        isNew = false;
    }

    /**
     * @return null: the session belongs to no web application
     */
    public ServletContext getServletContext()
    {
        return null;
    }

    public void setMaxInactiveInterval(int interval)
    {
        maxInactiveInterval = interval;
    }

    public int getMaxInactiveInterval()
    {
        return maxInactiveInterval;
    }

    /**
     * @deprecated as in the servlet API; always null
     */
    @Deprecated
    public javax.servlet.http.HttpSessionContext getSessionContext()
    {
        return null;
    }

    public Object getAttribute(String name)
    {
        checkValid();
        return attributes.get(name);
    }

    /**
     * @deprecated as in the servlet API; same as {@link #getAttribute(String)}
     */
    @Deprecated
    public Object getValue(String name)
    {
        return getAttribute(name);
    }

    public Enumeration<String> getAttributeNames()
    {
        checkValid();
        return Collections.enumeration(attributes.keySet());
    }

    /**
     * @deprecated as in the servlet API; same as {@link #getAttributeNames()}
     */
    @Deprecated
    public String[] getValueNames()
    {
        checkValid();
        return attributes.keySet().toArray(new String[0]);
    }

    /**
     * Stores an attribute; a null value removes it.
     */
    public void setAttribute(String name, Object value)
    {
        checkValid();
        if (value == null)
        {
            attributes.remove(name);
        }
        else
        {
            attributes.put(name, value);
        }
    }

    /**
     * @deprecated as in the servlet API; same as {@link #setAttribute(String, Object)}
     */
    @Deprecated
    public void putValue(String name, Object value)
    {
        setAttribute(name, value);
    }

    public void removeAttribute(String name)
    {
        checkValid();
        attributes.remove(name);
    }

    /**
     * @deprecated as in the servlet API; same as {@link #removeAttribute(String)}
     */
    @Deprecated
    public void removeValue(String name)
    {
        removeAttribute(name);
    }

    public void invalidate()
    {
        checkValid();
        valid = false;
        attributes.clear();
    }

    public boolean isNew()
    {
        checkValid();
        return isNew;
    }

    private void checkValid()
    {
        if (!valid)
        {
            throw new IllegalStateException("The session " + id + " has been invalidated");
        }
    }
}
