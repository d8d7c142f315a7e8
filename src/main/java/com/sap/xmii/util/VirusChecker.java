/*
 * Scans a file's full content with the virus scanner and signals rejection as an IOException, so
 * callers can handle a refused file like any other file error.
 */
package com.sap.xmii.util;

import com.sap.lhcommon.io.FileUtil;
import com.sap.security.core.server.vsi.api.exception.VSIServiceException;
import com.sap.security.core.server.vsi.api.exception.VirusScanException;
import com.sap.xmii.Illuminator.util.VirusScanner;
import com.sap.xmii.system.Logger;

import java.io.File;
import java.io.IOException;

public class VirusChecker {
	private static final Logger LOG = new Logger(VirusChecker.class);

	/**
	 * The whole file is read into a single byte array before scanning, so memory use grows with
	 * file size.
	 */
	public static final void checkFile(File file) throws IOException {
		try {
			VirusScanner.scan(FileUtil.getFileAsBytes(file));
		} catch (VirusScanException e) {
			// an infected file or a failed scan is refused; only a missing scan service is passed
			throw new IOException("Virus scan failed for file " + file.getName(), e);
		} catch (VSIServiceException e) {
			// Only the exception text is logged, not its stack trace, and the method returns
			// normally.
			LOG.warn("Unable to scan file " + file.getName() + ": " + e.toString());
		}
	}

}
