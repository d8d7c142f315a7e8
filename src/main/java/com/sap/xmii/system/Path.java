/*
 * Describes a stored path as a data object. It adds creation and modification stamps, a remote
 * path, a component name, a checkout owner and a state to what PathBasic holds. Values arrive
 * through setters after construction, and nothing here checks them or ties them together. Identity
 * for equals and hashCode comes from the full path. Four static comparators sort paths by project
 * name, full path, web path or path name using locale-aware collation.
 */
package com.sap.xmii.system;

import java.sql.Timestamp;
import java.text.Collator;
import java.util.Comparator;

public class Path extends PathBasic {
	
	private String modifiedBy = null;
	private String createdBy = null;
	private Timestamp created = null;
	private Timestamp modified = null;
	private String remotePath = null;
	private String componentName = null;
	/**
	 * Every new Path, from either constructor, starts in the Local state until setState is called.
	 */
	private String state = "Local";
	private String checkedOutBy = null;
	
	public Path(){};
	
	public Path(String fullpath){
		// Hands the given text to parseFullPath; no field declared in this class is set here, so
		// state stays Local and the others stay null.
		parseFullPath(fullpath);
	}

	public Timestamp getCreated() {
		return created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreated(Timestamp time) {
		created = time;
	}

	public void setCreatedBy(String user) {
		createdBy = user;
	}

	public Timestamp getModified() {
		return modified;
	}

	public void setModifiedBy(String user) {
		modifiedBy = user;
		
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModified(Timestamp time) {
		modified = time;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath)
	{
		this.remotePath = remotePath;
	}
	
	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * @return the checkedOutBy
	 */
	public String getCheckedOutBy() {
		return checkedOutBy;
	}

	/**
	 * @param checkedOutBy the checkedOutBy to set
	 */
	public void setCheckedOutBy(String checkedOutBy) {
		this.checkedOutBy = checkedOutBy;
	}

	/**
	 * Equality rests on the full path alone; two paths with different ids, states or owners are
	 * still equal. hashCode is likewise taken from the full path alone.
	 */
	public boolean equals(Object obj) {
		Path otherPath=null;
		// Any argument that is not a Path, null included, raises IllegalArgumentException rather
		// than yielding false.
		if (obj instanceof Path) {
			otherPath=(Path)obj;
		} else {
			throw new IllegalArgumentException("Object for checking equals is invalid");
		}
	    if (this.getFullPath().equals(otherPath.getFullPath()))
	        return true;    
	    else
	        return false;
	}

	public int hashCode() {
		String path = getFullPath();
		// A null full path hashes to 0, while non-null paths use String.hashCode, which matches
		// the full-path test in equals.
		return path == null ? 0 : path.hashCode();
	}
	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String toString()
	{
		// Inherited fields are read directly rather than through getters. checkedOutBy does not
		// appear in the output.
		StringBuffer buffer = new StringBuffer();
		buffer.append("PATH ");
		buffer.append("[pathId=").append(pathId);
		buffer.append(",project=").append(projectName);
		buffer.append(",pathName=").append(pathName);
		buffer.append(",parentId=").append(parentId);
		buffer.append(",fullPath=").append(fullPath);
		buffer.append(",isRoot=").append(root);
		buffer.append(",isWeb=").append(web);
		buffer.append(",isMeta=").append(meta);		
		buffer.append(",isMDO=").append(mdo);
		buffer.append(",webPath=").append(webPath);
		buffer.append(",mdoPath=").append(mdoPath);
		buffer.append(",created=").append(created);
		buffer.append(",createdby=").append(createdBy);
		buffer.append(",modified=").append(modified);
		buffer.append(",modifiedby=").append(modifiedBy);
		buffer.append(",remotePath=").append(remotePath);
		buffer.append(",componentName=").append(componentName);		
		buffer.append(",state=").append(state);
		buffer.append("]");					
		return buffer.toString();
		
	}
	
	/**
	 * Orders paths by project name. Like the three comparators below it, it rejects a null
	 * argument with NullPointerException and a non-Path with ClassCastException before any
	 * comparison.
	 */
	public static Comparator PROJECT_NAME_COMPARATOR = new Comparator () {
		public int compare(Object info, Object anotherInfo) {
			if (info==null || anotherInfo==null ) {
				throw new NullPointerException ("Objects must not be null");
			} else {
				if ((info instanceof Path) && (anotherInfo instanceof Path)) {
					String name1 = ((Path)info).getProjectName();
					String name2 = ((Path)anotherInfo).getProjectName();
					// A new Collator for the default locale is built on every call. TERTIARY
					// strength counts case and accent differences, so "alpha" and "Alpha" do not
					// compare as 0.
					Collator collator=Collator.getInstance();
					collator.setStrength(Collator.TERTIARY);
					return(collator.compare(name1, name2));
				} else {
					throw new ClassCastException("Objects must be of type Path");
				}
			}
		}
	};

	/**
	 * Orders paths by getFullPath, with the same null and type checks and the same collation as
	 * the project-name comparator.
	 */
	public static Comparator FULL_PATH_COMPARATOR = new Comparator () {
		public int compare(Object info, Object anotherInfo) {
			if (info==null || anotherInfo==null ) {
				throw new NullPointerException ("Objects must not be null");
			} else {
				if ((info instanceof Path) && (anotherInfo instanceof Path)) {
					String name1 = ((Path)info).getFullPath();
					String name2 = ((Path)anotherInfo).getFullPath();
					Collator collator=Collator.getInstance();
					collator.setStrength(Collator.TERTIARY);
					return(collator.compare(name1, name2));
				} else {
					throw new ClassCastException("Objects must be of type Path");
				}
			}
		}
	};

	/**
	 * Orders paths by getWebPath, so two entries with the same web path compare as 0 even when
	 * their full paths differ.
	 */
	public static Comparator WEB_PATH_COMPARATOR = new Comparator () {
		public int compare(Object info, Object anotherInfo) {
			if (info==null || anotherInfo==null ) {
				throw new NullPointerException ("Objects must not be null");
			} else {
				if ((info instanceof Path) && (anotherInfo instanceof Path)) {
					String name1 = ((Path)info).getWebPath();
					String name2 = ((Path)anotherInfo).getWebPath();
					Collator collator=Collator.getInstance();
					collator.setStrength(Collator.TERTIARY);
					return(collator.compare(name1, name2));
				} else {
					throw new ClassCastException("Objects must be of type Path");
				}
			}
		}
	};

	/**
	 * Orders paths by getPathName alone, so entries from different projects or parents that share
	 * a name compare as 0.
	 */
	public static Comparator PATH_NAME_COMPARATOR = new Comparator () {
		public int compare(Object info, Object anotherInfo) {
			if (info==null || anotherInfo==null ) {
				throw new NullPointerException ("Objects must not be null");
			} else {
				if ((info instanceof Path) && (anotherInfo instanceof Path)) {
					String name1 = ((Path)info).getPathName();
					String name2 = ((Path)anotherInfo).getPathName();
					Collator collator=Collator.getInstance();
					collator.setStrength(Collator.TERTIARY);
					return(collator.compare(name1, name2));
				} else {
					throw new ClassCastException("Objects must be of type Path");
				}
			}
		}
	};	
	
	
}
