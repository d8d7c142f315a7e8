package com.sap.xmii.system;

import java.text.Collator;
import java.util.Comparator;

/**
 * One entry of a content listing: a folder or a file with its path, its parent folder and its
 * file type, and whether its project is deployed.
 */
public class ContentListInfo {

	/**
	 * Orders entries by name with the default locale's collation; case and accents count.
	 */
	public static final Comparator<ContentListInfo> FILE_NAME_COMPARATOR = new Comparator<ContentListInfo>() {
		public int compare(ContentListInfo info, ContentListInfo anotherInfo) {
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(info.getName(), anotherInfo.getName());
		}
	};

	private String name;
	private String path;
	private String parentName;
	private String parentPath;
	private String fileType;
	private String mappedQueryTemplate;
	private boolean deployedProject;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * The query template a display template is mapped to; no listing fills it, so it is null.
	 */
	public String getMappedQueryTemplate() {
		return mappedQueryTemplate;
	}

	public boolean isDeployedProject() {
		return deployedProject;
	}

	public void setDeployedProject(boolean deployedProject) {
		this.deployedProject = deployedProject;
	}
}
