/*
 * Lists folders and files under the web application root. getWebPath turns the root into
 * forward-slash form. getWebFolderList hangs three fixed top folders off an unnamed root and fills
 * each one by recursing through getFolderList. getFileList reduces the descriptors that FileUtil
 * returns to plain names, in the same order.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.lhcommon.io.FileDescriptor;
import com.sap.lhcommon.io.FileUtil;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.util.FolderInfo;
import com.sap.xmii.system.Logger;

import java.io.File;

public class HandlerUtil {
	private static Logger LOG = new Logger(HandlerUtil.class);

	public static String getWebPath() {
		// The regex \\\\ matches a single backslash, so a root of C:\app\web comes back as
		// C:/app/web.
		return WebInfo.getWebRoot().replaceAll("\\\\", "/");
	}

	public static FolderInfo getWebFolderList() throws Exception {
		String basePath = getWebPath();
		if (LOG.isDebugEnabled())
			LOG.debug("Root webapp path is " + basePath);

		// Stylesheets, Themes and CM use their bare names as paths, so a subfolder x of Themes
		// gets the path Themes/x.
		FolderInfo root = new FolderInfo("", "");
		FolderInfo info = null;
		info = new FolderInfo("Stylesheets", "Stylesheets");
		root.addChild(info);
		getFolderList(info, basePath + "/" + "Stylesheets");
		info = new FolderInfo("Themes", "Themes");
		root.addChild(info);
		getFolderList(info, basePath + "/" + "Themes");
		info = new FolderInfo("CM", "CM");
		root.addChild(info);
		getFolderList(info, basePath + "/" + "CM");
		return root;
	}
	
	public static String[] getFileList  (String path, String mask) throws Exception{
		
		if (LOG.isDebugEnabled())
			LOG.debug("getFileList:: getting list of files for path " + path + " with extension " + mask);

		FileDescriptor filenames[] = FileUtil.getFiles(path, mask);
		if (LOG.isDebugEnabled())
			LOG.debug("getFileList:: length of filenames list is " + filenames.length);
		String[] names = new String[filenames.length];
		for (int i=0; i < filenames.length; i++){
			names[i] = filenames[i].getName();
		}
		return names;
	}
	
	// recursively adds every subdirectory of path as a child of parent
	private static void getFolderList(FolderInfo parent, String path) {
		LOG.debug("Process folder " + path);
		File dirFile = new File(path);
		String fileNames[] = dirFile.list();
		// File.list returns null when the path is not a directory or cannot be read, so a missing
		// top folder is left with no children.
		if (fileNames == null)
			return;
		for (int i = 0; i < fileNames.length; i++) {
			File file = new File(path + "/" + fileNames[i]);
			if (file.isDirectory()) {
				// The child's path is built from the parent node's path, while the recursive call
				// below walks the full disk path.
				FolderInfo info = new FolderInfo(fileNames[i], parent.getPath()
						+ "/" + fileNames[i]);
				LOG.debug(parent + " adding child " + info);
				parent.addChild(info);
				getFolderList(info, path + "/" + fileNames[i]);
			}
		}
	}
}
