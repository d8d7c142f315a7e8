package com.sap.xmii.xacute.core;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;

public class DBSchemaResolver implements XMLEntityResolver {
	private static Logger LOG = new Logger(DBSchemaResolver.class,LogCategory.XACUTE);
	
	protected HashMap fSchemas;
	private String _path = "";
	public DBSchemaResolver(String originalPath) {
		_path = originalPath;
	}
	/**
	 * Cleans the db path of ../ etc.
	 */
	public static String cleanDBPath(String path) {
		if (path == null) return path;
		if (path.indexOf("..") == -1) return path;
		StringBuffer newPath = new StringBuffer();

		List<String> newPathDirs = new ArrayList<String>();

		// Leading "/" yields an empty first segment that is kept, so "/x/../y" becomes ["", "y"]
		// and then "/y".
		String[] pathDirs = path.split("/");

		for (String dir : pathDirs) {
			if (dir == null) 
				continue;
			if (dir.equals("..")) {
				// A ".." with nothing left to pop is dropped, so "../a" becomes "a".
				int index = newPathDirs.size()-1;
				if (index != -1)
					newPathDirs.remove(index);
			} else {
				newPathDirs.add(dir);
			}
		}

		if (newPathDirs.size() > 0) {
			for (int i = 0; i < newPathDirs.size()-1; i++) {
				String dir = newPathDirs.get(i);
				if (dir != null) 
					newPath.append(dir);
				newPath.append("/");
			}
			// The last segment gets no trailing slash; if every segment was removed, the result is
			// "".
			newPath.append(newPathDirs.get(newPathDirs.size()-1));
		}
		return newPath.toString();
	}

	public XMLInputSource resolveEntity(
			XMLResourceIdentifier resourceIdentifier)
	throws XNIException, IOException {

		String pubId = resourceIdentifier.getPublicId();
		String sysId = resourceIdentifier.getExpandedSystemId();
		String literalId = resourceIdentifier.getLiteralSystemId();
		String baseId = resourceIdentifier.getBaseSystemId();

		if (sysId != null) {
			if (sysId.startsWith("file://")) {
				String targetDbPath = "";
				try {
					targetDbPath = WorkbenchUtils.convertPath("DB", _path);
					if (targetDbPath.endsWith("/")) 
						targetDbPath = targetDbPath + literalId;
					else
						targetDbPath = targetDbPath + "/" + literalId;
					String realPath = cleanDBPath(targetDbPath);
					int idx = realPath.lastIndexOf("/"+literalId);
					// If the literal id contained "..", its text no longer ends the cleaned path,
					// so the cut falls back to the last slash: "DB/a/s.xsd" from "../s.xsd" gives
					// "DB/a".
					_path = realPath.substring(0,idx != -1 ? idx : realPath.lastIndexOf("/"));
					return new XMLInputSource(pubId, realPath, baseId,DBFileActionHandler.getFileInputStream(realPath), "UTF-8");
				} catch (XNIException ex) {
					throw ex;
				} catch (IOException ex) {
					throw ex;
				} catch (Exception ex) {
					targetDbPath = _path;
					LOG.error("Unable to load file input source",ex);
				}
			} else if (sysId.startsWith("db://")) {
				try{
					XMLInputSource xis = new XMLInputSource(pubId, sysId, baseId,DBFileActionHandler.getFileInputStream(sysId), "UTF-8");
					return xis;
				} catch (XNIException ex) {
					throw ex;
				} catch (IOException ex) {
					throw ex;
				} catch (Exception ex) {
					LOG.error("unable to load db input source",ex);
				}
			}
		}

		XMLInputSource xis = new XMLInputSource(resourceIdentifier);
		return xis;

	} // resolveEntity(XMLResourceIdentifier):XMLInputSource
}
