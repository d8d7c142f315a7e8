package com.sap.xmii.tagcatalog.picanalysis;

import java.sql.Timestamp;

/**
 * Map key of a tag value at one point in time: equal when tag id and time (in milliseconds)
 * are equal. The time is copied, so later changes to the given Timestamp do not affect the key.
 */
public class TagTimeKeyHolder {

	private final String tagId;
	private final long time;

	public TagTimeKeyHolder(String tagId, Timestamp time) {
		this.tagId = tagId;
		this.time = time.getTime();
	}

	@Override
	public int hashCode() {
		return 31 * (tagId == null ? 0 : tagId.hashCode()) + (int) (time ^ (time >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof TagTimeKeyHolder)) {
			return false;
		}
		TagTimeKeyHolder other = (TagTimeKeyHolder) obj;
		return time == other.time && (tagId == null ? other.tagId == null : tagId.equals(other.tagId));
	}
}
