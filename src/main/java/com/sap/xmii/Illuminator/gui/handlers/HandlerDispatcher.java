package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps track of all handlers for a particular session. The dispatcher is
 * stored as a session attribute; handlers should be obtained through the
 * static getHandler() calls rather than by working on the result of
 * getDispatcher() directly.
 * <p>
 * Usage:
<pre>
// get a handler of Type XYZHandler. If the handler class already exists
// in the dispatcher it is returned, a new one is created otherwise.
XYZHandler handler = (XYZHandler)HandlerDispatcher.getHandler(request, "XYZHandler");
</pre>
 */
public class HandlerDispatcher {

	/**
	 * One logger is shared by every dispatcher instance.
	 */
	private static final Logger LOG = new Logger(HandlerDispatcher.class);

	// package constant
	public static final String HANDLER_PACKAGE = "com.sap.xmii.Illuminator.gui.handlers.";

	// Session attribute of the dispatcher
	private static final String DISPATCHER_ATTRIBUTE = "com.sap.xmii.illuminator.handlerdispatcher";

	// how long should we keep around a cached handler before removing it.
	private static final int EXPIRATION_DURATION = 30; // in minutes

	/**
	 * Synchronized on the class, so two requests cannot each make a dispatcher for one session;
	 * the later one would overwrite the earlier and lose its cached handlers.
	 */
	public static synchronized HandlerDispatcher getDispatcher(
			HttpServletRequest request) {
		HttpSession session = SessionHandler.getSession(request);
		HandlerDispatcher dispatcher = (HandlerDispatcher) session
				.getAttribute(DISPATCHER_ATTRIBUTE);
		// The first call in a session creates the dispatcher; later calls reuse it and first drop
		// any handlers that have expired.
		if (dispatcher == null) {
			if (LOG.isDebugEnabled())
				LOG.debug("Create new handler dispatcher");
			dispatcher = new HandlerDispatcher();
			session.setAttribute(DISPATCHER_ATTRIBUTE, dispatcher);
		} else {
			// ask the dispatcher to look for any expired handlers and remove
			// them.
			dispatcher.removeExpiredHandlers();
		}
		return dispatcher;
	}

	/**
	 * Each call builds a fresh handler that is never stored, so no state survives between requests
	 * unless another cached copy of the same class exists.
	 */
	public static AbstractHandler getStatelessHandler(
			HttpServletRequest request, String handlerClassName)
			throws Exception {
		// need a dispatcher to handle this request.
		HandlerDispatcher dispatcher = HandlerDispatcher.getDispatcher(request);
		// An empty argument array is passed instead of null, so init always receives an array.
		return dispatcher.get(handlerClassName, new Object[] {}, false, false);
	}

	public static AbstractHandler getHandler(
			HttpServletRequest request, String handlerClassName)
			throws Exception {
		// need a dispatcher to handle this request.
		HandlerDispatcher dispatcher = HandlerDispatcher.getDispatcher(request);
		// Cached with expiry: the handler stays while used and lapses after 30 idle minutes.
		return dispatcher.get(handlerClassName, new Object[] {}, true, true);
	}

	public static AbstractHandler getHandler(
			HttpServletRequest request, String handlerClassName, Object[] args)
			throws Exception {
		// need a dispatcher to handle this request.
		HandlerDispatcher dispatcher = HandlerDispatcher.getDispatcher(request);
		return dispatcher.get(handlerClassName, args, true, true);
	}

	public static void removeHandler(HttpServletRequest request,
			String handlerClassName) {
		HandlerDispatcher dispatcher = HandlerDispatcher.getDispatcher(request);
		dispatcher.remove(handlerClassName);
	}

	/**
	 * Keyed by simple class name; at most one handler per class per session, so different args on
	 * a later call are ignored once it is cached.
	 */
	private Map handlers;
	/**
	 * Entries exist only for handlers cached with expire set; a handler without one lasts for the
	 * whole session.
	 */
	private Map expires;

	/* *********************************************************************** */
	/*
	 * Constructor is private. This prevents outside classes from creating a
	 * dispatcher directly - all calls must go through the ::getDispatcher()
	 * calls.
	 */
	/* *********************************************************************** */

	private HandlerDispatcher() {
		this.handlers = new HashMap();
		this.expires = new HashMap();
	}

	public synchronized void clear() {
		this.handlers.clear();
		this.expires.clear();
	}

	public synchronized void remove(String handlerClassName) {
		this.handlers.remove(handlerClassName);
		this.expires.remove(handlerClassName);
	}

	/**
	 * Every call pushes the deadline 30 minutes further on, even on a cache hit. A handler fetched
	 * 3 times in a row ends up with its deadline 90 minutes ahead, not 30.
	 */
	public synchronized AbstractHandler get(String handlerClassName,
			Object[] args, boolean cache, boolean expire) throws Exception {
		// check handlers cache to see if class name already exists.
		AbstractHandler handler = (AbstractHandler) this.handlers
				.get(handlerClassName);
		// Only a cache miss creates a handler and runs init; a hit returns the stored one without
		// touching args.
		if (handler == null) {
			handler = getHandlerClass(handlerClassName, args);
			if (cache) {
				if (LOG.isDebugEnabled())
					LOG.debug("Caching handler " + handlerClassName
							+ " will expire is " + expire);
				this.handlers.put(handlerClassName, handler);
				// when should the handler expire?
				if (expire)
					this.expires.put(handlerClassName, Calendar.getInstance());
			}
		}
		// increase the expiration
		Calendar expiration = (Calendar) this.expires.get(handlerClassName);
		// Stateless and non-expiring handlers have no entry here and are skipped.
		if (expiration != null)
			expiration.add(Calendar.MINUTE, EXPIRATION_DURATION);

		return handler;
	}

	/*
	 * Create a new handler class from handler class name string. This will
	 * dynamically instantiate a class.
	 */
	private AbstractHandler getHandlerClass(String handlerClassName,
			Object[] args) throws Exception {
		if (LOG.isDebugEnabled())
			LOG.debug("Creating a new instance of handler " + handlerClassName);
		// Builds the name from HANDLER_PACKAGE, so only classes in that package can be loaded; an
		// unknown name throws ClassNotFoundException to the caller.
		Class handlerClass = Class.forName(HANDLER_PACKAGE + handlerClassName);
		// Needs a public no-argument constructor; the cast fails for classes that are not
		// AbstractHandler.
		AbstractHandler handler = (AbstractHandler) handlerClass.newInstance();
		handler.init(args);
		return handler;
	}

	/**
	 * Called with the class monitor held by getDispatcher, and also takes the instance monitor that
	 * get and remove use.
	 */
	private synchronized void removeExpiredHandlers() {
		Iterator i = this.handlers.keySet().iterator();
		while (i.hasNext()) {
			String className = (String) i.next();
			Calendar c = (Calendar) this.expires.get(className);
			if ((c != null)
					&& (c.getTimeInMillis() < System.currentTimeMillis())) {
				// remove expire
				if (LOG.isDebugEnabled())
					LOG.debug("Handler " + className + " has expired");
				// Removes through the iterator so the key set can change while it is being walked;
				// calling handlers.remove here would throw ConcurrentModificationException.
				i.remove();
				this.expires.remove(className);
			}
		}
	}
}
