package com.sap.xmii.webide.system;

import com.sap.xmii.system.FileLockDetails;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.webide.core.WEBIDEUserDetails;
import com.sap.xmii.webide.sqlj.WebIDEFileDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * Static entry points that pass each call straight to WebIDEFileDAO with the same arguments and
 * exceptions.
 */
public class WebIDEFileManager {
	/**
	 * fetch user Detail for the locked file based on file ID
	 * @param fileID
	 * @return
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static WEBIDEUserDetails getUserForLockedFile(long fileID) throws SQLException, ServiceLocatorException  {
		// Returns an empty details object, not null, when the file has no lock.
		return WebIDEFileDAO.getUserForLockedFile(fileID);
	}
	/**
	 * Method for inserting or updating file details in locked table
	 * @param fileID
	 * @param userName
	 * @return
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static int insertOrUpdateFileLock(long fileID,String userName) throws ServiceLocatorException, SQLException {
		// Updates the existing lock row if there is one, else inserts it; returns the number of
		// rows written.
		return WebIDEFileDAO.insertOrUpdateFileLock(fileID, userName);
	}
	/**
	 * This method is used for fetching all file locked by one user based on one level path
	 * @param userName
	 * @param path
	 * @return List of Files and their path
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static List<FileLockDetails> getUserLockedFiles(String userName,String path) throws ServiceLocatorException, SQLException {
		// A null or empty path matches the user's web IDE locks in every folder.
		return WebIDEFileDAO.getUserLockedFiles(userName,path);
	}
	/**
	 * Deletes the web IDE locks of the files passed in parameter, restricted to the user if one is given
	 * @param fileIdList
	 * @param userName
	 * @return
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static int releaseFileLockedBy(List<Long>fileIdList,String userName) throws ServiceLocatorException, SQLException {
		// The list must not be empty; a null or empty user name removes the locks whatever their
		// holder.
		return WebIDEFileDAO.releaseFileLockedBy(fileIdList, userName);
	}
	
	/**
	 * Method to fetch all available projects.
	 * This method returns the collection of project Path Object which have the following 
	 * tags for a repo path <project hidden="F"> <system> 
	 * @return
	 * @throws SQLException
	 */
	public static List<Path> getProjectPaths() throws SQLException {
		return WebIDEFileDAO.getProjectPaths();
	}

	/**
	 * Deletes all web IDE file locks held by the user
	 * @param userName
	 * @return
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static int releaseLockForFilesForDestination(String userName) throws SQLException, ServiceLocatorException {
		// Removes only web IDE locks for this user.
		return WebIDEFileDAO.releaseLockForFilesForDestination(userName);
	}
	
	/**
	 * Fetches the ids of the files in a folder 
	 * @param path Folder path
	 * @param userName
	 * @return List of file ids in the folder
	 * @throws ServiceLocatorException
	 * @throws SQLException
	 */
	public static List<Long> getLockedFilesInFolder(String path,String userName) throws ServiceLocatorException, SQLException {
		// Returns all file ids in the folder, locked or not; userName is passed on but the query
		// does not use it.
		return WebIDEFileDAO.getLockedFilesInFolder(path,userName);
	}
	/**
	 * This method is used for fetching all file locked by one user based on two level path
	 * @param userName
	 * @param path
	 * @param name
	 * @return List of Files and their path
	 * @throws com.sap.xmii.system.ServiceLocatorException
	 * @throws SQLException
	 */
	public static List<FileLockDetails> getUserLockedFiles(String userName,String path,String name) throws ServiceLocatorException, SQLException {
		return WebIDEFileDAO.getUserLockedFiles(userName,path,name);
	}
}
