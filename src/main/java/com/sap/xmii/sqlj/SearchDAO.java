/*
 * Searches stored files by regular expression. textSearch runs a SQLJ query for the files whose
 * folder path starts with the given root and turns each row into a DBFileMarker through populate
 * and populateInfo. It keeps only files whose content has at least one match and records the match
 * count. The query text is statement 0 of SearchDAO_SJStatements, bound on the execution context
 * of a DBCTX that is closed in finally.
 */
package com.sap.xmii.sqlj;

import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.DBFileMarker;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

public class SearchDAO {
   
    private static Logger LOG = new Logger(SearchDAO.class);

	public static List<DBFileInfo> textSearch(String sRootFolder, String searchText) throws Exception {
		if (searchText == null)
			throw new Exception("No text defined for search.");
		List<DBFileInfo> result = new ArrayList<DBFileInfo>();
		DBCTX ctx = null;
		ResultSetIterator iter = null;
		// Appending % makes the LIKE a prefix match, so "/Proj" also matches "/Proj/Web" and
		// "/Project2".
		sRootFolder += "%";
		try {
			ctx = new DBCTX();
			ConnectionContext dummyCtx =
				    	 ConnectionContextFactory.createFakeContext(ctx,SearchDAO_SJStatements.getSqlStatement(ctx,0)); 
	         ExecutionContext execCtx = ctx.getExecutionContext();
	         String rootPattern = sRootFolder;
	         RTResultSet queryResult;
	         ResultSetIterImpl impl;
	         // Statement 0 is the path query. The statement is released right after execution,
	         // while its rows stay readable through the iterator.
	         RTStatement stmt=execCtx.registerStatement(dummyCtx,null,0);
	         try {
	            stmt.setString(1,rootPattern);
	            queryResult = execCtx.executeQuery();
	            impl = new ResultSetIterImpl(queryResult);
	         }
	         finally {
	            execCtx.releaseStatement();
	         }
	         ResultSet rs = ((ResultSetIterator)impl).getResultSet();
	         // searchText is treated as a regular expression, not a literal. Content "abxab"
	         // searched with "ab" gives a count of 2, and files with no match are dropped.
	         Pattern pattern = Pattern.compile(searchText);
	         while (rs.next()) {
	        	DBFileMarker dbFile = new DBFileMarker();
	        	populate(rs,dbFile, null);
				Matcher m = pattern.matcher(dbFile.getContent());
				int cnt = 0;
				while (m.find()) {
					cnt++;
				}
				if (cnt > 0) {
					dbFile.setCount(cnt);
					result.add(dbFile);
				}
			}
			rs.close();
			((ResultSetIterator) impl).close();
		}
		finally {
			if (ctx != null)
				ctx.close();
		}
		return result;
	}
	
	/**
	 * Maps a row that carries the path id, parent id and full path in columns 9 to 11, instead of
	 * looking the path up.
	 */
	private static void populateInfoPath(ResultSet rs, DBFileInfo info) throws SQLException {
		info.setFileId(rs.getLong(1));
		info.setFileName(rs.getString(2));
		info.setDescription(rs.getString(3));
		info.setModified(rs.getTimestamp(5));
		info.setModifiedBy(rs.getString(6));
		info.setCreated(rs.getTimestamp(7));
		info.setCreatedBy(rs.getString(8));
		info.setFileType(FileConstants.getClass(info.getFileName()));
		Path path = new Path();
		path.setPathId(rs.getLong(9));
		path.setParentId(rs.getLong(10));
		path.setFullPath(rs.getString(11));
		info.setPath(path);
	}

	/**
	 * Maps columns 1 to 8 of a file row. When no Path is supplied, one is loaded by the PATHID in
	 * column 4, which costs one lookup per row.
	 */
	private static void populateInfo(ResultSet rs, DBFileInfo info, Path path) throws SQLException {
		info.setFileId(rs.getLong(1));
		info.setFileName(rs.getString(2));
		info.setDescription(rs.getString(3));
		info.setPath((path != null) ? path : PathsDAO.getPath(rs.getLong(4)));
		info.setModified(rs.getTimestamp(5));
		info.setModifiedBy(rs.getString(6));
		info.setCreated(rs.getTimestamp(7));
		info.setCreatedBy(rs.getString(8));
		info.setFileType(FileConstants.getClass(info.getFileName()));
	}

	private static void populate(ResultSet rs, DBFile dbFile, Path path) throws SQLException {
		populateInfo(rs, dbFile, path);
		// Column 9 is the file text; a null value becomes an empty array, so setBytes always
		// receives an array.
		byte[] content = rs.getBytes(9);
		if (content == null) {
			content = new byte[0];
		}
		dbFile.setBytes(content);
	}

	/**
	 * Web paths below the root and names ending in .xsd or .xml keep the exact name. Any other
	 * name becomes the result of FileConstants.getFileName followed by ".%", which matches any
	 * extension in a LIKE.
	 */
	private static String checkExtension(Path path, String name) {
		boolean isWebPath = path.isWebPath() && !path.isRoot();
		String ext = FileConstants.getExtension(name);
		if (isWebPath || (ext != null && (ext.equalsIgnoreCase("xsd") || ext.equalsIgnoreCase("xml")))) {
			return name;
		} else {
			name = FileConstants.getFileName(name);
			name += ".%";
		}
		return name;
	}

	/**
	 * Applies the same rule to a path string, which counts as a web path only if Path.isWebPath
	 * accepts its "/"-split segments and the string does not begin with "/".
	 */
	private static String checkExtension(String path, String name) {
		boolean isWebPath = Path.isWebPath(path.split("/")) && path.indexOf("/") != 0;
		String ext = FileConstants.getExtension(name);
		if (isWebPath || (ext != null && (ext.equalsIgnoreCase("xsd") || ext.equalsIgnoreCase("xml")))) {
			return name;
		} else {
			name = FileConstants.getFileName(name);
			name += ".%";
		}
		return name;
	}
	
}
