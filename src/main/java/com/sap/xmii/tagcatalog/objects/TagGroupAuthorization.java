package com.sap.xmii.tagcatalog.objects;

import java.text.Collator;
import java.util.Comparator;

/**
 * The permissions of one user group on a tag group (XMII_TAGG_AUTH). Each permission is "Y" or
 * "N"; propagate "Y" passes the entry on to the subtree.
 */
public class TagGroupAuthorization {
	private long tagGroupId;
	private String userGroup;
	private String readPerm;
	private String writePerm;
	private String deletePerm;
	private String executePerm;
	private String transportPerm;
	private String propagate;

	public TagGroupAuthorization() {
		super();
	}

	public TagGroupAuthorization(String userGroup, String readPerm, String writePerm, String deletePerm,
			String transportPerm, String executePerm, String propagate) {
		this.userGroup = userGroup;
		this.readPerm = readPerm;
		this.writePerm = writePerm;
		this.deletePerm = deletePerm;
		this.transportPerm = transportPerm;
		this.executePerm = executePerm;
		this.propagate = propagate;
	}

	public long getTagGroupId() {
		return tagGroupId;
	}

	public void setTagGroupId(long tagGroupId) {
		this.tagGroupId = tagGroupId;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}

	public String getReadPerm() {
		return readPerm;
	}

	public void setReadPerm(String readPerm) {
		this.readPerm = readPerm;
	}

	public String getWritePerm() {
		return writePerm;
	}

	public void setWritePerm(String writePerm) {
		this.writePerm = writePerm;
	}

	public String getDeletePerm() {
		return deletePerm;
	}

	public void setDeletePerm(String deletePerm) {
		this.deletePerm = deletePerm;
	}

	public String getExecutePerm() {
		return executePerm;
	}

	public void setExecutePerm(String executePerm) {
		this.executePerm = executePerm;
	}

	public String getTransportPerm() {
		return transportPerm;
	}

	public void setTransportPerm(String transportPerm) {
		this.transportPerm = transportPerm;
	}

	public String getPropagate() {
		return propagate;
	}

	public void setPropagate(String propagate) {
		this.propagate = propagate;
	}

	/**
	 * True when the read, write, delete, execute and transport permissions equal those of the
	 * other entry; the user group and propagate flag are not compared.
	 */
	public boolean comparePermissions(TagGroupAuthorization other) {
		return same(readPerm, other.readPerm) && same(writePerm, other.writePerm)
				&& same(deletePerm, other.deletePerm) && same(executePerm, other.executePerm)
				&& same(transportPerm, other.transportPerm);
	}

	private static boolean same(String perm, String otherPerm) {
		return perm == null ? otherPerm == null : perm.equals(otherPerm);
	}

	/**
	 * Orders entries by user group name with the default locale's collator, for sorting and binary
	 * search.
	 */
	public static Comparator<TagGroupAuthorization> TGAUTH_UGCOMPARATOR = new Comparator<TagGroupAuthorization>() {
		public int compare(TagGroupAuthorization auth, TagGroupAuthorization otherAuth) {
			Collator collator = Collator.getInstance();
			collator.setStrength(Collator.TERTIARY);
			return collator.compare(auth.getUserGroup(), otherAuth.getUserGroup());
		}
	};
}
