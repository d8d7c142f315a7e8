package com.sap.xmii.Illuminator.templates;

/**
 * A property group of a template type as the CE catalog lists it: the group id and localized
 * name with the id of the default template the group belongs to.
 */
public class CETemplateGroups {
	private long templateId = -1;
	private long groupId = -1;
	private String groupName = null;

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
