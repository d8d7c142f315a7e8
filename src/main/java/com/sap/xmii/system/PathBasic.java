/*
 * Holds a repository path split into project name, last segment and flags for the top-level WEB,
 * META-INF and MIIOBJ folders. For each matching folder it also stores the path rewritten under a
 * "CM/<project>" prefix. All derived fields are filled together by parseFullPath, which both
 * setFullPath and the subclass constructor call. The static helpers test an array that has already
 * been split on "/".
 */
package com.sap.xmii.system;

public class PathBasic extends Object {

	/**
	 * Both ids stay -1 until a setter assigns them.
	 */
	protected long pathId = -1;
	protected long parentId = -1;
	protected String pathName = null;
	protected String fullPath = null;
	protected String projectName = null;
	protected boolean root = false;
	protected boolean web = false;
	protected boolean meta = false;
	protected boolean mdo = false;
	protected String webPath = null;
	protected String metaPath = null;
	protected String mdoPath = null;
	
	public PathBasic(){};	
		
	public long getPathId() {
		return pathId;
	}

	public void setPathId(long id) {
		this.pathId = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long id) {
		this.parentId = id;
	}

	public String getFullPath() {
		return fullPath;
	}
	
	public void setFullPath(String fullPath){
		parseFullPath(fullPath);
	}

	public String getProjectName() {
		return this.projectName;
	}
	
	public String getPathName() {
		return pathName;
	}
	
	public boolean isRoot() {
		return this.root;
	}

	public boolean isWebPath() {
		return this.web;
	}
	
	public boolean isMetaPath() {
		return this.meta;
	}

	public boolean isMDOPath() {
		return this.mdo;
	}
	
	public String getWebPath() {
		return webPath;
	}

	public String getMetaPath() {
		return metaPath;
	}
	
	public String getMDOPath() {
		return mdoPath;
	}

	public void setMDOPath(String mdoPath)
	{
		this.mdoPath = mdoPath;
	}
	
	/**
	 * Index 0 holds the project and index 1 the top-level folder. For example, {"P","WEB","x"}
	 * gives true, while {"P"} gives false.
	 */
	public static boolean isWebPath(String[] splitURL) {
		//splitURL[0] is the project name, splitURL[1] the top-level folder
		if (splitURL.length < 2 ) {
			return false;
		} 
		if (splitURL[1].equals("WEB")) {
			return true;
		}
		return false;
	}
	
	public static boolean isMetaPath(String[] splitURL ) {
		if (splitURL.length < 2) {
			return false;
		}
		if (splitURL[1].equals("META-INF")) {
			return true;
		}
		return false;
	}

	public static boolean isMDOPath(String[] splitURL) {
		//splitURL[0] is the project name, splitURL[1] the top-level folder
		if (splitURL.length < 2 ) {
			return false;
		} 
		if (splitURL[1].equals("MIIOBJ")) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only for the MIIOBJ folder itself. {"P","MIIOBJ"} gives true, but {"P","MIIOBJ","x"}
	 * gives false.
	 */
	public static boolean isMDORootPath(String[] splitURL) {
		if (splitURL.length == 2 && splitURL[1].equals("MIIOBJ")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Needs at least three segments, as in {"P","META-INF","Bundles",...}. The Profiles check
	 * below works the same way.
	 */
	public static boolean isMetaBundlesPath(String[] splitURL ) {
		if (splitURL.length < 3) {
			return false;
		}
		if (splitURL[1].equals("META-INF") && splitURL[2].equals("Bundles")) {
			return true;
		}
		return false;
	}

	public static boolean isMetaProfilesPath(String[] splitURL ) {
		if (splitURL.length < 3) {
			return false;
		}
		if (splitURL[1].equals("META-INF") && splitURL[2].equals("Profiles")) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null argument throws NullPointerException. An empty string splits into one empty element,
	 * which is then treated as a project root with an empty name.
	 */
	protected void parseFullPath(String fullPath) {

		String elements[] = fullPath.split("/");

		this.fullPath = fullPath;
		projectName = elements[0];
		// A single segment is the project itself. For "Proj" it sets root, web and meta to true
		// and mdo to false, and sets all three derived paths to "CM/Proj".
		if (elements.length == 1) {
			pathName = projectName;
			web = true;
			webPath = "CM/" + projectName;
			root = true;
			meta = true;
			mdo = false;
			metaPath = "CM/" + projectName;
			mdoPath = "CM/" + projectName;
		} else {
			// For "Proj/META-INF/Bundles/b.txt" the name is "b.txt", and only meta is set.
			pathName = elements[elements.length - 1];
			
			web = isWebPath(elements);
			meta = isMetaPath(elements);
			mdo = isMDOPath(elements);
			
			if (web) {
				// Drops the folder name and adds the prefix. "Proj/WEB/a/b.html" becomes
				// "CM/Proj/a/b.html".
				webPath = fullPath.replace(projectName + "/" + "WEB", "CM/" + projectName);
			}
			if (meta) {
				metaPath = fullPath.replace(projectName + "/" + "META-INF", "CM/" + projectName);			
			}
			if (mdo) {
				mdoPath = fullPath.replace(projectName + "/" + "MIIOBJ", "CM/" + projectName);	
			}
		}
		
	}
	
}
