package com.sap.xmii.Illuminator.logging;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * The ErrorHandler is used to handle exceptions in a consistent way
 * 
 */
public final class ErrorHandler {

	private static final Logger LOG = new Logger(ErrorHandler.class);

	private ErrorHandler() {
	}

	/**
	 * Handle an error given by a message key and a single argument by
	 * wrapping it in a LHException.
	 * 
	 * @param o
	 *            The object that caused the error
	 * @param s
	 *            The message key for the error
	 * @param o1
	 *            Extra information for the error
	 */
	public static void handleError(Object o, String s, Object o1) {

		Object[] o2 = { o1 };

		handleError(o, s, o2);
	}

	/**
	 * Handle an error given by a message key and arguments by wrapping it
	 * in a LHException.
	 * 
	 * @param o
	 *            The object that caused the error
	 * @param s
	 *            The message key for the error
	 * @param o1
	 *            Extra information for the error
	 */
	public static void handleError(Object o, String s, Object[] o1) {
		// The new exception keeps the default FATAL level, so this path always takes the fatal
		// branch below.
		handleError(o, new LHException(s, o1));
	}

	/**
	 * Handle a Throwable object. If the Throwable is a LHException, handle it
	 * directly, otherwise convert it first. The error and its stack trace are
	 * logged.
	 * 
	 * @param theObject
	 *            The object that caused the error
	 * @param thr
	 *            An Throwable object
	 */
	public static void handleError(Object theObject, Throwable thr) {

		// check if it's a LHException
		LHException e = null;
		if (thr instanceof LHException) {
			e = (LHException) thr;
		} else {
			// convert the exception
			e = convert(thr);
		}

		// check the data wrapper
		QueryData dw = null;

		// if the object is an ErrorAcceptor then it already has a
		// dataWrapper
		if (theObject instanceof ErrorAcceptor) {
			dw = ((ErrorAcceptor) theObject).getDataWrapper();
		}

		// check if the expectedObject is a dataWrapper itself
		else if (theObject instanceof QueryData) {
			dw = (QueryData) theObject;
		} else {
			// Without a QueryData there is nowhere to store the message, so the error is logged
			// and rethrown to the caller.
			LOG.error(e.getMessage(), thr);
			throw e;
		}

		// an ErrorAcceptor may have no data wrapper, so the error can only be logged
		if (dw == null) {
			LOG.error(e.getMessage(), thr);
			return;
		}

		// set the message catalog in the LHException
		Localizer localizer = null;
		// The localizer must be set before logging so the logged text uses the session's catalog
		// instead of the default locale.
		if (dw.getRequest() != null) {
			localizer = SessionHandler.getLocalizer(dw.getRequest());
		}
		if (localizer != null) {
			e.setMessageCatalog(localizer.getErrorCatalog());
		}

		// log the error message (LocalizedMessage & StackTrace)
		LOG.error(e.getMessage(), thr);

		// decide what to do on the basis of the error_code (exception level)
		if (e.isFatal()) {
			// With no builder, a fatal error is only logged and nothing is added to the message
			// store.
			IDataConsumer bld = dw.getBuilder();
			if (bld != null) {

				// add the message to the messageStore
				dw.getMessageStore().addFatalMessage(e.getMessage());

				// if we have begun out dataset then we try to close it first
				if (dw.isDataBegun()) {
					// Close open sections inner first (data, then dataset) so QueryComplete is
					// reached from a consistent state.
					bld.DataEnd();
				}

				if (dw.isDatasetBegun()) {
					bld.DatasetEnd();
				}

        // QueryComplete needs a matching QueryBegin, so one is issued if the query never started.
        if (!dw.isQueryBegun()){
          bld.QueryBegin();
        }

				bld.QueryComplete();
			}
		} else {
			// store the error as a non-fatal message
			dw.getMessageStore().addMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Store a fatal message about the error and complete the query
	 * 
	 * @param s
	 *            The objects to be added to the information about the error
	 * @param s1
	 *            The key for the error
	 * @param dw
	 *            The QueryData object
	 */
	public static void printErrorReturn(Object[] s, String s1, QueryData dw) {
		LHException e = new LHException(s1, s);

		dw.getMessageStore().addFatalMessage(e.getMessage());

		// Unlike handleError, this always begins the query, even if it was already begun, and
		// assumes a non-null builder.
		dw.getBuilder().QueryBegin();
		dw.getBuilder().QueryComplete();

	}

	/**
	 * Convert a Throwable into a LHException
	 * 
	 * @param e
	 *            The Throwable to be converted
	 * @return A LHException
	 */
	public static LHException convert(Throwable e) {
		LHException lhe = null;

		if (e instanceof SQLException) {
			lhe = new LHException("SQL_ERROR", e.getMessage());
		} else if (e instanceof IOException) {
			lhe = new LHException("STREAM_IO_ERROR", e.getMessage());
		} else if (e instanceof InvocationTargetException) {
			// Uses the wrapped target's message, since the wrapper's own message is usually empty.
			lhe = new LHException("INVOCATION_EXCEPTION", ((InvocationTargetException) e)
					.getTargetException().getMessage());
		} else if (e instanceof NoSuchMethodException) {
			lhe = new LHException("NO_SUCH_METHOD_EXCEPTION", e.getMessage());
		} else if (e instanceof ClassNotFoundException) {
			lhe = new LHException("CLASS_NOT_FOUND_EXCEPTION", e.getMessage());
		} else if (e instanceof IllegalAccessException) {
			lhe = new LHException("ILLEGAL_ACCESS_EXCEPTION", e.getMessage());
		} else if (e instanceof InstantiationException) {
			lhe = new LHException("UNKNOWN_ERROR", e.getMessage());
		} else if (e instanceof IllegalArgumentException) {
			lhe = new LHException("UNKNOWN_ERROR", e.getMessage());
		} else {
			// wrap any other throwable
			lhe = new LHException(e);
		}

		// set the stack trace for the LHException
		lhe.setStackTrace(e.getStackTrace());

		return lhe;

	}
}
