package com.sap.xmii.dataqueue.data;

import java.io.Serializable;

/**
 * The payload of a data buffer entry: what must be sent again when the remote system is back.
 * It is stored serialized with the entry and carries the entry's ID.
 */
public abstract class BufferData implements Serializable {
	private static final long serialVersionUID = 1L;

	private long ID = -1;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}
}
