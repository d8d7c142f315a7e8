package com.sap.lhcommon.logging;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * ConsoleLogger
 *
 * Handles debugging output to the console
 */

public class ConsoleLogger
{
	//Output stream
	private PrintStream out = System.out;

	//Flag which is used to turn on debug
	private boolean debugFlag = false;

	/**
	 * Private so getInstance is the only way to obtain a logger; the creation notice prints once
	 * per instance.
	 */
	private ConsoleLogger()
	{
		out.println("ConsoleLogger::Creating NEW instance...");
	}

	/**
	Sets the debug flag
	*/
	public void setDebug(boolean val)
	{
		out.println("ConsoleLogger::Debug is " + val);
		this.debugFlag = val;
	}

	/**
	Returns the current state of the logger

	@return The current debug state
	*/
	public boolean isDebug()
	{
		return this.debugFlag;
	}

	/**
	Prints out a line of text.

	@param s The text to be output
	*/
	private void println(Object s)
	{
		out.println(s);
	}

	private static ConsoleLogger instance = null;

	/**
	 * Synchronized so two threads cannot each create an instance on first use; later calls return
	 * the same object.
	 */
	public static synchronized ConsoleLogger getInstance()
	{
		if (instance == null)
		{
			instance = new ConsoleLogger();
		}

		return instance;
	}

	public static boolean isDebugEnabled()
	{
		ConsoleLogger logger = getInstance();
		return logger.isDebug();
	}

	/**
	 * Prints only while the shared instance has debug on; log, warn and error always print.
	 */
	public static void debug(Object s)
	{
		ConsoleLogger logger = getInstance();
		if (logger.isDebug())
		{
			//Output the text
			logger.println(s);
		}
	}

	public static void log(Object s)
	{
		//Output the text
		getInstance().println(s);
	}

	public static void warn(Object s)
	{
		//Output the text
		getInstance().println("WARN - " + s);
	}

	public static void error(Object s)
	{
		getInstance().println("ERROR - " + s);
	}

	/**
	 * Prints only the stack trace, with no "ERROR - " prefix line.
	 */
	public static void error(Throwable e)
	{
		logStackTrace(e);
	}

	public static void error(String msg, Throwable e)
	{
		getInstance().println("ERROR - " + msg);
		logStackTrace(e);
	}

	/**
	 * The trace is rendered into a string first so it goes to the same stream as the other output.
	 */
	public static void logStackTrace(Throwable e)
	{
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		getInstance().println(sw.toString());
	}
}
