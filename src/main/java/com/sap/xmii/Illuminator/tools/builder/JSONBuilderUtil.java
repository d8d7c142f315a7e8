/*
 * Writes a standalone JSON document that reports only a fatal error. It uses the same Rowsets
 * header layout as the streaming builder but has four attributes and no rowsets. It flushes
 * without closing, so the caller keeps ownership of out.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class JSONBuilderUtil {
	private static final Logger LOG = new Logger(JSONBuilderUtil.class);

	public static void writeFatalError(OutputStream out, String error) {
		PrintWriter writer = null;

		String[] strAttribNames = new String[4];
		String[] strAttribValues = new String[4];
		
		strAttribNames[0] = "DateCreated";
		strAttribNames[1] = "Version";
		strAttribNames[2] = "StartDate";
		strAttribNames[3] = "EndDate";

		strAttribValues[0] = TimeUtil.timeToFormattedString(new Date().getTime(), "yyyy-MM-dd'T'HH:mm:ss");
		strAttribValues[1] = VersionInfo.getFullVersion();
		// StartDate and EndDate are both the current time, formatted without a zone offset.
		strAttribValues[2] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
		strAttribValues[3] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
		
		try {
			writer = new PrintWriter(
					new OutputStreamWriter(new BufferedOutputStream(out), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.error("Caught Exception: ", e);
			throw new IllegalArgumentException("Unsupported Encoding");
		}

		writer.print("{ ");
		writer.println("\"Rowsets\" : { ");
		writer.print("\t");

		// The loop puts commas only between attributes; the comma after the last one is written
		// separately before FatalError.
		for (int i = 0; i < strAttribNames.length; i++) {
			writer.print("\"" + strAttribNames[i] + "\"" + " : " + "\""
					+ strAttribValues[i] + "\"");

			if (i != strAttribNames.length - 1) {
				writer.print(", ");
			}
		}

		writer.println(", ");

		// Need to remove any carriage returns and line feeds left in the fatal message
		String fatalError = error.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "");
		
		writer.print("\t" + "\"FatalError\""
				+ " : " + "\"" + fatalError + "\"");		

		writer.println("\t }");
		writer.println(" }");

		writer.flush();
	}
}
