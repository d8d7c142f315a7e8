/*
 * Stores animated-object content either as a temporary file or, after an editor permission check,
 * as a catalog file, and renames such files behind the same check. Both save branches encode the
 * content as UTF-8.
 */
package com.sap.xmii.system;

import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class AnimatedObjectManager
{
	private static Logger LOG = new Logger(AnimatedObjectManager.class);

	public static void save(String sObjectName, String sContent, User user, boolean temporaryFile, ContentResourceInfo info) throws LHException, UnsupportedEncodingException, SQLException, ServiceLocatorException
	{
		String username = user.getName();
		 
		// Temporary saves skip the permission check and path validation and go straight to
		// TempFileManager.
		if ( temporaryFile )
		{
			TempFileManager.create(sObjectName, sContent.getBytes("UTF-8"), "AnimatedObject");
		}
		else
		{
			UserSecurityHelper.checkDynamicGraphicsEditor( user );
			// Resolves the catalog folder for the object name under this user; a null result ends
			// the save with OBJECT_PATH_NOT_FOUND.
			Path path = CatalogUtilities.getPathForFile( sObjectName, username, true );
			if ( path == null )
			{
				throw new LHException( "OBJECT_PATH_NOT_FOUND");
			}
			// The root is accepted even if it reports an MDO, web or meta kind; any other path of
			// those kinds is refused.
			if ( !path.isRoot() && (path.isMDOPath() || path.isWebPath() || path.isMetaPath()) )
			{
				throw new LHException("INVALID_PATH_FOR_FILE_TYPE");
			}
			// Only the last part of sObjectName is used as the file name; the folder comes from
			// the resolved path.
			String fileName = CatalogUtilities.getFinalName( sObjectName );
			FileManager.save( path, fileName, sContent.getBytes("UTF-8"), username, info );
		}
	}

	public static void rename(DBFile file, String newFileName, User user, boolean overwrite) throws Exception 
	{
		UserSecurityHelper.checkDynamicGraphicsEditor( user );
		FileManager.rename( file, newFileName, user, overwrite );
	}
}
