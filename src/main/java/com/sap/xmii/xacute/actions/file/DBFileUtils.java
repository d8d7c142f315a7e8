package com.sap.xmii.xacute.actions.file;

import com.sap.xmii.common.FileConstants;
import com.sap.xmii.xacute.common.HostConnection;

import java.util.Locale;

/**
 * Holds utility functions for manipulating server web paths
 */
public class DBFileUtils
{
		/**
		 * Tests a path to see if it is a web path
		 * @param URL Path in filesystem format (web://..., db://..., etc)
		 * @return True if path indicates a Web resource, false if not
		 */
		static boolean isWebURL(String URL)
		{
				if(URL == null) return false;
				if(URL.toLowerCase(Locale.ENGLISH).startsWith("web://")) return true;
				return false;
		}


		/**
		 * Tests a path to see if it is a Temp Web Resource Path
		 * @param URL Path in filesystem format (web://..., db://..., etc)
		 * @return True if path is Temp Web Resources, false if not
		 */
		static boolean isTempURL(String URL)
		{
				if(URL == null) return false;
				if(URL.toLowerCase(Locale.ENGLISH).startsWith("temp://")) return true;
				return false;
		}

		/**
		 * Tests a path to see if it is a DB Path
		 * @param URL Path in filesystem format (web://..., db://..., etc)
		 * @return True if path starts with the DB parameter, false otherwise
		 */
		static boolean isDBURL(String URL)
		{
				if(URL == null) return false;
				if(URL.toLowerCase(Locale.ENGLISH).startsWith("db://")) return true;
				return false;
		}

		/**
		 * Tests a path to see if it is a Web Path
		 * @param path path in a Web: format, or in DB format
		 * @return True if path space indicates it is a Web path, false otherwise
		 */
		public static boolean isWebPath(String path)
		{
				if(path == null) return false;
				if(isWebURL(path)) return true;

				path = getTargetPath(path);

				// calculate the space in path
				if(path == null) return false;
				String[] paths = path.split ("/");

				// A leading "/" makes split give an empty first element, so the space name sits at
				// index 1, as in "/WEB/a" giving ["", "WEB", "a"].
				if(paths.length >= 2 && paths[1].equals("WEB")) return true;

				return false;
		}
		/**
		 * Returns the target type
		 * @param URL
		 * @return Target type: 1 web, 2 temp, 3 database, -1 if unknown.
		 */
		public static int getTargetType(String URL)
		{
				// The web test runs before the db and temp tests, and the codes are not in test
				// order: 1 web, 3 db, 2 temp.
				if(isWebURL(URL)) return DBFileActionHandler.WEB;
				if(isDBURL(URL)) return DBFileActionHandler.DB;
				if(isTempURL(URL)) return DBFileActionHandler.TEMP;
				return DBFileActionHandler.UNKNOWN;
		}
		/**
		 * Returns a target path: removes the leading web://, db:// or temp://
		 * @param path Web path in the form web://left/right
		 * @return target path in form /left/right, or null if it is not a web path
		 */
		public static String getTargetPath(String path)
		{
				return getTargetPath(path, true); //true - add web space for db resources
		}

		public static String getTargetPath(String path, boolean addWebPathForDB)
		{
				if(path == null) return null;
				if(isWebURL(path))
				{
						// The prefix is stripped by its length, so the original casing of the rest
						// of the path is kept.
						path = path.substring("web://".length(), path.length());
						path = FileConstants.checkWebPath(path);
				}
				else if(isDBURL(path))
				{

						path = path.substring("db://".length(), path.length());
						if (addWebPathForDB) path = FileConstants.checkWebPath(path);

				}
				else if(isTempURL(path))
				{
						path = path.substring("temp://".length(), path.length());
						path = FileConstants.checkWebPath(path);
				}
				else return null;

				return path.replaceAll("[/][/]+","/");
		}

		/**
		 * Returns the URL of the content
		 * @return String content URL to the Web Resource
		 * @throws Exception Not a valid Web URL
		 */
		public static String getContentURL(String webURL) throws Exception
		{
				if(webURL == null || !isWebURL(webURL)) throw new Exception("Not a Web URL");
				String targetPath = getTargetPath(webURL);
				// Drops the "WEB" segment so the content URL addresses the resource under the
				// content root.
				targetPath = removeWebDir(targetPath);

				return HostConnection.getBaseURL() +"/"+"XMII"+"/"+"CM"+"/" + targetPath;
		}
		/**
		 * Removes the web resource root directory
		 * @return String null if the path is null
		 */
		public static String removeWebDir(String targetPath) throws Exception
		{
				if (targetPath == null) return null;

				String[] splitPath = targetPath.split("/");


				// A path of only "/WEB" keeps its segment, because at least one segment must
				// follow it.
				if(splitPath.length > 2 && splitPath[1].equals("WEB"))
				{

						StringBuffer buf = new StringBuffer();
						int n = splitPath.length;
						// Rebuilds the path without index 1, so "/WEB/a/b" becomes "/a/b" and
						// keeps its leading slash.
						for (int i=0;i<n;i++) {
								if (i != 1) {
										if (i>0) buf.append("/");
										buf.append(splitPath[i]);
								}
						}
						targetPath = buf.toString();

				}
				return targetPath;

		}

		public static boolean isDBFileURL(String URL)
		{
				if(URL == null)
				{
						return false;
				}
				// This accepts the same three prefixes as the single-scheme tests above.
				if(URL.toLowerCase(Locale.ENGLISH).startsWith("web://") || URL.toLowerCase(Locale.ENGLISH).startsWith("db://") || URL.toLowerCase(Locale.ENGLISH).startsWith("temp://"))
				{
						return true;
				}
				return false;
		}

		/**
		 * Null gives an empty string, and a non-file URL comes back unchanged.
		 */
		public static String getZipPath(String url) throws Exception
		{
				if(url == null)
				{
						return "";
				}
				if(!isDBFileURL(url))
				{
						return url;
				}
				int targetType = getTargetType(url);
				if(targetType == DBFileActionHandler.UNKNOWN)
				{
						return url;
				}
				String targetPath = getTargetPath(url);
				if(targetPath == null)
				{
						return url;
				}
				if(targetType == DBFileActionHandler.WEB)
				{
						return "web/" + targetPath;
				}
				else if(targetType == DBFileActionHandler.DB)
				{
						return "db/" + targetPath;
				}
				else if(targetType == DBFileActionHandler.TEMP)
				{
						// The temp scheme maps to "tmp/", not "temp/".
						return "tmp/" + targetPath;
				}

				return targetPath;
		}
}
